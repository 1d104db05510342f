/*
 * Abstract base for deposit-amount screens that wires a numeric amount field to its keyboard, bank
 * picker, limit hint, bonus banner and validation popup. initBaseView finds the views, reads the
 * cached per-type limits into minDepositAmount/maxDepositAmount and installs a TextWatcher that
 * trims the input and then enables or disables the submit button. onViewCreated must run after
 * initBaseView, because it relies on rvTerms and hasBankSelector, and it builds the alert popup
 * that the watchers dismiss and show. onResume then fills the terms list once per instance. The
 * deposit type is held as a static string, and most branches compare it with fixed type numbers
 * through isThisDepositType.
 */
package net.ku.ku.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.deposit.adapter.BankTypeAdapter;
import net.ku.ku.activity.deposit.adapter.TermsAdapter;
import net.ku.ku.activity.deposit.fragment.DepositFragment;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.dialog.NewsDialog;
import net.ku.ku.module.ts.TSCalculatorKeyboardView;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.KuRegexUtil;
import net.ku.ku.util.android.KeyboardVIew;

public abstract class BaseDepositFragment extends BaseFragment {

    /**
     * Bundle keys that onCreate reads into the three static type fields below.
     */
    protected static final String STR_FUNCTION_TYPE = "FUNCTION_TYPE";
    protected static final String STR_CASH_FLOW_TYPE = "CASH_FLOW_TYPE";
    protected static final String STR_DEPOSIT_TYPE = "DEPOSIT_TYPE";

    protected BaseFragment.OnFragmentInteractionListener mListener;

    /**
     * Static, so every instance of every subclass shares one value, and the fragment whose
     * onCreate ran last decides it.
     */
    protected static int FUNCTION_TYPE;
    protected static int CASH_FLOW_TYPE;
    /**
     * The deposit type as decimal text, such as "7", compared by isThisDepositType and parsed back
     * to an int for the limit lookup.
     */
    protected static String DEPOSIT_TYPE = "";
    protected RecyclerView rvTerms;
    protected AppCompatButton btnSubmit;
    // Terms 只需要被初始化一次.
    private boolean addTerms;

    protected KuKeyboardTextView tvDepositAmount;
    protected KeyboardVIew softKeyboard;
    protected TSCalculatorKeyboardView calculatorKeyboard;

    /**
     * The default lower bound of 0 lasts only until a matching cached limit entry replaces it in
     * initBaseView.
     */
    protected BigDecimal minDepositAmount = new BigDecimal(0);
    /**
     * A maximum of zero or less, or one whose intValue is 0, is treated throughout as having no
     * upper bound.
     */
    protected BigDecimal maxDepositAmount = new BigDecimal(99999999);

    protected LinearLayout llDepositBouns;
    protected TextView tvDepositBounsContent;

    // BankSelector
    protected boolean hasBankSelector;
    /**
     * Set by a bank pick whose item has start, end and message, cleared on each new pick, and it
     * blocks the submit button in the bank-selector watcher.
     */
    protected boolean isBankMaintain;

    protected TextView tvBankType;
    protected RecyclerView rvBankType;
    protected Dialog bankDialog;
    protected NewsDialog bankMaintainDialog;
    protected BankTypeAdapter bankTypeAdapter;

    /**
     * The payment ID of the picked bank. An empty string keeps the bank-selector watcher from
     * enabling submit.
     */
    protected String bankTypeNo;
    protected GetPaymentResItem selectedPaymentItem;

    // 提示字串
    protected PopupWindow alertPopupWindow;
    protected TextView tvAlertPopupContent;

    /**
     * Must run before onViewCreated, which reads rvTerms and hasBankSelector to set up the terms
     * list and bank dialog.
     */
    protected void initBaseView(View view, boolean hasBankSelector) {
        this.hasBankSelector = hasBankSelector;
        KuCache kuCache = KuCache.getInstance();
        rvTerms = view.findViewById(R.id.rvTerms);

        tvDepositAmount = view.findViewById(R.id.tvDepositAmount);

        // Type 7 uses the calculator keyboard, and every other type uses the plain soft keyboard,
        // both under the same view id, so later code branches on the type again to pick the one
        // that was found.
        if (isThisDepositType(7)) {
            calculatorKeyboard = view.findViewById(R.id.softKeyboard);
        } else {
            softKeyboard = view.findViewById(R.id.softKeyboard);
        }

        btnSubmit = view.findViewById(R.id.btnSubmit);
        // Submit starts disabled, and only the amount watcher or a subclass turns it on.
        setBtnSubmitEnable(false);

        // init 優惠區塊 view / Data
        llDepositBouns = view.findViewById(R.id.llDepositBouns);
        tvDepositBounsContent = view.findViewById(R.id.tvDepositBounsContent);

        // 有銀行可選
        if (hasBankSelector) {

            tvBankType = view.findViewById(R.id.tvBankType);
            // 銀行選單
            bankMaintainDialog = new NewsDialog(getContext());
            bankDialog = new Dialog(getContext());
            bankDialog.setContentView(R.layout.dialog_bank_type);
            rvBankType = bankDialog.findViewById(R.id.rvBankType);

            // Watcher for screens with a bank picker. Besides the amount range, it requires a
            // picked bank and no maintenance notice.
            tvDepositAmount.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String money = s.toString();
                    // Removes one leading "0" or "." per change, so "05" becomes "5" and ".5"
                    // becomes "5".
                    if (money.startsWith("0") || money.startsWith(".")) {
                        if (s.length() > 0) {
                            tvDepositAmount.setText(money.substring(1));
                        } else {
                            tvDepositAmount.setText("");
                        }
                    }

                    processDecimalPoint(money);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For types other than 1, 6, 20 and 21, any edit resets the picked bank and
                    // its label to the "select" text, so the check below sees an empty bank number
                    // for those types.
                    if (!isThisDepositType(1) &&
                            !isThisDepositType(6) &&
                            !isThisDepositType(20) &&
                            !isThisDepositType(21)) {
                        // 要記得清掉不能充值的銀行
                        bankTypeNo = "";
                        tvBankType.setText(R.string.deposit_web_select);
                    }
                    if (s.length() > 0) {
                        tvDepositAmount.setTextSize(30);
                        tvDepositAmount.setTypeface(null, Typeface.BOLD);
                        BigDecimal deposit = new BigDecimal(s.toString());
                        // Enabled only when min ≤ amount and (max ≤ 0 or amount ≤ max), with no
                        // maintenance flag and a bank number present. For example, with min 100
                        // and max 0, 50 stays disabled and 150 is enabled.
                        if (deposit.compareTo(getMinDepositAmount()) >= 0 && (
                                getMaxDepositAmount().compareTo(BigDecimal.ZERO) <= 0 ||
                                        deposit.compareTo(getMaxDepositAmount()) <= 0) &&
                                !isBankMaintain && !bankTypeNo.equals("")) {
                            setBtnSubmitEnable(true);
                        } else {
                            setBtnSubmitEnable(false);
                        }
                        // 顯示提示文字
                        checkShowAlertPopupWindow();
                    } else {
                        setBtnSubmitEnable(false);
                        tvDepositAmount.setTextSize(20);
                        tvDepositAmount.setTypeface(null, Typeface.NORMAL);
                        // An empty field hides the popup, so the range alert disappears once the
                        // amount is cleared.
                        alertPopupWindow.dismiss();
                    }
                }
            });
        } else {
            tvDepositAmount.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String money = s.toString();
                    if (money.startsWith("0") || money.startsWith(".")) {
                        if (s.length() > 0) {
                            tvDepositAmount.setText(money.substring(1));
                        } else {
                            tvDepositAmount.setText("");
                        }
                    }

                    processDecimalPoint(money);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trailing dots are stripped first, so "12." parses as 12, and a lone "."
                    // becomes empty.
                    String money = s.toString();
                    money = formatTvDepositAmount(money);

                    if (tvDepositAmount.getText().length() > 0) {
                        tvDepositAmount.setTextSize(30);
                        tvDepositAmount.setTypeface(null, Typeface.BOLD);
                        BigDecimal deposit = new BigDecimal(money);
                        // Unlike the bank path, this reads the fields directly instead of the
                        // overridable getters, and it treats a max whose intValue is 0 as
                        // unbounded.
                        if (deposit.compareTo(minDepositAmount) >= 0 && (
                                deposit.compareTo(maxDepositAmount) <= 0 ||
                                        maxDepositAmount.intValue() == 0)) {
                            setBtnSubmitEnable(true);
                        } else {
                            setBtnSubmitEnable(false);
                        }
                        // 顯示提示文字
                        checkShowAlertPopupWindow();
                    } else {
                        setBtnSubmitEnable(false);
                        tvDepositAmount.setTextSize(20);
                        tvDepositAmount.setTypeface(null, Typeface.NORMAL);
                        alertPopupWindow.dismiss();
                    }
                }
            });
        }

        // 存款金額範圍
        for (MemberCashFlowLimitResp limitListInfo : kuCache.getMemberCashFlowLimitList()) {
            if (limitListInfo.getDepositType() == Integer.parseInt(DEPOSIT_TYPE)) {
                minDepositAmount = limitListInfo.getLowlimitAmount();
                maxDepositAmount = limitListInfo.getHighlimitAmount();
                break;
            }
        }
        String depositHint;
        // With no ceiling the hint uses the "more than" text with the minimum. Otherwise it shows
        // the range, for example "100 ∼ 50000".
        if (maxDepositAmount.intValue() == 0) {
            depositHint = String.format(getString(R.string.deposit_more_than_amount_hint), getMinDepositAmount());
        } else {
            depositHint = minDepositAmount + " \u223c " + maxDepositAmount;
        }
        // Types 22 and 24 count as crypto, and their hint gets the token-type label appended.
        if (isCryptoType()) {
            depositHint = depositHint + " " + AppApplication.applicationContext.getString(R.string.deposit_token_type);
        }
        tvDepositAmount.setHint(depositHint);

        // 綁定鍵盤跟tvDepositAmount
        if (isThisDepositType(7)) {
            calculatorKeyboard.bindView(tvDepositAmount);
        } else {
            softKeyboard.bindView(tvDepositAmount);
        }

        // 當線上支付出現客端優惠提示
        if (kuCache.getDepositBounsSettingPersonal() && DepositFragment.isHasBouns(DEPOSIT_TYPE)) {
            llDepositBouns.setVisibility(View.VISIBLE);
            String limitAmount = kuCache.getDepositSetting(DEPOSIT_TYPE).getLimitAmount();
            int limitDayCount = kuCache.getDepositSetting(DEPOSIT_TYPE).getLimitDayCount();
            String bonusAmount = kuCache.getDepositSetting(DEPOSIT_TYPE).getBonusAmount();
            // No amount or day limit uses text d, which is the only case without the renew
            // sentence.
            if (limitAmount.equals("0") && limitDayCount == 0) {
                String bonusText = String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_d), bonusAmount + "%");
                tvDepositBounsContent.setText(Html.fromHtml(bonusText));
            } else if (limitAmount.equals("0") && limitDayCount != 0) {
                String bonusText = String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_b), bonusAmount + "%", limitDayCount);
                bonusText += AppApplication.applicationContext.getString(R.string.deposit_wechat_renew);
                tvDepositBounsContent.setText(Html.fromHtml(bonusText));
            } else if (!limitAmount.equals("0") && limitDayCount == 0) {
                String bonusText = String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_c), bonusAmount + "%", limitAmount);
                bonusText += AppApplication.applicationContext.getString(R.string.deposit_wechat_renew);
                tvDepositBounsContent.setText(Html.fromHtml(bonusText));
            } else if (!limitAmount.equals("0") && limitDayCount != 0) {
                String bonusText = String.format(AppApplication.applicationContext.getString(R.string.deposit_wechat_offer_content_a), bonusAmount + "%", limitDayCount, limitAmount);
                bonusText += AppApplication.applicationContext.getString(R.string.deposit_wechat_renew);
                tvDepositBounsContent.setText(Html.fromHtml(bonusText));
            }
        }
    }

    /**
     * Keeps at most one dot and two decimals. "1.2.3" has two dots and is cut at the last one to
     * "1.2". "12.345" has a three-digit fraction, so it is cut at dot index 2 + 3 = 5 to "12.34".
     */
    private void processDecimalPoint(String money) {
        if (KuRegexUtil.appearNumber(money, "\\.") >= 2) {
            int lastDotIndex = money.lastIndexOf(".");
            tvDepositAmount.setText(money.substring(0, lastDotIndex));
        } else if (money.split("\\.").length >= 2 &&
                money.split("\\.")[1].length() > 2) {
            int indexOfDecimalPoint = money.indexOf('.');
            indexOfDecimalPoint += 3;
            tvDepositAmount.setText(money.substring(0, indexOfDecimalPoint));
        }
    }

    /**
     * The SRC color filter replaces the background color with blue or grey. Clickability is
     * toggled instead of enabled state, so the button still shows as enabled to the view system.
     */
    protected void setBtnSubmitEnable(boolean isEnable) {
        if (isEnable) {
            btnSubmit.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.color_45b5d9), PorterDuff.Mode.SRC);
            btnSubmit.setClickable(true);
        } else {
            btnSubmit.getBackground().setColorFilter(ContextCompat.getColor(getContext(),
                    R.color.color_BBB), PorterDuff.Mode.SRC);
            btnSubmit.setClickable(false);
        }
    }

    /**
     * Strips trailing dots recursively, so "12.." becomes "12." and then "12". Text without a dot
     * is returned unchanged.
     */
    private String formatTvDepositAmount(String money) {
        // 只有 . 時回傳空字串, 結尾的 . 會被逐一去掉
        if (money.equals(".")) {
            money = "";
        } else {
            if (money.contains(".")) {
                if (money.charAt(money.length() - 1) == '.') {
                    money = money.substring(0, money.length() - 1);
                    money = formatTvDepositAmount(money);
                }
            }
        }

        return money;
    }

    /**
     * Compares as text, so a DEPOSIT_TYPE of "7" matches 7.
     */
    private boolean isThisDepositType(int targetDepositType) {
        if (DEPOSIT_TYPE.equals(String.valueOf(targetDepositType))) {
            return true;
        }
        return false;
    }

    // 是否是Crypto充值類型
    private boolean isCryptoType() {
        return isThisDepositType(22) || isThisDepositType(24);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing int key in the Bundle yields 0, so DEPOSIT_TYPE becomes "0" in that case.
        if (getArguments() != null) {
            FUNCTION_TYPE = getArguments().getInt(STR_FUNCTION_TYPE);
            CASH_FLOW_TYPE = getArguments().getInt(STR_CASH_FLOW_TYPE);
            DEPOSIT_TYPE = getArguments().getInt(STR_DEPOSIT_TYPE) + "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and the addTerms flag inside setTerms keeps the terms from being
        // added more than once.
        setTerms();
    }

    /**
     * Returns before setting the flag when the list or its adapter is missing, so a later resume
     * tries again. The adapter is cast to TermsAdapter without a check, so subclasses must set one
     * of that type before resuming.
     */
    private void setTerms() {
        if (rvTerms == null) return;
        if (rvTerms.getAdapter() == null) return;
        RecyclerView.Adapter termsAdapter = rvTerms.getAdapter();
        if (addTerms) return;
        if (KuCache.getInstance().isUploadOpen()) {
            // While upload is open, type 14 adds the upload tip with an extra argument of 2, the
            // listed types add nothing, and every other type adds the plain upload tip.
            if (isThisDepositType(14)) {
                ((TermsAdapter) termsAdapter).addTerm(AppApplication.applicationContext.getResources().getString(R.string.deposit_upload_tip), 2);
            } else if (isThisDepositType(19) ||
                    isThisDepositType(1) ||
                    isThisDepositType(8) ||
                    isThisDepositType(20) ||
                    isThisDepositType(5) ||
                    isThisDepositType(21) ||
                    isThisDepositType(9) ||
                    isThisDepositType(6) ||
                    isThisDepositType(23)) {
                // 註記不需要新增自己建的提示。
            } else {
                ((TermsAdapter) termsAdapter).addTerm(AppApplication.applicationContext.getResources().getString(R.string.deposit_upload_tip));
            }
        }
        if (isCryptoType()) {
            ((TermsAdapter) termsAdapter).addTerm(AppApplication.applicationContext.getResources().getString(R.string.withdrawals_terms_four));
        }
        // Crypto types get the crypto term above instead of the bonus term.
        if (DepositFragment.isHasBouns(DEPOSIT_TYPE) && !isCryptoType()) {// 有優惠
            ((TermsAdapter) termsAdapter).addTerm(getContext().getString(R.string.deposit_bonus_term));
        }
        addTerms = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rvTerms is set in initBaseView, so the layout manager is attached here only if that ran
        // first.
        if (rvTerms != null) {
            rvTerms.setHasFixedSize(true);
            rvTerms.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        if (hasBankSelector) {
            initBankDialog();
        }
        // Builds the popup that the amount watchers dismiss and show, so it has to exist before
        // the user edits the amount.
        initAlertPopupWindow();
    }

    /**
     * rvBankType exists only when initBaseView ran with a bank selector, and otherwise nothing is
     * set up.
     */
    protected void initBankDialog() {
        if (rvBankType != null) {
            rvBankType.setHasFixedSize(true);
            rvBankType.setLayoutManager(new LinearLayoutManager(getContext()));
            tvBankType.setText(R.string.deposit_web_select);
            bankTypeAdapter = new BankTypeAdapter(new BankTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GetPaymentResItem item) {
                    // The maintenance flag is cleared before the new item is checked below, so
                    // only the latest pick counts.
                    isBankMaintain = false;
                    selectedPaymentItem = item;
                    // The amount is cleared before the new bank number is stored, so the user must
                    // type the amount again, and it is checked against the new bank.
                    tvDepositAmount.setText("");
                    tvBankType.setText(item.getDescription());
                    bankTypeNo = item.getPaymentID();
                    bankDialog.dismiss();

                    // For types 1, 6, 20 and 21 the hint is rewritten from the current limits.
                    // This uses an exact compareTo against zero for the no-ceiling case, where
                    // initBaseView uses intValue.
                    if (isThisDepositType(1) || isThisDepositType(6) ||
                            isThisDepositType(20) || isThisDepositType(21)) {
                        if (item.getPaymentID().equals("")) {// 不在選定的緊急入款銀行內
                            bankTypeNo = "";
                        }
                        if (maxDepositAmount.compareTo(BigDecimal.ZERO) == 0) {
                            tvDepositAmount.setHint(String.format(AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_hint), minDepositAmount.toString()));
                        } else {
                            tvDepositAmount.setHint(minDepositAmount + " \u223c " + maxDepositAmount);
                        }
                        String[] arrTerms = AppApplication.applicationContext.getResources().getStringArray(R.array.deposit_web_terms_a);
                        // Type 1 replaces the whole terms list with the string array and re-adds
                        // the bonus term when the type has a bonus.
                        if (isThisDepositType(1)) {
                            RecyclerView.Adapter rvTermAdapter = rvTerms.getAdapter();
                            if (rvTermAdapter instanceof TermsAdapter) {
                                TermsAdapter termsAdapter = (TermsAdapter) rvTermAdapter;
                                termsAdapter.setDataList(arrTerms);
                                if (DepositFragment.isHasBouns(DEPOSIT_TYPE)) {// 有優惠
                                    termsAdapter.addTerm(getContext().getString(R.string.deposit_bonus_term));
                                }
                            }
                        }
                    }

                    // An item with start time, end time and message is treated as under
                    // maintenance. The dialog is skipped when the first four characters match the
                    // "other banks maintain" prefix, but the flag is still set, which keeps submit
                    // disabled.
                    if (item.getEndTime() != null && item.getStartTime() != null && item.getMaintainMessage() != null) {
                        String messagePrefix = item.getMaintainMessage().substring(0, 4);
                        if (!messagePrefix.equals(getString(R.string.deposit_other_banks_maintain))) {
                            bankMaintainDialog.setTitleAndContentWithoutHTML(R.string.deposit_web_dialog_title,
                                    item.getMaintainMessage());
                            bankMaintainDialog.show();
                        }
                        isBankMaintain = true;
                    }
                }
            });
            rvBankType.setAdapter(bankTypeAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps the fragment from holding a reference to the old
        // host.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null-checked because the popup is created only in onViewCreated. Dismissing here keeps
        // it from showing while the fragment is paused.
        if (alertPopupWindow != null) {
            alertPopupWindow.dismiss();
        }
    }

    /**
     * Transparent background, no outside touch dismissal and wrap-content size. The content is set
     * later through tvAlertPopupContent.
     */
    protected void initAlertPopupWindow() {
        View popupView = View.inflate(getContext(), R.layout.window_alert_popup, null);
        alertPopupWindow = new PopupWindow(getContext());
        alertPopupWindow.setContentView(popupView);
        tvAlertPopupContent = popupView.findViewById(R.id.tvAlertPopupContent);
        alertPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertPopupWindow.setOutsideTouchable(false);
        alertPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        alertPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Re-validates the current text, shows a red alert above the field for a bad amount, and
     * resets the text to black for a good one.
     */
    private void checkShowAlertPopupWindow() {
        String money = formatTvDepositAmount(tvDepositAmount.getText().toString());
        if (tvDepositAmount.getText().length() > 0) {
            BigDecimal deposit = new BigDecimal(money);
            // Any earlier alert is dismissed first, so at most one is shown and a valid amount
            // leaves none.
            alertPopupWindow.dismiss();
            // Passes when min ≤ amount ≤ max, or when max ≤ 0. In the second case the first branch
            // still catches amounts below the minimum.
            if (deposit.compareTo(getMinDepositAmount()) >= 0 && deposit.compareTo(getMaxDepositAmount()) <= 0
                    || getMaxDepositAmount().compareTo(BigDecimal.ZERO) <= 0) {
                if (getMaxDepositAmount().intValue() == 0 && deposit.compareTo(getMinDepositAmount()) < 0) {
                    setBtnSubmitEnable(false);
                    String alertString = String.format(getString(R.string.deposit_more_than_amount_tip_a), getMinDepositAmount());
                    tvAlertPopupContent.setText(alertString);
                    // The vertical offset lifts the drop-down above the field. For a 120 px field
                    // and 20 dp equal to 60 px, the offset is −180, so the popup's top sits 60 px
                    // above the field's top.
                    PopupWindowCompat.showAsDropDown(alertPopupWindow, tvDepositAmount, 0,
                            -(tvDepositAmount.getHeight() + AppApplication.convertDpToPixel(getContext(), 20)), Gravity.START);
                    tvDepositAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF0000));
                } else if (isThisDepositType(7)) {
                    if (!KuRegexUtil.checkTwoDecimalPlaces(money)) {
                        showTwoDecimalPlacesTip();
                        setBtnSubmitEnable(false);
                    } else if (new BigDecimal(money.split("\\.")[1]).compareTo(BigDecimal.ZERO) == 0) {
                        showTwoDecimalPlacesTip();
                        setBtnSubmitEnable(false);
                    } else {
                        tvDepositAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                    }
                } else {
                    tvDepositAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
            } else {
                setBtnSubmitEnable(false);
                // The out-of-range alert always shows both bounds, for example "Amount 100 ∼
                // 50000".
                String alertString = getString(R.string.deposit_amount) + " " + getMinDepositAmount() + " \u223c " + getMaxDepositAmount();
                tvAlertPopupContent.setText(alertString);
                PopupWindowCompat.showAsDropDown(alertPopupWindow, tvDepositAmount, 0,
                        -(tvDepositAmount.getHeight() + AppApplication.convertDpToPixel(getContext(), 20)), Gravity.START);
                tvDepositAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF0000));
            }
        }
    }

    /**
     * Shares the popup and offset with the range alerts and colors the amount red.
     */
    private void showTwoDecimalPlacesTip() {
        PopupWindowCompat.showAsDropDown(alertPopupWindow, tvDepositAmount, 0,
                -(tvDepositAmount.getHeight() + AppApplication.convertDpToPixel(getContext(), 20)), Gravity.START);
        tvAlertPopupContent.setText(R.string.deposit_two_decimal_places_tip);
        tvDepositAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF0000));
    }

    /**
     * Subclasses may override these bounds, and the bank-selector watcher, the "more than" hint
     * and the alert popup read through them.
     */
    protected BigDecimal getMinDepositAmount() {
        return minDepositAmount;
    }

    protected BigDecimal getMaxDepositAmount() {
        return maxDepositAmount;
    }

    /**
     * For types other than 7 the listener goes to the soft keyboard's confirm key. For type 7 the
     * calculator keyboard is bound to the amount field instead.
     */
    public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
        if (isThisDepositType(7)) {
            calculatorKeyboard.bindView(tvDepositAmount);
        } else {
            softKeyboard.setConfirmClickListener(confirmClickListener);
        }
    }

    /**
     * Opens the web deposit dialog only when the host is MainActivityKt. Any other context does
     * nothing.
     */
    public void showDepositDialog(String url) {
        if (getContext() instanceof MainActivityKt) {
            ((MainActivityKt) getContext()).showWebDepositDialog(url);
        }
    }
}
