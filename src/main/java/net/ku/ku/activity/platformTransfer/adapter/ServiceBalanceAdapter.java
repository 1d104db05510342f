/*
 * Builds the rows of a list that shows each game platform's balance from TransferItem entries.
 * setServiceBalanceList swaps in the data and refreshes the list. getView inflates a row and picks
 * one of three displays: the maintenance text, a loading spinner, or the floored balance. Rows
 * past the first position with a positive balance show a button that sends the game type and the
 * exact BigDecimal balance to the OnItemClickListener given at construction.
 */
package net.ku.ku.activity.platformTransfer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.ku.ku.R;
import net.ku.ku.data.bean.TransferItem;
import net.ku.ku.value.Constant;

public class ServiceBalanceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private OnItemClickListener listener;
    private Typeface tf;
    private ArrayList<TransferItem> serviceBalanceList;

    public ServiceBalanceAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.serviceBalanceList = new ArrayList<>();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The bold typeface is read from assets once, here, and every row's balance text shares
        // it; the maintenance branch replaces it with the system bold face.
        this.tf = Typeface.createFromAsset(context.getAssets(), "helvetica bold.ttf");
    }

    @Override
    public int getCount() {
        return serviceBalanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never used, so nothing carries
        // over from an earlier row; the transfer button starts hidden each time.
        View itemView = layoutInflater.inflate(R.layout.itemview_transfer_service_balance, parent, false);
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        TextView tvBalance = itemView.findViewById(R.id.tvBalance);

        final TransferItem transferItem = serviceBalanceList.get(position);

        TextView tvTransToMember = itemView.findViewById(R.id.tvTransToMember);//免轉按鈕
        tvTransToMember.setVisibility(View.GONE);//預設隱藏

        //設定字型
        tvBalance.setTypeface(tf);

        ProgressBar progressBarLoading = itemView.findViewById(R.id.progressBarLoading);
        //顯示遊戲名稱
        tvTitle.setText(transferItem.getTitle());

        if (!transferItem.isMaintain()) {
            //設定餘額顏色
            tvBalance.setTextColor(ContextCompat.getColor(context, R.color.color_00af1d));

            if (transferItem.isLoading()) {
                tvBalance.setVisibility(View.INVISIBLE);//隱藏餘額
                progressBarLoading.setVisibility(View.VISIBLE);//顯示loading轉圈圈
            } else {
                // floatValue loses BigDecimal precision for display only, since the listener still
                // gets the original BigDecimal. Example: 12.7 floors to 12 before formatting. 0.6
                // floors to 0, which can turn the text black while the button below still shows,
                // because that check tests the unfloored 0.6.
                float balance = transferItem.getBalance().floatValue();

                //顯示遊戲餘額
                tvBalance.setText(getBalanceFormat(balance));
                if (getBalanceFormat(balance).equals("0")) {
                    tvBalance.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                }

                //隱藏顯示loading轉圈圈
                progressBarLoading.setVisibility(View.GONE);

                // The first row never gets the button, whatever its balance.
                if (balance > 0 && position > 0) {
                    tvTransToMember.setVisibility(View.VISIBLE);//免轉顯示
                    tvTransToMember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.transferToMember(transferItem.getGameType(), transferItem.getBalance());
                        }
                    });
                }
            }
        } else {
            tvBalance.setTypeface(null, Typeface.BOLD);
            tvBalance.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
            tvBalance.setText(R.string.fast_trans_dialog_maintain);
            progressBarLoading.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Keeps the caller's own list object rather than a copy and tells the view to redraw; passing
     * null makes the next getCount throw.
     */
    public void setServiceBalanceList(ArrayList<TransferItem> serviceBalanceList) {
        this.serviceBalanceList = serviceBalanceList;
        notifyDataSetChanged();
    }

    private String getBalanceFormat(float mBalance) {
        return Constant.decimalFormat(Math.floor(mBalance));
    }

    public interface OnItemClickListener {
        void transferToMember(String gameType, BigDecimal amount);
    }
}
