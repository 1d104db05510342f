/*
 * Drives a member-to-member point transfer screen: the user types an amount on a custom soft
 * keyboard, a target account and its nickname, and, depending on the verification mode, a password
 * and/or an SMS or voice captcha. Every field watcher funnels into changeSubmitStatue, which gates
 * the submit button; submitting calls presenter.getCompetenceAppConfig(true), and
 * appConfigUpdated, getMemberCenterSwitch, setVerifyMode, setTransferAccountResult and
 * createMemberFundTransferLog are public steps that carry the flow toward a transfer request.
 * Captcha sending goes through the KURs service by Messenger, and replies are matched against
 * lastSN. Shared state such as verifyMode, captchaCode and isConnectCustomerService decides which
 * rows show and what the transfer request carries.
 */
package net.ku.ku.activity.member.memberTransfer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.member.memberTransfer.MemberTransferFragmentPresenterKt;
import net.ku.ku.activity.member.memberTransfer.adapter.AccountListAdapter;
import net.ku.ku.activity.member.memberTransfer.adapter.CareAdapter;
import net.ku.ku.activity.member.trade.fragment.TradeFragment;
import net.ku.ku.activity.member.trade.fragment.TradeQueryType;
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckMemberFundTransferAccountReq;
import net.ku.ku.data.api.request.CreateMemberFundTransferLogReq;
import net.ku.ku.data.api.request.WarmupReq;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp;
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp;
import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberFundTransferLogSummaryResp;
import net.ku.ku.data.api.response.GetMemberFundTransferOutSettingResp;
import net.ku.ku.data.api.response.VerifyCaptchaMemberTransferReq;
import net.ku.ku.data.newrs.request.CaptchaReq;
import net.ku.ku.data.newrs.response.YourCaptchaResp;
import net.ku.ku.dialog.PhoneVerificationDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.module.common.util.ClickUtilKt;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KResourceUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuHelper;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.KuNetworkUtil;
import net.ku.ku.util.KuRegexUtil;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.SMSReceiver;
import net.ku.ku.util.SecMaskEditText;
import net.ku.ku.util.android.KeyboardShowListener;
import net.ku.ku.util.android.KeyboardVIew;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.QuestionTypeID;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.StatusCode;
import net.ku.ku.value.VerifyUsage;

/**
 * Registers itself both as the click listener for the forget-password link, the account drop-down
 * arrow and the notice dialog buttons, and as the global layout listener of the scroll view so it
 * can pad the form above the system keyboard.
 */
public class MemberTransferFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private OnFragmentInteractionListener mListener;
    private MemberTransferFragmentPresenterKt presenter = new MemberTransferFragmentPresenterKt(this);
    private NestedScrollView scrollView;
    private RecyclerView rvCare;
    private KuKeyboardTextView tvPoint;
    private KeyboardVIew softKeyboard;
    private KeyboardShowListener keyboardShowListener = new KeyboardShowListener();
    private EditText editAccount;
    private EditText editName;
    private SecMaskEditText editPWD;
    private AppCompatTextView tvTotalBalance, tvBalance, tvPwdWarning;
    private AppCompatButton btnSubmit;
    private LinearLayout btnCaptchaSend;
    private AppCompatTextView tvCaptchaSend;
    private AppCompatImageView imgVoice;
    private RelativeLayout rlPoint;
    private View vFilling, softLine, rlAccount, pwdLine, phoneLine, forgetPasswordLine;
    private AppCompatImageView imgDown, imgCheckCaptcha;
    /**
     * Never reassigned in this class, so the transfer request always carries the string "true" for
     * this flag.
     */
    private boolean isCheck = true;
    private AppCompatTextView
            tvMemberTransferOutForWeek,
            tvMemberTransferOutForTotal,
            tvMemberTransferFavorForWeek,
            tvMemberTransferFavorForTotal;
    private CareAdapter careAdapter;
    private List<String> careList;
    private AccountListAdapter accountListAdapter;
    private List<GetMemberFundTransferAccountListByAccountIDResp> accountList;
    /**
     * Working copy of accountList without the entry whose account matches the typed account,
     * compared case-insensitively; it feeds the drop-down and decides whether the arrow shows.
     */
    private List<GetMemberFundTransferAccountListByAccountIDResp> accountListTemp = new ArrayList<>();
    private PopupWindow accountListPopupWindow;
    /**
     * -1 means no mode is applied yet; 0 shows password and phone rows, 1 only the phone row, 2
     * only the password row (see doTransferFundVerify).
     */
    private int verifyMode = -1;
    /**
     * Set once a transfer succeeds so that later errors from getDataError no longer raise dialogs.
     */
    private boolean isTransfer;
    private LinearLayout llPwd;
    private TextView tvForgetPassword;
    private LinearLayout llForgetPassword;
    private LinearLayout llPhoneNumber;
    private AppCompatTextView tvPhoneNumber;
    private int select = 1;
    private GetMemberFrontendInfoResp resp;
    private PhoneVerificationDialog phoneVerificationDialog;
    private SMSReceiver smsReceiver;
    /**
     * Serial number of the captcha request still awaited; -1 means none, and a reply whose SN
     * differs is ignored by yourCaptcha.
     */
    private int lastSN = -1;
    private KURs mKURs;
    private Messenger mMessenger;
    private Timer sendingCaptchaTimer;
    /**
     * Range hint built by setTransferOutLimit; restored by the amount watcher whenever the amount
     * field becomes empty.
     */
    private String memberTransferPointHint = "";
    /**
     * Captcha text from the phone dialog, replaced by the code passed to captchaSuccess; sent in
     * the transfer request only while the phone row is visible.
     */
    private String captchaCode = "";
    /**
     * When true, the send button is styled and labelled for customer service contact and the
     * transfer request gets false for its last argument.
     */
    private Boolean isConnectCustomerService = false;
    private Integer verifyModeCaptcha = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE; //預設簡訊 1=簡訊 2=語音
    /**
     * Makes phoneNumIsError act in two stages: the first call switches to customer service, later
     * calls show an error.
     */
    private Boolean phoneNumIsError = false;

    @Override
    public void onGlobalLayout() {
        // The listener can fire before the view is bound or after teardown, so nothing is done
        // without the scroll view.
        if (scrollView == null) return;
        if (getContext() != null) {
            Rect r = new Rect();
            int windowHeight = MeasureUtil.getAppScreenHeight(getContext()); //這是沒有總虛擬鍵的畫面
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r); //含虛擬鍵的可視高度
            // Keyboard height is the screen height minus the visible frame; for example 2000 px
            // minus a 1200 px visible frame gives 800 px.
            int keypadHeight = windowHeight - (r.bottom - r.top);

            if (verifyMode == 0 || verifyMode == 2) {
                // Only modes 0 and 2, which show the password row, get padding; a gap above 15% of
                // the screen counts as an open keyboard, so with 2000 px and 800 px the filler
                // becomes 800 plus a third of the submit button height, e.g. 850 px for a 150 px
                // button.
                if (keypadHeight > windowHeight * 0.15) {
                    vFilling.getLayoutParams().height = keypadHeight + (btnSubmit.getHeight() / 3);
                    vFilling.setVisibility(View.VISIBLE);
                } else {
                    vFilling.setVisibility(View.GONE);
                }
            } else {
                vFilling.setVisibility(View.GONE);
            }
        }
    }

    private void setTvTotalBalance() {
        // longValue drops any fraction of the cached main balance before formatting, so 1234.9
        // shows as 1,234-style text for 1234.
        tvTotalBalance.setText(Constant.decimalFormat(KuCache.getInstance().getMainAccountBalance().longValue()));
    }

    public static MemberTransferFragment newInstance() {
        return new MemberTransferFragment();
    }

    public MemberTransferFragment() {
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Hands the presenter to the base class so it follows this fragment's lifecycle.
        return initLifecycleDelegates(presenter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups happen in initView here, so onActivityCreated, which uses rvCare,
        // editAccount and the other views, must run after this.
        View v = inflater.inflate(R.layout.fragment_member_transfer_v2, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        scrollView = v.findViewById(R.id.scrollView);
        vFilling = v.findViewById(R.id.vFilling);
        rvCare = v.findViewById(R.id.rvCare);
        rlPoint = v.findViewById(R.id.rlPoint);
        tvPoint = v.findViewById(R.id.tvPoint);
        softKeyboard = v.findViewById(R.id.softKeyboard);
        softLine = v.findViewById(R.id.softLine);
        editAccount = v.findViewById(R.id.editAccount);
        editName = v.findViewById(R.id.editName);
        editPWD = v.findViewById(R.id.editPwd);
        tvTotalBalance = v.findViewById(R.id.tvTotalBalance);
        tvBalance = v.findViewById(R.id.tvBalance);
        tvPwdWarning = v.findViewById(R.id.tvPwdWarning);
        btnSubmit = v.findViewById(R.id.btnSubmit);
        btnCaptchaSend = v.findViewById(R.id.btnCaptchaSend);
        tvCaptchaSend = v.findViewById(R.id.tvCaptchaSend);
        imgVoice = v.findViewById(R.id.imgVoice);
        imgDown = v.findViewById(R.id.imgDown);
        rlAccount = v.findViewById(R.id.rlAccount);
        pwdLine = v.findViewById(R.id.pwdLine);
        llPwd = v.findViewById(R.id.llPwd);
        llForgetPassword = v.findViewById(R.id.llForgetPassword);
        forgetPasswordLine = v.findViewById(R.id.forgetPasswordLine);
        llPhoneNumber = v.findViewById(R.id.llPhoneNumber);
        phoneLine = v.findViewById(R.id.phoneLine);
        imgCheckCaptcha =v.findViewById(R.id.imgCheckCaptcha);
        tvForgetPassword = v.findViewById(R.id.tvForgetPassword);
        tvPhoneNumber = v.findViewById(R.id.tvPhoneNumber);
        tvMemberTransferOutForWeek = v.findViewById(R.id.tvMemberTransferOutForWeek);
        tvMemberTransferOutForTotal = v.findViewById(R.id.tvMemberTransferOutForTotal);
        tvMemberTransferFavorForWeek = v.findViewById(R.id.tvMemberTransferFavorForWeek);
        tvMemberTransferFavorForTotal = v.findViewById(R.id.tvMemberTransferFavorForTotal);

        // 畫面高度變化
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        //  送出按鈕預設狀態
        btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 10f));
        // Passing true enables the button and applies the style chosen by the current captcha mode
        // flags.
        setBtnCaptchaSendEnable(true);

        // 發送驗證碼
        ClickUtilKt.setCustomClickListener(btnCaptchaSend, new ClickUtil.KClickType(new ClickUtil.OnKCustomClickListener() {
            @Override
            public void mainEvent(View v) {
                // Nothing happens until initPhoneVerificationDialog has created the receiver; the
                // permission check runs the lambda once SMS permission handling is done.
                if(smsReceiver!=null){
                    smsReceiver.checkPermission(() -> {
                        // While the dialog is still counting down from an earlier send, it is
                        // shown again rather than sending a new code.
                        if (phoneVerificationDialog != null && phoneVerificationDialog.isCountDown()) {
                            KuDialogHelper.INSTANCE.dismissLoadingDialog();
                            phoneVerificationDialog.show();
                        } else {
                            // First argument 1 matches the one used by resendCaptcha, while page
                            // setup and the count-down callback pass 0.
                            presenter.getVerifyMode(1, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());
                        }
                        return null;
                    });
                }
            }

            @Override
            public void clickTooFast() {

            }

            @Override
            public boolean doBeforeNetwork(View v) {
                // Returning true lets the network check and mainEvent proceed without any extra
                // condition.
                return true;
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default));

        //送出
        ClickUtilKt.setCustomClickListener(btnSubmit, new ClickUtil.KClickType(new ClickUtil.OnKCustomClickListener() {
            @Override
            public boolean doBeforeNetwork(View v) {
                // The button's own state check re-runs here, so mainEvent only goes ahead when
                // every field still passes.
                return changeSubmitStatue();
            }

            @Override
            public void mainEvent(View v) {
                // The argument true is passed when the request comes from the submit button; page
                // setup does not call this method.
                presenter.getCompetenceAppConfig(true);
            }

            @Override
            public void clickTooFast() {

            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default));

        tvForgetPassword.setOnClickListener(this);
        imgDown.setOnClickListener(this);

        tvPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pointWrite = s.toString();

                // A leading zero wipes the whole entry, so the amount can never start with 0;
                // setting text re-enters this watcher with an empty string.
                if (pointWrite.startsWith("0")) {
                    tvPoint.setText("");
                    return;
                }

                // Entered text uses 23sp bold with no hint; an empty field falls back to 16sp
                // regular and the range hint.
                if (pointWrite.length() > 0) {
                    tvPoint.setHint("");
                    tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    tvPoint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvPoint.setHint(memberTransferPointHint);
                    tvPoint.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeSubmitStatue();
                // pointWrite empty is read as "0". When the balance text is empty, total becomes
                // "-1", so every amount, including empty, counts as larger than the balance.
                if (s.length() >= 0 && tvTotalBalance.length() >= 0) {
                    String pointWrite = s.toString().equals("") ? "0" : s.toString();
                    String total = tvTotalBalance.getText().equals("") ? "-1" : KuCache.getInstance().getMainAccountBalance().toString();

                    // Example: balance 500 and input 600 give 600 > 500, so the blocking notice
                    // appears and its button clears the amount and greys out submit.
                    if (Long.parseLong(pointWrite) > Long.parseLong(total)) {
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(MemberTransferFragment.this, R.string.member_transfer_point_not_enough), it -> {
                            SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setListener(b -> {
                                tvPoint.setText("");
                                btnSubmit.setEnabled(false);
                                btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 10f));
                            });
                            return dialog;
                        });
                    }
                }
            }
        });

        // Input for the amount comes from the in-page KeyboardVIew bound to this text view rather
        // than from the system keyboard.
        softKeyboard.bindView(tvPoint);
        tvPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                softKeyboard.setOnFocusChange(v, hasFocus);
                // The divider under the custom keyboard is only toggled when a password or phone
                // row follows it.
                if (llPwd.getVisibility() == View.VISIBLE || llPhoneNumber.getVisibility() == View.VISIBLE) {
                    softLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });

        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-filtering the saved accounts on every edit hides the drop-down arrow once the
                // typed account is the only saved match.
                checkAccountListTemp();
                changeSubmitStatue();
            }
        });
        editAccount.setOnFocusChangeListener(keyboardShowListener);

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeSubmitStatue();
            }
        });
        editName.setOnFocusChangeListener(keyboardShowListener);
        keyboardShowListener.setOnKeyboardfocusChangeListener((view, isFocus) -> {
        });

        // Length limit comes from a resource shared with nickname input elsewhere and is applied
        // before the pattern filter.
        final int approveAccountLength = AppApplication.applicationContext.getResources().getInteger(R.integer.nickname_input_length);
        editName.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(approveAccountLength),
                (source, start, end, dest, dstart, dend) -> {
                    // Returning null accepts the change as typed; returning the replaced slice of
                    // dest keeps the old text, so an input failing checkNickname is rejected.
                    boolean isMatch = KuRegexUtil.checkNickname(source.toString());
                    if (!isMatch) {
                        return null;
                    }
                    return dest.subSequence(dstart, dend);
                }
        });
        editPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called for its side effect of colouring the password row and showing the length
                // warning as the user types.
                checkPWdRegular();
                changeSubmitStatue();
            }
        });
        editPWD.setOnFocusChangeListener(keyboardShowListener);

        // Shows the cached main balance as soon as the views exist, before any request returns.
        setTvTotalBalance();
    }

    private Boolean changeSubmitStatue() {

        // Name, account and amount must be non-empty and the password check must pass; the
        // password check always passes when its row is hidden.
        if (editName.getText().length() > 0 && editAccount.getText().length() > 0 && checkPWdRegular() && tvPoint.getText().length() > 0 ) {

            // When the phone row is shown, the captcha check mark must be visible too, which
            // captchaSuccess sets; otherwise the button falls through to the grey disabled state.
            if (llPhoneNumber.getVisibility() == View.GONE || imgCheckCaptcha.getVisibility() == View.VISIBLE) {
                btnSubmit.setEnabled(true);
                btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_45b5d9, null, 10f));
                return true;
            }
        }
        btnSubmit.setEnabled(false);
        btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_BBB, null, 10f));
        return false;
    }

    /**
     * Rebuilds the filtered list and opens, resizes or closes the account drop-down; expects
     * accountList to have been filled by getAccountList.
     */
    private void updateList() {
        accountListTemp.clear();
        accountListTemp.addAll(accountList);
        // accountListTemp starts as an exact copy, so index i in accountList is the same entry in
        // the copy; only the first match is removed.
        for (int i = 0; i < accountList.size(); i++) {
            if (editAccount.getText().toString().toUpperCase().equals(accountList.get(i).getAccountIDF().toUpperCase())) {
                accountListTemp.remove(i);
                break;
            }
        }
        accountListAdapter.updateAdapter(accountListTemp);
        // An open popup is resized to 41dp per row, so 3 accounts give 123dp; an empty list closes
        // it and hides the arrow.
        if (accountListPopupWindow.isShowing()) {
            if (accountListTemp.size() > 0) {
                ViewGroup.LayoutParams lay = accountListPopupWindow.getContentView().getLayoutParams();
                lay.height = AppApplication.convertDpToPixel(getContext(), accountListTemp.size() * 41);
                accountListPopupWindow.getContentView().setLayoutParams(lay);
                imgDown.setVisibility(View.VISIBLE);
            } else {
                accountListPopupWindow.dismiss();
                imgDown.setVisibility(View.GONE);
            }
        } else {
            if (accountListTemp.size() > 0) {
                accountListPopupWindow.setHeight(AppApplication.convertDpToPixel(getContext(), accountListTemp.size() * 41));
                imgDown.setVisibility(View.VISIBLE);
            } else {
                accountListPopupWindow.setHeight(0);
                imgDown.setVisibility(View.GONE);
            }
            // A closed popup is shown 1dp under the account field even when its height was set to
            // 0 for an empty list.
            accountListPopupWindow.showAsDropDown(editAccount, 0, AppApplication.convertDpToPixel(getContext(), 1));
        }
    }

    /**
     * Same filtering as updateList but only toggles the arrow, leaving the popup untouched; it
     * also needs accountList set.
     */
    private void checkAccountListTemp() {
        accountListTemp.clear();
        accountListTemp.addAll(accountList);
        for (int i = 0; i < accountList.size(); i++) {
            if (editAccount.getText().toString().toUpperCase().equals(accountList.get(i).getAccountIDF().toUpperCase())) {
                accountListTemp.remove(i);
                break;
            }
        }
        // The arrow shows only while at least one saved account differs from the typed one.
        imgDown.setVisibility(accountListTemp.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The care list, account popup and phone dialog are built before any request is queued,
        // since the result methods write into them.
        init();
        initAccountListDialog();
        initPhoneVerificationDialog();
        // Replies from the KURs service reach this fragment through this Messenger and
        // IncomingHandler, registered under this screen's location name.
        mMessenger = new Messenger(new IncomingHandler(this));
        mKURs = KURs.getInstance(getContext().getApplicationContext());
        mKURs.registerClient(mMessenger, LocationName.MemberTransferFragment);
        // The loading dialog and all start-up requests are queued as one unit tagged with this
        // class, which onDestroyView removes.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getMemberCenterSwitch(false);
            presenter.getMemberFundTransferAccountListByAccountID();
            presenter.getMemberFrontendInfo();
            presenter.getMemberFundTransferLogSummary();
            presenter.getMemberFundTransferTurnoverSettingMinRate();
            presenter.getMemberFundTransferOutSetting();
            presenter.getMemberTransferVerifySetting();
            // Verification mode is requested last; setVerifyMode treats the first answer as the
            // initial mode because verifyMode is still -1.
            presenter.getVerifyMode(0, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());
        }, this.getClass(), "onActivityCreated");
    }

    private void init() {
        rvCare.setHasFixedSize(true);
        rvCare.setLayoutManager(new LinearLayoutManager(getContext()));
        careList = new ArrayList<>();
        // The first care line starts with zeros for both placeholders and is replaced in place by
        // setTransferOutLimit; setRefundMinRate appends after the second line.
        careList.add(String.format(getContext().getString(R.string.member_transfer_care_1), "0", "0"));
        careList.add(getContext().getString(R.string.member_transfer_care_2));

        careAdapter = new CareAdapter(careList);
        careAdapter.setTvItemTextColor(Color.BLACK);
        careAdapter.setTvContentTextColor(Color.BLACK);
        rvCare.setAdapter(careAdapter);
    }

    private void initAccountListDialog() {

        // One popup instance is reused for the whole life of the view and dismissed in
        // onDestroyView.
        accountListPopupWindow = new PopupWindow(getContext());

        View view = View.inflate(getContext(), R.layout.dialog_member_transfer_account_list, null);
        accountListPopupWindow.setContentView(view);

        editAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The popup matches the account field's width; the listener removes itself after
                // the first layout pass, choosing the API by platform level.
                accountListPopupWindow.setWidth(editAccount.getMeasuredWidth());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    editAccount.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    editAccount.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // A transparent background with focusable and outside-touchable set lets a tap outside
        // close the popup.
        accountListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountListPopupWindow.setFocusable(true);
        accountListPopupWindow.setOutsideTouchable(true);

        RecyclerView rv = view.findViewById(R.id.rvAccountList);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // accountList may still be null here; getAccountList later gives the adapter its data.
        accountListAdapter = new AccountListAdapter(accountList, new AccountListAdapter.OnItemClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onItemClick(GetMemberFundTransferAccountListByAccountIDResp res) {
                // Selecting a saved account fills the account in upper case and its nickname, then
                // re-checks submit and the arrow.
                editAccount.setText(res.getAccountIDF().toUpperCase());
                editName.setText(res.getNickName());
                changeSubmitStatue();
                accountListPopupWindow.dismiss();
                checkAccountListTemp();
            }

            @Override
            public void onDeleteClick(GetMemberFundTransferAccountListByAccountIDResp res) {
                // The entry is removed locally and the popup refreshed before the delete request
                // is sent, so the list updates without waiting for a reply.
                accountList.remove(res);
                updateList();
                presenter.deleteMemberFundTransferAccountList(res.getAccountIDF());
            }
        });
        rv.setAdapter(accountListAdapter);
    }

    private void initPhoneVerificationDialog() {
        if (getContext() != null) {
            // The dialog and the SMS receiver are only created when a context exists; code
            // elsewhere checks both for null.
            phoneVerificationDialog = new PhoneVerificationDialog(getContext(), new PhoneVerificationDialog.OnPhoneVerificationListener() {

                @Override
                public void onCountDown() {
                    // When the count-down ends, verification mode is requested again with first
                    // argument 0, as at page setup.
                    presenter.getVerifyMode(0, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());

                }

                @Override
                public void onCaptchaSending() {
                }

                @Override
                public void resendCaptcha() {
                    // Resending uses the same first argument 1 as the send button.
                    presenter.getVerifyMode(1, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());

                }

                @Override
                public void onCaptcha(String text) {
                    // Stores the typed code before verifying it, so captchaSuccess can later
                    // replace it with the code it is given.
                    captchaCode =text;

                    VerifyCaptchaMemberTransferReq req = new VerifyCaptchaMemberTransferReq(captchaCode);
                    presenter.verifyCaptchaMemberTransfer(req);
                }

                @Override
                public void onDialogClose() {
                }
            });

            phoneVerificationDialog.setOnDismissListener(dialog -> {
            });

            smsReceiver = new SMSReceiver(this, getContext());
            // A code read from an incoming SMS is pushed straight into the phone dialog's input.
            smsReceiver.setOnReceivedMessageListener(code -> {
                if (phoneVerificationDialog != null) {
                    phoneVerificationDialog.setSmsCode(code);
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseListener().updateActionBar(R.string.member_transfer_member_transfer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 30-second captcha timer so it cannot clear lastSN after the view is gone.
        cancelTimer();
        accountListPopupWindow.dismiss();

        // Drops any start-up request still waiting in the app-state queue for this class.
        KuAppStateUtilKt.getInstance().removeQueue(this.getClass());
        if (mListener != null) {
            mListener.hideContentDialogAndClear();
        }
        // Removes the scroll view layout listener added in initView, using the API that matches
        // the platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Unregistering the Messenger stops KURs from delivering captcha replies to this fragment.
        if (mKURs != null) {
            mKURs.unregisterClient(mMessenger, LocationName.MemberTransferFragment);
        }
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.dismiss();
        }
        if (smsReceiver != null) {
            smsReceiver.unregisterReceiver();
        }
    }

    @Override
    public void onClick(View v) {
        // btnConfirm and llDialogClose belong to the notice view built in getMemberCenterSwitch,
        // which sets this fragment as their listener.
        switch (v.getId()) {
            case R.id.btnConfirm:
            case R.id.llDialogClose: {
                mListener.hideContentDialogAndClear();
                // Navigation goes to the fragment registered under the cached index; if none is
                // registered the fragment stack is popped instead.
                String fragmentName = KuCache.getInstance().getFragmentIndex(true);
                BaseFragment fragment = mListener.whichRegisteredFragment(fragmentName);
                if (fragment != null) {
                    changeFragment(false, fragment, fragmentName);
                } else {
                    popFragmentWithList();
                }
                break;
            }
            // Opens the forget-password flow with argument 2 and this class's simple name.
            case R.id.tvForgetPassword: {
                changeFragment(true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(2, this.getClass().getSimpleName()), "KU_INDEX_FORGET_PASSWORD");
                break;
            }
            case R.id.imgDown: {
                // Focus is cleared from both text fields before updateList opens or closes the
                // popup.
                editAccount.clearFocus();
                editName.clearFocus();
                updateList();
                break;
            }
        }
    }

    public boolean checkPWdRegular() {

        // Resets the row to the normal look first, so a warning clears once the text is long
        // enough.
        if (llPwd.getVisibility() == View.VISIBLE) {

            tvPwdWarning.setVisibility(View.GONE);
            editPWD.setTextColor(getResources().getColor(R.color.colorBlack));
            llPwd.setBackgroundResource(R.color.colorWhite);

            // Length 0 returns false without a warning, 1 to 5 characters turn the row red with a
            // warning, and 6 or more pass.
            if (editPWD.getText().length() < 6) {
                if (editPWD.getText().length() > 0) {
                    editPWD.setTextColor(getResources().getColor(R.color.color_ff3b30));
                    llPwd.setBackgroundResource(R.drawable.txt_new_dialog_content_background_red);
                    tvPwdWarning.setText(R.string.ku_setting_protect_password_input_error3);
                    tvPwdWarning.setVisibility(View.VISIBLE);
                }
                // A hidden password row skips these checks entirely and reaches the final true.
                return false;
            }
        }

        return true;
    }

    public interface OnFragmentInteractionListener {
        void showContentDialogWithView(View view);

        void hideContentDialogAndClear();

        BaseFragment whichRegisteredFragment(String fragmentIndex);

        void updateFooterBar(GetCompetenceAppConfigResp competenceAppConfigResp);
    }

    /**
     * Updates the footer from cached app config, then picks a notice: unfinished registration
     * takes precedence over a member-center value other than "TRUE", compared without case.
     */
    public void getMemberCenterSwitch (GetMemberCenterSwitchResp result, boolean sendCaptcha) {

        if (mListener != null) {
            mListener.updateFooterBar(KuCache.getInstance().getCompetenceAppConfigResp());
        }

        String content = null;
        if (KuCache.getInstance().isRegisteredAdditionally()) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            // 未完成註冊
            content = AppApplication.applicationContext.getString(R.string.registered_not_complete);
        } else {
            // 會員中心
            if (!result.getIsMemberCenter().toUpperCase().equals("TRUE")) {
                KuDialogHelper.INSTANCE.dismissLoadingDialog();
                content = AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message);
            }
        }

        // With sendCaptcha set, only the phone check matters: a valid phone sends the captcha,
        // otherwise a notice leads to phone binding; the member-center notice is never shown on
        // this path.
        if (sendCaptcha) {
            if (result.isCellPhoneValid()) {
                sendCaptcha();
            } else {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.member_transfer_bind_phone_verify), it -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                    dialog.setListener(b -> changeFragment(false, AdditionalPhoneVerificationFragment.newInstance(), "KU_INDEX_ADDPHONE"));
                    return dialog;
                });
            }
            // Returning here skips the notice view below even when content was set.
            return;
        }
        // The notice view is built only when there is content, and handed to the host only while
        // this fragment is visible.
        if (content != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.dialog_main_tain, null, false);
            dialogView.findViewById(R.id.llDialogClose).setOnClickListener(this);
            dialogView.findViewById(R.id.btnConfirm).setOnClickListener(this);
            TextView tvTip = dialogView.findViewById(R.id.tvTip);
            tvTip.setText(content);

            // mListener is used here without a null check, so this path assumes the fragment is
            // still attached.
            if (isVisible()) {
                mListener.showContentDialogWithView(dialogView);
            }
        }
    }

    public void getDataError(ErrorResp resp) {
        // Once a transfer has succeeded, every later error is ignored, including the loading
        // dialog dismissal below.
        if (isTransfer) {
            return;
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        if (resp == null) {
            // 網絡連接異常
            showMessage();
            return;
        }

        // A null response or an error code unknown to StatusCode both show the timeout notice and
        // leave the page when dismissed.
        StatusCode code = StatusCode.getEnum(resp.getError().getCode());
        if (code == null) {
            // 網絡連接異常
            showMessage();
            return;
        }

        switch (code) {
            case SC1002:
                showMessage();
                break;
            case SC5999:
                showMessage();
            default:
                KuHelper.onApiStatusCode(resp, this);
        }
    }

    /**
     * The dialog's button opens trade records filtered to unfinished entries.
     */
    public void goToRecord(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog(this.getContext());
        dialog.setListener(b -> changeFragment(false, TradeFragment.newInstance(TradeQueryType.UnFinish.getValue()), "KU_INDEX_RECORD"));
        dialog.setDialogValue(message, true);
        dialog.show();
    }

    /**
     * Opens TransferVerifyFragment when the message dialog's button is pressed.
     */
    public void goToTransferVerify(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog(this.getContext());
        dialog.setListener(new SimpleMessageDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isOkClick) {
                dialog.dismiss();
                TransferVerifyFragment transferVerifyFragment = TransferVerifyFragment.newInstance();
                changeFragment(false, transferVerifyFragment, "KU_INDEX_TURN");
            }
        });
        dialog.setDialogValue(message, false);
        dialog.show();
    }

    /**
     * Closing the message dialog leaves this screen by popping the fragment stack.
     */
    public void goHome(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog(this.getContext());
        dialog.setListener(new SimpleMessageDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isOkClick) {
                dialog.dismiss();
                popFragmentWithList();
            }
        });
        dialog.setDialogValue(message, true);
        dialog.show();
    }

    /**
     * Shows the API timeout text and leaves the page when dismissed.
     */
    private void showMessage() {
        SimpleMessageDialog dialog = new SimpleMessageDialog(this.getContext());
        dialog.setListener(new SimpleMessageDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isOkClick) {
                dialog.dismiss();
                popFragmentWithList();
            }
        });
        dialog.setDialogValue(getContext().getString(R.string.dialog_api_timeout), true);
        dialog.show();
    }

    public void getAccountList(List<GetMemberFundTransferAccountListByAccountIDResp> list) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        // Copies the incoming list, so deletes done in the popup never touch the caller's list.
        accountList = new ArrayList<>(list);
        checkAccountListTemp();
        if (accountList.size() > 0) {
            // Initial popup height is 41dp per account plus 26dp, e.g. 3 accounts give 149dp; an
            // empty list leaves the height unchanged.
            accountListPopupWindow.setHeight(AppApplication.convertDpToPixel(getContext(), accountList.size() * 41 + 26));
        }
        accountListAdapter.updateAdapter(accountList);
    }

    public void showTransferSuccess() {
        // Set before clearing the fields, so errors raised after this point are ignored by
        // getDataError.
        isTransfer = true;
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        tvPoint.setText("");
        editAccount.setText("");
        editName.setText("");

        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.member_transfer_success), it -> {
            SimpleMessageDialog dialog = new SimpleMessageDialog(it);
            dialog.setAutoFrameVisible(R.string.member_transfer_success);
            // The success notice closes itself after 2000 ms or on a tap, and its listener opens
            // trade records filtered to finished entries.
            dialog.setAutoDismissTime(2000L);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setListener(b -> changeFragment(false, TradeFragment.newInstance(TradeQueryType.Finish.getValue()), "KU_INDEX_RECORD"));
            return dialog;
        }, 0.46f);
    }

    public void memberNicknameError()
    {
        editName.setText("");
        dismissDialog();
    }

    public void setTransferAccountResult(int code) {
        // 0 continues the transfer; 1 means the account was not found and any other non-zero value
        // means the nickname does not match.
        if (code != 0) {
            SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
            dialog.setDialogValue(AppApplication.applicationContext.getString(code == 1 ? R.string.member_transfer_account_nothing : R.string.member_transfer_account_nickname_not_match), false);
            dialog.setListener(new SimpleMessageDialog.OnDialogClickListener() {
                @Override
                public void onDialogClick(boolean isOkClick) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // With the global-limit exception the flow goes to getLoggedInInfo; otherwise a
            // warm-up request is sent with the real account ID from shared preferences.
            if (KuCache.getInstance().isExceptGlobalLimitOutForMemberTransfer()) {
                KuDialogHelper.INSTANCE.showLoadingDialog();
                presenter.getLoggedInInfo();
            } else {
                String outAccountID = MxSharedPreferences.getSpString(getContext(), Key.RealAccount.toString());
                KuDialogHelper.INSTANCE.doShowLoadingDialog(false);
                // The amount is parsed with Integer.parseInt, while the transfer request itself
                // uses BigDecimal.
                WarmupReq req = new WarmupReq(outAccountID, editAccount.getText().toString(), Integer.parseInt(tvPoint.getText().toString()));
                presenter.warmupt(req);
            }
        }
    }

    /**
     * The blocking notice shows and the amount is cleared right away, without waiting for the
     * dialog.
     */
    public void clearPoint() {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.member_transfer_point_not_enough));
        tvPoint.setText("");
    }

    /**
     * Every optional row is hidden first, so a mode outside 0 to 2, including -1, leaves all of
     * them hidden.
     */
    private void doTransferFundVerify() {
        llPwd.setVisibility(View.GONE);
        pwdLine.setVisibility(View.GONE);
        llForgetPassword.setVisibility(View.GONE);
        forgetPasswordLine.setVisibility(View.GONE);
        llPhoneNumber.setVisibility(View.GONE);
        phoneLine.setVisibility(View.GONE);
        // Mode 0 shows the password row, forget-password link and phone row; mode 1 only the phone
        // row; mode 2 the password row and link.
        switch (verifyMode) {
            case 0: {
                llPwd.setVisibility(View.VISIBLE);
                pwdLine.setVisibility(View.VISIBLE);
                llForgetPassword.setVisibility(View.VISIBLE);
                forgetPasswordLine.setVisibility(View.VISIBLE);
                llPhoneNumber.setVisibility(View.VISIBLE);
                phoneLine.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                llPhoneNumber.setVisibility(View.VISIBLE);
                phoneLine.setVisibility(View.VISIBLE);
                break;

            }
            case 2: {
                llPwd.setVisibility(View.VISIBLE);
                pwdLine.setVisibility(View.VISIBLE);
                llForgetPassword.setVisibility(View.VISIBLE);
                forgetPasswordLine.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Transfer status 0 leads to the transfer verify page and, only with the global-limit
     * exception, status 2 blocks and leaves; any other status clears focus and checks the account
     * and nickname.
     */
    public void checkAccountAndNickname() {

        // Without the exception, a closed transfer feature blocks and leaves whatever the status
        // value is.
        if (KuCache.getInstance().isExceptGlobalLimitOutForMemberTransfer()) {
            if (KuCache.getInstance().getMemberTransferStatus() == 0) {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.member_transfer_fund_not_support),it -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                    dialog.setListener(b -> changeFragment(false, TransferVerifyFragment.newInstance(), "KU_INDEX_TURN"));
                    return dialog;
                });
            } else if (KuCache.getInstance().getMemberTransferStatus() == 2) {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.member_transfer_disable),it -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                    dialog.setListener(b -> {
                        popFragmentWithList();
                    });
                    return dialog;
                });
            } else {
                editAccount.clearFocus();
                editName.clearFocus();

                CheckMemberFundTransferAccountReq req = new CheckMemberFundTransferAccountReq(editAccount.getText().toString(), editName.getText().toString());
                presenter.checkMemberFundTransferAccount(req);
            }
        } else if (!KuCache.getInstance().isMemberTransferClosed()) {
            if (KuCache.getInstance().getMemberTransferStatus() == 0) {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.member_transfer_fund_not_support),it -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                    dialog.setListener(b -> changeFragment(false, TransferVerifyFragment.newInstance(), "KU_INDEX_TURN"));
                    return dialog;
                });
            } else {
                editAccount.clearFocus();
                editName.clearFocus();

                CheckMemberFundTransferAccountReq req = new CheckMemberFundTransferAccountReq(editAccount.getText().toString(), editName.getText().toString());
                presenter.checkMemberFundTransferAccount(req);
            }
        } else {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.member_transfer_disable),it -> {
                SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                dialog.setListener(b -> {
                    popFragmentWithList();
                });
                return dialog;
            });
        }
    }

    /**
     * Resetting to -1 makes the next setVerifyMode call apply its mode directly instead of
     * comparing it.
     */
    public void dismissDialog() {
        verifyMode = -1;
    }

    /**
     * The given string is shown as the message; both dialog actions pop back before dismissing.
     */
    public void showErrorMsgBackPage(String code) {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(code), it -> {
            SimpleMessageDialog dialog = new SimpleMessageDialog(it);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(b -> {
                popFragmentWithList();
                dialog.dismiss();
            });
            return dialog;
        });
    }

    /**
     * Transfer status 0 sends the user to the verify page; otherwise the member-center check runs
     * with sendCaptcha true, which leads into sendCaptcha.
     */
    public void appConfigUpdated() {
        if (!KuCache.getInstance().isMemberTransferClosed()) {
            if (KuCache.getInstance().getMemberTransferStatus() == 0) {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.member_transfer_fund_not_support),it -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                    dialog.setListener(b -> changeFragment(false, TransferVerifyFragment.newInstance(), "KU_INDEX_TURN"));
                    return dialog;
                });
            } else {
                presenter.getMemberCenterSwitch(true);
            }
        } else {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(R.string.member_transfer_disable),it -> {
                SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                dialog.setListener(b -> {
                    popFragmentWithList();
                });
                return dialog;
            });
        }
    }
    public void createMemberFundTransferLog () {
        // Fields are read inside the network-utility callback, so they reflect the view state when
        // it runs.
        KuNetworkUtil.getInstance().run(getContext(), () -> {
             String point = tvPoint.getText().toString();
             String account = editAccount.getText().toString();
             String name = editName.getText().toString();
             String checkFundTransfer = String.valueOf(isCheck);
             String password = editPWD.getText().toString();
             CreateMemberFundTransferLogReq req;

            // The password is Base64-encoded and sent only while its row shows, the captcha only
            // while the phone row shows; the last argument is the negation of
            // isConnectCustomerService.
            req = new CreateMemberFundTransferLogReq(new BigDecimal(point), account, checkFundTransfer, name,
                        llPwd.getVisibility() == View.VISIBLE ? Base64.encodeToString(password.getBytes(), Base64.NO_WRAP) : null,
                    llPhoneNumber.getVisibility() == View.VISIBLE ? captchaCode: null, !isConnectCustomerService);

            presenter.createMemberFundTransferLog(req);
        });
    }

    /**
     * The dialog's button leads to phone binding; the listener is attached after show, so it must
     * be set before the user taps.
     */
    public void cellPhoneNotFound(String message) {
        SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
        dialog.setDialogValue(message, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setListener(b -> {
            changeFragment(false, AdditionalPhoneVerificationFragment.newInstance(), "KU_INDEX_ADDPHONE");
            dialog.dismiss();
        });
    }

    /**
     * Stores the verified code, hides the send button and shows the check mark, which lets
     * changeSubmitStatue enable submit when the phone row is visible.
     */
    public void captchaSuccess(String code) {
        captchaCode = code;
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaSuccess(this);
        }
        // Hiding the send button after success stops new sends for this screen.
        btnCaptchaSend.setVisibility(View.GONE);
        imgCheckCaptcha.setVisibility(View.VISIBLE);
        cancelTimer();
        changeSubmitStatue();
    }

    /**
     * Forwards the failure to the phone dialog only; the stored captchaCode stays as typed.
     */
    public void captchaError() {
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaError();
        }
    }

    /**
     * Clearing the password makes the watcher re-run and greys out submit.
     */
    public void typeError() {
        editPWD.setText("");
    }

    /**
     * Keeps the whole response for sendCaptcha, which needs its account ID and unmasked phone; the
     * field shows the masked number.
     */
    public void setMobileNumber(GetMemberFrontendInfoResp res) {
        resp = res;
        tvPhoneNumber.setText(res.getCellPhone());
    }

    /**
     * The first mode received is applied directly; a different later mode shows a blocking notice
     * whose button re-runs doTransferFundVerify; the same mode moves on to getLoggedInInfo.
     */
    public void setVerifyMode(int mode) {
        if (verifyMode == -1) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            verifyMode = mode;
            doTransferFundVerify();
        } else if (verifyMode != mode) {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.member_transfer_verify_mode_changed),it -> {
                SimpleMessageDialog dialog = new SimpleMessageDialog(it);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(b -> doTransferFundVerify());
                return dialog;
            });
        } else {
            // Reaching this branch means the mode was confirmed unchanged, so the transfer flow
            // continues behind a loading dialog.
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getLoggedInInfo();
        }
    }

    /**
     * All four values are unboxed from Double, then floored before formatting.
     */
    public void setTransferOutAndFavor (GetMemberFundTransferLogSummaryResp response) {
        Double transferOutForWeek = response.getFundTransferOut_Week();
        Double transferOutForTotal = response.getFundTransferOut_Total();
        Double transferOutForFavorWeek = response.getFundTransferTurnover_Week();
        Double transferOutForFavorTotal = response.getFundTransferTurnover_Total();


        // Math.floor drops fractions, so 123.9 is shown as 123.
        tvMemberTransferOutForWeek.setText(Constant.decimalFormat(Math.floor(transferOutForWeek)));
        tvMemberTransferOutForTotal.setText(Constant.decimalFormat(Math.floor(transferOutForTotal)));
        tvMemberTransferFavorForWeek.setText(Constant.decimalFormat(Math.floor(transferOutForFavorWeek)));
        tvMemberTransferFavorForTotal.setText(Constant.decimalFormat(Math.floor(transferOutForFavorTotal)));
    }

    /**
     * Extra care lines are added only for a positive rate; the rate is formatted with up to four
     * decimals, so 0.5 shows as "0.5" and 1.0 as "1".
     */
    public void setRefundMinRate(Double returnMinRate) {
        if(returnMinRate > 0) {
            careList.add(getContext().getString(R.string.member_transfer_care_3));
            careList.add(String.format(getContext().getString(R.string.member_transfer_care_4), new DecimalFormat("#.####").format(returnMinRate)));
            careAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each part is updated only when both of its values are present; the adapter refreshes in
     * every case.
     */
    public void setTransferOutLimit(GetMemberFundTransferOutSettingResp response) {
        if (response.getMinLimitTrans() != null && response.getMaxLimitTrans() != null) {
            // stripTrailingZeros with toPlainString gives 10.50 as "10.5" and 100.00 as "100",
            // with no exponent form.
            memberTransferPointHint = String.format(AppApplication.applicationContext.getString(R.string.member_transfer_out_range), response.getMinLimitTrans().stripTrailingZeros().toPlainString(), response.getMaxLimitTrans().stripTrailingZeros().toPlainString());
            tvPoint.setHint(memberTransferPointHint);
        }

        // Replaces the first care line built in init, filling in the transfer count and the
        // formatted limit.
        if (response.getLevelTransferOutLimitCNT() != null && response.getLevelTransferOutLimit() != null) {
            careList.set(0, String.format(AppApplication.applicationContext.getString(R.string.member_transfer_care_1), response.getLevelTransferOutLimitCNT(), Constant.decimalFormat(response.getLevelTransferOutLimit().stripTrailingZeros())));
        }

        careAdapter.notifyDataSetChanged();
    }


    /**
     * Static with a weak reference so the service's Messenger does not keep the fragment alive
     * after it is gone.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<MemberTransferFragment> weakReference;

        IncomingHandler(MemberTransferFragment mainActivity) {
            weakReference = new WeakReference<MemberTransferFragment>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Non-captcha messages go to the default handler; captcha messages are dropped once
            // the fragment has been collected.
            MemberTransferFragment mainActivity = weakReference.get();
            switch (msg.what) {
                // 取得驗證碼回傳
                case KURs.KU_ACTION_YOUR_CAPTCHA:
                    if (mainActivity == null) {
                        break;
                    }
                    // A failed send stops the timer and clears lastSN, so any late reply for that
                    // send is ignored.
                    if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                        mainActivity.cancelTimer();
                        mainActivity.lastSN = -1;
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(mainActivity,R.string.sms_sending_fail));
                    } else
                        mainActivity.yourCaptcha((YourCaptchaResp) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * null keeps the current enabled state and only restyles; the label and colour follow
     * isConnectCustomerService first and verifyModeCaptcha second.
     */
    public void setBtnCaptchaSendEnable(Boolean isEnable) {
        // A disabled button is always grey whatever label is chosen.
        if (isEnable != null) {
            btnCaptchaSend.setEnabled(isEnable);
        }
        float radius = (float) AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.phone_verification_btn_radius);
        int text = R.string.phone_verification_button_message;
        GradientDrawable bgr = KResourceUtil.getSimpleBackground(R.color.color_ff9401, null, radius);

        imgVoice.setVisibility(View.GONE);

        // Customer service mode uses the green contact label; otherwise cell mode uses the red
        // voice label and any other mode keeps the orange message label.
        if(!isConnectCustomerService) {
            if(verifyModeCaptcha == PhoneVerificationDialog.VERIFICATION_MODE_CELL){
                text = R.string.phone_verification_button_voice;
                bgr = KResourceUtil.getSimpleBackground(R.color.color_e33c40, null, radius);
                imgVoice.setVisibility(View.GONE);
            }
        }else{
            text = R.string.phone_verification_contact_customer_service;
            bgr = KResourceUtil.getSimpleBackground(R.color.color_149300, null, radius);
        }
        tvCaptchaSend.setText(text);

        // Reads back the enabled state so a null argument keeps the current look consistent with
        // it.
        if (btnCaptchaSend.isEnabled()) {
            btnCaptchaSend.setBackground(bgr);
        } else {
            btnCaptchaSend.setBackground(KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, radius));
        }
    }

    /**
     * Switches the button to the customer service label without changing whether it is enabled.
     */
    public void connectCustomerService () {
        isConnectCustomerService = true;
        setBtnCaptchaSendEnable(null);
    }

    /**
     * The first call enters customer service mode and enables the button; every later call shows a
     * phone-number error.
     */
    public void phoneNumIsError() {
        if (phoneNumIsError) {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(MemberTransferFragment.this, R.string.register_phone_number_error_d));
        } else {
            phoneNumIsError = true;
            isConnectCustomerService = true;
            setBtnCaptchaSendEnable(true);
        }
    }

    /**
     * Shows the contact notice, disables the send button and turns off customer service in the
     * dialog.
     */
    public void disableCustomService () {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(MemberTransferFragment.this, R.string.register_contact_message_1));
        setBtnCaptchaSendEnable(false);
        if(phoneVerificationDialog != null){
            phoneVerificationDialog.disableCustomerService();
        }
    }

    /**
     * Leaves customer service mode and applies the new captcha mode to both the dialog and the
     * button.
     */
    public void changeModeAndUpdateView(Integer mode) {
        isConnectCustomerService = false;
        verifyModeCaptcha = mode;
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.changeVerifyMode(mode);
        }
        setBtnCaptchaSendEnable(null);
    }

    /**
     * Shows the contact notice, then keeps the button in customer service mode.
     */
    public void willContactYou() {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(MemberTransferFragment.this, R.string.register_contact_message_1));
        connectCustomerService();
    }

    /**
     * Handles a captcha reply from KURs; the loading dialog closes even when the reply is ignored.
     */
    private void yourCaptcha(final YourCaptchaResp resp) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        // Only the reply to the latest send is handled; for example after sending SN 7, a reply
        // with SN 6 returns here.
        if (resp.getSendSN() != lastSN) {
            return;
        }
        // Clearing lastSN and the timer makes a repeated reply with the same SN be ignored.
        lastSN = -1;
        cancelTimer();
        // 200 opens the dialog's count-down for the current mode; 1309 and 1319 disable the send
        // button, with 1319 also showing the reason.
        switch (resp.getCode()) {
            case 200:
                if (phoneVerificationDialog != null) {
                    phoneVerificationDialog.showAndCountDown(verifyModeCaptcha);
                }
                break;
            case 1002:
                SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                dialog.setDialogValue(Html.fromHtml(resp.getReason()), false);
                dialog.show();
                dialog.setListener(new SimpleMessageDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(boolean isOkClick) {
                        dialog.dismiss();
                    }
                });
                break;
            case 1309:
                btnGetVerificationCodeDisable();
                break;
            case 1319:
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(HtmlCompat.fromHtml(resp.getReason(), HtmlCompat.FROM_HTML_MODE_COMPACT)));
                btnGetVerificationCodeDisable();
                break;
            default:
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(HtmlCompat.fromHtml(resp.getReason(), HtmlCompat.FROM_HTML_MODE_COMPACT)));
                break;
        }
        // For any code other than 200 the phone dialog is hidden.
        if (phoneVerificationDialog != null && resp.getCode() != 200) {
            phoneVerificationDialog.hide();
        }
    }

    public void btnGetVerificationCodeDisable(){
        setBtnCaptchaSendEnable(false);
    }

    /**
     * Schedules a one-off task that clears lastSN after 30 seconds, after which yourCaptcha
     * ignores the reply to that send.
     */
    private void sendingCaptchaTimer() {
        if (sendingCaptchaTimer != null) sendingCaptchaTimer.cancel();
        // A daemon Timer runs on its own background thread, so the task writes lastSN off the main
        // thread.
        sendingCaptchaTimer = new Timer(true);
        sendingCaptchaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                lastSN = -1;
            }
        }, 30 * 1000);
    }

    /**
     * Cancelled timers are not restarted; sendingCaptchaTimer creates a new one for each send.
     */
    public void cancelTimer() {
        if (sendingCaptchaTimer != null) {
            sendingCaptchaTimer.cancel();
        }
    }

    /**
     * Needs resp from setMobileNumber and mKURs from onActivityCreated to have been set before it
     * is called.
     */
    public void sendCaptcha() {
        KuDialogHelper.INSTANCE.showLoadingDialog();
        CaptchaReq req = new CaptchaReq();
        req.setAction(RsAction.Captcha.getAction());
        // Raises the shared static counter and keeps its new value, so each send gets a fresh SN
        // to match against the reply.
        lastSN = ++KURs.sendSN;
        req.setSendSN(lastSN);
        // The request uses the account and unmasked phone from the stored frontend info, while the
        // dialog shows the masked phone.
        req.setUid(resp.getAccountID());
        req.setLang(1);
        req.setT(mKURs.getT());
        req.setRandom(false);
        req.setCellPhone(resp.getNoMaskCellPhone());
        req.setVerifyUsage(VerifyUsage.MemberTransferWithSMS.getValue());
        // The request goes to the service by Message; the reply arrives later in IncomingHandler
        // as KU_ACTION_YOUR_CAPTCHA.
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CAPTCHA, req));
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaSending(resp.getCellPhone());
        }
        // Starting the timer after sending gives the reply 30 seconds before lastSN is cleared.
        sendingCaptchaTimer();
    }

    /**
     * Shows the contact state in the dialog using the displayed phone, while the request itself
     * takes account and phone from KuCache.
     */
    public void checkDisposableServiceCallBackReturnCaptchaCode () {
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.contactCustomerService(tvPhoneNumber.getText().toString());
        }
        CheckDisposableServiceCallBackReturnCaptchaCodeReq req = new CheckDisposableServiceCallBackReturnCaptchaCodeReq();
        req.setAccountID(KuCache.getInstance().getAccountID());
        req.setCellPhone(KuCache.getInstance().getCellPhone());
        req.setQuestionTypeID(QuestionTypeID.MemberTransferWithSMS.getValue());
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req);
    }

    /**
     * On failure the phone dialog is only hidden; no other state changes.
     */
    public void checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.hide();
        }
    }

    /**
     * Permission results are forwarded so the SMS receiver can go on with its pending check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (smsReceiver != null) smsReceiver.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Activity results are forwarded to the receiver's overload that takes a result code and
     * intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (smsReceiver != null) smsReceiver.onRequestPermissionsResult(requestCode, resultCode, data);
    }
}
