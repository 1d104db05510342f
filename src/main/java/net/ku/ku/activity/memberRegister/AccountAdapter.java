/*
 * Lists account strings as underlined, tappable rows and reports the tapped string to an
 * OnItemClickListener. The list starts empty, so nothing shows until onChange supplies one. Each
 * onChange replaces the list and redraws all rows.
 */
package net.ku.ku.activity.memberRegister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
  /**
   * Starts empty so getItemCount returns 0 before the first onChange.
   */
  private List<String> itemList = new ArrayList<>();
  private Context context;

  public interface OnItemClickListener {
    void onItemClick(String account);
  }
  private OnItemClickListener listener;

  public AccountAdapter(OnItemClickListener listener) {
    this.listener = listener;
  }

  @SuppressLint("NotifyDataSetChanged")
  public void onChange(List<String> list) {
    // The given list is kept by reference; a null list would make getItemCount throw.
    itemList = list;
    notifyDataSetChanged();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    context = recyclerView.getContext();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_account, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    String account = itemList.get(position);

    holder.bind(account, listener);
    // Wrapping the account in u tags and parsing in compact mode underlines it, so "abc123" is
    // shown as an underlined abc123.
    holder.tvAccount.setText(HtmlCompat.fromHtml("<u>" + account + "</u>", HtmlCompat.FROM_HTML_MODE_COMPACT));
  }

  @Override
  public int getItemCount() {
    return itemList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView tvAccount;

    ViewHolder(View view) {
      super(view);

      tvAccount = view.findViewById(R.id.tvAccount);
    }

    void bind(String item, OnItemClickListener listener) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The account captured at bind time is the one reported, so a recycled holder reports
          // its current row's account.
          listener.onItemClick(item);
        }
      });
    }
  }
}
