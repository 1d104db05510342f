/*
 * Shows a QR code for an Alipay-to-bank-card deposit. newInstance copies the deposit amount and a
 * Base64 QR image string from the server response into arguments, and onCreate reads them back.
 * onCreateView decodes the string to a Bitmap through Html2QRcodeLink and shows it beside the
 * amount. onActivityCreated appends three numbered terms, and the inquire button switches a
 * MainActivityKt host to the record screen. Having no presenter, the fragment returns an empty
 * delegate array.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.fragment.cn.util.DepositTermUtil;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.Html2QRcodeLink;

public class DepositAlipayQrFragment extends BaseFragment implements View.OnClickListener {
    private static final String QR_BASE_64_STR = "qr64BaseStr";
    private static final String DEPOSIT_AMOUNT = "depositAmount";

    /**
     * These keep their defaults of 0 and null when the fragment has no arguments.
     */
    private float depositAmount;
    private String qrBase64Str;
    private LinearLayout llTerms;

    public static DepositAlipayQrFragment newInstance(GetMemberDepositLogAilPayToBankCardByAccountIDResp resp) {
        DepositAlipayQrFragment fragment = new DepositAlipayQrFragment();
        Bundle args = new Bundle();
        args.putFloat(DEPOSIT_AMOUNT, resp.getDepositAmount());
        args.putString(QR_BASE_64_STR, resp.getQRCodeBase64Str());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            depositAmount = getArguments().getFloat(DEPOSIT_AMOUNT);
            qrBase64Str = getArguments().getString(QR_BASE_64_STR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_qr, container, false);

        view.findViewById(R.id.btnInquire).setOnClickListener(this);
        llTerms = view.findViewById(R.id.llTerms);
        AppCompatImageView imgQRCode = view.findViewById(R.id.imgQRCode);
        AppCompatTextView tvAmount = view.findViewById(R.id.tvAmount);
        // The float is cast to int, which drops the fraction: 100.75 is shown as "100".
        tvAmount.setText(String.valueOf((int) depositAmount));
        // setPadding takes raw pixels, so this is 10 px on every side, not 10 dp.
        int padding = 10;
        Bitmap bitmap = Html2QRcodeLink.convertBase64toImg(qrBase64Str);
        imgQRCode.setImageBitmap(bitmap);
        imgQRCode.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // llTerms is assigned in onCreateView, which runs before onActivityCreated; the terms are
        // numbered 1 to 3 and built with llTerms' own context.
        llTerms.addView(DepositTermUtil.getTermItem(1,getContext().getString(R.string.deposit_alipay_qr_term_1), llTerms.getContext()));
        llTerms.addView(DepositTermUtil.getTermItem(2,getContext().getString(R.string.deposit_alipay_qr_term_2), llTerms.getContext()));
        llTerms.addView(DepositTermUtil.getTermItem(3,getContext().getString(R.string.deposit_alipay_qr_term_3), llTerms.getContext()));
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (view.getId() == R.id.btnInquire) {
            // Only a MainActivityKt host can switch screens; under any other host the tap is
            // ignored.
            if (activity != null && activity instanceof MainActivityKt) {
                ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
            }
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // No presenter, so the base class gets nothing to drive through the lifecycle.
        return new FragmentPresenter<?>[0];
    }
}
