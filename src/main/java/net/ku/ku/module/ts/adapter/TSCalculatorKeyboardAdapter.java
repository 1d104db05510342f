/*
 * Supplies the twelve keys of the calculator keyboard, which are ten digits, a decimal point and a
 * backspace, and forwards every touch event on a key to the listener together with the key's
 * string. A key is highlighted on down or move and turns white again on any other action. The
 * context is taken in onAttachedToRecyclerView and must be set before holders are created or
 * touched.
 */
package net.ku.ku.module.ts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.AppApplication;
import net.ku.ku.R;

public class TSCalculatorKeyboardAdapter extends RecyclerView.Adapter<TSCalculatorKeyboardAdapter.ViewHolder> {
    // 刪除鍵
    public static final String BACKSPACE = "Backspace";
    private Context context;
    /**
     * Array position is the adapter position, so this order is the order in which keys are bound.
     */
    private String[] keyList = new String[]{"1", "2", "3", "4", "5", BACKSPACE, "6", "7", "8", "9", "0", "."};
    private OnItemTouchListener touchListener;

    public TSCalculatorKeyboardAdapter(OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @NonNull
    @Override
    public TSCalculatorKeyboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_calculator_keyboard, parent, false);
        // Adds 5 dp of padding above and below, converted with the attached context.
        itemview.setPadding(0, AppApplication.convertDpToPixel(context, 5), 0, AppApplication.convertDpToPixel(context, 5));
        return new TSCalculatorKeyboardAdapter.ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = keyList[position];
        holder.bind(item, touchListener);
        // Backspace shows its icon; every other key shows its string as text in 32 sp bold.
        switch (keyList[position]) {
            case BACKSPACE:
                holder.imgBackspace.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tvKey.setTextSize(32);
                holder.tvKey.setTypeface(Typeface.DEFAULT_BOLD);
                holder.tvKey.setText(keyList[position]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return keyList.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKey;
        private AppCompatImageView imgBackspace;

        ViewHolder(View itemView) {
            super(itemView);
            tvKey = itemView.findViewById(R.id.tvKey);
            imgBackspace = itemView.findViewById(R.id.imgBackspace);
        }

        void bind(String item, OnItemTouchListener touchListener) {
            // Returns true for every event, so the key consumes the whole touch sequence, and the
            // listener receives down, move and up alike.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8f9ff));
                    } else {
                        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                    }
                    touchListener.onItemTouch(item, event);
                    return true;
                }
            });
        }
    }

    // 版面觸碰事件回傳interface
    public interface OnItemTouchListener {

        void onItemTouch(String item, MotionEvent event);
    }

}
