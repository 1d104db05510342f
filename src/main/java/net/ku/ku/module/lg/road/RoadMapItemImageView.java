/*
 * Draws one road-map cell: first the image view's own content, then a green cross when roadMapType
 * is 1, then each stored segment in its own color. Segments run through the centre of the cell,
 * either across it or from the centre to one edge. Segments added with addAllLines accumulate, so
 * clearLine must run before a cell is refilled.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.ArraySet;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.ku.ku.value.Constant;

public class RoadMapItemImageView extends AppCompatImageView {

    /**
     * One paint is shared by the cross and all segments; its color is reset before each use.
     */
    Paint paint;
    /**
     * Any value other than 1 draws no cross.
     */
    int roadMapType = -1;
    private ArraySet<LineType> lines = new ArraySet<>();

    public RoadMapItemImageView(Context context) {
        super(context);
        init();
    }

    public RoadMapItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoadMapItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // Anti-aliased with SRC_OVER so segments blend over the cell image; the text settings are
        // set, but this class draws no text.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setTextSize(12);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void addAllLines(ArraySet<LineType> lts) {
        lines.addAll(lts);
    }

    void clearLine() {
        lines.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Constant.LOGGER.debug("roadMapType:" + roadMapType);

        // type 1 gets a cross drawn over the cell
        if (1 == roadMapType) {
            drawX(canvas);
        }

        for (LineType line : lines) {
            drawLineType(canvas, line);
        }
    }

    private void drawLineType(Canvas canvas, LineType lt) {

        // A type of -1 marks an empty segment.
        if (-1 == lt.type) {
            return;
        }

        paint.setColor(lt.color);

        // Cases 1 to 3 are horizontal on the middle row (full, left half, right half); cases 4 to
        // 6 are vertical on the middle column (full, upper half, lower half).
        switch (lt.type) {
            case 1:
                //Consecutive same time --------
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
                break;
            case 2://一半線 --------
                canvas.drawLine(0, getHeight() / 2, getWidth() / 2, getHeight() / 2, paint);
                break;
            case 3: //一半線 ~~
                canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth(), getHeight() / 2, paint);
                break;
            case 4://上畫
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
                break;
            case 5://上半拆 ---
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() / 2, paint);
                break;
            case 6://畫半section
                canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight(), paint);
                break;
        }

        // drawX sets green again before it draws, so this reset does not affect the cross.
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * Draws both diagonals across the measured size; save and restore leave the canvas state as it
     * was.
     */
    private void drawX(Canvas canvas) {
        canvas.save();
        float xWidth = this.getMeasuredWidth();
        float yWidth = this.getMeasuredHeight();
        Constant.LOGGER.debug("width:" + xWidth + ", height:" + yWidth);
        paint.setColor(Color.GREEN);

        canvas.drawLine(0, 0, xWidth, yWidth, paint);
        canvas.drawLine(xWidth, 0, 0, yWidth, paint);
        canvas.restore();
    }
}
