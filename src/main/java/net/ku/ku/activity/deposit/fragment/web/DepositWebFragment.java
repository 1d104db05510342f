/*
 * Runs the bank-transfer deposit form. It asks a presenter for the bank selection mode and for the
 * latest deposit record, builds the form once the mode is known, and opens a record screen when a
 * record exists or a deposit is created. Presenter callbacks drive the flow. updateBankSelect sets
 * isBankSelect, wires the inherited views and, in select mode, loads the payment options.
 * updateAccountBookLog and updateCreateResponse request a branch name, and updateBranchName passes
 * everything to the parent through mListener. A loading dialog is shown before each request and
 * dismissed in the callbacks.
 */
package net.ku.ku.activity.deposit.fragment.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import net.ku.ku.data.api.response.GetDepositBankModeResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.bean.DepositTypeValue;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.value.Constant;

public class DepositWebFragment extends BaseDepositFragment implements View.OnClickListener {
  public interface OnFragmentInteractionListener {
    void goDepositRecordFragment(DepositRecordFragment fragment);
  }
  /**
   * Set in onCreate from the parent fragment, which must implement this interface, or a
   * RuntimeException is thrown.
   */
  private OnFragmentInteractionListener mListener;
  private DepositWebFragmentPresenter presenter = new DepositWebFragmentPresenter(this);
  /**
   * True between onPause and onResume; getPayment sends no request while it is set.
   */
  private boolean isPaused = false;
  /**
   * Kept so that updateBankSelect can set up the views after onCreateView has already returned the
   * layout.
   */
  private View root;
  public DepositWebFragment() { }
  /**
   * Follows the select mode from the presenter reply and stays false until updateBankSelect runs.
   */
  private boolean isBankSelect = false;
  public static DepositWebFragment newInstance(DepositTypeValue depositTypeValue) {
    DepositWebFragment fragment = new DepositWebFragment();
    Bundle args = new Bundle();
    args.putInt("FUNCTION_TYPE", depositTypeValue.getFunctionType());
    args.putInt("CASH_FLOW_TYPE", depositTypeValue.getCashFlowType());
    args.putInt("DEPOSIT_TYPE", depositTypeValue.getDepositType());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passes the parent fragment into onAttachFragment to reuse its type check, so this fragment
    // must be nested inside a fragment that implements OnFragmentInteractionListener.
    onAttachFragment(getParentFragment());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_deposit_web, container, false);

    // The startup requests are queued with this class as the key and are removed in onDestroyView.
    // The form views are set up later, in updateBankSelect, not here.
    KuAppStateUtilKt.getInstance().addQueue(() -> {
      KuDialogHelper.INSTANCE.showLoadingDialog();
      presenter.getDepositBankMode();
      presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(1));

    }, getClass(),"onCreateView");

    return root;
  }

  private View llBank;
  private View rlBankType;
  private void initView(View view) {
    llBank = view.findViewById(R.id.llBank);
    rlBankType = view.findViewById(R.id.rlBankType);
    // Hidden by default; the bank row is shown and made clickable only in select mode.
    llBank.setVisibility(View.GONE);
    if(isBankSelect){
      llBank.setVisibility(View.VISIBLE);
      rlBankType.setOnClickListener(this);
    }
    btnSubmit.setOnClickListener(this);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttachFragment(Fragment childFragment) {
    super.onAttachFragment(childFragment);
    if (!(childFragment instanceof OnFragmentInteractionListener)) {
      throw new RuntimeException(childFragment.toString() + " must implement OnFragmentInteractionListener");
    }
    mListener = (OnFragmentInteractionListener) childFragment;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btnSubmit) {
      if (tvDepositAmount.getText().length() > 0) {
        BigDecimal depositAmount = new BigDecimal(tvDepositAmount.getText().toString());
        // The amount must be at least the minimum and at most the maximum, where a maximum of 0
        // means there is no upper limit. With a minimum of 100 and a maximum of 0, an amount of
        // 5000 passes. With a maximum of 3000, the same amount is skipped without a message.
        if (depositAmount.compareTo(getMinDepositAmount()) >= 0 &&
                (depositAmount.compareTo(getMaxDepositAmount()) <= 0 || getMaxDepositAmount().intValue() == 0)) {
          if(isBankSelect){
              // In select mode, nothing is sent until a payment option has filled in bankTypeNo.
              if(bankTypeNo.length() > 0 ){
                KuDialogHelper.INSTANCE.showLoadingDialog();
                presenter.createMemberDepositLog(depositAmount.longValueExact(), selectedPaymentItem);
              }
          }else {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.createMemberDepositLog(depositAmount.longValueExact(), null);
          }
        }
      }
    } else if (id == R.id.rlBankType) {
      bankDialog.show();
    }
  }

  public void updateAccountBookLog(GetMemberDepositLogAccountBookResp resp) {
    if(resp != null){
      // Passes false here, while updateCreateResponse passes true; the flag is carried through to
      // updateBranchName and then to the record screen.
      presenter.getBranchName(resp, false);
    }else {
      // When there is no record, this only closes the loading dialog opened in onCreateView, and
      // the form stays on screen.
      KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }
  }

  public void updateCreateResponse(GetMemberDepositLogAccountBookResp resp) {
    presenter.getBranchName(resp, true);
  }

  public void updatePayment(List<GetPaymentResItem> paymentList, boolean isFromReq) {
    // An empty list only shows the prompt text. Otherwise a placeholder select item is inserted at
    // index 0, ahead of the ordered options, and selected, so row 0 is never a real payment.
    if (paymentList.isEmpty()) {
      tvBankType.setText(R.string.deposit_web_select);
    } else {
      GetPaymentResItem first = new GetPaymentResItem();
      first.setDescription(this.getString(R.string.deposit_web_select));
      List<GetPaymentResItem> paymentListOrder = DepositFragment.orderMaintainPaymentList(paymentList);
      paymentListOrder.add(0, first);

      bankTypeAdapter.updateData(paymentListOrder);
      bankTypeAdapter.setSelected(0);
    }
    KuDialogHelper.INSTANCE.dismissLoadingDialog();
    // Only for a reply to an explicit request does the first entry of the received list become the
    // current choice and fill bankTypeNo.
    if (isFromReq) {
      if(paymentList != null && paymentList.size() > 0 ){
        selectedPaymentItem = paymentList.get(0);//預設顯示第一個
        tvBankType.setText(selectedPaymentItem.getDescription());
        bankTypeNo = selectedPaymentItem.getPaymentID();
      }
    }
  }
  public void updateBranchName(GetMemberDepositLogAccountBookResp resp, boolean isFromReq, GetBranchInfoResp branchInfo) {
    // Looks up the bank name from the cached code table and formats the amount with
    // Constant.decimalFormat before opening the record screen through the parent.
    String bankName = KuCache.getInstance().getBankCodeName(resp.getPayeeBankCodeID());
    mListener.goDepositRecordFragment(DepositRecordFragment.newInstance(bankName, branchInfo.getBranchName(),
            resp.getPayeeAccountName(), resp.getPayeeAccountNo(), resp.getPayeeBankCodeID(), resp.isDisplayEmail(), resp.getAccountBookEMail(),
            Constant.decimalFormat(resp.getDepositAmount()), isFromReq, 1, resp.getTransactionNumber()));
    KuDialogHelper.INSTANCE.dismissLoadingDialog();
  }
  /**
   * Shows a blocking dialog and fills the list with a placeholder row and a no-bank row, selecting
   * row 1, so the bank dialog still opens but offers no real payment.
   */
  public void updatePaymentError(){
    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.deposit_web_no_bank_a));
    tvBankType.setText(R.string.deposit_web_no_bank);

    List<GetPaymentResItem> paymentListOrder =  new ArrayList<>();

    GetPaymentResItem first = new GetPaymentResItem();
    first.setDescription(this.getString(R.string.deposit_web_select));
    GetPaymentResItem second = new GetPaymentResItem();
    second.setDescription(this.getString(R.string.deposit_web_no_bank));
    paymentListOrder.add(first);
    paymentListOrder.add(second);
    bankTypeAdapter.updateData(paymentListOrder);
    bankTypeAdapter.setSelected(1);
    // Sets its own listener so that the bank row opens the dialog even when initView did not wire
    // it, which happens outside select mode.
    rlBankType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        bankDialog.show();
      }
    });

  }
  /**
   * While paused, no loading dialog is shown and no request is made.
   */
  void getPayment(long paymentID, boolean isFromReq){
    if (!isPaused) {
      KuDialogHelper.INSTANCE.showLoadingDialog();
      presenter.getPayment(1, paymentID,  isFromReq);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    if (getBaseListener() != null) {
      getBaseListener().updateActionBar(R.string.deposit_web);
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops any startup work still queued under this class, so it cannot run against a view that
    // is gone.
    KuAppStateUtilKt.getInstance().removeQueue(getClass());
  }

  public void getBankMode() {
    // Clears the typed amount before asking again for the bank mode.
    tvDepositAmount.setText("");
    presenter.getDepositBankMode();
  }

  public void updateBankSelect(GetDepositBankModeResp resp) {
    if(resp == null){
      isBankSelect = false;
    }else {
      // Only select mode 1 turns on bank choice; a null reply leaves it off.
      isBankSelect = resp.getSelectMode() == 1 ? true : false;
    }
    // The base views are set up with the mode flag first. In select mode the bank dialog is
    // prepared and payment options are requested with id 0 and isFromReq false, then initView
    // wires the clicks.
    initBaseView(root, isBankSelect);
    if(isBankSelect){
      initBankDialog();
      getPayment(0, false);
    }
    initView(root);
    // The terms list is filled here, once the mode is known, rather than in onActivityCreated as
    // the third-party forms do.
    TermsAdapter termsAdapter =  new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_web_terms_a));
    rvTerms.setAdapter(termsAdapter);
    rvTerms.setHasFixedSize(true);
    rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  @Override
  public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
    // Registers this fragment's presenter with the lifecycle delegates.
    return initLifecycleDelegates(presenter);
  }
}
