/*
 * Shows a gift-record screen with two tabs, real-time and history, that switch which content is
 * visible. onCreateView finds the tabs and content views, routes both tab clicks to onClick, and
 * fires the real-time tab so the screen opens in a known state. Each tab click highlights its own
 * tab, dims the other, and flips the visibility of the no-record text against the two weekly
 * lists. newInstance stores two strings as arguments, and onCreate reads them back.
 */
package net.ku.ku.module.lg;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.ku.ku.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LGGiftRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LGGiftRecordFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Declared as a plain View, unlike rlHistoryRecord; only click and background calls are made
     * on it.
     */
    private View rlRealTimeRecord;
    private RelativeLayout rlHistoryRecord;
    private LinearLayout llThisWeek;
    private LinearLayout llLastWeek;
    private TextView tvNoRecord;

    private OnFragmentInteractionListener mListener;

    public LGGiftRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LGGiftRecordFragment.
     */
    public static LGGiftRecordFragment newInstance(String param1, String param2) {
        LGGiftRecordFragment fragment = new LGGiftRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lg_fragment_gift_record, container, false);
        rlRealTimeRecord = view.findViewById(R.id.rlRealTimeRecord);
        rlHistoryRecord = view.findViewById(R.id.rlHistoryRecord);
        // Both tabs share this fragment's onClick, which tells them apart by view id.
        rlRealTimeRecord.setOnClickListener(this);
        rlHistoryRecord.setOnClickListener(this);
        llThisWeek = view.findViewById(R.id.llThisWeek);
        llLastWeek = view.findViewById(R.id.llLastWeek);
        tvNoRecord = view.findViewById(R.id.tvNoRecord);

        // Runs onClick at once so the real-time tab starts highlighted and the week lists start
        // hidden. It must come after all five views are found, since that branch touches each of
        // them.
        rlRealTimeRecord.performClick();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the fragment keeps no reference to its host after detaching.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the backgrounds of both tabs, so exactly one tab carries the
        // highlighted drawable after any click.
        switch (v.getId()) {
            case R.id.rlRealTimeRecord: {
                // setBackground exists from API 16; older versions use the equivalent
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlRealTimeRecord.setBackground(getResources().getDrawable(R.drawable.btn_color_e0edfa_background));
                    rlHistoryRecord.setBackground(getResources().getDrawable(R.drawable.btn_color_fff_background));
                } else {
                    rlRealTimeRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_color_e0edfa_background));
                    rlHistoryRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_color_fff_background));
                }
                //real record
                tvNoRecord.setVisibility(View.VISIBLE);
                // With the no-record text shown just above, the real-time tab hides both weekly
                // lists.
                llThisWeek.setVisibility(View.GONE);
                llLastWeek.setVisibility(View.GONE);
                break;
            }
            case R.id.rlHistoryRecord: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rlRealTimeRecord.setBackground(getResources().getDrawable(R.drawable.btn_color_fff_background));
                    rlHistoryRecord.setBackground(getResources().getDrawable(R.drawable.btn_color_e0edfa_background));
                } else {
                    rlRealTimeRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_color_fff_background));
                    rlHistoryRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_color_e0edfa_background));
                }
                // History is the inverse of real-time: the empty message hides and both weekly
                // lists show.
                tvNoRecord.setVisibility(View.GONE);
                llThisWeek.setVisibility(View.VISIBLE);
                llLastWeek.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
