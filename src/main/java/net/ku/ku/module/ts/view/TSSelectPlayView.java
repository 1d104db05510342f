/*
 * Drives a three-segment selector bar (left, center, right) found inside a given view. The
 * constructor sets each label and registers this object as the click listener for the three
 * segment containers. changeSelectTyp first resets all segments to an unselected look with white
 * text, then highlights the segment for type 1, 2 or 3 and reports the type to the registered
 * listener. setVisibility shows or hides the whole bar.
 */
package net.ku.ku.module.ts.view;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.ku.ku.R;

public class TSSelectPlayView implements View.OnClickListener {
    private LinearLayout llTSSelectPlay;
    private RelativeLayout rlTSSelectLeft;
    private View rlTSSelectRight;
    private View rlTSSelectCenter;
    private TextView tvTSSelectLeft;
    private TextView tvTSSelectCenter;
    private TextView tvTSSelectRight;
    private OnChangeSelectTypeListener listener;

    /**
     * The view must contain every id used here. A missing label would make findViewById return
     * null, and the setText call right after it would then throw.
     */
    public TSSelectPlayView(View view) {
        tvTSSelectLeft = view.findViewById(R.id.tvTSSelectLeft);
        tvTSSelectLeft.setText(R.string.ts_header_select_left);

        tvTSSelectCenter = view.findViewById(R.id.tvTSSelectCenter);
        tvTSSelectCenter.setText(R.string.ts_header_select_center);

        tvTSSelectRight = view.findViewById(R.id.tvTSSelectRight);
        tvTSSelectRight.setText(R.string.ts_header_select_right);

        llTSSelectPlay = view.findViewById(R.id.llTSSelectPlay);
        rlTSSelectLeft = view.findViewById(R.id.rlTSSelectLeft);
        rlTSSelectCenter = view.findViewById(R.id.rlTSSelectCenter);
        rlTSSelectRight = view.findViewById(R.id.rlTSSelectRight);

        rlTSSelectLeft.setOnClickListener(this);
        rlTSSelectCenter.setOnClickListener(this);
        rlTSSelectRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Every segment is reset first, so at most one is highlighted afterwards. A type other than 1,
     * 2 or 3 leaves all three unselected but is still passed to the listener.
     */
    private void changeSelectTyp(int selectType) {
        rlTSSelectLeft.setBackgroundResource(0);
        tvTSSelectLeft.setTextColor(ContextCompat.getColor(tvTSSelectLeft.getContext(), R.color.colorWhite));

        // The center segment's selected state is a background colour, not a drawable, so it is
        // cleared with a fully transparent colour instead of resource 0.
        rlTSSelectCenter.setBackgroundColor(Color.parseColor("#00000000"));
        tvTSSelectCenter.setTextColor(ContextCompat.getColor(tvTSSelectCenter.getContext(), R.color.colorWhite));

        rlTSSelectRight.setBackgroundResource(0);
        tvTSSelectRight.setTextColor(ContextCompat.getColor(tvTSSelectRight.getContext(), R.color.colorWhite));

        switch (selectType) {
            case 1:
                rlTSSelectLeft.setBackgroundResource(R.drawable.ts_bg_select_play_left);
                tvTSSelectLeft.setTextColor(ContextCompat.getColor(tvTSSelectLeft.getContext(), R.color.color_6da9e5));
                break;
            case 2:
                rlTSSelectCenter.setBackgroundColor(ContextCompat.getColor(rlTSSelectCenter.getContext(), R.color.color_E6FFFFFF));
                tvTSSelectCenter.setTextColor(ContextCompat.getColor(tvTSSelectCenter.getContext(), R.color.color_6da9e5));
                break;
            case 3:

                rlTSSelectRight.setBackgroundResource(R.drawable.ts_bg_select_play_right);
                tvTSSelectRight.setTextColor(ContextCompat.getColor(tvTSSelectRight.getContext(), R.color.color_6da9e5));
                break;
        }

        if (listener != null) {
            listener.onChangeSelectType(selectType);
        }
    }

    public void setVisibility(int visibility) {
        // Guards against a bar that was never found in the given view.
        if (llTSSelectPlay == null) {
            return;
        }
        llTSSelectPlay.setVisibility(visibility);
    }

    /**
     * With no listener set, or null passed, selection changes update the bar but are not reported.
     */
    public void setOnChangeSelectTypeListener(OnChangeSelectTypeListener listener) {
        this.listener = listener;
    }


    public interface OnChangeSelectTypeListener {

        void onChangeSelectType(int type);
    }
}
