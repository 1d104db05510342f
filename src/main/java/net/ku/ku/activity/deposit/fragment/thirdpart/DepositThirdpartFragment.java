/*
 * Hosts the third-party deposit chooser, which has four option tiles, each tied to a KuCache
 * deposit-type entry (keys 9, 14, 10 and 16). An entry's status hides its tile (0), puts it under
 * maintenance (2) or leaves it selectable. initView applies those statuses, and setLayout then
 * moves the remaining visible tiles into a single row when fewer than four are left.
 * onActivityCreated clicks a default tile, and onClick highlights the tapped tile through updateUI
 * and puts the matching deposit fragment into the child container flThirdpart. Maintenance notice
 * links open the activity's deposit news dialog for the same entry.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.value.Constant;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DepositThirdpartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DepositThirdpartFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Tappable option tiles. In each one, child 0 is the view whose alpha updateUI sets to 0.6 or
     * 1.
     */
    private LinearLayout llThirdpartQuickPass;
    private LinearLayout llThirdpartJindon;
    private LinearLayout llThirdpartCloudPass;
    private LinearLayout llThirdpartBank;

    /**
     * Option labels whose text color updateUI switches between unselected and selected.
     */
    private TextView tvThirdpartCloudPass;
    private TextView tvThirdpartQuickPass;
    private TextView tvThirdpartJindon;
    private TextView tvThirdpartBank;

    /**
     * Outer tile containers. Hiding one removes a closed option, and setLayout reads their
     * visibility and moves them between rows.
     */
    private RelativeLayout rlThirdPartQuickPassLayout;
    private RelativeLayout rlThirdPartCloudPassLayout;
    private RelativeLayout rlThirdPartJindonLayout;
    private RelativeLayout rlThirdPartBankLayout;

    /**
     * Maintenance overlays, each with a notice link that onClick routes to the deposit news
     * dialog.
     */
    private RelativeLayout rlThirdPartQuickPassMaintain;
    private AppCompatTextView tvThirdPartQuickPassMaintain;
    private RelativeLayout rlThirdPartCloudPassMaintain;
    private AppCompatTextView tvThirdPartCloudPassMaintain;
    private RelativeLayout rlThirdPartJindonMaintain;
    private AppCompatTextView tvThirdPartJindonMaintain;
    private RelativeLayout rlThirdPartBankMaintain;
    private AppCompatTextView tvThirdPartBankMaintain;

    /**
     * Placeholders that pad a short row. setLayout looks them up again into locals of the same
     * name and works only with those.
     */
    private LinearLayout llTemp1;
    private LinearLayout llTemp2;

    public DepositThirdpartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DepositThirdpartFragment.
     */
    public static DepositThirdpartFragment newInstance(String param1, String param2) {
        DepositThirdpartFragment fragment = new DepositThirdpartFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deposit_thirdpart, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base listener can be null, in which case the action bar title is not set. Otherwise
        // it is set again on every resume.
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.deposit_thirdpart);
        }
    }

    private void initView(View view) {
        rlThirdPartQuickPassLayout = view.findViewById(R.id.rlThirdpartQuickPassLayout);
        rlThirdPartCloudPassLayout = view.findViewById(R.id.rlThirdpartCloudPassLayout);
        rlThirdPartJindonLayout = view.findViewById(R.id.rlThirdPartJindonLayout);
        rlThirdPartBankLayout = view.findViewById(R.id.rlThirdpartBankLayout);

        llThirdpartQuickPass = view.findViewById(R.id.llThirdpartQuickPass);
        llThirdpartQuickPass.setOnClickListener(this);
        llThirdpartJindon = view.findViewById(R.id.llThirdpartJindon);
        llThirdpartJindon.setOnClickListener(this);
        llThirdpartCloudPass = view.findViewById(R.id.llThirdpartCloudPass);
        llThirdpartCloudPass.setOnClickListener(this);
        llThirdpartBank = view.findViewById(R.id.llThirdpartBank);
        llThirdpartBank.setOnClickListener(this);

        tvThirdpartCloudPass = view.findViewById(R.id.tvThirdpartCloudPass);
        tvThirdpartQuickPass = view.findViewById(R.id.tvThirdpartQuickPass);
        tvThirdpartJindon = view.findViewById(R.id.tvThirdpartJindon);
        tvThirdpartBank = view.findViewById(R.id.tvThirdpartBank);

        rlThirdPartQuickPassMaintain = view.findViewById(R.id.rlThirdpartQuickPassMaintain);
        tvThirdPartQuickPassMaintain = view.findViewById(R.id.tvThirdpartQuickPassMaintain);
        tvThirdPartQuickPassMaintain.setOnClickListener(this);

        rlThirdPartCloudPassMaintain = view.findViewById(R.id.rlThirdpartCloudPassMaintain);
        tvThirdPartCloudPassMaintain = view.findViewById(R.id.tvThirdpartCloudPassMaintain);
        tvThirdPartCloudPassMaintain.setOnClickListener(this);

        rlThirdPartJindonMaintain = view.findViewById(R.id.rlThirdpartJindonMaintain);
        tvThirdPartJindonMaintain = view.findViewById(R.id.tvThirdpartJindonMaintain);
        tvThirdPartJindonMaintain.setOnClickListener(this);

        rlThirdPartBankMaintain = view.findViewById(R.id.rlThirdpartBankMaintain);
        tvThirdPartBankMaintain = view.findViewById(R.id.tvThirdpartBankMaintain);
        tvThirdPartBankMaintain.setOnClickListener(this);

        llTemp1 = view.findViewById(R.id.llTemp1);
        llTemp2 = view.findViewById(R.id.llTemp2);

        // status 0: closed, 2: under maintenance
        if (KuCache.getInstance().getDepositTypeValue(10).getStatus() == 0) {
            // Key 10 drives the Jindon tile.
            rlThirdPartJindonLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(10).getStatus() == 2) {
            rlThirdPartJindonMaintain.setVisibility(View.VISIBLE);
            // The notice link shows only when the entry's maintenance create time is non-empty, so
            // a maintenance status with an empty time shows the overlay without a link.
            tvThirdPartJindonMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(10).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }

        // The same rule repeats for key 9 (QuickPass), 14 (CloudPass) and 16 (Bank). Any other
        // status leaves the tile as inflated.
        if (KuCache.getInstance().getDepositTypeValue(9).getStatus() == 0) {
            rlThirdPartQuickPassLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(9).getStatus() == 2) {
            rlThirdPartQuickPassMaintain.setVisibility(View.VISIBLE);
            tvThirdPartQuickPassMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(9).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (KuCache.getInstance().getDepositTypeValue(14).getStatus() == 0) {
            rlThirdPartCloudPassLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(14).getStatus() == 2) {
            rlThirdPartCloudPassMaintain.setVisibility(View.VISIBLE);
            tvThirdPartCloudPassMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(14).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (KuCache.getInstance().getDepositTypeValue(16).getStatus() == 0) {
            rlThirdPartBankLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(16).getStatus() == 2) {
            rlThirdPartBankMaintain.setVisibility(View.VISIBLE);
            tvThirdPartBankMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(16).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }

        // This has to come after every visibility decision above, because setLayout collects tiles
        // by their current visibility.
        setLayout(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default is the first tile that is both visible and at status 1, checked in the order
        // QuickPass, CloudPass, Jindon. Bank is the fallback whatever its status. callOnClick runs
        // onClick at once, so the status-2 check there still applies: with Bank at status 2, no
        // child fragment is loaded.
        if (rlThirdPartQuickPassLayout.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(9).getStatus() == 1) {
            llThirdpartQuickPass.callOnClick();
        } else if (rlThirdPartCloudPassLayout.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(14).getStatus() == 1) {
            llThirdpartCloudPass.callOnClick();
        } else if (rlThirdPartJindonLayout.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(10).getStatus() == 1) {
            llThirdpartJindon.callOnClick();
        } else {
            llThirdpartBank.callOnClick();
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
    public void onClick(View view) {
        // Each tile tap builds a new fragment from the same KuCache entry, so tapping the selected
        // tile again replaces it with a fresh instance.
        switch (view.getId()) {
            case R.id.llThirdpartQuickPass:
                // A tile under maintenance ignores taps and keeps the current selection and child
                // fragment.
                if(KuCache.getInstance().getDepositTypeValue(9).getStatus() == 2) {
                    return;
                }
                updateUI(llThirdpartQuickPass, tvThirdpartQuickPass);
                replaceFragment(DepositThirdpartQuickpassFragment.newInstance(KuCache.getInstance().getDepositTypeValue(9)));
                break;
            case R.id.llThirdpartJindon:
                if(KuCache.getInstance().getDepositTypeValue(10).getStatus() == 2) {
                    return;
                }
                updateUI(llThirdpartJindon, tvThirdpartJindon);
                replaceFragment(DepositThirdpartJindonFragment.newInstance(KuCache.getInstance().getDepositTypeValue(10)));
                break;
            case R.id.llThirdpartCloudPass:
                if(KuCache.getInstance().getDepositTypeValue(14).getStatus() == 2) {
                    return;
                }
                updateUI(llThirdpartCloudPass, tvThirdpartCloudPass);
                replaceFragment(DepositThirdpartCloudPassFragment.newInstance(KuCache.getInstance().getDepositTypeValue(14)));
                break;
            case R.id.llThirdpartBank:
                if(KuCache.getInstance().getDepositTypeValue(16).getStatus() == 2) {
                    return;
                }
                updateUI(llThirdpartBank, tvThirdpartBank);
                replaceFragment(DepositThirdpartBankScanFragment.newInstance(KuCache.getInstance().getDepositTypeValue(16)));
                break;
            // The maintenance links cast the context to MainActivityKt and open that entry's news
            // dialog. No tile selection changes.
            case R.id.tvThirdpartQuickPassMaintain:
                ((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(9));
                break;
            case R.id.tvThirdpartCloudPassMaintain:
                ((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(14));
                break;
            case R.id.tvThirdpartJindonMaintain:
                ((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(10));
                break;
            case R.id.tvThirdpartBankMaintain:
                ((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(16));
                break;
        }
    }

    /**
     * Every tile is first reset to the unselected background, alpha 0.6 and color_898989 text.
     * Only then is the passed pair given the selected background, alpha 1 and color_2782d7 text,
     * so no earlier selection stays highlighted.
     */
    private void updateUI(LinearLayout layout, TextView depositType) {
        llThirdpartQuickPass.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llThirdpartQuickPass.getChildAt(0).setAlpha(0.6f);
        llThirdpartJindon.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llThirdpartJindon.getChildAt(0).setAlpha(0.6f);
        llThirdpartCloudPass.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llThirdpartCloudPass.getChildAt(0).setAlpha(0.6f);
        llThirdpartBank.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llThirdpartBank.getChildAt(0).setAlpha(0.6f);

        tvThirdpartQuickPass.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
        tvThirdpartJindon.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
        tvThirdpartBank.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
        tvThirdpartCloudPass.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));

        layout.setBackgroundResource(R.drawable.btn_deposit_selected_background);
        layout.getChildAt(0).setAlpha(1f);

        depositType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));
    }

    /**
     * Visible tiles are collected in the order QuickPass, CloudPass, Jindon, Bank. With all four,
     * the inflated two-row layout is kept and both placeholders stay hidden. Otherwise the tiles
     * go into llTop, padded to three slots. For example, if key 9 is closed, the row holds
     * CloudPass, Jindon and Bank with no placeholder. With one tile, both placeholders follow it.
     */
    private void setLayout(View view) {
        LinearLayout llTop = view.findViewById(R.id.llTop);
        LinearLayout llBottom = view.findViewById(R.id.llBottom);
        LinearLayout llTemp1 = view.findViewById(R.id.llTemp1);
        LinearLayout llTemp2 = view.findViewById(R.id.llTemp2);

        // Both placeholders start hidden, and only the cases below that need them make them
        // visible again.
        llTemp1.setVisibility(View.GONE);
        llTemp2.setVisibility(View.GONE);

        List<RelativeLayout> layouts = new ArrayList<>();
        if (rlThirdPartQuickPassLayout.getVisibility() == View.VISIBLE) {
            layouts.add(rlThirdPartQuickPassLayout);
        }
        if (rlThirdPartCloudPassLayout.getVisibility() == View.VISIBLE) {
            layouts.add(rlThirdPartCloudPassLayout);
        }
        if (rlThirdPartJindonLayout.getVisibility() == View.VISIBLE) {
            layouts.add(rlThirdPartJindonLayout);
        }
        if (rlThirdPartBankLayout.getVisibility() == View.VISIBLE) {
            layouts.add(rlThirdPartBankLayout);
        }

        if (layouts.size() == 4) {
            // The full set keeps the layout as inflated.
            return;
        }

        // Emptying both rows first lets their former children be re-added, since addView rejects a
        // view that still has a parent.
        llTop.removeAllViews();
        llBottom.removeAllViews();

        // fewer than four options: put them in one row, padded with placeholders
        switch (layouts.size()) {
            case 1:
                llTemp1.setVisibility(View.VISIBLE);
                llTemp2.setVisibility(View.VISIBLE);
                llTop.addView(layouts.get(0));
                llTop.addView(llTemp1);
                llTop.addView(llTemp2);
                // With no visible tile, no case matches. Both rows are then left empty and
                // llBottom keeps its inflated visibility.
                llBottom.setVisibility(View.GONE);
                break;
            case 2:
                llTemp1.setVisibility(View.VISIBLE);
                for (RelativeLayout layout : layouts) {
                    llTop.addView(layout);
                }
                llTop.addView(llTemp1);
                llBottom.setVisibility(View.GONE);
                break;
            case 3:
                for (RelativeLayout layout : layouts) {
                    llTop.addView(layout);
                }
                llBottom.setVisibility(View.GONE);
                break;
        }
    }

    public interface OnFragmentInteractionListener {
    }


    private void replaceFragment(Fragment fragment) {
        try {
            // commit throws IllegalStateException once the fragment's state has been saved. The
            // retry with commitAllowingStateLoss still applies the swap, but the transaction can
            // be lost if that saved state is restored.
            getChildFragmentManager().beginTransaction().replace(R.id.flThirdpart, fragment).commit();
        }catch (IllegalStateException e){
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
            getChildFragmentManager().beginTransaction().replace(R.id.flThirdpart, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Returns an empty array because this fragment has no presenter to receive lifecycle
        // calls.
        return new FragmentPresenter[0];
    }
}
