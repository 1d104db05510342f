/*
 * Shows the QQ deposit form with its terms list. On submit it sends the user straight to the
 * deposit web page, and the fragment itself makes no server call. The amount text, deposit type,
 * function type and the token kept in shared preferences go into a bundle, which the host activity
 * opens as a web page; that activity must be MainActivityKt. No presenter is registered, so
 * lifecycle delegation has nothing to manage here.
 */
package net.ku.ku.activity.deposit.fragment.qq;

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

public class DepositQQFragment extends BaseDepositFragment implements View.OnClickListener {

    /**
     * The type codes go into the fragment arguments so that they come back with the fragment when
     * it is re-created.
     */
    public static DepositQQFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositQQFragment fragment = new DepositQQFragment();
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
        View view = inflater.inflate(R.layout.fragment_deposit_qq, container, false);
        initBaseView(view,false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener may be absent, so the action bar title is updated only when one is set.
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.deposit_qq);
        }
    }

    private void initView(View view) {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(
            R.array.deposit_qq_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSubmit) {
            doSubmit();
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates();
    }

    // region private methods
    private void doSubmit() {
        // An empty amount is ignored, and any non-empty text is passed on as it is, with no range
        // check here. BankCodeID is left empty and IsAutoScan is false because this form offers no
        // bank choice.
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

    public interface OnFragmentInteractionListener {

    }

}
