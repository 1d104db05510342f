/*
 * Shows one bank logo per name in the list. Each name gets a fixed prefix, and the resulting
 * drawable name is resolved to a resource id by WithdrawalsFragmentKt.getResourceId against
 * R.drawable. The list passed to the constructor is read directly for the count and for each bind.
 */
package net.ku.ku.activity.withdrawals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt;

public class SupportBankAdapter extends RecyclerView.Adapter<SupportBankAdapter.ViewHolder> {
    private List<String> itemList;
    private Context context;

    public SupportBankAdapter(List<String> itemList) {
        this.itemList = itemList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 創建自定義ViewHolder，用於持有 RecyclerView 項目的視圖
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemview_suport_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgBankLogo;

        public ViewHolder(View itemView) {
            super(itemView);

            imgBankLogo = itemView.findViewById(R.id.imgBankLogo);
        }

        /**
         * The name is used exactly as given: "abc" becomes "btn_rmb_bank_abc", so its case and
         * characters must match the drawable's file name.
         */
        void bind(String bankName) {
            final String drawablePrefix = "btn_rmb_bank_";
            String bankResourceName = drawablePrefix + bankName;
            int resourceId = WithdrawalsFragmentKt.getResourceId(bankResourceName, R.drawable.class);
            imgBankLogo.setImageResource(resourceId);
        }
    }
}
