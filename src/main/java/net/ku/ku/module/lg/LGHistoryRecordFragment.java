/*
 * Shows a history-record screen with a collapsible panel of nine filter rows, each paired with an
 * indicator image. initView builds the row-to-image map, marks every row selected, makes this
 * fragment their click listener, and lets the detail bar expand or collapse the panel. In onClick,
 * the first row works as a select-all toggle over all nine rows, while each other row toggles only
 * itself and its image. A row's selected flag is the only state consulted, and it decides which
 * way the next tap goes. The factory and the argument handling mirror the other record fragments.
 */
package net.ku.ku.module.lg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.util.MxExpandable;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LGHistoryRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LGHistoryRecordFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RelativeLayout rlDetailBar;
    private ImageView imgDetailArrow;
    private LinearLayout llSelect;
    /**
     * Maps each row view to its indicator image. View does not override equals, so lookups match
     * by instance, and clicks deliver those same instances.
     */
    private Map<View, View> viewMap;
    private ArrayList<View> rlItemList;
    private ArrayList<View> imgList;

    private OnFragmentInteractionListener mListener;

    public LGHistoryRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LGHistoryRecordFragment.
     */
    public static LGHistoryRecordFragment newInstance(String param1, String param2) {
        LGHistoryRecordFragment fragment = new LGHistoryRecordFragment();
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
        View view = inflater.inflate(R.layout.lg_fragment_history_record, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        llSelect = view.findViewById(R.id.llSelect);
        rlDetailBar = view.findViewById(R.id.rlDetailBar);
        imgDetailArrow = view.findViewById(R.id.imgArrow);
        viewMap = new HashMap<View, View>();
        // The first row's image is in the same map, so select-all also shows or hides it.
        viewMap.put(view.findViewById(R.id.rlItem1), view.findViewById(R.id.img1));
        viewMap.put(view.findViewById(R.id.rlItem2), view.findViewById(R.id.img2));
        viewMap.put(view.findViewById(R.id.rlItem3), view.findViewById(R.id.img3));
        viewMap.put(view.findViewById(R.id.rlItem4), view.findViewById(R.id.img4));
        viewMap.put(view.findViewById(R.id.rlItem5), view.findViewById(R.id.img5));
        viewMap.put(view.findViewById(R.id.rlItem6), view.findViewById(R.id.img6));
        viewMap.put(view.findViewById(R.id.rlItem7), view.findViewById(R.id.img7));
        viewMap.put(view.findViewById(R.id.rlItem8), view.findViewById(R.id.img8));
        viewMap.put(view.findViewById(R.id.rlItem9), view.findViewById(R.id.img9));
        // Every row starts selected; onClick reads this flag to decide whether a tap hides or
        // shows.
        for (View child : viewMap.keySet()) {
            child.setOnClickListener(this);
            child.setSelected(true);
        }

        // Chooses between collapse and expand from the panel's current visibility, and swaps the
        // arrow icon to match the new state.
        rlDetailBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llSelect.getVisibility() == View.VISIBLE) {
                    MxExpandable.collapse(llSelect);
                    imgDetailArrow.setImageResource(R.drawable.svg_ic_icon_arrow_down);
                } else {
                    MxExpandable.expand(llSelect);
                    imgDetailArrow.setImageResource(R.drawable.svg_ic_icon_arrow_up);
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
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
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Row 1 is select-all; rows 2 to 9 toggle one at a time.
        switch (v.getId()) {
            case R.id.rlItem1: {
                // Decided only from row 1's own flag. Example: after row 3 is deselected, row 1 is
                // still selected, so tapping it clears all nine rather than reselecting row 3.
                if (v.isSelected()) {
                    // HashMap order is unspecified, but every entry gets the same change, so order
                    // does not matter.
                    for (View child : viewMap.keySet()) {
                        child.setSelected(false);
                        viewMap.get(child).setVisibility(View.GONE);
                    }
                } else {
                    for (View child : viewMap.keySet()) {
                        child.setSelected(true);
                        viewMap.get(child).setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case R.id.rlItem2:
            case R.id.rlItem3:
            case R.id.rlItem4:
            case R.id.rlItem5:
            case R.id.rlItem6:
            case R.id.rlItem7:
            case R.id.rlItem8:
            case R.id.rlItem9: {
                if (v.isSelected()) {
                    v.setSelected(false);
                    // v is the clicked key itself, so the lookup returns its own paired image.
                    viewMap.get(v).setVisibility(View.GONE);
                } else {
                    v.setSelected(true);
                    viewMap.get(v).setVisibility(View.VISIBLE);
                }
                break;
            }
        }

    }

    /**
     * Callback type for onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
