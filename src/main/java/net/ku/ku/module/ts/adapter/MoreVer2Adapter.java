/*
 * Shows a list of MoreVer2 entries in a RecyclerView, one row per entry inflated from
 * ts_itemview_more_ver2. The constructor copies the given entries into its own list, so adding to
 * or removing from the caller's list afterwards doesn't change the rows. Each bind renders the
 * title as HTML, colors it and loads the icon from the entry's resource ids, then wires the row's
 * click to the OnItemClickListener given at construction.
 */
package net.ku.ku.module.ts.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.MoreVer2;

public class MoreVer2Adapter extends RecyclerView.Adapter<MoreVer2Adapter.ViewHolder> {

    private List<MoreVer2> dataList;
    private OnItemClickListener listener;

    public MoreVer2Adapter(List<MoreVer2> dataList, OnItemClickListener listener) {
        this.dataList = new ArrayList<>();
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_itemview_more_ver2, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MoreVer2 item = dataList.get(position);
        holder.tvTitle.setText(Html.fromHtml(item.getTitle()));
        // getTextColor must return a color resource id rather than a packed ARGB value, because it
        // is resolved through ContextCompat.getColor.
        holder.tvTitle.setTextColor(ContextCompat.getColor(holder.tvTitle.getContext(), item.getTextColor()));
        // Boxing the icon as an Integer makes Glide load it as a drawable resource id.
        Glide.with(holder.imgType)
                .load(Integer.valueOf(item.getIcon()))
                .into(holder.imgType);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(MoreVer2 item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgType;
        private TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgType = itemView.findViewById(R.id.imgType);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }

        private void bind(final MoreVer2 item) {
            // The click handler is set again on every bind, so a recycled row reports the item it
            // shows now and not the one it showed before.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

}
