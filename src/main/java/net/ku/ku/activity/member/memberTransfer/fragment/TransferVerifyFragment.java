/*
 * Runs the phone-verification step that must pass before a member transfer: it shows care notes
 * and the member's masked phone number, obtains an SMS or voice captcha, verifies it, and only
 * then enables the submit button that leads to MemberTransferFragment. Network work goes through
 * TransferVerifyFragmentPresenter, and the public methods below update the screen from the
 * outcomes of those requests. Captcha sending goes through the KURs service: sendCaptcha posts a
 * numbered request, IncomingHandler receives the reply on a Messenger, and yourCaptcha accepts it
 * only if its number matches lastSN. The flags sendFlag, submitFlag, isConnectCustomerService,
 * isMaintain and lastSN are shared across these callbacks and the timer thread, and they are reset
 * in onDestroyView.
 */
package net.ku.ku.activity.member.memberTransfer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.member.memberTransfer.TransferVerifyFragmentPresenter;
import net.ku.ku.activity.member.memberTransfer.adapter.CareAdapter;
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment;
import net.ku.ku.base.BaseFragment;
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.VerifyCaptchaReq;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp;
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp;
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
import net.ku.ku.util.KuNetworkUtil;
import net.ku.ku.util.SMSReceiver;
import net.ku.ku.value.LocationName;
import net.ku.ku.value.QuestionTypeID;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.StatusCode;
import net.ku.ku.value.VerifyUsage;

/**
 * Also acts as the click listener for the close and confirm buttons of the maintenance view
 * inflated in getMemberCenterSwitch.
 */
public class TransferVerifyFragment extends BaseFragment implements View.OnClickListener {

    private Fragment fragment;
    private OnFragmentInteractionListener mListener;
    private TransferVerifyFragmentPresenter presenter = new TransferVerifyFragmentPresenter(this);
    //手機驗證 start
    private SMSReceiver smsReceiver;
    /**
     * Receives captcha send results from KURs. It is registered in onActivityCreated and
     * unregistered in onDestroyView under the same LocationName.
     */
    private Messenger mMessenger;
    private KURs mKURs;
    /**
     * Daemon timer that, if no reply arrives within delay ms, forgets the pending request and
     * re-enables the send button. A new one is created for each send.
     */
    private Timer sendingCaptchaTimer;
    private PhoneVerificationDialog phoneVerificationDialog;
    /**
     * Send serial number of the outstanding captcha request. The value -1 means none is
     * outstanding, so any reply that arrives is dropped.
     */
    private int lastSN = -1;
    /**
     * Milliseconds to wait for a send reply, i.e. 30 seconds.
     */
    private final int delay = 30000;
    /**
     * Set when member center returns a maintenance message; it stops goToTransfer from navigating.
     */
    private boolean isMaintain = false;
    private boolean isOnTick = false;
    private String accountID;
    /**
     * Unmasked number used in requests, while tvPhoneNumber shows the masked form. It stays null
     * until updateView stores it, and a null value blocks automatic sending.
     */
    private String cellPhone;
    private String captchaCode = "";
    /**
     * When true, the send button requests a customer-service callback instead of an SMS, and
     * submitCaptcha asks the server not to run the general SMS status.
     */
    private Boolean isConnectCustomerService = false;
    /**
     * Chooses between the SMS and voice label and colour for the send button, and is passed to the
     * dialog's countdown.
     */
    private Integer verifyModeCaptcha = PhoneVerificationDialog.VERIFICATION_MODE_MESSAGE;
    /**
     * Records whether a phone-number error was already reported once.
     */
    private Boolean phoneNumIsError = false;

    //手機驗證 end

    //view
    private LinearLayout llView;
    private RecyclerView rvCare;
    private TextView tvMemberTransferTip;
    private TextView tvPhoneNumber;
    private ImageView imgCaptchaSuccess;
    private LinearLayout btnCaptchaSend;
    private AppCompatTextView tvCaptchaSend;
    private AppCompatImageView imgVoice;
    private AppCompatButton btnSubmit;

    //view end

    public TransferVerifyFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty; the screen reads its state from KuCache instead.
     */
    public static TransferVerifyFragment newInstance() {
        TransferVerifyFragment fragment = new TransferVerifyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public FragmentPresenter<?>[] getFragmentPresenterDelegates() {
        return initLifecycleDelegates(presenter);
    }

    public void appConfigUpdated(boolean isUpdated) {
        // Transfer stays open either when the member is exempt from the global limit and the
        // transfer status is not 2, or when transfer is not closed. Example: closed, exempt,
        // status 1 continues; closed, exempt, status 2 shows the disable dialog; closed and not
        // exempt also shows it.
        if ((KuCache.getInstance().isExceptGlobalLimitOutForMemberTransfer() && KuCache.getInstance().getMemberTransferStatus() != 2)
                || !KuCache.getInstance().isMemberTransferClosed()) {
            // A refreshed config re-queries the member center switch in its follow-up mode;
            // otherwise the logged-in info is loaded.
            if (isUpdated) {
                presenter.getMemberCenterSwitch(true);
            } else {
                presenter.getLoggedInInfo();
            }
        } else {
            // The dialog blocks, and closing it leaves this screen.
            KuDialogHelper.INSTANCE.showAndBlock(
                    new DialogMessage(R.string.member_transfer_disable),
                    activity -> {
                        SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
                        dialog.setListener(result -> popFragmentWithList());
                        return dialog;
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_transfer_verify, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        llView = view.findViewById(R.id.llView);
        // The view starts in its locked state: llView is hidden, and submit stays disabled until a
        // captcha succeeds.
        llView.setVisibility(View.GONE);

        rvCare = view.findViewById(R.id.rvCare);
        tvMemberTransferTip = view.findViewById(R.id.tvMemberTransferTip);
        // The tip string contains HTML markup, which Html.fromHtml renders.
        tvMemberTransferTip.setText(Html.fromHtml(getContext().getString(R.string.member_transfer_tip)));
        tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        imgCaptchaSuccess = view.findViewById(R.id.imgCaptchaSuccess);
        btnCaptchaSend = view.findViewById(R.id.btnCaptchaSend);
        tvCaptchaSend = view.findViewById(R.id.tvCaptchaSend);
        imgVoice = view.findViewById(R.id.imgVoice);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        // No success icon is visible yet, so this greys out and disables submit.
        checkSubmitStatus();

        ClickUtilKt.setCustomClickListener(btnSubmit, new ClickUtil.KClickType(new ClickUtil.OnKCustomClickListener() {
            @Override
            public void mainEvent(View v) {
                // Submit re-fetches the competence config before moving on; the default network
                // check runs first.
                presenter.getCompetenceAppConfig(false);
            }

            @Override
            public void clickTooFast() {

            }

            @Override
            public boolean doBeforeNetwork(View v) {
                return true;
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default));

        submitFlag = false;
        // Starts enabled, with the label chosen by the default message mode.
        setBtnCaptchaSendEnable(true);
        ClickUtilKt.setCustomClickListener(btnCaptchaSend, new ClickUtil.KClickType(new ClickUtil.OnKCustomClickListener() {
            @Override
            public void mainEvent(View v) {
                // While the dialog is still counting down from an earlier send, it is simply
                // reopened so that no new code is requested early.
                if (phoneVerificationDialog != null && phoneVerificationDialog.isCountDown()) {
                    phoneVerificationDialog.show();
                } else {
                    // Otherwise the verify mode is requested with 1; the load path and the
                    // countdown callback pass 0.
                    presenter.getVerifyMode(1, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());
                }
            }

            @Override
            public void clickTooFast() {

            }

            @Override
            public boolean doBeforeNetwork(View v) {
                return true;
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default));
    }

    /**
     * Needs a context. Without one, neither the dialog nor smsReceiver is created, and every later
     * use of them is null-guarded.
     */
    private void initPhoneVerificationDialog() {
        if (getContext() != null) {
            phoneVerificationDialog = new PhoneVerificationDialog(getContext(), new PhoneVerificationDialog.OnPhoneVerificationListener() {
                @Override
                public void onDialogClose() {

                }

                @Override
                public void onCountDown() {
                    // When the countdown ends, the verify mode is queried again with 0, the same
                    // as on load.
                    presenter.getVerifyMode(0, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());
                }

                @Override
                public void resendCaptcha() {
                    presenter.getVerifyMode(1, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());
                }

                @Override
                public void onCaptcha(String code) {
                    // Partial input is ignored; only a 4-character code is stored and submitted.
                    if (code.length() == 4) {
                        captchaCode = code;
                        submitCaptcha();
                    }
                }

                @Override
                public void onCaptchaSending() {

                }
            });
            phoneVerificationDialog.setOnDismissListener(dialogInterface -> {

            });

            // Fills SMS codes into the dialog as they are read. It is unregistered in
            // onDestroyView.
            smsReceiver = new SMSReceiver(this, getContext());
            smsReceiver.setOnReceivedMessageListener(smsCode -> {
                if (phoneVerificationDialog != null) {
                    phoneVerificationDialog.setSmsCode(smsCode);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs rvCare, which initView found during onCreateView, so it runs only after the
        // view exists.
        init();
        initPhoneVerificationDialog();

        // Queued under this class so that removeQueue in onDestroyView can drop it. One loading
        // dialog covers all four requests.
        KuAppStateUtilKt.getInstance().addQueue(() -> {
            KuDialogHelper.INSTANCE.showLoadingDialog();
            presenter.getMemberCenterSwitch(false);
            presenter.getMemberFrontendInfo();
            presenter.createMemberFundTransferLogCheck();
            presenter.getVerifyMode(0, KuCache.getInstance().getAccountID(), KuCache.getInstance().getCellPhone());

        }, getClass(), "onActivityCreated");

        // start 接收簡訊驗證碼用
        mMessenger = new Messenger(new IncomingHandler(this));
        // Uses the application context, which outlives this fragment.
        mKURs = KURs.getInstance(getContext().getApplicationContext());
        //註冊
        mKURs.registerClient(mMessenger, LocationName.TransferVerifyFragment);
        // end 接收簡訊驗證碼用
    }

    private void init() {
        rvCare.setHasFixedSize(true);
        rvCare.setLayoutManager(new LinearLayoutManager(getContext()));
        List<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.member_transfer_verify_care_1));
        list.add(getContext().getString(R.string.member_transfer_verify_care_2));
        // Two fixed care notes, drawn in black 16sp text.
        CareAdapter adapter = new CareAdapter(list);
        adapter.setTvItemTextColor(Color.BLACK);
        adapter.setTvContentTextColor(Color.BLACK);
        adapter.setTvContentTextSize(16f);
        rvCare.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the maintenance view's close and confirm buttons are wired to this listener.
        int id = v.getId();
        if (id == R.id.btnConfirm || id == R.id.llDialogClose) {
            mListener.hideContentDialogAndClear();
            // Goes to the cached next fragment if the host has it registered; otherwise it pops
            // back.
            String nextFragment = KuCache.getInstance().getFragmentIndex(true);
            BaseFragment baseFragment = mListener.whichRegisteredFragment(nextFragment);
            if (baseFragment != null)
                changeFragment(false, baseFragment, nextFragment);
            else
                popFragmentWithList();
        }
    }

    /**
     * True when a new captcha may be sent; it is cleared while a send is in flight.
     */
    private boolean sendFlag = true;
    /**
     * Mirrors whether submit is enabled, and gates navigation in
     * updateMemberRisksInfoTransferOutStatusByAccountID.
     */
    private boolean submitFlag = false;

    /**
     * Uses the unmasked accountID and cellPhone stored by updateView, plus the code stored by the
     * dialog callback.
     */
    public void submitCaptcha() {
        VerifyCaptchaReq req = new VerifyCaptchaReq();
        req.setAccountID(accountID);
        req.setCellPhone(cellPhone);
        req.setCaptchaCode(captchaCode);
        req.setVerifyUsage(VerifyUsage.MemberTransfer.getValue());
        req.setIsRunGeneralSMSStatus(!isConnectCustomerService);
        presenter.verifyCaptcha(req);
    }

    //手簡訊
    public void sendCaptcha() {
        // The loading dialog is dismissed by IncomingHandler when a KURs reply arrives.
        KuDialogHelper.INSTANCE.showLoadingDialog();
        CaptchaReq req = new CaptchaReq();
        req.setAction(RsAction.Captcha.getAction());
        // KURs.sendSN is a static counter shared by every sender. Copying its new value into
        // lastSN lets yourCaptcha ignore replies to other or older requests. Example: the counter
        // goes from 4 to 5, lastSN becomes 5, and a reply tagged 4 is dropped.
        KURs.sendSN += 1;
        lastSN = KURs.sendSN;
        req.setSendSN(KURs.sendSN);
        req.setUid(accountID);
        req.setCellPhone(cellPhone);
        req.setVerifyUsage(VerifyUsage.MemberTransfer.getValue());
        req.setLang(1);
        req.setT(mKURs.getT());
        req.setRandom(false);

        mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_CAPTCHA, req));

        // The button stays disabled until a reply arrives or the 30-second timer re-enables it.
        sendFlag = false;
        setBtnCaptchaSendEnable(false);
        sendingCaptchaTimer();

        if (phoneVerificationDialog != null) {
            // The dialog shows the masked number from tvPhoneNumber, not the raw one.
            phoneVerificationDialog.captchaSending(tvPhoneNumber.getText().toString());
        }
    }

    /**
     * Used instead of sendCaptcha in customer-service mode or when a send is not allowed. It puts
     * the dialog into contact state and sends the callback-captcha check with ids from KuCache.
     */
    public void checkDisposableServiceCallBackReturnCaptchaCode() {
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.contactCustomerService(tvPhoneNumber.getText().toString());
        }

        CheckDisposableServiceCallBackReturnCaptchaCodeReq req = new CheckDisposableServiceCallBackReturnCaptchaCodeReq();
        req.setAccountID(KuCache.getInstance().getAccountID());
        req.setCellPhone(KuCache.getInstance().getCellPhone());
        req.setQuestionTypeID(QuestionTypeID.MemberTransfer.getValue());
        presenter.checkDisposableServiceCallBackReturnCaptchaCode(req);
    }

    /**
     * A failed callback check just hides the dialog.
     */
    public void checkDisposableServiceCallBackReturnCaptchaCodeFail() {
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.hide();
        }
    }

    /**
     * Shows the contact notice and leaves the send button disabled, along with the dialog's
     * customer-service option.
     */
    public void disableCustomService() {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.register_contact_message_1));
        setBtnCaptchaSendEnable(false);
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.disableCustomerService();
        }
    }

    /**
     * Shows the contact notice and switches the button into customer-service mode without changing
     * whether it is enabled.
     */
    public void willContactYou() {
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, R.string.register_contact_message_1));
        connectCustomerService();
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout is pending per send.
     */
    private void sendingCaptchaTimer() {
        if (sendingCaptchaTimer != null) sendingCaptchaTimer.cancel();
        sendingCaptchaTimer = new Timer(true);
        sendingCaptchaTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Clearing lastSN makes a late reply fail the serial check in yourCaptcha.
                lastSN = -1;


                try {
                    // Exceptions are printed rather than rethrown, so they do not end the timer's
                    // thread.
                    resendUpdateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, delay);
    }

    private void resendUpdateView() {
        // Allows sending again and refreshes the button. The timeout, failed sends and most reply
        // codes end here.
        sendFlag = true;
        setBtnCaptchaSendEnable(true);
    }

    private void disableSendUpdateView() {
        // Used for code 1319, which keeps sending blocked.
        sendFlag = false;
        setBtnCaptchaSendEnable(false);
    }

    private void checkSubmitStatus() {
        // Submit's colour, its enabled state and submitFlag all follow the visibility of the
        // success icon.
        if (imgCaptchaSuccess.getVisibility() == View.VISIBLE) {
            btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_CC45b5d9, null, 10f));
            btnSubmit.setEnabled(true);
            submitFlag = true;
        } else {
            btnSubmit.setBackground(KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, 10f));
            btnSubmit.setEnabled(false);
            submitFlag = false;
        }
    }

    private void cancelTimer() {
        // The timer is not nulled; sendingCaptchaTimer cancels and replaces it on the next send.
        isOnTick = false;
        if (sendingCaptchaTimer != null) {
            sendingCaptchaTimer.cancel();
        }
    }

    /**
     * With doOther true, the flow continues toward captcha sending. With doOther false, it only
     * shows the maintenance view when a message was found.
     */
    public void getMemberCenterSwitch(GetMemberCenterSwitchResp resp, boolean doOther) {
        if (mListener != null) {
            mListener.updateFooterBar(KuCache.getInstance().getCompetenceAppConfigResp());
        }
        String maintainMessage = null;

        // Both branches dismiss the loading dialog because the flow stops here. A non-null maintainMessage
        // later marks the screen as under maintenance.
        if (KuCache.getInstance().isRegisteredAdditionally()) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            maintainMessage = getContext().getString(R.string.registered_not_complete);
        } else if (!resp.getIsMemberCenter().toUpperCase().equals("TRUE")) {
            KuDialogHelper.INSTANCE.dismissLoadingDialog();
            maintainMessage = getContext().getString(R.string.main_memberCenter_tip_message);
        }

        if (doOther) {
            // With a valid phone, an SMS is sent after the network and SMS-permission checks when
            // sending is allowed; otherwise the customer-service path is taken.
            if (resp.isCellPhoneValid()) {
                KuNetworkUtil.getInstance().run(getContext(), new KuNetworkUtil.NetworkListener() {
                    @Override
                    public void onConnected() {
                        if (smsReceiver != null) {
                            smsReceiver.checkPermission(() -> {
                                // Needs sendFlag, a known unmasked number and not customer-service
                                // mode. A null cellPhone, for example before updateView stores it,
                                // falls through to the callback check.
                                if (sendFlag && cellPhone != null && !isConnectCustomerService) {
                                    sendCaptcha();
                                } else {
                                    checkDisposableServiceCallBackReturnCaptchaCode();

                                }
                                return null;
                            });
                        }
                    }
                });
            } else {
                // Without a valid phone, closing the dialog leads to phone binding.
                KuDialogHelper.INSTANCE.showAndBlock(
                        new DialogMessage(this, R.string.member_transfer_bind_phone_verify),
                        activity -> {
                            SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                            dialog.setListener(result -> changeFragment(false, AdditionalPhoneVerificationFragment.newInstance(), "KU_INDEX_ADDPHONE"));
                            return dialog;
                        });
            }
        } else {
            if (maintainMessage != null) {
                //一般維護中
                isMaintain = true;
                // The maintenance view sends its close and confirm clicks to onClick.
                View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_main_tain, null, false);
                inflateView.findViewById(R.id.llDialogClose).setOnClickListener(this);
                inflateView.findViewById(R.id.btnConfirm).setOnClickListener(this);
                TextView tvTip = inflateView.findViewById(R.id.tvTip);
                tvTip.setText(maintainMessage);
                // Shown only while the fragment is visible, though isMaintain is set either way.
                if (isVisible())
                    mListener.showContentDialogWithView(inflateView);
            }
        }
    }

    /**
     * A null error, an unknown code or SC1002 ends in the timeout dialog, which leaves the screen.
     * Other known codes reach the shared status-code handler.
     */
    public void getDataError(ErrorResp resp) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        if (resp == null) {
            showMessage();
        } else {
            StatusCode mStatusCode = StatusCode.getEnum(resp.getError().getCode());
            if (mStatusCode == null) {
                showMessage();
            } else {
                switch (mStatusCode) {
                    case SC1002:
                        showMessage();
                        break;
                    case SC5999:
                        showMessage();
                    default:
                        KuHelper.onApiStatusCode(resp, this);
                        break;
                }
            }
        }
    }

    private void showMessage() {
        // Closing the timeout dialog pops this screen.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, R.string.dialog_api_timeout),
                activity -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                    dialog.setListener(result -> popFragmentWithList());
                    return dialog;
                });
    }

    public void goHome(String message) {
        // Shows the given message, and closing it pops this screen.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, message),
                activity -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                    dialog.setListener(result -> popFragmentWithList());
                    return dialog;
                });
    }

    /**
     * Shows the masked number and keeps the unmasked one for requests.
     */
    public void updateView(GetMemberFrontendInfoResp resp) {
        dismissLoadingSwitch(2);
        tvPhoneNumber.setText(resp.getCellPhone());
        accountID = resp.getAccountID();
        cellPhone = resp.getNoMaskCellPhone();
    }

    public void updateViewFail() {
        dismissLoadingSwitch(2);
        llView.setVisibility(View.VISIBLE);
    }

    public void showMessagePopFragment() {
        // The dialog cannot be cancelled, so its listener, which pops the screen, is the only way
        // out.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, R.string.member_transfer_disable),
                activity -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setListener(result -> popFragmentWithList());
                    return dialog;
                });
    }

    public void goToTransfer() {
        // Does nothing once maintenance has been detected.
        if (isMaintain) {
            return;
        }
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        changeFragment(false, MemberTransferFragment.newInstance(), "KU_INDEX_TURN");
    }

    /**
     * After a successful check, the success icon replaces the send button, and checkSubmitStatus
     * then enables submit.
     */
    public void verifyCaptcha(String captchaCode) {
        this.captchaCode = captchaCode;
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaSuccess(this);
        }
        imgCaptchaSuccess.setVisibility(View.VISIBLE);
        btnCaptchaSend.setVisibility(View.GONE);
        checkSubmitStatus();
    }

    public void updateMemberRisksInfoTransferOutStatusByAccountID(String accountID) {
        KuDialogHelper.INSTANCE.dismissLoadingDialog();
        // Moves on only if the captcha was verified in this view.
        if (submitFlag) {
            changeFragment(false, MemberTransferFragment.newInstance(), "KU_INDEX_TURN");
        }
    }

    public void phoneNumIsError() {
        // The first call switches the button to customer-service mode and enables it; later calls
        // show the phone-number error.
        if (phoneNumIsError) {
            KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(
                    this,
                    R.string.register_phone_number_error_d));
        } else {
            phoneNumIsError = true;
            isConnectCustomerService = true;
            setBtnCaptchaSendEnable(true);

        }
    }

    public void connectCustomerService() {
        // Passing null keeps the button's enabled state and only swaps its label and colour.
        isConnectCustomerService = true;
        setBtnCaptchaSendEnable(null);
    }

    public void changeModeAndUpdateView(Integer verifyModeCaptcha) {
        // A new verify mode leaves customer-service mode and updates both the dialog and the
        // button.
        isConnectCustomerService = false;
        this.verifyModeCaptcha = verifyModeCaptcha;
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.changeVerifyMode(verifyModeCaptcha);
        }
        setBtnCaptchaSendEnable(null);
    }

    /**
     * Null keeps the current enabled state and only refreshes the label and colour.
     * Customer-service mode gives contact text on green, voice mode gives voice text on red, and
     * any other mode gives message text on orange. A disabled button is grey whatever the mode.
     */
    public void setBtnCaptchaSendEnable(Boolean enable) {
        if (enable != null) {
            btnCaptchaSend.setEnabled(enable);
        }
        boolean btnEnable = btnCaptchaSend.isEnabled();
        float radius = AppApplication.applicationContext.getResources().getDimensionPixelSize(R.dimen.phone_verification_btn_radius);
        //判斷驗證方式
        imgVoice.setVisibility(View.GONE);
        int stringID = R.string.phone_verification_button_message;
        GradientDrawable drawable;
        //顯示背景
        if (!isConnectCustomerService) {
            if (verifyModeCaptcha == PhoneVerificationDialog.VERIFICATION_MODE_CELL) {
                stringID = R.string.phone_verification_button_voice;
                drawable = KResourceUtil.getSimpleBackground(R.color.color_e33c40, null, radius);
                imgVoice.setVisibility(View.GONE);
            } else {
                drawable = KResourceUtil.getSimpleBackground(R.color.color_ff9401, null, radius);
            }
        } else {
            stringID = R.string.phone_verification_contact_customer_service;
            drawable = KResourceUtil.getSimpleBackground(R.color.color_149300, null, radius);
        }

        tvCaptchaSend.setText(stringID);

        if (btnEnable) {
            btnCaptchaSend.setBackground(drawable);
        } else {
            btnCaptchaSend.setBackground(KResourceUtil.getSimpleBackground(R.color.color_AAAAAA, null, radius));
        }
    }

    // 1310 錯誤
    public void show1310Msg(String msg) {
        // The dialog cannot be closed by an outside touch. The captcha dialog is then marked as
        // holding a wrong code.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, msg),
                activity -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
                    dialog.setDialogValue(msg, false);
                    dialog.setCanceledOnTouchOutside(false);
                    return dialog;
                });

        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaError();
        }
    }

    // 1313 錯誤
    public void show1313Msg(String msg) {
        // Shows the message and marks the captcha dialog as holding a wrong code.
        KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, msg));
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaError();
        }
    }

    public void show2001Msg(String msg) {

        // Closing the message leads to phone binding, and the captcha dialog is marked as wrong.
        KuDialogHelper.INSTANCE.showAndBlock(
                new DialogMessage(this, msg),
                activity -> {
                    SimpleMessageDialog dialog = new SimpleMessageDialog(activity);
                    dialog.setDialogValue(msg, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setListener(result -> changeFragment(false, AdditionalPhoneVerificationFragment.newInstance(), "KU_INDEX_ADDPHONE"));
                    return dialog;
                });

        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.captchaError();
        }

    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, so the flags return to their initial values
        // for the next view.
        super.onDestroyView();
        KuAppStateUtilKt.getInstance().removeQueue(getClass());
        this.sendFlag = true;
        isMaintain = false;
        submitFlag = false;
        lastSN = -1;
        cancelTimer();
        if (mListener != null) mListener.hideContentDialogAndClear();
        if (phoneVerificationDialog != null) {
            phoneVerificationDialog.dismiss();
        }

        if (smsReceiver != null) smsReceiver.unregisterReceiver();//取消註冊接收簡訊廣播
        // Pairs with registerClient in onActivityCreated.
        mKURs.unregisterClient(mMessenger, LocationName.TransferVerifyFragment);
    }

    // 接收簡訊驗證碼發送結果
    static class IncomingHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a destroyed fragment alive.
         */
        private WeakReference<TransferVerifyFragment> weakReference;

        IncomingHandler(TransferVerifyFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // Every message dismisses the loading dialog, including messages that are not about
            // captchas.
            KuDialogHelper.INSTANCE.dismissLoadingDialog();

            final TransferVerifyFragment fragment = weakReference.get();
            // Only captcha replies are handled. A fail result frees the pending serial number,
            // re-enables sending and shows the failure.
            if (msg.what != KURs.KU_ACTION_YOUR_CAPTCHA) {
                super.handleMessage(msg);
            } else if (msg.arg1 == KURs.KU_ACTION_FAIL) {
                fragment.cancelTimer();
                fragment.lastSN = -1;
                fragment.resendUpdateView();
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(fragment, R.string.sms_sending_fail));
            } else {
                fragment.yourCaptcha((YourCaptchaResp) msg.obj);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBaseListener() != null) {
            getBaseListener().updateActionBar(R.string.member_transfer_member_transfer);
        }
    }

    private void yourCaptcha(YourCaptchaResp resp) {
        //手簡訊
        KuDialogHelper.INSTANCE.dismissLoadingDialog();

        // The reply is stale when its serial differs from the pending one, including after the
        // timer has reset lastSN to -1.
        if (resp.getSendSN() != lastSN) {
            return;
        }
        lastSN = -1;
        cancelTimer();

        // Code 200 opens the dialog and starts its countdown. Code 1319 keeps sending blocked.
        // Code 1002 and any other code show the reason and re-enable sending, and for 1002 closing
        // the dialog re-enables it again.
        switch (resp.getCode()) {
            case 1002:
                KuDialogHelper.INSTANCE.showAndBlock(
                        new DialogMessage(this, Html.fromHtml(resp.getReason())),
                        activity -> {
                            SimpleMessageDialog dialog = new SimpleMessageDialog(getContext());
                            dialog.setListener(result -> {
                                sendFlag = true;
                                setBtnCaptchaSendEnable(true);
                            });
                            return dialog;
                        });
                resendUpdateView();
                break;
            default:
                // 簡訊發送失敗
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, Html.fromHtml(resp.getReason())));
                resendUpdateView();
                break;
            case 200:
                //簡訊發送成功

                if (phoneVerificationDialog != null) {
                    phoneVerificationDialog.showAndCountDown(verifyModeCaptcha);

                }
                resendUpdateView();
                break;
            case 1319:
                KuDialogHelper.INSTANCE.showAndBlock(new DialogMessage(this, Html.fromHtml(resp.getReason())));
                disableSendUpdateView();
                break;
        }

        // Any result other than 200 closes the captcha dialog.
        if (phoneVerificationDialog != null && resp.getCode() != 200) {
            phoneVerificationDialog.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that permission requests started by smsReceiver can complete.
        if (smsReceiver != null) {
            smsReceiver.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to smsReceiver's overload that takes the result code and the intent.
        if (smsReceiver != null) {
            smsReceiver.onRequestPermissionsResult(requestCode, resultCode, data);
        }
    }

    /**
     * Contract with the host activity, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void showContentDialogWithView(View view);

        void hideContentDialogAndClear();

        BaseFragment whichRegisteredFragment(String tag);//由tag取得fragment

        void updateFooterBar(GetCompetenceAppConfigResp resp);
    }
}
