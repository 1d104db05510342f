/*
 * A single-choice list of provinces in which the checked state lives in each Geo.Provinces item,
 * not in the adapter. A tap on a row or its radio clears every flag, sets the tapped item, redraws
 * and tells the listener. Each onChange overload swaps in a new list and reports one province: the
 * first one, or the one at a given index.
 */
package net.ku.ku.activity.withdrawals.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.data.bean.Geo;

public class ProvincesAdapter extends RecyclerView.Adapter<ProvincesAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Geo.Provinces item);
    }

    private OnItemClickListener listener;
    private List<Geo.Provinces> itemList;

    public ProvincesAdapter(List<Geo.Provinces> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    /**
     * Leaves flags untouched, so the new list shows whatever checked state its items already
     * carry; it reports the first item and needs a non-empty list.
     */
    public void onChange(List<Geo.Provinces> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
        listener.onItemClick(itemList.get(0));
    }

    /**
     * Clears every flag except the one at selectedPos, which keeps its current state; selectedPos
     * must be a valid index. The listener is told before the redraw is requested.
     */
    public void onChange(List<Geo.Provinces> itemList, int selectedPos) {
        for (int i = 0; i < itemList.size(); i++) {
            if (i != selectedPos) {
                itemList.get(i).setChecked(false);
            }
        }
        this.itemList = itemList;

        listener.onItemClick(itemList.get(selectedPos));
        notifyDataSetChanged();
    }

    /**
     * Shared by the row and radio taps; a full redraw is needed so that the previously checked
     * radio is unchecked.
     */
    private void updateChecked(Geo.Provinces item) {
        for (Geo.Provinces data : itemList) {
            data.setChecked(false);
        }
        item.setChecked(true);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemview_provinces, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Geo.Provinces item = itemList.get(position);
        // The row's tap is wired in bind and the radio's tap just below; both do the same thing.
        holder.bind(item, listener);

        holder.tvName.setText(item.getProvincesName());
        // Radio state is rebuilt from the item's flag on every bind, because recycled holders keep
        // the old state.
        holder.rbCheck.setChecked(item.isChecked());
        holder.rbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProvincesAdapter.this.updateChecked(item);
                listener.onItemClick(item); // 調用監聽器的點擊事件方法
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RadioButton rbCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            rbCheck = itemView.findViewById(R.id.rbCheck);
        }

        public void bind(final Geo.Provinces item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvincesAdapter.this.updateChecked(item);
                    listener.onItemClick(item); // 調用監聽器的點擊事件方法
                }
            });
        }
    }
}
