/*
 * Adds mSpace on the left, right and bottom of every item, and on top only for adapter position 0.
 * Neighbouring items are therefore separated by one mSpace rather than two, and the list still
 * gets an edge above the first item.
 */
package net.ku.ku.module.lg.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mSpace; // 設定左間距
        outRect.right = mSpace; // 設定右間距
        outRect.bottom = mSpace; // 設定底部間距
        // 只有第一項設定頂部間距
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
    }

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }
}
