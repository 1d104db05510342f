/*
 * Shows the fast-pay deposit form: the amount field and submit button inherited from the base
 * deposit fragment, plus a list of fast-pay terms. Submitting shows a loading dialog and asks the
 * presenter for payment options for the entered amount. The result arrives in updatePayment, which
 * passes the amount, the options, the deposit type, the function type and the stored token to the
 * host activity's bank selection page. The host activity must be MainActivityKt, because
 * navigation goes through that cast.
 */
package net.ku.ku.activity.deposit.fragment.fastpay;

import android.os.Bundle;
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

public class DepositFastpayFragment extends BaseDepositFragment implements View.OnClickListener {

    /**
     * Bound to this fragment at construction and handed to initLifecycleDelegates, which makes it
     * the only presenter this fragment registers.
     */
    protected DepositFastpayFragmentPresenter presenter = new DepositFastpayFragmentPresenter(this);


    /**
     * Fragment arguments are restored when the fragment is re-created, so the three type codes of
     * the chosen deposit option are kept there rather than in fields.
     */
    public static DepositFastpayFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositFastpayFragment fragment = new DepositFastpayFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
        args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
        args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_fastpay, container, false);
        // Runs before initView, which relies on the inherited btnSubmit.
        initBaseView(view,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(
            R.array.deposit_fastpay_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.deposit_fastpay);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSubmit) {
            doSubmit();
        }
    }

    private void doSubmit() {
        // An empty amount does nothing. Otherwise the text is parsed as an int and sent with the
        // numeric deposit type, and the loading dialog stays up until updatePayment closes it.
        if (tvDepositAmount.getText().length() > 0) {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getPayment(Integer.parseInt(DEPOSIT_TYPE), Integer.parseInt(tvDepositAmount.getText().toString()));
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    public interface OnFragmentInteractionListener {

    }

    /**
     * An empty list skips navigation, but the loading dialog is dismissed in both cases, so it
     * does not stay up after a result arrives.
     */
    public void updatePayment(List<GetPaymentResItem> list) {
        if (!list.isEmpty()){
            ArrayList<String> paymentIds = new ArrayList<>();
            for (GetPaymentResItem item:list){
                paymentIds.add(item.getPaymentID());
            }
            Bundle bundle = new Bundle();
            bundle.putString("Amt", tvDepositAmount.getText().toString());
            // The list is copied into a new ArrayList because putParcelableArrayList takes an
            // ArrayList.
            bundle.putParcelableArrayList("PaymentList", new ArrayList<>(list));
            bundle.putString("DepositType", DEPOSIT_TYPE);
            bundle.putString("FunctionType", FUNCTION_TYPE + "");
            bundle.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
            ((MainActivityKt) getContext()).goDepositBankSelectPage(bundle);
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }

}
