/*
 * Lays out a ListView as tall as all of its rows, with no height cap taken from its parent.
 */
package net.ku.ku.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class KuFullHeightListView extends ListView {

    public KuFullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KuFullHeightListView(Context context) {
        super(context);
    }

    public KuFullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit the remaining bits while staying effectively unbounded.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
