/*
 * Shows a vertical list of date strings with one highlighted entry, each shown through
 * TSGetResourcesUtil.getDateWithWeek. The listener's second argument tells a tap (true) from a
 * selection made in code (false). dataList stays null until updateAdapter supplies it, and
 * getItemCount reads its size.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class TSGameResultSelectDateAdapter extends RecyclerView.Adapter<TSGameResultSelectDateAdapter.ViewHolder> {

    private List<String> dataList;
    private TSGameResultSelectDateAdapter.OnItemClickListener listener;
    private Context context;
    private int selectPosition = 0;

    public TSGameResultSelectDateAdapter(TSGameResultSelectDateAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the entry at position and reports it with isClick false; position must lie within
     * dataList.
     */
    public void selectItem(int position) {
        selectPosition = position;
        listener.select(dataList.get(position), false);
        notifyDataSetChanged();
    }

    /**
     * Replaces the dates, and with resetData the first date is selected and reported, so the list
     * must then be non-empty. Without a reset the old selectPosition is kept unchanged.
     */
    public void updateAdapter(List<String> dates, boolean resetData) {
        dataList = dates;
        selectPosition = resetData ? 0 : selectPosition;
        if(resetData) {
            selectItem(0);
        }

        notifyDataSetChanged();

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public TSGameResultSelectDateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_select_ball, parent, false);
        return new TSGameResultSelectDateAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TSGameResultSelectDateAdapter.ViewHolder holder, int position) {
        holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        void select(String date, boolean isClick);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTSBall;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTSBall = itemView.findViewById(R.id.tvTSBall);
        }

        void bind(String data, int position) {

            // Each date goes to getDateWithWeek with a yyyy-MM-dd parse pattern and an MM-dd
            // display pattern; new formatters are built on every bind.
            tvTSBall.setText(TSGetResourcesUtil.getDateWithWeek(data, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), new SimpleDateFormat("MM-dd", Locale.CHINA)));

            // 設定間格
            if (position == 0) {
                // The first row gets 12dp above and 6dp below, the last row 12dp below, and others
                // 6dp below.
                itemView.setPadding(0, AppApplication.convertDpToPixel(context, 12), 0, AppApplication.convertDpToPixel(context, 6));
            } else if (position == dataList.size() - 1) {
                itemView.setPadding(0, 0, 0, AppApplication.convertDpToPixel(context, 12));
            } else {
                itemView.setPadding(0, 0, 0, AppApplication.convertDpToPixel(context, 6));
            }

            if (selectPosition == position) {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_enable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_disable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }

            // A tap reports the date with isClick true, then moves the highlight by rebinding all
            // rows.
            tvTSBall.setOnClickListener(view -> {
                listener.select(data, true);
                selectPosition = position;
                notifyDataSetChanged();
            });
        }
    }
}
