/*
 * A refresh header whose height is always forced to 40dp during measurement, and which holds one
 * red child view. For example, at density 2.0 the height is 80 pixels.
 */
package net.ku.ku.module.ts.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.ku.ku.R;

public class TSRefreshHeadView extends LinearLayout {
    public int headViewHeight = 0;
    public TextView textView;
    private ProgressBar progressBar;
    TSRefreshHeadView(Context context) {
        super(context);

        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF0000));
        addView(view);

        float density = this.getResources().getDisplayMetrics().density;
        headViewHeight = (int) (40.0f * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored, and an exact height of headViewHeight is
        // used.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headViewHeight, MeasureSpec.EXACTLY));
    }
}
