/*
 * Shows deposit methods as tiles that the user can select, and marks methods that are under
 * maintenance with an icon. Selection is a flag on each Deposit item in the caller's list. A tap
 * on an available tile moves the flag and reports the item, while a tap on any other tile reports
 * only its position as under maintenance. The two outline drawables are built once when the
 * adapter is attached and are shared by all rows. Callers read the choice back with
 * getCurrentSelectItem or getSelectPosition, and after changing the list themselves they call
 * onChange to redraw.
 */
package net.ku.ku.activity.deposit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.bean.Deposit;

public class DepositDetailAdapter extends RecyclerView.Adapter<DepositDetailAdapter.ViewHolder> {
    private Context context;
    private List<Deposit> itemList;
    private GradientDrawable defaultBackground;
    private GradientDrawable selectedBackground;
    private OnItemClickListener listener;

    public DepositDetailAdapter(List<Deposit> itemList, OnItemClickListener listener) {
        // The list is kept by reference and getItemList returns that same list, so changes the
        // caller makes need onChange before the tiles show them.
        this.itemList = itemList;
        this.listener = listener;
    }

    public void onChange() {
        notifyDataSetChanged();
    }

    public List<Deposit> getItemList() {
        return itemList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context must be set before the drawables are built, because both helpers read it to
        // get colours and dp sizes.
        context = recyclerView.getContext();
        // Built once and shared by every row rather than once per bind; the two drawables differ
        // only in fill and border colour.
        defaultBackground = getDefaultBackground();
        selectedBackground = getSelectedBackground();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_deposit_detail, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final Deposit data = itemList.get(position);

        // Both the background and the text colour are set in both branches, so a recycled row
        // never keeps the look of its previous item.
        if(data.isFlag()) {
            viewHolder.rlItem.setBackground(selectedBackground);
            viewHolder.tvDeposit.setTextColor(ContextCompat.getColor(context, R.color.color_2782d7));
        } else {
            viewHolder.rlItem.setBackground(defaultBackground);
            viewHolder.tvDeposit.setTextColor(ContextCompat.getColor(context, R.color.color_666));
        }

        // Only status 1 counts as available; any other status value shows the maintenance icon and
        // makes the tile report maintenance instead of selecting it.
        if(data.getStatus() == 1) {
            viewHolder.tvDeposit.setText(data.getName());

            viewHolder.imgMaintain.setVisibility(View.GONE);
            viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one keeps exactly one method
                    // selected, and the full refresh redraws the tile that was selected before.
                    for(Deposit deposit : itemList) {
                        deposit.setFlag(false);
                    }

                    data.setFlag(true);

                    notifyDataSetChanged();
                    listener.onItemClick(data);
                }
            });
        } else {
            viewHolder.tvDeposit.setText(data.getName());

            viewHolder.imgMaintain.setVisibility(View.VISIBLE);
            viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound; the listener, like the one
                    // for available tiles, must not be null.
                    listener.onMaintainClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Grey fill, 1dp light grey border and 5dp corners for tiles that are not selected; the sizes
     * are turned into pixels for the screen density.
     */
    private GradientDrawable getDefaultBackground() {
        GradientDrawable backgroundColor = new GradientDrawable();
        backgroundColor.setColor(ContextCompat.getColor(context, R.color.color_EEEEEE));
        backgroundColor.setStroke(AppApplication.convertDpToPixel(context, 1), ContextCompat.getColor(context, R.color.color_DDDDDD));
        backgroundColor.setCornerRadius(AppApplication.convertDpToPixel(context, 5));

        return backgroundColor;
    }

    /**
     * White fill with a 1dp blue border and the same 5dp corners, matching the blue text used on
     * the selected tile.
     */
    private GradientDrawable getSelectedBackground() {
        GradientDrawable backgroundColor = new GradientDrawable();
        backgroundColor.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        backgroundColor.setStroke(AppApplication.convertDpToPixel(context, 1), ContextCompat.getColor(context, R.color.color_2782d7));
        backgroundColor.setCornerRadius(AppApplication.convertDpToPixel(context, 5));

        return backgroundColor;
    }

    /**
     * Returns the first flagged item, or the first item when none is flagged, so the list must not
     * be empty.
     */
    public Deposit getCurrentSelectItem() {
        for(Deposit data : itemList) {
            if(data.isFlag()) {
                return data;
            }
        }

        return itemList.get(0);
    }

    /**
     * Returns the index of the first flagged item, or 0 when none is flagged, matching the item
     * that getCurrentSelectItem falls back to.
     */
    public int getSelectPosition() {
        for(int i = 0 ; i < itemList.size() ; i++) {
            if(itemList.get(i).isFlag()) {
                return i;
            }
        }

        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItem;
        private AppCompatImageView imgMaintain;
        private TextView tvDeposit;

        ViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rlItem);
            imgMaintain = itemView.findViewById(R.id.imgMaintain);
            tvDeposit = itemView.findViewById(R.id.tvDeposit);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Deposit item);
        void onMaintainClick(int position);
    }
}
