/*
 * Shows gift names as a selectable list with one highlighted row, tracked by selectPosition. A tap
 * or a call to checkToFirst moves the highlight, notifies the listener through a no-argument
 * select(), and rebinds all rows so the old highlight clears. The listener is told only that a
 * selection happened, not which entry was chosen. Colors rely on the context captured when the
 * adapter is attached.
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

import java.util.List;

import net.ku.ku.R;

/**
 * [LG] 直播下注頁面 禮物功能 Adapter
 */
public class LGLiveGiftAdapter extends RecyclerView.Adapter<LGLiveGiftAdapter.ViewHolder> {

    private Context context;
    private int selectPosition = 0;
    private List<String> dataList;
    private OnItemClickListener listener;

    /**
     * Moves the highlight back to the first row; it reads no list entry, so it does not throw on
     * an empty list.
     */
    public void checkToFirst() {
        selectPosition = 0;

        listener.select();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    public LGLiveGiftAdapter(List<String> dataList, OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_live_itemview_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LGLiveGiftAdapter.ViewHolder holder, int position) {
        String name = dataList.get(position);
        holder.bind(name, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }

        void bind(String name, int position) {
            tvName.setText(name);

            // 選中項目顯示底色，其餘透明
            if (selectPosition == position)
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
            else
                itemView.setBackgroundColor(Color.parseColor("#00000000"));


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback fires before selectPosition changes, and it fires even when the
                    // tapped row is already selected.
                    listener.select();
                    selectPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void select();
    }
}
