/*
 * A text view that can draw a strike-through line over its text with its own color and width. The
 * show flag, color and width come from styleable attributes or setters, and onDraw draws one line
 * per laid-out text line after the normal text drawing. A one-line text gets a line extended 2dp
 * past both ends, while in multi-line text each line's stroke spans exactly that line's measured
 * width.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TSDeleteLineTextView extends AppCompatTextView {

    /**
     * The two values of the show flag; any other value also leaves the line hidden, since onDraw
     * checks only for SHOW.
     */
    public static final int SHOW = 0x0000;
    public static final int HIDE = 0x0001;

    Paint linePaint;
    int showDeleteLine;
    int deleteLineColor;
    float deleteLineWidth;

    public TSDeleteLineTextView(Context context) {
        this(context, null);
    }

    /**
     * This delegates to the three-argument constructor, which has already read the same
     * attributes, so this second read gives the same values.
     */
    public TSDeleteLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TSDeleteLineTextView);
        // Styleable index 2 is the show flag (default HIDE), index 0 is the color (default black)
        // and index 1 is the width (default 1).
        showDeleteLine = styledAttributes.getInt(2, HIDE);
        deleteLineColor = styledAttributes.getColor(0, Color.BLACK);
        // getDimension already returns pixels; the value is truncated to int and then passed
        // through convertDpToPixel.
        int lineWidth = (int) styledAttributes.getDimension(1, 1f);
        styledAttributes.recycle();
        deleteLineWidth = AppApplication.convertDpToPixel(context, lineWidth);
        // 畫線物件設定
        linePaint = new Paint();
    }

    public TSDeleteLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TSDeleteLineTextView);
        showDeleteLine = styledAttributes.getInt(2, HIDE);
        deleteLineColor = styledAttributes.getColor(0, Color.BLACK);
        int lineWidth = (int) styledAttributes.getDimension(1, 1f);
        styledAttributes.recycle();
        deleteLineWidth = AppApplication.convertDpToPixel(context, lineWidth);
        // 畫線物件設定
        linePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showDeleteLine == SHOW) {
            // 畫線屬性
            linePaint.setAntiAlias(true);
            linePaint.setColor(deleteLineColor);    //Set Color
            linePaint.setStrokeWidth(deleteLineWidth);  //Set Line Width

            Layout layout = getLayout();

            // With no laid-out lines there is nothing to strike through.
            int lines = getLineCount();
            // 若沒有字則跳出
            if(lines == 0){
                return;
            }

            int lineHeight = getLineHeight();
            int height = getBaseline();
            int startX = getPaddingLeft();

            TextPaint paint = getPaint();   //get TextPaint
            String text = (String) getText();   //get Text
            int textLength = text.length();  //get Text Length
            Rect textBounds = new Rect();   //set new Rect() for Text Dimension
            //get text dimension
            paint.getTextBounds(text, 0, textLength, textBounds);
            int textHeight = textBounds.height();   //get Text Height

            // The line sits two fifths of the text bounds height above the baseline; for example,
            // baseline 40 and a text height of 20 give y = 32.
            height = height - (textHeight * 2 / 5);
            int startY = height;
            //劃線邊界增量
            int offset = AppApplication.convertDpToPixel(AppApplication.applicationContext, 2);

            // 單行狀態
            if(lines == 1){

                // The width is measured from the text itself, not the view width, so the line
                // covers only the glyphs and padding on the right is ignored.
                float desiredWidth = StaticLayout.getDesiredWidth(text, 0, text.length(), getPaint());

                //Draw Line
                canvas.drawLine(startX - offset, startY, desiredWidth + startX + offset, startY, linePaint);
            }
            // 多行狀態
            else{
                // Line i is drawn at startY + i * lineHeight and spans the measured width of that
                // line's character range, with no overhang.
                for(int i = 0; i < lines; i++){

                    int lineStart = layout.getLineStart(i);
                    int lineEnd = layout.getLineEnd(i);

                    if(i == (lines - 1)){
                        float desiredWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

                        //Draw Line
                        canvas.drawLine(startX, startY +(i * lineHeight),
                                desiredWidth + startX, startY +(i * lineHeight), linePaint);
                    }
                    else{
                        float desiredWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                        //Draw Line
                        canvas.drawLine(startX, startY +(i * lineHeight),
                                desiredWidth + startX, startY +(i * lineHeight), linePaint);
                    }
                }
            }
        }
    }

    /**
     * The setters only store values, so changes appear when the view next redraws.
     */
    public void setShowDeleteLine(boolean showDeleteLine) {
        if(showDeleteLine) {
            this.showDeleteLine = SHOW;
        }
        else{
            this.showDeleteLine = HIDE;
        }
    }

    public void setDeleteLineColor(int color){
        deleteLineColor = color;
    }

    public void setDeleteLineWidth(float width){
        deleteLineWidth = width;
    }
}
