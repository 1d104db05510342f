/*
 * Drives a form that collects a payee name, bank card number, bank, province, city and an optional
 * withdrawal password, checks each field locally and through presenter calls, and submits them as
 * a RegisterMemberAdditionallyReq. Input listeners and picker callbacks update shared fields
 * (BankNameID, ProvincesID, CityID, PayeeAccountNo, isUsePWD and the clickable flags), and each
 * change reruns checkSubmitData to recolor the submit button. Confirming the check dialog calls
 * presenter.checkIsForcedToVerify; needToForcedToVerify then either hands a snapshot to
 * ForceVerifyIDFragment, or sends a common request through KURs whose reply, matched by lastSN in
 * IncomingHandler, leads to verifyIdentity or getMaskIdentity and finally
 * registerMemberAdditionally. When built through the second newInstance, onCreate and reBackValues
 * restore the form from that snapshot. The views from onCreateView must exist before
 * onActivityCreated builds the dialogs and adapters that later callbacks use.
 */
package net.ku.ku.activity.registeredAdditionally.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.registeredAdditionally.BindBankCardFragmentPresenter;
import net.ku.ku.activity.withdrawals.adapter.BankNameAdapter;
import net.ku.ku.activity.withdrawals.adapter.CityAdapter;
import net.ku.ku.activity.withdrawals.adapter.ProvincesAdapter;
import net.ku.ku.activity.withdrawals.adapter.SupportBankAdapter;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.base.BaseModel;
import net.ku.ku.data.api.request.ModifyContentReq;
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq;
import net.ku.ku.data.api.request.VerifyBankAccountExistReq;
import net.ku.ku.data.api.request.VerifyIdentityReq;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.data.api.response.CheckIsForcedToVerifyResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.VerifyIdentityResp;
import net.ku.ku.data.bean.Geo;
import net.ku.ku.data.newrs.request.CommonReq;
import net.ku.ku.data.newrs.response.YourCommonResp;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KResourceUtil;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuGeoUtil;
import net.ku.ku.util.KuHelper;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.KuRegexUtil;
import net.ku.ku.util.LengthFilter;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.SecMaskEditText;
import net.ku.ku.util.ViewHelper;
import net.ku.ku.util.android.KeyboardShowListener;
import net.ku.ku.util.android.KeyboardVIew;
import net.ku.ku.value.Constant;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.StatusCode;
import net.ku.ku.value.VerifyUsage;

/**
 * 綁定銀行卡資訊
 */
public class BindBankCardFragment extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Presenter that issues this fragment's network requests; the same instance is returned from
     * getFragmentPresenterDelegates so it takes part in the fragment lifecycle. It is created with
     * the fragment, so it exists before onCreate runs.
     */
    private BindBankCardFragmentPresenter presenter = new BindBankCardFragmentPresenter(this);
    /**
     * Host callbacks, assigned in onAttach and cleared in onDetach; dialog listeners and the
     * delayed keyboard runnable null-check it because they can fire after detach. Used to refresh
     * logged-in info and app config before leaving, and to forward keyboard visibility.
     */
    private LocateProvider.OnRegisteredFragmentInteractionListener mListener;

    /**
     * Bundle keys written by the second newInstance and read back in onCreate; the nested bundle
     * with the clickable flags uses the literal key "bindBank" instead.
     */
    private static final String ARG_AccountName = "accountNameKey";
    private static final String ARG_WithdrawalSEC = "withdrawalSECKey";
    private static final String ARG_IsUseSEC = "isUseSECKey";
    private static final String ARG_BankCodeID = "bankCodeIDKey";
    private static final String ARG_BankProID = "bankProIDKey";
    private static final String ARG_BankCityID = "bankCityIDKey";
    private static final String ARG_PayeeAccountName = "payeeAccountNameKey";
    private static final String ARG_PayeeAccountNo = "payeeAccountNo";

    /**
     * Snapshot of the form built by registerMemberAdditionally(true, ...), with the withdrawal
     * password still plain; null until then, and handed to ForceVerifyIDFragment by
     * needToForcedToVerify.
     */
    private RegisterMemberAdditionallyReq.BindBankCardReq bindBankCardReq;

    private NestedScrollView rootView;
    private ConstraintLayout llView;
    //姓名欄位
    private EditText editRealName;
    //密碼欄位
    private SecMaskEditText editWithdrawalPWD;
    //銀行帳號欄位
    private KuKeyboardTextView tvBankNumber;
    //開戶姓名錯誤訊息
    private TextView tvError;
    //銀行名稱欄位
    private TextView tvBankName,
    //省份欄位
    tvProvince,
    //城市欄位
    tvCity;
    //密碼錯誤訊息
    private TextView tvPWDError;
    //鍵盤
    private KeyboardVIew softKeyboardBankAccount;
    //是否啟用多組密碼
    private AppCompatImageView imgCheckBoxTrue;
    //送出
    private AppCompatButton btnSubmit;
    /**
     * Bank list kept after updateWithdrawalBankCodeInfoList drops entries with state 2. It stays
     * null until that reply arrives, so setBankName returns early and initBankNameDialog skips
     * preloading while it is null.
     */
    private List<BankCodeInfoListResp> bankCodeInfoList;

    /**
     * Dialogs built in onActivityCreated; several init methods return early when there is no
     * Context, which is why onDestroyView null-checks each one before dismissing it.
     */
    private Dialog bankNameDialog, checkDialog, cityDialog, provincesDialog, supportBankDialog;
    private LinearLayout llErrorCardMessage, llErrorCardMessageLayout;
    private TextView tvErrorCardMessage;
    private SimpleMessageDialog messageDialog, errorMsgDialog, successDialog;
    private AppCompatTextView tvDialogRealName, tvDialogBankName, tvDialogCardName;
    private ProvincesAdapter provincesAdapter;
    private CityAdapter cityAdapter;
    private BankNameAdapter bankNameAdapter;

    /**
     * Serial number of the common request awaiting a reply, or -1 when none is pending. yourCommon
     * acts only on a reply whose SendSN equals it, and both the timeout and the failure path reset
     * it to -1, so a reply that arrives late is ignored.
     */
    private int lastSN = -1;
    /**
     * Timeout for the common request sent by check2ElementIsOpen; IncomingHandler cancels it when
     * any common reply arrives, and onDestroyView cancels it when the view goes away.
     */
    private Timer requestCommonTimer;
    // true 是第一次從帳號驗證過來，false 則不是第一次從帳號驗證過來，判斷是否要檢查驗證身份
    private boolean isFromForceVerify = false, tmpIsFromForceVerify = false, isVerify = true;

    /**
     * Registered with KURs under LocationName.BindBankCardFragment in onActivityCreated and
     * unregistered in onDestroyView; the messenger delivers common replies to IncomingHandler.
     */
    private KURs mKURs;
    private Messenger mMessenger;

    /**
     * Plain entry point: only the use-password flag is set, so onCreate reads a null account name
     * and the fragment starts with an empty form instead of a restored one.
     */
    public static BindBankCardFragment newInstance() {
        BindBankCardFragment fragment = new BindBankCardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IsUseSEC, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entry point that restores a form from a BindBankCardReq. Each field is copied into the
     * arguments, and args is nested under "bindBank" so reBackValues can read the bank, province
     * and city clickable flags saved by needToForcedToVerify.
     */
    public static BindBankCardFragment newInstance(RegisterMemberAdditionallyReq.BindBankCardReq bindBankCard, Bundle args) {
        BindBankCardFragment fragment = new BindBankCardFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_AccountName, bindBankCard.getAccountName());
        arg.putString(ARG_WithdrawalSEC, bindBankCard.getWithdrawalPWD());
        arg.putBoolean(ARG_IsUseSEC, bindBankCard.isUseWithdrawalPWD());
        arg.putString(ARG_BankCodeID, bindBankCard.getBankCodeID());
        arg.putInt(ARG_BankProID, bindBankCard.getBankProID());
        arg.putInt(ARG_BankCityID, bindBankCard.getBankCityID());
        arg.putString(ARG_PayeeAccountName, bindBankCard.getPayeeAccountName());
        arg.putString(ARG_PayeeAccountNo, bindBankCard.getPayeeAccountNo());
        arg.putBundle("bindBank", args);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Values restored from the arguments; reSet empties them in onDestroyView. PayeeAccountNo is
     * also overwritten when a card lookup succeeds and cleared by resetBankCardInfo.
     */
    private String accountName, withdrawalPD, BankCodeID, PayeeAccountNo;
    private int BankProID, BankCityID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters return null for a missing string and 0 for a missing int, so the plain
        // newInstance leaves accountName null and both area IDs at 0.
        if (getArguments() != null) {
            accountName = getArguments().getString(ARG_AccountName);
            withdrawalPD = getArguments().getString(ARG_WithdrawalSEC);
            // Set here and flipped twice later in reBackValues (once directly, once inside
            // changeCheck), so the stored value survives while the checkbox image is redrawn.
            isUsePWD = getArguments().getBoolean(ARG_IsUseSEC);
            BankCodeID = getArguments().getString(ARG_BankCodeID);
            BankProID = getArguments().getInt(ARG_BankProID);
            BankCityID = getArguments().getInt(ARG_BankCityID);
            PayeeAccountNo = getArguments().getString(ARG_PayeeAccountNo);
        }

        // A non-null account name comes only from the restoring newInstance, so it marks a return
        // from forced verification: isFromForceVerify suppresses the card lookup and triggers bank
        // restoration, and tmpIsFromForceVerify protects the restored clickable flags.
        if (accountName != null) {
            isFromForceVerify = true;
            tmpIsFromForceVerify = true;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_bank_card, container, false);
        initView(view);
        return view;
    }

    /**
     * Whether bank, province and city can be picked by hand. They are false while bank-account
     * attribution fills those fields, are changed by lookup results in setBankName and
     * setBankAddress, and are saved into the bundle passed to ForceVerifyIDFragment.
     */
    private boolean bankNameClickable = true, provincesIDClickable = true, cityIDClickable = true;

    /**
     * Tip shown beside the password field when input reaches the length limit; it is closed by
     * tipRunnable after three seconds, when the field loses focus, or when input drops back under
     * the limit.
     */
    private PopupWindow secTipWindow;

    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale", "InflateParams"})
    private void initView(View view) {

        // Resize mode with the keyboard hidden applies only when the host is MainActivityKt;
        // onDestroyView switches the window to pan mode when the view is destroyed.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivityKt)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        rootView = view.findViewById(R.id.rootView);
        llView = view.findViewById(R.id.clView);
        editRealName = view.findViewById(R.id.editRealName);
        tvBankNumber = view.findViewById(R.id.tvBankNumber);
        tvBankNumber.setTextType(0);
        editWithdrawalPWD = view.findViewById(R.id.editWithdrawalPWD);
        tvError = view.findViewById(R.id.tvError);
        tvBankName = view.findViewById(R.id.tvBankName);
        tvProvince = view.findViewById(R.id.tvProvince);
        tvCity = view.findViewById(R.id.tvCity);
        tvPWDError = view.findViewById(R.id.tvPWDError);
        softKeyboardBankAccount = view.findViewById(R.id.softKeyboardBankAccount);
        imgCheckBoxTrue = view.findViewById(R.id.imgCheckBoxTrue);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        // The color_a7aebb background marks the form as not ready; checkSubmitData swaps it for
        // color_2782d7 once every field passes.
        btnSubmit.setBackground(KResourceUtil.getSimpleBackground(
                R.color.color_a7aebb, null, 10f
        ));

        // Each layout pass reports keyboard visibility to the host through onGlobalLayout; the
        // listener is removed again in onDestroyView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        secTipWindow = new PopupWindow(getContext());
        View contentView = View.inflate(getContext(), R.layout.window_alert_popup_v3, null);
        secTipWindow.setContentView(contentView);
        secTipWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        secTipWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background with outside touches enabled lets a tap elsewhere close the
        // tip, and leaving it unfocusable keeps keystrokes going to the password field.
        secTipWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        secTipWindow.setOutsideTouchable(true);
        secTipWindow.setFocusable(false);
        TextView tvMessage = secTipWindow.getContentView().findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.register_password_tip));

        // Two filters: at most 21 characters, and one that returns an empty string, which Android
        // treats as dropping the inserted text, whenever KuRegexUtil.checkAccountNameInput accepts
        // the chunk; returning null keeps the text.
        editRealName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21), (charSequence, i, i1, spanned, i2, i3) -> {
            if (KuRegexUtil.checkAccountNameInput(charSequence.toString())) {
                return "";
            }
            return null;
        }});

        editRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isErrorReSet is raised by realNameClear and updateIdentityResultFail just before
                // they empty the field, so that one change is drawn in the normal style rather
                // than as an empty-field error. Otherwise the field turns red when empty or when
                // the last checkRealName failed; after a failed check RealNameStatus stays false,
                // so typing keeps it red until focus leaves again or the three-second clear runs.
                if (isErrorReSet) {
                    isErrorReSet = false;
                    updateRealName(true);
                } else {
                    if (s.length() > 0 && RealNameStatus)
                        updateRealName(true);
                    else
                        updateRealName(false);
                }
            }
        });

        editRealName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // On leaving the field the text is normalised by toRegexRealNameInput and written
                // back, which fires the watcher above, then validated and possibly queued for
                // clearing by updateRealNameError.
                String userInput = editRealName.getText().toString();
                userInput = KuRegexUtil.toRegexRealNameInput(userInput);
                editRealName.setText(userInput);
                updateRealNameError();
                if (getContext() != null)
                    KeyboardShowListener.hideSoftKeyboard(getContext(), v);
            } else {
                if (getContext() != null)
                    KeyboardShowListener.openSoftKeyboard(getContext(), v);
            }
        });

        // A cached name is shown but locked and greyed; registerMemberAdditionally then leaves the
        // AccountName entry out of its change list.
        if (!KuCache.getInstance().getAccountName().equals("")) {
            editRealName.setText(KuCache.getInstance().getAccountName());
            editRealName.setEnabled(false);
            editRealName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_909090));
            editRealName.setBackgroundResource(R.color.color_e5e5e5);//匯款戶名欄位為灰階顏色
        }

        editWithdrawalPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-validates, so both typing and the delayed clear reach
                // checkInputWithdrawalPWD.
                checkInputWithdrawalPWD(s.toString());
            }
        });

        // The project's LengthFilter with a limit of 10; its callbacks show the tip when input
        // runs over and close it once input is back within the limit.
        editWithdrawalPWD.setFilters(new InputFilter[]{new LengthFilter(10, new LengthFilter.OverLength() {
            @Override
            public void overLength() {
                showTipWindow();
            }

            @Override
            public void notOverLength() {
                secTipWindow.dismiss();
            }
        })});

        editWithdrawalPWD.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                secTipWindow.dismiss();
                if (getContext() != null)
                    KeyboardShowListener.hideSoftKeyboard(getContext(), v);
            } else {
                // On gaining focus the scroll view moves to the top offset that
                // ViewHelper.locationInParent reports for btnSubmit, bringing the submit area up
                // while the keyboard opens.
                Rect rect = ViewHelper.locationInParent(rootView, btnSubmit);
                rootView.smoothScrollTo(0, rect.top);
                if (getContext() != null)
                    KeyboardShowListener.openSoftKeyboard(getContext(), v);

            }
        });

        tvBankName.setOnClickListener(this);
        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);

        // With bank-account attribution on, bank, province and city come from the card lookup in
        // updateIdentityResult, so manual picking starts disabled.
        if (KuCache.getInstance().isBankAccountAttribution()) {
            bankNameClickable = false;
            provincesIDClickable = false;
            cityIDClickable = false;
        } else {
            bankNameClickable = true;
            provincesIDClickable = true;
            cityIDClickable = true;
        }

        tvBankName.setClickable(bankNameClickable);
        tvProvince.setClickable(provincesIDClickable);
        tvCity.setClickable(cityIDClickable);

        TextView tvSupportBank = view.findViewById(R.id.tvSupportBank);
        tvSupportBank.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSupportBank.setOnClickListener(this);

        imgCheckBoxTrue.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        softKeyboardBankAccount.bindView(tvBankNumber);
        // The width is copied inside a post because tvBankNumber has no measured width before its
        // first layout pass, when getWidth returns 0.
        tvBankNumber.post(() -> {
            ViewGroup.LayoutParams layoutParams = softKeyboardBankAccount.getLayoutParams();
            layoutParams.width = tvBankNumber.getWidth();
            softKeyboardBankAccount.setLayoutParams(layoutParams);
        });

        // isClickSubmit pairs each focus loss with a preceding focus gain: gaining focus sets it,
        // a loss with it set clears it and goes on, and a loss without a prior gain returns early,
        // so the lookup runs at most once per editing session.
        tvBankNumber.setOnFocusChangeListener((v, hasFocus) -> {
            softKeyboardBankAccount.setOnFocusChange(v, hasFocus);
            if (hasFocus) isClickSubmit = true;
            else {
                if (!isClickSubmit) return;
                else isClickSubmit = false;
            }
            if (!hasFocus) {
                // Spaces added by bankCardNumAddSpace are removed first. The lookup is skipped
                // when the number equals the one already accepted, has fewer than 15 digits, or
                // the form is still being restored after forced verification.
                String bankAccount = tvBankNumber.getText().toString().replace(" ", "");
                if (bankAccount.equals(PayeeAccountNo))
                    return;
                if (bankAccount.length() < 15)
                    return;
                if (isFromForceVerify)
                    return;
                // Before a new lookup the province list is rebuilt with its first entry checked
                // and the bank selection returns to index 0, so picks tied to the previous card do
                // not carry over.
                List<Geo.Provinces> provincesList = KuGeoUtil.getProvincesList(getContext(), AppApplication.applicationContext.getString(R.string.receive_apply_province), AppApplication.applicationContext.getString(R.string.receive_apply_city));
                provincesList.get(0).setChecked(true);
                provincesAdapter.onChange(provincesList);
                bankNameAdapter.onSelected(0);
                // A number not starting with "62" is rejected locally; passing an empty message
                // makes notSupportedCard show its default text.
                if (!bankAccount.startsWith("62")) {
                    notSupportedCard("");
                    return;
                }

                // Asks the server whether the account is already registered, sending the language
                // code and the cached account name along with the digits.
                VerifyBankAccountExistReq verifyBankAccountExistReq = new VerifyBankAccountExistReq(bankAccount, AppApplication.applicationContext.getString(R.string.LanguageCode));
                verifyBankAccountExistReq.setPayeeAccountName(KuCache.getInstance().getAccountName());
                presenter.verifyBankAccountExist(verifyBankAccountExistReq);
            }
        });

        bankCardNumAddSpace(tvBankNumber);

        llErrorCardMessage = view.findViewById(R.id.llErrorCardMessage);
        llErrorCardMessageLayout = view.findViewById(R.id.llErrorCardMessageLayout);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = AppApplication.convertDpToPixel(getContext(), 288);
        int width2 = (int) (AppApplication.applicationContext.getResources().getDisplayMetrics().widthPixels * 0.9f);
        // The message panel is the narrower of 288dp and 90% of the screen width; if 288dp
        // converts to 864px on a 1080px-wide screen, 90% is 972px, so 864px is used.
        messageLayoutParams.width = Math.min(width, width2);
        llErrorCardMessageLayout.setLayoutParams(messageLayoutParams);
    }

    /**
     * Content is measured first so getMeasuredWidth is valid for the offsets. The x offset
     * fieldWidth - (popupWidth - 8dp) puts the popup's right edge 8dp past the field's right edge,
     * and the y offset -(fieldHeight + 42dp) lifts it from below the field to 42dp above the
     * field's top.
     */
    private void showTipWindow() {
        if (secTipWindow != null) {
            secTipWindow.getContentView().requestFocus();
            secTipWindow.getContentView().measure(KResourceUtil.makeDropDownMeasureSpec(secTipWindow.getWidth()),
                    KResourceUtil.makeDropDownMeasureSpec(secTipWindow.getHeight()));

            PopupWindowCompat.showAsDropDown(secTipWindow, editWithdrawalPWD,
                    editWithdrawalPWD.getWidth() -
                            (secTipWindow.getContentView().getMeasuredWidth() - AppApplication.convertDpToPixel(getContext(), 8)),
                    -(editWithdrawalPWD.getHeight() + AppApplication.convertDpToPixel(getContext(), 42)),
                    Gravity.START);
        }

        // Removing before posting restarts the three-second countdown on each over-length
        // keystroke instead of stacking several dismissals.
        editWithdrawalPWD.removeCallbacks(tipRunnable);
        editWithdrawalPWD.postDelayed(tipRunnable, tipDelayTime);
    }

    private final Long tipDelayTime = 3000L;
    /**
     * Runs from the message queue three seconds after the last over-length keystroke, hence the
     * null check on the popup.
     */
    private final Runnable tipRunnable = () -> {
        if (secTipWindow != null)
            secTipWindow.dismiss();
    };


    /**
     * Validates the withdrawal password as it is typed. Six or more characters go through
     * getSecErrorMsg; a passing value cancels any pending clear, is remembered in
     * hadCheckWithdrawalPWD and is sent Base64-encoded to the presenter, and that remembered value
     * lets pwdAndWithdrawalPWDNoSame tell whether an answer matches the current text.
     */
    private void checkInputWithdrawalPWD(String input) {
        if (input.length() >= 6) {
            String error = getSecErrorMsg(input);
            if (!error.isEmpty()) {
                updatePWDErrorMsg(error);
            } else {
                if (pwdClear != null)
                    editWithdrawalPWD.removeCallbacks(pwdClear);

                hadCheckWithdrawalPWD = input;
                presenter.checkPwdAndWithdrawalPWD(Base64.encodeToString(input.getBytes(), Base64.NO_WRAP));
            }
        } else {
            // Short input: isCheckPWD turns on once any character has been typed, so an untouched
            // empty field shows nothing, while typing "abc" shows the length error and deleting
            // back to empty then shows the must-not-be-empty message.
            if (input.length() > 0)
                isCheckPWD = true;
            if (!isCheckPWD)
                return;
            String errorMsg;
            if (input.length() == 0) {
                errorMsg = AppApplication.applicationContext.getString(R.string.ku_common_field_noEmpty);
            } else {
                errorMsg = AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_error_msg);
            }
            updatePWDErrorMsg(errorMsg);
        }
    }

    /**
     * Last value sent for the remote comparison; pwdAndWithdrawalPWDNoSame empties it once an
     * answer matches the current text.
     */
    private String hadCheckWithdrawalPWD = "";

    /**
     * true draws the grey underline and black text and hides tvError; false draws the red
     * underline and red text and shows tvError.
     */
    private void updateRealName(boolean state) {
        if (state) {
            editRealName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_dddddd_background);
            editRealName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            tvError.setVisibility(View.GONE);
        } else {
            editRealName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_ff0000_background);
            editRealName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_ff3b30));
            tvError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the result in RealNameStatus so the name watcher can keep the error style between
     * checks.
     */
    private boolean checkRealName() {
        RealNameStatus = KuRegexUtil.checkAccountName(editRealName.getText().toString());
        return RealNameStatus;
    }

    /**
     * The pending clear is removed before each check, so at most one is queued. On failure the
     * submit button is greyed directly, and a non-empty wrong name is cleared after three seconds;
     * an empty name is left so its error stays visible.
     */
    private void updateRealNameError() {
        if (realNameClear == null)
            realNameClear = createRealNameClear();
        editRealName.removeCallbacks(realNameClear);
        if (checkRealName()) {
            updateRealName(true);
            checkSubmitData();
        } else {
            updateRealName(false);
            btnSubmit.setBackground(KResourceUtil.getSimpleBackground(
                    R.color.color_a7aebb, null, 10f
            ));

            if (editRealName.getText().length() == 0)
                return;

            long delayMillis = 3000;
            editRealName.postDelayed(realNameClear, delayMillis);
        }
    }

    private Runnable realNameClear;

    /**
     * Sets isErrorReSet and RealNameStatus before emptying the field, so the watcher pass caused
     * by setText("") draws the normal style and later typing is not held red by the old failure.
     * editRealName is null-checked because this runs three seconds after being posted.
     */
    private Runnable createRealNameClear() {
        return () -> {
            isErrorReSet = true;
            RealNameStatus = true;
            if (editRealName != null)
                editRealName.setText("");
        };
    }

    /**
     * Checks run in order and the first hit wins: too simple, illegal content, then equal to the
     * account ID ignoring case. An empty string means the password passes the local checks.
     */
    private String getSecErrorMsg(String input) {
        if (KuRegexUtil.checkSecret(input)) {
            return AppApplication.applicationContext.getString(R.string.register_alert_easy_password);
        } else if (KuRegexUtil.checkSecIllegal(input)) {
            return AppApplication.applicationContext.getString(R.string.register_alert_illegal_protect);
        } else if (input.toUpperCase().equals(KuCache.getInstance().getAccountID().toUpperCase())) {
            return AppApplication.applicationContext.getString(R.string.registered_addition_withdrawal_password_cannot_same_as_account);
        }
        return "";
    }

    /**
     * Shows msg as the password error. Only the four listed messages schedule pwdClear after three
     * seconds; the empty and too-short messages stay until the input changes. It ends in
     * checkSubmitData, which returns false while tvPWDError is visible.
     */
    private void updatePWDErrorMsg(String msg) {
        if (pwdClear == null) {
            pwdClear = createPweClearRunnable();
        }

        editWithdrawalPWD.removeCallbacks(pwdClear);
        if (msg.equals(AppApplication.applicationContext.getString(R.string.register_alert_easy_password)) ||
                msg.equals(AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_same_to_withdrawals_pwd)) ||
                msg.equals(AppApplication.applicationContext.getString(R.string.register_alert_illegal_protect)) ||
                msg.equals(AppApplication.applicationContext.getString(R.string.registered_addition_withdrawal_password_cannot_same_as_account))) {
            editWithdrawalPWD.postDelayed(pwdClear, 3000);
        }

        editWithdrawalPWD.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_ff0000_background);
        // getCompoundDrawables is ordered left, top, right, bottom, so this keeps the bottom
        // underline just set and puts the mask toggle icon on the right.
        editWithdrawalPWD.setCompoundDrawables(null, null, editWithdrawalPWD.getMaskIcon(), editWithdrawalPWD.getCompoundDrawables()[3]);
        tvPWDError.setText(msg);
        tvPWDError.setVisibility(View.VISIBLE);
        editWithdrawalPWD.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_FF3B30));
        checkSubmitData();
    }

    private Runnable pwdClear;

    /**
     * Emptying the field fires the password watcher, which with isCheckPWD already true raises the
     * empty-field error; updatePWDStatue runs afterwards to hide that error and restore the normal
     * style.
     */
    private Runnable createPweClearRunnable() {
        return () -> {
            try {
                editWithdrawalPWD.setText("");
                updatePWDStatue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Normal state of the password field: grey underline, mask icon on the right, black text,
     * error hidden.
     */
    private void updatePWDStatue(){
        editWithdrawalPWD.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_under_line_dddddd_background);
        editWithdrawalPWD.setCompoundDrawables(null, null, editWithdrawalPWD.getMaskIcon(), editWithdrawalPWD.getCompoundDrawables()[3]);
        editWithdrawalPWD.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
        tvPWDError.setVisibility(View.GONE);
    }

    /**
     * Becomes true the first time the password field holds 1 to 5 characters; until then an empty
     * field reports no error.
     */
    private boolean isCheckPWD = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Dialogs and adapters are created before reBackValues, because restoring the province,
        // city and bank picks goes through provincesAdapter, cityAdapter and bankNameAdapter.
        super.onActivityCreated(savedInstanceState);
        initSupportBank();
        initBankNameDialog();
        initCitiesDialog();
        initProvincesDialog();
        initCheckDialog();
        initMessageDialog();
        initErrorCardMessage();
        initErrorMsgDialog();
        initSuccessfulDialog();

        // If the bank list has not arrived yet, setBankName inside reBackValues returns early;
        // updateWithdrawalBankCodeInfoList repeats it while isFromForceVerify is still set.
        if (isFromForceVerify) {
            reBackValues();
        }
        //狀態
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            // Queued through KuAppStateUtilKt under this class so onDestroyView can drop it with
            // removeQueue; it shows the loading dialog and requests the registration status and
            // the bank list.
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getRegisterMemberAdditionallyStatus();
            presenter.getWithdrawalBankCodeInfoList();
        }, this.getClass(), "onActivityCreated");


        // IncomingHandler holds only a weak reference, so the registration with KURs does not keep
        // the fragment alive by itself.
        mMessenger = new Messenger(new IncomingHandler(this));
        mKURs = KURs.getInstance(AppApplication.applicationContext.getApplicationContext());
        mKURs.registerClient(mMessenger, LocationName.BindBankCardFragment);
    }

    /**
     * Created on the thread that runs onActivityCreated and receives KURs messages there; only
     * KU_ACTION_YOUR_COMMON is handled, other messages go to the default Handler behaviour.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<BindBankCardFragment> weakReference;

        IncomingHandler(BindBankCardFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindBankCardFragment fragment = weakReference.get();
            // Any common reply cancels the timeout. A failure clears lastSN and shows the blocking
            // error; otherwise the response goes to yourCommon, which checks its serial number.
            if (msg.what == KURs.KU_ACTION_YOUR_COMMON) {
                if (fragment.requestCommonTimer != null) {
                    fragment.requestCommonTimer.cancel();
                }
                if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                    fragment.lastSN = -1;
                    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.bind_bank_card_dialog_ger_common_error_msg));
                } else {
                    YourCommonResp resp = (YourCommonResp) msg.obj;
                    fragment.yourCommon(resp);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * isUsePWD defaults to true and is toggled by changeCheck; isClickSubmit pairs focus gains and
     * losses on the card field, RealNameStatus caches the last name check, and isErrorReSet marks
     * a programmatic clear of the name.
     */
    private boolean isUsePWD = true, isClickSubmit = false, RealNameStatus = true, isErrorReSet = false;
    private String BankNameID = "";
    /**
     * Chosen bank code and area IDs; an empty code or an ID of 0 means nothing chosen, and the
     * pickers store an ID of 1 as 0.
     */
    private int ProvincesID = 0, CityID = 0;

    /**
     * Writes the restored values back into the form. setBankAddress and setBankName run without
     * locking, then the clickable flags saved before forced verification replace the current ones,
     * and each picker label is greyed or black and enabled to match.
     */
    private void reBackValues() {
        editRealName.setText(accountName);
        tvBankNumber.setText(PayeeAccountNo);
        setBankAddress(BankProID, BankCityID, false);
        setBankName(BankCodeID, false);
        if (getArguments() != null) {
            Bundle bankBundle = getArguments().getBundle("bindBank");
            if (bankBundle != null) {
                bankNameClickable = bankBundle.getBoolean("bankClick");
                provincesIDClickable = bankBundle.getBoolean("proClick");
                cityIDClickable = bankBundle.getBoolean("cityClick");
            }
        }
        if (bankNameClickable)
            tvBankName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
        else
            tvBankName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));

        if (provincesIDClickable)
            tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
        else
            tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));

        if (cityIDClickable)
            tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
        else
            tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));


        tvBankName.setClickable(bankNameClickable);
        tvProvince.setClickable(provincesIDClickable);
        tvCity.setClickable(cityIDClickable);
        // Flipped here because changeCheck flips it again: a restored true becomes false then
        // true, so the value stays while the checkbox image is redrawn and the form rechecked. The
        // password is written back only when it is in use.
        isUsePWD = !isUsePWD;
        changeCheck();
        if (isUsePWD)
            editWithdrawalPWD.setText(withdrawalPD);
    }

    /**
     * Support-bank dialog. Width is the smaller of 340dp and 90% of the screen; the two-column
     * list is 56dp times 7 high for seven or more entries and 57dp per entry otherwise, so 4
     * entries give 228dp.
     */
    private void initSupportBank() {
        if (getContext() == null)
            return;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int width = AppApplication.convertDpToPixel(getContext(), 340);
        int width2 = (int) (AppApplication.applicationContext.getResources().getDisplayMetrics().widthPixels * 0.9f);
        layoutParams.width = Math.min(width, width2);
        View view = View.inflate(getContext(), R.layout.dialog_support_bank, null);
        supportBankDialog = new Dialog(getContext(), R.style.defaultDialogStyle);
        supportBankDialog.setContentView(view, layoutParams);

        Window window = supportBankDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);//著色比
        }

        LinearLayout llDialogClose = supportBankDialog.findViewById(R.id.llDialogClose);
        RecyclerView rvSupportBank = supportBankDialog.findViewById(R.id.rvSupportBank);

        llDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportBankDialog.dismiss();
            }
        });

        rvSupportBank.setHasFixedSize(true);
        rvSupportBank.setLayoutManager(new GridLayoutManager(getContext(), 2));
        List<String> supportList = Arrays.asList(AppApplication.applicationContext.getResources().getStringArray(R.array.withdrawals_support_bank));
        layoutParams = rvSupportBank.getLayoutParams();

        int height = AppApplication.convertDpToPixel(AppApplication.applicationContext, (supportList.size() >= 7) ? 56 * 7 : 57 * supportList.size());
        layoutParams.height = height;
        rvSupportBank.setLayoutParams(layoutParams);
        rvSupportBank.setAdapter(new SupportBankAdapter(supportList));
    }

    /**
     * Bank picker whose adapter calls updateBankName on a pick; if the bank list has already
     * arrived it is loaded and its first entry selected.
     */
    @SuppressLint("InflateParams")
    private void initBankNameDialog() {
        if (getContext() == null)
            return;
        bankNameDialog = new Dialog(getContext());
        bankNameDialog.setContentView(R.layout.dialog_bank_type);
        RecyclerView rvBankType = bankNameDialog.findViewById(R.id.rvBankType);
        rvBankType.setHasFixedSize(true);
        rvBankType.setLayoutManager(new LinearLayoutManager(getContext()));
        rvBankType.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        bankNameAdapter = new BankNameAdapter(this::updateBankName);
        if (bankCodeInfoList != null) {
            bankNameAdapter.updateData(bankCodeInfoList);
            bankNameAdapter.onSelected(0);
        }
        rvBankType.setAdapter(bankNameAdapter);
    }

    /**
     * Shows the picked bank and stores its code. With attribution on, code "000" blanks the label;
     * BankNameID is stored either way and checkSubmitData refuses "000".
     */
    private void updateBankName(BankCodeInfoListResp data) {
        tvBankName.setText(data.getBankCodeName());
        if (KuCache.getInstance().isBankAccountAttribution())
            if (data.getBankCodeID().equals("000")) {
                tvBankName.setText("");
            }
        BankNameID = data.getBankCodeID();
        bankNameDialog.dismiss();
        checkSubmitData();
    }

    /**
     * Province picker. Its list comes from KuGeoUtil with the placeholder province and city
     * strings, its first entry starts checked, and the card focus listener rebuilds it whenever a
     * new number is entered.
     */
    @SuppressLint("InflateParams")
    private void initProvincesDialog() {
        if (getContext() == null)
            return;
        provincesDialog = new Dialog(getContext());
        provincesDialog.setContentView(R.layout.dialog_provinces);
        RecyclerView rvDivisions = provincesDialog.findViewById(R.id.rvDivisions);
        rvDivisions.setHasFixedSize(true);
        rvDivisions.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDivisions.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        provincesAdapter = new ProvincesAdapter(new ArrayList<>(), data -> {
            provincesDialog.dismiss();
            tvProvince.setText(data.getProvincesName());

            // The placeholder name is greyed only when province picking is locked; any other case
            // turns the label black.
            if (data.getProvincesName().equals(AppApplication.applicationContext.getString(R.string.receive_apply_province)) && !provincesIDClickable) {
                tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
            } else {
                tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            }


            // Only a different province changes state: an ID of 1 is stored as 0, which
            // checkSubmitData treats as unselected, and the city adapter receives that province's
            // cities.
            if (data.getProvincesID() != ProvincesID) {
                ProvincesID = data.getProvincesID() == 1 ? 0 : data.getProvincesID();
                cityAdapter.onChange(data.getCityInfo());
                checkSubmitData();
            }
        });
        rvDivisions.setAdapter(provincesAdapter);
        List<Geo.Provinces> provincesList = KuGeoUtil.getProvincesList(getContext(), AppApplication.applicationContext.getString(R.string.receive_apply_province), AppApplication.applicationContext.getString(R.string.receive_apply_city));
        provincesList.get(0).setChecked(true);
        provincesAdapter.onChange(provincesList);
    }

    /**
     * City picker reusing the province layout; its list stays empty until a province is picked or
     * setBankAddress fills it.
     */
    @SuppressLint("InflateParams")
    private void initCitiesDialog() {
        if (getContext() == null)
            return;
        cityDialog = new Dialog(getContext());
        cityDialog.setContentView(R.layout.dialog_provinces);
        RecyclerView rvDivisions = cityDialog.findViewById(R.id.rvDivisions);
        rvDivisions.setHasFixedSize(true);
        rvDivisions.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDivisions.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        cityAdapter = new CityAdapter(new ArrayList<>(), data -> {
            cityDialog.dismiss();
            tvCity.setText(data.getCityName());

            if (data.getCityName().equals(AppApplication.applicationContext.getString(R.string.receive_apply_city)) && !cityIDClickable) {
                tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
            } else {
                tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            }

            // Same mapping as provinces: a city ID of 1 is stored as 0, so the form stays not
            // ready until a real city is chosen.
            CityID = data.getCityID() == 1 ? 0 : data.getCityID();
            checkSubmitData();
        });
        rvDivisions.setAdapter(cityAdapter);
    }

    /**
     * Shown by updateSuccessful and dataAlreadyExist; confirming refreshes logged-in info and app
     * config through the host, then leaves this screen.
     */
    private void initMessageDialog() {
        messageDialog = new SimpleMessageDialog(getContext());
        messageDialog.setListener(isConfirm -> {
            messageDialog.dismiss();
            if (mListener != null) {
                mListener.getLoggedInInfo();
                mListener.getCompetenceAppConfig();
            }

            popFragmentWithList();
        });
    }

    @SuppressLint("InflateParams")
    private void initCheckDialog() {
        if (getContext() == null)
            return;
        checkDialog = new Dialog(getContext(), R.style.defaultDialogStyle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Confirmation dialog width is the screen width minus 20dp, capped at 363dp.
        int setWidth = AppApplication.applicationContext.getResources().getDisplayMetrics().widthPixels - AppApplication.convertDpToPixel(AppApplication.applicationContext, 20);
        int dialogWidth = AppApplication.convertDpToPixel(AppApplication.applicationContext, 363);
        layoutParams.width = setWidth > dialogWidth ? dialogWidth : setWidth;
        View view = View.inflate(getContext(), R.layout.dialog_bind_bank_card_check, null);
        checkDialog.setContentView(view, layoutParams);

        Window dialogWindow = checkDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);//著色比
        }

        // Outside touches do not cancel it, so the user has to press Cancel or Confirm.
        checkDialog.setCanceledOnTouchOutside(false);

        tvDialogRealName = checkDialog.findViewById(R.id.tvDialogRealName);
        tvDialogBankName = checkDialog.findViewById(R.id.tvDialogBankName);
        tvDialogCardName = checkDialog.findViewById(R.id.tvDialogCardNumber);
        AppCompatTextView contentTextView = checkDialog.findViewById(R.id.tvContent);
        contentTextView.setMaxLines(1);
        checkDialog.findViewById(R.id.btnDialogCancel).setBackgroundResource(R.drawable.btn_dialog_selector);
        checkDialog.findViewById(R.id.btnDialogConfirm).setBackgroundResource(R.drawable.btn_dialog_selector);
        checkDialog.findViewById(R.id.btnDialogCancel).setOnClickListener(dialogClickListener);
        checkDialog.findViewById(R.id.btnDialogConfirm).setOnClickListener(dialogClickListener);
    }

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnDialogCancel:
                    checkDialog.dismiss();
                    break;
                // Confirm starts the submit flow by asking whether forced verification applies,
                // sending the name and the Base64 password text; the password text is sent whether
                // or not isUsePWD is set.
                case R.id.btnDialogConfirm:
                    checkDialog.dismiss();
                    Constant.LOGGER.info("Empty WithdrawalPWD : checkIsForcedToVerify withdrawalPWD - " + editWithdrawalPWD.length());
                    Constant.LOGGER.info("Empty WithdrawalPWD : checkIsForcedToVerify isUsePWD - " + isUsePWD);
                    presenter.checkIsForcedToVerify(editRealName.getText().toString(), Base64.encodeToString(editWithdrawalPWD.getText().toString().getBytes(), Base64.NO_WRAP));
                    break;
            }
        }
    };


    /**
     * Inline card-error panel driven by notSupportedCard. Both buttons hide it along with the
     * host's footer and action-bar masks; the support link also opens the support-bank dialog.
     */
    @SuppressLint("InflateParams")
    private void initErrorCardMessage() {
        LinearLayout llDialogSupportBank = llErrorCardMessage.findViewById(R.id.llDialogSupportBank);
        TextView tvDialogSupportBank = llErrorCardMessage.findViewById(R.id.tvDialogSupportBank);
        tvErrorCardMessage = llErrorCardMessage.findViewById(R.id.tvErrorMessage);
        Button btnDetermine = llErrorCardMessage.findViewById(R.id.btnDetermine);

        llDialogSupportBank.setOnClickListener(v -> {
            llErrorCardMessage.setVisibility(View.GONE);
            if ((MainActivityKt) getContext() != null) {
                ((MainActivityKt) getContext()).setFooterBottomMaskVisibility(View.GONE);
                ((MainActivityKt) getContext()).setActionBarMaskVisibility(View.GONE);
            }
            supportBankDialog.show();
        });

        tvDialogSupportBank.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnDetermine.setOnClickListener(v -> {
            llErrorCardMessage.setVisibility(View.GONE);
            if ((MainActivityKt) getContext() != null) {
                ((MainActivityKt) getContext()).setFooterBottomMaskVisibility(View.GONE);
                ((MainActivityKt) getContext()).setActionBarMaskVisibility(View.GONE);
            }
        });
    }

    /**
     * Generic error dialog whose default listener only dismisses it; updateIdentityResult swaps in
     * a listener that leaves the screen when no attempts remain, and that listener stays for later
     * uses.
     */
    private void initErrorMsgDialog() {
        errorMsgDialog = new SimpleMessageDialog(getContext());
        errorMsgDialog.setListener(isConfirm -> {
            errorMsgDialog.dismiss();
        });
        AppCompatTextView textMsg = errorMsgDialog.findViewById(R.id.tvErrorMessage);
        textMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /**
     * Fixed success message used when no account name was cached; confirming refreshes host data
     * and leaves the screen.
     */
    private void initSuccessfulDialog() {
        if (getContext() == null)
            return;

        successDialog = new SimpleMessageDialog(getContext());
        successDialog.setListener(isConfirm -> {
            if (mListener != null) {
                mListener.getLoggedInInfo();
                mListener.getCompetenceAppConfig();
            }

            popFragmentWithList();
        });
        successDialog.setDialogValue(AppApplication.applicationContext.getString(R.string.bind_bank_card_dialog_successful_msg), true);
        Window dialogWindow = successDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);//著色比
        }
    }

    /**
     * Starts a 21.5-second timeout for the pending common request, cancelling any earlier timer
     * first. java.util.Timer runs the task on its own daemon thread, so the UI work is posted to
     * the activity's UI thread; clearing lastSN there makes yourCommon ignore a reply arriving
     * after the timeout.
     */
    private void requestCommonTimer() {
        if (requestCommonTimer != null) {
            requestCommonTimer.cancel();
        }
        requestCommonTimer = new Timer(true);
        requestCommonTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // getContext returns null once the fragment is detached, and the timeout then does
                // nothing.
                if (getContext() == null) {
                    return;
                }
                ((Activity) getContext()).runOnUiThread(() -> {
                    lastSN = -1;
                    try {
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.bind_bank_card_dialog_ger_common_error_msg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 21500L);
    }

    //安控驗證結果
    private void yourCommon(YourCommonResp data) {
        // Replies are matched by serial number, and a match clears lastSN so a duplicate is
        // ignored. Code 200 sets isVerify from whether the value is "1" and continues in
        // verifyData; any other code shows the server's reason.
        if (data.getSendSN() == lastSN) {
            lastSN = -1;
            if (data.getCode() == 200) {
                isVerify = data.getVal().equals("1");

                verifyData();
            } else {
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, data.getReason()));
            }
        }
    }

    /**
     * With isVerify set, the name and the space-free card number go to verifyIdentity with the
     * BankCardIdTwo usage; otherwise identity verification is skipped and getMaskIdentity is
     * requested from the presenter.
     */
    private void verifyData() {
        if (isVerify) {
            VerifyIdentityReq.Builder builder = new VerifyIdentityReq.Builder(VerifyUsage.BankCardIdTwo.getValue());
            builder.setBankAccount(tvBankNumber.getText().toString().replace(" ", ""))
                    .setIsNameFromDatabase(false)
                    .setName(editRealName.getText().toString());
            VerifyIdentityReq verifyIdentityReq = builder.build();
            presenter.verifyIdentity(verifyIdentityReq, VerifyUsage.BankCardIdTwo.getValue());
        } else {
            presenter.getMaskIdentity();
        }
    }

    /**
     * Restores the flag defaults and empties the values restored from arguments when the view is
     * destroyed.
     */
    private void reSet() {
        isUsePWD = true;
        isClickSubmit = false;
        RealNameStatus = true;
        isCheckPWD = false;
        BankCityID = 0;
        BankProID = 0;
        BankCodeID = "";
        withdrawalPD = "";
        accountName = "";
        PayeeAccountNo = "";
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the registered-fragment listener; any other host fails
        // at once with a RuntimeException.
        if (context instanceof LocateProvider.OnRegisteredFragmentInteractionListener) {
            mListener = (LocateProvider.OnRegisteredFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.bind_banl_card_title);
        }
    }

    /**
     * Tear-down: queued startup work is removed, restore state reset, the window set back to pan
     * mode, focus listeners detached, each dialog and the tip closed, and the timeout cancelled.
     * The messenger is unregistered after super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        KuAppStateUtilKt.getInstance().removeQueue(this.getClass());
        reSet();

        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (editRealName != null)
            editRealName.setOnFocusChangeListener(null);
        if (editWithdrawalPWD != null)
            editWithdrawalPWD.setOnFocusChangeListener(null);
        if (messageDialog != null)
            messageDialog.dismiss();
        if (checkDialog != null)
            checkDialog.dismiss();
        if (cityDialog != null)
            cityDialog.dismiss();
        if (provincesDialog != null)
            provincesDialog.dismiss();
        if (supportBankDialog != null)
            supportBankDialog.dismiss();
        if (bankNameDialog != null)
            bankNameDialog.dismiss();
        if (llErrorCardMessage != null)
            llErrorCardMessage.setVisibility(View.GONE);
        if (secTipWindow != null)
            secTipWindow.dismiss();
        if (requestCommonTimer != null)
            requestCommonTimer.cancel();
        super.onDestroyView();
        mKURs.unregisterClient(mMessenger, LocationName.BindBankCardFragment);

        // removeOnGlobalLayoutListener exists from API 16; older releases only offer
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCheckBoxTrue:
                changeCheck();
                break;
            case R.id.tvBankName:
                llView.requestFocus();
                bankNameDialog.show();
                break;
            case R.id.tvProvince:
                Constant.LOGGER.debug("rlProvince click");
                llView.requestFocus();
                provincesDialog.show();
                break;
            case R.id.tvCity:
                Constant.LOGGER.debug("rlCity click");
                llView.requestFocus();
                cityDialog.show();
                break;
            case R.id.tvSupportBank:
                llView.requestFocus();
                supportBankDialog.show();
                break;
            case R.id.btnSubmit:
                Constant.LOGGER.debug("btnSubmit click");
                // Throttled through ClickUtil.isFastRequest with a 1000ms window; when it returns
                // false the click is dropped.
                if (!ClickUtil.isFastRequest(1000))
                    return;
                // Moving focus to the container makes the name and card fields lose focus, running
                // their listeners (name normalisation, card lookup) before the data is checked.
                llView.requestFocus();
                // Only a valid name and a fully valid form open the confirmation dialog, filled
                // with the name, the formatted card number and the bank label.
                if (checkRealName()) {
                    if (checkSubmitData()) {
                        tvDialogRealName.setText(editRealName.getText().toString());
                        tvDialogCardName.setText(tvBankNumber.getText().toString());
                        tvDialogBankName.setText(tvBankName.getText().toString());
                        checkDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Toggles use of a withdrawal password and redraws the checkbox as a filled circle with a tick
     * when on or an outlined empty circle when off, then rechecks the form.
     */
    private void changeCheck() {
        llView.requestFocus();
        isUsePWD = !isUsePWD;
        if (isUsePWD) {
            imgCheckBoxTrue.setImageResource(R.drawable.svg_ic_btn_confirm);
            imgCheckBoxTrue.setBackgroundResource(R.drawable.bg_circle_1589ff);
        } else {
            imgCheckBoxTrue.setImageResource(0);
            imgCheckBoxTrue.setBackgroundResource(R.drawable.bg_circle_stroke);
        }
        checkSubmitData();
    }

    /**
     * Decides whether the form can be sent and colors the button to match. It needs a province and
     * city other than 0 or 1, a card starting with "62", a bank code that is non-empty and not
     * "000", a non-empty name, and a password of at least 6 characters with no local error and
     * none showing. The length test counts displayed text, so 13 digits shown as "6222 0000 0000
     * 0" are 16 characters and pass.
     */
    private boolean checkSubmitData() {

        if (ProvincesID != 0 && CityID != 0 && ProvincesID != 1 && CityID != 1 && tvBankNumber.getText().length() >= 15
                && tvBankNumber.getText().toString().startsWith("62") && BankNameID.length() > 0
                && !BankNameID.equals("000") && editRealName.getText().length() > 0
                && editWithdrawalPWD.getText().length() >= 6 //沒輸入密碼 || 密碼錯誤...等 不能送出
                && getSecErrorMsg(editWithdrawalPWD.getText().toString()).isEmpty()
                && tvPWDError.getVisibility() == View.GONE) {
            btnSubmit.setBackground(KResourceUtil.getSimpleBackground(
                    R.color.color_2782d7, null, 10f
            ));
            return true;
        }
        btnSubmit.setBackground(KResourceUtil.getSimpleBackground(
                R.color.color_a7aebb, null, 10f
        ));
        return false;
    }

    /**
     * Puts a space after every four characters of the card number as it changes; onTextChanged
     * decides whether to reformat, and afterTextChanged strips all spaces, reinserts them and
     * writes the result back.
     */
    public void bankCardNumAddSpace(TextView mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {

            private char[] tempChar;
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;//记录光标的位置
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before each change: the old length for comparison, an emptied
                // buffer, and the count of spaces already present.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // No reformat when the length did not change, the text has 3 characters or fewer,
                // or this is the watcher's own setText: isChanged is still true then, so it is
                // cleared and the nested pass stops, which keeps setText from recursing endlessly.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Removes every space; index moves on only when nothing was deleted, so runs
                    // of spaces are fully removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    // Spaces go at indexes 4, 9, 14 and 19 of the growing buffer, giving groups of
                    // four: "123456789" becomes "1234 56789" at index 4, then "1234 5678 9" at
                    // index 9. No space is added after index 19, so characters from the 17th digit
                    // on form one group.
                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // Writing the text back re-enters the watcher; isChanged is still true for
                    // that nested onTextChanged, which therefore skips, and it is reset to false
                    // here afterwards.
                    mEditText.setText(str);
                    isChanged = false;
                }
            }
        });
    }

    /**
     * Selects the bank with the given code in the picker, treating null as an empty code, and does
     * nothing while the bank list is null. With isLock, a match greys and locks the bank label,
     * and reaching the last entry without a match unlocks it so the user can choose.
     */
    private void setBankName(String BankCodeID, boolean isLock) {
        if (BankCodeID == null)
            BankCodeID = "";

        if (bankCodeInfoList == null)
            return;

        for (int i = 0; i < bankCodeInfoList.size(); i++) {
            if (!bankCodeInfoList.get(i).getBankCodeID().equals(BankCodeID)) {
                if (i == bankCodeInfoList.size() - 1 && isLock) {
                    tvBankName.setClickable(true);
                    bankNameClickable = true;
                }
            } else {
                bankNameAdapter.onSelected(i);
                if (isLock) {
                    tvBankName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                    tvBankName.setClickable(false);
                    bankNameClickable = false;
                }
                break;
            }
        }
    }

    /**
     * Selects province and city by ID. The parameters shadow the fields of the same name, so
     * writes to the fields go through this. A found province is checked, selected in the adapter
     * and shown, and is locked when isLock is set.
     */
    private void setBankAddress(int ProvincesID, int CityID, boolean isLock) {
        List<Geo.Provinces> provincesList = KuGeoUtil.getProvincesList(getContext(), AppApplication.applicationContext.getString(R.string.receive_apply_province), AppApplication.applicationContext.getString(R.string.receive_apply_city));

        // With isLock, province 0 (what updateIdentityResult passes when the lookup gave none)
        // opens both pickers and zeroes the stored IDs.
        if (ProvincesID == 0 & isLock) {
            tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
            tvProvince.setClickable(true);
            tvCity.setClickable(true);
            provincesIDClickable = true;
            cityIDClickable = true;
            this.ProvincesID = 0;
            this.CityID = 0;
            return;
        }

        for (int i = 0; i < provincesList.size(); i++) {
            Geo.Provinces data = provincesList.get(i);
            if (data.getProvincesID() != ProvincesID) {
                // Reaching the last province without a match under isLock likewise opens both
                // pickers and zeroes the stored IDs.
                if (i == provincesList.size() - 1 && isLock) {
                    tvProvince.setClickable(true);
                    tvCity.setClickable(true);
                    provincesIDClickable = true;
                    cityIDClickable = true;
                    this.ProvincesID = 0;
                    this.CityID = 0;
                }
            } else {
                data.setChecked(true);
                provincesAdapter.onChange(provincesList, i);
                tvProvince.setText(data.getProvincesName());
                if (isLock) {
                    tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                    tvProvince.setClickable(false);
                    provincesIDClickable = false;
                }
                List<Geo.City> cityList = data.getCityInfo();
                // City 0 leaves the city picker open. Otherwise the province's cities are
                // searched: a match is checked, selected, shown grey and locked when isLock is
                // set, and reaching the last city without a match opens the city picker.
                if (CityID != 0) {
                    for (int j = 0; j < cityList.size(); j++) {
                        if (cityList.get(j).getCityID() == CityID) {
                            cityList.get(j).setChecked(true);
                            cityAdapter.onChange(cityList, j);
                            tvCity.setText(cityList.get(j).getCityName());
                            tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                            if (isLock) {
                                tvCity.setClickable(false);
                                cityIDClickable = false;
                            }
                            break;
                        }

                        if (j == cityList.size() - 1 && isLock) {
                            tvCity.setClickable(true);
                            cityIDClickable = true;
                        }
                    }
                } else {
                    tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
                    tvCity.setClickable(true);
                    cityIDClickable = true;
                    this.CityID = 0;
                }
                break;
            }
        }
    }

    /**
     * Builds the registration request from the form. isBing true only keeps its bind-bank part in
     * bindBankCardReq for the forced-verification hand-off, with the password still plain. isBing
     * false shows loading, Base64-encodes the password inside the request, attaches userInput as
     * the identity card when non-empty, and sends it through the presenter.
     */
    private void registerMemberAdditionally(boolean isBing, String userInput) {
        String payeeAccountName = editRealName.getText().toString();
        List<ModifyContentReq> modifyContentReqList = new ArrayList<>();
        // The account-name change record is added only when no name was cached, since a cached
        // name is locked on screen; the payee account record is always added, taken from
        // PayeeAccountNo rather than the card field.
        if (KuCache.getInstance().getAccountName().isEmpty()) {
            modifyContentReqList.add(new ModifyContentReq(payeeAccountName,
                    payeeAccountName,
                    KuCache.getInstance().getAccountName(),
                    KuCache.getInstance().getAccountName(),
                    "匯款戶名",
                    "AccountName"));
        }

        modifyContentReqList.add(new ModifyContentReq(PayeeAccountNo,
                PayeeAccountNo,
                "",
                "",
                "匯款帳號",
                "PayeeAccountNo"));

        // This assumes the logged-in info is cached; otherwise the call fails.
        int additionalStatus = KuCache.getInstance().getLoggedInInfo().object.getAdditionalStatus();
        RegisterMemberAdditionallyReq req = new RegisterMemberAdditionallyReq(
                editRealName.getText().toString(),
                editWithdrawalPWD.getText().toString(),
                isUsePWD,
                BankNameID,
                ProvincesID,
                CityID,
                editRealName.getText().toString(),
                tvBankNumber.getText().toString().replace(" ", ""),
                isBing,
                additionalStatus,
                modifyContentReqList
        );
        if (isBing) {
            bindBankCardReq = req.getBindBankCardReq();
        } else {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            req.getBindBankCardReq().setWithdrawalPWD(Base64.encodeToString(req.getBindBankCardReq().getWithdrawalPWD().getBytes(), Base64.NO_WRAP));
            if (!userInput.isEmpty())
                req.getBindBankCardReq().setIdentitycard(userInput);
            presenter.registerMemberAdditionally(req, 2);
        }
    }

    //帳號驗證狀態
    public void updateBankAccountExistResult() {
        // With attribution on, the space-free number is looked up with the BankCardAddress usage,
        // passed as the name as well and with setIsExcludeProvinceID46 set; without attribution
        // the number is accepted as PayeeAccountNo and the form rechecked.
        if (KuCache.getInstance().isBankAccountAttribution()) {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            String bankAccount = tvBankNumber.getText().toString().replace(" ", "");
            VerifyIdentityReq.Builder builder = new VerifyIdentityReq.Builder(VerifyUsage.BankCardAddress.getValue());
            VerifyIdentityReq verifyIdentityReq = builder.setBankAccount(bankAccount)
                    .setName(bankAccount)
                    .setIsExcludeProvinceID46(true)
                    .setIsNameFromDatabase(false)
                    .build();
            presenter.verifyIdentity(verifyIdentityReq, VerifyUsage.BankCardAddress.getValue());
        } else {
            PayeeAccountNo = tvBankNumber.getText().toString().replace(" ", "");//不用歸屬會把值塞進去
            checkSubmitData();
        }
    }

    /**
     * Clears the card data, including the accepted number, and shows the message in a blocking
     * dialog.
     */
    public void bankAccountExist(String message) {
        resetBankCardInfo();
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, message));
    }

    /**
     * Handles identity results by usage value. For 9, status 0 continues to getMaskIdentity, and a
     * failure clears the card data and shows the message, leaving the screen on confirm when no
     * attempts remain. For 10, status 0 with card info fills and locks bank and address, and a
     * failure shows the card panel; this branch always ends in checkSubmitData.
     */
    public void updateIdentityResult(VerifyIdentityResp data, int useType) {
        VerifyIdentityResp.BankCardInfoResultModel bankInfo = data.getBankCardInfo();
        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        if (useType == 9) {

            if (data.getVerifyIdentityStatus() == 0) {//歸屬資料成功
                presenter.getMaskIdentity();
            } else {//歸屬資料失敗
                if (data.getLastChanceCount() == 0) {//無剩餘次數
                    resetBankCardInfo();
                    errorMsgDialog.setDialogValue(data.getMessage(), false);
                    errorMsgDialog.setListener(isConfirm -> {
                        if (mListener != null) {
                            mListener.getLoggedInInfo();
                            mListener.getCompetenceAppConfig();
                        }

                        popFragmentWithList();
                    });
                    errorMsgDialog.show();
                } else {
                    resetBankCardInfo();
                    if (data.getMessage() != null) {
                        errorMsgDialog.setDialogValue(data.getMessage(), false);
                        errorMsgDialog.show();
                    }
                }
            }
        } else if (useType == 10) {
            if (data.getVerifyIdentityStatus() == 0) {//歸屬地成功
                if (bankInfo != null) {
                    // PayeeAccountNo is stored before locking so the card focus listener skips a
                    // second lookup of the same number.
                    PayeeAccountNo = tvBankNumber.getText().toString().replace(" ", "");
                    setBankName(bankInfo.getBankCodeID(), true);
                    // Null province or city IDs become 0, which setBankAddress handles by leaving
                    // those pickers open.
                    setBankAddress(bankInfo.getProvinceID() != null ? bankInfo.getProvinceID() : 0, bankInfo.getCityID() != null ? bankInfo.getCityID() : 0, true);
                }
            } else {
                //銀行卡歸屬地失敗，請洽客服
                notSupportedCard(data.getMessage());
            }
            checkSubmitData();
        }
    }

    /**
     * The message is HTML from the server; "</br>" is rewritten to "<br />" before parsing. The
     * card data is cleared, and an uncached name is emptied too with isErrorReSet set so the empty
     * field is not drawn as an error.
     */
    public void updateIdentityResultFail(String message) {
        //只有出錯如果沒回資料 或 Verify發生error時
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, HtmlCompat.fromHtml(message.replace("</br>", "<br />"), HtmlCompat.FROM_HTML_MODE_COMPACT)));//得到的提醒訊息
        resetBankCardInfo();

        if (KuCache.getInstance().getAccountName().equals("")) {
            isErrorReSet = true;
            editRealName.setText("");
        }
    }


    /**
     * Clears the accepted number, the card field and the bank label, and resets the province
     * picker to a fresh list at index 0.
     */
    private void resetBankCardInfo() {
        PayeeAccountNo = "";
        tvBankNumber.setText("");
        tvBankName.setText("");
        List<Geo.Provinces> provincesList = KuGeoUtil.getProvincesList(getContext(),
                AppApplication.applicationContext.getString(R.string.receive_apply_province),
                AppApplication.applicationContext.getString(R.string.receive_apply_city));
        provincesAdapter.onChange(provincesList, 0);
    }

    /**
     * Shows the inline card-error panel and the host masks, then clears the card data. An empty
     * message uses the default string resource; otherwise the text is parsed as HTML after line
     * breaks are normalised.
     */
    public void notSupportedCard(String data) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        String sub = "size=";
        int index = data.indexOf(sub);
        if (index != -1) {
            // The size attribute starting at "size=" is replaced by "><big><big>" and closing font
            // tags get matching closers: in "<font size=5>text</font>" the 7th character of
            // "size=5>" is ">", so those 7 characters are taken and the result is "<font
            // ><big><big>text</big></big></font>"; otherwise 8 characters are taken.
            String tag = data.substring(index + 6, index + 7).equals(">") ? data.substring(index, index + 7) : data.substring(index, index + 8);
            data = data.replace(tag, "><big><big>").replace("</font>", "</big></big></font>").replace("<br>", "<br />").replace("</br>", "<br />").replace(" ", " ");
        }

        if (data.equals("")) {
            tvErrorCardMessage.setText(R.string.dialog_bank_credit_card_not_support);
        } else {
            String message = data.replace("<br>", "<br />").replace("</br>", "<br />").replace(" ", " ");
            tvErrorCardMessage.setText(Html.fromHtml(message));
        }

        llErrorCardMessage.setVisibility(View.VISIBLE);
        if ((MainActivityKt) getContext() != null) {
            ((MainActivityKt) getContext()).setFooterBottomMaskVisibility(View.VISIBLE);
            ((MainActivityKt) getContext()).setActionBarMaskVisibility(View.VISIBLE);
        }
        resetBankCardInfo();
    }

    public void pwdAndWithdrawalPWDNoSame(boolean noSame) {
        // 當驗證正在進行中時，如果發現和之前驗證過的輸入字串不同的話，
        // 立刻對最新的字串驗證而不更新UI
        if (!hadCheckWithdrawalPWD.equals(editWithdrawalPWD.getText().toString())) {
            checkInputWithdrawalPWD(editWithdrawalPWD.getText().toString());
            return;
        }

        // noSame true restores the normal style and rechecks the form; false shows the
        // same-password message, one of the four that auto-clear after three seconds. The loading
        // dialog is dismissed only on this path, where the answer matches the current text.
        hadCheckWithdrawalPWD = "";
        if (noSame) {
            updatePWDStatue();
            checkSubmitData();
        } else {
            updatePWDErrorMsg(AppApplication.applicationContext.getString(R.string.registered_additionally_pwd_same_to_withdrawals_pwd));
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }

    /**
     * When verification applies and identity verification is required, the form is snapshotted and
     * the user moves to ForceVerifyIDFragment; when it applies without that, the common request in
     * check2ElementIsOpen decides the next step. Otherwise any error message is shown.
     */
    public void needToForcedToVerify(CheckIsForcedToVerifyResp data) {
        if (data.getVerify()) {
            if (data.isVerifyIdentify()) {
                KuDialogHelper.INSTANCE.dismissLoadingDialog();
                registerMemberAdditionally(true, "");//暫存資料
                if (bindBankCardReq != null) {
                    BaseModel baseModel = new BaseModel();
                    baseModel.getJson(bindBankCardReq);
                    Bundle bundle = new Bundle();
                    // The clickable flags go under the keys reBackValues reads, so a restored form
                    // keeps the same pickers locked.
                    bundle.putBoolean("bankClick", bankNameClickable);
                    bundle.putBoolean("proClick", provincesIDClickable);
                    bundle.putBoolean("cityClick", cityIDClickable);
                    changeFragment(false, ForceVerifyIDFragment.newInstance(bindBankCardReq, bundle), "KU_INDEX_FORCEVERIFY");
                    Constant.LOGGER.info("Empty WithdrawalPWD : needToForcedToVerify");
                }
            } else {//目前為2elements
                check2ElementIsOpen();
            }
        } else {
            if (data.getErrorMsg() != null)
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, data.getErrorMsg()));
        }
    }

    /**
     * Sends the common request through KURs. The shared counter KURs.sendSN is pre-incremented and
     * the value kept in lastSN so yourCommon can match the reply; the timeout starts right after
     * sending.
     */
    private void check2ElementIsOpen() {
        CommonReq req = new CommonReq();
        req.setAction(RsAction.Common.getAction());
        req.setVal("3");
        lastSN = ++KURs.sendSN;
        req.setSendSN(lastSN);
        req.setT(mKURs.getT());
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_COMMON, req));
        requestCommonTimer();
    }

    /**
     * Rebuilds bankCodeInfoList from the reply, skipping entries with state 2 and renaming the
     * not-selected entry to the bank-name label. When the adapter exists it receives the list; a
     * pending restore selects the saved bank once and clears isFromForceVerify, and index 0 is
     * selected when the adapter reports a position of 0 or less.
     */
    public void updateWithdrawalBankCodeInfoList(List<BankCodeInfoListResp> data) {
        bankCodeInfoList = new ArrayList<>();

        for (BankCodeInfoListResp info : data) {
            if (info.getState() != 2) {
                if (info.getBankCodeName().equals(AppApplication.applicationContext.getString(R.string.withdrawals_dialog_not_select_bank_yet))) {
                    String dataName = AppApplication.applicationContext.getString(R.string.withdrawals_bank_name);
                    info.setBankCodeName(dataName);
                }
                bankCodeInfoList.add(info);
            }
        }

        if (bankNameAdapter != null) {
            bankNameAdapter.updateData(bankCodeInfoList);

            if (isFromForceVerify) {
                setBankName(BankCodeID, false);
                isFromForceVerify = false;
            }

            if (bankNameAdapter.getSelectedPos() <= 0) {
                bankNameAdapter.onSelected(0);
            }
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
    }


    /**
     * With a cached name the server's message is shown in messageDialog, aligned to the start;
     * otherwise the fixed success dialog appears. Both leave the screen on confirm.
     */
    public void updateSuccessful(String message) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        if (!KuCache.getInstance().getAccountName().equals("")) {
            messageDialog.setDialogValue(message, true);
            messageDialog.setMultiLineGravity(Gravity.START);
            messageDialog.show();
        } else {
            successDialog.show();
        }
    }

    /**
     * Shows the server message in messageDialog, whose confirm refreshes host data and leaves the
     * screen.
     */
    public void dataAlreadyExist(String message) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        messageDialog.setDialogValue(message, true);
        messageDialog.show();
    }

    public void getRegisterMemberAdditionallyStatus() {
        //依據流程轉換頁面
        String page = KuCache.getInstance().getFragmentIndex(true);

        // KuCache reports which step of the registration flow applies. Any page other than the
        // bind-card page ends here with a dialog, phone-specific for the add-phone page, that
        // leaves the screen on confirm. On the bind-card page a fresh entry sets the picker lock
        // from attribution, while a return from forced verification keeps the restored flags.
        if (!page.equals("KU_INDEX_BINDBANKCARD")) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            SimpleMessageDialog errorStatusDialog = new SimpleMessageDialog(getContext());
            errorStatusDialog.setDialogValue(
                    page.equals("KU_INDEX_ADDPHONE") ? AppApplication.applicationContext.getString(R.string.registered_addition_phone_not_yet)
                            : AppApplication.applicationContext.getString(R.string.registered_fail), true);
            errorStatusDialog.setListener(isConfirm -> {
                errorStatusDialog.dismiss();
                popFragmentWithList();
            });
            mListener.getCompetenceAppConfig();
            errorStatusDialog.show();
        }
        else {
            if (!tmpIsFromForceVerify) {
                // 是否屏蔽驗證銀行attribution
                if (KuCache.getInstance().isBankAccountAttribution()) {
                    bankNameClickable = false;
                    provincesIDClickable = false;
                    cityIDClickable = false;
                    tvBankName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                    tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                    tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999));
                } else {
                    bankNameClickable = true;
                    provincesIDClickable = true;
                    cityIDClickable = true;
                    tvBankName.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
                    tvProvince.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
                    tvCity.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack));
                }
            }
            tvBankName.setClickable(bankNameClickable);
            tvProvince.setClickable(provincesIDClickable);
            tvCity.setClickable(cityIDClickable);
        }

        // Cleared after the first status reply, so later status replies apply attribution
        // normally.
        tmpIsFromForceVerify = false;
    }

    /**
     * Error routing: a null error or an unknown status code shows the timeout dialog, which leaves
     * the screen; SC1002 does the same; SC5999 shows it and, having no break, also reaches
     * KuHelper.onApiStatusCode like every other known code.
     */
    public void getDataError(ErrorResp data) {
        if (data == null) {
            showMessage();
            return;
        }

        StatusCode code = StatusCode.getEnum(data.getError().getCode());

        if (code != null) {
            switch (code) {
                case SC1002:
                    showMessage();
                    break;
                case SC5999:
                    showMessage();
                default:
                    KuHelper.onApiStatusCode(data);
                    break;
            }
        } else {
            showMessage();
        }
    }

    /**
     * The string received is passed on as userInput, which registerMemberAdditionally attaches as
     * the identity card when non-empty.
     */
    public void getMaskIdentity(String name) {
        registerMemberAdditionally(false, name);
    }

    /**
     * Timeout dialog built fresh on each call; confirming dismisses it and leaves the screen.
     */
    public void showMessage() {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        SimpleMessageDialog errorDialog = new SimpleMessageDialog(getContext());
        errorDialog.setListener(isConfirm -> {
            errorDialog.dismiss();
            popFragmentWithList();
        });
        errorDialog.setDialogValue(AppApplication.applicationContext.getString(R.string.dialog_api_timeout), true);
        errorDialog.show();
    }

    /**
     * Keyboard opening is reported at once; closing is reported 25ms later through a posted
     * runnable, which checks mListener again because detach can happen in between.
     */
    @Override
    public void onGlobalLayout() {
        if (MeasureUtil.isKeyboardShowing(getContext())) {
            if (mListener != null) {
                mListener.openKeyboard();
            }
        } else {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.hideKeyboard();
                    }
                }
            }, 25);
        }
    }

    /**
     * Hands the presenter to the base fragment's lifecycle delegation.
     */
    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        //生命周期列表
        return initLifecycleDelegates(presenter);
    }

    /**
     * Four host callbacks with the same names as those called on mListener; onAttach itself
     * requires LocateProvider.OnRegisteredFragmentInteractionListener instead.
     */
    public interface OnFragmentInteractionListener {
        void getLoggedInInfo();

        void getCompetenceAppConfig();

        void openKeyboard();

        void hideKeyboard();
    }
}
