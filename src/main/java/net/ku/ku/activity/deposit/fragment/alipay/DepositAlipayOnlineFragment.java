/*
 * Alipay online deposit screen. The user enters an amount in the inherited deposit form, and
 * tapping submit shows the loading dialog and asks the presenter for QR-code settings. The public
 * updateQrCodeSetting then hides the loader and packs the amount, deposit and function types,
 * stored token and an auto-scan flag into a Bundle. It opens the deposit web page through the
 * host, so the host context must be a MainActivityKt. Afterwards the amount field and the custom
 * keyboard are reset, so a return to this screen starts empty.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class DepositAlipayOnlineFragment extends BaseDepositFragment implements View.OnClickListener {
    /**
     * Built with this fragment and handed to initLifecycleDelegates in
     * getFragmentPresenterDelegates, so the base class's lifecycle delegation reaches it.
     */
    private DepositAlipayOnlineFragmentPresenter presenter = new DepositAlipayOnlineFragmentPresenter(this);

    /**
     * The three type codes are stored as fragment arguments rather than fields, because arguments
     * are kept when Android recreates the fragment.
     */
    public static DepositAlipayOnlineFragment newInstance(DepositTypeValue depositValueTypeObj) {
        DepositAlipayOnlineFragment fragment = new DepositAlipayOnlineFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE", depositValueTypeObj.getFunctionType());
        args.putInt("CASH_FLOW_TYPE", depositValueTypeObj.getCashFlowType());
        args.putInt("DEPOSIT_TYPE", depositValueTypeObj.getDepositType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_online, container, false);
        // initView uses the inherited btnSubmit, so it runs after initBaseView(view, false).
        initBaseView(view, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The terms text comes from a string-array resource and is bound once the view exists.
        TermsAdapter adapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_online_amount_terms));
        rvTerms.setAdapter(adapter);
    }
    private void showWechatDepositDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.defaultDialogStyle);
        dialog.setContentView(R.layout.dialog_wechat_exclusive_submit);
        LinearLayout btnClose = dialog.findViewById(R.id.llDialogClose);
        TextView txtAmt = dialog.findViewById(R.id.tvAmount);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        txtAmt.setText(tvDepositAmount.getText().toString());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled, and only when ClickUtil.isFastRequest(1000) returns
        // true; otherwise the tap does nothing.
        if (view.getId() == R.id.btnSubmit && ClickUtil.isFastRequest(1000)) {
            doSubmit();
        }
    }

    private void doSubmit() {

        // An empty amount makes submit a no-op: no loader is shown and no request is made.
        if (tvDepositAmount.getText().length() > 0) {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getQrCodeSetting();
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    /**
     * Closes the loading dialog shown by doSubmit and navigates with the current amount; isAlipay
     * travels to the web page as the IsAutoScan flag.
     */
    public void updateQrCodeSetting(boolean isAlipay) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("Amt", tvDepositAmount.getText().toString());
        bundle.putString("BankCodeID", "");
        bundle.putString("DepositType", DEPOSIT_TYPE);
        // DEPOSIT_TYPE is already a String, while FUNCTION_TYPE is turned into one by
        // concatenating with "".
        bundle.putString("FunctionType", FUNCTION_TYPE + "");
        bundle.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
        bundle.putBoolean("IsAutoScan", isAlipay);
        ((MainActivityKt)getContext()).goDepositWebPage(bundle);
        (((MainActivityKt)getContext())).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread so the view changes happen on the main thread
                // whatever thread delivered the callback; clearing the text leaves the form blank
                // on return.
                softKeyboard.setVisibility(View.GONE);
                tvDepositAmount.setText("");
            }
        });
    }

    public interface OnFragmentInteractionListener {

    }
}
