/*
 * A single-choice list of cities in which the checked state lives in each Geo.City item, not in
 * the adapter. A tap on a row or its radio clears every flag, sets the tapped item, redraws and
 * tells the listener. Each onChange overload swaps in a new list and reports one city: the first
 * one, or the one at a given index.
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

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Geo.City item);
    }

    private OnItemClickListener listener;
    private List<Geo.City> itemList;

    public CityAdapter(List<Geo.City> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    /**
     * Expects a non-empty list: it clears every flag, checks and reports the first city, and
     * replaces the adapter's list with this one.
     */
    public void onChange(List<Geo.City> itemList) {
        for (Geo.City item : itemList) {
            item.setChecked(false);
        }
        itemList.get(0).setChecked(true);
        this.itemList = itemList;
        notifyDataSetChanged();
        listener.onItemClick(itemList.get(0));
    }

    /**
     * Clears every flag except the one at selectedPos, which keeps whatever state it had;
     * selectedPos must be a valid index. The listener is told before the redraw is requested.
     */
    public void onChange(List<Geo.City> itemList, int selectedPos) {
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
    private void updateChecked(Geo.City item) {
        for (Geo.City data : itemList) {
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
        Geo.City item = itemList.get(position);
        // The row's tap is wired in bind and the radio's tap just below; both do the same thing.
        holder.bind(item, listener);

        holder.tvName.setText(item.getCityName());
        // Radio state is rebuilt from the item's flag on every bind, because recycled holders keep
        // the old state.
        holder.rbCheck.setChecked(item.isChecked());
        holder.rbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityAdapter.this.updateChecked(item);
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

        public void bind(final Geo.City item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityAdapter.this.updateChecked(item);
                    listener.onItemClick(item); // 調用監聽器的點擊事件方法
                }
            });
        }
    }
}
