/*
 * Draws a single line of bold white text over an image, centred on the view's middle inside a
 * circle whose radius, padding and x and y offsets come from XML attributes. init derives the text
 * size from radius and padding; setCenterText and onSizeChanged both rebuild a BoringLayout as
 * wide as the circle's diameter and compute where it starts. onDraw then shifts the canvas to that
 * point plus the offsets and draws the layout.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import net.ku.ku.R;
import net.ku.ku.value.Constant;

public class TSDateImageView extends AppCompatImageView {

    private final Rect rect = new Rect();
    private final Rect centerCircleRect = new Rect();
    /**
     * Only left and top are used, as the top-left corner where the text layout is drawn.
     */
    private final Rect centerTextRect = new Rect();
    int centerColor = 0;
    int centerRadius = 0;
    int textPadding = 0;

    /**
     * Stays -1 only until init replaces it.
     */
    float centerTextSize = -1;
    float centerText_dx = 0;
    float centerText_dy = 0;
    String centerText = "";
    private BoringLayout titleLayout;

    private BoringLayout.Metrics boringLayoutMetrics;

    public TSDateImageView(Context context) {
        super(context);
        init(context,null);
    }

    public TSDateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TSDateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    DisplayMetrics displayMetrics;

    void init(Context context, AttributeSet attrs){
        displayMetrics = context.getResources().getDisplayMetrics();
        if(attrs!=null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TSDateImageView);
            try {
                // Indices are positions within R.styleable.TSDateImageView; an attribute that is
                // absent keeps its default of 0.
                centerRadius = ta.getDimensionPixelSize(0,centerRadius);
                textPadding = ta.getDimensionPixelSize(3,textPadding);
                centerText_dx = ta.getDimension(1,centerText_dx);
                centerText_dy = ta.getDimension(2,centerText_dy);
            } finally {
                if (ta != null)
                    ta.recycle();
            }
        }

        // The text height fills the circle minus padding on both sides, e.g. radius 20px and
        // padding 4px give a 32px text size.
        centerTextSize = (centerRadius-textPadding)*2;
    }

    public void setCenterText(int centerColor, String centerText) {
        this.centerColor = centerColor;
        this.centerText = centerText;
        // The layout is rebuilt before invalidate so the redraw uses the new text.
        setCenterTextLayout(centerRadius*2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rect.set(0, 0, w, h);

        // Only left and top are read later, holding the view centre, e.g. a 120x80 view gives (60,
        // 40).
        centerCircleRect.set(w / 2, h / 2, 0, 0);
        // Rebuilt here because the text position depends on the centre, which is only known once
        // the size is set.
        setCenterTextLayout(centerRadius*2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // titleLayout stays null until setCenterTextLayout has built it once.
        if (centerText != null && titleLayout != null) {
            canvas.save();
            canvas.translate(centerTextRect.left + centerText_dx, centerTextRect.top + centerText_dy);
            titleLayout.draw(canvas);
            canvas.restore();
        }
    }

    private void setCenterTextLayout(int maxWidth) {
        // A negative width means the radius is negative, and then no layout is built.
        if (centerText == null || maxWidth < 0) {
            return;
        }
        int textColor = Color.WHITE;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(centerTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The previous metrics object is passed in to be reused.
        boringLayoutMetrics = BoringLayout.isBoring(centerText, paint, boringLayoutMetrics);

        // The mismatch is only logged; the layout below ellipsizes the end of text that does not
        // fit maxWidth.
        if(maxWidth<boringLayoutMetrics.width){
            Constant.LOGGER_TS.warn("Text width not enough. centerRadius:{} textPadding:{} maxWidth:{} boringLayoutMetrics:{}",centerRadius,textPadding,maxWidth,boringLayoutMetrics);
        }

        // The first call creates the layout and later calls reuse it through replaceOrMake.
        if (titleLayout == null) {
            titleLayout = BoringLayout.make(centerText, paint,
                    maxWidth, Layout.Alignment.ALIGN_CENTER,1.0f, 0f,
                    boringLayoutMetrics, false, TextUtils.TruncateAt.END, maxWidth);
        } else {
            titleLayout.replaceOrMake(centerText, paint,
                    maxWidth, Layout.Alignment.ALIGN_CENTER,1.0f, 0f,
                    boringLayoutMetrics, false, TextUtils.TruncateAt.END, maxWidth);
        }

        centerTextRect.left = centerCircleRect.left - centerRadius;
        // Centres the text box in the circle, e.g. centre y 40, radius 20 and size 32 give top 20
        // + (40 - 32) / 2 = 24.
        centerTextRect.top = (centerCircleRect.top - centerRadius)+(int)(centerRadius*2-centerTextSize)/2;
    }
}
