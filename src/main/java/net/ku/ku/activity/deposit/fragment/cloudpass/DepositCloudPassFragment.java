/*
 * Cloud-pass deposit host that shows one card-pay option for deposit type 15 and swaps child pages
 * in the R.id.fl container. The cached status of type 15 drives the option's look: 0 hides it and
 * shows llTemp1, and 2 overlays a maintenance notice. With status 1, a queued task opens the
 * card-pay form automatically. As the card-pay child's listener, this fragment replaces that form
 * with the DepositRecordFragment it is handed, in the same container.
 */
package net.ku.ku.activity.deposit.fragment.cloudpass;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.value.Constant;

public class DepositCloudPassFragment extends BaseFragment implements View.OnClickListener, DepositCloudPassCardPayFragment.OnFragmentInteractionListener{

    private RelativeLayout rlCardPayLayout;
    private LinearLayout llCardPay;
    private TextView tvCardPay;
    private RelativeLayout rlCardPayMaintain;
    private AppCompatTextView tvCardPayMaintain;
    private LinearLayout llTemp1;

    public static DepositCloudPassFragment newInstance() {
        return new DepositCloudPassFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DepositCloudPassFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_cloudpass, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        rlCardPayLayout = view.findViewById(R.id.rlCardPayLayout);
        llCardPay = view.findViewById(R.id.llCardPay);
        llCardPay.setOnClickListener(this);
        tvCardPay = view.findViewById(R.id.tvCardPay);
        rlCardPayMaintain = view.findViewById(R.id.rlCardPayMaintain);
        tvCardPayMaintain = view.findViewById(R.id.tvCardPayMaintain);
        tvCardPayMaintain.setOnClickListener(this);
        llTemp1 = view.findViewById(R.id.llTemp1);

        boolean isShowTemp = false;

        // Status 0 hides the whole card-pay layout and flags the llTemp1 placeholder. Status 2
        // shows the maintenance overlay, with the notice link only when getCreateTimeForMaintain
        // is non-empty. Any other status leaves the layout as inflated.
        if (KuCache.getInstance().getDepositTypeValue(15).getStatus() == 0) {
            rlCardPayLayout.setVisibility(View.GONE);
            isShowTemp = true;
        }else{
            if(KuCache.getInstance().getDepositTypeValue(15).getStatus() == 2){
                rlCardPayMaintain.setVisibility(View.VISIBLE);
                tvCardPayMaintain.setVisibility(!KuCache.getInstance().getDepositTypeValue(15).getCreateTimeForMaintain().isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        if(isShowTemp)
            llTemp1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queued under this class's key and removed in onDestroyView. When the option is visible
        // and the status is 1, it clicks the option in code, which opens the card-pay form without
        // a tap.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            if (llCardPay.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(15).getStatus() == 1) {
                llCardPay.callOnClick();
            }
        }, getClass(), "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base listener may be absent, so the title update is guarded.
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.deposit_thirdpart_cloudpass);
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

    private OnFragmentInteractionListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCardPay:
                // A tap during status 2 does nothing. Otherwise the option is highlighted and a
                // new card-pay form for type 15 replaces the container's content.
                if(KuCache.getInstance().getDepositTypeValue(15).getStatus() != 2) {
                    updateUI(llCardPay, tvCardPay);
                    replaceFragment(DepositCloudPassCardPayFragment.newInstance(KuCache.getInstance().getDepositTypeValue(15)));
                }
                break;
            case R.id.tvCardPayMaintain:
                ((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(15));
                break;

        }
    }

    /**
     * First resets the single option to its unselected look: background, first child at 0.6 alpha
     * and colour 898989. It then applies the selected look to the given views; called with
     * llCardPay and tvCardPay, the second step wins and the option ends up selected.
     */
    private void updateUI(LinearLayout llView, TextView tvView) {
        llCardPay.setBackgroundResource(R.drawable.btn_deposit_option_background);
        llCardPay.getChildAt(0).setAlpha(0.6f);
        tvCardPay.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));

        llView.setBackgroundResource(R.drawable.btn_deposit_selected_background);
        llView.getChildAt(0).setAlpha(1.0f);
        tvView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * commit throws IllegalStateException once the host has saved its state. The fallback commits
     * with commitAllowingStateLoss, so the change can be lost if that state is later restored.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            getChildFragmentManager().beginTransaction().replace(R.id.fl, fragment).commit();
        } catch (IllegalStateException e) {
            String logContent = "Fragment may called onSaveInstanceState.";
            Constant.LOGGER.debug(logContent, e);
            getChildFragmentManager().beginTransaction().replace(R.id.fl, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void goDepositWebAccountFragment(DepositRecordFragment depositRecordFragment) {
        replaceFragment(depositRecordFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {

        // This fragment has no presenter, so it returns an empty delegate array.
        return new FragmentPresenter<?>[0];
    }
}
