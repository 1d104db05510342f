/*
 * Drives a horizontal strip of sport menu tabs in a RecyclerView and keeps one selected index,
 * which is drawn with a highlight background. Data arrives through the constructor, through
 * onChange (selection back to the first tab) or through changeSelect (selection found by type). A
 * tap can move the selection, depending on needChange, and records the tapped tab's screen edges
 * in left and right before it notifies the listener. scrollToSelect later reads those edges, or
 * measures the selected row itself, to scroll that tab into view, then clears them and makes the
 * list visible.
 */
package net.ku.ku.module.ts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.util.HLLayoutManager;

public class TSMainTitleAdapter extends RecyclerView.Adapter<TSMainTitleAdapter.ViewHolder> {

    private OnItemClickListener listener;
    private List<SportMenu> itemList = new ArrayList<>();
    /**
     * 是否第一次顯示，呼叫 changeSelect 後為 false
     */
    private boolean isFirstIn = true;
    /**
     * Index into itemList of the highlighted tab; -1 after changeSelect finds no match, in which
     * case no row is highlighted and getSelectType returns "".
     */
    private int selectPos = 0;
    /**
     * 點击item時是否改變選中位置
     */
    private boolean needChange = true;
    /**
     * 選中item在螢幕上的左邊位置
     */
    private int left = 0;
    /**
     * 選中item在螢幕上的右邊位置
     */
    private int right = 0;

    public TSMainTitleAdapter(List<SportMenu> dataList, OnItemClickListener listener) {
        this.listener = listener;
        itemList.clear();
        itemList.addAll(dataList);
        notifyDataSetChanged();
    }

    public boolean isFirstIn() {
        return isFirstIn;
    }

    /**
     * Replaces the data and moves the selection back to index 0, leaving isFirstIn unchanged.
     */
    public void onChange(List<SportMenu> dataList) {
        itemList.clear();
        itemList.addAll(dataList);
        selectPos = 0;
        notifyDataSetChanged();
    }

    /**
     * The first entry whose type equals choice is selected, so duplicates resolve to the lowest
     * index; for example types [A, B, C] with choice "B" give selectPos 1, and "Z" gives -1.
     */
    public void changeSelect(List<SportMenu> dataList, String choice) {
        isFirstIn = false;
        selectPos = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getType().equals(choice)) {
                selectPos = i;
                break;
            }
        }
        itemList.clear();
        itemList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Runs in a post so the rebind queued by a prior notifyDataSetChanged can lay out first; if
     * the selected row has no laid-out holder it falls back to the layout manager's own scroll.
     */
    public void scrollToSelect(RecyclerView listView) {
        listView.post(() -> {
            RecyclerView.ViewHolder viewHolder = listView.findViewHolderForLayoutPosition(selectPos);
            if (viewHolder != null) {
                // Both zero means no tap recorded its edges, so the laid-out row is measured
                // instead.
                if (left == 0 && right == 0) {
                    int[] location = new int[2];
                    viewHolder.itemView.getLocationOnScreen(location);
                    left = location[0];
                    right = left + viewHolder.itemView.getWidth();
                }

                int[] locationListView = new int[2];
                listView.getLocationOnScreen(locationListView);
                int listViewLeft = locationListView[0];
                int listViewRight = listViewLeft + listView.getWidth();

                // The delta puts the tab flush with the nearer list edge; with the list spanning 0
                // to 1000, a tab at -50 gives scrollBy(-50) and a tab ending at 1080 gives
                // scrollBy(80).
                if (left < listViewLeft) {
                    listView.scrollBy(left - listViewLeft, 0);
                } else if (right > listViewRight) {
                    listView.scrollBy(right - listViewRight, 0);
                }
            } else {
                RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();

                if (layoutManager instanceof HLLayoutManager) {
                    HLLayoutManager manager = (HLLayoutManager) layoutManager;
                    manager.scroll(selectPos);
                } else {
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(selectPos);
                    }
                }
            }
            // Cleared so the next call measures afresh unless another tap records new edges.
            left = 0;
            right = 0;
            listView.post(() -> listView.setVisibility(View.VISIBLE));
        });
    }

    public void setNeedChange(boolean needChange) {
        this.needChange = needChange;
    }

    /**
     * Guards both -1 and an index left past the end of a shorter list.
     */
    public String getSelectType() {
        if (selectPos > -1 && itemList.size() > selectPos) {
            return itemList.get(selectPos).getType();
        } else {
            return "";
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_main_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SportMenu item = itemList.get(position);
        holder.bind(item, position);

        // A name may carry language variants split by "||", such as "X||Y", which yields two
        // parts; a name without the separator is shown whole.
        String[] strings = item.getName().split("\\|\\|");
        if (strings.length >= 2) {
            holder.tvBall.setText(strings[TSMainActivity.INDEX_OF_MULTI_LAUNAGE]);
        } else {
            holder.tvBall.setText(item.getName());
        }

        if (position == selectPos) {
            holder.llBall.setBackgroundResource(R.drawable.ts_bg_title_select);
        } else {
            holder.llBall.setBackgroundColor(ContextCompat.getColor(holder.llBall.getContext(), R.color.color_6da9e5));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBall;
        private LinearLayout llBall;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBall = itemView.findViewById(R.id.tvBall);
            llBall = itemView.findViewById(R.id.llBall);
        }

        /**
         * The position is captured at bind time, and this stays valid because every data or
         * selection change rebinds all rows.
         */
        void bind(SportMenu item, int position) {
            itemView.setOnClickListener(view -> {
                if (needChange) {
                    selectPos = position;
                    notifyDataSetChanged();
                }

                // Edges are stored before the listener runs so that a scrollToSelect the listener
                // triggers can use them.
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                left = location[0];
                right = left + itemView.getWidth();
                listener.onItemClick(item);
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(SportMenu nextView);
    }
}
