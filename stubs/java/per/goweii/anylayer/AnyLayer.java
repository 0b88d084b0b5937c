// Stand-in for per.goweii.anylayer.AnyLayer (not served): a layout shown over the activity's decor view.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AnyLayer {
    private final Activity activity;
    private final View target;
    private final FrameLayout container;
    private View content;
    private int layoutId;
    private LayerManager.OnLayerClickListener clickListener;
    private int[] clickIds;
    private LayerManager.IAnim anim;
    private boolean cancelOutside = true;
    private boolean cancelBack = true;
    private boolean showing;
    private Animator outAnimator;

    public static AnyLayer with(Context context) { return new AnyLayer(context, null); }

    /** The content is placed below the target view. */
    public static AnyLayer target(View view) { return new AnyLayer(view.getContext(), view); }

    private AnyLayer(Context context, View target) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        this.activity = (Activity) context;
        this.target = target;
        container = new FrameLayout(activity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (AnyLayer.this.target != null && content != null) {
                    placeBelowTarget();
                }
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && cancelBack) {
                        dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        if (target == null) {
            container.setBackgroundColor(0x88000000);
        }
        container.setFocusableInTouchMode(true);
        container.setOnClickListener(v -> {
            if (cancelOutside) {
                dismiss();
            }
        });
    }

    public AnyLayer contentView(int layoutId) { this.layoutId = layoutId; return this; }

    /** Only VERTICAL / CENTER / BELOW exist here; inside keeps the content on screen. */
    public AnyLayer alignment(Alignment.Direction direction, Alignment.Horizontal horizontal,
                              Alignment.Vertical vertical, boolean inside) {
        // All four arguments are dropped in this stub: a layer made with target is always centered
        // under its target by placeBelowTarget, and one made with with is centered in the window.
        // The AnyLayer library places the content from these values.
        return this;
    }

    public AnyLayer onClick(LayerManager.OnLayerClickListener listener, int... ids) {
        clickListener = listener;
        clickIds = ids;
        if (content != null) {
            bindClicks();
        }
        return this;
    }

    public AnyLayer contentAnim(LayerManager.IAnim anim) { this.anim = anim; return this; }

    public AnyLayer cancelableOnTouchOutside(boolean cancelable) { cancelOutside = cancelable; return this; }

    public AnyLayer cancelableOnClickKeyBack(boolean cancelable) { cancelBack = cancelable; return this; }

    public View getView(int id) { return ensureContent().findViewById(id); }

    public boolean isShow() { return showing; }

    public void show() {
        ensureContent();
        showing = true;
        if (outAnimator != null) {
            outAnimator.cancel();
            content.setTranslationX(0);
            content.setTranslationY(0);
        }
        if (container.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (anim != null) {
                content.post(() -> {
                    Animator in = anim.inAnim(content);
                    if (in != null) {
                        in.start();
                    }
                });
            }
        }
        container.requestFocus();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        outAnimator = anim == null || content.getWidth() == 0 ? null : anim.outAnim(content);
        if (outAnimator == null) {
            removeContainer();
            return;
        }
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                outAnimator = null;
                removeContainer();
            }
        });
        outAnimator.start();
    }

    private void removeContainer() {
        if (!showing && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
            content.setTranslationX(0);
            content.setTranslationY(0);
        }
    }

    private View ensureContent() {
        if (content == null) {
            content = LayoutInflater.from(activity).inflate(layoutId, container, false);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            content.setClickable(true);
            container.addView(content, lp);
            bindClicks();
        }
        return content;
    }

    private void bindClicks() {
        if (clickListener == null || clickIds == null) {
            return;
        }
        for (int id : clickIds) {
            View v = content.findViewById(id);
            if (v != null) {
                v.setOnClickListener(view -> clickListener.onClick(this, view));
            }
        }
    }

    private void placeBelowTarget() {
        int[] t = new int[2];
        int[] c = new int[2];
        target.getLocationInWindow(t);
        container.getLocationInWindow(c);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int x = t[0] - c[0] + (target.getWidth() - w) / 2;
        x = Math.max(0, Math.min(x, container.getWidth() - w));
        int y = t[1] - c[1] + target.getHeight();
        content.layout(x, y, x + w, y + h);
    }
}
