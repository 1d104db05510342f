/*
 * Draws one cell of the road grid. setViewData stores the cell's Data and picks a drawable
 * resource from its group and type. It then calls drawTitle, which renders a title for the three
 * header group types into an off-screen bitmap the size of the cell. onDraw copies that bitmap to
 * the cell's left/top offset, inside the clip set by RoadMapView.ItemView.draw. Both steps need
 * the cell bounds that the grid assigns first; with zero width or height no title bitmap is made.
 */
package net.ku.ku.module.lg.road.nn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.bumptech.glide.Glide;

import net.ku.ku.R;

public class NNRoadItemView extends RoadMapView.ItemView<NNRoadAdapter.Data> {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in setViewData from the group and type, and null when no resource matches.
     */
    transient Drawable drawable;
    /**
     * The rendered title, in cell-local coordinates starting at (0,0).
     */
    Bitmap cacheTitleBitmap;

    @Override
    void setViewData(Context context, NNRoadAdapter.Data data) {
        super.setViewData(context, data);
        // A value of 0 means no match. It is kept for any type outside 1–11 and for any group
        // other than the three declared ones.
        int res = 0;
        // A null data keeps the previous drawable and still reaches drawTitle, which then returns
        // early.
        if (bindData != null) {
            switch (bindData.groupType) {
                case NNRoadAdapter.Data.GROUPTYPE_RED: {
                    switch (bindData.type) {
                        case NNRoadAdapter.Data.TYPE_1:
                            res = R.drawable.lg_nn_1;
                            break;
                        case NNRoadAdapter.Data.TYPE_2:
                            res = R.drawable.lg_nn_2;
                            break;
                        case NNRoadAdapter.Data.TYPE_3:
                            res = R.drawable.lg_nn_3;
                            break;
                        case NNRoadAdapter.Data.TYPE_4:
                            res = R.drawable.lg_nn_4;
                            break;
                        case NNRoadAdapter.Data.TYPE_5:
                            res = R.drawable.lg_nn_5;
                            break;
                        case NNRoadAdapter.Data.TYPE_6:
                            res = R.drawable.lg_nn_6;
                            break;
                        case NNRoadAdapter.Data.TYPE_7:
                            res = R.drawable.lg_nn_7;
                            break;
                        case NNRoadAdapter.Data.TYPE_8:
                            res = R.drawable.lg_nn_8;
                            break;
                        case NNRoadAdapter.Data.TYPE_9:
                            res = R.drawable.lg_nn_9;
                            break;
                        case NNRoadAdapter.Data.TYPE_10:
                            res = R.drawable.lg_nn_10;
                            break;
                        case NNRoadAdapter.Data.TYPE_11:
                            res = R.drawable.lg_nn_11;
                            break;
                    }
                    break;
                }

                // Both blue groups share one mapping, which differs from the red one only for
                // TYPE_1.
                case NNRoadAdapter.Data.GROUPTYPE_BLUE_1:
                case NNRoadAdapter.Data.GROUPTYPE_BLUE_2:
                    switch (bindData.type) {
                        case NNRoadAdapter.Data.TYPE_1:
                            res = R.drawable.lg_nn_21;
                            break;
                        case NNRoadAdapter.Data.TYPE_2:
                            res = R.drawable.lg_nn_2;
                            break;
                        case NNRoadAdapter.Data.TYPE_3:
                            res = R.drawable.lg_nn_3;
                            break;
                        case NNRoadAdapter.Data.TYPE_4:
                            res = R.drawable.lg_nn_4;
                            break;
                        case NNRoadAdapter.Data.TYPE_5:
                            res = R.drawable.lg_nn_5;
                            break;
                        case NNRoadAdapter.Data.TYPE_6:
                            res = R.drawable.lg_nn_6;
                            break;
                        case NNRoadAdapter.Data.TYPE_7:
                            res = R.drawable.lg_nn_7;
                            break;
                        case NNRoadAdapter.Data.TYPE_8:
                            res = R.drawable.lg_nn_8;
                            break;
                        case NNRoadAdapter.Data.TYPE_9:
                            res = R.drawable.lg_nn_9;
                            break;
                        case NNRoadAdapter.Data.TYPE_10:
                            res = R.drawable.lg_nn_10;
                            break;
                        case NNRoadAdapter.Data.TYPE_11:
                            res = R.drawable.lg_nn_11;
                            break;
                    }
                    break;
            }

            if (res != 0)
                drawable = context.getResources().getDrawable(res);
            else
                drawable = null;
        }
        // This must run after super.setViewData because drawTitle reads bindData.
        drawTitle(context);
    }

    void drawTitle(Context context) {
        if (bindData == null)
            return;

        // The cell size comes from the bounds set by RoadMapView.setItemViews; before that the
        // bounds are 0 and nothing is rendered.
        int width = getWidth();
        int height = getHeight();
        if (width > 0
                && height > 0) {
            // A new pooled bitmap is taken on each call, even when the group has no title, so a
            // plain cell gets a blank bitmap.
            cacheTitleBitmap = Glide.get(context).getBitmapPool().get(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cacheTitleBitmap);
            String title = null;
            switch (bindData.groupType) {
                case NNRoadAdapter.Data.GROUPTYPE_RED:
                    title = "庄";
                    paint.setColor(Color.parseColor("#db1002"));
                    break;

                case NNRoadAdapter.Data.GROUPTYPE_BLUE_1:
                    title = "閒2";
                    paint.setColor(Color.parseColor("#3f8cf1"));
                    break;
                case NNRoadAdapter.Data.GROUPTYPE_BLUE_2:
                    title = "閒3";
                    paint.setColor(Color.parseColor("#3f8cf1"));
                    break;
            }
            // Only the three header groups set a title, and the title depends on groupType alone,
            // so header entries with type -1 still get one.
            if (title != null) {
                // Converts 13sp to pixels for the current display.
                float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                        context.getResources().getDisplayMetrics());
                paint.setTextSize(textSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                Rect bounds = new Rect();
                paint.getTextBounds(title, 0, title.length(), bounds);
                // -bounds.top shifts the baseline so the text's top lands at (height − text
                // height)/2. For example, height 30, bounds.top −12 and text height 14 give
                // baseline 20, with the text spanning 8 to 22.
                canvas.drawText(title, bounds.left + (getWidth() - bounds.width())/2,
                        -bounds.top + (getHeight() - bounds.height())/2, paint);
            }
        }
    }

    @Override
    void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is cell-sized with the title drawn from (0,0), so offsetting it by left/top
        // places it in the cell.
        if (cacheTitleBitmap != null) {
            canvas.drawBitmap(cacheTitleBitmap, left, top, paint);
        }
    }
}
