/*
 * Builds a full-width, bottom-anchored dialog from a fixed style and layout, with animation
 * resource 0 passed for its window. Tapping the send text view passes the edit text's current
 * content to the single listener set through setOnClickListener. dimss does not close the dialog.
 * It replaces the text with a gray note and sets the input type to none.
 */
package com.sx.sxmvapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sx.sxmvapp.R;

/**
 * Bottom dialog for typing a danmaku. It raises the soft keyboard when shown and hides it when
 * dismissed or cancelled.
 */
public class DanMaKuSendDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private static final String TAG = DanMaKuSendDialog.class.getSimpleName();
    private TextView mDialogTextView;
    private EditText mDialogEditText;
    private InputMethodManager imm;
    private OnClickListener onListener;

    /**
     * The content view, size, gravity and animation are applied only when the dialog has a window.
     */
    private DanMaKuSendDialog(Context context, int themeResId, int width, int height, int viewResId, int gravity, int animRes) {
        super(context, themeResId);

        Window window =  this.getWindow();
        if (window != null) {
            setContentView(viewResId);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = gravity;
            window.setAttributes(lp);
            window.setWindowAnimations(animRes);
        }
    }

    public DanMaKuSendDialog(Context context, boolean touchCanceled) {
        // Fixes the values for the private constructor: MATCH_PARENT width, WRAP_CONTENT height,
        // bottom gravity and animation 0.
        this(context, R.style.dialog_style_send_danmu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.danmu_putdilog_layout, Gravity.BOTTOM, 0);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setCanceledOnTouchOutside(touchCanceled);
        setCancelable(true);

        mDialogTextView = findViewById(R.id.gbpost_tv);
        mDialogEditText = findViewById(R.id.coment_et);
        // Stops the keyboard from opening its full-screen extract editor, for example in
        // landscape, so the dialog stays visible.
        mDialogEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The dialog registers itself for all three callbacks, so onShow, onDismiss and onCancel
        // below run without outside setup.
        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(this);

        // Sends whatever text is present, including an empty string, to the listener from
        // setOnClickListener.
        mDialogTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListener.onPutDanmu(mDialogEditText.getText().toString());
            }
        });
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mDialogEditText != null) {
            // Posting to the edit text defers the keyboard request until the view is attached and
            // the show has finished.
            mDialogEditText.post(new Runnable() {
                @Override
                public void run() {
                    //open
                    if (imm != null) {
                        // toggleSoftInput flips the keyboard state, so if the keyboard is already
                        // up this call hides it.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDialogEditText != null) {
            // The edit text has left the window by now, and a view's post would wait for it to
            // come back; hiding is idempotent, so cancel and the dismiss after it close it once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //close
                    if (imm != null) {
                        // Uses the edit text's window token, so the hide targets the keyboard
                        // opened for this dialog's input.
                        imm.hideSoftInputFromWindow(mDialogEditText.getWindowToken(), 0);
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mDialogEditText != null) {
            // Cancel posts the same hide that dismiss does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //close
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mDialogEditText.getWindowToken(), 0);
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Keeps one listener, and each call replaces the previous one.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        onListener = onClickListener;
    }

    public interface OnClickListener {
        void onPutDanmu(String content);
    }

    public void dimss(){
        // The note replaces the typed content, so the text the user entered is no longer in the
        // field.
        mDialogEditText.setText("弹幕可能发送成功Y(^_^)Y");
        // TYPE_NULL switches the field to non-editable input, so the keyboard no longer edits it.
        mDialogEditText.setInputType(InputType.TYPE_NULL);
        mDialogEditText.setTextColor(Color.GRAY);
    }
}
