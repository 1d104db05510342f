/*
 * Displays the payee name, amount and QR image for a WeChat transfer, all taken from the arguments
 * written by newInstance, along with a terms list. When opened with the first-time flag, it shows
 * a submit dialog that cannot be cancelled and then clears the flag in its arguments. The inquire
 * button switches the host activity to its record page. It registers no presenter.
 */
package net.ku.ku.activity.deposit.fragment.wechat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;

public class DepositWechatTransferFragment extends BaseFragment {

	// UI Object
	private TextView tvNickname, tvAmount;
	private RecyclerView rvTerms;
	private ImageView imgQRCode;
	private AppCompatButton btnInquire;

	private OnFragmentInteractionListener mListener;
	private static final String ARG_ACCOUNT_NAME = "accountName";
	private static final String ARG_AMOUNT = "amount";
	private static final String ARG_QRCODE_FILE_PATH = "QRCodeFilePath";
	private static final String ARG_FIRST_TIME = "firstTime";
	private String nickname, amount, qrCodeFilePath;
	private boolean isFirstTime;

	public DepositWechatTransferFragment() {
		// Required empty public constructor
	}

	/**
	 * The amount is shown exactly as given, so callers format it. qrCodeFilePath is handed to
	 * Glide as the image source.
	 */
	public static DepositWechatTransferFragment newInstance(String nickname, String amount, String qrCodeFilePath, boolean isFirstTime) {
		DepositWechatTransferFragment fragment = new DepositWechatTransferFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACCOUNT_NAME, nickname);
		args.putString(ARG_AMOUNT, amount);
		args.putString(ARG_QRCODE_FILE_PATH, qrCodeFilePath);
		args.putBoolean(ARG_FIRST_TIME, isFirstTime);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, all three strings stay null and the first-time dialog is not shown.
		if (getArguments() != null) {
			nickname = getArguments().getString(ARG_ACCOUNT_NAME);
			amount = getArguments().getString(ARG_AMOUNT);
			qrCodeFilePath = getArguments().getString(ARG_QRCODE_FILE_PATH);
			isFirstTime = getArguments().getBoolean(ARG_FIRST_TIME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_deposit_wechat_transfer, container, false);
		initView(view);
		// The flag is cleared in both the field and the arguments. A later view of this same
		// fragment, such as after returning from the back stack or being re-created from saved
		// state, then does not show the dialog again.
		if (isFirstTime) {
			showWechatDepositDialog();
			isFirstTime = false;
			// isFirstTime can be true only when arguments exist, so getArguments is not null here.
			getArguments().putBoolean(ARG_FIRST_TIME, isFirstTime);
		}
		return view;
	}

	private void initView(View view) {
		tvNickname = view.findViewById(R.id.tvNickname);
		tvAmount = view.findViewById(R.id.tvAmount);
		rvTerms = view.findViewById(R.id.rvTerms);
		imgQRCode = view.findViewById(R.id.imgQRCode);
		btnInquire = view.findViewById(R.id.btnInquire);
		btnInquire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();

				if (activity != null) {
					// Does nothing if the fragment is detached or the host is another type of
					// activity.
					if (activity instanceof MainActivityKt) ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
				}
			}
		});
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvNickname.setText(nickname);
		tvAmount.setText(amount);

		rvTerms.setHasFixedSize(true);
		rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
		// Glide.with(this) ties the load to this fragment's lifecycle, so the request stops when
		// the fragment is destroyed.
		Glide.with(this).load(qrCodeFilePath).into(imgQRCode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TermsAdapter termAdapter = new TermsAdapter(getResources().getStringArray(R.array.deposit_wechat_transfer_terms));

		// When KuCache reports upload as open, an extra tip is added to the terms with the
		// argument 2 before the adapter is attached.
		if (KuCache.getInstance().isUploadOpen()) {
			termAdapter.addTerm(getContext().getResources().getString(R.string.deposit_upload_tip), 2);
		}
		rvTerms.setAdapter(termAdapter);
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

	public interface OnFragmentInteractionListener {

	}

	// 顯示微信轉帳提交提示
	private void showWechatDepositDialog() {
		// The dialog can be closed only through its submit button. Back presses and touches
		// outside are disabled, and the window dims what lies behind it by half.
		final Dialog dialog = new Dialog(getContext(), R.style.defaultDialogStyle);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.5f);
		}
		dialog.setContentView(R.layout.dialog_wechat_exclusive_submit);

		final TextView tvAmt = dialog.findViewById(R.id.tvAmount);
		final Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
		tvAmt.setText(amount);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// After the dialog closes, a blocking message is shown, built from this fragment
				// and the submit message string.
				KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(DepositWechatTransferFragment.this, R.string.deposit_submit_message));
			}
		});
		dialog.show();
	}

	@Override
	public  FragmentPresenter<?>[]getFragmentPresenterDelegates(){
		// The empty array means no presenters join the base lifecycle.
		return  new FragmentPresenter<?>[0];
	}
}
