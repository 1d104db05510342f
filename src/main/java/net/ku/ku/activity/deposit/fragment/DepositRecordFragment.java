/*
 * Shows the bank-transfer details for a deposit and lets the user copy them, open the matching
 * bank app, or cancel the order. Arguments come either as one parcelable DepositWebAccountData or
 * as separate strings. onCreate reads them into fields, and the view callbacks render those
 * fields. depositType picks the layout variant in changeView; types 9 and 106 also start a
 * countdown and show a cancel button. The presenter sends requests when the countdown ends or a
 * cancel is confirmed, and calls backOnlinePayPage or updateDepositLogCancelResult with the
 * result. Both of those end in goBackDepositDetailPage.
 */
package net.ku.ku.activity.deposit.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.ku.ku.AppApplication;
import net.ku.ku.LocateProvider;
import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq;
import net.ku.ku.data.bean.DepositWebAccountData;
import net.ku.ku.dialog.ConfirmDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.util.ClipboardUtilKt;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.value.Constant;

/**
 * Doubles as the click handler for every interactive view and dispatches on view id in onClick.
 */
public class DepositRecordFragment extends net.ku.ku.base.BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by the two factory methods and onCreate; a key renamed in one place but
     * not the others silently yields null or default values.
     */
    private static final String ARG_DEPOSIT_BY_DATA = "data";
    private static final String ARG_BANK_NAME = "bankName";
    private static final String ARG_BRANCH_NAME = "branchName";
    private static final String ARG_ACCOUNT_NAME = "accountName";
    private static final String ARG_ACCOUNT_NO = "accountNo";
    private static final String ARG_BANK_CODE_ID = "bankCodeId";
    private static final String ARG_ACCOUNT_IS_DISPLAY_EMAIL = "isDisplayEmail";
    private static final String ARG_ACCOUNT_EMAIL = "accountEmail";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_FIRST_TIME = "firstTime";
    private static final String ARG_DEPOSIT_TYPE = "depositType";
    private static final String ARG_DEPOSIT_TRANSACTION_NUMBER = "transactionNumber";

    /**
     * Created with the fragment and registered through getFragmentPresenterDelegates, so the base
     * class can tie it to this fragment's lifecycle.
     */
    private DepositRecordFragmentPresenter presenter = new DepositRecordFragmentPresenter(this);

    private String transactionNumber = "";

    /**
     * Holds milliseconds once checkDepositWebAccountData has converted it; on the plain-argument
     * path it keeps its initial 0.0 and is never converted.
     */
    private Double expiredTimeByOnline = 0.0;
    /**
     * Shown to the user as a whole number, for example 15.0 is formatted by "%.0f" as "15".
     */
    private float timeLimitByOnline = 0;
    /**
     * Together with cycleValueByOnline, decides whether the cancel button is clickable for deposit
     * types 9 and 106.
     */
    private boolean canDeleteByOnline = false;
    private ConfirmDialog confirmCancelDialog;
    private CountDownTimer countDownTimer;
    private DepositWebAccountData depositWebAccountData;
    private String bankName;
    private String branchName;
    private String accountName;
    private String accountNo;
    private String bankCodeId;
    private boolean isDisplayEmail;
    private String accountEmail;
    private String amount;
    private boolean isFirstTime;
    private int depositType;
    private int cycleValueByOnline = 0;


    private LinearLayout llCountDownTime, llDepositBouns;
    private TextView tvNumberSubtitle;
    private AppCompatTextView tvName;
    private AppCompatTextView tvNumber;
    private TextView tvAmount;
    private TextView tvBank;
    private TextView tvBranch;
    private AppCompatTextView tvTerm;
    private TextView tvCountDownTime;
    private AppCompatButton btnCancel;
    private TextView tvTitle;
    private RecyclerView rvTerms;
    private AppCompatButton btnInquire;
    private View viewTopEmpty;

    /**
     * Set from the host context in onAttachFragment and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public DepositRecordFragment() {
    }

    /**
     * Wraps all values in one parcelable, which is the only path that also carries expiry, time
     * limit, cancel permission and cycle value.
     */
    public static DepositRecordFragment newInstanceByData(DepositWebAccountData data) {
        DepositRecordFragment fragment = new DepositRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEPOSIT_BY_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the alternative argument form, read by onCreate only when no parcelable is present;
     * the countdown-related fields then stay at their defaults.
     */
    public static DepositRecordFragment newInstance(String bankName, String branchName,
                                                    String accountName, String accountNo,
                                                    String bankCodeId, boolean isDisplayEmail,
                                                    String accountEmail, String amount,
                                                    boolean isFirstTime, int depositType,
                                                    String transactionNumber) {
        DepositRecordFragment fragment = new DepositRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BANK_NAME, bankName);
        args.putString(ARG_BRANCH_NAME, branchName);
        args.putString(ARG_ACCOUNT_NAME, accountName);
        args.putString(ARG_ACCOUNT_NO, accountNo);
        args.putString(ARG_BANK_CODE_ID, bankCodeId);
        args.putBoolean(ARG_ACCOUNT_IS_DISPLAY_EMAIL, isDisplayEmail);
        args.putString(ARG_ACCOUNT_EMAIL, accountEmail);
        args.putString(ARG_AMOUNT, amount);
        args.putBoolean(ARG_FIRST_TIME, isFirstTime);
        args.putInt(ARG_DEPOSIT_TYPE, depositType);
        args.putString(ARG_DEPOSIT_TRANSACTION_NUMBER, transactionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LOGGER.debug("onCreate");
        if (getArguments() != null) {
            // The parcelable's class must be resolvable from the app class loader before
            // getParcelable unmarshals it from the Bundle.
            getArguments().setClassLoader(DepositWebAccountData.class.getClassLoader());

            depositWebAccountData = getArguments().getParcelable(ARG_DEPOSIT_BY_DATA);

            // The parcelable wins whenever it exists; the individual keys are read only as a
            // fallback.
            if (!checkDepositWebAccountData()) {
                bankName = getArguments().getString(ARG_BANK_NAME);
                branchName = getArguments().getString(ARG_BRANCH_NAME);
                branchName = simplifyBankBranchName(branchName);
                accountName = getArguments().getString(ARG_ACCOUNT_NAME);
                accountNo = getArguments().getString(ARG_ACCOUNT_NO);
                bankCodeId = getArguments().getString(ARG_BANK_CODE_ID);
                isDisplayEmail = getArguments().getBoolean(ARG_ACCOUNT_IS_DISPLAY_EMAIL);
                accountEmail = getArguments().getString(ARG_ACCOUNT_EMAIL);
                amount = getArguments().getString(ARG_AMOUNT);
                isFirstTime = getArguments().getBoolean(ARG_FIRST_TIME);
                depositType = getArguments().getInt(ARG_DEPOSIT_TYPE);
                transactionNumber = getArguments().getString(ARG_DEPOSIT_TRANSACTION_NUMBER);
            }
        }
        // Runs the listener lookup and first-time dialog from onCreate, before onActivityCreated
        // appends ".000" to amount, so the dialog receives the raw amount string.
        onAttachFragment(getParentFragment());
    }

    /**
     * Copies every field from the parcelable and returns true, or returns false when there is none
     * so the caller falls back to single keys.
     */
    private boolean checkDepositWebAccountData() {
        if (depositWebAccountData != null) {
            bankName = depositWebAccountData.getBankName();
            branchName = depositWebAccountData.getBankBranchName();
            branchName = simplifyBankBranchName(branchName);
            accountName = depositWebAccountData.getAccountName();
            accountNo = depositWebAccountData.getBankAccount();
            bankCodeId = depositWebAccountData.getBankCodeID();
            isDisplayEmail = depositWebAccountData.getIsDisplayEmail();
            accountEmail = depositWebAccountData.getAccountEmail();
            amount = depositWebAccountData.getAmount();
            isFirstTime = depositWebAccountData.getIsFirstTime();
            depositType = depositWebAccountData.getDepositType();
            expiredTimeByOnline = depositWebAccountData.getExpiredTime();
            timeLimitByOnline = depositWebAccountData.getTimeLimit();
            canDeleteByOnline = depositWebAccountData.getCanDelete();
            cycleValueByOnline = depositWebAccountData.getCycleValue();
            transactionNumber = depositWebAccountData.getTransactionNumber();
            // Server expiry is taken as seconds and turned into milliseconds. Zero or negative
            // falls back to 30 minutes, so 0 gives 1,800,000 ms and 90 gives 90,000 ms.
            expiredTimeByOnline = expiredTimeByOnline <= 0 ? 30 * 60 * 1000.0 : expiredTimeByOnline * 1000;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shortens a branch name by dropping everything up to and including the first bank marker,
     * then removing the company suffix; null becomes an empty string.
     */
    private String simplifyBankBranchName(String branchName) {
        if (branchName == null) return "";
        String branchNameSimplify;
        // Each marker is two characters, hence the +2 to start right after it. The simplified
        // spelling is checked first, then the traditional one.
        if (branchName.indexOf("银行") >= 0) {
            branchNameSimplify = branchName.substring(branchName.indexOf("银行") + 2).replace("股份有限公司", "");
        } else if (branchName.indexOf("銀行") >= 0) {
            branchNameSimplify = branchName.substring(branchName.indexOf("銀行") + 2).replace("股份有限公司", "");
        } else {
            branchNameSimplify = branchName.replace("股份有限公司", "");
        }
        // If cutting after the marker left nothing, for example when the name ends with the
        // marker, the whole name minus the suffix is used instead.
        if (branchNameSimplify.length() == 0) {
            branchNameSimplify = branchName.replace("股份有限公司", "");
        }
        return branchNameSimplify;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deposit_web_account, container, false);
        initView(rootView);
        // The deposit delegate receives the root view and depositType so it can configure the
        // bonus area for this type.
        LocateProvider.depositDelegate.setBonus(rootView, depositType);
        return rootView;
    }

    /**
     * Looks up all views and wires click handling. tvBank is clickable because tapping it opens a
     * bank app.
     */
    private void initView(View rootView) {
        tvBank = rootView.findViewById(R.id.tvBank);
        tvBranch = rootView.findViewById(R.id.tvBranch);
        tvName = rootView.findViewById(R.id.tvName);
        tvNumberSubtitle = rootView.findViewById(R.id.tvNumberSubtitle);
        tvNumber = rootView.findViewById(R.id.tvNumber);
        tvAmount = rootView.findViewById(R.id.tvAmount);
        rootView.findViewById(R.id.btnCopyName).setOnClickListener(this);
        rootView.findViewById(R.id.btnCopyNumber).setOnClickListener(this);
        rootView.findViewById(R.id.btnCopyAmount).setOnClickListener(this);
        rootView.findViewById(R.id.btnInquire).setOnClickListener(this);
        btnInquire = rootView.findViewById(R.id.btnInquire);
        btnInquire.setOnClickListener(this);
        tvBank.setOnClickListener(this);
        rvTerms = rootView.findViewById(R.id.rvTerms);
        tvTerm = rootView.findViewById(R.id.tvTerm);


        tvTitle = rootView.findViewById(R.id.tvTitle);
        llCountDownTime = rootView.findViewById(R.id.llCountDownTime);
        llDepositBouns = rootView.findViewById(R.id.llDepositBouns);
        tvCountDownTime = rootView.findViewById(R.id.tvCountDownTime);
        // Starts blank so no stale text shows before the first countdown tick.
        tvCountDownTime.setText("");
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        viewTopEmpty = rootView.findViewById(R.id.viewTopEmpty);
        viewTopEmpty.setVisibility(View.VISIBLE);

        // Deposit type 20 shows no branch row
        if(depositType == 20){
            View view = rootView.findViewById(R.id.llBranch);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layout manager must be set before changeView attaches the adapter in onActivityCreated.
        rvTerms.setHasFixedSize(true);
        rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fields were filled in onCreate and views in onCreateView, so by this point both are
        // ready to be combined.
        setTvBank();
        tvBranch.setText(branchName);
        setTvName();
        // Appends three decimal places for display, for example "500" becomes "500.000". The copy
        // button then copies this formatted text from tvAmount.
        amount += ".000";
        tvAmount.setText(amount);
        updateEmailDisplay();
        changeView();
    }

    private void changeView() {
        // Default terms apply to every type other than 9 and 106. The upload tip goes in at index
        // 2 unless a case moves it.
        TermsAdapter termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_web_account_terms));
        int uploadImageIndex = 2;
        switch (depositType) {
            case 9:
                Constant.LOGGER.debug("transactionNumber :{}，expiredTime :{}，timeLimit:{}，canDelete:{},cycleValue:{}", transactionNumber, expiredTimeByOnline, timeLimitByOnline, canDeleteByOnline,cycleValueByOnline);

                // Type 9 also uses a separate term list plus one formatted term built from
                // cycleValueByOnline.
                initCountDownTimer();
                tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3b30));
                tvTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvTitle.setText(String.format(AppApplication.applicationContext.getString(R.string.deposit_web_account_limit_time_tip), String.format(Locale.getDefault(), "%.0f", timeLimitByOnline)));
                llCountDownTime.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                tvBank.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                termsAdapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_online_terms_a));
                termsAdapter.addTerm(String.format(AppApplication.applicationContext.getString(R.string.deposit_online_terms_3_1), String.valueOf(cycleValueByOnline)));
                // Cancel is disabled with a grey background when cycleValueByOnline is 0 or the
                // server disallows deletion; otherwise it is clickable with the coloured
                // background.
                if (cycleValueByOnline == 0 || !canDeleteByOnline) {
                    btnCancel.setClickable(false);
                    btnCancel.setBackgroundResource(R.drawable.btn_color_bbb_background);
                } else {
                    btnCancel.setClickable(true);
                    btnCancel.setBackgroundResource(R.drawable.btn_color_12b5b0_background);
                }
                // The upload tip moves one position down for this type.
                uploadImageIndex = 3;
                break;
            case 106:
                Constant.LOGGER.debug("transactionNumber :{}，expiredTime :{}，timeLimit:{}，canDelete:{},cycleValue:{}", transactionNumber, expiredTimeByOnline, timeLimitByOnline, canDeleteByOnline,cycleValueByOnline);

                // The base listener may be absent, so the action bar title is only changed when
                // one exists.
                if (getBaseListener() != null) {
                    getBaseListener().updateActionBar(R.string.deposit_online);
                }

                llDepositBouns.setVisibility(View.GONE);
                initCountDownTimer();

                tvTitle.setText(String.format(AppApplication.applicationContext.getString(R.string.deposit_web_account_limit_time_tip), String.format(Locale.getDefault(), "%.0f", timeLimitByOnline)));
                llCountDownTime.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                tvBank.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                if (cycleValueByOnline == 0 || !canDeleteByOnline) {
                    btnCancel.setClickable(false);
                    btnCancel.setBackgroundResource(R.drawable.btn_color_bbb_background);
                } else {
                    btnCancel.setClickable(true);
                    btnCancel.setBackgroundResource(R.drawable.btn_color_12b5b0_background);
                }
                uploadImageIndex = 3;
                break;
        }
        // The upload tip is added only when the cached setting enables uploads, at the index
        // chosen above.
        if (KuCache.getInstance().isUploadOpen()) {
            termsAdapter.addTerm(getContext().getResources().getString(R.string.deposit_upload_tip), uploadImageIndex);
        }
        rvTerms.setAdapter(termsAdapter);
    }

    private void initCountDownTimer() {
        // Counts down from expiredTimeByOnline in one-second steps. The reference is kept so
        // onDestroyView can cancel it.
        countDownTimer = new CountDownTimer(expiredTimeByOnline.longValue(), DateUtils.SECOND_IN_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Zero-pads minutes and seconds to two digits, for example 125,000 ms is 125 s,
                // shown as "02:05". Minutes of 100 or more show three digits.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                long minutes = seconds / 60;
                String minutesStr = String.valueOf(minutes).length() == 1 ? "0" + minutes : String.valueOf(minutes);
                seconds = seconds % 60;
                String secondsStr = String.valueOf(seconds).length() == 1 ? "0" + seconds : String.valueOf(seconds);
                tvCountDownTime.setText(minutesStr + ":" + secondsStr);
            }

            @Override
            public void onFinish() {
                // When time runs out, a loading dialog is shown and the presenter asks for the
                // online-pay log for this deposit type; the presenter then reports back through
                // backOnlinePayPage.
                KuDialogHelper.INSTANCE.showLoadingDialog();
                presenter.getMemberDepositLogOnlinePayByAccountID(new GetMemberDepositLogOnlinePayByAccountIDReq(depositType));

            }
        }.start();
    }

    /**
     * 返回线上支付页面
     */
    public void backOnlinePayPage(String message) {
        // Closes the loading dialog opened on expiry. A failure dialog is shown only when a
        // message is given, and the page then navigates back in either case.
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        if (message != null) {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, message), activity -> new SimpleMessageDialog(getContext(), AppApplication.applicationContext.getString(R.string.deposit_online_fail), message, true));
        }
        goBackDepositDetailPage();
    }

    private void updateEmailDisplay() {
        // With bank code "102" and the email flag set, the number row shows the account email and
        // a highlighted term. Otherwise the number row shows the account number and the term is
        // hidden.
        if (isDisplayEmail && bankCodeId.equals("102")) {
            tvTerm.setText(Html.fromHtml(getContext().getString(R.string.deposit_web_account_term_a)));
            tvTerm.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF3B30));
            tvTerm.setVisibility(View.VISIBLE);
            if (accountEmail != null) {
                tvNumber.setText(accountEmail);
            }
        } else {
            tvTerm.setVisibility(View.GONE);
            tvNumberSubtitle.setText(getContext().getString(R.string.deposit_web_account_number_subtitle));
            tvNumber.setText(accountNo);
        }
    }

    /**
     * Sets the name first, then checks the line count in a posted runnable, because the count is
     * only known after layout.
     */
    private void setTvName() {
        tvName.setText(accountName);
        tvName.post(() -> {
            if (tvName.getLineCount() > 1) {
                StringBuilder stringBuilder = new StringBuilder(accountName);
                // Breaks a wrapped name six characters before its end, for example a 10-character
                // name splits after its 4th character. The copy button strips this newline again.
                stringBuilder.insert(accountName.length() - 6, "\n");
                tvName.setText(stringBuilder);
            }
        });
    }

    private void setTvBank() {
        // Without a bank code the bank row stays empty.
        if (bankCodeId == null) return;
        switch (bankCodeId) {
            case "102":         //中国工商银行
            case "103":         //中国农业银行
            case "104":         //中国银行
            case "105":         //中国建设银行
            case "301":         //交通银行
            case "308":         //招商银行
                // Underlined names mark the bank codes for which tapping tvBank opens a bank app,
                // matching the cases handled in onClick.
                tvBank.setText(Html.fromHtml("<u>" + bankName + "</u>"));
                break;
            default:
                tvBank.setText(bankName);
                break;
        }
    }

    /**
     * Called manually from onCreate, with the host activity as the required listener. The fragment
     * argument is not used for the lookup.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (getContext() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getContext();
        } else {
            // Fails fast if the host activity cannot show the web deposit dialog.
            throw new RuntimeException(getContext().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (mListener != null) {
            Constant.LOGGER.debug("onAttachFragment, isFirstTime: " + isFirstTime);
            // The dialog appears only on the first showing. Clearing the flag in the arguments too
            // keeps a fragment recreated from the same arguments from showing it again.
            if (isFirstTime) {
                mListener.showWebDepositDialog(amount);
                isFirstTime = false;
                getArguments().putBoolean(ARG_FIRST_TIME, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing the dialog and cancelling the timer here stops their callbacks from touching
        // views that no longer exist.
        if (confirmCancelDialog != null) {
            confirmCancelDialog.dismiss();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not hold it.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCopyName:
                // Newlines, such as the one setTvName may insert, are removed so the copied text
                // matches the real value.
                ClipboardUtilKt.copyTextToClipboard(tvName.getText().toString().replaceAll("\n+", ""), this, true);
                break;
            case R.id.btnCopyNumber:
                ClipboardUtilKt.copyTextToClipboard(tvNumber.getText().toString().replaceAll("\n+", ""), this, true);
                break;
            case R.id.btnCopyAmount:
                ClipboardUtilKt.copyTextToClipboard(tvAmount.getText().toString().replaceAll("\n+", ""), this, true);
                break;
            case R.id.btnInquire:
                // Moves to the record page only when the host is the main activity; otherwise the
                // tap does nothing.
                if (getContext() instanceof MainActivityKt) {
                    ((MainActivityKt) getContext()).changeFragment("KU_INDEX_RECORD");
                }
                break;
            case R.id.tvBank:
                Intent mainIntent;
                String appPackageName = null;
                // Maps each underlined bank code to the package of its app. Any other code returns
                // without doing anything.
                switch (bankCodeId) {
                    case "102":         //中国工商银行
                        appPackageName = "com.icbc";
                        break;
                    case "103":         //中国农业银行
                        appPackageName = "com.android.bankabc";
                        break;
                    case "104":         //中国银行
                        appPackageName = "com.chinamworld.bocmbci";
                        break;
                    case "105":         //中国建设银行
                        appPackageName = "com.chinamworld.main";
                        break;
                    case "301":         //交通银行
                        appPackageName = "com.bankcomm.Bankcomm";
                        break;
                    case "308":         //招商银行
                        appPackageName = "cmb.pb";
                        break;
                    default:
                        return;
                }
                PackageManager packageManager = getContext().getPackageManager();
                // A null launch intent means the app is not installed, so the store page is opened
                // instead.
                mainIntent = packageManager.getLaunchIntentForPackage(appPackageName);

                if (mainIntent != null) {
                    startActivity(mainIntent);
                } else {
                    launchAppDetail(appPackageName, "");
                }
                break;
            case R.id.btnCancel:
                // Cancelling needs a confirmation step. The dialog is kept in a field so the
                // confirm handler can dismiss it and onDestroyView can close it.
                confirmCancelDialog = new ConfirmDialog(getContext(), getString(R.string.trade_confirm_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmCancelDialog.dismiss();
                        KuDialogHelper.INSTANCE.showLoadingDialog();
                        // Sends the cancel request for this transaction; the presenter then
                        // reports success through updateDepositLogCancelResult.
                        presenter.updateMemberDepositLogCancel(transactionNumber, "OBA");
                    }
                });
                confirmCancelDialog.show();
                break;
        }
    }

    public void updateDepositLogCancelResult() {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        // Shows a success message that closes itself after 2000 ms or on an outside touch. Its
        // listener then navigates back to the deposit detail page.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, R.string.trade_cancel_success),
                getActivity -> {
                    SimpleMessageDialog simpleMessageDialog = new SimpleMessageDialog(getActivity);
                    simpleMessageDialog.setAutoFrameVisible(R.string.trade_cancel_success);
                    simpleMessageDialog.setAutoDismissTime(2000L);
                    simpleMessageDialog.setCancelable(true);
                    simpleMessageDialog.setCanceledOnTouchOutside(true);
                    simpleMessageDialog.setListener(touchOutside -> goBackDepositDetailPage());
                    return simpleMessageDialog;
                }, 0.46f);
    }


    public void goBackDepositDetailPage() {
        // Prefers the parent DepositDetailFragment when nested in one; otherwise asks the main
        // activity to open the deposit detail list at position 0.
        if (getParentFragment() != null && getParentFragment() instanceof DepositDetailFragment) {
            ((DepositDetailFragment) getParentFragment()).goDepositOnlinePayFragment();
        } else if (getContext() instanceof MainActivityKt) {
            ((MainActivityKt) getContext()).goDepositDetailFragmentNoBack(LocateProvider.depositDelegate.depositList(), 0);
        }
    }

    public void goTradeRecord() {
        // Uses the same fallback order as goBackDepositDetailPage, but targets the trade record
        // page.
        if (getParentFragment() != null && getParentFragment() instanceof DepositDetailFragment) {
            ((DepositDetailFragment) getParentFragment()).goTradeRecord();
        } else if (getContext() instanceof MainActivityKt) {
            ((MainActivityKt) getContext()).changeFragment("KU_INDEX_RECORD");
        }
    }

    /**
     * Contract the host activity must meet, checked in onAttachFragment.
     */
    public interface OnFragmentInteractionListener {
        void showWebDepositDialog(String amount);
    }

    public void launchAppDetail(String appPackageName, String marketPackage) {
        try {
            // Without a package name there is nothing to look up, so nothing opens.
            if (TextUtils.isEmpty(appPackageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                // marketPackage Market应用市场包名
                intent.setPackage(marketPackage);
            }
            // The flag lets the store open as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // A missing store app or any other launch failure is only logged, and the page stays
            // where it is.
            e.printStackTrace();
        }
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        // Hands the presenter to the base class so its lifecycle follows this fragment.
        return initLifecycleDelegates(this.presenter);
    }
}
