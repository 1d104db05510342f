/*
 * Runs the exclusive WeChat deposit form as a child of a fragment that must implement
 * OnFragmentInteractionListener. When the view is created, it queues a loading dialog and a
 * deposit-log lookup, and updateWeixinLog forwards any log it gets to a transfer screen.
 * Submitting an amount starts a payment lookup. updatePayment uses the first payment item to start
 * creating a deposit log and keeps that item's parameter1 as the QR path, which
 * updateCreateResponse passes to the transfer screen.
 */
package net.ku.ku.activity.deposit.fragment.wechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.response.CreateMemberDepositLogResp;
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;

/**
 * 微信(專屬)
 */
public class DepositWechatExclusiveFragment extends BaseDepositFragment implements View.OnClickListener {

	private OnFragmentInteractionListener mListener;
	private DepositWechatExclusiveFragmentPresenter presenter = new DepositWechatExclusiveFragmentPresenter(this);

	/**
	 * Written by updatePayment and read by updateCreateResponse. It stays null if no non-empty
	 * payment list has arrived first.
	 */
	private String qrCodeFilePath;

	public DepositWechatExclusiveFragment() {
		// Required empty public constructor
	}

	public static DepositWechatExclusiveFragment newInstance(DepositTypeValue depositTypeValue) {
		DepositWechatExclusiveFragment fragment = new DepositWechatExclusiveFragment();
		Bundle args = new Bundle();
		args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
		args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
		args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds mListener to the parent fragment, so this fragment works only as a child of one
		// that implements the interface; otherwise it throws.
		onAttachFragment(getParentFragment()); // 取得父層Fragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_deposit_wechat_exclusive, container, false);
		initBaseView(view, false);
		initView(view);

		// The task is queued under this class, and onDestroyView removes entries for the same
		// class, so work still pending when the view goes away can be dropped.
		KuAppStateUtilKt.getInstance().addQueue(() -> {
					KuDialogHelper.INSTANCE.showLoadingDialog();
					presenter.getMemberDepositLogWeixinByAccountID(8);
				}
				, getClass(), "onCreateView");

		return view;
	}

	private void initView(View view) {
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TermsAdapter termAdapter = new TermsAdapter(getResources().getStringArray(R.array.deposit_wechat_exclusive_terms));
		rvTerms.setAdapter(termAdapter);
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
		// Android also calls this when a child fragment of this fragment is attached, and the same
		// check then applies to that child.
		if (childFragment instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) childFragment;
		} else {
			throw new RuntimeException(childFragment.toString()
				+ " must implement OnFragmentInteractionListener");
		}
	}

	public interface OnFragmentInteractionListener {
		void goDepositWechatTransferFragment(DepositWechatTransferFragment fragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				doSubmit();
				break;
		}
	}

	// 計算存款金額提交
	private void doSubmit() {
		// Empty input is ignored. Otherwise the text must be a whole number: "100" becomes 100,
		// but "100.5" makes parseInt throw.
		if (tvDepositAmount.getText().length() > 0) {
			KuDialogHelper.INSTANCE.showLoadingDialog();
			presenter.getPayment(8, Integer.parseInt(tvDepositAmount.getText().toString()));
		}
	}

	// 更新微信資料
	public void updateWeixinLog(GetMemberDepositLogWeixinResp resp) {
		// A null response only closes the loading dialog. Otherwise the transfer screen opens with
		// the response's QR path and the first-time flag false. The amount goes through
		// Float.toString, so 100 shows as "100.0".
		if (resp != null) {
			mListener.goDepositWechatTransferFragment(DepositWechatTransferFragment.newInstance(resp.getPayeeAccountName(), Float.toString(resp.getDepositAmount()), resp.getQRCodeFilePath(), false));
		}
		KuDialogHelper.INSTANCE.dismissLoadingDialog();
	}

	// 創立成功
	public void updateCreateResponse(CreateMemberDepositLogResp resp) {
		// Passes true as the first-time flag so the transfer screen shows its submit dialog. It
		// uses the QR path kept by updatePayment rather than anything in resp.
		mListener.goDepositWechatTransferFragment(DepositWechatTransferFragment.newInstance(resp.getPayeeAccountName(), Float.toString(resp.getDepositAmount()), qrCodeFilePath, true));
		KuDialogHelper.INSTANCE.dismissLoadingDialog();
	}

	// 取得payment成功
	public void updatePayment(List<GetPaymentResItem> list) {
		// An empty list ends the flow by closing the dialog. A non-empty one keeps the dialog
		// open, reads the amount from the field again at this moment and uses only the first item.
		if (list.size() > 0) {
			presenter.createMemberDepositLogWeixin(Integer.parseInt(tvDepositAmount.getText().toString()), list.get(0));
			qrCodeFilePath = list.get(0).getParameter1();
		} else {
			KuDialogHelper.INSTANCE.dismissLoadingDialog();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		KuAppStateUtilKt.getInstance().removeQueue(getClass());
	}

	@Override
	public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
		return initLifecycleDelegates(presenter);
	}
}
