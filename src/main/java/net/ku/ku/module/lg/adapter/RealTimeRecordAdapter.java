/*
 * Lists integers, one per row, each shown as text beside a detail button. Tapping the button
 * builds and shows a new LGRecordDialog with the context captured when the adapter was attached.
 * Each tap therefore opens its own dialog, and the row's value is not passed to it.
 */
package net.ku.ku.module.lg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.lg.dialog.LGRecordDialog;

public class RealTimeRecordAdapter extends RecyclerView.Adapter<RealTimeRecordAdapter.ViewHolder> {

    private Context context;
    private List<Integer> list;
    private OnItemClickListener listener;


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        context = recyclerView.getContext();
    }

    public RealTimeRecordAdapter(List<Integer> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_lg_real_time_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RealTimeRecordAdapter.ViewHolder holder, int position) {
        // String.valueOf turns the Integer into its decimal text, e.g. 42 shows as "42".
        holder.tv.setText("" + String.valueOf(list.get(position)));
        // A new click handler is set on every bind, replacing the one a recycled holder carried.
        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the adapter's context field, so this relies on the adapter having been
                // attached before the button is tapped.
                new LGRecordDialog(context).show();
            }
        });
    }

    @Override
    public int getItemCount() {
            return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private AppCompatButton btnDetail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tvNo);
            btnDetail = itemView.findViewById(R.id.btnDetail);

        }

    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
