/*
 * Animates a view's layout height from the height it has when the animation is built to a fixed
 * target. Each frame writes the new height into the layout parameters and asks for a new layout.
 */
package net.ku.ku.util.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private View view;
    private int targetHeight;
    private int startHeight = 0;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A negative target switches straight to MATCH_PARENT on every frame, with no
        // interpolation.
        if (targetHeight < 0) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Linear step from the captured start, e.g. start 100, target 300, time 0.25 gives 100
            // + 200 * 0.25 = 150; the cast drops any fraction.
            int newHeight = (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
        }
        view.requestLayout();
    }

}
