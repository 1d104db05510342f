/*
 * Lists numbered line choices and marks the chosen one with a different icon background. Rows are
 * labelled position + 1 through the ts_select_line_name format, so only the size of the integer
 * list affects what is shown. A tap stores the choice in selectPos, reports it through onItemClick
 * and redraws all rows.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TSSelectLineAdapter extends RecyclerView.Adapter<TSSelectLineAdapter.ViewHolder> {

    private Context context;
    private List<Integer> dataList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row, starting at 0. onChange keeps it, so after a shorter list it
     * may match no row.
     */
    private int selectPos = 0;

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public TSSelectLineAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onChange(List<Integer> dataList) {
        this.dataList = dataList;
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
                .inflate(R.layout.ts_itemview_select_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Every row except the last gets 5dp below it. The params are rebuilt on each bind, so a
        // recycled row that becomes last loses its gap, and one that stops being last gets it
        // back.
        if (position == getItemCount() - 1) {
            itemParams.setMargins(0, 0, 0, 0);
        } else {
            itemParams.setMargins(0, 0, 0, AppApplication.convertDpToPixel(context, 5));
        }
        holder.itemView.setLayoutParams(itemParams);

        // Labels count from 1; for example, position 2 shows the format filled with "3".
        holder.tvLine.setText(String.format(context.getString(R.string.ts_select_line_name),
                String.valueOf(position + 1)));

        if (position == selectPos) {
            Glide.with(context).load(R.drawable.ts_select_line_background).into(holder.imgIcon);
        } else {
            Glide.with(context).load(R.drawable.ts_unselect_line_background).into(holder.imgIcon);
        }
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLine;
        private AppCompatImageView imgIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvLine = itemView.findViewById(R.id.tvLine);
            this.imgIcon = itemView.findViewById(R.id.imgIcon);
        }

        void bind(int position) {
            // The tap stores the position captured at bind time, then redraws every row so only
            // the new choice is highlighted.
            itemView.setOnClickListener(view -> {
                selectPos = position;
                listener.onItemClick(selectPos);
                notifyDataSetChanged();
            });
        }

    }

}
