/*
 * Lists Alipay account numbers, one per row, and hands the tapped entry to a listener. updateData
 * copies the data into an internal list. The click handler is attached once when each row view is
 * created, and every bind refreshes the position tag that this handler reads to find the item.
 * Rows show no selected state of their own.
 */
package net.ku.ku.activity.deposit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetMemberDWAliPayInfoByAccountIDResp;

public class DepositAlipayAdapter extends RecyclerView.Adapter<DepositAlipayAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * A private copy of the data, filled only by updateData, so the caller's list can change
     * without affecting the rows.
     */
    private List<GetMemberDWAliPayInfoByAccountIDResp> itemList = new CopyOnWriteArrayList<>();
    private int selectedPos = RecyclerView.NO_POSITION;
    private OnItemClickListener listener;

    public DepositAlipayAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DepositAlipayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_deposit_alipay, viewGroup, false);
        // The listener is attached once for each created view; because recycled views keep it, the
        // tag set on each bind is what points it at the right item.
        v.setOnClickListener(this);

        return new DepositAlipayAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DepositAlipayAdapter.ViewHolder viewHolder, int position) {
        final GetMemberDWAliPayInfoByAccountIDResp item = itemList.get(position);

        viewHolder.tvName.setText(item.aliPayAccountNo);

        // The tag is refreshed on every bind so that a tap on a recycled view resolves to its
        // current position, not to an old one.
        viewHolder.itemView.setTag(R.id.viewHolder_position, position);

        // The divider is hidden on the last row only; for 3 items, position 2 hides it.
        if (position == getItemCount() - 1) {
            viewHolder.ll_line.setVisibility(View.GONE);
        } else {
            viewHolder.ll_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onClick(View v) {
        selectedPos = (int) v.getTag(R.id.viewHolder_position);

        // The bounds check stops a tag that is out of date from indexing past the end of the list
        // after updateData has shrunk it.
        if (selectedPos >= 0 && selectedPos < itemList.size()) {
            final GetMemberDWAliPayInfoByAccountIDResp item = itemList.get(selectedPos);

            if(item == null) {
                return;
            }

            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * A null list empties the adapter; every row is then redrawn because the old positions no
     * longer apply.
     */
    public void updateData(List<GetMemberDWAliPayInfoByAccountIDResp> itemList) {
        this.itemList.clear();

        if(itemList != null) {
            this.itemList.addAll(itemList);
        }

        // refresh item數據
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View ll_line;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ll_line = itemView.findViewById(R.id.ll_line);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GetMemberDWAliPayInfoByAccountIDResp item);
    }
}
