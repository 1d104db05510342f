/*
 * Relative layout that always measures itself as a square, with its height sized from the width
 * constraint whatever height its parent offers.
 */
package net.ku.ku.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width rules, so an
        // exact 300px width yields a 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
