/*
 * Shows fund-transfer account responses in a RecyclerView, one row per item, with each row showing
 * the item's getAccountIDF value in capitals. Taps go to the OnItemClickListener given at
 * construction. A tap on the row reports the item as selected, and a tap on its delete icon
 * reports it for deletion. updateAdapter swaps in a new list reference and redraws every row.
 */
package net.ku.ku.activity.member.memberTransfer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> {
  private List<GetMemberFundTransferAccountListByAccountIDResp> mainList;
  private Context context;

  /**
   * Both callbacks receive the exact item bound to the tapped row, so the receiver can act on it
   * without looking up a position.
   */
  public interface OnItemClickListener {
    void onDeleteClick(
        GetMemberFundTransferAccountListByAccountIDResp getMemberFundTransferAccountListByAccountIDResp);

    void onItemClick(
        GetMemberFundTransferAccountListByAccountIDResp getMemberFundTransferAccountListByAccountIDResp);
  }
  private OnItemClickListener listener;

  public AccountListAdapter(List<GetMemberFundTransferAccountListByAccountIDResp> mainList, OnItemClickListener listener) {
    this.mainList = mainList;
    // The click handlers call the listener directly, so it must be non-null before any row is
    // tapped.
    this.listener = listener;
  }

  // 更新 adapter
  @SuppressLint("NotifyDataSetChanged")
  public void updateAdapter(List<GetMemberFundTransferAccountListByAccountIDResp> mainList) {
    // The new list replaces the old reference rather than being merged; a null list would make
    // getItemCount throw.
    this.mainList = mainList;
    notifyDataSetChanged();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    context = recyclerView.getContext();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_member_transfer_account_list, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.bind(mainList.get(position));
  }

  @Override
  public int getItemCount() {
    return mainList.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private AppCompatImageView imgDelete;
    private TextView tvName;

    public ViewHolder(View itemView) {
      super(itemView);

      tvName = itemView.findViewById(R.id.tvName);
      // Capitals are set once per created holder, so recycled rows keep them without bind
      // resetting them.
      tvName.setAllCaps(true);

      imgDelete = itemView.findViewById(R.id.imgDelete);
    }

    @SuppressLint({"SetTextI18n"})
    void bind(GetMemberFundTransferAccountListByAccountIDResp item) {
      // 顯示帳號
      tvName.setText(item.getAccountIDF());

      // AccountID 點擊事件
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Both click listeners are replaced on every bind, so a recycled row reports the item it
          // currently shows, not the one it was created for.
          listener.onItemClick(item);
        }
      });

      // 刪除帳號按鈕點擊事件
      imgDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onDeleteClick(item);
        }
      });
    }
  }

}
