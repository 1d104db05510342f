/*
 * Lists live rooms by display name and highlights the chosen one. Each row shows room.getName()
 * but reports room.getRoom() to the listener, then asks the listener to dismiss before updating
 * selectPosition and rebinding all rows. checkTVToFirst resets the highlight to the first room and
 * reports it the same way, without dismissing. The row layout is shared with the line buttons, so
 * the text view is looked up by R.id.tvLine.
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
import net.ku.ku.module.lg.view.bet.set.LGLiveRoomType;

public class LGLiveTVAdapter extends RecyclerView.Adapter<LGLiveTVAdapter.ViewHolder> {

    private Context context;
    private int selectPosition = 0;
    private List<LGLiveRoomType> dataList;
    private OnItemClickListener listener;

    /**
     * Requires a non-empty list, since dataList.get(0) throws on an empty one.
     */
    public void checkTVToFirst() {
        selectPosition = 0;

        listener.select(dataList.get(0).getRoom());
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    public LGLiveTVAdapter(List<LGLiveRoomType> dataList, OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lg_live_itemview_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LGLiveTVAdapter.ViewHolder holder, int position) {
        LGLiveRoomType room = dataList.get(position);
        holder.bind(room, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRoom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoom = itemView.findViewById(R.id.tvLine);
        }

        void bind(LGLiveRoomType room, int position) {
            // The shown label and the value sent to the listener come from different getters, so
            // the two can differ.
            tvRoom.setText(room.getName());

            // 選中項目顯示底色，其餘透明
            if (selectPosition == position)
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
            else
                itemView.setBackgroundColor(Color.parseColor("#00000000"));


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.select(room.getRoom());
                    // dismiss is called on every tap, including a tap on the room that is already
                    // selected.
                    listener.dismiss();
                    selectPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void select(String tv);

        void dismiss();
    }
}
