/*
 * Hosts two WeChat deposit options, online (cache entry 4) and exclusive (cache entry 3), and
 * swaps the matching child fragment into flWechat. initView reads each entry's status from
 * KuCache: 0 hides the option and 2 covers it with a maintenance panel. onActivityCreated then
 * picks a default, choosing online only when its status is 1. Clicking an option restyles both
 * tabs and replaces the child. The exclusive child calls goDepositWechatTransferFragment to put
 * its transfer screen in the same container, and updateWeixinLog picks a tab from a log response
 * and closes the loading dialog.
 */
package net.ku.ku.activity.deposit.fragment.wechat;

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

import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.value.Constant;

/**
 * 微信
 */
public class DepositWechatFragment extends BaseFragment implements View.OnClickListener, DepositWechatExclusiveFragment.OnFragmentInteractionListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
 	private OnFragmentInteractionListener mListener;
    /**
     * Created with this fragment and registered with the base lifecycle through
     * getFragmentPresenterDelegates.
     */
    private DepositWechatFragmentPresenter presenter = new DepositWechatFragmentPresenter(this);

	// UI Object
	private RelativeLayout rlWechatOnlineLayout, rlWechatExclusiveLayout;
	private LinearLayout llWechatOnline, llWechatExclusive;
	private TextView tvWechatOnline, tvWechatExclusive;
	private LinearLayout llTemp1;
	private RelativeLayout rlWechatOnlineMaintain, rlWechatExclusiveMaintain;
	private AppCompatTextView tvWechatOnlineMaintain, tvWechatExclusiveMaintain;

    public DepositWechatFragment() {
        // Required empty public constructor
    }

    public static DepositWechatFragment newInstance(String param1, String param2) {
        DepositWechatFragment fragment = new DepositWechatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deposit_wechat, container, false);
		initView(view);
        return view;
    }

    @Override
    public void onResume() {
		super.onResume();
		// The title is set again on every resume, and only when a base listener is present.
		if (getBaseListener() != null) {
			getBaseListener().updateActionBar(R.string.deposit_wechat);
		}
	}

	private void initView(View view) {
		rlWechatOnlineLayout = view.findViewById(R.id.rlWechatOnlineLayout);
		rlWechatExclusiveLayout = view.findViewById(R.id.rlWechatExclusiveLayout);
		llWechatOnline = view.findViewById(R.id.llWechatOnline);
		llWechatOnline.setOnClickListener(this);
		llWechatExclusive = view.findViewById(R.id.llWechatExclusive);
		llWechatExclusive.setOnClickListener(this);
		tvWechatOnline = view.findViewById(R.id.tvWechatOnline);
		tvWechatExclusive = view.findViewById(R.id.tvWechatExclusive);
		llTemp1 = view.findViewById(R.id.llTemp1);
		rlWechatOnlineMaintain = view.findViewById(R.id.rlWechatOnlineMaintain);
		tvWechatOnlineMaintain = view.findViewById(R.id.tvWechatOnlineMaintain);
		tvWechatOnlineMaintain.setOnClickListener(this);
		rlWechatExclusiveMaintain = view.findViewById(R.id.rlWechatExclusiveMaintain);
		tvWechatExclusiveMaintain = view.findViewById(R.id.tvWechatExclusiveMaintain);
		tvWechatExclusiveMaintain.setOnClickListener(this);

		// 通道關或維修顯示與否
		if (KuCache.getInstance().getDepositTypeValue(4).getStatus() == 0) {
			// Status 0 for entry 4 removes the whole online option and shows llTemp1. A status
			// other than 0 or 2 leaves the layout as inflated.
			rlWechatOnlineLayout.setVisibility(View.GONE);
			llTemp1.setVisibility(View.VISIBLE);
		} else if (KuCache.getInstance().getDepositTypeValue(4).getStatus() == 2) {
			// Status 2 shows the maintenance overlay. Its notice link appears only when
			// getCreateTimeForMaintain is non-empty.
			rlWechatOnlineMaintain.setVisibility(View.VISIBLE);
			tvWechatOnlineMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(4).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
		}

		if (KuCache.getInstance().getDepositTypeValue(3).getStatus() == 0) {
			// Entry 3 follows the same rules as entry 4, so llTemp1 is shown if either option is
			// closed.
			rlWechatExclusiveLayout.setVisibility(View.GONE);
			llTemp1.setVisibility(View.VISIBLE);
		} else if (KuCache.getInstance().getDepositTypeValue(3).getStatus() == 2) {
			rlWechatExclusiveMaintain.setVisibility(View.VISIBLE);
			tvWechatExclusiveMaintain.setVisibility(KuCache.getInstance().getDepositTypeValue(3).getCreateTimeForMaintain().isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// After the base setup, one option is chosen by default: online when llWechatOnline is
		// visible and entry 4 has status 1, otherwise exclusive. getVisibility reports only the
		// view's own flag, so hiding rlWechatOnlineLayout does not make it false. The status check
		// is what rules out a closed online option or one under maintenance.
		super.onActivityCreated(savedInstanceState);

		// 選哪個通道預設
		if (llWechatOnline.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(4).getStatus() == 1) {
			// 微信一
			llWechatOnline.callOnClick();
		} else {
			// 微信二
			llWechatExclusive.callOnClick();
		}
    }

	private void replaceFragment(Fragment fragment) {
		try {
			// commit throws IllegalStateException once the state has been saved. The fallback
			// still performs the swap, but the change may be lost if that saved state is restored.
			getChildFragmentManager().beginTransaction().replace(R.id.flWechat, fragment).commit();
		} catch (IllegalStateException e) {
			Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", e);
			getChildFragmentManager().beginTransaction().replace(R.id.flWechat, fragment).commitAllowingStateLoss();
		}
	}

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

	public interface OnFragmentInteractionListener {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llWechatExclusive:
				// A click on the exclusive option is ignored while it is under maintenance. If the
				// default choice falls through to it, the container keeps whatever it held before,
				// possibly nothing.
				if (KuCache.getInstance().getDepositTypeValue(3).getStatus() == 2) return;

				// The chosen tab gets the selected background, full alpha on its first child and
				// the 2782d7 text colour. The other tab is dimmed to 0.6 alpha with grey text.
				llWechatOnline.setBackgroundResource(R.drawable.btn_deposit_option_background);
				llWechatOnline.getChildAt(0).setAlpha(0.6f);
				llWechatExclusive.setBackgroundResource(R.drawable.btn_deposit_selected_background);
				llWechatExclusive.getChildAt(0).setAlpha(1.0f);
				tvWechatOnline.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));
				tvWechatExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));

				// A new exclusive fragment is built from the current cache entry on every click,
				// so selecting this tab again replaces any transfer screen shown in the container.
				replaceFragment(DepositWechatExclusiveFragment.newInstance(KuCache.getInstance().getDepositTypeValue(3)));
				break;
			case R.id.llWechatOnline:
				// The online option has the same maintenance guard.
				if (KuCache.getInstance().getDepositTypeValue(4).getStatus() == 2) return;

				llWechatOnline.setBackgroundResource(R.drawable.btn_deposit_selected_background);
				llWechatOnline.getChildAt(0).setAlpha(1.0f);
				llWechatExclusive.setBackgroundResource(R.drawable.btn_deposit_option_background);
				llWechatExclusive.getChildAt(0).setAlpha(0.6f);
				tvWechatOnline.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2782d7));
				tvWechatExclusive.setTextColor(ContextCompat.getColor(getContext(), R.color.color_898989));

				replaceFragment(DepositWechatOnlineFragment.newInstance(KuCache.getInstance().getDepositTypeValue(4)));
				break;
			// Both maintenance links cast the context to MainActivityKt, so this fragment must be
			// hosted by that activity.
			case R.id.tvWechatOnlineMaintain:
				((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(4));
				break;
			case R.id.tvWechatExclusiveMaintain:
				((MainActivityKt)getContext()).showDepositNewsDialog(KuCache.getInstance().getDepositTypeValue(3));
				break;
		}
	}

	// 微信專屬click跳轉交易成功
	@Override
	public void goDepositWechatTransferFragment(DepositWechatTransferFragment fragment) {
		// Uses the same container as the tabs, so the transfer screen takes the place of the
		// exclusive form.
		replaceFragment(fragment);
	}

	// 接GetMemberDepositLogWeixinByAccountID回來的回應
	public void updateWeixinLog(GetMemberDepositLogWeixinResp resp) {

		// A non-null response selects the exclusive tab. A null one repeats the default choice
		// made in onActivityCreated.
		if (resp != null) {
			llWechatExclusive.callOnClick();
		} else {
			if (llWechatOnline.getVisibility() == View.VISIBLE && KuCache.getInstance().getDepositTypeValue(4).getStatus() == 1) {
				// 微信一
				llWechatOnline.callOnClick();
			} else {
				// 微信二
				llWechatExclusive.callOnClick();
			}
		}
		// The loading dialog is closed in both cases.
		KuDialogHelper.INSTANCE.dismissLoadingDialog();
	}

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }
}
