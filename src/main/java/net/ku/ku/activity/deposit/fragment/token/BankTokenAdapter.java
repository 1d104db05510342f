/*
 * Lists payment options as single-choice radio rows and reports the chosen GetPaymentResItem to a
 * listener. The selection is one shared index, selectedPos, which starts at -1. onBindViewHolder
 * checks the row whose position matches that index. A tap stores the tapped position, redraws the
 * old and new rows, and then notifies the listener. updateData replaces the whole list, and
 * setSelected picks a row from code.
 */
package net.ku.ku.activity.deposit.fragment.token;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.value.Constant;

public class BankTokenAdapter extends RecyclerView.Adapter<BankTokenAdapter.ViewHolder>
    implements View.OnClickListener{
  public interface OnItemClickListener {
    void onItemClick(GetPaymentResItem item);
  }

  private OnItemClickListener listener;

  /**
   * A copy-on-write list, so binding reads a stable snapshot while updateData replaces the
   * contents.
   */
  private List<GetPaymentResItem> itemList = new CopyOnWriteArrayList<>();
  /**
   * A value of -1 means that no row is checked.
   */
  private int selectedPos = -1;

  public BankTokenAdapter(OnItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.itemview_bank_type, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    viewHolder.tvName.setText(itemList.get(position).getPaymentID());
    // Both the row and its radio button carry the position as a tag, so a tap on either one gives
    // onClick the same index.
    viewHolder.itemView.setTag(R.id.viewHolder_position, position);
    viewHolder.rbCheck.setTag(R.id.viewHolder_position, position);
    viewHolder.itemView.setOnClickListener(this);
    viewHolder.rbCheck.setOnClickListener(this);
    viewHolder.rbCheck.setChecked(selectedPos == position);

    // The divider is hidden on the last row only.
    if(position == getItemCount() - 1) {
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
    int prePos = selectedPos;
    selectedPos = (int) v.getTag(R.id.viewHolder_position);
    if (selectedPos < 0 || selectedPos >= itemList.size()) return;
    GetPaymentResItem selectedUser = itemList.get(selectedPos);
    if (selectedUser == null) return;
    Constant.LOGGER.debug("selectedPos:" + selectedPos);
    // findViewById also matches the view itself, so this finds the radio button whether the tap
    // landed on the button or on its row.
    RadioButton rbCheck = v.findViewById(R.id.rbCheck);
    rbCheck.setChecked(true);
    // Rebinding the previous row unchecks it, because it now differs from selectedPos. For
    // example, moving from row 2 to row 4 rebinds both rows.
    notifyItemChanged(prePos);
    notifyItemChanged(selectedPos);
    if (listener != null) {
      listener.onItemClick(selectedUser);
    }
  }
  /**
   * A negative index only clears the stored selection and does not call the listener.
   */
  public void setSelected(int index) {
    selectedPos = index;
    if (selectedPos >= 0) {
      if (listener != null) {
        listener.onItemClick(itemList.get(selectedPos));
      }
    }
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

  /**
   * Replaces every item and redraws all rows; selectedPos keeps its old value.
   */
  public void updateData(List<GetPaymentResItem> paymentList) {
    itemList.clear();
    itemList.addAll(paymentList);
    notifyDataSetChanged();
  }
}
