/*
 * Builds a line menu whose first row is a fixed title and whose next six rows are lines "1" to
 * "6". Because the title sits at position 0, each button's position equals its line number and is
 * passed to the listener unchanged. Only a tap on a different line calls the listener and moves
 * the highlight. The title row gets its own background and no click handler.
 */
package net.ku.ku.module.lg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;

/**
 * [LG] 播放器-線路下拉選單-按鈕
 */
public class LGPlayerViewLineBtnAdapter extends RecyclerView.Adapter<LGPlayerViewLineBtnAdapter.ViewHolder> {
    private List<String> dataList;
    private OnItemListener listener;
    /**
     * Starts at 1, so line "1" is highlighted before any tap; 0 would point at the title row.
     */
    private int selectPosition = 1;

    // 建構
    public LGPlayerViewLineBtnAdapter(Context context, OnItemListener listener) {
        dataList = new ArrayList<>();
        // The title text is read from resources at construction, and this is the only use of the
        // passed context.
        dataList.add(context.getString(R.string.lg_player_view_select_line_title));

        for (int i = 1; i <= 6; i += 1)
            dataList.add(String.valueOf(i));

        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lg_iteamview_player_view_line_btn, parent, false);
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

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        void bind(String title, int position) {
            tvTitle.setText(title);

            // 標題，不可點選
            if (position == 0) {
                tvTitle.setBackgroundResource(R.drawable.lg_btn_line_title_background);
                // Cleared because holders are recycled; a holder that was bound to a button before
                // would otherwise keep that button's click handler.
                tvTitle.setOnClickListener(null);
            } else {
                // 選取
                if (selectPosition == position)
                    tvTitle.setBackgroundResource(R.drawable.lg_btn_line_select_background);
                else
                    tvTitle.setBackgroundResource(R.drawable.lg_btn_line_unselect_background);

                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectPosition != position) {
                            listener.changeLine(position);

                            selectPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    public interface OnItemListener {
        void changeLine(int line);
    }
}
