/*
 * Maps a big-eye mark's type to a red (1) or blue (2) circle drawable, with none for other types.
 * The drawable goes into one of the four drawables slots, chosen by the parity of x and y; for
 * example, x=3 and y=2 give (1,0), which is slot 2.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.ku.ku.R;

public class BigEyeRoadItemView extends OtherRoadItemView{
    @Override
    void setViewData(Context context, OtherRoadAdapter.Data bindData) {
        int resId = 0;
        this.bindData = bindData;
        if (null != this.bindData) {
            switch (this.bindData.type) {
                case 1:
                    resId = R.drawable.lg_svg_circle_red;
                    break;
                case 2:
                    resId = R.drawable.lg_svg_circle_blue;
                    break;
            }
            Drawable drawable = (resId == 0) ? null : (context.getResources().getDrawable(resId));

            int x = this.bindData.x % 2, y = this.bindData.y % 2;
            if (x == 0 && y == 0) {
                drawables[0] = drawable;
            } else if (x == 0 && 1 == y) {
                drawables[1] = drawable;
            } else if (1 == x && y == 0) {
                drawables[2] = drawable;
            } else if (1 == x && 1 == y) {
                drawables[3] = drawable;
            }
        }
    }
}
