/*
 * Lists payment types as rows with a name and a radio button, keeps one chosen index and reports
 * the chosen item to a listener. updateData fills an internal copy of the list. Each bind stores
 * the row position as a tag on both the row and its radio button, so the one shared click handler
 * can turn whichever view was tapped back into an index. A tap moves the chosen index, redraws the
 * old and new rows and calls the listener; setSelected chooses a row from code.
 */
package net.ku.ku.activity.deposit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.value.Constant;

public class BankTypeAdapter extends RecyclerView.Adapter<BankTypeAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * A private copy of the data: updateData copies the caller's items in here, so later changes
     * to the caller's list do not reach the adapter.
     */
    private List<GetPaymentResItem> itemList = new CopyOnWriteArrayList<>();
    /**
     * The chosen row is held by index, not by a flag on the item, and starts with nothing chosen.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private BankTypeAdapter.OnItemClickListener listener;

    public BankTypeAdapter(BankTypeAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BankTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_bank_type, viewGroup, false);

        return new BankTypeAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BankTypeAdapter.ViewHolder viewHolder, int position) {
        final GetPaymentResItem item = itemList.get(position);

        viewHolder.tvName.setText(item.getDescription());

        // The tag is set again on each bind because a recycled row may now be at a different
        // position than when its listener was attached.
        viewHolder.itemView.setTag(R.id.viewHolder_position, position);
        viewHolder.rbCheck.setTag(R.id.viewHolder_position, position);

        viewHolder.itemView.setOnClickListener(this);
        viewHolder.rbCheck.setOnClickListener(this);

        // Every bound row is set from the stored index, so only the chosen row's radio button ends
        // up checked.
        viewHolder.rbCheck.setChecked(selectedPos == position);

        // The divider is hidden only on the last row; for 4 items, position 3 hides it and
        // positions 0 to 2 show it.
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
        // The old index is kept so that its row can be redrawn unchecked after the new index is
        // stored.
        int oldPos = selectedPos;

        selectedPos = (int) v.getTag(R.id.viewHolder_position);

        // The bounds check protects the list lookup against a tag that no longer matches the
        // current data size.
        if (selectedPos >= 0 && selectedPos < itemList.size()) {
            final GetPaymentResItem item = itemList.get(selectedPos);

            if(item == null) {
                return;
            }

            Constant.LOGGER.debug("selectedPos:" + selectedPos);

            // When the tapped view is the radio button itself, findViewById finds the button, so
            // the check is set at once without waiting for the rebind.
            RadioButton rbCheck = v.findViewById(R.id.rbCheck);
            rbCheck.setChecked(true);

            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPos);

            if (listener != null) {
                listener.onItemClick(item);
            }


        }
    }

    /**
     * Sets the chosen index without redrawing any row, so the caller must refresh the list for the
     * radio buttons to show it. A negative index skips the listener; any other value must be less
     * than the item count, or the lookup throws.
     */
    public void setSelected(int pos) {
        selectedPos = pos;

        if(selectedPos >= 0) {
            if (listener != null) {
                listener.onItemClick(itemList.get(selectedPos));
            }
        }
    }

    /**
     * A null list just leaves the adapter empty, and the chosen index is kept, so the same
     * position stays checked against the new data.
     */
    public void updateData(List<GetPaymentResItem> itemList) {
        this.itemList.clear();

        if(itemList != null) {
            this.itemList.addAll(itemList);
        }

        // refresh item數據
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RadioButton rbCheck;
        private View ll_line;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rbCheck = itemView.findViewById(R.id.rbCheck);
            ll_line = itemView.findViewById(R.id.ll_line);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GetPaymentResItem item);
    }
}
