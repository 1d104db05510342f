/*
 * A RelativeLayout that clips its children to a rounded rectangle. The radius in pixels comes from
 * styleable index 0 or from setRadius, onSizeChanged builds the clip path from the current radius,
 * and dispatchDraw applies that path before the children are drawn.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.ku.ku.R;

public class TSCornerRadiusLayout extends RelativeLayout {

    /**
     * Stays 0 when the one-argument constructor is used, which gives square corners.
     */
    private float mRadius = 0f;
    private Path mPath;

    public TSCornerRadiusLayout(Context context) {
        super(context);
    }

    public TSCornerRadiusLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TSCornerRadiusLayout);
        mRadius = attributes.getDimension(0, 0);
        attributes.recycle();
    }

    public TSCornerRadiusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TSCornerRadiusLayout);
        mRadius = attributes.getDimension(0, 0);
        attributes.recycle();
    }

    /**
     * This only stores the value; the path is built in onSizeChanged, so a new radius takes effect
     * at the next size change.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath = new Path();
        RectF rectF = new RectF(0, 0, w, h);
        mPath.addRoundRect(rectF, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before the first size change there is no path, and the children are drawn without
        // clipping.
        if (mPath != null) {
            canvas.clipPath(mPath);
        }
        super.dispatchDraw(canvas);
    }
}
