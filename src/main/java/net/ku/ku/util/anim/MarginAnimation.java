/*
 * Slides a view down from just above its resting spot by moving its top margin, frame by frame,
 * from minus its own height to a target value. The view must sit in a RelativeLayout; with any
 * other layout parameters the frames change nothing.
 */
package net.ku.ku.util.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {

    private View view;
    private int targetMargin;
    private int startMargin = 0;

    public MarginAnimation(View view, int targetMargin) {
        this.view = view;
        this.targetMargin = targetMargin;
        // The height is read when the animation is built, so a view not yet laid out reports 0 and
        // starts at margin 0.
        this.startMargin = -view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Straight-line interpolation, e.g. height 200, target 0, time 0.5 gives -200 + 200 * 0.5
        // = -100.
        int currentMargin = (int)(startMargin + (targetMargin - startMargin) * interpolatedTime);

        // 取得視圖的佈局參數
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // 設置佈局參數中的上邊距來改變top
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.topMargin = currentMargin;
            view.requestLayout();
        }
    }

}
