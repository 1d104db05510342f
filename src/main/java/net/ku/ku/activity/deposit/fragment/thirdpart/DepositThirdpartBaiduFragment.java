/*
 * Shows the Baidu third-party deposit form with its own terms list. Submitting forwards the
 * entered amount to the deposit web page through the host activity. The bundle carries the amount,
 * the deposit type, the function type and the token from shared preferences, with an empty
 * BankCodeID and auto-scan turned off. This fragment sends no request and registers no presenter.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class DepositThirdpartBaiduFragment extends BaseDepositFragment implements View.OnClickListener {

    /**
     * The three type codes are stored in the arguments so the fragment gets them back when it is
     * re-created.
     */
    public static DepositThirdpartBaiduFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositThirdpartBaiduFragment fragment = new DepositThirdpartBaiduFragment();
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
        View view = inflater.inflate(R.layout.fragment_deposit_thirdpart_baidu, container, false);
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
        // The terms come from a string array resource. They are loaded in onActivityCreated, once
        // the view from onCreateView exists.
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(
            R.array.deposit_thirdpart_baidu_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    // region onClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSubmit) {
            doSubmit();
        }
    }
    // endregion

    // region private methods
    private void doSubmit() {
        // Only the presence of text is checked. The amount is neither parsed nor limited before it
        // goes to the web page, and the cast requires the host to be MainActivityKt.
        if (tvDepositAmount.getText().length() > 0) {
            Bundle bundleForWebView = new Bundle();
            bundleForWebView.putString("Amt", tvDepositAmount.getText().toString());
            bundleForWebView.putString("BankCodeID", "");
            bundleForWebView.putString("DepositType", DEPOSIT_TYPE);
            bundleForWebView.putString("FunctionType", FUNCTION_TYPE + "");
            bundleForWebView.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
            bundleForWebView.putBoolean("IsAutoScan", false);
            ((MainActivityKt) getContext()).goDepositWebPage(bundleForWebView);
        }
    }
    // endregion

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Called with no presenters, since this fragment sends no requests of its own.
        return initLifecycleDelegates();
    }

    public interface OnFragmentInteractionListener {

    }

}
