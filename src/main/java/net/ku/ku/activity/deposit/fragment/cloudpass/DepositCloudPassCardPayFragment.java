/*
 * Card-pay deposit form, added as a child of a fragment that implements
 * OnFragmentInteractionListener. Building the view asks the presenter for the bank list and queues
 * an account book request. The public update methods fill the bank-type adapter or, once an
 * account book arrives, ask the presenter for the branch name; updateBranchName then builds a
 * DepositRecordFragment for the parent to show. Submitting creates a deposit log for the chosen
 * payment item, after which the branch lookup runs again with the create flag set. Selection state
 * sits in base-class fields shared by these methods.
 */
package net.ku.ku.activity.deposit.fragment.cloudpass;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq;
import net.ku.ku.data.api.response.GetBranchInfoResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.value.Constant;

public class DepositCloudPassCardPayFragment extends BaseDepositFragment implements View.OnClickListener{

    /**
     * Bound to this fragment when the field is initialised and registered with the base class in
     * getFragmentPresenterDelegates.
     */
    private DepositCloudPassCardPayFragmentPresenter presenter = new DepositCloudPassCardPayFragmentPresenter(this);

    /**
     * Bank-type row. Tapping it opens bankDialog, at first through onClick and, after
     * updatePaymentError, through its own listener.
     */
    private View rlBankType;

    /**
     * Stores the DepositTypeValue codes as arguments, so the fragment can be rebuilt through the
     * empty constructor.
     */
    public static DepositCloudPassCardPayFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositCloudPassCardPayFragment depositCloudPassCardPayFragment = new DepositCloudPassCardPayFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
        args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
        args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
        depositCloudPassCardPayFragment.setArguments(args);
        return depositCloudPassCardPayFragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DepositCloudPassCardPayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the parent as listener. A RuntimeException is thrown unless the parent implements
        // OnFragmentInteractionListener, so this fragment must be added through a parent's child
        // fragment manager.
        onAttachFragment(getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_cloud_pass_card_pay, container, false);

        // Any exception from the base view setup is printed and swallowed, so the view is still
        // returned and the requests below still start.
        try {
            initBaseView(view ,true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the bank-list request with payment id 0 and no dialog before the views are looked
        // up. getPayment itself touches no views.
        getPayment(0, false);

        initView(view);

        // Queued under this class's key and removed in onDestroyView. It requests the account book
        // with the code 20, the same value passed to getPayment and to DepositRecordFragment.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(20));
        }, getClass(), "onCreateView");

        return view;
    }

    private void initView(View view) {
        rlBankType = view.findViewById(R.id.rlBankType);
        rlBankType.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // PorterDuff SRC replaces every pixel of the button background with color_BBB, whatever
        // the drawable's own colours; getBackground() must not be null.
        btnSubmit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_BBB), PorterDuff.Mode.SRC);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The terms text comes from the deposit_cloud_pass_card_pay_terms array; rvTerms is a
        // base-class field here.
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_cloud_pass_card_pay_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) childFragment;
        } else {
            throw new RuntimeException(childFragment.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Parent callback, used by updateBranchName to show the record page.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBankType:
                bankDialog.show();
                break;
            case R.id.btnSubmit:
                if (tvDepositAmount.getText().length() > 0) {
                    BigDecimal b = new BigDecimal(tvDepositAmount.getText().toString());
                    // Besides the inclusive amount bounds, where a max of 0 means no upper limit,
                    // a bank type must be chosen. With min 100, max 0 and bankTypeNo set, 250 goes
                    // through; with an empty bankTypeNo nothing happens.
                    if (b.compareTo(getMinDepositAmount()) >= 0 && (b.compareTo(getMaxDepositAmount()) <= 0 || getMaxDepositAmount().intValue() == 0) && bankTypeNo.length() > 0) {
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        // The amount must be whole for longValueExact and is sent together with
                        // the current selectedPaymentItem.
                        presenter.createMemberDepositLog(b.longValueExact(), selectedPaymentItem);
                    }
                }
                break;
        }
    }

    /**
     * A non-null account book chains the branch-name lookup with the create flag false; null only
     * dismisses the loading dialog.
     */
    public void updateAccountBookLog(GetMemberDepositLogAccountBookResp getMemberDepositLogAccountBookResp) {
        if (getMemberDepositLogAccountBookResp != null) {
            presenter.getBranchName(getMemberDepositLogAccountBookResp, false);
        } else {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
        }
    }

    /**
     * After a deposit log is created, the same lookup runs with the flag true. The flag reaches
     * DepositRecordFragment through updateBranchName as isCreateMemberDepositLog.
     */
    public void updateCreateResponse(GetMemberDepositLogAccountBookResp getMemberDepositLogAccountBookResp) {
        presenter.getBranchName(getMemberDepositLogAccountBookResp, true);
    }

    /**
     * Non-empty input is reordered by DepositFragment.orderMaintainPaymentList, a select-prompt
     * entry is added at index 0, and that entry is selected, so three banks give four adapter
     * rows. Empty input only resets the label. The loading dialog is dismissed either way, and no
     * dialog opens when selectFirst is false.
     */
    public void updatePayment(List<GetPaymentResItem> getPaymentResItems, boolean selectFirst) {

        if (getPaymentResItems.isEmpty()) {
            tvBankType.setText(R.string.deposit_web_select);
        } else {
            GetPaymentResItem getPaymentResItem = new GetPaymentResItem();
            getPaymentResItem.setDescription(getString(R.string.deposit_web_select));
            List<GetPaymentResItem> orderedPaymentResItems = DepositFragment.orderMaintainPaymentList(getPaymentResItems);
            orderedPaymentResItems.add(0, getPaymentResItem);
            bankTypeAdapter.updateData(orderedPaymentResItems);
            bankTypeAdapter.setSelected(0);
        }

        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        // selectFirst copies the first received item into selectedPaymentItem, the label and
        // bankTypeNo, which lets submit pass its bankTypeNo check.
        if (selectFirst) {
            if (getPaymentResItems != null && getPaymentResItems.size() > 0) {
                GetPaymentResItem getPaymentResItem = getPaymentResItems.get(0);
                selectedPaymentItem = getPaymentResItem;
                tvBankType.setText(getPaymentResItem.getDescription());
                bankTypeNo = getPaymentResItem.getPaymentID();

            }
        }
    }

    /**
     * Builds the record page from the account book. The bank name is looked up in KuCache by payee
     * bank code ID, the branch name is shortened by simplifyBankBranchName and the amount is
     * formatted by Constant.decimalFormat; the code 20 and the transaction number are passed on as
     * well. getBranchInfoResp and its branch name must be non-null, since both are dereferenced.
     */
    public void updateBranchName(GetMemberDepositLogAccountBookResp getMemberDepositLogAccountBookResp, boolean isCreateMemberDepositLog, GetBranchInfoResp getBranchInfoResp) {
        String bankType = KuCache.getInstance().getBankCodeName(getMemberDepositLogAccountBookResp.getPayeeBankCodeID());
        mListener.goDepositWebAccountFragment(DepositRecordFragment.newInstance(bankType, simplifyBankBranchName(getBranchInfoResp.getBranchName()), getMemberDepositLogAccountBookResp.getPayeeAccountName(), getMemberDepositLogAccountBookResp.getPayeeAccountNo(), getMemberDepositLogAccountBookResp.getPayeeBankCodeID(), getMemberDepositLogAccountBookResp.isDisplayEmail(), getMemberDepositLogAccountBookResp.getAccountBookEMail(), Constant.decimalFormat(getMemberDepositLogAccountBookResp.getDepositAmount()), isCreateMemberDepositLog, 20, getMemberDepositLogAccountBookResp.getTransactionNumber()));
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }

    /**
     * Implemented by the parent fragment to show the deposit record page.
     */
    public interface OnFragmentInteractionListener {
        void goDepositWebAccountFragment(DepositRecordFragment depositRecordFragment);
    }

    /**
     * Fallback when the bank list cannot be used. A blocking message appears, and the adapter gets
     * only a select prompt and a no-bank entry, with index 1 selected. The bank-type row then gets
     * its own listener that opens bankDialog in place of onClick.
     */
    public void updatePaymentError() {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.deposit_web_no_bank_a));
        tvBankType.setText(R.string.deposit_web_no_bank);
        List<GetPaymentResItem> getPaymentResItems = new ArrayList<>();
        GetPaymentResItem getPaymentResItem = new GetPaymentResItem();
        getPaymentResItem.setDescription(getString(R.string.deposit_web_select));
        GetPaymentResItem getPaymentResItem2 = new GetPaymentResItem();
        getPaymentResItem2.setDescription(getString(R.string.deposit_web_no_bank));
        getPaymentResItems.add(getPaymentResItem);
        getPaymentResItems.add(getPaymentResItem2);
        bankTypeAdapter.updateData(getPaymentResItems);
        bankTypeAdapter.setSelected(1);
        rlBankType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDialog.show();
            }
        });
    }

    /**
     * While the fragment is paused the call is dropped completely, so no loading dialog appears
     * and no request with code 20 is made.
     */
    void getPayment(long paymentId, boolean needShowDialog) {
        if (!isPaused) {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getPayment(20, paymentId, needShowDialog);
        }
    }

    /**
     * Set in onPause, cleared in onResume and read only by getPayment.
     */
    private boolean isPaused = false;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the account book task queued under this class's key in onCreateView.
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {

        return initLifecycleDelegates(presenter);
    }

    /**
     * Keeps the text after the first 银行, or else after the first 銀行, and removes every 股份有限公司; if
     * nothing is left, the whole name minus that suffix is used. For example 'A銀行B股份有限公司' gives
     * 'B', and 'A银行' stays 'A银行'.
     */
    private String simplifyBankBranchName(String branchName) {
        String simplifyBranchName = "";
        int startIndex = 0;
        if (branchName.indexOf("银行") >= 0) {
            startIndex = branchName.indexOf("银行") + 2;
            simplifyBranchName = branchName.substring(startIndex).replace("股份有限公司", "");
        } else if (branchName.indexOf("銀行") >= 0) {
            startIndex = branchName.indexOf("銀行") + 2;
            simplifyBranchName = branchName.substring(startIndex).replace("股份有限公司", "");
        } else {
            simplifyBranchName = branchName.replace("股份有限公司", "");
        }
        if (simplifyBranchName.length() == 0)
            simplifyBranchName = branchName.replace("股份有限公司", "");

        return simplifyBranchName;
    }
}
