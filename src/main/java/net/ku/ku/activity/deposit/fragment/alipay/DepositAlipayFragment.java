/*
 * Runs the Alipay deposit screen, which offers three options: the exclusive account, online
 * deposit and transfer deposit. Each option's visibility and maintenance banner come from the
 * KuCache deposit type statuses at indexes 0, 1 and 2. initView binds the views and applies those
 * statuses, then setLayout rebuilds the top row when fewer than three options are visible. Once
 * the activity exists, a queued task starts the presenter and auto-selects the first active
 * option; selecting an option highlights it and swaps its fragment into the flAlipay container.
 * Child fragments, goDepositAlipayExclusive, allDone and onActivityResult swap that container's
 * content too.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.GetMemberDWAliPayInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAliPayByAccountIDResp;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.value.Constant;

/**
 * 支付宝 主页 FG
 */
public class DepositAlipayFragment extends BaseFragment implements View.OnClickListener, DepositAlipayExclusiveFragment.OnFragmentInteractionListener, DepositAlipayTransferFragment.OnFragmentInteractionListener {
    public interface OnFragmentInteractionListener {
    }

    /**
     * Request code checked in onActivityResult; a RESULT_OK for it re-highlights the exclusive
     * option and shows the exclusive account fragment.
     */
    public static final int REQ_ALIPAY_BIND_FRAGMENT = 1;

    private RelativeLayout rlAlipayOnlineLayout;
    private RelativeLayout rlAlipayExclusiveLayout;
    private RelativeLayout rlAlipayTransferLayout;
    private RelativeLayout rlAlipayOnlineTransferLayout;

    private TextView tvAlipayOnline;
    private TextView tvAlipayExclusive;
    private TextView tvAlipayTransfer;

    private LinearLayout llAlipayOnline;
    private LinearLayout llAlipayExclusive;
    private LinearLayout llAlipayTransfer;

    private RelativeLayout rlAlipayOnlineMaintain;
    private RelativeLayout rlAlipayExclusiveMaintain;
    private RelativeLayout rlAlipayOnlineTransferMaintain;
    private RelativeLayout rlAlipayTransferMaintain;

    private AppCompatTextView tvAlipayOnlineMaintain;
    private AppCompatTextView tvAlipayExclusiveMaintain;
    private AppCompatTextView tvAlipayOnlineTransferMaintain;
    private AppCompatTextView tvAlipayTransferMaintain;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    /**
     * Built at field initialisation with this fragment, and handed to the base class through
     * getFragmentPresenterDelegates so it follows the fragment lifecycle.
     */
    private DepositAlipayFragmentPresenter presenter = new DepositAlipayFragmentPresenter(this);
    /**
     * Passed to onClickAlipayExclusive on each exclusive click; while it is null, that click asks
     * the presenter for account info instead of opening the apply fragment.
     */
    private GetMemberDepositLogAliPayByAccountIDResp memberDepositLogAliPayByAccountIDResp;

    /**
     * Puts both strings in the argument bundle so they survive recreation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static DepositAlipayFragment newInstance(String param1, String param2) {
        DepositAlipayFragment fragment = new DepositAlipayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DepositAlipayFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_deposit_alipay, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base listener can be null, so the action bar title is only set when a listener is
        // present.
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.deposit_alipay);
        }
    }

    private void initView(View view) {
        rlAlipayOnlineLayout = view.findViewById(R.id.rlAlipayOnlineLayout);
        rlAlipayExclusiveLayout = view.findViewById(R.id.rlAlipayExclusiveLayout);
        rlAlipayTransferLayout = view.findViewById(R.id.rlAlipayTransferLayout);
        rlAlipayOnlineTransferLayout = view.findViewById(R.id.rlAlipayOnlineTransferLayout);

        llAlipayExclusive = view.findViewById(R.id.llAlipayExclusive);
        llAlipayExclusive.setOnClickListener(this);
        llAlipayOnline = view.findViewById(R.id.llAlipayOnline);
        llAlipayOnline.setOnClickListener(this);
        llAlipayTransfer = view.findViewById(R.id.llAlipayTransfer);
        llAlipayTransfer.setOnClickListener(this);

        tvAlipayExclusive = view.findViewById(R.id.tvAlipayExclusive);
        tvAlipayOnline = view.findViewById(R.id.tvAlipayOnline);
        tvAlipayTransfer = view.findViewById(R.id.tvAlipayTransfer);

        rlAlipayOnlineMaintain = view.findViewById(R.id.rlAlipayOnlineMaintain);
        tvAlipayOnlineMaintain = view.findViewById(R.id.tvAlipayOnlineMaintain);
        tvAlipayOnlineMaintain.setOnClickListener(this);

        rlAlipayExclusiveMaintain = view.findViewById(R.id.rlAlipayExclusiveMaintain);
        tvAlipayExclusiveMaintain = view.findViewById(R.id.tvAlipayExclusiveMaintain);
        tvAlipayExclusiveMaintain.setOnClickListener(this);

        rlAlipayTransferMaintain = view.findViewById(R.id.rlAlipayTransferMaintain);
        tvAlipayTransferMaintain = view.findViewById(R.id.tvAlipayTransferMaintain);
        tvAlipayTransferMaintain.setOnClickListener(this);

        rlAlipayOnlineTransferMaintain = view.findViewById(R.id.rlAlipayOnlineTransferMaintain);
        tvAlipayOnlineTransferMaintain = view.findViewById(R.id.tvAlipayOnlineTransferMaintain);
        tvAlipayOnlineTransferMaintain.setOnClickListener(this);

        // Status 0 hides the whole row and status 2 shows the maintenance overlay; any other
        // status keeps the layout's default visibility. The maintenance info link appears only
        // when the maintenance creation time is non-empty.
        if (KuCache.getInstance().getDepositTypeValue(0).getStatus() == 0) {  // status不顯示
            rlAlipayExclusiveLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(0).getStatus() == 2) { // 異常維護
            rlAlipayExclusiveMaintain.setVisibility(View.VISIBLE);
            tvAlipayExclusiveMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(0).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // Same rule for the online option, which reads deposit type index 1.
        if (KuCache.getInstance().getDepositTypeValue(1).getStatus() == 0) {  // status不顯示
            rlAlipayOnlineLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(1).getStatus() == 2) { // 異常維護
            rlAlipayOnlineMaintain.setVisibility(View.VISIBLE);
            tvAlipayOnlineMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(1).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // Same rule for the transfer option, which reads deposit type index 2.
        if (KuCache.getInstance().getDepositTypeValue(2).getStatus() == 0) {  // status不顯示
            rlAlipayTransferLayout.setVisibility(View.GONE);
        } else if (KuCache.getInstance().getDepositTypeValue(2).getStatus() == 2) { // 異常維護
            rlAlipayTransferMaintain.setVisibility(View.VISIBLE);
            tvAlipayTransferMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(2).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
        }
        // Must run after the status checks, because setLayout decides what to show from the
        // visibility those checks just set.
        setLayout(view);
    }

    //修改layout
    private void setLayout(View view) {
        // Collects the visible option rows in a fixed order: online, exclusive, transfer. If
        // exclusive has status 0, the list is [online, transfer] and size is 2, so the row gets
        // those two plus placeholder llTemp1, keeping three slots wide. With one option, both
        // placeholders fill the row. With none, the row is cleared and left empty.
        LinearLayout llTop = view.findViewById(R.id.llTop);
        LinearLayout llTemp1 = view.findViewById(R.id.llTemp1);
        LinearLayout llTemp2 = view.findViewById(R.id.llTemp2);
        llTemp1.setVisibility(View.GONE);
        llTemp2.setVisibility(View.GONE);
        List<RelativeLayout> depositMethods = new ArrayList<>();

        if(rlAlipayOnlineLayout.getVisibility() == View.VISIBLE) depositMethods.add(rlAlipayOnlineLayout);
        if(rlAlipayExclusiveLayout.getVisibility() == View.VISIBLE) depositMethods.add(rlAlipayExclusiveLayout);
        if(rlAlipayTransferLayout.getVisibility() == View.VISIBLE) depositMethods.add(rlAlipayTransferLayout);

        // 全部顯示時保持原本的 layout
        if (depositMethods.size() == 3) {
            return;
        }
        llTop.removeAllViews();

        switch (depositMethods.size()){
            case 1:
                llTemp1.setVisibility(View.VISIBLE);
                llTemp2.setVisibility(View.VISIBLE);
                llTop.addView(depositMethods.get(0));
                llTop.addView(llTemp1);
                llTop.addView(llTemp2);
                tvAlipayOnline.setText(R.string.deposit_alipay_online);
                tvAlipayExclusive.setText(R.string.deposit_alipay_exclusive);
                break;
            case 2:
                llTemp1.setVisibility(View.VISIBLE);
                for (RelativeLayout layout : depositMethods) {
                    llTop.addView(layout);
                }
                llTop.addView(llTemp1);
                tvAlipayOnline.setText(R.string.deposit_alipay_online);
                tvAlipayExclusive.setText(R.string.deposit_alipay_exclusive);
                break;
            case 3:
                for (RelativeLayout layout : depositMethods) {
                    llTop.addView(layout);
                }
                tvAlipayOnline.setText(R.string.deposit_alipay_online_a);
                tvAlipayExclusive.setText(R.string.deposit_alipay_exclusive_a);
                break;
            default:  //沒資料
                return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化 Presenter
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            presenter.start();
            if(llAlipayOnline.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(1).getStatus() == 1) {
                llAlipayOnline.callOnClick();
            } else if(llAlipayExclusive.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(0).getStatus() == 1) {
                llAlipayExclusive.callOnClick();
            } else if(llAlipayTransfer.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(2).getStatus() == 1) {
                llAlipayTransfer.callOnClick();
            }
        }, getClass(), "onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the task queued in onActivityCreated, using the same class key, so it never
        // touches views that no longer exist.
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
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
        // Option clicks do nothing while their status is 2, so an option under maintenance cannot
        // open. Clicks on a maintenance link open the deposit news dialog for that type, which
        // casts the context to MainActivityKt, so the host must be that activity.
        switch (view.getId()) {
            case R.id.llAlipayExclusive: // 支付宝 主页 - 支付宝 专有帐号
                if (KuCache.getInstance().getDepositTypeValue(0).getStatus() != 2) {
                    updateUI(llAlipayExclusive, tvAlipayExclusive);
                    // The exclusive option opens either the apply fragment or a presenter fetch,
                    // depending on the cached response (see onClickAlipayExclusive).
                    onClickAlipayExclusive(memberDepositLogAliPayByAccountIDResp);
                }
                break;
            case R.id.llAlipayOnline: // 支付宝 主页 - 支付宝 在线存款
                if (KuCache.getInstance().getDepositTypeValue(1).getStatus() != 2) {
                    updateUI(llAlipayOnline, tvAlipayOnline);
                    replaceFragment(DepositAlipayOnlineFragment.newInstance(KuCache.getInstance().getDepositTypeValue(1)));
                }
                break;
            case R.id.llAlipayTransfer: // 支付宝 主页 - 支付宝 转帐存款
                if (KuCache.getInstance().getDepositTypeValue(2).getStatus() != 2) {
                    updateUI(llAlipayTransfer, tvAlipayTransfer);
                    replaceFragment(DepositAlipayTransferFragment.newInstance(KuCache.getInstance().getDepositTypeValue(2)));
                }
                break;
            case R.id.tvAlipayExclusiveMaintain:     // 支付宝 主页 - 專有帳號 存款類型 異常訊息
                ((MainActivityKt) getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(0));
                break;
            case R.id.tvAlipayOnlineMaintain:        // 支付宝 主页 - 在線存款 存款類型 異常訊息
                ((MainActivityKt) getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(1));
                break;
            case R.id.tvAlipayTransferMaintain:      // 支付宝 主页 - 轉帳存款 存款類型 異常訊息
                ((MainActivityKt) getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(2));
                break;
        }
    }

    private void updateUI(LinearLayout linearLayout, TextView textView) {
        // First dims every option: unselected background, first child at 60% alpha and grey text.
        // Only then is the given option marked selected, so exactly one option looks chosen. Each
        // option container needs at least one child for getChildAt(0).
        llAlipayExclusive.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llAlipayExclusive.getChildAt(0).setAlpha(0.6f);
        llAlipayOnline.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llAlipayOnline.getChildAt(0).setAlpha(0.6f);
        llAlipayTransfer.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llAlipayTransfer.getChildAt(0).setAlpha(0.6f);

        tvAlipayExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
        tvAlipayOnline.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
        tvAlipayTransfer.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));

        linearLayout.setBackgroundResource(R.drawable.btn_deposit_selected_background);
        linearLayout.getChildAt(0).setAlpha(1f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));
    }

    private void replaceFragment(Fragment fragment) {
        // commit throws IllegalStateException once the fragment manager has saved state. The
        // fallback commitAllowingStateLoss still swaps the fragment, though the change can be lost
        // if the state is restored.
        try {
            getChildFragmentManager().beginTransaction().replace(R.id.flAlipay, fragment).commit();
        } catch(IllegalStateException ex) {
            Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", ex);
            getChildFragmentManager().beginTransaction().replace(R.id.flAlipay, fragment).commitAllowingStateLoss();
        }
    }

    // 觸發 支付宝 專有帳號 切換 Fragment
    @Override
    public void goDepositAlipayExclusiveApplyFragment(DepositAlipayExclusiveApplyFragment depositAlipayExclusiveApplyFragment) {
        // Lets the exclusive child fragment move the container on to the apply fragment.
        replaceFragment(depositAlipayExclusiveApplyFragment);
    }

    public void goDepositAlipayExclusive(DataResp<List<GetMemberDWAliPayInfoByAccountIDResp>> data) {
        // A null result is ignored. An empty account list means nothing is bound yet, so the bind
        // fragment opens; otherwise the exclusive account fragment opens with deposit type 0.
        if (data != null) {
            if (data.getData().size() == 0) {
                replaceFragment(DepositAlipayExclusiveBindFragment.newInstance("", ""));
            } else {
                replaceFragment(DepositAlipayExclusiveFragment.newInstance(KuCache.getInstance().getDepositTypeValue(0)));
            }
        }
    }

    public void allDone(List<GetMemberDepositLogAliPayByAccountIDResp> aliPayByAccountIDResp, List<GetMemberDepositLogAccountBookResp> accountBookRespList) {
        // Acts only while the fragment is added and visible, and only when both lists arrived
        // non-null. It then repeats the auto-selection order from onActivityCreated; the list
        // contents are not read here.
        if (isAdded() && isVisible()) {
            if (aliPayByAccountIDResp != null && accountBookRespList != null) {
                if(llAlipayOnline.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(1).getStatus() == 1) {
                    llAlipayOnline.callOnClick();
                } else if(llAlipayExclusive.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(0).getStatus() == 1) {
                    llAlipayExclusive.callOnClick();
                } else if(llAlipayTransfer.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(2).getStatus() == 1) {
                    llAlipayTransfer.callOnClick();
                }
            }
        }
    }

    private void onClickAlipayExclusive(GetMemberDepositLogAliPayByAccountIDResp resp) {

        // Without a cached response, the presenter fetches account info, and
        // goDepositAlipayExclusive then picks the fragment; otherwise the apply fragment opens
        // with the response.
        if (resp == null) {
            presenter.getMemberDWAliPayInfoByAccountID();
        } else {
            replaceFragment(DepositAlipayExclusiveApplyFragment.newInstance(1001, resp));
        }
    }

    @Override
    public void goDepositAlipayQrFragment(GetMemberDepositLogAilPayToBankCardByAccountIDResp response) {
        // Lets the transfer child fragment move the container on to the QR fragment with its
        // response.
        replaceFragment(DepositAlipayQrFragment.newInstance(response));
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Hands the presenter to initLifecycleDelegates so the base fragment can drive its
        // lifecycle.
        return initLifecycleDelegates(presenter);
    }

    /**
     * ActivityForResult 統一的回傳點
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == REQ_ALIPAY_BIND_FRAGMENT) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Applies only the selected half of updateUI's styling, without first dimming the
                // other options, and then shows the exclusive account fragment for deposit type 0.
                llAlipayExclusive.setBackgroundResource(R.drawable.btn_deposit_selected_background);
                llAlipayExclusive.getChildAt(0).setAlpha(1f);
                tvAlipayExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));
                replaceFragment(DepositAlipayExclusiveFragment.newInstance(KuCache.getInstance().getDepositTypeValue(0)));
            }
        }
    }
}
