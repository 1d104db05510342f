/*
 * Draws one view cell that holds up to four data cells as drawables in its quadrants.
 * onSetItemViews computes the four quadrant rectangles from the item's bounds, and setViewData
 * fills a slot chosen by the data cell's x and y parity. clear empties all slots, and onDraw
 * paints each filled slot into its rectangle. The rectangles must exist before a filled slot is
 * drawn, so onSetItemViews has to run first.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import net.ku.ku.R;

public class OtherRoadItemView extends RoadMapView.ItemView<OtherRoadAdapter.Data> {

    transient Paint paint;
    /**
     * Slots 0 to 3 are top-left, bottom-left, top-right and bottom-right, matching drawableRects.
     */
    final transient Drawable[] drawables = new Drawable[4];
    Rect[] drawableRects = new Rect[4];

    public OtherRoadItemView() {
        init();
    }

    void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    void calculateDrawableRect(Context mContext) {
        for (int i = 0; i < drawableRects.length; i++) {
            drawableRects[i] = new Rect();
            drawableRects[i].set(left, top, right, bottom);
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int expected_offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        int split = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

        // Each circle's side is half of the smaller dimension after removing a 1 dp margin on both
        // sides and a 2 dp gap: 40 px at density 2 gives (40 - 4 - 4) / 2 = 16 px.
        int min = Math.min(getWidth(), getHeight());
        min = min - (expected_offset * 2) - split;
        int expected_width = min / 2;

        // Only horizontal margins are applied; the top and bottom edges sit flush with the item's
        // bounds.
        drawableRects[0].left += expected_offset;
        drawableRects[0].right = drawableRects[0].left + expected_width;
        drawableRects[0].bottom = drawableRects[0].top + expected_width;

        drawableRects[1].left += expected_offset;
        drawableRects[1].right = drawableRects[1].left + expected_width;
        drawableRects[1].top = drawableRects[1].bottom - expected_width;

        drawableRects[2].right -= expected_offset;
        drawableRects[2].left = drawableRects[2].right - expected_width;
        drawableRects[2].bottom = drawableRects[2].top + expected_width;

        drawableRects[3].right -= expected_offset;
        drawableRects[3].left = drawableRects[3].right - expected_width;
        drawableRects[3].top = drawableRects[3].bottom - expected_width;
    }

    @Override
    void onSetItemViews(Context mContext) {
        super.onSetItemViews(mContext);

        // Rectangles are computed after the superclass handling, from the item's current bounds.
        calculateDrawableRect(mContext);
    }

    @Override
    void setViewData(Context mContext, OtherRoadAdapter.Data data) {
        bindData = data;

        if (bindData != null) {
            int type = bindData.type;
            int resId = 0;

            switch (type) {
                case OtherRoadAdapter.Data.TYPE_RED:
                    resId = R.drawable.lg_svg_circle_red;
                    break;
                case OtherRoadAdapter.Data.TYPE_BLUE:
                    resId = R.drawable.lg_svg_circle_blue;
                    break;
                default:
                    break;
            }

            // Types other than red and blue store null, which empties that slot.
            Drawable drawable = resId == 0 ? null : mContext.getResources().getDrawable(resId);

            // A blank Data has x and y of -1, whose remainders in Java are -1, so it matches no
            // branch and leaves the slots unchanged.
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

    void clear() {
        drawables[0] = null;
        drawables[1] = null;
        drawables[2] = null;
        drawables[3] = null;
    }

    @Override
    void onDraw(Canvas canvas) {
        if (null != drawables[0]) {
            drawables[0].setBounds(drawableRects[0]);
            drawables[0].draw(canvas);
        }

        if (null != drawables[1]) {
            drawables[1].setBounds(drawableRects[1]);
            drawables[1].draw(canvas);
        }

        if (null != drawables[2]) {
            drawables[2].setBounds(drawableRects[2]);
            drawables[2].draw(canvas);
        }

        if (null != drawables[3]) {
            drawables[3].setBounds(drawableRects[3]);
            drawables[3].draw(canvas);
        }
    }
}
