/*
 * Shows a list of bank-name strings as cells with border lines. Each cell is treated as sitting in
 * a three-wide row, with its column taken from position % 3. Top borders appear only on positions
 * 0 to 2, a left border only on column 0, and bottom and right borders on every cell, so no two
 * adjacent cells draw the same edge twice. The adapter keeps the list reference it was given and
 * reads it directly on every bind and count.
 */
package net.ku.ku.activity.registeredAdditionally.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.R;

/**註冊會員追加 - 支援綁定銀行名單清單*/
public class SupportBindBankAdapter extends RecyclerView.Adapter<SupportBindBankAdapter.ViewHolder> {
    private Context context;
    private List<String> itemList;

    public SupportBindBankAdapter(List<String> itemList) {
        this.itemList = itemList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The context is taken from the RecyclerView when the adapter is attached, not from the
        // constructor.
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_support_bind_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is passed along so that bind can work out which borders to show, not just
        // the label.
        holder.bind(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View topLine;       //上邊框
        private View bottomLine;    //下邊框
        private View leftLine;      //左邊框
        private View rightLine;     //右邊框

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            topLine = itemView.findViewById(R.id.topLine);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
        }

        void bind(String data, int position) {
            tvName.setText(data);
            // Example: position 4 gives 4 % 3 = 1 and is not 1, so the top and left lines are
            // hidden and the bottom and right lines show; position 0 shows all four. Cases 1 and 2
            // behave the same.
            switch (position % 3){
                case 0:
                    // Only the first cell of column 0 shows a top line; the cells below rely on
                    // the bottom line of the cell above.
                    if(position == 0){
                        topLine.setVisibility(View.VISIBLE);
                    }else {
                        topLine.setVisibility(View.GONE);
                    }
                    bottomLine.setVisibility(View.VISIBLE);
                    leftLine.setVisibility(View.VISIBLE);
                    rightLine.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if(position == 1){
                        topLine.setVisibility(View.VISIBLE);
                    }else {
                        topLine.setVisibility(View.GONE);
                    }
                    bottomLine.setVisibility(View.VISIBLE);
                    // Cells in columns 1 and 2 hide their left line, because the right line of the
                    // cell to their left already draws that edge.
                    leftLine.setVisibility(View.GONE);
                    rightLine.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if(position == 2){
                        topLine.setVisibility(View.VISIBLE);
                    }else {
                        topLine.setVisibility(View.GONE);
                    }
                    bottomLine.setVisibility(View.VISIBLE);
                    leftLine.setVisibility(View.GONE);
                    rightLine.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
