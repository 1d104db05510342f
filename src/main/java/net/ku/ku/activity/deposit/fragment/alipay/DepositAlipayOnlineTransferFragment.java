/*
 * Alipay online-transfer deposit screen. On submit with a non-empty amount it shows the loading
 * dialog and asks the presenter for payment options for the deposit type and whole-number amount.
 * updatePayment takes that list and, if it is non-empty, builds a Bundle with the amount, the
 * payment items as Parcelables, the deposit and function types, the stored token and a
 * trading-page flag, then opens the bank-select page through MainActivityKt. The presenter is also
 * told of onCreate, onCreateView and onActivityCreated, besides serving as the lifecycle delegate.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class DepositAlipayOnlineTransferFragment extends BaseDepositFragment implements View.OnClickListener{
    protected DepositAlipayOnlineTransferFragmentPresenter presenter = new DepositAlipayOnlineTransferFragmentPresenter(this);

    public static DepositAlipayOnlineTransferFragment newInstance(DepositTypeValue depositValueTypeObj) {
        DepositAlipayOnlineTransferFragment fragment = new DepositAlipayOnlineTransferFragment();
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
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_online_transfer, container, false);
        initBaseView(view, false);
        btnSubmit.setOnClickListener(this);
        // Runs after the inherited views are bound and the submit listener is set, so the
        // presenter sees a ready view.
        presenter.onCreateView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TermsAdapter adapter = new TermsAdapter(getResources().getStringArray(R.array.deposit_alipay_online_transfer_terms));
        rvTerms.setAdapter(adapter);
        // The presenter is notified only after the terms adapter is attached.
        presenter.onActivityCreated();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnSubmit) {
            doSubmit();
        }
    }
    private void doSubmit() {
        if(tvDepositAmount.getText().length() > 0){
            KuDialogHelper.INSTANCE.showLoadingDialog();
            // Both values go through Integer.parseInt, so the amount text must be a whole number,
            // e.g. "500" becomes 500.
            presenter.getPayment(Integer.parseInt(DEPOSIT_TYPE), Integer.parseInt(tvDepositAmount.getText().toString()) );
        }
    }
    /**
     * The loader is dismissed on both paths, so an empty result still clears it but navigates
     * nowhere.
     */
    public void updatePayment(List<GetPaymentResItem> getPaymentResItems) {
        if(!getPaymentResItems.isEmpty())
        {
            final ArrayList<String> argPaymentIDList = new ArrayList<>();
            for (GetPaymentResItem item : getPaymentResItems) {
                argPaymentIDList.add(item.getPaymentID());
            }
            final Bundle bundle = new Bundle();
            bundle.putString("Amt", tvDepositAmount.getText().toString());
            // Copied into a new ArrayList<Parcelable> because putParcelableArrayList needs that
            // element type; the full items, not just IDs, reach the bank-select page.
            bundle.putParcelableArrayList("PaymentList", new ArrayList<Parcelable>(getPaymentResItems));
            bundle.putString("DepositType", DEPOSIT_TYPE);
            bundle.putString("FunctionType", FUNCTION_TYPE+"");
            bundle.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
            bundle.putString("IsTradingPage", "1");
            ((MainActivityKt)getContext()).goDepositBankSelectPage(bundle);
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards onCreate to the presenter, the first of the three lifecycle hooks it receives.
        presenter.onCreate();
    }
    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }
}
