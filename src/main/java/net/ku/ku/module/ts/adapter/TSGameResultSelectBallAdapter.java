/*
 * Shows a vertical list of game choices with one highlighted entry, selected at 0 to begin with.
 * selectItem, updateAdapter and taps each change selectPosition, report to the listener and rebind
 * all rows so only the selected row uses the enabled style. Display names come from
 * TSGetResourcesUtil.getGameName.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;

public class TSGameResultSelectBallAdapter extends RecyclerView.Adapter<TSGameResultSelectBallAdapter.ViewHolder> {

    private List<String> itemList;
    private OnItemClickListener listener;
    private Context context;
    private int selectPosition = 0;


    public TSGameResultSelectBallAdapter(List<String> list, OnItemClickListener listener) {
        itemList = list;
        this.listener = listener;
    }

    /**
     * Reports the entry at position to the listener and highlights it; position must lie within
     * itemList.
     */
    public void selectItem(int position) {
        selectPosition = position;
        listener.select(itemList.get(position));
        notifyDataSetChanged();
    }

    /**
     * Replaces the list, and with resetData the first entry is selected and reported. Either way
     * the title comes from the entry at selectPosition, so the new list must be non-empty. Without
     * a reset it must also hold at least selectPosition + 1 entries.
     */
    public void updateAdapter(List<String> list, boolean resetData) {
        itemList = list;
        selectPosition = resetData ? 0 : selectPosition;
        if(resetData) {
            selectItem(0);
        }

        if(listener != null) {
            listener.updateTitle(TSGetResourcesUtil.getGameName(list.get(selectPosition)));
        }


        notifyDataSetChanged();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public TSGameResultSelectBallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_select_ball, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TSGameResultSelectBallAdapter.ViewHolder holder, int position) {
        holder.bind(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the text after the first "||" if there is one, else the whole string: "a||b" gives
     * "b", "a" gives "a", and null stays null.
     */
    private String getTitle(String s) {
        if (s != null) {
            String[] arr = s.split("\\|\\|");
            s = arr != null ? arr[arr.length > 1 ? 1 : 0] : "";
        }
        return s;
    }

    public interface OnItemClickListener {
        void select(String item);

        void updateTitle(String title);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTSBall;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTSBall = itemView.findViewById(R.id.tvTSBall);
        }

        void bind(String data, int position) {

            tvTSBall.setText(TSGetResourcesUtil.getGameName(data));

            // 設定間格
            if (position == 0) {
                // The first row gets 12dp above and 6dp below, the last row 12dp below, and others
                // 6dp below. A one-entry list takes the first case.
                itemView.setPadding(0, AppApplication.convertDpToPixel(context, 12), 0, AppApplication.convertDpToPixel(context, 6));
            } else if (position == itemList.size() - 1) {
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

            // A tap reports the entry, stores its position and updates the title. It then rebinds
            // all rows so the old highlight is cleared.
            tvTSBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.select(data);
                    selectPosition = position;
                    if(listener != null) {
                        listener.updateTitle(TSGetResourcesUtil.getGameName(data));
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
