/*
 * Shows a list of SelectClass entries as rows with a name and a radio button, and keeps one entry
 * checked once a selection has been made. A click on a row or on its radio button, and a call to
 * updateList(list, position), all go through updateChecked. That method clears every entry's check
 * flag, sets the chosen entry, reports its name and index to the listener, and redraws all rows.
 * The list is held by reference and the flags are written into its items. Rows use either a
 * default layout or the resource given to the constructor, and both layouts need views with ids
 * tvName and rbCheck.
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

public class SelectDialogAdapter extends RecyclerView.Adapter<SelectDialogAdapter.ViewHolder> {
    private ArrayList<SelectClass> mainList;
    private OnItemClickListener listener;

    /**
     * 0 means "use R.layout.itemview_member_trade_class"; any other value is inflated as the row
     * layout.
     */
    private int itemViewResource = 0;

    public interface OnItemClickListener {
        public void onItemClick(String select, int position);
    }

    public SelectDialogAdapter(ArrayList<SelectClass> list, OnItemClickListener listener) {
        this.mainList = list;
        this.listener = listener;
    }

    public SelectDialogAdapter(ArrayList<SelectClass> list, OnItemClickListener listener, int itemViewResource) {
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
        // An index past the end falls back to 0: position 5 on a 3-item list selects item 0. The
        // listener fires here even though nothing was clicked.
        position = position > list.size() - 1 ? 0 : position;
        updateChecked(position);
    }

    /**
     * Public so callers can select from code. The list must be non-empty and position within
     * range, or get throws.
     */
    public void updateChecked(int position){
        for(SelectClass s:mainList){
            s.setCheck(false);
        }
        mainList.get(position).setCheck(true);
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
        holder.bind(mainList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mainList.size();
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

            // position is captured when the row is bound; updateChecked rebinds every row, so the
            // captured values are refreshed after each selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateChecked(position);
                }
            });

            rbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateChecked(position);
                }
            });
        }
    }
}
