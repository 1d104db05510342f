/*
 * Draws outlined text by pairing this view with a second text view whose paint strokes the glyphs
 * in the border color. The constructors build that companion and call init to style it. onMeasure
 * copies the current text into it, and setLayoutParams, onMeasure and onLayout give it the same
 * params, specs and bounds. onDraw paints the companion first, so the normal fill lands on top of
 * the stroke. The companion is not added to any parent here, so it only renders through onDraw.
 */
package net.ku.ku.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

/**
 * TextView that draws its text over an outlined copy of itself.
 */
public class KuBorderTextView extends AppCompatTextView {

    /**
     * borderWidth is held in dp and converted to pixels in init; borderColor is the stroke color.
     */
    protected int borderColor, borderWidth;
    /**
     * Fallbacks used by the one-argument constructor and when the attributes are absent: 15 dp and
     * black.
     */
    private int
            Default_Border_Width = 15,
            Default_Border_Color = Color.BLACK;
    private AppCompatTextView outlineTextView;// We use this view for outlining

    public KuBorderTextView(Context context) {
        super(context);
        borderWidth = Default_Border_Width;
        borderColor = Default_Border_Color;
        outlineTextView = new AppCompatTextView(context);
        init(context);
    }

    public KuBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new AppCompatTextView(context, attrs);
        // Must run before init, which reads borderWidth and borderColor to style the outline
        // paint.
        obtainStyledAttributes(context, attrs);
        init(context);

    }

    public KuBorderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new AppCompatTextView(context, attrs, defStyle);
        obtainStyledAttributes(context, attrs);
        init(context);
    }

    /**
     * Reads the border width and color from the view's attributes.
     */
    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        // Index 1 is the border width, index 0 the border color
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KuBorderTextView);
        // The dimension is read in pixels and turned back into a dp count, since init converts it
        // to pixels.
        borderWidth = a.hasValue(1)
                ? Math.round(a.getDimension(1, 0) / context.getResources().getDisplayMetrics().density)
                : Default_Border_Width;
        borderColor = a.getColor(0, Default_Border_Color);
        a.recycle();
    }


    public void init(Context context) {

        // Setup OutlineTextView
        TextPaint outlineTextPaint = outlineTextView.getPaint();
        // The dp value is converted to pixels here, which is why obtainStyledAttributes stores a
        // dp count rather than pixels.
        outlineTextPaint.setStrokeWidth(AppApplication.convertDpToPixel(context, borderWidth));
        outlineTextPaint.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(borderColor);
        outlineTextView.setGravity(getGravity());

    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final CharSequence outerText = outlineTextView.getText();
        // Only this check copies text into the outline view, so text set after construction is
        // picked up on the next measure; the redraw is posted so the new outline appears.
        if (outerText == null || !outerText.equals(this.getText())) {
            outlineTextView.setText(this.getText());
            this.postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // The companion gets the same bounds as this view, so its stroke lines up with the fill.
        outlineTextView.layout(left, top, right, bottom);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Order matters: drawing the stroke after super would paint it over the filled glyphs.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);

    }
}
