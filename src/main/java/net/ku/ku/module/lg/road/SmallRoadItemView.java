package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.ku.ku.R;

/**
 * Shows a small-road mark as a red circle for type 1 or a blue circle for type 2; any other type
 * stores null. The drawable goes into one of four slots, chosen by the parity of the mark's x and
 * y.
 */
public class SmallRoadItemView extends OtherRoadItemView {
    @Override
    void setViewData(Context context, OtherRoadAdapter.Data bindData) {
        this.bindData = bindData;
        if (null != this.bindData) {
            int drawResId = 0;
            switch (this.bindData.type) {
                case 1:
                    drawResId = R.drawable.lg_circle_red;
                    break;
                case 2:
                    drawResId = R.drawable.lg_circle_blue;
                    break;
            }

            /* 根據data的狀態設定要在此view掛上什麼影像資源 */
            Drawable resource = null;
            if (drawResId != 0)
                resource = context.getResources().getDrawable(drawResId);
            /* 設定影像 */
            int rx = this.bindData.x % 2;
            int ry = this.bindData.y % 2;
            if (0 == rx && 0 == ry)
                this.drawables[0] = resource;
            else if (0 == rx && 1 == ry)
                this.drawables[1] = resource;
            else if (1 == rx && 0 == ry)
                this.drawables[2] = resource;
            else if (1 == rx && 1 == ry)
                this.drawables[3] = resource;
        }
    }

}
