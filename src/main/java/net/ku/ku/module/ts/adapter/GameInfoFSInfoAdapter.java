/*
 * Pages a list of TSFSItem entries four at a time, each row showing a title, a formatted
 * description and the product of amount and count. currentPage picks the slice that
 * onBindViewHolder and getItemCount work on: the row at position p shows item p + currentPage * 4.
 * nextPage and prePage move the page and refresh the whole list. canGoNext and canGoPre apply the
 * same tests without moving, so callers can enable or disable their paging controls.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSFSItem;

public class GameInfoFSInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean cancelable = true;
    private int currentPage = 0;

    private Context context;
    private List<TSFSItem> tsfsItemList;

    public GameInfoFSInfoAdapter(Context context, List<TSFSItem> tsfsItemList) {
        this.context = context;
        this.tsfsItemList = tsfsItemList;
    }

    // ============================= override  methods ================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.ts_item_view_fs_info, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Turns the on-screen position into a list index for the current page, e.g. position 1 on
        // page 2 reads item 9.
        final TSFSItem tsfsItem = this.tsfsItemList.get(position + this.currentPage * 4);

        // The divider is hidden only under the last item of the whole list, not under the last row
        // of each page.
        if (this.tsfsItemList.size() - 1 == position + this.currentPage * 4 ) {
            ((ItemViewHolder) viewHolder).viewBotLine.setVisibility(View.GONE);
        } else {
            ((ItemViewHolder) viewHolder).viewBotLine.setVisibility(View.VISIBLE);
        }

        ((ItemViewHolder) viewHolder).tvTsFSTitle.setText(tsfsItem.getFsId().replace("c","\u4e32"));

        // The title replaces every "c" in the id with a fixed character. The content is the
        // ts_game_bet_fs_content resource filled with the amount and then the count.
        String tsFSContent = this.context.getResources().getString(R.string.ts_game_bet_fs_content);
        ((ItemViewHolder) viewHolder).tvTsFSContent.setText(String.format(tsFSContent, tsfsItem.getAmount(), tsfsItem.getFsCount()));

        // The total is amount times count in BigDecimal, cut to its integer part, e.g. amount 12.5
        // and count 3 give 37.5, shown as "37".
        BigDecimal oldMplyNUm = new BigDecimal(tsfsItem.getAmount());
        BigDecimal _mult = new BigDecimal(tsfsItem.getFsCount());
        BigDecimal mult = oldMplyNUm.multiply(_mult);

        ((ItemViewHolder) viewHolder).tvTsFSCount.setText(mult.toBigInteger().toString());
    }

    @Override
    public int getItemCount() {

        // The items left from the current page on are size - currentPage * 4. From 1 to 3 are
        // shown as they are, 4 or more are capped at 4, and none gives 0. With 10 items, pages 0
        // and 1 show 4 rows and page 2 shows 2.
        if (this.tsfsItemList.size() - this.currentPage * 4 > 0 && this.tsfsItemList.size() - this.currentPage * 4 < 4) {

            return this.tsfsItemList.size() - this.currentPage * 4;

        } else if (this.tsfsItemList.size() - this.currentPage * 4 >= 4) {

            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // ============================= using methods ================================

    public void nextPage() {

        // Advances only if the next page has at least one item, e.g. with 8 items page 1 is the
        // last, since (1 + 1) * 4 is not below 8.
        if ((this.currentPage + 1) * 4 < this.tsfsItemList.size()) {
            this.currentPage++;
            notifyDataSetChanged();
        }
    }

    public void prePage() {

        if (this.currentPage > 0) {
            this.currentPage--;
            notifyDataSetChanged();
        }
    }

    public boolean canGoNext() {

        // The same test as nextPage, without changing the page.
        if ((this.currentPage + 1) * 4 < this.tsfsItemList.size()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canGoPre() {

        if (this.currentPage > 0) {
            return true;
        } else {
            return false;
        }
    }

    // ============================= internal class ================================

    // ItemView

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTsFSTitle, tvTsFSContent, tvTsFSCount;
        public View viewBotLine;


        public ItemViewHolder(View view) {
            super(view);
            this.viewBotLine = view.findViewById(R.id.viewBotLine);
            this.tvTsFSTitle = view.findViewById(R.id.tvTsFSTitle);
            this.tvTsFSContent = view.findViewById(R.id.tvTsFSContent);
            this.tvTsFSCount = view.findViewById(R.id.tvTsFSCount);
        }
    }
}
