/*
 * Collects an ID card number to finish a member's additional registration, in one of three modes
 * chosen by the factory used: from the main screen, from the registration flow with a withdrawal
 * password, or after bank-card binding. Once the activity exists, a queued task asks the presenter
 * for registration status or a masked identity, and a Messenger is registered with the KURs
 * service. Submit validates the field. The bank path then sends a numbered Common request through
 * KURs, guarded by a timeout. The reply comes back through IncomingHandler and yourCommon, then
 * verifyData and the verification callbacks, which lead to registerMemberAdditionally. The other
 * path goes straight to verifyIdentityInRegisterAdditionally. Public methods take presenter
 * results back into the screen, while isError, hasMaskID, lastSN and requestCommonTimer carry
 * state between these steps.
 */
package net.ku.ku.activity.registeredAdditionally.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.registeredAdditionally.ForceVerifyIDFragmentPresenter;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.request.ModifyContentReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp;
import net.ku.ku.data.api.response.VerifyIdentityResp;
import net.ku.ku.data.newrs.request.CommonReq;
import net.ku.ku.data.newrs.response.YourCommonResp;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.IDVerificationUtil;
import net.ku.ku.util.KResourceUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuHelper;
import net.ku.ku.util.android.KeyboardShowListener;
import net.ku.ku.value.Constant;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.MemberStatus;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.StatusCode;
import net.ku.ku.value.VerifyUsage;

/**
 * Mode flags are derived in onCreate: isFromMain is true only when the single-argument factory was
 * used, and isFromBank is true whenever a payee account number argument is present.
 */
public class ForceVerifyIDFragment extends BaseFragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private KeyboardShowListener keyboardShowListener = new KeyboardShowListener();
    private static final String ARG_AccountName = "accountNameKey";

    private EditText editIDName;
    private String accountName; //姓名
    private String IDName;

    private TextView tvError;

    /**
     * messageDialog refreshes logged-in info and pops on confirm, errorMsgDialog only dismisses
     * itself, and successDialog is built later in initSuccessDialog.
     */
    private SimpleMessageDialog messageDialog, successDialog, errorMsgDialog;

    private static final String ARG_WithdrawalSEC = "withdrawalSECKey";
    private static final String ARG_IsUseSEC = "isUseSECKey";
    private static final String ARG_IsFromMain = "isFromMainKey";

    private String withdrawalPWD; //提款密碼
    private boolean isUsePWD ;//是否有提款密碼

    private static final String ARG_BankCodeID = "bankCodeIDKey";
    private static final String ARG_BankProID = "bankProIDKey";
    private static final String ARG_BankCityID = "bankCityIDKey";
    private static final String ARG_PayeeAccountName = "payeeAccountNameKey";
    private static final String ARG_PayeeAccountNo = "payeeAccountNo";

    private String BankCodeID;
    private int BankProID ;
    private int BankCityID;
    private String PayeeAccountName;
    private String PayeeAccountNo;
    private Bundle bundle;

    /**
     * Set by inputError and cleared only when afterTextChanged sees valid input; while true, the
     * submit button does nothing.
     */
    boolean isError = false;
    /**
     * Set from the Common reply in yourCommon; true selects the three-factor bank-card check in
     * verifyData, false selects the registration identity check.
     */
    private boolean isVerify = true;
    private boolean isFromBank = false;
    private boolean isFromMain = false;
    /**
     * Set in onCreate when the password flag is on but the password is empty; onActivityCreated
     * then sends a bug report.
     */
    private boolean hasBug;
    private ForceVerifyIDFragmentPresenter presenter = new ForceVerifyIDFragmentPresenter(this);

    private KURs mKURs;
    private Messenger mMessenger;
    /**
     * Sequence number of the Common request still awaiting a reply; -1 means none is pending, so
     * any reply or timeout that arrives after a reset is ignored.
     */
    private int lastSN = -1;
    /**
     * One-shot timeout for the pending Common request; it is replaced on each new request and
     * cancelled when a reply message arrives.
     */
    private Timer requestCommonTimer;
    /**
     * Once a masked ID is shown, the field is disabled, format checks are skipped and registration
     * omits the Identitycard change record.
     */
    private boolean hasMaskID = false;

    /**
     * Main-screen entry: no password argument is stored, so withdrawalPWD stays null and the
     * password flag is later fetched from the server.
     */
    public static ForceVerifyIDFragment newInstance(String _accountName) {
        ForceVerifyIDFragment fragment = new ForceVerifyIDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AccountName, _accountName);
        args.putBoolean(ARG_IsFromMain, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registration-flow entry: carries the account name, password and password flag, but no bank
     * fields, so isFromBank stays false.
     */
    public static ForceVerifyIDFragment newInstance(String _accountName, String _WithdrawalPWD, boolean _IsUsePWD) {
        ForceVerifyIDFragment fragment = new ForceVerifyIDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AccountName, _accountName);
        args.putString(ARG_WithdrawalSEC, _WithdrawalPWD);
        args.putBoolean(ARG_IsUseSEC, _IsUsePWD);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bank-binding entry: copies every bank field from the request and keeps the caller's bundle
     * under "bindBank" so onBackPressed can pass it back to the bind-card screen.
     */
    public static ForceVerifyIDFragment newInstance(RegisterMemberAdditionallyReq.BindBankCardReq req, Bundle _bundle) {
        ForceVerifyIDFragment fragment = new ForceVerifyIDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AccountName, req.getAccountName());
        args.putString(ARG_WithdrawalSEC, req.getWithdrawalPWD());
        args.putBoolean(ARG_IsUseSEC, req.isUseWithdrawalPWD());
        args.putString(ARG_BankCodeID, req.getBankCodeID());
        args.putInt(ARG_BankProID, req.getBankProID());
        args.putInt(ARG_BankCityID, req.getBankCityID());
        args.putString(ARG_PayeeAccountName, req.getPayeeAccountName());
        args.putString(ARG_PayeeAccountNo, req.getPayeeAccountNo());
        args.putBundle("bindBank", _bundle);
        fragment.setArguments(args);
        // 只記錄密碼長度，不記錄密碼本身
        Constant.LOGGER.info("Empty WithdrawalPWD : getWithdrawalPWD -" + (req.getWithdrawalPWD() == null ? null : req.getWithdrawalPWD().length()));
        Constant.LOGGER.info("Empty WithdrawalPWD : isUseWithdrawalPWD -" + req.isUseWithdrawalPWD());
        return fragment;
    }

    public ForceVerifyIDFragment() {
        // Required empty public constructor
    }

    /**
     * Keys that are absent from the arguments read as null, 0 or false, so fields set by only one
     * factory keep those defaults in the other modes.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountName = getArguments().getString(ARG_AccountName);
            isFromMain = getArguments().getBoolean(ARG_IsFromMain, false);
            withdrawalPWD = getArguments().getString(ARG_WithdrawalSEC);
            isUsePWD = getArguments().getBoolean(ARG_IsUseSEC);
            BankCodeID = getArguments().getString(ARG_BankCodeID);
            BankProID = getArguments().getInt(ARG_BankProID);
            BankCityID = getArguments().getInt(ARG_BankCityID);
            PayeeAccountName = getArguments().getString(ARG_PayeeAccountName);
            PayeeAccountNo = getArguments().getString(ARG_PayeeAccountNo);
            bundle = getArguments().getBundle("bindBank");
        }

        // Only the bank factory writes the payee account number, so its presence is what selects
        // the bank flow.
        if (PayeeAccountNo != null) {
            isFromBank = true;
        }
        // 有 “是否有提款密碼” 欄位，但卻被填上空字串，視同錯誤資料
        if (isUsePWD && withdrawalPWD.length() == 0) {
            hasBug = true;
            // The blocking dialog cannot be cancelled by touching outside or pressing back; its
            // only exit pops the fragment.
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(ForceVerifyIDFragment.this, AppApplication.applicationContext.getString(R.string.registered_addition_data_error) + "2")
                    , activity -> {
                        SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setListener(v -> {
                            popFragmentWithList();
                        });
                        return dialog;
                    }
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_verify_id, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Queued under this class and removed in onDestroyView; the loading dialog shown here is
        // dismissed later by result callbacks such as getMaskIdentity or setUseWithdrawalPWD.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            KuDialogHelper.INSTANCE.showLoadingDialog();

            if (isFromMain) {   // 從主動註冊進來
                presenter.getRegisterMemberAdditionallyStatus();
            } else {
                presenter.getMaskIdentity();    // 取得遮蔽後的身分證資料
            }

            // A null password means none was passed in the arguments, which happens with the
            // account-name-only factory. The flag is then fetched from the server and later set
            // through setUseWithdrawalPWD.
            if (withdrawalPWD == null) {
                presenter.getMemberIsUseWithdrawalPWD();
            }
        }, getClass(), "onActivityCreated");

        // Runs outside the queued task, once for each time the activity is created.
        if (hasBug) {
            presenter.sendBugReport();
        }

        initSuccessDialog();

        // The handler holds the fragment weakly; KURs routes replies by the LocationName key, and
        // onDestroyView unregisters with the same messenger and key.
        mMessenger = new Messenger(new IncomingHandler(this));
        mKURs = KURs.getInstance(getContext().getApplicationContext());
        mKURs.registerClient(mMessenger, LocationName.ForceVerifyIDFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
        mKURs.unregisterClient(mMessenger, LocationName.ForceVerifyIDFragment);
    }

    private void initView(View view){

        editIDName = view.findViewById(R.id.editIDName);
        tvError = view.findViewById(R.id.tvError);
        editIDName.setOnFocusChangeListener(keyboardShowListener);

        // The hint names the account holder only when an account name was provided and is not
        // empty.
        if (accountName != null && !accountName.equals("")) {
            editIDName.setHint(String.format(getContext().getString(R.string.bind_bank_card_id_verify_real_name_hint), accountName));
        }

        editIDName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Revalidates on every edit: empty text gives the required message, text failing
            // checkIdentity gives the format error, and anything else clears the red styling and
            // isError.
            @Override public void afterTextChanged(Editable s) {
                // getMaskIdentity sets hasMaskID before calling setText, so this early return
                // keeps the format check off the masked value.
                if (hasMaskID) {    // 有情境拿到遮蔽後身分證資料就不需檢查
                    return;
                }
                if (s.length() == 0 ){
                    inputError(getContext().getString(R.string.ku_login_required));
                } else if (!IDVerificationUtil.checkIdentity(editIDName.getText().toString())) {
                    inputError(getContext().getString(R.string.force_verify_id_error));
                } else {
                    isError = false;
                    tvError.setVisibility(View.GONE);
                    editIDName.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlack));
                    editIDName.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, R.drawable.btn_under_line_dddddd_background);
                }
            }
        });

        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setBackground(KResourceUtil.getSimpleBackground(R.color.color_2782d7,null,10f));

        // Dialogs are built once per view and shown by later callbacks; confirming this one
        // reloads logged-in info through the host activity before popping.
        messageDialog = new SimpleMessageDialog(getContext());
        messageDialog.setListener(v -> {
            mListener.getLoggedInInfo();
            popFragmentWithList();
        });
        errorMsgDialog = new SimpleMessageDialog(getContext());
        errorMsgDialog.setListener((v) -> {
            errorMsgDialog.dismiss();
        });
        // Enlarges the message text of the error dialog to 18sp.
        AppCompatTextView tvErrorMessage = errorMsgDialog.findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /**
     * Shown by updateSuccessful only when the cached account name is empty; its confirm button
     * skips the listener call if the fragment has already been detached.
     */
    private void initSuccessDialog() {
        successDialog = new SimpleMessageDialog(getContext());
        successDialog.setListener(v -> {
            if (mListener != null) {
                mListener.getLoggedInInfo();
            }
            popFragmentWithList();
        });
        String message = AppApplication.applicationContext.getString(R.string.bind_bank_card_dialog_successful_msg);
        successDialog.setDialogValue(message, true);
        // Dialog 背景變暗
        final Window window = successDialog.getWindow();
        if (null != window) {
            // Dims the content behind the dialog to half strength.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach do not reach the old host activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                Constant.LOGGER.debug("btnSubmit click");

                // A false result from the 1000 ms click throttle ends the click without any
                // action.
                if (!ClickUtil.isFastRequest(1000)) {
                    return;
                }

                // An error left from typing blocks submission until a valid edit clears it.
                if (!isError) {
                    IDName = editIDName.getText().toString();
                    if (IDName.length() == 0) {
                        inputError(getContext().getString(R.string.ku_login_required));
                    } else if (!hasMaskID && !IDVerificationUtil.checkIdentity(IDName)) {
                        inputError(getContext().getString(R.string.force_verify_id_error));
                    } else {
                        KuDialogHelper.INSTANCE.showLoadingDialog();

                        // With a masked ID there is no typed number to check, so it goes straight
                        // to the Common query; a typed number is first checked by the presenter.
                        if (isFromBank) {   // 從綁定金融卡或接其他功能點進來的處理
                            if (hasMaskID) {
                                checkIdentityExist(false);
                            } else {
                                presenter.checkIdentityExist(IDName);
                            }
                        } else {    //從主動註冊進來直接呼叫附註資料驗證的api
                            presenter.verifyIdentityInRegisterAdditionally(accountName,IDName);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Besides the red styling, sets isError, which makes onClick ignore submit until
     * afterTextChanged sees valid input.
     */
    private void inputError(String error){
        tvError.setVisibility(View.VISIBLE);
        tvError.setText(error);
        editIDName.setTextColor(ContextCompat.getColor(getContext(),R.color.color_FF3B30));
        editIDName.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, R.drawable.btn_under_line_ff0000_background);
        isError = true;
    }

    @Override
    public boolean onBackPressed() {
        // Going back from the bank flow rebuilds the bind-card screen from the stored fields.
        // BankCodeID is passed in two argument positions. The cached logged-in info must already
        // be present, or the dereference will fail.
        if (isFromBank){
            int additionalStatus = KuCache.getInstance().getLoggedInInfo().object.getAdditionalStatus();
            RegisterMemberAdditionallyReq registerMemberAdditionallyReq = new RegisterMemberAdditionallyReq(
                    accountName, withdrawalPWD, isUsePWD, BankCodeID, BankCodeID,
                    BankProID, BankCityID, PayeeAccountName, PayeeAccountNo, true,
                    additionalStatus, new ArrayList<>());
            changeFragment(false, BindBankCardFragment.newInstance(registerMemberAdditionallyReq.getBindBankCardReq(), bundle), "KU_INDEX_BINDBANKCARD");
            return true;
        } else {
            // From main, returning false leaves back handling to the caller; from the registration
            // flow, the registration screen is rebuilt with the name and password.
            if (isFromMain) {
                return false;
            } else {
                changeFragment(false, LocateProvider.registeredDelegate.getRegisteredAdditionallyFragment(accountName,withdrawalPWD,isUsePWD), "KU_INDEX_REGISTER");
                return true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.member_profile_verify_ID_card);
        }
    }

    /**
     * Uses a daemon timer that fires once after 21500 ms (20000 + 1500). It clears lastSN so that
     * a late reply is dropped by yourCommon, then shows the fetch error.
     */
    private void requestCommonTimer() {
        if (requestCommonTimer != null) {
            requestCommonTimer.cancel();
        }
        requestCommonTimer = new Timer(true);
        requestCommonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(() -> {
                    lastSN = -1;
                    try {
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.bind_bank_card_dialog_ger_common_error_msg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 20000 + 1500);
    }

    /**
     * When isVerify is true, builds a BankCardIdThree request from the payee account, the field
     * text and the account name, with the name marked as not coming from the database; otherwise
     * it falls back to the registration verification.
     */
    private void verifyData() {
        if (isVerify) {
            VerifyIdentityReq verifyIdentityReq = new VerifyIdentityReq.Builder(VerifyUsage.BankCardIdThree.getValue())
                    .setBankAccount(PayeeAccountNo)
                    .setIdentitycard(IDName)
                    .setIsNameFromDatabase(false)
                    .setName(accountName).build();
            presenter.verifyIndentity(verifyIdentityReq);
        } else {
            presenter.verifyIdentityInRegisterAdditionally(accountName,IDName);
        }
    }
    //身分證驗證成功
    public void verifySuccessful(VerifyIdentityResp verifyIdentityResp){
        if (verifyIdentityResp.getVerifyIdentityStatus().intValue() ==0){
            registerMemberAdditionally();
        } else {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            if (verifyIdentityResp.getVerifyIdentityStatus().intValue() == 5 && isFromBank) {
                showMessageDialog(String.format(getContext().getString(R.string.verify_fail_last_count), verifyIdentityResp.getLastChanceCount().toString()));
            } else {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(ForceVerifyIDFragment.this, verifyIdentityResp.getMessage()));
            }
        }
    }

    /**
     * A non-blocking notice whose button only dismisses it, leaving the user on this screen to
     * retry.
     */
    private void showMessageDialog(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
        dialog.setDialogValue(message, true);
        dialog.setListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Builds the change records sent with the request. When a cached account name exists, it
     * records the new name against the cached one and the member status moving from its cached
     * value to MemberStatus3; each record lists the new display and value first, then the old
     * ones.
     */
    private void registerMemberAdditionally(){
        List<ModifyContentReq> modifyContentReqList = new ArrayList<>();
        if (!KuCache.getInstance().getAccountName().isEmpty()) {
            modifyContentReqList.add(new ModifyContentReq(
                    accountName, accountName,
                    KuCache.getInstance().getAccountName(),
                    KuCache.getInstance().getAccountName(),
                    "匯款帳號", "AccountName"));
            MemberStatus memberStatus = MemberStatus.getEnum(KuCache.getInstance().getMemberStatus());

            modifyContentReqList.add(new ModifyContentReq(
                    MemberStatus.MemberStatus3.getName(),
                    String.valueOf(MemberStatus.MemberStatus3.getCode()),
                    memberStatus.getName(),
                    String.valueOf(memberStatus.getCode()),
                    "聯動：用户狀態", "MemberStatus"));
        }
        // The ID record is added only for a typed number; a masked value is never sent as a
        // change.
        if (!hasMaskID) {
            modifyContentReqList.add(new ModifyContentReq(IDName, IDName, "", "", "身份證號", "Identitycard"));
        }

        // The password is Base64-encoded on one line with NO_WRAP, and a null password becomes an
        // empty string; for example "abc" becomes "YWJj".
        String encodedString = Base64.encodeToString(withdrawalPWD == null ? "".getBytes() : withdrawalPWD.getBytes(), Base64.NO_WRAP);

        // Requires the cached logged-in info to be loaded; its additional-status value is passed
        // through unchanged.
        int additionalStatus = KuCache.getInstance().getLoggedInInfo().object.getAdditionalStatus();

        RegisterMemberAdditionallyReq registerMemberAdditionallyReq;
        // The bank request adds a PayeeAccountNo record and sends the ID plus bank fields with
        // type 2; the plain registration request sends type 1 without bank fields.
        if (isFromBank) {   // 綁定銀行卡
            modifyContentReqList.add(new ModifyContentReq(PayeeAccountNo, PayeeAccountNo, "", "", "匯款帳號", "PayeeAccountNo"));
            registerMemberAdditionallyReq = new RegisterMemberAdditionallyReq(
                    accountName, encodedString, isUsePWD, IDName, BankCodeID,
                    BankProID, BankCityID, PayeeAccountName, PayeeAccountNo, true,
                    additionalStatus, modifyContentReqList);
            presenter.registerMemberAdditionally(registerMemberAdditionallyReq, 2);
        } else {    // 正常註冊流程
            registerMemberAdditionallyReq = new RegisterMemberAdditionallyReq(
                    accountName, encodedString, isUsePWD, IDName, true,
                    additionalStatus, modifyContentReqList);
            presenter.registerMemberAdditionally(registerMemberAdditionallyReq, 1);
        }
    }

    /**
     * An empty cached account name shows the fixed success dialog; otherwise the server message is
     * shown left-aligned. Both dialogs reload logged-in info and pop on confirm.
     */
    public void updateSuccessful(String _message){
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        if (KuCache.getInstance().getAccountName().equals("")){
            successDialog.show();
        } else {
            messageDialog.setDialogValue(_message, true);
            messageDialog.setMultiLineGravity(Gravity.START);
            messageDialog.show();
        }
    }

    /**
     * The message dialog's confirm button reloads logged-in info and leaves this screen.
     */
    public void dataAlreadyExist(String _message) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        messageDialog.setDialogValue(_message, true);
        messageDialog.show();
    }

    /**
     * Overrides the flag read from the arguments with the server's value and closes the loading
     * dialog opened in the queued task.
     */
    public void setUseWithdrawalPWD(boolean isUsePWD) {
        this.isUsePWD = isUsePWD;
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }

    /**
     * Same branching as verifySuccessful, except that other failures use the dismiss-only
     * errorMsgDialog, which shows the server message in a non-blocking dialog.
     */
    public void updateIndentityResult(VerifyIdentityResp verifyIdentityResp){
        if (verifyIdentityResp.getVerifyIdentityStatus().intValue() ==0){
            registerMemberAdditionally();
        } else {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            if (verifyIdentityResp.getVerifyIdentityStatus().intValue() == 5 && isFromBank) {
                showMessageDialog(String.format(getContext().getString(R.string.verify_fail_last_count), verifyIdentityResp.getLastChanceCount().toString()));
            } else {
                errorMsgDialog.setDialogValue(verifyIdentityResp.getMessage(), false);
                errorMsgDialog.show();
            }
        }
    }

    public void updateIndentityResultFail(String _message){
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(ForceVerifyIDFragment.this, _message));
    }

    /**
     * Confirming this dialog pops the fragment, so no further attempts can be made from this
     * screen.
     */
    public void identityVerifyOverMax(){
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        messageDialog.setDialogValue(getContext().getString(R.string.identity_verify_over_max), true);
        messageDialog.show();
    }

    /**
     * True shows the already-exists message. False sends a Common request with val "4": it bumps
     * the shared static KURs.sendSN, stores the new number in lastSN, attaches mKURs.getT(), sends
     * the message and starts the timeout. For example, sendSN 7 becomes 8, and only a reply
     * carrying 8 is accepted.
     */
    public void checkIdentityExist(boolean messageTrigger) {
        if (messageTrigger) {   // 已存在情況，直接跳提示
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(ForceVerifyIDFragment.this, R.string.force_verify_id_exist));
        } else {    // 查詢會員資料完整資訊確認身分證是否存在
            CommonReq req = new CommonReq();
            req.setAction(RsAction.Common.getAction());
            req.setVal("4");
            int sendSN = ++KURs.sendSN;
            lastSN = sendSN;
            req.setSendSN(sendSN);
            req.setT(mKURs.getT());
            Message message = Message.obtain(null, KURs.KU_ACTION_COMMON, req);
            mKURs.sendToServiceMessage(message);
            requestCommonTimer();
        }
    }

    /**
     * Setting hasMaskID before setText makes the text watcher skip validation; the field is then
     * locked and greyed out.
     */
    public void getMaskIdentity(String maskIdentity) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        hasMaskID = true;
        editIDName.setEnabled(false);
        editIDName.setText(maskIdentity); 
        editIDName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999));
    }

    /**
     * Acts only when the cached fragment index is not KU_INDEX_FORCEVERIFY. KU_INDEX_ADDPHONE
     * shows the phone-not-yet message and any other index shows the generic failure; it also asks
     * the host for the app config, and confirming pops the fragment.
     */
    public void getRegisterMemberAdditionallyStatus(GetRegisterMemberAdditionallyStatusResp response){
        String state = KuCache.getInstance().getFragmentIndex(true);
        if (!state.equals("KU_INDEX_FORCEVERIFY")){
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
            String message;
            if (state.equals("KU_INDEX_ADDPHONE")){
                message = getContext().getString(R.string.registered_addition_phone_not_yet);
            } else {
                message = getContext().getString(R.string.registered_fail);
            }
            dialog.setDialogValue(message, true);
            dialog.setListener(v -> {
                dialog.dismiss();
                popFragmentWithList();
            });

            mListener.getCompetenceAppConfig();

            dialog.show();
        }
    }

    /**
     * A null error, or a code that StatusCode does not recognise, shows the timeout dialog that
     * pops the screen; SC1002 does the same, and other codes go to KuHelper.onApiStatusCode.
     */
    public void getDataError(ErrorResp error){
        StatusCode statusCode;
        if (error == null) {
            showMessage();
            return;
        } else {
            statusCode = StatusCode.getEnum(error.getError().getCode());
            if (statusCode == null) {
                showMessage();
                return;
            }
        }
        switch (statusCode) {
            case SC1002:
                showMessage();
                break;
            case SC5999:
                showMessage();
            default:
                KuHelper.onApiStatusCode(error);
        }
    }

    /**
     * The dialog uses the API timeout text, and confirming it dismisses the dialog and pops the
     * fragment.
     */
    private void showMessage(){
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
        dialog.setListener(v -> {
            dialog.dismiss();
            popFragmentWithList();
        });
        dialog.setDialogValue(getContext().getString(R.string.dialog_api_timeout), true);
        dialog.show();
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, otherwise attaching throws a
     * RuntimeException.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Registers the presenter so that it follows this fragment's lifecycle.
     */
    @Override public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    /**
     * Calls made into the host: reloading logged-in info after success, and loading the app config
     * after a failed status check.
     */
    public interface OnFragmentInteractionListener {
        void getLoggedInInfo();
        void getCompetenceAppConfig();
    }

    /**
     * Static and holding the fragment only weakly, so the messenger registered with KURs does not
     * keep the fragment alive.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<ForceVerifyIDFragment> weakReference;
        IncomingHandler(ForceVerifyIDFragment fragment){
            weakReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            ForceVerifyIDFragment fragment = weakReference.get();
            switch (msg.what) {
                // A Common reply cancels the timeout. A failure clears lastSN and shows the fetch
                // error; a success passes the response to yourCommon.
                case KURs.KU_ACTION_YOUR_COMMON:
                    if (fragment.requestCommonTimer != null) {
                        fragment.requestCommonTimer.cancel();
                    }
                    if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                        fragment.lastSN = -1;
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.bind_bank_card_dialog_ger_common_error_msg));
                    } else {
                        YourCommonResp resp = (YourCommonResp) msg.obj;
                        fragment.yourCommon(resp);   // 透過 RS 傳遞回來
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void yourCommon(YourCommonResp resp) {
        // Replies whose SN does not match the pending request, including any that arrive after a
        // timeout reset lastSN to -1, are dropped. On code 200, val "1" selects the bank check and
        // any other value, such as "0", selects the registration check. Other codes show the
        // server's reason.
        if (resp.getSendSN().intValue() == lastSN) {
            lastSN = -1;
            if (resp.getCode() == 200) {
                isVerify = resp.getVal().equals("1");
                verifyData();
            } else {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(ForceVerifyIDFragment.this, resp.getReason()));
            }
        }
    }
}
