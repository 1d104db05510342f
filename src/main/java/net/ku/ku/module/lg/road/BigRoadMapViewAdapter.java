/*
 * Backs a RecyclerView with a flat list of rowCount*columnCount items stored column by column;
 * each holder is one column of six image views. Items are written by their (x, y) position.
 * updateItem rebinds only that item's column, while updateItemWithoutNotifyChanged leaves the
 * refresh to the caller. reset refills the grid with blank items and redraws everything.
 * bigRoadTypeDrawable maps a group to a drawable for callers.
 */
package net.ku.ku.module.lg.road;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.ku.ku.R;

public class BigRoadMapViewAdapter extends RecyclerView.Adapter<BigRoadMapViewAdapter.RoadMapViewHolder> {
    private final List<BigRoadDataItem> datas;
    /**
     * onBindViewHolder indexes the holder's six-element view array with index % rowCount, so
     * rowCount must stay at 6 or below.
     */
    protected int rowCount = 6;
    protected int columnCount = 20;

    public BigRoadMapViewAdapter() {
        // The list is filled once with blank items, so set and get by index are valid for every
        // (x, y) inside the grid.
        this.datas = Collections.synchronizedList(new ArrayList<BigRoadDataItem>());

        init();
    }

    void init() {
        BigRoadDataItem[] items = new BigRoadDataItem[rowCount * columnCount];
        for (int i = 0; i < items.length; i++) {
            items[i] = new BigRoadDataItem();
        }
        datas.addAll(Arrays.asList(items));
    }

    @Override
    public RoadMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_roadmapview_item, parent, false);
        return new RoadMapViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RoadMapViewHolder holder, int position) {
        // The (1 - 1) term is zero, so a column starts at rowCount * position. For example,
        // position 2 covers indices 12 to 17.
        int startIndex = rowCount * position + (1 - 1) * rowCount;
        int endIndex = startIndex + rowCount - 1;
        for (int index = startIndex; index <= endIndex; index++) {
            BigRoadDataItem item = datas.get(index);
            int rowPosition = index % rowCount;
            int resId = 0;
            switch (item.group) {
                case 1:
                    // 和不顯示圖示
                    break;
                case 2:
                    resId = R.drawable.lg_svg_circle_red;
                    break;
                case 3:
                    resId = R.drawable.lg_svg_circle_blue;
                    break;
            }
            // Group 1 and blank cells keep resId 0, so the image view shows no icon.
            holder.imageViews[rowPosition].setImageResource(resId);
            holder.imageViews[rowPosition].roadMapType = item.group;

            // 以上得先完畢才可以來做繪直線的動作
            holder.imageViews[rowPosition].clearLine();
            holder.imageViews[rowPosition].addAllLines(item.drawLines);
        }
    }

    @Override
    public int getItemCount() {
        // One holder per column, so the count is the number of columns, not the number of cells.
        return columnCount;
    }

    /**
     * Writes the slot without notifying; the caller must refresh the view.
     */
    void updateItemWithoutNotifyChanged(BigRoadDataItem item) {
        int index = index(item.x, item.y);
        datas.set(index, item);
    }

    void updateItem(BigRoadDataItem item) {
        int index = index(item.x, item.y);
        datas.set(index, item);
        // The column number x is the adapter position, so only that column rebinds.
        notifyItemChanged(item.x);
    }


    BigRoadDataItem item(int x, int y) {
        int index = index(x, y);
        return datas.get(index);
    }

    /**
     * Synchronized so that a concurrent reset cannot interleave its clear and refill with another
     * reset.
     */
    synchronized void reset() {
        datas.clear();
        BigRoadDataItem[] items = new BigRoadDataItem[rowCount * columnCount];
        for (int i = 0; i < items.length; i++) {
            items[i] = new BigRoadDataItem();
        }
        datas.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    /**
     * 取得在 dataSet 的綜合 index
     */
    private int index(int x, int y) {
        // Both branches compute rowCount * x + y. For example, (3, 2) with rowCount 6 gives 20.
        // Coordinates outside the grid give an index that the list's set and get reject.
        if (x == 0) {
            return x + y;
        } else {
            return rowCount * (x + 1) - rowCount + y;
        }
    }

    /**
     * Group 1 and unknown groups return null. On API 21 and later, Context.getDrawable is used in
     * place of the Resources call.
     */
    Drawable bigRoadTypeDrawable(Context context, int bigRoadType) {
        Drawable drawable = null;
        switch (bigRoadType) {
            case 1:
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = context.getDrawable(R.drawable.lg_svg_circle_red);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.lg_svg_circle_red);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = context.getDrawable(R.drawable.lg_svg_circle_blue);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.lg_svg_circle_blue);
                }
                break;
            default:
        }
        return drawable;
    }

    static class RoadMapViewHolder extends RecyclerView.ViewHolder {
        /**
         * Sized for six rows, filled from the six item ids in the column layout.
         */
        RoadMapItemImageView[] imageViews = new RoadMapItemImageView[6];

        public RoadMapViewHolder(View itemView) {
            super(itemView);
            imageViews[0] = itemView.findViewById(R.id.roadmapview_item_idx_0);
            imageViews[1] = itemView.findViewById(R.id.roadmapview_item_idx_1);
            imageViews[2] = itemView.findViewById(R.id.roadmapview_item_idx_2);
            imageViews[3] = itemView.findViewById(R.id.roadmapview_item_idx_3);
            imageViews[4] = itemView.findViewById(R.id.roadmapview_item_idx_4);
            imageViews[5] = itemView.findViewById(R.id.roadmapview_item_idx_5);
        }

    }
}
