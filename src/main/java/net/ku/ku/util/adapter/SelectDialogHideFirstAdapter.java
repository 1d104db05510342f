/*
 * Presents the same single-choice radio list, but the list's first entry is never shown. Row p
 * displays list item p+1, and clicks pass p+1 to updateChecked, so the selection state and the
 * listener both use list indices rather than row indices. updateChecked clears all flags, checks
 * one item, notifies the listener and redraws all rows. The list is held by reference and its
 * items' flags are changed in place.
 */
package net.ku.ku.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ku.ku.R;
import net.ku.ku.data.bean.SelectClass;

public class SelectDialogHideFirstAdapter extends RecyclerView.Adapter<SelectDialogHideFirstAdapter.ViewHolder> {
    private ArrayList<SelectClass> mainList;
    private OnItemClickListener listener;

    private int itemViewResource = 0;

    public interface OnItemClickListener {
        public void onItemClick(String select, int position);
    }

    public SelectDialogHideFirstAdapter(ArrayList<SelectClass> list, OnItemClickListener listener) {
        this.mainList = list;
        this.listener = listener;
    }

    public SelectDialogHideFirstAdapter(ArrayList<SelectClass> list, OnItemClickListener listener, int itemViewResource) {
        this.mainList = list;
        this.listener = listener;
        this.itemViewResource = itemViewResource;
    }

    public void updateList(ArrayList<SelectClass> list) {
        this.mainList = list;
        notifyDataSetChanged();
    }

    public void updateList(ArrayList<SelectClass> list, int position) {
        this.mainList = list;
        // Positions above 0 shift by one and 0 stays 0, which selects the hidden first item. With
        // 4 items, position 2 becomes 3 and selects item 3. Position 3 becomes 4, which is past
        // the end, so it falls back to 0.
        position = (position > 0)? (position + 1):position;
        position = position > list.size() - 1 ? 0 : position;
        updateChecked(position);
    }

    private void updateChecked(int position) {
        for (SelectClass s : mainList) {
            s.setCheck(false);
        }
        mainList.get(position).setCheck(true);
        // The reported position is a list index: clicking row 0 reports 1.
        listener.onItemClick(mainList.get(position).getName(),position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = (itemViewResource == 0) ?
                LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_member_trade_class, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(itemViewResource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectClass selectClass = new SelectClass("");

        // Row position maps to list item position+1; if that index is past the end, an empty-named
        // entry is bound instead.
        holder.bind((mainList.size() > position+1)? mainList.get(position+1):selectClass, position);
    }

    @Override
    public int getItemCount() {
        // One fewer row than items, because the first is hidden: 4 items give 3 rows. An empty
        // list gives 0 rather than -1.
        return (mainList.size() > 0) ? (mainList.size()-1) : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private AppCompatRadioButton rbCheck;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rbCheck = itemView.findViewById(R.id.rbCheck);
        }

        void bind(SelectClass selectClass, final int position) {
            tvName.setText(selectClass.getName());
            rbCheck.setChecked(selectClass.isCheck());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the row index back to the list index it displays.
                    updateChecked(position+1);
                }
            });

            rbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateChecked(position+1);
                }
            });
        }
    }
}
