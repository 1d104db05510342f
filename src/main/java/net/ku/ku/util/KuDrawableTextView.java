/*
 * Shows one drawable from the view's attributes beside its text, at a fixed size and on a chosen
 * side. init reads the drawable, its width and height (20 dp by default) and the side. onMeasure
 * then sets the drawable's bounds, and onDraw attaches it with setCompoundDrawables, which draws
 * it at those bounds. The one-argument constructor skips init, so in that case no drawable is
 * shown.
 */
package net.ku.ku.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.R;

public class KuDrawableTextView extends AppCompatTextView {

    /**
     * Pixel size applied to the drawable's bounds.
     */
    private int mScaleWidth, mScaleHeight;
    private Drawable mDrawable;
    /**
     * Side code: 1 left, 2 top, 3 right (the default), 4 bottom; any other value shows nothing.
     */
    private int mPosition;

    public KuDrawableTextView(final Context context) {
        super(context);
    }

    public KuDrawableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KuDrawableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(final Context context, final AttributeSet attrs) {
        // Indexes: 0 drawable, 1 scale height, 2 scale width, 3 position
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KuDrawableTextView);
        if (typedArray != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDrawable = typedArray.getDrawable(0);
            } else {
                // Older platforms resolve the resource id through AppCompatResources; -1 marks a
                // missing value and leaves mDrawable null.
                int drawable = typedArray.getResourceId(0, -1);
                if (drawable != -1) {
                    mDrawable = AppCompatResources.getDrawable(context, drawable);
                }
            }
            mScaleWidth = typedArray.getDimensionPixelOffset(2, dip2px(context, 20));
            mScaleHeight = typedArray.getDimensionPixelOffset(1, dip2px(context, 20));
            mPosition = typedArray.getInt(3, 3);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDrawable != null) {
            // setCompoundDrawables draws with whatever bounds the drawable already has, so they
            // must be set before onDraw attaches it.
            mDrawable.setBounds(0, 0, mScaleWidth, mScaleHeight);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw and re-attaches the same drawable each time.
        switch (mPosition) {
            case 1:
                setCompoundDrawables(mDrawable, null, null, null);
                break;
            case 2:
                setCompoundDrawables(null, mDrawable, null, null);
                break;
            case 3:
                setCompoundDrawables(null, null, mDrawable, null);
                break;
            case 4:
                setCompoundDrawables(null, null, null, mDrawable);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the field as well, so the next onDraw does not attach the drawable again.
     */
    public void setCompoundDrawablesNull() {
        mDrawable = null;
        setCompoundDrawables(null, null, null, null);
    }

    public static int dip2px(Context context, int dip) {
        // The cast truncates: 20 dp at density 2.625 is 52.5, which gives 52.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
