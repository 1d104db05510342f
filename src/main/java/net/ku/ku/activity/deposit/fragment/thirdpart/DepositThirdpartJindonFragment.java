/*
 * Shows a deposit form with a fixed list of terms. When the submit button is tapped with a
 * non-empty amount, it hands the amount, the deposit settings and the stored token to the hosting
 * activity, which opens a web deposit page. newInstance stores the three type codes as arguments.
 * onCreateView sets up the inherited views through initBaseView before initView attaches the click
 * handler. onActivityCreated fills the terms list from a string array resource.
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

public class DepositThirdpartJindonFragment extends BaseDepositFragment implements View.OnClickListener{

    public interface OnFragmentInteractionListener {
    }
    public DepositThirdpartJindonFragment() { }

    /**
     * Stores the function, cash-flow and deposit type codes as integers under fixed keys in the
     * arguments bundle, which the system keeps across fragment recreation.
     */
    public static DepositThirdpartJindonFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositThirdpartJindonFragment fragment = new DepositThirdpartJindonFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
        args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
        args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_thirdpart_jindon, container, false);
        // Called before initView, because initView uses the inherited btnSubmit field.
        initBaseView(view, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TermsAdapter termsAdapter =  new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_thirdpart_jindon_terms));
        rvTerms.setAdapter(termsAdapter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
       if(id == R.id.btnSubmit){
            doSubmit();
        }
    }

    private void doSubmit() {
        // An empty amount does nothing, and no minimum or maximum is checked here, unlike the web
        // deposit form.
        if(tvDepositAmount.getText().length() > 0 ){
            // The context is cast to MainActivityKt, so this form only works inside that activity;
            // any other host throws ClassCastException.
            Bundle bundle = new Bundle();
            bundle.putString("Amt", tvDepositAmount.getText().toString());
            // No bank is picked on this form, so the bank code is sent as an empty string and
            // auto-scan is turned off.
            bundle.putString("BankCodeID", "");
            bundle.putString("DepositType", DEPOSIT_TYPE);
            // The deposit type is already a String field, while the function type is an int and is
            // turned into text by concatenation.
            bundle.putString("FunctionType", FUNCTION_TYPE+"");
            bundle.putString("Token", MxSharedPreferences.getSpString(getContext(), Key.Token.toString()));
            bundle.putBoolean("IsAutoScan",false);
            ((MainActivityKt) getContext()).goDepositWebPage(bundle);
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Called with no presenters, while the web deposit form passes its own presenter.
        return initLifecycleDelegates();
    }


}
