/*
 * Lists sport menu entries as selectable chips, one highlighted by selectPosition, which starts at
 * 0. A tap or selectItem reports the entry through select and redraws every row. Taps and
 * updateAdapter also push a display title, cut by getTitle from the entry's name, through
 * updateTitle.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;

public class TSSelectBallAdapter extends RecyclerView.Adapter<TSSelectBallAdapter.ViewHolder> {

    public interface OnItemClickListener {

        void select(SportMenu data);

        void updateTitle(String title);
    }

    private Context context;
    private List<SportMenu> dataList;
    private OnItemClickListener listener;

    private int selectPosition = 0;

    public TSSelectBallAdapter(List<SportMenu> data, OnItemClickListener listener) {
        this.dataList = data;
        this.listener = listener;
    }

    /**
     * Selects an entry from code: it reports the entry and redraws, but unlike a tap it sends no
     * updateTitle.
     */
    public void selectItem(int position) {
        selectPosition = position;
        listener.select(dataList.get(position));
        notifyDataSetChanged();
    }

    /**
     * Swaps the list. isSelect moves the highlight back to the first entry; otherwise the old
     * index is kept. The title is read from the new list at that index, so the list must not be
     * empty and a kept index must still fall within it.
     */
    public void updateAdapter(List<SportMenu> list, boolean isSelect) {
        this.dataList = list;
        selectPosition = isSelect ? 0 : selectPosition;
        if (listener != null) {
            listener.updateTitle(getTitle(list.get(selectPosition).getName()));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ts_itemview_select_ball, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTSBall;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTSBall = itemView.findViewById(R.id.tvTSBall);
        }

        void bind(SportMenu ball, int position) {
            tvTSBall.setText(getTitle(ball.getName()));

            // The first row gets 12dp above and 6dp below, the last row only 12dp below, and the
            // rest 6dp below. A one-row list takes the first-row branch.
            if (position == 0) {
                /* 第一個 */
                int top = AppApplication.convertDpToPixel(context, 12);
                int bottom = AppApplication.convertDpToPixel(context, 6);
                itemView.setPadding(0, top, 0, bottom);
            } else if (position == dataList.size() - 1) {
                /* 最後一個 */
                int top = AppApplication.convertDpToPixel(context, 12);
                itemView.setPadding(0, 0, 0, top);
            } else {
                /* 中間 */
                int bottom = AppApplication.convertDpToPixel(context, 6);
                itemView.setPadding(0, 0, 0, bottom);
            }

            if (selectPosition == position) {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_enable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            } else {
                tvTSBall.setBackgroundResource(R.drawable.ts_btn_select_ball_disable);
                tvTSBall.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
            // The handler keeps the position from bind time, and the whole list is redrawn so the
            // old highlight clears.
            tvTSBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.select(ball);
                    selectPosition = position;
                    if (listener != null) {
                        listener.updateTitle(getTitle(ball.getName()));
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Splits the name on the literal "||" and keeps the second part when there is more than one
     * part, otherwise the first; null stays null. For example, "A||B" and "A||B||C" give "B",
     * while "A||" gives "A" because String.split drops trailing empty parts.
     */
    private String getTitle(String name) {
        String split = name;
        if (name != null) {
            String[] splitName = name.split("\\|\\|");
            if (splitName != null) {
                int index = 0;
                if (splitName.length > 1) {
                    index = 1;
                }
                split = splitName[index];
            } else {
                split = "";
            }
        }
        return split;
    }
}
