/*
 * Runs the cloud-pass deposit step, which has an amount input form and a transfer panel that shows
 * a QR code and the amount. After the view is created, a queued presenter lookup asks for an
 * existing account-book entry. updateAccountBookLog shows the input form when the lookup returns
 * null and passes any other result to updateCreateResponse. Submitting a valid amount shows the
 * loading dialog and asks the presenter to create a deposit. updateCreateResponse dismisses that
 * dialog, shows the transfer panel and swaps the terms list for the QR-code terms.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;

public class DepositThirdpartCloudPassFragment extends BaseDepositFragment implements View.OnClickListener {

    private int functionType;
    private int cashFlowType;
    private int depositType;
    private LinearLayout llInput;
    private LinearLayout llTransfer;
    private LinearLayout llQRCode;
    private AppCompatImageView imgQRCode;
    private AppCompatTextView tvAmount;
    private AppCompatButton btnInquire;

    private DepositCloudPassFragmentPresenter presenter;

    private TermsAdapter termsAdapter;

    /**
     * Only the three integers from the DepositTypeValue go into the arguments Bundle, so the
     * fragment keeps them when it is recreated without holding the object itself.
     */
    public static DepositThirdpartCloudPassFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositThirdpartCloudPassFragment fragment = new DepositThirdpartCloudPassFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE",        depositTypeValue.getFunctionType());
        args.putInt("CASH_FLOW_TYPE",       depositTypeValue.getCashFlowType());
        args.putInt("DEPOSIT_TYPE",         depositTypeValue.getDepositType());
        fragment.setArguments(args);
        return fragment;
    }

    public DepositThirdpartCloudPassFragment() {
        // The presenter is built here so it exists before onCreate and onCreateView forward
        // lifecycle calls to it, and before getFragmentPresenterDelegates registers it.
        presenter = new DepositCloudPassFragmentPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.onCreate();

        // A fragment built without newInstance has no arguments, so the three type fields stay 0.
        if (getArguments() != null) {
            functionType                    = getArguments().getInt("FUNCTION_TYPE");
            cashFlowType                    = getArguments().getInt("CASH_FLOW_TYPE");
            depositType                     = getArguments().getInt("DEPOSIT_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter.onCreateView();
        View view =  inflater.inflate(R.layout.fragment_deposit_thirdpart_cloudpass, container, false);
        // initView sets a listener on btnSubmit, which this class inherits and never looks up
        // itself, so it has to run after initBaseView.
        initBaseView(view, false);
        initView(view);
        // The lookup is queued under this class and "onCreateView"; onDestroyView removes the
        // queue entries under the same class key.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            presenter.getMemberDepositLogAccountBookByAccountID();
        }, getClass(), "onCreateView");
        return view;
    }

    private void initView(View view) {
        btnSubmit.setOnClickListener(this);
        llInput = view.findViewById(R.id.llInput);
        llTransfer = view.findViewById(R.id.llTransfer);
        llQRCode = view.findViewById(R.id.llQRCode);
        imgQRCode = view.findViewById(R.id.imgQRCode);
        tvAmount = view.findViewById(R.id.tvAmount);
        btnInquire = view.findViewById(R.id.btnInquire);
        btnInquire.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated();

        // The adapter starts with the input-form terms and is created here, after onCreateView, so
        // the inherited rvTerms already exists.
        termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_thirdpart_cloudpass_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cast assumes the host context is MainActivityKt, which then switches to the
            // record screen.
            case R.id.btnInquire:
                ((MainActivityKt)getContext()).changeFragment("KU_INDEX_RECORD");
                break;
            case R.id.btnSubmit:
                // An empty field does nothing. A failed range check also sends no request and
                // shows no dialog here.
                if (tvDepositAmount.getText().length() > 0) {
                    BigDecimal amount = new BigDecimal(tvDepositAmount.getText().toString());
                    // The amount is accepted when min <= amount <= max, or when the max's int
                    // value is 0 and amount >= min, so a zero max removes the upper bound. With
                    // min 100 and max 5000, 6000 is rejected; with max 0, 6000 is accepted.
                    if ((amount.compareTo(getMinDepositAmount()) >= 0 &&
                            amount.compareTo(getMaxDepositAmount()) <= 0) ||
                            (getMaxDepositAmount().intValue() == 0 && amount.compareTo(getMinDepositAmount()) >= 0)) {
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        // intValue drops any fraction, so an entry of 150.75 is sent as 150.
                        presenter.CreateMemberDepositLogUnionPay(amount.intValue());
                    }
                }
                break;
        }
    }

    public void updateAccountBookLog(GetMemberDepositLogAccountBookResp resp) {
        // A null response means there is no existing entry, so the loading dialog is cleared and
        // the input form stays on screen.
        if (resp == null) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            llInput.setVisibility(View.VISIBLE);
            llTransfer.setVisibility(View.GONE);
        } else {
            updateCreateResponse(resp);
        }
    }

    public void updateCreateResponse(GetMemberDepositLogAccountBookResp resp) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        llInput.setVisibility(View.GONE);
        llTransfer.setVisibility(View.VISIBLE);
        // Glide loads the QR image from the response path into imgQRCode.
        Glide.with(getContext()).load(resp.getQRCodeFilePath()).into(imgQRCode);
        llQRCode.setVisibility(View.VISIBLE);
        BigDecimal amount = new BigDecimal(resp.getDepositAmount());
        // The amount string is parsed as a BigDecimal and shown truncated to an int, so "300.50"
        // is displayed as "300".
        tvAmount.setText(String.valueOf(amount.intValue()));
        // The QR-code terms replace the input terms. When upload is open in KuCache, the upload
        // tip is added with 2 passed as its position.
        termsAdapter.setDataList(getContext().getResources().getStringArray(R.array.deposit_cloudpass_qrcode_terms));
        if (KuCache.getInstance().isUploadOpen()) {
            termsAdapter.addTerm(getContext().getResources().getString(R.string.deposit_upload_tip), 2);
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Hands the presenter to the base class so it receives the fragment's lifecycle events.
        return initLifecycleDelegates(presenter);
    }
}
