/*
 * Uses the same quadrant placement as OtherRoadItemView, but red and blue cells use the
 * lg_circle_red and lg_circle_blue drawables. The parity of the data cell's x and y chooses the
 * slot: even/even is 0, even/odd 1, odd/even 2, odd/odd 3, so four data cells share one view.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.ku.ku.R;

public class CockroachRoadItemView extends OtherRoadItemView {


    @Override
    void setViewData(Context mContext, OtherRoadAdapter.Data data) {
        bindData = data;

        if (bindData != null) {
            int type = bindData.type;
            int resId = 0;

            switch (type) {
                case OtherRoadAdapter.Data.TYPE_RED:
                    resId = R.drawable.lg_circle_red;
                    break;
                case OtherRoadAdapter.Data.TYPE_BLUE:
                    resId = R.drawable.lg_circle_blue;
                    break;
                default:
                    break;
            }

            // Any other type stores null, which empties the slot.
            Drawable drawable = resId == 0 ? null : mContext.getResources().getDrawable(resId);

            int reduced_x = bindData.x % 2;
            int reduced_y = bindData.y % 2;
            if (reduced_x == 0 && reduced_y == 0) {
                drawables[0] = drawable;
            } else if (reduced_x == 0 && 1 == reduced_y) {
                drawables[1] = drawable;
            } else if (1 == reduced_x && reduced_y == 0) {
                drawables[2] = drawable;
            } else if (1 == reduced_x && 1 == reduced_y) {
                drawables[3] = drawable;
            }
        }
    }
}
