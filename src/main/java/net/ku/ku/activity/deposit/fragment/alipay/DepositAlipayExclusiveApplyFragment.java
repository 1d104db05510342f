/*
 * Collects an Alipay deposit application (payer account, five-character serial number, amount),
 * submits it through the presenter, and shows the follow-up dialogs. The fragment has two modes.
 * Edit mode takes new input. View mode shows a log read-only and turns the button into a link to
 * the records page. setShowTypeUI switches between them. On start, a queued presenter call fetches
 * the member's accounts, which arrive in updateMemberDWAliPayInfo. The text watchers set the
 * isViewDoneCheck tag, and updateSubmitUI reads it to enable submit. A successful create comes
 * back to updateCreateMemberDepositLogAliPAy, which locks the form and shows a dialog. A confirmed
 * cancel comes back to updateDepositLogCancelResult, which returns the form to edit mode. Deposit
 * limits come from the cached cash-flow list.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.DepositAlipayAdapter;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseActivity;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.response.CreateMemberDepositLogAliPAyResp;
import net.ku.ku.data.api.response.GetMemberDWAliPayInfoByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositLogAliPayByAccountIDResp;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.dialog.ConfirmDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.android.KeyboardVIew;
import net.ku.ku.value.Constant;

/**
 * Alipay exclusive deposit apply fragment.
 */
public class DepositAlipayExclusiveApplyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Bundle keys for the mode, the payee account of a new application and the parcelled log of an
     * existing one; a key not put by the chosen newInstance reads back as null in onCreate.
     */
    private static final String ARG_PARAM1 = "arg_showType";
    private static final String ARG_PARAM2 = "arg_payeeAccount";
    private static final String ARG_PARAM3 = "arg_AliPayLog";
    /**
     * Kept as a string and parsed with Integer.parseInt when matched against each cached limit's
     * integer deposit type.
     */
    private static final String DEPOSIT_TYPE = "5";

    /**
     * Mode values stored in showType and passed to setShowTypeUI.
     */
    public static final int SHOWTYPE_VIEW = 1001;
    public static final int SHOWTYPE_EDIT = 1002;

    private int showType = SHOWTYPE_EDIT;

    private TextView tvAccount;
    private KuKeyboardTextView tvSN;
    private KeyboardVIew softKeyboard_SN;
    private AppCompatImageView imgQuestion;
    private KuKeyboardTextView tvAmount;
    private KeyboardVIew softKeyboard_Amount;
    private RecyclerView rvTerms;
    private AppCompatButton btnSubmit;

    private DepositAlipayExclusiveApplyFragmentPresenter presenter = new DepositAlipayExclusiveApplyFragmentPresenter(this);
    private ConfirmDialog confirmDialog;

    private String arg_payeeAccount;
    private GetMemberDepositLogAliPayByAccountIDResp arg_AliPayLog;


    private Dialog accDialog;
    private DepositAlipayAdapter depositAlipayAdapter;
    private RecyclerView rvAlipayAcc;
    private Dialog transDialog;

    protected PopupWindow alertPopupWindow;
    protected TextView tvAlertPopupContent;

    // To Keep Min Max Amount Limit for checking alert
    private BigDecimal minDepositAmount = new BigDecimal(0);
    /**
     * These defaults hold only when the cached list has no entry for the deposit type; a maximum
     * of zero is treated throughout as no upper limit.
     */
    private BigDecimal maxDepositAmount = new BigDecimal(99999999);

    private OnFragmentInteractionListener mListener;

    public DepositAlipayExclusiveApplyFragment() {
    }

    /**
     * For a new application: the payee account is later sent with the create request, and no log
     * is passed, so view mode has nothing to copy in.
     */
    public static DepositAlipayExclusiveApplyFragment newInstance(int showType, String payeeAccount) {
        DepositAlipayExclusiveApplyFragment fragment = new DepositAlipayExclusiveApplyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, showType);
        args.putString(ARG_PARAM2, payeeAccount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For an existing deposit log: view mode copies its payer account, serial number and amount
     * into the fields; no payee account is stored, so it reads back as null.
     */
    public static DepositAlipayExclusiveApplyFragment newInstance(int showType, GetMemberDepositLogAliPayByAccountIDResp item) {
        DepositAlipayExclusiveApplyFragment fragment = new DepositAlipayExclusiveApplyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, showType);
        args.putParcelable(ARG_PARAM3, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The bundle needs the response class's loader to unparcel the log.
            getArguments().setClassLoader(GetMemberDepositLogAliPayByAccountIDResp.class.getClassLoader());
            showType = getArguments().getInt(ARG_PARAM1);
            arg_payeeAccount = getArguments().getString(ARG_PARAM2);
            arg_AliPayLog = getArguments().getParcelable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_exclusive_apply, container, false);
        // Views are bound here, but the popup and list adapters are only built later in
        // onViewCreated and onActivityCreated.
        initView(view);
        return view;
    }

    /**
     * Binds views, applies the mode, attaches watchers, reads the limits and builds the account
     * picker. setShowTypeUI runs before the watchers are attached, so clearing the fields there
     * fires none of them.
     */
    private void initView(View view) {
        tvAccount = view.findViewById(R.id.tvAccount);

        tvSN = view.findViewById(R.id.tvSN);
        tvSN.setTextType(0);
        softKeyboard_SN = view.findViewById(R.id.softKeyboard_SN);

        imgQuestion = view.findViewById(R.id.imgQuestion);
        imgQuestion.setOnClickListener(this);

        tvAmount = view.findViewById(R.id.tvAmount);
        softKeyboard_Amount = view.findViewById(R.id.softKeyboard_Amount);

        view.findViewById(R.id.btnSubmit).setOnClickListener(this);

        rvTerms = view.findViewById(R.id.rvTerms);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Submit starts disabled; only the amount check via updateSubmitUI, or view mode, turns it
        // on.
        btnSubmit.setEnabled(false);

        tvAccount.setOnClickListener(this);

        // UI setting by the Type
        setShowTypeUI(showType);

        tvSN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 5位数即可轉入
                boolean isOK = (s.length() == 5) ? true: false;
                // The tag records whether the serial number has exactly five characters;
                // updateSubmitUI reads only the amount tag, and the length is checked again in
                // onBtnSubmit.
                tvSN.setTag(R.id.isViewDoneCheck, isOK);
                updateSubmitUI();
            }
        });
        // init keyboard
        softKeyboard_SN.bindView(tvSN);


        // get the input min and max limit
        List<MemberCashFlowLimitResp> cashFlowList = KuCache.getInstance().getMemberCashFlowLimitList();
        // Takes the first entry whose type matches and stops; with no match the field defaults
        // stay.
        for (MemberCashFlowLimitResp memberCashFlowLimitResp: cashFlowList) {
            if(memberCashFlowLimitResp.getDepositType() == Integer.parseInt(DEPOSIT_TYPE)){
                minDepositAmount = memberCashFlowLimitResp.getLowlimitAmount();
                maxDepositAmount = memberCashFlowLimitResp.getHighlimitAmount();
                break;
            }
        }
        // A zero maximum means no ceiling, so the hint shows only the minimum through a formatted
        // string. Otherwise it shows a range: limits 100 and 50000 give "100 ∼ 50000".
        if(maxDepositAmount.intValue() == 0) {
            tvAmount.setHint(String.format(getString(R.string.deposit_more_than_amount_hint), minDepositAmount));
        } else {
            tvAmount.setHint(minDepositAmount + " \u223c " + maxDepositAmount);
        }

        tvAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strAmount = s.toString();
                // A leading zero is dropped by writing back the text without it. That setText
                // re-enters this watcher, so "005" becomes "05" and then "5".
                if(strAmount.startsWith("0")){
                    if(strAmount.length() > 0){
                        tvAmount.setText(strAmount.substring(1));
                    }else{
                        tvAmount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input is shown large and bold, then checked against the limits, which
                // sets the amount tag. Empty input resets the style, marks the amount not done and
                // hides the alert popup, which onViewCreated has built before any typing.
                if(tvAmount.getText().length()>0){
                    tvAmount.setTextSize(30.0f);
                    tvAmount.setTypeface(null, Typeface.BOLD);
                    checkShowAlertPopupWindow();
                }else{
                    tvAmount.setTextSize(20f);
                    tvAmount.setTypeface(null, Typeface.NORMAL);
                    tvAmount.setTag(R.id.isViewDoneCheck, false); // not done yet
                    alertPopupWindow.dismiss();
                }
                updateSubmitUI();
            }
        });

        // init keyboard
        softKeyboard_Amount.bindView(tvAmount);

        // Each keyboard receives the same list holding both keyboards.
        List<KeyboardVIew> softKeyboardViewList = new ArrayList<>();
        softKeyboardViewList.add(softKeyboard_SN);
        softKeyboardViewList.add(softKeyboard_Amount);

        softKeyboard_SN.addKeyboardViewList(softKeyboardViewList);
        softKeyboard_Amount.addKeyboardViewList(softKeyboardViewList);


        // The account picker reuses the bank-type layout; its list gets a layout manager in
        // onViewCreated and its adapter in onActivityCreated.
        accDialog = new Dialog(getContext());
        accDialog.setContentView(R.layout.dialog_bank_type);
        rvAlipayAcc = accDialog.findViewById(R.id.rvBankType);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvTerms.setHasFixedSize(true);
        rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));

        rvAlipayAcc.setHasFixedSize(true);
        rvAlipayAcc.setLayoutManager(new LinearLayoutManager(getContext()));


        // init popup window
        initAlertPopupWindow();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Terms come from a string array; when the cache reports uploads open, one extra tip is
        // appended with style 3.
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_exclusive_apply_terms));

        // 可浮動檔案上傳
        if(KuCache.getInstance().isUploadOpen()) {
            termsAdapter.addTerm(AppApplication.applicationContext.getResources().getString(R.string.deposit_upload_tip), 3); // alert style
        }
        rvTerms.setAdapter(termsAdapter);

        // Picking an account copies its number into tvAccount, whose text is the payer account
        // sent on submit, then closes the picker.
        depositAlipayAdapter = new DepositAlipayAdapter(new DepositAlipayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GetMemberDWAliPayInfoByAccountIDResp item) {
                tvAccount.setText(item.aliPayAccountNo);
                accDialog.dismiss();
            }
        });
        rvAlipayAcc.setAdapter(depositAlipayAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The popup is null if onViewCreated never ran, hence the check; dismissing it here stops
        // it outliving the host.
        if(alertPopupWindow != null) {
            alertPopupWindow.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The account fetch is queued under this class rather than called directly; onDestroyView
        // removes queued work keyed by the same class.
        KuAppStateUtilKt.getInstance().addQueue(()-> {
            presenter.getMemberDWAliPayInfoByAccountID();
        }, getClass(), "onStart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
    }
    /**
     * Builds the post-create dialog showing the amount at 71% of screen width, so 1080 px gives
     * 766 px. It is shown only if this fragment is visible and hosted by MainActivityKt.
     */
    private void showWechatDepositDialog(final String transactionNumber, final String amount) {
        if (getContext() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialog = inflater.inflate(R.layout.dialog_alipay_apply_submit, null, false);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels*0.71);
            dialog.setLayoutParams(layoutParams);

            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            TextView tvAmount = dialog.findViewById(R.id.tvAmount);
            Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
            tvAmount.setText(amount);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel asks for confirmation first. On confirm it closes the content dialog,
                    // shows loading and asks the presenter to cancel this transaction with code
                    // "AP"; the answer comes to updateDepositLogCancelResult.
                    confirmDialog = new ConfirmDialog(getContext(), getContext().getString(R.string.dialog_confirm_cancel_check), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivityKt)getContext()).hideContentDialogAndClear();
                            KuDialogHelper.INSTANCE.showLoadingDialog();
                            presenter.updateMemberDepositLogCancel(transactionNumber, "AP");
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof MainActivityKt) {
                        ((MainActivityKt)getContext()).hideContentDialogAndClear();
                    }
                    // This button sends no request; it only closes the dialog and shows the
                    // success message.
                    showSuccessDialog();
                }
            });

            if (isVisible() && getContext() instanceof MainActivityKt) {
                ((MainActivityKt)getContext()).showContentDialogWithView(dialog);
            }
        }
    }

    /**
     * Confirming the success dialog moves to the records page and clears any content dialog; each
     * step checks the host type first.
     */
    private void showSuccessDialog(){
        if (getContext() != null) {
            SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(getContext());
            simpleMessageDialog.setListener(isConfirm-> {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivityKt) {
                            ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
                        }
                        if (getContext() instanceof MainActivityKt) {
                            ((MainActivityKt) getContext()).hideContentDialogAndClear();
                        }

                    }
            );
            simpleMessageDialog.setTitle(R.string.deposit_alipay_dialog_success_title);
            simpleMessageDialog.setDialogValue(
                    AppApplication.applicationContext.getString(R.string.deposit_alipay_dialog_success_content),
                    true);

            simpleMessageDialog.show();
        }
    }

    public interface OnFragmentInteractionListener {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            onBtnSubmit();
        } else if (id == R.id.imgQuestion) {
            Intent intent = new Intent();
            intent.setClass(getContext(), DepositAlipayInfoFiveNumActivity.class);
            ((BaseActivity)getContext()).startActivityForResult(intent, MainActivityKt.WEB_DEPOSIT_ALIPAYINFO_FIVE_NUM_ACTIVITY_CODE);
        } else if (id == R.id.tvAccount) {
            // The picker opens only with at least two accounts; with one or none, the shown
            // account is the only choice.
            if(depositAlipayAdapter.getItemCount() <=1){
                return;
            }
            accDialog.show();
        }
    }

    /**
     * Called by the presenter with the member's Alipay accounts: the first becomes the default
     * payer account, and all go to the picker. A null or empty list leaves both the field and the
     * picker unchanged.
     */
    public void updateMemberDWAliPayInfo(List<GetMemberDWAliPayInfoByAccountIDResp> result) {
        if(result==null || result.size() == 0){
            return;
        }
        tvAccount.setText(result.get(0).aliPayAccountNo);

        depositAlipayAdapter.updateData(result);

    }

    public void updateCreateMemberDepositLogAliPAy(CreateMemberDepositLogAliPAyResp result){
        // Loading is dismissed before the null check so that a failed create still clears it. The
        // amount is cast to int, so 100.9 shows as "100".
        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        if(result == null) {
            return;
        }

        // View mode disables the inputs and relabels submit, so pressing it again opens the
        // records page instead of resubmitting.
        setShowTypeUI(DepositAlipayExclusiveApplyFragment.SHOWTYPE_VIEW);

        // SHOW ALIPAY Dialog
        showWechatDepositDialog(result.transactionNumber, String.valueOf((int)result.depositAmount));
    }

    /**
     * Called after a cancel succeeds: shows a notice that closes itself after 2000 ms, then
     * returns to edit mode, which clears both inputs.
     */
    public void updateDepositLogCancelResult(String result) {
        ((MainActivityKt)getContext()).hideContentDialogAndClear();
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.trade_cancel_success), activity -> {
            SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(activity);
            simpleMessageDialog.setAutoFrameVisible(R.string.trade_cancel_success);
            simpleMessageDialog.setAutoDismissTime(2000L);
            simpleMessageDialog.setCancelable(true);
            simpleMessageDialog.setCanceledOnTouchOutside(true);
            return simpleMessageDialog;
        }, 0.46f);
        setShowTypeUI(SHOWTYPE_EDIT);
    }


    /**
     * Only the amount tag decides the button. An unset tag unboxes null and throws, which leaves
     * the button disabled.
     */
    void updateSubmitUI() {
        boolean isOK = false;
        try{
            // checking 金額
            isOK = (boolean)tvAmount.getTag(R.id.isViewDoneCheck);
            btnSubmit.setEnabled(isOK);
        }catch(Exception e){
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * In view mode the button only navigates. In edit mode, a serial number shorter than five
     * characters gets a message. Otherwise loading shows and the presenter creates the log from
     * the payer account, payee account, serial number and the amount parsed as a float.
     */
    void onBtnSubmit() {
        // view mode: go to the record page
        if(SHOWTYPE_VIEW == this.showType){
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivityKt) {
                ((MainActivityKt) activity).changeFragment("KU_INDEX_RECORD");
            }
            return;
        }

        if (tvSN.getText().length() < 5) {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.deposit_alipay_exclusive_sv_no_enough_5));
             return;
        }

        //===AP: call api
        try {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            float amount = Float.valueOf(tvAmount.getText().toString());
            presenter.createMemberDepositLogAliPAy(tvAccount.getText().toString(), arg_payeeAccount, tvSN.getText().toString(), amount);

        }catch (NumberFormatException nfe){
            // An unparsable amount is only logged; loading is dismissed because no request went
            // out.
            Constant.LOGGER.warn("Amount format exception.");
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
        }

    }

    void setShowTypeUI(int showType) {
        // Stores the mode as well as updating the widgets, so onBtnSubmit follows the latest
        // switch.
        this.showType = showType;
        if(SHOWTYPE_VIEW == showType) {
            tvSN.setEnabled(false);
            imgQuestion.setVisibility(View.GONE);

            tvAmount.setEnabled(false);

            // Without a passed log, view mode keeps whatever the fields already show, as after a
            // fresh create.
            if(arg_AliPayLog != null){
                tvAccount.setText(arg_AliPayLog.payerAccountNo);
                tvSN.setText(arg_AliPayLog.transNo);
                tvAmount.setText(String.valueOf((int)arg_AliPayLog.depositAmount));
            }


            btnSubmit.setText(R.string.deposit_alipay_exclusive_apply_inquire);
            btnSubmit.setEnabled(true);
        }else{
            tvSN.setEnabled(true);
            imgQuestion.setVisibility(View.VISIBLE);

            tvAmount.setEnabled(true);
            // Once the watchers are attached, clearing fires them: the amount is marked not done
            // with its alert hidden, and the serial number is marked not five long.
            tvSN.setText("");
            tvAmount.setText("");

            btnSubmit.setText(R.string.deposit_alipay_exclusive_apply_submit);
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    /**
     * init Alert Popup newUI
     */
    protected void initAlertPopupWindow() {
        // Builds the limit alert once; checkShowAlertPopupWindow fills its text and shows it. The
        // transparent background leaves the drawing to the layout, and since the popup isn't
        // outside-touchable it is dismissed only from code.
        View alertPopupLayout = View.inflate(getContext(), R.layout.window_alert_popup, null);
        alertPopupWindow = new PopupWindow(getContext());
        alertPopupWindow.setContentView(alertPopupLayout);

        tvAlertPopupContent = alertPopupLayout.findViewById(R.id.tvAlertPopupContent);

        alertPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertPopupWindow.setOutsideTouchable(false);
        alertPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        alertPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 当金额超出或低于最小和最大限额,将提示,金额字体颜色转变成红色,确认键停用
     */
    private void checkShowAlertPopupWindow() {
        // Example with limits 100 and 50000: an amount of 60000 takes the first branch. With a
        // zero maximum and a minimum of 100, an amount of 50 takes the second. Either branch turns
        // the text red, shows the popup and marks the amount not done; any other amount turns it
        // black and marks it done.
        if(this.tvAmount.getText().length()>0){
            BigDecimal amount = new BigDecimal(this.tvAmount.getText().toString());
            // 防止原本超出本行限额后又把金额更改小于本行或更大
            alertPopupWindow.dismiss();

            // with a max limit, check the amount is within min and max; without one, check only the min
            if(maxDepositAmount.compareTo(BigDecimal.ZERO) > 0
                    && (amount.compareTo(minDepositAmount) < 0 || amount.compareTo(maxDepositAmount) > 0)
            ){
                tvAlertPopupContent.setText(getContext().getString(R.string.deposit_amount) + " " + minDepositAmount + " - " + maxDepositAmount);
                // The popup anchors below the amount field, and a negative y offset of the field's
                // height plus 20 dp lifts it to 20 dp above the field's top.
                PopupWindowCompat.showAsDropDown(alertPopupWindow, this.tvAmount, 0, -(this.tvAmount.getHeight() + AppApplication.convertDpToPixel(getContext(), 20)), Gravity.START);
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF0000));
                tvAmount.setTag(R.id.isViewDoneCheck, false);

            }else if(maxDepositAmount.intValue() == 0 && amount.compareTo(minDepositAmount) < 0){
                String warningMessage = String.format(getString(R.string.deposit_more_than_amount_tip_a), minDepositAmount);

                tvAlertPopupContent.setText(warningMessage);
                PopupWindowCompat.showAsDropDown(alertPopupWindow, this.tvAmount, 0, -(this.tvAmount.getHeight() + AppApplication.convertDpToPixel(getContext(), 20)), Gravity.START);
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF0000));
                tvAmount.setTag(R.id.isViewDoneCheck, false);

            }else{
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tvAmount.setTag(R.id.isViewDoneCheck, true);
            }
        }
    }
}
