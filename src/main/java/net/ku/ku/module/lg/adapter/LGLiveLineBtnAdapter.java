/*
 * Builds numbered line buttons "1" to count and highlights the chosen one. A tap reports the
 * one-based line number to the listener, stores the zero-based position as selected, and rebinds
 * every row so only that button keeps the highlight. The first button starts selected, and colors
 * use the context captured on attachment.
 */
package net.ku.ku.module.lg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;

/**
 * [LG] 直播間 線路選擇 按鈕 Adapter
 */
public class LGLiveLineBtnAdapter extends RecyclerView.Adapter<LGLiveLineBtnAdapter.ViewHolder> {

    private Context context;
    private int selectPosition = 0;
    /**
     * Filled only by the constructor, so the number of buttons is fixed once the adapter is built.
     */
    private List<String> dataList = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * For count 3 the labels are "1", "2", "3"; a count of zero or less leaves the list empty.
     */
    public LGLiveLineBtnAdapter(int count, OnItemClickListener listener) {
        for (int i = 1; i <= count; i++)
            dataList.add(String.valueOf(i));

        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_live_itemview_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LGLiveLineBtnAdapter.ViewHolder holder, int position) {
        String line = dataList.get(position);
        holder.bind(line, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLine = itemView.findViewById(R.id.tvLine);
        }

        void bind(String line, int position) {
            tvLine.setText(line);

            // 選中項目顯示底色，其餘透明
            if (selectPosition == position)
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
            else
                itemView.setBackgroundColor(Color.parseColor("#00000000"));


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 從 0 開始，所以需要 + 1
                    listener.changeLine(position + 1);

                    selectPosition = position;
                    // Rebinds all rows so the previously highlighted button goes back to
                    // transparent.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void changeLine(int line);
    }
}
