/*
 * A single-choice list of bank names. selectedPos holds the one checked row, or -1 for none, and
 * each bind checks the radio only on that row. A click on a row or its radio, or a call to
 * onSelected, moves the selection and reports the chosen item to the listener. updateData refills
 * the same copy-on-write list and redraws every row.
 */
package net.ku.ku.activity.withdrawals.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ku.ku.R;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.value.Constant;

public class BankNameAdapter extends RecyclerView.Adapter<BankNameAdapter.ViewHolder> implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(BankCodeInfoListResp item);
    }

    private OnItemClickListener listener;
    private List<BankCodeInfoListResp> itemList = new CopyOnWriteArrayList<>();
    /**
     * -1 matches no row position, so no radio starts checked.
     */
    private int selectedPos = -1;

    public BankNameAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemview_bank_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BankCodeInfoListResp data = itemList.get(position);
        holder.tvName.setText(data.getBankCodeName()); // 設置文字內容

        // The position is tagged on both the row and its radio so the shared onClick can find the
        // item; the tags are rewritten on each bind because holders are recycled.
        holder.itemView.setTag(R.id.viewHolder_position, position);
        holder.rbCheck.setTag(R.id.viewHolder_position, position);
        holder.itemView.setOnClickListener(this);
        holder.rbCheck.setOnClickListener(this);

        boolean isSelected = (selectedPos == position);
        holder.rbCheck.setChecked(isSelected);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onClick(View view) {
        // The old position is kept so both the previously selected row and the new row are
        // redrawn.
        int oldPos = selectedPos;
        selectedPos = (Integer) view.getTag(R.id.viewHolder_position);
        // Taps whose tagged position is outside the list stop here, before the listener.
        if (selectedPos < 0 || selectedPos >= itemList.size()) {
            return;
        }
        BankCodeInfoListResp bankCodeInfoListResp = itemList.get(selectedPos);
        if (bankCodeInfoListResp == null) {
            return;
        }
        Constant.LOGGER.error("selectedPos:" + selectedPos);
        ((RadioButton) view.findViewById(R.id.rbCheck)).setChecked(true);

        notifyItemChanged(oldPos);  // 局部刷新，首次更新
        notifyItemChanged(selectedPos); // 局部刷新，二次更新

        if (listener != null) {
            listener.onItemClick(bankCodeInfoListResp); // 調用監聽器的點擊事件方法
        }
    }

    /**
     * selectedPos is not reset, so the same index stays selected after new data arrives.
     */
    public void updateData(List<BankCodeInfoListResp> newItemList) {
        itemList.clear();
        if (newItemList != null) {
            itemList.addAll(newItemList);
        }
        notifyDataSetChanged(); // 通知 RecyclerView 更新數據
    }

    public void onSelected(int selectedPos) {// 用戶選擇其中一個
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
        // An empty list or an index past the end gives the listener a fresh empty
        // BankCodeInfoListResp; with 3 items, onSelected(5) reports an empty one. Unlike onClick,
        // this path needs a non-null listener.
        BankCodeInfoListResp bankCodeInfoListResp = (itemList.size() == 0 || selectedPos >= itemList.size()) ? new BankCodeInfoListResp() : itemList.get(selectedPos);
        listener.onItemClick(bankCodeInfoListResp); // 調用監聽器的點擊事件方法
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RadioButton rbCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            rbCheck = itemView.findViewById(R.id.rbCheck);
        }
    }
}
