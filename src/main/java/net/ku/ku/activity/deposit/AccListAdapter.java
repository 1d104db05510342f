/*
 * Shows a list of user accounts, each with its number, its balance and a select button, and lets
 * the user pick exactly one. The selection lives in each item's own selected flag rather than in
 * the adapter, so the adapter and any other code holding the same array see the same choice. A tap
 * clears every flag, sets the tapped one and redraws every row, and each rebind copies the flag
 * onto its button.
 */
package net.ku.ku.activity.deposit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.response.OrderResp.UserAccountNumber;

public class AccListAdapter extends RecyclerView.Adapter<AccListAdapter.ViewHolder> {

  /**
   * The caller's array is used directly, so a flag set here is also visible to the caller's copy;
   * its length fixes the row count.
   */
  private UserAccountNumber[] itemList;
  private Context context;

  public AccListAdapter(UserAccountNumber[] itemList) {
    this.itemList = itemList;
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    context = recyclerView.getContext();
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_opt_account, viewGroup, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
    // Position indexes straight into the array, so the array must not shrink while the list is
    // showing.
    viewHolder.bind(itemList[position]);
  }

  @Override
  public int getItemCount() {
    return itemList.length;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private AppCompatButton btnSelect;
    private AppCompatTextView tvAcc;
    private AppCompatTextView tvAmt;

    ViewHolder(View itemView) {
      super(itemView);
      tvAcc = itemView.findViewById(R.id.tvAcc);
      tvAmt = itemView.findViewById(R.id.tvAmt);
      btnSelect = itemView.findViewById(R.id.btnSelect);
    }

    /**
     * Runs on every bind, so a recycled holder always gets a listener that refers to the item it
     * shows now, not to the one it showed before.
     */
    void bind(UserAccountNumber data) {
      String acc = data.getAccountNumber();
      BigDecimal amt = data.getBalanceAmount();

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clearing every flag before setting the tapped one keeps at most one account selected;
          // a full refresh is then needed because the previously selected row may be anywhere in
          // the list.
          for (UserAccountNumber item : itemList) {
            item.setSelected(false);
          }
          data.setSelected(true);
          notifyDataSetChanged();
        }
      });

      tvAcc.setText(acc);
      // The balance goes through String.valueOf, so a BigDecimal keeps its own scale, for example
      // 1500.50 stays "1500.50", and a null balance prints as "null".
      tvAmt.setText(String.format(
              AppApplication.applicationContext.getString(R.string.deposit_otp_account_list_amt)
              , String.valueOf(amt)));
      // The button's selected state is only a mirror of the item flag and is set again on every
      // bind.
      btnSelect.setSelected(data.isSelected());
    }
  }
}
