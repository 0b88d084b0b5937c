// Stand-in for per.goweii.anylayer.AnimHelper (AnyLayer library, not served): slide animators.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimHelper {
    public static Animator createRightInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", target.getWidth(), 0);
    }

    public static Animator createRightOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), target.getWidth());
    }

    public static Animator createTopInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 0);
    }

    public static Animator createTopOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), -target.getHeight());
    }
}
