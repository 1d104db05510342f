/*
 * Shows a modal dialog that moves points between the member's main account and the current game's
 * platform account. show() picks the maintenance or transfer panel from the cached switch and asks
 * the server for the switch. When transfers are on, getPoint(true) loads both balances in parallel
 * and only then calls super.show(), while getGiftPoint loads a gift balance. The three transfer
 * buttons are locked by changeBtnStatus while a request runs, and are unlocked by resetBtnStatus
 * or getPoint from the mainAccount and tsAccount fields. Every callback posts to the UI thread by
 * casting context to Activity, so the dialog must be built with an Activity context.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.GetBalanceReq;
import net.ku.ku.data.api.request.PlatformTransferReq;
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp;
import net.ku.ku.data.api.response.PlatformTransferResp;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.exception.ApiResponseException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.android.KeyboardVIew;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.Game;
import net.ku.ku.value.StatusCode;

import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

/**
 * Reports results and loading state through OnDialogListener. Error responses first pass through
 * checkLogoutStatus, which can swap every panel for the logout message.
 */
public class TSTransferDialog extends Dialog implements View.OnClickListener {

    private AppCompatImageView imgGiftLoading;
    private Context context;
    private Game currentGame;
    private AppCompatButton btnSubmitTransaction;
    /**
     * Last known main-account balance. getPoint sets it to zero while loading, and the submit
     * check and button states read it.
     */
    private BigDecimal mainAccount;
    /**
     * Last known game-account balance. It decides whether btnAllToMain is enabled.
     */
    private BigDecimal tsAccount;

    private TSApi tsApi;

    private KuKeyboardTextView tvInputAmount;
    private KeyboardVIew softKeyboard;

    private LinearLayout llMaintain;
    private LinearLayout llLogoutMsg;
    private LinearLayout llTransfer;
    private AppCompatButton btnAllTransfer;
    private AppCompatTextView tvFree;
    private TextView tvMainAccount;
    private TextView tvTSAccount;
    private AppCompatButton btnAllToMain;


    /**
     * Used without a null check in dismiss() and in most response handlers, so callers are
     * expected to pass a non-null listener.
     */
    private OnDialogListener listener;

    public TSTransferDialog(Context context, Game currentGame, OnDialogListener listener) {
        super(context, R.style.defaultDialogStyle);

        this.context = context;
        this.currentGame = currentGame;
        this.listener  = listener;
        this.tsApi = TSApi.getInstance();

        // The back key and outside taps cannot close the dialog, so it only closes through
        // llDialogClose or the SC1222 message callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Width is the screen width minus a 20 dp margin, capped at 400 dp. For example, on a 1080
        // px screen where 20 dp converts to 60 px and 400 dp to 1200 px, the width is 1020, which
        // is under the cap, so 1020 is used.
        int width = context.getResources().getDisplayMetrics().widthPixels - AppApplication
                .convertDpToPixel(context, 20);
        lp.width = width > AppApplication.convertDpToPixel(context, 400)
                ? AppApplication.convertDpToPixel(context, 400) : width;

        View view = View.inflate(context, R.layout.ts_dialog_transfer, null);
        setContentView(view, lp);

        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        initView();
    }

    private void initView() {
        tvMainAccount = findViewById(R.id.tvMainAccount);
        tvTSAccount = findViewById(R.id.tvTSAccount);
        tvInputAmount = findViewById(R.id.tvInputAmount);
        softKeyboard = findViewById(R.id.softKeyboard);

        // Binds the on-screen keyboard to the amount field, and the field is typed through it.
        // changeMainAccount and resetBtnStatus show or hide this keyboard as the balance allows.
        softKeyboard.bindView(tvInputAmount);

        btnSubmitTransaction = findViewById(R.id.btnSubmitTransaction);
        btnSubmitTransaction.setOnClickListener(this);

        View llDialogClose = findViewById(R.id.llDialogClose);
        llDialogClose.setOnClickListener(this);

        btnAllTransfer = findViewById(R.id.btnAllTransfer);
        btnAllTransfer.setOnClickListener(this);
        btnAllToMain = findViewById(R.id.btnAllToMain);
        btnAllToMain.setOnClickListener(this);

        tvFree = findViewById(R.id.tvFree);

        llMaintain = findViewById(R.id.llMaintain);
        llLogoutMsg = findViewById(R.id.llLogoutMsg);
        llTransfer = findViewById(R.id.llTransfer);

        imgGiftLoading = findViewById(R.id.imgGiftLoading);

        TextView txtLogoutMsg = findViewById(R.id.txtLogoutMsg);
        txtLogoutMsg.setText(context.getString(R.string.fast_trans_dialog_multi_login));

        // Glide plays the loading drawable in imgGiftLoading. getGiftPoint hides it once a gift
        // amount arrives.
        Glide.with(context).load(R.drawable.ts_loading).into(imgGiftLoading);

        tvInputAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Wipes any text that begins with "0", so an amount like "0" or "05" can never
                // reach the submit handler.
                if (s.toString().startsWith("0")){
                    tvInputAmount.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only while the field has text. This is what keeps new
                // BigDecimal in onClick from receiving an empty string.
                if (tvInputAmount.getText().length() > 0) {  // 有字做 bold 加大
                    tvInputAmount.setTypeface(null, Typeface.BOLD);
                    tvInputAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);

                    btnSubmitTransaction.setEnabled(true);
                    ViewCompat.setBackgroundTintList(btnSubmitTransaction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_32ABFF)));
                } else { // 還原
                    tvInputAmount.setTypeface(null, Typeface.NORMAL);
                    tvInputAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    btnSubmitTransaction.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnSubmitTransaction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_BBB)));
                }
            }
        });

        TextView tvTip = findViewById(R.id.tvTip);
        // Appends a full-width exclamation mark to the layout's tip text. Because initView runs
        // once per construction, it is appended once per dialog.
        tvTip.setText(tvTip.getText().toString() + "！");
    }

    /**
     * Does not call super.show() itself. The dialog becomes visible later, from
     * checkPlatfromTransferSwitch or getPoint, after the server replies.
     */
    @Override
    public void show() {
        // Clears any logout message left from the last time the dialog was open, then shows the
        // panel that matches the cached switch until the server answers.
        llLogoutMsg.setVisibility(View.GONE);
        if (KuCache.getInstance().isPlatformTransfer()) {
            llMaintain.setVisibility(View.GONE);
            llTransfer.setVisibility(View.VISIBLE);
        }else {
            llMaintain.setVisibility(View.VISIBLE);
            llTransfer.setVisibility(View.GONE);
        }
        checkPlatfromTransferSwitch();

        // The loading indicator is turned on after the switch request is sent. Every completion
        // path in the callbacks calls dismissLoading.
        if (listener != null) {
            listener.showLoading();
        }

    }

    /**
     * Resets the input, the gift display and the keyboard so the next show() starts clean. It also
     * asks the listener to refresh member info, since a transfer may have changed balances.
     */
    @Override
    public void dismiss() {
        softKeyboard.setVisibility(View.GONE);
        if (listener != null) {
            listener.updateMemberInfo();
        }

        tvInputAmount.setText("");

        if (tvFree != null) {
            tvFree.setText("");
            tvFree.setVisibility(View.GONE);
        }
        // The gift loading image is made visible again so it shows while the next gift balance
        // loads.
        if(imgGiftLoading!=null){
            imgGiftLoading.setVisibility(View.VISIBLE);
        }
        listener.dismissMessageDialog();

        super.dismiss();
    }

    /**
     * Returns true when the status code is one of the listed logout codes, or when
     * StatusCode.getEnum gives null for an unknown or missing code. In that case it hides both
     * panels, shows the logout message and stops loading. Callers skip their own error handling
     * when it returns true.
     */
    private boolean checkLogoutStatus(String statusCodeString) {
        // an unknown status code is treated as logged out
        boolean isLogout = true;
        StatusCode statusCode = StatusCode.getEnum(statusCodeString);
        if (statusCode != null) {
            switch (statusCode) {
                case SC4000:
                case SC4001:
                case SC4002:
                case SC4004:
                case SC4007:
                case SC4008:
                case SC4010:
                case SC4012:
                case SC4014:
                    break;
                default:
                    isLogout = false;
                    break;
            }
        }

        // For example, code SC4001 keeps isLogout true and shows the logout panel, while SC1002
        // falls to default and returns false, so the caller shows its own message.
        if (isLogout) {
            if (listener != null) {
                listener.dismissLoading();
            }
            llMaintain.setVisibility(View.GONE);
            llTransfer.setVisibility(View.GONE);
            llLogoutMsg.setVisibility(View.VISIBLE);
        }
        return isLogout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDialogClose:
                dismiss();
                break;

            // The amount is checked against mainAccount before any request. For example, input 500
            // with mainAccount 300 gives compareTo 1, so a message is shown and the input is
            // cleared. Input 300 with 300 gives 0, so the transfer goes ahead.
            case R.id.btnSubmitTransaction:
                String inputText = tvInputAmount.getText().toString();
                BigDecimal inputAmount = new BigDecimal(inputText);
                if (inputAmount.compareTo(mainAccount) > 0) {
                    listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_cant_more_than_main_balance), false);
                    tvInputAmount.setText("");
                } else {
                    // The transfer proceeds only when ClickUtil.isFastRequest() returns true, so a
                    // click that it rejects does nothing.
                    if (ClickUtil.isFastRequest()){
                        changeBtnStatus(btnSubmitTransaction);
                        TransferGamePoint(inputAmount);
                    }
                }
                break;

            // Sends the whole mainAccount. The hint, rather than the button text, shows the
            // in-progress label for this button.
            case R.id.btnAllTransfer:
                if (ClickUtil.isFastRequest()){
                    tvInputAmount.setHint(R.string.ts_dialog_transfer_type_transferring);
                    tvInputAmount.setText("");
                    changeBtnStatus(btnAllTransfer);
                    TransferGamePoint(mainAccount);
                }
                break;

            // Moves all of the game account's points back to the main account.
            case R.id.btnAllToMain:
                if (ClickUtil.isFastRequest()) {
                    changeBtnStatus(btnAllToMain);
                    transGameAllPointToMain();
                }
                break;
        }
    }

    /**
     * Locks all three buttons so no second transfer can start while one is in flight. The clicked
     * button gets the transferring label, except btnAllTransfer, which is only greyed because
     * onClick puts that label in the input hint.
     */
    private void changeBtnStatus(AppCompatButton btnClicked) {
        btnSubmitTransaction.setEnabled(false);
        ViewCompat.setBackgroundTintList(btnSubmitTransaction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_BBB)));

        btnAllTransfer.setEnabled(false);
        btnAllToMain.setEnabled(false);

        btnAllToMain.setBackgroundResource(R.drawable.ts_btn_transfer_disable_background);
        btnAllToMain.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

        if (btnClicked != null) {
            if (btnClicked == btnAllTransfer) { // ButtonAllTransfer
                ViewCompat.setBackgroundTintList(btnAllTransfer, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_BBB)));
            } else {
                btnClicked.setText(R.string.ts_dialog_transfer_type_transferring);
            }
        }
    }

    /**
     * Unlocks the buttons after a failed transfer response. It rebuilds the same states that
     * changeMainAccount and changeTSAccount set from the current balances, then restores the texts
     * and hint that changeBtnStatus or onClick replaced.
     */
    private void resetBtnStatus() { //開放按鍵
        tvInputAmount.setText("");
        btnSubmitTransaction.setText(R.string.ku_common_confirm_send);
        // With no main balance there is nothing to send, so input, keyboard and the all-transfer
        // button stay disabled.
        if (mainAccount.compareTo(BigDecimal.ZERO) > 0) {
            tvInputAmount.setEnabled(true);
            tvInputAmount.setBackgroundResource(R.drawable.txt_new_dialog_content_background_white);
            softKeyboard.setVisibility(View.VISIBLE);
            tvInputAmount.requestFocus();

            btnAllTransfer.setEnabled(true);
            ViewCompat.setBackgroundTintList(btnAllTransfer, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_00b2b9)));
        } else {
            tvInputAmount.setEnabled(false);
            tvInputAmount.clearFocus();
            tvInputAmount.setBackgroundResource(R.drawable.ts_txt_new_color_c7c7c7_background);
            softKeyboard.setVisibility(View.GONE);

            btnAllTransfer.setEnabled(false);
            ViewCompat.setBackgroundTintList(btnAllTransfer, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_BBB)));
        }

        // The all-to-main button is enabled only when the game account holds a positive balance.
        if (tsAccount.compareTo(BigDecimal.ZERO) > 0) {
            btnAllToMain.setEnabled(true);
            btnAllToMain.setBackgroundResource(R.drawable.btn_lg_transfer_background);
            btnAllToMain.setTextColor(ContextCompat.getColor(context, R.color.color_32ABFF));
        } else {
            btnAllToMain.setEnabled(false);
            btnAllToMain.setBackgroundResource(R.drawable.ts_btn_transfer_disable_background);
            btnAllToMain.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        tvInputAmount.setHint(R.string.fast_trans_dialog_trans_hint);
        btnAllToMain.setText(R.string.fast_trans_dialog_all_back_to_member);
    }

    /**
     * The balance text is either the loading text, the maintenance text or a number formatted by
     * getPoint. It uses 16 sp only for the loading text, so the maintenance text and numbers show
     * at 18 sp.
     */
    private void changeMainAccount(String balance, BigDecimal balanceDecimal) {
        if(balance.contains(context.getString(R.string.fast_trans_dialog_now_loading))){
            tvMainAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);//共通
        }else{
            tvMainAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP ,18);//共通
        }
        btnSubmitTransaction.setText(R.string.ku_common_confirm_send); //共同

        tvMainAccount.setText(balance);  //個別
        // This is the value that onClick compares amounts against and that btnAllTransfer sends.
        this.mainAccount = balanceDecimal; //個別

        // A zero balance, including the zero set while loading or after a failure, disables input
        // and all-transfer.
        if (mainAccount.compareTo(BigDecimal.ZERO) > 0) { //共同
            tvInputAmount.setEnabled(true);
            tvInputAmount.setBackgroundResource(R.drawable.txt_new_dialog_content_background_white);
            softKeyboard.setVisibility(View.VISIBLE);
            tvInputAmount.requestFocus();

            btnAllTransfer.setEnabled(true);
            ViewCompat.setBackgroundTintList(btnAllTransfer, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_00b2b9)));
        } else {
            tvInputAmount.setEnabled(false);
            tvInputAmount.clearFocus();
            tvInputAmount.setBackgroundResource(R.drawable.ts_txt_new_color_c7c7c7_background);
            softKeyboard.setVisibility(View.GONE);

            btnAllTransfer.setEnabled(false);
            ViewCompat.setBackgroundTintList(btnAllTransfer, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_BBB)));
        }
    }

    /**
     * Mirrors changeMainAccount for the game account, but shows the loading text at 14 sp.
     */
    private void changeTSAccount(String balance, BigDecimal balanceDecimal) {
        if(balance.contains(context.getString(R.string.fast_trans_dialog_now_loading))){
            tvTSAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);  //共通
        }else{
            tvTSAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);  //共通
        }
        tvTSAccount.setText(balance);  //個別
        this.tsAccount = balanceDecimal; //個別

        // The input hint is reset here only when the game balance is positive. When the balance is
        // zero, any hint set earlier stays.
        if (tsAccount.compareTo(BigDecimal.ZERO) > 0) { //共同
            btnAllToMain.setEnabled(true);
            btnAllToMain.setBackgroundResource(R.drawable.btn_lg_transfer_background);
            btnAllToMain.setTextColor(ContextCompat.getColor(context, R.color.color_32ABFF));
            tvInputAmount.setHint(R.string.fast_trans_dialog_trans_hint);
        } else {
            btnAllToMain.setEnabled(false);
            btnAllToMain.setBackgroundResource(R.drawable.ts_btn_transfer_disable_background);
            btnAllToMain.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        btnAllToMain.setText(R.string.fast_trans_dialog_all_back_to_member); //共同
    }

    /**
     * Shows the loading text and zero for both balances first, which disables every transfer
     * control until the real values arrive. It then fetches the main balance and the game balance
     * in parallel. isShow controls whether a full success shows the dialog.
     */
    private void getPoint(boolean isShow) {

        changeMainAccount(context.getString(R.string.fast_trans_dialog_now_loading), new BigDecimal(BigInteger.ZERO));  //個別
        changeTSAccount(context.getString(R.string.fast_trans_dialog_now_loading), new BigDecimal(BigInteger.ZERO));  //個別

        List<Promise<Object, Throwable, Void>> promises = new ArrayList<>();
        // The pipe turns the response pair into a promise. An error response rejects it after the
        // logout check, data resolves it after updating the main balance, and a pair with both
        // sides null rejects it.
        promises.add(tsApi.KUApiGetMemberBalanceInfo().pipe((DonePipe<Pair<ErrorResp, DataResp<GetBalanceResp>>, Object, Throwable, Void>) result -> {
            if (result.first != null) {
                ((Activity) context).runOnUiThread(() -> {
                    // If the code is not a logout code it is forwarded to the listener.
                    // StatusCode.getEnum is non-null here, because a null code would have counted
                    // as logout.
                    if (!checkLogoutStatus(result.first.getError().getCode())) {
                        StatusCode statusCode = StatusCode.getEnum(result.first.getError().getCode());
                        listener.onStatusCode(statusCode, result.first.getError().getMessage());
                    }
                });
                return new DeferredObject<Object, Throwable, Void>().reject(new ApiResponseException(result.first.getError().getMessage(), result.first));
            }

            if (result.second != null) {
                ((Activity) context).runOnUiThread(() -> {
                    // "#,###" groups thousands and drops decimals. For example, 1234567 is shown
                    // as "1,234,567", while the unrounded BigDecimal is kept for comparisons.
                    DecimalFormat df = new DecimalFormat("#,###");
                    String balance = df.format(result.second.getData().getBalanceAmount());
                    BigDecimal balanceDecimal = result.second.getData().getBalanceAmount();
                    changeMainAccount(balance, balanceDecimal);
                });
                return new DeferredObject<Object, Throwable, Void>().resolve(null);

            } else {
                return new DeferredObject<Object, Throwable, Void>().reject(new Exception("apiResponse is null"));
            }
        }).fail(result -> ((Activity) context).runOnUiThread(() -> {
            TSErrorUtil.onTaskFailureKU(ApiFailure.ApiGetMemberBalanceInfo, result, false, true);
            changeMainAccount(context.getString(R.string.fast_trans_dialog_maintain), new BigDecimal(BigInteger.ZERO));  //個別
        })));

        // The game balance request is built from the current game's platform game type and sub
        // game type.
        GetBalanceReq getBalanceReq = new GetBalanceReq(currentGame.getPlatform().getGameType(), currentGame.getSubGameType());
        promises.add(tsApi.KUApiGetBalance(getBalanceReq).pipe((DonePipe<Pair<ErrorResp, DataResp<GetBalanceResp>>, Object, Throwable, Void>) result -> {
            if (result.first != null) {
                ((Activity) context).runOnUiThread(() -> {
                    if (!checkLogoutStatus(result.first.getError().getCode())) {
                        StatusCode statusCode = StatusCode.getEnum(result.first.getError().getCode());
                        listener.onStatusCode(statusCode, result.first.getError().getMessage());
                    }
                });
                return new DeferredObject<Object, Throwable, Void>().reject(new ApiResponseException(result.first.getError().getMessage(), result.first));
            }

            if (result.second != null) {
                ((Activity) context).runOnUiThread(() -> {
                    DecimalFormat df = new DecimalFormat("#,###");
                    String balance = df.format(result.second.getData().getBalanceAmount());
                    BigDecimal balanceDecimal = result.second.getData().getBalanceAmount();
                    changeTSAccount(balance, balanceDecimal);
                });
                return new DeferredObject<Object, Throwable, Void>().resolve(null);

            } else {
                return new DeferredObject<Object, Throwable, Void>().reject(new Exception("apiResponse is null"));
            }
        }).fail(result -> ((Activity) context).runOnUiThread(() -> {
            TSErrorUtil.onTaskFailureKU(ApiFailure.ApiGetBalance, result, false, true);
            changeTSAccount(context.getString(R.string.fast_trans_dialog_maintain), new BigDecimal(BigInteger.ZERO));  //個別
        })));

        // when() resolves only after both promises resolve, and it rejects when either one
        // rejects. super.show() is used instead of show() because the override would request the
        // switch again.
        new DefaultDeferredManager(JobManager.INSTANCE.getService()).when(promises).done(result -> ((Activity) context).runOnUiThread(() -> {
            // On full success the dialog appears only when isShow is true. getPoint(false), called
            // after a transfer, just refreshes the balances in place.
            if (isShow && !isShowing()){
                super.show();
            }
            if (listener != null) {
                listener.dismissLoading();
            }
        })).fail(result -> ((Activity) context).runOnUiThread(() -> {
            if (listener != null) {
                listener.dismissLoading();
            }
            if (!isShowing()){
                super.show();
            }
        }));

    }

    /**
     * Sends amount from the "Member" account to the current game's platform. Error responses are
     * mapped to messages and unlock the buttons, while success refreshes both balances with
     * getPoint(false).
     */
    private void TransferGamePoint(BigDecimal amount) {
        PlatformTransferReq platformTransferReq = new PlatformTransferReq("Member", currentGame.getPlatform().getGameType(), amount);
        tsApi.KUApiTransferGamePoint(platformTransferReq).done((Pair<ErrorResp, DataResp<PlatformTransferResp>> result) -> ((Activity) context).runOnUiThread(() -> {
            if (result.first != null){
                if (!checkLogoutStatus(result.first.getError().getCode())) {
                    StatusCode statusCode = StatusCode.getEnum(result.first.getError().getCode());

                    // statusCode cannot be null here, because checkLogoutStatus returned false and
                    // that only happens for a known code.
                    switch (statusCode) {
                        case SC1002:
                            listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_trains_fail), false);
                            break;
                        case SC1216:
                            listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_now_loading), false);
                            break;
                        case SC1217:
                            listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_maintain), false);
                            break;
                        // For SC1222 the server's message is shown, and closing that message
                        // closes this dialog whatever button was pressed.
                        case SC1222:
                            listener.showMessageDialog(result.first.getError().getMessage(), false, new SimpleMessageDialog.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(boolean ok) {
                                    dismiss();
                                }
                            });
                            break;

                        default:
                            listener.onStatusCode(statusCode, result.first.getError().getMessage());
                            break;
                    }
                }
                // Runs for every error response, including logout, so the controls leave their
                // locked state.
                resetBtnStatus();
            }


            // After success the input is cleared and the balances are reloaded. getPoint sets the
            // button states again from the new balances.
            if (result.second != null) {
                tvInputAmount.setText("");
                getPoint(false);
                // The success message is shown only while the dialog is still open, since an
                // SC1222 path may have closed it.
                if (isShowing()){
                    listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_trans_success), false);
                }
            }
        })).fail(result -> ((Activity) context).runOnUiThread(() -> {
            TSErrorUtil.onTaskFailureKU(ApiFailure.ApiTransferGamePoint, result, false, true);
        }));
    }

    /**
     * Moves every point in the current game account back to the main account. Its error and
     * success handling mirrors TransferGamePoint, but each branch posts to the UI thread
     * separately.
     */
    private void transGameAllPointToMain() {
        TransferGamesAllPointToMainReq transferGamesAllPointToMainReq = new TransferGamesAllPointToMainReq(currentGame.getPlatform().getGameType(), currentGame.getSubGameType());

        tsApi.KUApiTransferGameAllPointToMain(transferGamesAllPointToMainReq).done((Pair<ErrorResp, DataResp<PlatformTransferResp>> result) -> {
            if (result.first != null) {
                ((Activity) context).runOnUiThread(() -> {
                    if (!checkLogoutStatus(result.first.getError().getCode())) {
                        StatusCode statusCode = StatusCode.getEnum(result.first.getError().getCode());
                        switch (statusCode) {
                            // SC1002 covers both "nothing to move" and a real failure. The server
                            // message is compared with the local nothing-to-move string, and that
                            // string is shown only on an exact match, otherwise the generic
                            // failure text is shown.
                            case SC1002:
                                String nothingToMoveText = context.getString(R.string.fast_trans_dialog_game_all_to_main_is_zero);

                                String showMessage = result.first.getError().getMessage().equals(nothingToMoveText) ?
                                        nothingToMoveText : context.getString(R.string.fast_trans_dialog_trains_fail);

                                listener.showMessageDialog(showMessage, false);
                                break;
                            // Unlike TransferGamePoint, SC1216 here shows the system-busy text.
                            case SC1216:
                                listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_system_busy), false);
                                break;
                            case SC1217:
                                listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_maintain), false);
                                break;
                            case SC1222:
                                listener.showMessageDialog(result.first.getError().getMessage(), false, new SimpleMessageDialog.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(boolean ok) {
                                        dismiss();
                                    }
                                });
                                break;
                            default:
                                listener.onStatusCode(statusCode, result.first.getError().getMessage());
                                break;
                        }
                    }
                    resetBtnStatus();
                });
            }

            if (result.second != null) {
                ((Activity) context).runOnUiThread(() -> {
                    tvInputAmount.setText("");
                    getPoint(false);
                    if (isShowing()){
                        listener.showMessageDialog(context.getString(R.string.fast_trans_dialog_trans_success), false);
                    }
                });
            }
        }).fail(result -> ((Activity) context).runOnUiThread(() -> {
            TSErrorUtil.onTaskFailureKU(ApiFailure.ApiTransferGameAllPointToMain, result, false, true);
        }));
    }

    /**
     * Loads the gift balance into tvFree. After a non-logout error response or a failure, it keeps
     * the loading image visible and tries again 60000 ms later, but only while the dialog is
     * showing and the cached switch is on. A successful load does not schedule another call.
     */
    private void getGiftPoint() {

        tsApi.KUApiGetAnchorBalance().done((Pair<ErrorResp, DataResp<GetAnchorBalanceResp>> result) -> {
            // Skips the UI update when context is null, because the cast below would fail.
            if (context == null){
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                if (result.first != null) {
                    if (!checkLogoutStatus(result.first.getError().getCode())) {
                        if (tvFree != null) {
                            tvFree.setText("");
                            tvFree.setVisibility(View.GONE);
                        }
                        if (imgGiftLoading != null) {
                            imgGiftLoading.setVisibility(View.VISIBLE);
                            // postDelayed on the image view schedules the retry, and the isShowing
                            // check stops the retry chain once the dialog is dismissed.
                            imgGiftLoading.postDelayed(() -> {
                                if (isShowing() && KuCache.getInstance().isPlatformTransfer()) {
                                    getGiftPoint();
                                }
                            }, 60000);
                        }
                    }
                }


                if (result.second != null) {
                    if (imgGiftLoading != null) {
                        imgGiftLoading.setVisibility(View.GONE);
                    }
                    if (tvFree != null) {
                        DecimalFormat df = new DecimalFormat("#,###");
                        // The amount is cut to an int before formatting. For example, 1234.9
                        // becomes 1234 and is shown as "1,234".
                        String freeText = df.format(result.second.getData().getAnchorBalanceAmount().intValue());
                        tvFree.setText(freeText);
                        tvFree.setVisibility(View.VISIBLE);
                    }
                }
            });
        }).fail(result -> {
            if (context == null) {
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                TSErrorUtil.onTaskFailureKU(ApiFailure.ApiGetBalance, result, false, true);
                if (tvFree != null) {
                    tvFree.setText("");
                    tvFree.setVisibility(View.GONE);
                }

                if (imgGiftLoading != null) {
                    imgGiftLoading.setVisibility(View.VISIBLE);
                    imgGiftLoading.postDelayed(() -> {
                        if (isShowing() && KuCache.getInstance().isPlatformTransfer()) {
                            getGiftPoint();
                        }
                    }, 60000);
                }
            });

        });
    }

    /**
     * Asks the server whether platform transfers are enabled and decides what the dialog shows.
     * When enabled it loads the balances and gift, which shows the dialog once the balances
     * arrive. When disabled it shows the maintenance panel at once.
     */
    private void checkPlatfromTransferSwitch() {
        tsApi.KUApiGetMemberPlatfromTransferSwitch().done((Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>> result) -> {
            if (context == null){
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                // On a non-logout error response the cached switch is used instead. On a logout
                // code the dialog is only shown, so the logout panel set by checkLogoutStatus
                // becomes visible.
                if (result.first != null) {
                    if (!checkLogoutStatus(result.first.getError().getCode())) {
                        if (KuCache.getInstance().isPlatformTransfer()) {
                            getPoint(true);
                            getGiftPoint();
                        } else {
                            if (!isShowing()){
                                super.show();
                            }
                            listener.dismissLoading();
                        }
                    }else {
                        if (!isShowing()){
                            super.show();
                        }
                    }
                }

                if (result.second != null) {
                    // Caches the server's switch, which show() and the gift retry read on later
                    // calls.
                    KuCache.getInstance().setMemberPlatfromTransferSwitch(result.second.getData());
                    // The comparison ignores case, so "true" or "True" both count as enabled, and
                    // any other value shows maintenance.
                    if (result.second.getData().getIsEnable().toUpperCase().equals("TRUE")) {
                        llMaintain.setVisibility(View.GONE);
                        llTransfer.setVisibility(View.VISIBLE);
                        getPoint(true);
                        getGiftPoint();

                    } else {
                        llMaintain.setVisibility(View.VISIBLE);
                        llTransfer.setVisibility(View.GONE);

                        if (!isShowing()){
                            super.show();
                        }
                        listener.dismissLoading();
                    }
                }
            });

        }).fail(result -> {
            if (context == null) {
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                TSErrorUtil.onTaskFailureKU(ApiFailure.ApiGetMemberPlatfromTransferSwitch, result, false, true);
                if (KuCache.getInstance().isPlatformTransfer()) {
                    getPoint(true);
                    getGiftPoint();
                } else {
                    if (!isShowing()){
                        super.show();
                    }
                    listener.dismissLoading();
                }
            });
        });
    }

    /**
     * Callback contract for the dialog's host. The host shows and dismisses message dialogs,
     * handles status codes the dialog does not map itself, shows and hides the loading indicator,
     * and refreshes member info when the dialog closes.
     */
    public interface OnDialogListener {
        void showMessageDialog(String message, boolean hasNegative);

        void showMessageDialog(String message, boolean hasNegative, SimpleMessageDialog.OnDialogClickListener listener);

        void dismissMessageDialog();

        void onStatusCode(StatusCode statusCode, String msg);

        void updateMemberInfo();

        void showLoading();

        void dismissLoading();

    }
}
