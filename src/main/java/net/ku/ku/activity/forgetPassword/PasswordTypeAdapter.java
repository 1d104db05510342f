/*
 * Shows a list of password types as a single-choice list in a RecyclerView. Tapping a row or its
 * radio button marks that item checked, clears every other item, redraws the list and passes the
 * item to the listener. The checked state is stored on the PasswordType objects themselves, so
 * each rebind reads it back from the list. The last row hides its divider line.
 */
package net.ku.ku.activity.forgetPassword;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.data.bean.PasswordType;

public class PasswordTypeAdapter extends RecyclerView.Adapter<PasswordTypeAdapter.ViewHolder> {

    /**
     * Held by reference: updateChecked changes the typeChecked flags on these same objects, so the
     * caller's list sees the new selection.
     */
    private List<PasswordType> passwordTypes;

    private PasswordTypeAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PasswordType item);
    }

    public PasswordTypeAdapter(List<PasswordType> passwordTypes, PasswordTypeAdapter.OnItemClickListener listener) {
        this.passwordTypes = passwordTypes;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RadioButton rbCheck;
        private LinearLayout ll_line;

        public ViewHolder(View view) {
            super(view);
            this.tvName = view.findViewById(R.id.tvName);
            this.rbCheck = view.findViewById(R.id.rbCheck);
            this.ll_line = view.findViewById(R.id.ll_line);
        }

        /**
         * Sets the click for the whole row; onBindViewHolder gives the radio button its own
         * listener doing the same two steps. The listener is called without a null check, so it
         * must be non-null.
         */
        public void bind(final PasswordType item, final PasswordTypeAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateChecked(item);
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Clears every flag, then sets the chosen one, so at most one item is checked.
     * notifyDataSetChanged rebinds all rows so each radio button shows its item's flag again. If
     * the item is not in the list, no listed item stays checked.
     */
    private void updateChecked(PasswordType passwordType) {
        for (PasswordType type : passwordTypes) {
            type.setTypeChecked(false);
        }

        passwordType.setTypeChecked(true);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PasswordTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemview_passwrod_type, parent, false);
        return new PasswordTypeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PasswordTypeAdapter.ViewHolder holder, int position) {
        PasswordType item = passwordTypes.get(position);
        holder.bind(item, listener);
        holder.tvName.setText(item.getTypeName());
        holder.rbCheck.setChecked(item.isTypeChecked());
        // The radio button handles its own taps instead of passing them to the row, so it needs
        // the same handler to select the item and notify the listener.
        holder.rbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateChecked(item);
                listener.onItemClick(item);
            }
        });
        // With 3 items, only position 2 hides the divider. The else branch restores it because a
        // recycled holder may have been hidden before.
        if (position == getItemCount() - 1) {
            holder.ll_line.setVisibility(View.GONE);
        } else {
            holder.ll_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return passwordTypes.size();
    }

}
