// Stand-in for per.goweii.anylayer.LayerManager (AnyLayer library, not served): its listener types.
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

public class LayerManager {
    public interface OnLayerClickListener {
        void onClick(AnyLayer anyLayer, View v);
    }

    public interface IAnim {
        Animator inAnim(View target);

        Animator outAnim(View target);
    }
}
