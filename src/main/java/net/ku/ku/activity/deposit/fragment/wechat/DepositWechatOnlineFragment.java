/*
 * Shows the online WeChat deposit form. It fills in the amount limits for its deposit type from
 * KuCache and shows a terms list. On submit, it hands the typed amount and request details to the
 * host activity's web deposit page.
 */
package net.ku.ku.activity.deposit.fragment.wechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

/**
 * 微信(線上)
 */
public class DepositWechatOnlineFragment extends BaseDepositFragment implements View.OnClickListener {

	public DepositWechatOnlineFragment() {
		// Required empty public constructor
	}

	/**
	 * Copies the three codes of depositTypeValue into the arguments under fixed keys, so the value
	 * must not be null.
	 */
	public static DepositWechatOnlineFragment newInstance(DepositTypeValue depositTypeValue) {
		DepositWechatOnlineFragment fragment = new DepositWechatOnlineFragment();
		Bundle args = new Bundle();
		args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
		args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
		args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_deposit_wechat_online, container, false);
		initBaseView(view, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		btnSubmit = view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		// 找到自己的限制
		for (MemberCashFlowLimitResp resp : KuCache.getInstance().getMemberCashFlowLimitList()) {
			// The first cached limit whose deposit type equals DEPOSIT_TYPE, parsed as an int,
			// supplies both bounds. If none matches, the bounds keep their earlier values.
			if (resp.getDepositType() == Integer.parseInt(DEPOSIT_TYPE)) {
				// Both bounds are cut to two decimals, rounding down, so 100.567 becomes 100.56.
				minDepositAmount = resp.getRawLowlimitAmount().setScale(2, BigDecimal.ROUND_DOWN);
				maxDepositAmount = resp.getRawHighlimitAmount().setScale(2, BigDecimal.ROUND_DOWN);
				maxDepositAmount.setScale(2, BigDecimal.ROUND_DOWN);
				break;
			}
		}
		// 如果上限為0
		if (maxDepositAmount.intValue() == 0) {
			// intValue truncates, so a maximum of 0.00 or of 0.50 counts as no upper limit and
			// only the minimum is shown. Otherwise the hint reads like "100.00 ∼ 5000.00".
			tvDepositAmount.setHint(String.format(getString(R.string.deposit_more_than_amount_hint), getMinDepositAmount()));
		} else
			tvDepositAmount.setHint(minDepositAmount + " ∼ " + maxDepositAmount);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TermsAdapter termAdapter = new TermsAdapter(getResources().getStringArray(R.array.deposit_wechat_online_terms));
		rvTerms.setAdapter(termAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				doSubmit();
				break;
		}
	}

	@Override
	public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
		// No presenter is registered, unlike the exclusive form.
		return initLifecycleDelegates();
	}

	private void doSubmit() {
		// Empty input is ignored. Otherwise the text is passed as typed, with an empty BankCodeID,
		// the deposit and function types as strings and the token saved in shared preferences. The
		// context is cast to MainActivityKt, so that activity must host this fragment.
		if (tvDepositAmount.getText().length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("Amt", tvDepositAmount.getText().toString());
			bundle.putString("BankCodeID", "");
			bundle.putString("DepositType", DEPOSIT_TYPE);
			bundle.putString("FunctionType", "" + FUNCTION_TYPE);
			bundle.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
			bundle.putBoolean("IsAutoScan", false);
			((MainActivityKt) getContext()).goDepositWebPage(bundle);
		}
	}

	public interface OnFragmentInteractionListener {
	}
}
