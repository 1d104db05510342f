/*
 * Shows banks as tiles, each with an icon picked by payment id, a grey outline and an overlay
 * marking the selected bank. The selection is a flag on each Bank item in the caller's list: a tap
 * clears every flag, sets one, redraws all tiles and passes the bank to the listener. The context
 * used for icons, outlines and dp conversion is taken when the adapter is attached to its
 * RecyclerView, and RecyclerView does this before it binds any row.
 */
package net.ku.ku.activity.deposit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt;
import net.ku.ku.data.bean.Bank;

public class DepositBankAdapter extends RecyclerView.Adapter<DepositBankAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is used directly, so selection flags set by taps are visible to the caller
     * too.
     */
    private List<Bank> itemList;
    private OnItemClickListener listener;

    public DepositBankAdapter(List<Bank> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_deposit_bank, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final Bank data = itemList.get(position);

        // Binding first attaches the click listener for this item, so that a recycled tile never
        // keeps the listener of the bank it showed before.
        viewHolder.bind(data, listener);
        // A fresh outline drawable is built for every bind, using the context taken at attach
        // time.
        viewHolder.rlBank.setBackgroundDrawable(getDefaultBackground());

        // The icon is looked up by resource name built from the payment id, so a bank whose
        // payment id is 12 loads the drawable named btn_rmb_bank_12.
        int resourceId = WithdrawalsFragmentKt.getResourceId("btn_rmb_bank_" + data.getPayment().getPaymentID(),
                R.drawable.class);

        // Glide loads from the adapter's context, which must already be set from
        // onAttachedToRecyclerView.
        Glide.with(context)
                .load(resourceId)
                .into(viewHolder.imgBank);

        // item选取背景
        if(data.isBankSelected()) {
            // The overlay is set on every bind, not only when it should appear, so a recycled tile
            // never keeps the overlay from its previous bank.
            viewHolder.rlSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlSelected.setVisibility(View.GONE);
        }
    }

    private RelativeLayout.LayoutParams getLayoutParams(int index) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppApplication.convertDpToPixel(context, 55));
        if (index % 2 == 0) {
            if (index == 0) {
                params.setMargins(
                        AppApplication.convertDpToPixel(context, 17),
                        AppApplication.convertDpToPixel(context, 13),
                        AppApplication.convertDpToPixel(context, 8),
                        0);
            } else {
                if (index + 2 >= getItemCount()) {
                    params.setMargins(
                            AppApplication.convertDpToPixel(context, 17),
                            AppApplication.convertDpToPixel(context, 10),
                            AppApplication.convertDpToPixel(context, 8),
                            AppApplication.convertDpToPixel(context, 13));
                } else {
                    params.setMargins(AppApplication.convertDpToPixel(context, 17),
                            AppApplication.convertDpToPixel(context, 10),
                            AppApplication.convertDpToPixel(context, 8),
                            0);
                }
            }
        } else {
            if (index == 1) {
                params.setMargins(AppApplication.convertDpToPixel(context, 8),
                        AppApplication.convertDpToPixel(context, 13),
                        AppApplication.convertDpToPixel(context, 17),
                        0);
            } else {
                if (index + 1 >= getItemCount()) {
                    params.setMargins(AppApplication.convertDpToPixel(context, 8),
                            AppApplication.convertDpToPixel(context, 10),
                            AppApplication.convertDpToPixel(context, 17),
                            AppApplication.convertDpToPixel(context, 13));
                } else {
                    params.setMargins(AppApplication.convertDpToPixel(context, 8),
                            AppApplication.convertDpToPixel(context, 10),
                            AppApplication.convertDpToPixel(context, 17), 0);
                }
            }
        }
        return params;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Builds a transparent tile with a 1dp grey border and 2dp corner radius, with both sizes
     * turned into pixels for the current screen density.
     */
    private GradientDrawable getDefaultBackground() {
        GradientDrawable backgroundColor = new GradientDrawable();
        backgroundColor.setColor(ContextCompat.getColor(context, android.R.color.transparent));
        backgroundColor.setStroke(AppApplication.convertDpToPixel(context, 1), ContextCompat
                .getColor(context, R.color.color_CCCCCC));
        backgroundColor.setCornerRadius(AppApplication.convertDpToPixel(context, 2));

        return backgroundColor;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlBank;
        private ImageView imgBank;
        private RelativeLayout rlSelected;

        ViewHolder(View itemView) {
            super(itemView);
            rlBank = itemView.findViewById(R.id.rlBank);
            rlSelected = itemView.findViewById(R.id.rlSelected);
            imgBank = itemView.findViewById(R.id.imgBank);
        }

        /**
         * The item and listener are final so the anonymous click handler can capture them; each
         * bind replaces the handler with one for the current item.
         */
        void bind(final Bank item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first keeps a single bank selected across the whole
                    // list, and the full refresh redraws the overlay on both the old and the new
                    // tile.
                    for(Bank data : itemList) {
                        data.setBankSelected(false);
                    }

                    item.setBankSelected(true);
                    notifyDataSetChanged();

                    // The listener is called without a null check, so the adapter must be built
                    // with a listener that is not null.
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Bank item);
    }
}
