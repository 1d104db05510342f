/*
 * Screen for binding an Alipay account: the user enters an account, asks for an SMS captcha for
 * the cached cellphone, and submits the account and captcha to the presenter. Captcha requests go
 * to the KURs service, and replies come back through a Messenger registered in onActivityCreated.
 * IncomingHandler receives them, and only a reply whose serial equals lastSN is used. The selected
 * state of the verify button is the shared busy flag: while it is set, tapping the button sends
 * nothing. The account check, the 30-second fallback timer, reply handling and two countdown
 * runnables all set or clear that flag, and the countdowns keep their counts in view tags.
 */
package net.ku.ku.activity.deposit.fragment.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.newrs.request.CaptchaReq;
import net.ku.ku.data.newrs.response.YourCaptchaResp;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.module.common.appstate.FragmentPresenter;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.DialogMessage;
import net.ku.ku.util.KuDialogHelper;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.KuNetworkUtil;
import net.ku.ku.util.KuRegexUtil;
import net.ku.ku.util.android.KeyboardShowListener;
import net.ku.ku.util.android.KeyboardVIew;
import net.ku.ku.value.Constant;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.VerifyUsage;

/**
 * Implements View.OnClickListener itself, so one onClick serves both the verify and submit
 * buttons. The presenter is built when the field is initialized and is handed to the base class
 * through getFragmentPresenterDelegates.
 */
public class DepositAlipayExclusiveBindFragment extends BaseFragment implements View.OnClickListener {
    private EditText deposit_alipay_exclusive_bind_account;
    private KuKeyboardTextView deposit_alipay_exclusive_bind_captcha;
    private TextView deposit_alipay_exclusive_bind_reminder1, deposit_alipay_exclusive_bind_reminder2, deposit_alipay_exclusive_bind_verify;
    private RecyclerView rvTerms;
    /**
     * Daemon timer that resets the verify button if no matching captcha reply arrives in time. A
     * new one replaces it on each send, and it is cancelled when a matching reply arrives or the
     * view is destroyed.
     */
    private Timer sendingCaptchaTimer;
    private Fragment fragment;
    /**
     * Wraps IncomingHandler; this same instance must be passed to unregisterClient as was passed
     * to registerClient.
     */
    private Messenger mMessenger;
    private KURs mKURs;
    private String mParam1;
    private String mParam2;
    private KeyboardVIew softKeyboard;
    private LinearLayout ll_deposit_alipay_exclusive_bind_account;
    private TextView tvAlipayAccountCheckIsFail;
    private DepositAlipayExclusiveBindFragmentPresenter presenter = new DepositAlipayExclusiveBindFragmentPresenter(this);
    private KeyboardShowListener keyboardShowListener = new KeyboardShowListener();

    // Delay in milliseconds before a pending captcha request is given up and resending is allowed
    private static final int sendingCaptchaTimerTime = 30000;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Serial number of the pending captcha request, -1 when none is pending
    private int lastSN = -1;

    public DepositAlipayExclusiveBindFragment() {

    }

    /**
     * Puts both params into the arguments Bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static DepositAlipayExclusiveBindFragment newInstance(String param1, String param2) {
        DepositAlipayExclusiveBindFragment fragment = new DepositAlipayExclusiveBindFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was built with the no-arg constructor there are no arguments, and both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        this.fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_alipay_exclusive_bind, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        deposit_alipay_exclusive_bind_account = view.findViewById(R.id.deposit_alipay_exclusive_bind_account);
        deposit_alipay_exclusive_bind_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When a non-empty account field loses focus, it is validated at once and then
                // again on every later edit through the watcher added here. The keyboard is hidden
                // whenever focus leaves, even for empty text.
                if(!hasFocus){
                    if(deposit_alipay_exclusive_bind_account.getText().toString().length()>0) {
                        checkAlipayAccount();
                        deposit_alipay_exclusive_bind_account.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable arg0) {
                                checkAlipayAccount();
                            }
                        });
                    }
                    hideKeyboard();
                }
            }
        });
        TextView deposit_alipay_exclusive_bind_phone = view.findViewById(R.id.deposit_alipay_exclusive_bind_phone);
        deposit_alipay_exclusive_bind_reminder1 = view.findViewById(R.id.deposit_alipay_exclusive_bind_reminder1);
        deposit_alipay_exclusive_bind_captcha = view.findViewById(R.id.deposit_alipay_exclusive_bind_captcha);
        deposit_alipay_exclusive_bind_captcha.setTextType(0);
        // The captcha field is typed into through the in-layout softKeyboard bound below, so the
        // system keyboard is hidden as soon as the field gains focus.
        deposit_alipay_exclusive_bind_captcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    hideKeyboard();
                }
            }
        });
        deposit_alipay_exclusive_bind_reminder2 = view.findViewById(R.id.deposit_alipay_exclusive_bind_reminder2);
        deposit_alipay_exclusive_bind_verify = view.findViewById(R.id.deposit_alipay_exclusive_bind_verify);
        // Starts selected, so the verify button sends nothing until checkAlipayAccount accepts an
        // account and clears the flag.
        deposit_alipay_exclusive_bind_verify.setSelected(true);
        rvTerms = view.findViewById(R.id.rvTerms);
        AppCompatButton deposit_alipay_exclusive_bind_submit = view.findViewById(R.id.deposit_alipay_exclusive_bind_submit);
        softKeyboard = view.findViewById(R.id.softKeyboard);
        softKeyboard.bindView(deposit_alipay_exclusive_bind_captcha);
        ll_deposit_alipay_exclusive_bind_account=view.findViewById(R.id.ll_deposit_alipay_exclusive_bind_account);
        tvAlipayAccountCheckIsFail=view.findViewById(R.id.tvAlipayAccountCheckIsFail);

        deposit_alipay_exclusive_bind_verify.setOnClickListener(this);
        deposit_alipay_exclusive_bind_submit.setOnClickListener(this);

        // The phone shown is the cached number, masked by maskCellphone.
        String bindCellphone = KuCache.getInstance().getCellPhone();
        deposit_alipay_exclusive_bind_phone.setText(maskCellphone(bindCellphone));
    }

    /**
     * Gives the fixed-size terms list its layout manager; its adapter is attached later, in
     * onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvTerms.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvTerms.setLayoutManager(layoutManager);
    }

    /**
     * Cancels any earlier timer before scheduling a new one, so only the latest request has a
     * fallback. If 30000 ms pass without a matching reply, lastSN is cleared so that yourCaptcha
     * drops a late reply, and the button is reset. The timer thread must not touch views, so the
     * work is posted to the hosting Activity's UI thread.
     */
    private void sendingCaptchaTimer() {
        if (sendingCaptchaTimer != null) {
            sendingCaptchaTimer.cancel();
        }
        sendingCaptchaTimer = new Timer(true);
        sendingCaptchaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(() -> {
                    lastSN = -1;
                    try {
                        // Exceptions from the view reset are caught and printed, so they do not
                        // propagate out of the UI-thread runnable.
                        resendUpdateView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, sendingCaptchaTimerTime);
    }

    /**
     * Returns the verify button to its idle, sendable state with its original label and hides both
     * reminders. It also removes both pending countdown runnables, so a countdown already
     * scheduled does not keep rewriting the text.
     */
    private void resendUpdateView() {
        deposit_alipay_exclusive_bind_verify.setSelected(false);
        deposit_alipay_exclusive_bind_verify.setText(R.string.deposit_alipay_exclusive_bind_verify);
        deposit_alipay_exclusive_bind_reminder1.setVisibility(View.INVISIBLE);
        deposit_alipay_exclusive_bind_reminder2.setVisibility(View.INVISIBLE);
        deposit_alipay_exclusive_bind_verify.removeCallbacks(verifyButtonUIJob);
        deposit_alipay_exclusive_bind_reminder2.removeCallbacks(reminder2UIJob);
    }

    /**
     * Cancels the fallback timer but keeps the reference; a later sendingCaptchaTimer call cancels
     * it again and creates a fresh one.
     */
    private void cancelTimer() {
        if (sendingCaptchaTimer != null) {
            sendingCaptchaTimer.cancel();
        }
    }

    /**
     * Attaches the terms adapter. It then registers with the KURs singleton under this screen's
     * LocationName, so captcha replies reach IncomingHandler; onDestroyView undoes this
     * registration.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TermsAdapter adapter = new TermsAdapter(getContext().getResources().getStringArray(R.array.deposit_alipay_exclusive_bind_verify_terms), "");
        rvTerms.setAdapter(adapter);
        mMessenger = new Messenger(new IncomingHandler(this));
        mKURs = KURs.getInstance(getContext().getApplicationContext());
        mKURs.registerClient(mMessenger, LocationName.DepositAlipayExclusiveBindFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deposit_alipay_exclusive_bind_submit:
                // Both fields must be non-empty. Each missing one shows its own blocking dialog
                // and returns before the presenter is called.
                if (this.deposit_alipay_exclusive_bind_account.getText().toString().length() == 0) {
                    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.deposit_alipay_exclusive_bind_account_null));
                    return;
                }
                if (this.deposit_alipay_exclusive_bind_captcha.getText().toString().length() == 0) {
                    KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.deposit_alipay_exclusive_bind_captcha_null));
                    return;
                }
                presenter.verifyCaptcha(
                        this.deposit_alipay_exclusive_bind_account.getText().toString(),
                        this.deposit_alipay_exclusive_bind_captcha.getText().toString()
                );
                break;
            case R.id.deposit_alipay_exclusive_bind_verify:
                // A request goes out only when three things hold: ClickUtil.isFastRequest(1000)
                // returns true, a network connection is reported, and the button is not selected.
                // The button is selected during a send in progress, a running countdown or a
                // rejected account.
                if (ClickUtil.isFastRequest(1000)) {
                    KuNetworkUtil.getInstance().run(getContext(), new KuNetworkUtil.NetworkListener() {
                        @Override
                        public void onConnected() {
                            if (!DepositAlipayExclusiveBindFragment.this.deposit_alipay_exclusive_bind_verify.isSelected()) {
                                DepositAlipayExclusiveBindFragment.this.sendCaptcha();
                            }
                        }
                    });
                }
                break;
        }

    }

    /**
     * Marks the button busy with the sending label first, so onClick ignores repeat taps. The
     * serial comes from the shared KURs.sendSN counter, pre-incremented so each request gets a new
     * value. For example, if sendSN is 7, the request and lastSN both become 8, and only a reply
     * carrying 8 is accepted.
     */
    private void sendCaptcha() {
        this.deposit_alipay_exclusive_bind_verify.setText(R.string.register_sending);
        this.deposit_alipay_exclusive_bind_verify.setSelected(true);
        CaptchaReq captchaReq = new CaptchaReq();
        captchaReq.setAction(RsAction.Captcha.getAction());
        this.lastSN = ++KURs.sendSN;
        captchaReq.setUid("");
        captchaReq.setCellPhone(KuCache.getInstance().getCellPhone());
        captchaReq.setVerifyUsage(VerifyUsage.BindAlipay.getValue());
        // This hash-based serial is replaced below by lastSN, which is the value replies are
        // matched against.
        captchaReq.setSendSN(captchaReq.hashCode());
        captchaReq.setLang(1);
        captchaReq.setT(mKURs.getT());
        captchaReq.setRandom(false);

        captchaReq.setSendSN(this.lastSN);

        // The fallback timer starts before the message is handed to the service, so it is in place
        // however quickly a reply returns.
        sendingCaptchaTimer();
        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CAPTCHA, captchaReq));
    }

    /**
     * Stops both countdowns and reports RESULT_OK with an empty Intent to the parent fragment,
     * under DepositAlipayFragment.REQ_ALIPAY_BIND_FRAGMENT. This relies on the fragment being
     * nested inside a parent fragment.
     */
    public void notifyCreateMemberDWAliPayInfoSuccess() {
        deposit_alipay_exclusive_bind_verify.removeCallbacks(verifyButtonUIJob);
        deposit_alipay_exclusive_bind_reminder2.removeCallbacks(reminder2UIJob);
        Intent intent = new Intent();
        getParentFragment().onActivityResult(DepositAlipayFragment.REQ_ALIPAY_BIND_FRAGMENT, Activity.RESULT_OK, intent);
    }

    /**
     * Shows the given text in a SimpleMessageDialog whose button only dismisses it. The listener
     * is attached after show, and the button flag it receives is not used.
     */
    public void show1310Msg(String Msg) {
        SimpleMessageDialog dialog_1310 = new SimpleMessageDialog(getContext());
        dialog_1310.setDialogValue(Msg, false);
        dialog_1310.show();
        dialog_1310.setListener(new SimpleMessageDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(boolean isAppealButton) {
                dialog_1310.dismiss();
            }
        });
    }

    /**
     * Runs for a code 200 reply. It keeps the button selected, switches its background, shows both
     * reminders at once, and posts the countdown start to the button's queue. The posted block
     * does nothing if the button was deselected in between. Otherwise it seeds the tags with 30
     * seconds and 10 minutes, writes the first texts and schedules the first ticks, removing any
     * pending ones first so two countdowns never run together.
     */
    void showCaptchaSend() {
        this.deposit_alipay_exclusive_bind_verify.setSelected(true);
        this.deposit_alipay_exclusive_bind_verify.setBackgroundResource(R.drawable.btn_resendcaptcha_selector);
        this.deposit_alipay_exclusive_bind_verify.post(new Runnable() {
            @Override
            public void run() {
                if (!DepositAlipayExclusiveBindFragment.this.deposit_alipay_exclusive_bind_verify.isSelected()) {
                    return;
                }
                DepositAlipayExclusiveBindFragment.this.deposit_alipay_exclusive_bind_verify.setText(Html.fromHtml(formatVerifyButtonText(30)));
                DepositAlipayExclusiveBindFragment.this.deposit_alipay_exclusive_bind_verify.setTag(R.id.deposit_alipay_exclusive_bind_verify_sec, 30);
                DepositAlipayExclusiveBindFragment.this.deposit_alipay_exclusive_bind_reminder2.setTag(R.id.deposit_alipay_exclusive_bind_reminder2_minutes, 10);
                deposit_alipay_exclusive_bind_reminder2.setText(Html.fromHtml(formatReminder2Text(10)));
                deposit_alipay_exclusive_bind_verify.removeCallbacks(verifyButtonUIJob);
                deposit_alipay_exclusive_bind_verify.postDelayed(verifyButtonUIJob, 1000);
                deposit_alipay_exclusive_bind_reminder2.removeCallbacks(reminder2UIJob);
                deposit_alipay_exclusive_bind_reminder2.postDelayed(reminder2UIJob, 60000);
            }
        });
        this.deposit_alipay_exclusive_bind_reminder1.setVisibility(View.VISIBLE);
        this.deposit_alipay_exclusive_bind_reminder2.setVisibility(View.VISIBLE);
    }

    /**
     * One tick per second of the resend countdown, reading and writing the remaining seconds in
     * the button's tag. Starting from 30, the first tick after one second shows 29. The 30th tick
     * reaches 0, switches to the re-verify label and clears the selected state, so the next tap
     * sends again.
     */
    Runnable verifyButtonUIJob = new Runnable() {
        @Override
        public void run() {
            // If something else has already deselected the button, the countdown ends early with
            // the re-verify label.
            if (!deposit_alipay_exclusive_bind_verify.isSelected()) {
                deposit_alipay_exclusive_bind_verify.setText(R.string.deposit_alipay_exclusive_bind_reverify);
                deposit_alipay_exclusive_bind_verify.setSelected(false);
                return;
            }
            int seconds = (int) deposit_alipay_exclusive_bind_verify.getTag(R.id.deposit_alipay_exclusive_bind_verify_sec) - 1;
            deposit_alipay_exclusive_bind_verify.setTag(R.id.deposit_alipay_exclusive_bind_verify_sec, seconds);
            if (seconds <= 0) {
                deposit_alipay_exclusive_bind_verify.setText(R.string.deposit_alipay_exclusive_bind_reverify);
                deposit_alipay_exclusive_bind_verify.setSelected(false);
                return;
            }

            deposit_alipay_exclusive_bind_verify.setText(Html.fromHtml(formatVerifyButtonText(seconds)));
            deposit_alipay_exclusive_bind_verify.postDelayed(verifyButtonUIJob, 1000);
        }
    };

    /**
     * Fills the seconds into the countdown string resource. If that throws, for example when
     * getContext returns null after detaching, it returns the plain verify label while the
     * fragment is visible and an empty string otherwise.
     */
    private String formatVerifyButtonText(int seconds) {
        try {
            return String.format(getContext().getString(R.string.deposit_alipay_exclusive_bind_verify_again), seconds);
        } catch (Throwable e) {
            if (isVisible()) {
                return getContext().getString(R.string.deposit_alipay_exclusive_bind_verify);
            } else {
                return "";
            }
        }
    }

    /**
     * Ticks once a minute, starting from the 10 set in showCaptchaSend. The ninth tick shows 1.
     * The tenth tick, ten minutes after the start, reaches 0, unlocks the button with the
     * re-verify label and swaps the reminder for its no-use text.
     */
    Runnable reminder2UIJob = new Runnable() {

        @Override
        public void run() {
            int minutes = (int) deposit_alipay_exclusive_bind_reminder2.getTag(R.id.deposit_alipay_exclusive_bind_reminder2_minutes) - 1;
            deposit_alipay_exclusive_bind_reminder2.setTag(R.id.deposit_alipay_exclusive_bind_reminder2_minutes, minutes);
            if (minutes <= 0) {
                deposit_alipay_exclusive_bind_verify.setSelected(false);
                deposit_alipay_exclusive_bind_verify.setText(R.string.deposit_alipay_exclusive_bind_reverify);
                deposit_alipay_exclusive_bind_reminder2.setText(R.string.deposit_alipay_exclusive_bind_reminder2_nouse);
                return;
            }
            deposit_alipay_exclusive_bind_reminder2.setText(Html.fromHtml(formatReminder2Text(minutes)));
            deposit_alipay_exclusive_bind_reminder2.postDelayed(reminder2UIJob, 60000);
        }
    };

    /**
     * Returns an empty string if the resource lookup or the formatting throws.
     */
    private String formatReminder2Text(int minutes) {
        try {
            return String.format(getContext().getString(R.string.deposit_alipay_exclusive_bind_reminder2), minutes);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Keeps the first three and last four characters around "***", so 12345678901 becomes
     * 123***8901. Null gives "***", and so does anything shorter than four characters, through the
     * caught exception. For four to six characters the kept parts overlap, so 12345 becomes
     * 123***2345.
     */
    private String maskCellphone(String cellphone) {
        if (cellphone == null) {
            return "***";
        }
        try {
            cellphone = cellphone.substring(0, 3).concat("***").concat(cellphone.substring(cellphone.length() - 4, cellphone.length()));
        } catch (Throwable e) {
            Constant.LOGGER.warn("Cellphone not correct.");
            return "***";
        }
        return cellphone;
    }

    /**
     * Undoes the registration from onActivityCreated and stops the fallback timer, so no timer
     * callback fires after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mKURs.unregisterClient(mMessenger, LocationName.DepositAlipayExclusiveBindFragment);
        cancelTimer();
    }

    /**
     * Handles a parsed captcha reply. On a serial match it clears lastSN first, so a duplicate of
     * the same reply is ignored, and it cancels the fallback timer so the timer cannot undo the
     * result.
     */
    private void yourCaptcha(YourCaptchaResp resp) {
        // Ignore responses to requests other than the last one sent
        if (resp.getSendSN() != lastSN) {
            return;
        }

        lastSN = -1;
        cancelTimer();

        // Code 200 starts the countdowns. Code 1002 shows the server's reason as HTML in a dialog
        // and does not call resendUpdateView. Code 1319 resets the button and shows the reason in
        // a blocking dialog. Any other code only resets the button.
        switch (resp.getCode()) {
            case 200:
                showCaptchaSend();
                break;
            case 1002:
                SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                dialog.setDialogValue(Html.fromHtml(resp.getReason()), false);
                dialog.show();
                dialog.setListener(isConfirmed -> {
                    dialog.dismiss();
                });
                break;
            case 1319:
                resendUpdateView();
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, Html.fromHtml(resp.getReason())));
                break;
            default:
                resendUpdateView();
                break;
        }
    }

    /**
     * Hands the presenter to the base class's lifecycle-delegate setup.
     */
    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    /**
     * Validates the current account text with KuRegexUtil.checkAlipayAccountName. A pass clears
     * the button's selected state, which allows a send, restores the white row and hides the error
     * text. A failure selects the button, which blocks sends, and shows the error background and
     * message. Empty text changes nothing. Because this writes the same flag the countdowns read,
     * a passing check during a countdown ends it at the next tick.
     */
    private void checkAlipayAccount()
    {
        if(deposit_alipay_exclusive_bind_account.getText().toString().length()>0) {
            boolean checkIsOk = KuRegexUtil.checkAlipayAccountName(deposit_alipay_exclusive_bind_account.getText().toString());
            if (checkIsOk) {
                deposit_alipay_exclusive_bind_verify.setSelected(false);
                ll_deposit_alipay_exclusive_bind_account.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvAlipayAccountCheckIsFail.setVisibility(View.GONE);
            } else {
                deposit_alipay_exclusive_bind_verify.setSelected(true);
                ll_deposit_alipay_exclusive_bind_account.setBackgroundResource(R.drawable.btn_service_error_background);
                tvAlipayAccountCheckIsFail.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Created in onActivityCreated, so it handles KURs messages on the main thread. It holds the
     * fragment only through a WeakReference, so a queued message does not keep the fragment alive.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<DepositAlipayExclusiveBindFragment> weakReference;

        IncomingHandler(DepositAlipayExclusiveBindFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DepositAlipayExclusiveBindFragment fragment = weakReference.get();
            switch (msg.what) {
                case KURs.KU_ACTION_YOUR_CAPTCHA:
                    // A failure flag in arg1 means there is no usable reply: the pending serial is
                    // dropped, the button is reset and an SMS-failure dialog is shown. Otherwise
                    // obj carries the YourCaptchaResp, which yourCaptcha still filters by serial.
                    if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                        fragment.lastSN = -1;
                        fragment.resendUpdateView();
                        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(fragment, R.string.sms_sending_fail));
                    } else {
                        fragment.yourCaptcha((YourCaptchaResp) msg.obj);
                    }
                    break;
                // Other message types go to Handler's default handleMessage.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
