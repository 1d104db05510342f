/*
 * Paints one big-road cell: an icon chosen by the bound item's group, centered in a square within
 * the cell bounds, then each line segment from the item's drawLines. setViewData binds the data,
 * picks the drawable, copies the lines and recomputes the square. onDraw paints the icon first,
 * then the lines over it. drawX, drawCircle and drawCircleText are separate private renderers of
 * fixed shapes that build their own geometry from the cell size.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.ArraySet;

import net.ku.ku.R;
import net.ku.ku.value.Constant;

public class BigRoadItemView extends RoadMapView.ItemView<BigRoadDataItem> {
    /**
     * A copy of the bound item's segments, refilled on every setViewData.
     */
    private ArraySet<LineType> lines = new ArraySet<>();
    protected int roadMapType = -1;
    transient Drawable drawable;
    Rect drawableRect = new Rect();
    transient Paint paint;
    public BigRoadItemView() {
        init();
    }

    void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setTextSize(12);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shrinks the longer side to a centered square. For example, a cell 40 wide and 30 tall gives
     * offset 5, so the square spans left+5 to left+35 horizontally and keeps the full height.
     */
    void calculateDrawableRect() {
        drawableRect.set(left, top, right, bottom);
        int minLen = Math.min(getWidth(), getHeight());
        int maxLen = Math.max(getWidth(), getHeight());
        int offset = (maxLen - minLen) / 2;
        if (maxLen == getWidth()) {
            drawableRect.left = left + offset;
            drawableRect.right = drawableRect.left + minLen;
        } else {
            drawableRect.top = top + offset;
            drawableRect.bottom = drawableRect.top + minLen;
        }
    }

    @Override
    void onSetItemViews(Context context) {
        super.onSetItemViews(context);
        calculateDrawableRect();
    }

    @Override
    void setViewData(Context context, BigRoadDataItem bindData) {
        this.bindData = bindData;
        // Cleared first so that a group other than 1, 2 or 3 shows no icon at all.
        drawable = null;

        // Clearing before adding keeps segments from a previous binding from piling up.
        clearLine();

        if (bindData != null) {
            int drawableResId = 0;
            switch (bindData.group) {
                case 1:
                    drawableResId = R.drawable.lg_svg_x_green;
                    break;
                case 2:
                    drawableResId = R.drawable.lg_svg_circle_red;
                    break;
                case 3:
                    drawableResId = R.drawable.lg_svg_circle_blue;
                    break;
            }
            if (0 != drawableResId) {
                drawable = context.getResources().getDrawable(drawableResId);
            }

            roadMapType = bindData.group;

            addAllLines(bindData.drawLines);
        }
        calculateDrawableRect();
    }

    /**
     * 增加數據
     * @param lineTypes 線條數據 set
     */
    void addAllLines(ArraySet<LineType> lineTypes) {
        lines.addAll(lineTypes);
    }

    void clearLine() {
        lines.clear();
    }

    /**
     * 根據類型繪製相應線條
     * @param canvas canvas
     * @param line 線條類別物件
     */
    private void drawLineType(Canvas canvas, LineType line) {
        if (LineType.UNDEFINED == line.type) {
            return;
        }
        // The color is set per segment, then reset to transparent after drawing.
        paint.setColor(line.color);
        switch (line.type) {
            case LineType.HORIZONTAL_FULL: // 橫
                // Coordinates are offset by left and top, so each segment lands inside this cell's
                // bounds on the given canvas.
                canvas.drawLine(left, top + getHeight() / 2, left + getWidth(), top + getHeight() / 2, paint);
                break;
            case LineType.HORIZONTAL_HALF_LEFT: // 左半橫
                canvas.drawLine(left, top + getHeight() / 2, left + getWidth() / 2, top + getHeight() / 2, paint);
                break;
            case LineType.HORIZONTAL_HALF_RIGHT: // 右半橫
                canvas.drawLine(left + getWidth() / 2, top + getHeight() / 2, left + getWidth(), top + getHeight() / 2, paint);
                break;
            case LineType.VERTICAL_FULL: // 直
                canvas.drawLine(left + getWidth() / 2, top, left + getWidth() / 2, top + getHeight(), paint);
                break;
            case LineType.VERTICAL_HALF_UP: // 上半直
                canvas.drawLine(left + getWidth() / 2, top, left + getWidth() / 2, top + getHeight() / 2, paint);
                break;
            case LineType.VERTICAL_HALF_DOWN: // 下半直
                canvas.drawLine(left + getWidth() / 2, top + getHeight() / 2, left + getWidth() / 2, top + getHeight(), paint);
                break;
            default:
                break;
        }
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    void onDraw(Canvas canvas) {
        if (null != drawable) {
            // Bounds are applied on every draw, so the icon follows changes to drawableRect.
            drawable.setBounds(drawableRect);
            drawable.draw(canvas);
        }
        for (LineType item : lines) {
            drawLineType(canvas, item);
        }
    }

    private void drawX(Canvas canvas) {
        canvas.save();
        final float w = getWidth();
        final float h = getHeight();
        Constant.LOGGER.debug("width:" + w + ", height:" + h);
        paint.setColor(Color.GREEN);
        canvas.drawLine(left, top, w, h, paint);
        canvas.drawLine(w, top, left, h, paint);
        canvas.restore();
    }

    /**
     * Draws a red ring of radius min(w,h)/2 - 2, then a dot on the ring at 45 degrees toward the
     * upper left. The dot is blue with radius 5 over white with radius 6, leaving a 1-pixel white
     * rim. For a 40x40 cell the radius is 18 and the dot sits about 12.7 left of and above the
     * center.
     */
    private void drawCircle(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        float radius = Math.min(w, h) / 2 - 2;
        Constant.LOGGER.debug("width:" + w + ", height:" + h);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(left + w / 2, top + h / 2, radius, paint);
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        double newx = radius * Math.cos(Math.toRadians(45));
        double newy = radius * Math.sin(Math.toRadians(45));
        Constant.LOGGER.debug("x:" + x + ", y:" + y);
        float tempX = (float) (left + w / 2 - newx);
        float tempY = (float) (top + h / 2 - newy);
        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(tempX, tempY, 6, circlePaint);
        circlePaint.setColor(Color.BLUE);
        canvas.drawCircle(tempX, tempY, 5, circlePaint);
    }

    /**
     * Fills a red circle and writes "6" over it in white. The text size equals the circle's
     * diameter, and half of the gap between that size and the measured text bounds is used to
     * center the glyph.
     */
    private void drawCircleText(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        float radius = Math.min(w, h) / 2 - 2;
        Constant.LOGGER.debug("width:" + w + ", height:" + h);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(left + w / 2, top + h / 2, radius, paint);
        String text = "6";
        Paint textPaint = new Paint();
        float textSize = radius * 2;
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT); // 設置字體
        Rect textBound = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBound);
        Constant.LOGGER.debug("centerRadius:" + radius);
        Constant.LOGGER.debug("textBounds:" + textBound.toString());

        // 調整位置
        float newx = (textSize - (textBound.right - textBound.left)) / 2;
        float newy = (textSize - (textBound.bottom - textBound.top)) / 2;
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, left + w / 2 - newx, top - textBound.top + newy, textPaint);
    }
}
