/*
 * Shows a 12-key numeric keypad in a RecyclerView: digits 1–9, a blank slot, 0 and a last slot
 * that is blank or, once deletable, shows a delete icon. A tap sends the key's string to the
 * listener unless clicks are disabled, and a touch tints the key while it is pressed. isLogin
 * chooses between two key layouts and, in login mode, sets bottom margins by row. setEnabled and
 * setDeleteable only change flags: isClickEnable is read at tap time, while isDeleteable takes
 * effect when rows are next bound.
 */
package net.ku.ku.activity.member;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.ku.ku.R;

public class EasyPasswordAdapter extends RecyclerView.Adapter<EasyPasswordAdapter.ViewHolder> {

    /**
     * Indexed by adapter position. Positions 9 and 11 are empty strings; the delete slot keeps its
     * empty string, so tapping it sends "" to the listener.
     */
    private String[] keyArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    private EasyPasswordAdapter.OnItemClickListener listener;

    private boolean isLogin = false;
    private boolean isClickEnable = true;
    /**
     * Package-private and read only in onBindViewHolder, so a change shows once rows are rebound.
     */
    boolean isDeleteable = false;

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public EasyPasswordAdapter(EasyPasswordAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public EasyPasswordAdapter(boolean isLogin, EasyPasswordAdapter.OnItemClickListener listener) {
        this.isLogin = isLogin;
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlKey;
        private TextView tvKey;

        ViewHolder(View view) {
            super(view);
            rlKey = view.findViewById(R.id.rlKey);
            tvKey = view.findViewById(R.id.tvKey);
        }

        void bind(int position, final String item, final EasyPasswordAdapter.OnItemClickListener listener) {
            // Empty keys are hidden and disabled so the blank slots take no taps.
            if (item.equals("")) {
                itemView.setVisibility(View.INVISIBLE);
                itemView.setEnabled(false);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so setEnabled(false) takes effect without rebinding.
                    if (isClickEnable) {
                        listener.onItemClick(item);
                    }
                }
            });

            // Always returns false so the touch still reaches the click listener. DOWN tints the
            // key background and text blue, and UP clears the filter and sets grey text. When
            // clicks are disabled it returns early, so no tint appears.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!isClickEnable) {
                                return false;
                            }
                            rlKey.getBackground().setColorFilter(ContextCompat.getColor(rlKey.getContext(),R.color.color_2782d7), PorterDuff.Mode.SRC_IN);
                            tvKey.setTextColor(ContextCompat.getColor(tvKey.getContext(), R.color.color_2782d7));

                            break;
                        case MotionEvent.ACTION_UP:
                            if (!isClickEnable) {
                                return false;
                            }
                            rlKey.getBackground().clearColorFilter();
                            tvKey.setTextColor(ContextCompat.getColor(tvKey.getContext(), R.color.color_C6C6C9));

                            break;
                    }
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public EasyPasswordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen once per holder from isLogin.
        int resourceId = isLogin ? R.layout.itemview_login_number_key : R.layout.itemview_nunber_key;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resourceId, parent, false);
        return new EasyPasswordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EasyPasswordAdapter.ViewHolder holder, int position) {
        String item = keyArray[position];
        holder.bind(position, item, listener);
        holder.tvKey.setText(item);

        // Position 11 (length 12 minus 1) is enabled and shown again when deletable, overriding
        // the hidden state bind gave its empty string, and its background becomes the delete icon.
        // Every other key gets the normal background, which also resets a holder that once showed
        // the icon.
        if (isDeleteable && position == keyArray.length - 1) {
            holder.itemView.setEnabled(true);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.rlKey.setBackgroundResource(R.drawable.svg_ic_delete);
        } else {
            holder.rlKey.setBackgroundResource(R.drawable.btn_easy_password_background);
        }

        if (isLogin) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rlKey.getLayoutParams();
            // Positions 0–8, the rows holding 1–9, get the dimension margin; positions 9–11, the
            // bottom row, get 0.
            if (position < 9) {
                layoutParams.bottomMargin = holder.itemView.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.login_number_key_circle_marginBottom);
            } else {
                layoutParams.bottomMargin = 0;
            }
            //因為我的下面是空白按鈕，所以只要增加0的bottomMargin即可
            holder.rlKey.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return keyArray.length;
    }

    /**
     * Turns off both taps and the press tint without rebinding.
     */
    public void setEnabled(boolean isClickEnable) {
        this.isClickEnable = isClickEnable;
    }

    /**
     * Callers must rebind rows, for example with notifyDataSetChanged, for the delete key to
     * appear or disappear.
     */
    public void setDeleteable(boolean isDeleteable) {
        this.isDeleteable = isDeleteable;
    }
}
