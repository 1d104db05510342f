/*
 * Lists pass dates as selectable chips using the same row layout as the sport chips, with one
 * highlighted by selectPosition. Each row's text comes from TSGetResourcesUtil, given the entry's
 * date with a yyyy-MM-dd input pattern and an MM-dd output pattern. A tap or selectItem reports
 * the entry through select and redraws all rows. notifyData swaps the list and sets the highlight
 * without reporting anything.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class TSSelectPassDateAdapter extends RecyclerView.Adapter<TSSelectPassDateAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void select(PassMenu data);
    }

    private Context context;
    private List<PassMenu> dataList;
    private OnItemClickListener listener;

    private int selectPosition = 0;

    public TSSelectPassDateAdapter(List<PassMenu> data, OnItemClickListener listener) {
        this.dataList = data;
        this.listener = listener;
    }

    public void selectItem(int position) {
        selectPosition = position;
        listener.select(dataList.get(position));
        notifyDataSetChanged();
    }

    /**
     * When first is true, the highlight goes to the first date. Otherwise selectIndex is used as
     * given with no range check, so an index outside the list highlights no row.
     */
    public void notifyData(List<PassMenu> data, boolean first, int selectIndex) {
        dataList = data;
        selectPosition = first ? 0 : selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_itemview_select_ball, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTSBall;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTSBall = itemView.findViewById(R.id.tvTSBall);
        }

        void bind(PassMenu data, int position) {

            // Both formatters are built anew on each bind with the China locale and handed to the
            // util.
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat sdfOutput = new SimpleDateFormat("MM-dd", Locale.CHINA);
            String date = TSGetResourcesUtil.getDateWithWeek(data.getDate(), sdfInput, sdfOutput);

            tvTSBall.setText(date);

            // The first row gets 12dp above and 6dp below, or nothing below when it is the only
            // row. The last row gets 12dp below, and the others 6dp below. For example, with three
            // dates the rows get 12/6, 0/6 and 0/12 dp top/bottom.
            if (position == 0) {
                /* 第一個 */
                int top = AppApplication.convertDpToPixel(context, 12);
                int bottom = 0;
                if (1 == getItemCount()) {
                    bottom = 0;
                } else {
                    bottom = AppApplication.convertDpToPixel(context, 6);
                }
                itemView.setPadding(0, top, 0, bottom);
            } else if (position == dataList.size() - 1) {
                /* 最後一個 */
                int top = AppApplication.convertDpToPixel(context, 12);
                itemView.setPadding(0, 0, 0, top);
            } else {
                /* 中間 */
                int bottom = AppApplication.convertDpToPixel(context, 6);
                itemView.setPadding(0, 0, 0, bottom);
            }

            if (selectPosition == position) {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_enable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_disable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
            // Reports the date first, then moves the highlight to this bind-time position and
            // redraws every row.
            tvTSBall.setOnClickListener(view -> {
                listener.select(data);
                selectPosition = position;
                notifyDataSetChanged();
            });
        }
    }
}
