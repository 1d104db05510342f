/*
 * Runs the bank-scan deposit flow: the user picks a receiving bank, enters an amount and creates a
 * deposit log, and then a QR code with the amount is shown. When the view is created, a queued
 * task asks the presenter for an existing account-book log with request type 21. A null result
 * means no log is open, so payment options are loaded for the bank picker; a log switches the
 * screen to the QR view instead. Submitting creates a log, the result goes to getBranchName, and
 * updateBranchName then requests the account-book log again, so the new log reaches the QR view by
 * the same path.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.main.MainActivityKt;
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

public class DepositThirdpartBankScanFragment extends BaseDepositFragment
    implements View.OnClickListener {

  private OnFragmentInteractionListener mListener;

  /**
   * True between onPause and onResume. getPayment checks it, so no request or loading dialog
   * starts while the screen is not in front.
   */
  private boolean isPaused = false;

  private DepositBankScanFragmentPresenter presenter = new DepositBankScanFragmentPresenter(this);

  public static DepositThirdpartBankScanFragment newInstance(DepositTypeValue depositTypeValue) {
    DepositThirdpartBankScanFragment fragment = new DepositThirdpartBankScanFragment();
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
  }

  private LinearLayout llInput;
  private LinearLayout llTransfer;

  private LinearLayout llTerms;
  private RecyclerView rvTerms;

  private TermsAdapter termsAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_deposit_bank_scan, container, false);
    initBaseView(view,true);
    initView(view);

    // The request goes through the app-state queue keyed by this class rather than running
    // directly; onDestroyView passes the same class to removeQueue.
    KuAppStateUtilKt.getInstance()
        .addQueue(() -> {
          KuDialogHelper.INSTANCE.showLoadingDialog();
          presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(21));
        }, getClass(), "onCreateView");
    return view;
  }


  private LinearLayout llQRCode;
  private AppCompatImageView imgQRCode;
  private AppCompatTextView tvAmount;
  private AppCompatButton btnInquire;

  /**
   * Besides the inherited submit button, this wires the bank-type row that opens the bank dialog
   * and the inquire button on the QR view.
   */
  private void initView(View view) {
    llInput = view.findViewById(R.id.llInput);
    llTerms = view.findViewById(R.id.llTerms);
    rvTerms = view.findViewById(R.id.rvTerms);
    view.findViewById(R.id.rlBankType).setOnClickListener(this);
    btnSubmit.setOnClickListener(this);

    llTransfer = view.findViewById(R.id.llTransfer);
    llQRCode = view.findViewById(R.id.llQRCode);
    imgQRCode = view.findViewById(R.id.imgQRCode);
    tvAmount = view.findViewById(R.id.tvAmount);
    btnInquire = view.findViewById(R.id.btnInquire);
    btnInquire.setOnClickListener(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Kept in a field because sohwQRcodePage later swaps its data for the QR-code terms.
    termsAdapter = new TermsAdapter(
        getContext().getResources().getStringArray(R.array.deposit_bank_scan_terms));
    rvTerms.setAdapter(termsAdapter);
  }

  @Override
  public void onAttachFragment(Fragment childFragment) {
    super.onAttachFragment(childFragment);
    // Every child fragment attached here must implement OnFragmentInteractionListener; any other
    // child makes this throw a RuntimeException.
    if (childFragment instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) childFragment;
    } else {
      throw new RuntimeException(
          childFragment.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.btnSubmit) {
      if (tvDepositAmount.getText().length() > 0) {
        BigDecimal amount = new BigDecimal(tvDepositAmount.getText().toString());
        // The amount must be at least minDepositAmount and at most maxDepositAmount, except that a
        // maximum whose int value is zero removes the upper limit. For example, min 100 with max 0
        // accepts 50000, while min 100 with max 5000 rejects 6000 without any message.
        if (amount.compareTo(minDepositAmount) >= 0 &&
            (amount.compareTo(maxDepositAmount) <= 0 || maxDepositAmount.intValue() == 0)) {
          // An empty bankTypeNo means no receiving bank has been chosen, so a blocking dialog asks
          // for one instead of creating the log.
          if (bankTypeNo.length() > 0) {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.createMemberDepositLog(amount.longValueExact(), selectedPaymentItem);
          } else {
            KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(R.string.withdrawals_bank_name, false));
          }
        }
      }
    } else if (id == R.id.rlBankType) {
      bankDialog.show();
    } else if (id == R.id.btnInquire) {
      ((MainActivityKt) getContext()).changeFragment("KU_INDEX_RECORD");
    }
  }

  /**
   * A null response means no open deposit log, so the flow falls back to loading payment options
   * with amount 0 and leaves the loading dialog open. Otherwise the dialog is closed and the QR
   * view is shown.
   */
  public void updateAccountBookLog(GetMemberDepositLogAccountBookResp response) {
    if (response == null) {
      presenter.getPayment(21, 0);
    } else {
      KuDialogHelper.INSTANCE.dismissLoadingDialog();
      sohwQRcodePage(response);
    }
  }

  /**
   * Hides the input form and shows the transfer area with the QR image that Glide loads from the
   * response's file path. It then replaces the terms with the QR-code set.
   */
  private void sohwQRcodePage(GetMemberDepositLogAccountBookResp response) {
    llInput.setVisibility(View.GONE);
    llTransfer.setVisibility(View.VISIBLE);
    Glide.with(getContext())
        .load(response.getQRCodeFilePath())
        .into(imgQRCode);

    llQRCode.setVisibility(View.VISIBLE);

    // The amount string is parsed as a BigDecimal and shown truncated to an int, so "1500.75"
    // displays as 1500.
    BigDecimal depositAmount = new BigDecimal(response.getDepositAmount());
    tvAmount.setText(String.valueOf(depositAmount.intValue()));

    termsAdapter.setDataList(
        getContext().getResources().getStringArray(R.array.deposit_bank_scan_qrcode_terms));
  }

  /**
   * Shows nothing itself; it passes the created log on to the branch-name lookup.
   */
  public void updateCreateResponse(GetMemberDepositLogAccountBookResp response) {
    presenter.getBranchName(response, true);
  }

  /**
   * 更新收款銀行
   */
  public void updatePayment(List<GetPaymentResItem> list, boolean isSelectFirst) {
    // An empty list only resets the label. A non-empty list is reordered by
    // DepositFragment.orderMaintainPaymentList before it fills the adapter.
    if (list.isEmpty()) {
      tvBankType.setText(R.string.deposit_web_select);
    } else {
      List<GetPaymentResItem> orderList = DepositFragment.orderMaintainPaymentList(list);
      bankTypeAdapter.updateData(orderList);
    }
    KuDialogHelper.INSTANCE.dismissLoadingDialog();
    // With isSelectFirst, the first item of the list as received, not of the reordered list,
    // becomes the selection and supplies bankTypeNo; an empty list keeps the previous selection.
    // Without it, the bank dialog opens so the user can pick.
    if (isSelectFirst) {
      if (list != null && list.size() > 0) {
        GetPaymentResItem paymentResItem = list.get(0);
        selectedPaymentItem = paymentResItem;
        tvBankType.setText(paymentResItem.getDescription());
        bankTypeNo = paymentResItem.getPaymentID();
      }
    } else {
      bankDialog.show();
    }
  }

  /**
   * Only repeats the account-book request made at view creation, so a freshly created log is shown
   * through that path.
   */
  public void updateBranchName(GetMemberDepositLogAccountBookResp response, boolean b,
      GetBranchInfoResp getBranchInfoResp) {
    presenter.getMemberDepositLogAccountBookByAccountID(new GetMemberDepositLogAccountBookReq(21));
  }

  /**
   * 更新收款銀行
   */
  public void updatePayment(List<GetPaymentResItem> list) {
    // With no options, the adapter gets two placeholder rows, the select hint and the no-bank
    // message, and selection 1 points at the message. With options, the select hint is inserted at
    // index 0 and selected, so three banks become four rows.
    if (list == null || list.isEmpty()) {
      tvBankType.setText(R.string.deposit_web_no_bank);
      List<GetPaymentResItem> replaceBankList = new ArrayList<>();
      GetPaymentResItem siteBank = new GetPaymentResItem();
      //选择银行
      siteBank.setDescription(getString(R.string.deposit_web_select));
      GetPaymentResItem hintBank = new GetPaymentResItem();
      //没有银行
      hintBank.setDescription(getString(R.string.deposit_web_no_bank));
      replaceBankList.add(siteBank);
      replaceBankList.add(hintBank);
      bankTypeAdapter.updateData(replaceBankList);

      bankTypeAdapter.setSelected(1);
    } else {
      GetPaymentResItem siteHintBank = new GetPaymentResItem();
      siteHintBank.setDescription(getString(R.string.deposit_web_select));

      List<GetPaymentResItem> orderList = DepositFragment.orderMaintainPaymentList(list);
      orderList.add(0, siteHintBank);
      bankTypeAdapter.updateData(orderList);

      bankTypeAdapter.setSelected(0);

    }
    KuDialogHelper.INSTANCE.dismissLoadingDialog();
  }

  /**
   * Skipped entirely while paused. Otherwise the amount and isSelectBank go to the presenter with
   * type 21.
   */
  void getPayment(long amount, boolean isSelectBank) {
    if (!isPaused) {
      KuDialogHelper.INSTANCE.showLoadingDialog();
      presenter.getPayment(21, amount, isSelectBank);
    }
  }

  // region lifecycle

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
    // Removes work queued under this class, such as the request added in onCreateView, once its
    // views are gone.
    KuAppStateUtilKt.getInstance()
        .removeQueue(getClass());
  }

  // endregion

  // region Presenter
  @Override
  public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
    return initLifecycleDelegates(presenter);
  }
  // endregion

  private String simplifyBankBranchName(String branchName) {
    String bankBranchName = "";
    if (branchName.indexOf("银行") >= 0) {
      bankBranchName = branchName.substring(branchName.indexOf("银行") + 2)
          .replace("股份有限公司", "");
    } else if (branchName.indexOf("銀行") >= 0) {
      bankBranchName = branchName.substring(branchName.indexOf("銀行") + 2)
          .replace("股份有限公司", "");
    } else {
      bankBranchName = branchName.replace("股份有限公司", "");
    }

    if (bankBranchName.length() == 0) {
      bankBranchName = branchName.replace("股份有限公司", "");
    }

    return bankBranchName;
  }

  public interface OnFragmentInteractionListener {

  }
}
