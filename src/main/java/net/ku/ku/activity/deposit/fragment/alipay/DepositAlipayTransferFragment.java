/*
 * Alipay-to-bank transfer deposit form, added as a child of a fragment that implements
 * OnFragmentInteractionListener. Building the view queues a task that shows the loading dialog and
 * asks the presenter for the account book. The public update methods then either chain the next
 * presenter request or fill the bank-type adapter and dismiss the loading dialog. Submitting a
 * valid amount creates a deposit log through the presenter, and goQrPage hands the transfer
 * details to the parent. Amount, bank-type label, adapter, dialog and selection live in base-class
 * fields that these methods share.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.base.BaseDepositFragment;
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;

public class DepositAlipayTransferFragment extends BaseDepositFragment implements View.OnClickListener {

    /**
     * Created with this fragment when the field is initialised and registered with the base class
     * in getFragmentPresenterDelegates; every request on this screen goes through it.
     */
    private DepositAlipayTransferFragmentPresenter presenter = new DepositAlipayTransferFragmentPresenter(this);
    private LinearLayout llTerms;
    private RecyclerView rvTerms;

    /**
     * Packs the three codes of the given DepositTypeValue into the arguments Bundle, so they
     * survive when the fragment is rebuilt through the empty constructor.
     */
    public static DepositAlipayTransferFragment newInstance(DepositTypeValue depositTypeValue) {
        DepositAlipayTransferFragment depositAlipayTransferFragment = new DepositAlipayTransferFragment();
        Bundle args = new Bundle();
        args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
        args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
        args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
        depositAlipayTransferFragment.setArguments(args);
        return depositAlipayTransferFragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DepositAlipayTransferFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the parent fragment, not a child, so the listener is bound at creation. The
        // fragment must therefore sit under a parent that implements
        // OnFragmentInteractionListener, or a RuntimeException is thrown here.
        onAttachFragment(getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_transfer, container, false);

        // Runs before initView, which relies on the base-class field btnSubmit.
        initBaseView(view, false);

        initView(view);

        // Queued under this class as key, so onDestroyView can drop it with removeQueue. The task
        // shows the loading dialog and requests the account book with the code 6; the update
        // methods below are where that dialog is dismissed.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(6));
        }, getClass(), "onCreateView");

        return view;
    }

    private void initView(View view) {
        llTerms = view.findViewById(R.id.llTerms);
        rvTerms = view.findViewById(R.id.rvTerms);
        // Only the submit button is wired to onClick here; the terms list gets its adapter later,
        // in onActivityCreated.
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The terms text comes from the deposit_alipay_transfer_terms string array, read through
        // getContext() once the activity exists.
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_transfer_terms));
        rvTerms.setAdapter(termsAdapter);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Any other object fails fast with a RuntimeException naming it, so goQrPage can call
        // mListener without a null check.
        if (childFragment instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) childFragment;
        } else {
            throw new RuntimeException(childFragment.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Parent callback, set only through onAttachFragment and used only by goQrPage.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Empty amount text is ignored with no feedback. Otherwise the text is parsed as a
                // BigDecimal, and non-numeric text throws NumberFormatException.
                if (tvDepositAmount.getText().length() > 0) {
                    BigDecimal b = new BigDecimal(tvDepositAmount.getText().toString());
                    // Both bounds are inclusive, and a max of 0 means no upper limit. With min 100
                    // and max 0, an amount of 50000 passes; with max 5000 the same amount is
                    // dropped silently.
                    if (b.compareTo(getMinDepositAmount()) >= 0 && (b.compareTo(getMaxDepositAmount()) <= 0 || getMaxDepositAmount().intValue() == 0)) {
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        // longValueExact needs a whole amount: 100 goes on as 100L, while 100.50
                        // throws ArithmeticException.
                        presenter.createMemberDepositLog(b.longValueExact());
                    }
                }
                break;
        }
    }

    /**
     * A non-null account book chains the transfer-details request through the presenter and leaves
     * the loading dialog up; null ends the flow by dismissing the dialog.
     */
    public void updateAccountBookLog(GetMemberDepositLogAccountBookResp getMemberDepositLogAccountBookResp) {
        if (getMemberDepositLogAccountBookResp!= null){
            presenter.getMemberDepositLogAilPayToBankCardByAccountID();
        }else{
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
        }
    }

    /**
     * After a deposit log is created, the same transfer-details request runs.
     */
    public void updateCreateResponse(GetMemberDepositLogAccountBookResp getMemberDepositLogAccountBookResp){
        presenter.getMemberDepositLogAilPayToBankCardByAccountID();
    }

    /**
     * Empty input leaves the adapter unchanged and only resets the label to the select prompt.
     * Otherwise DepositFragment.orderMaintainPaymentList reorders the list before it reaches the
     * adapter. The loading dialog is dismissed in both cases.
     */
    public void updatePayment(List<GetPaymentResItem> getPaymentResItems,boolean selectFirst){
        if(getPaymentResItems.isEmpty()){
            tvBankType.setText(R.string.deposit_web_select);
        }else{
            List<GetPaymentResItem> orderedPaymentResItems = DepositFragment.orderMaintainPaymentList(getPaymentResItems);
            bankTypeAdapter.updateData(orderedPaymentResItems);
        }

        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        // With selectFirst, the first item of the received list becomes the selection and fills
        // selectedPaymentItem, the label and bankTypeNo. Without it the bank dialog opens so the
        // user can pick.
        if(selectFirst){
            if (getPaymentResItems != null && getPaymentResItems.size() > 0) {
                GetPaymentResItem getPaymentResItem = getPaymentResItems.get(0);
                selectedPaymentItem = getPaymentResItem;
                tvBankType.setText(getPaymentResItem.getDescription());
                bankTypeNo = getPaymentResItem.getPaymentID();
            }
        }else{
            bankDialog.show();
        }
    }
    /**
     * Variant without auto-selection, in which the adapter always gets a leading select-prompt
     * entry. For null or empty input the adapter holds only that prompt plus a no-bank entry, with
     * index 1 marked selected. Otherwise the prompt is inserted at index 0 of the ordered list and
     * selected.
     */
    public void updatePayment(List<GetPaymentResItem> getPaymentResItems) {
        if (getPaymentResItems == null || getPaymentResItems.isEmpty()) {
            tvBankType.setText(R.string.deposit_web_no_bank);
            List<GetPaymentResItem> getPaymentResItemList = new ArrayList<>();
            GetPaymentResItem getPaymentResItem = new GetPaymentResItem();
            getPaymentResItem.setDescription(getString(R.string.deposit_web_select));
            GetPaymentResItem getPaymentResItem2 = new GetPaymentResItem();
            getPaymentResItem2.setDescription(getString(R.string.deposit_web_no_bank));
            getPaymentResItemList.add(getPaymentResItem);
            getPaymentResItemList.add(getPaymentResItem2);
            bankTypeAdapter.updateData(getPaymentResItemList);
            bankTypeAdapter.setSelected(1);
        } else {
            //排序
            getPaymentResItems = DepositFragment.orderMaintainPaymentList(getPaymentResItems);

            GetPaymentResItem getPaymentResItem = new GetPaymentResItem();
            getPaymentResItem.setDescription(getString(R.string.deposit_web_select));
            // add(0, ...) needs the list returned by orderMaintainPaymentList to be modifiable;
            // three banks give four adapter entries.
            getPaymentResItems.add(0, getPaymentResItem);
            bankTypeAdapter.updateData(getPaymentResItems);
            bankTypeAdapter.setSelected(0);
        }

        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }

    /**
     * Implemented by the parent fragment to open the QR page for a created deposit.
     */
    public interface OnFragmentInteractionListener {
        void goDepositAlipayQrFragment(GetMemberDepositLogAilPayToBankCardByAccountIDResp getMemberDepositLogAilPayToBankCardByAccountIDResp);
    }

    /**
     * True between onPause and onResume.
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
        // Removes the task queued under this class's key in onCreateView.
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }

    /**
     * Forwards the transfer details to the parent, which opens the QR page; relies on mListener
     * being bound in onCreate.
     */
    public void goQrPage(GetMemberDepositLogAilPayToBankCardByAccountIDResp getMemberDepositLogAilPayToBankCardByAccountIDResp){
        mListener.goDepositAlipayQrFragment(getMemberDepositLogAilPayToBankCardByAccountIDResp);
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {

        return initLifecycleDelegates(presenter);
    }

    /**
     * Keeps the text after the first 银行, or failing that after the first 銀行, and removes every
     * 股份有限公司; the +2 skips the two characters of the matched word, so 'A银行B' becomes 'B'. If
     * nothing is left, as with 'A银行', the whole name minus 股份有限公司 is returned instead.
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
