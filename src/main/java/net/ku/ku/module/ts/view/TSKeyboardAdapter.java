/*
 * Supplies the eleven keys of a numeric keypad to a RecyclerView, sizing each item view from the
 * parent's width and height so the keys form a six-by-two grid. Digits get large text in a custom
 * typeface, while the backspace key shows its icon at double height. Every touch on a key
 * highlights its background and is then passed, with the key's string, to the OnItemTouchListener
 * given to the constructor; the adapter edits no text itself.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;

public class TSKeyboardAdapter extends RecyclerView.Adapter<TSKeyboardAdapter.ViewHolder> {

    /**
     * The order suits a two-row horizontal grid filled column by column: 1/6, 2/7, 3/8, 4/9, 5/0.
     * That gives a top row 1–5 and a bottom row 6–0, with backspace last at index 10.
     */
    private String[] keyList = {"1", "6", "2", "7", "3", "8", "4", "9", "5", "0", BACKSPACE};
    private Context context;
    private Typeface typeface;

    private OnItemTouchListener touchListener;

    public TSKeyboardAdapter(OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Context and typeface are captured when the adapter is attached, before any view is
        // bound, because binding and the touch handler's colour lookups use them.
        context = recyclerView.getContext();
        typeface = Typeface.createFromAsset(context.getAssets(), "Arial.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.ts_itemview_keyboard, parent, false);
        // Example: a 600×200 parent gives 100×100 cells, six across and two down.
        int w = parent.getWidth() / 6;
        int h = parent.getHeight() / 2;
        view.setLayoutParams(new RecyclerView.LayoutParams(w, h));

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String key = keyList[position];
        holder.bind(key, touchListener);

        switch(key) {
            case BACKSPACE:
                holder.imgBackspace.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
				// Doubling the height makes the backspace cell fill both rows, matching the span
				// of two it is given by the layout manager.
				layoutParams.height *= 2;
				holder.itemView.setLayoutParams(layoutParams);
                break;
            default:


                // The single-argument setTextSize takes scaled pixels, so digits are 32sp.
                holder.tvKey.setTextSize(32);
                holder.tvKey.setTypeface(typeface);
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

        ViewHolder(View view) {
            super(view);
            this.tvKey = view.findViewById(R.id.tvKey);
            this.imgBackspace = view.findViewById(R.id.imgBackspace);
        }

        void bind(final String item, final OnItemTouchListener touchListener) {

            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8f9ff));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:

                            // 狀態復原
                            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));

                            break;
                    }
                    // Every event, not only down and up, reaches the listener after the highlight
                    // change; returning true keeps the rest of the gesture coming to this view.
                    touchListener.onItemTouch(v, item, event);
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {

        void onItemClick(String key);
    }

    public interface OnItemTouchListener {

        void onItemTouch(View v, String key, MotionEvent event);
    }

    /**
     * A compile-time constant, so it can be both a keyList entry and a switch case label, here and
     * in TSKeyboardView.
     */
    public static final String BACKSPACE = "Backspace";
    public static final String CONFIRM = "Confirm";
}
