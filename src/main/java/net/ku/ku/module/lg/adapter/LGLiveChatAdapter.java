/*
 * Shows chat-target names as a selectable list in which one row, tracked by selectPosition, gets a
 * highlight background. The selection changes either from a row tap or from outside code calling
 * changeChat. Both paths report the chosen name to the listener and then call
 * notifyDataSetChanged, so every row rebinds and the old highlight clears. Colors are looked up
 * with the context captured when the adapter is attached to its RecyclerView.
 */
package net.ku.ku.module.lg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
 * [LG] 直播下注頁面 聊天功能 Adapter
 */
public class LGLiveChatAdapter extends RecyclerView.Adapter<LGLiveChatAdapter.ViewHolder> {

    /**
     * Set in onAttachedToRecyclerView; bind reads it for every color lookup.
     */
    private Context context;
    private int selectPosition = 0;
    private List<String> dataList;
    private OnItemClickListener listener;

    // 切換聊天對象
    public void changeChat(String name) {
        // Linear search for the first entry equal to name; if none matches, selectPosition keeps
        // its previous value and that entry is reported instead.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(name)) {
                selectPosition = i;
                break;
            }
        }

        // Reads dataList.get(selectPosition), so an empty list throws here.
        listener.select(dataList.get(selectPosition));
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    public LGLiveChatAdapter(List<String> dataList, OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.lg_live_itemview_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LGLiveChatAdapter.ViewHolder holder, int position) {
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
            SpannableStringBuilder ssb = new SpannableStringBuilder(name);

            // Reset to white first because holders are recycled; without it a row could keep the
            // accent color from a name it showed before.
            tvName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            if (name.contains("美女主播")) {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if (name.contains("(")) {
                ssb.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff9c00)),
                        name.indexOf("("),
                        name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvName.setText(ssb);


            // 選中項目顯示底色，其餘透明
            if (selectPosition == position)
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
            else
                itemView.setBackgroundColor(Color.parseColor("#00000000"));


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the displayed CharSequence, span included, rather than the plain
                    // String from dataList.
                    listener.select(tvName.getText());
                    listener.dismiss();
                    // position is the value captured at bind; the notifyDataSetChanged below
                    // rebinds all rows, so each click handler gets a fresh position.
                    selectPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void select(CharSequence name);

        void dismiss();
    }
}
