/*
 * A betting dialog for one selection. It shows the odds, handicap, limits and balance from a
 * BetInfo, and lets the user enter a stake with a bound soft keyboard or quick-add buttons before
 * submitting it through TSApi. Construction runs startInit, then initView, then setBetInfoData,
 * which paints every label and starts an 11-second countdown. When the countdown finishes, the
 * dialog fetches a fresh BetInfo, using the "Single" endpoints when typeNumber is null or empty
 * and the "More" endpoints otherwise, and repaints through doBetInfo. A rate-change answer to a
 * bet jumps straight into that same refresh. The fields betInfo, pl and isAutoReceive are shared
 * by these paths, and the first cart entry in TSGamesDataCenter is rewritten on each repaint.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.api.response.BetInfo;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.value.PlayTypeSingle;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.view.TSKeyboardView;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

public class TSGameInfoDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request codes that doBetInfo switches on to decide whether a server answer repaints the
     * dialog, opens the success flow or shows an error.
     */
    private static final int REQUEST_UPDATE_BETINFO = 0x01;
    private static final int REQUEST_BET_SUCCESS = 0x02;
    private static final int REQUEST_PL_UPDATE = 0x03;
    private static final int REQUEST_ERROR = 0x04;
    private LinearLayout linearTsGameInfoMaxLimit;
    private Context context;
    private BetInfo betInfo;
    /**
     * pl is the rate string sent with bet and refresh calls, and setBetInfoData overwrites it from
     * each new BetInfo. pk seeds tvTsGameInfoRate1. A non-empty typeNumber routes every call to
     * the "More" API variants.
     */
    private String pl, pk, typeNumber;
    /**
     * rf3 is stored as the tag of tvTsGameInfoRate1, and updatePl compares that tag against
     * BetInfo.getS_StrongWeakTeam().
     */
    private String betTeam, rf3;
    private AppCompatTextView tvTsGameInfoTitle, tvTsGameInfoCountDown, tvTsGameInfoAllianceTitle, tvTsGameInfoTeamName, tvTsGameInfoBetType, tvTsGameInfoRate1, tvTsGameInfoRate2, tvTsGameInfoBetLimit, tvTsGameInfoCanWin, tvTsGameInfoMaxLimit, tvTsGameInfoBalance, tvTsGameInfoAmountAdd10, tvTsGameInfoAmountAdd100, tvTsGameInfoAmountAdd1000, tvTsGameInfoAmountAdd500;
    /**
     * Stake input fed by softKeyboard and the quick-add buttons; its TextWatcher clamps the value
     * and recomputes the possible winnings.
     */
    private KuKeyboardTextView tvTsGameInfoBetAmount;
    private TSKeyboardView softKeyboard;
    private LinearLayout llChkTsGameInfoAutoReceive, llChkTsGameInfoSetDefaultAmount;
    private AppCompatImageView imgChkTsGameInfoAutoReceive, imgChkTsGameInfoSetDefaultAmount;
    private AppCompatButton btnTsDialogGameInfoSubmit;
    // 自動接受最新賠率
    private boolean isAutoReceive = false, isSetDefaultAmount = false;
    /**
     * Limits the checkbox icon setup and the default-amount prefill in setBetInfoData to the first
     * fill, so later refreshes keep what the user changed.
     */
    private boolean isFirstTimeInit = true;
    private TSGamesDataCenter tsGamesDataCenter;
    private TSOddsDetail oddsDetail;
    private OnDialogListener listener;
    private TSApi tsApi;
    /**
     * Set only from a successful bet response; showSuccessDialog reads it to pick and fill the
     * result dialog.
     */
    private BetInfo betResultInfo;
    private TSDefaultErrorDialog errorDialog;
    /**
     * At least one integer digit and two to three decimals, e.g. 1.9 gives "1.90" and 1.23456
     * gives "1.235".
     */
    private DecimalFormat df = new DecimalFormat("##0.00#");
    private OnDialogDismissListener dialogDismissListener;
    /**
     * Set to true just before dismiss() when the server returns an error; checkShowNoGame passes
     * its negation to the dismiss listener.
     */
    private boolean dismissByError = false;
    /**
     * Runs 11 s with a tick every second. setBetInfoData calls start() on each fill, and onFinish
     * asks the server for fresh bet data.
     */
    private CountDownTimer timer = new CountDownTimer(11000, 1000) {
        @Override
        public void onTick(long l) {
            // Whole seconds left, truncated, e.g. 10999 ms shows "10". Once the dialog is hidden,
            // the timer cancels itself instead of touching the view.
            if (isShowing()) tvTsGameInfoCountDown.setText(String.valueOf(l / 1000));
            else cancel();
        }

        @Override
        public void onFinish() {
            // No refresh for a dialog that is no longer on screen.
            if (!isShowing()) return;
            // Single-bet refresh: it sends the handicap and rate of the current betInfo, plus the
            // numeric play type that PlayTypeSingle maps from oddsDetail.getPlay().
            if (typeNumber == null || typeNumber.isEmpty()) {
                tsApi.TSApiGetBetSingle(oddsDetail.getBt(), oddsDetail.getId(), betTeam, betInfo.getS_Handicap(),
                        betInfo.getDec_BetPl().toString(),
                        "" + (PlayTypeSingle.getEnum(oddsDetail.getPlay())).getValue(),
                        oddsDetail.getBte(), oddsDetail.getRf3(), isAutoReceive)
                        .done(resp -> ((Activity) context).runOnUiThread(() -> {
                            // A response without BetInfo changes nothing, and setBetInfoData is
                            // not reached, so the countdown is not started again.
                            if (resp.getBetInfo() != null) {
                                // "success" adopts the new BetInfo and repaints. The rate-change
                                // message also adopts it; doBetInfo ignores its second argument
                                // for REQUEST_UPDATE_BETINFO, so both branches only repaint.
                                if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals("success")) {
                                    betInfo = resp.getBetInfo();
                                    doBetInfo(REQUEST_UPDATE_BETINFO, null);
                                } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                    betInfo = resp.getBetInfo();
                                    doBetInfo(REQUEST_UPDATE_BETINFO, resp.getBetInfo());
                                } else {
                                    // Any other error name is shown in the error dialog, marked as
                                    // an error dismissal, and the dialog closes.
                                    doBetInfo(REQUEST_ERROR, resp.getBetInfo());
                                    dismissByError = true;
                                    dismiss();
                                }
                            }
                        }))
                        .fail(e -> {
                            // On failure the error is reported and the dialog repaints from the
                            // old betInfo; that repaint calls timer.start() again, so another
                            // refresh follows.
                            e.printStackTrace();
                            Constant.LOGGER_TS.error("TSApiGetBetSingle Fail: {}", e.getMessage());
                            ((Activity) context).runOnUiThread(() -> {
                                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetSingle, e, false, false);
                                setBetInfoData();
                            });
                        });
            } else {
                // Multi variant: it sends typeNumber and the current pl in place of the handicap,
                // rate and play type that the single call uses.
                tsApi.TSApiGetBetMore(oddsDetail.getBt(), oddsDetail.getId(), betTeam,
                        typeNumber, pl, isAutoReceive)
                        .done(resp -> ((Activity) context).runOnUiThread(() -> {
                            // Same three-way handling as the single refresh: repaint on success or
                            // rate change, otherwise show the error and close.
                            if (resp.getBetInfo() != null) {
                                if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals("success")) {
                                    betInfo = resp.getBetInfo();
                                    doBetInfo(REQUEST_UPDATE_BETINFO, null);
                                } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                    betInfo = resp.getBetInfo();
                                    doBetInfo(REQUEST_UPDATE_BETINFO, resp.getBetInfo());
                                } else {
                                    doBetInfo(REQUEST_ERROR, resp.getBetInfo());
                                    dismissByError = true;
                                    dismiss();
                                }
                            }
                        }))
                        .fail(e -> {
                            // Failure handling matches the single path: report, then repaint and
                            // restart the countdown.
                            e.printStackTrace();
                            Constant.LOGGER_TS.error("TSApiGetBetMore Fail: {}", e.getMessage());
                            ((Activity) context).runOnUiThread(() -> {
                                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetMore, e, false, false);
                                setBetInfoData();
                            });
                        });
            }
        }
    };

    /**
     * Single-bet constructor: typeNumber stays null, so the timer and submit use the "Single"
     * endpoints.
     */
    public TSGameInfoDialog(Context context, TSOddsDetail oddsDetail, String betTeam, String pl, String pk, String rf3, BetInfo betInfo, OnDialogListener listener) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.betInfo = betInfo;
        this.oddsDetail = oddsDetail;
        this.betTeam = betTeam;
        this.pl = pl;
        this.pk = pk;
        this.rf3 = rf3;
        this.listener = listener;
        startInit();
    }

    /**
     * Multi-bet constructor: a non-empty typeNumber sends refresh and submit through
     * TSApiGetBetMore and TSApiDoBetMore.
     */
    public TSGameInfoDialog(Context context, TSOddsDetail oddsDetail, String betTeam, String typeNumber, String pl, String pk, String rf3, BetInfo betInfo, OnDialogListener listener) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.betInfo = betInfo;
        this.oddsDetail = oddsDetail;
        this.betTeam = betTeam;
        this.typeNumber = typeNumber;
        this.pl = pl;
        this.pk = pk;
        this.rf3 = rf3;
        this.listener = listener;
        startInit();
    }

    /**
     * The preference flags are read before initView, because setBetInfoData, reached from
     * initView, draws the checkboxes from them. setContentView must come before any findViewById.
     */
    private void startInit() {
        tsGamesDataCenter = TSGamesDataCenter.getInstance();
        tsApi = TSApi.getInstance();
        errorDialog = new TSDefaultErrorDialog(context);
        // Auto-receive defaults to true and the default-amount option to false when nothing is
        // stored yet.
        isAutoReceive = MxSharedPreferences.getSpBoolean(context, Key.TS_AutoReceicve.toString(), true);
        isSetDefaultAmount = MxSharedPreferences.getSpBoolean(context, Key.TS_isSetSingleDefaultAmount.toString(), false);
        setContentView(R.layout.ts_dialog_game_info);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width is the smaller of 80% of the screen width and the 550dp value converted to pixels.
        // For example, if 550dp converts to 1650 px, a 1080 px screen gives 864 px.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.800f) > AppApplication.convertDpToPixel(context, 550) ? AppApplication.convertDpToPixel(context, 550) : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.800f);
        NestedScrollView llDialog = findViewById(R.id.llDialog);
        llDialog.setLayoutParams(layoutParams);
        // Outside-touch cancel is switched on only while initView runs and then off again, so the
        // shown dialog closes with back or the cancel icon but not by tapping outside.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Binds every view and wires the listeners, installs the stake watcher, and seeds both rate
     * labels as the baseline that updatePl compares against. Then it performs the first fill.
     */
    private void initView() {
        tvTsGameInfoTitle = findViewById(R.id.tvTsGameInfoTitle);
        tvTsGameInfoCountDown = findViewById(R.id.tvTsGameInfoCountDown);
        tvTsGameInfoAllianceTitle = findViewById(R.id.tvTsGameInfoAllianceTitle);
        tvTsGameInfoTeamName = findViewById(R.id.tvTsGameInfoTeamName);
        tvTsGameInfoBetType = findViewById(R.id.tvTsGameInfoBetType);
        tvTsGameInfoRate1 = findViewById(R.id.tvTsGameInfoRate1);
        tvTsGameInfoRate2 = findViewById(R.id.tvTsGameInfoRate2);
        tvTsGameInfoBetAmount = findViewById(R.id.tvTsGameInfoBetAmount);
        // The cursor is hidden, and the soft keyboard is bound to this field without being shown.
        tvTsGameInfoBetAmount.setShowCursor(false);
        tvTsGameInfoBetLimit = findViewById(R.id.tvTsGameInfoBetLimit);
        tvTsGameInfoCanWin = findViewById(R.id.tvTsGameInfoCanWin);
        tvTsGameInfoMaxLimit = findViewById(R.id.tvTsGameInfoMaxLimit);
        tvTsGameInfoBalance = findViewById(R.id.tvTsGameInfoBalance);
        imgChkTsGameInfoAutoReceive = findViewById(R.id.imgChkTsGameInfoAutoReceive);
        imgChkTsGameInfoSetDefaultAmount = findViewById(R.id.imgChkTsGameInfoSetDefaultAmount);
        btnTsDialogGameInfoSubmit = findViewById(R.id.btnTsDialogGameInfoSubmit);
        btnTsDialogGameInfoSubmit.setOnClickListener(this);
        tvTsGameInfoAmountAdd10 = findViewById(R.id.tvTsGameInfoAmountAdd10);
        tvTsGameInfoAmountAdd10.setOnClickListener(this);
        tvTsGameInfoAmountAdd10.setOnTouchListener(this);
        tvTsGameInfoAmountAdd100 = findViewById(R.id.tvTsGameInfoAmountAdd100);
        tvTsGameInfoAmountAdd100.setOnClickListener(this);
        tvTsGameInfoAmountAdd100.setOnTouchListener(this);
        tvTsGameInfoAmountAdd500 = findViewById(R.id.tvTsGameInfoAmountAdd500);
        tvTsGameInfoAmountAdd500.setOnClickListener(this);
        tvTsGameInfoAmountAdd500.setOnTouchListener(this);
        tvTsGameInfoAmountAdd1000 = findViewById(R.id.tvTsGameInfoAmountAdd1000);
        tvTsGameInfoAmountAdd1000.setOnClickListener(this);
        tvTsGameInfoAmountAdd1000.setOnTouchListener(this);
        softKeyboard = findViewById(R.id.softKeyboard);
        softKeyboard.bindViewWithoutShowKeyboard(tvTsGameInfoBetAmount);
        tvTsGameInfoBetAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Drops one leading zero per change. Because setText fires this watcher again,
                // "007" becomes "07" and then "7".
                String value = charSequence.toString();
                if (value.startsWith("0")) {
                    if (value.length() > 0) tvTsGameInfoBetAmount.setText(value.substring(1));
                    else tvTsGameInfoBetAmount.setText("");
                }
                // Any value above 999999 is replaced by 999999 before afterTextChanged applies the
                // bet limits.
                if (tvTsGameInfoBetAmount.getText().toString().length() > 0 && new BigDecimal(tvTsGameInfoBetAmount.getText().toString()).compareTo(BigDecimal.valueOf(999999)) > 0)
                    tvTsGameInfoBetAmount.setText("999999");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty stake gets the larger bold text size, is clamped to the effective
                // cap, and has its possible win recomputed.
                if (tvTsGameInfoBetAmount.getText().length() > 0) {
                    TypedValue valueSize = new TypedValue();
                    context.getResources().getValue(R.dimen.game_info_dialog_multi_bet_text_size, valueSize, true);
                    float textSize = valueSize.getFloat();
                    tvTsGameInfoBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tvTsGameInfoBetAmount.setTypeface(null, Typeface.BOLD);
                    // The cap is the smaller of LowerSingleSceneValue and NoteCapValue (when
                    // present), e.g. 5000 and 3000 give 3000.
                    BigDecimal notecapvalue = betInfo.getDec_LowerSingleSceneValue();
                    if (betInfo.getDec_NoteCapValue() != null && betInfo.getDec_NoteCapValue().compareTo(notecapvalue) < 0)
                        notecapvalue = betInfo.getDec_NoteCapValue();
                    // For multi bets the cap is also limited by YssyLimitValue divided by the rate
                    // and rounded down, e.g. 1000 / 1.85 gives 540, so the cap becomes min(3000,
                    // 540) = 540.
                    if (typeNumber != null && !typeNumber.isEmpty()) {
                        if (betInfo.getDec_YssyLimitValue() != null) {
                            BigDecimal remainaccount = betInfo.getDec_YssyLimitValue();
                            remainaccount = remainaccount.divide(betInfo.getDec_BetPl(), 0, BigDecimal.ROUND_DOWN);
                            if (remainaccount.compareTo(notecapvalue) <= 0) notecapvalue = remainaccount;
                        }
                    }
                    // A stake above the cap is replaced by the cap's integer part, and that
                    // setText runs this watcher again with the clamped value.
                    if (notecapvalue.compareTo(new BigDecimal(tvTsGameInfoBetAmount.getText().toString())) < 0)
                        tvTsGameInfoBetAmount.setText(notecapvalue.toBigInteger().toString());
                    // Possible win is the stake times the rate, truncated to two decimals, e.g. 33
                    // × 1.857 = 61.281 shows 61.28.
                    if (tvTsGameInfoBetAmount.getText().toString().length() > 0 && betInfo.getDec_BetPl() != null) {
                        BigDecimal canwinvalue = new BigDecimal(tvTsGameInfoBetAmount.getText().toString());
                        canwinvalue = canwinvalue.multiply(betInfo.getDec_BetPl());
                        canwinvalue = canwinvalue.setScale(2, BigDecimal.ROUND_DOWN);
                        SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), canwinvalue.toString(), R.color.color_666);
                        tvTsGameInfoCanWin.setText(spannableString);
                    }
                } else {
                    // An empty field goes back to the normal input size and weight and blanks the
                    // possible-win value.
                    TypedValue valueSize = new TypedValue();
                    context.getResources().getValue(R.dimen.game_info_dialog_input_text_size, valueSize, true);
                    float textSize = valueSize.getFloat();
                    tvTsGameInfoBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    tvTsGameInfoBetAmount.setTypeface(null, Typeface.NORMAL);
                    SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), "", R.color.color_666);
                    tvTsGameInfoCanWin.setText(spannableString);
                }
            }
        });
        llChkTsGameInfoAutoReceive = findViewById(R.id.llChkTsGameInfoAutoReceive);
        // These tags are set to false, but the checkbox state is kept in isAutoReceive and
        // isSetDefaultAmount.
        llChkTsGameInfoAutoReceive.setTag(false);
        llChkTsGameInfoAutoReceive.setOnClickListener(this);
        llChkTsGameInfoSetDefaultAmount = findViewById(R.id.llChkTsGameInfoSetDefaultAmount);
        llChkTsGameInfoSetDefaultAmount.setTag(false);
        llChkTsGameInfoSetDefaultAmount.setOnClickListener(this);
        linearTsGameInfoMaxLimit = findViewById(R.id.linearTsGameInfoMaxLimit);
        findViewById(R.id.imgTsGameInfoCancel).setOnClickListener(this);
        // pk and rf3 are the handicap text and side the user picked; updatePl highlights rate1
        // when the server's values differ from them.
        tvTsGameInfoRate1.setText(pk);
        tvTsGameInfoRate1.setTag(rf3);
        // pl is the rate the user picked; updatePl colours rate2 by comparing it with the server
        // rate.
        tvTsGameInfoRate2.setText(pl);
        setBetInfoData();
    }

    /**
     * Copies the current rate and handicap into the cart, paints all labels from betInfo, and
     * restarts the countdown. It runs at init, after each successful refresh, and after any failed
     * call.
     */
    private void setBetInfoData() {
        // Only the first cart entry is rewritten, because of the break after one pass. The map is
        // written back even when it is null.
        LinkedHashMap<String, TSCartItem> cartMap = tsGamesDataCenter.getCartMap();
        if (cartMap != null) {
            if (betInfo != null) {
                pl = betInfo.getDec_BetPl().toString();
                for (Map.Entry<String, TSCartItem> stringTSCartItemEntry : cartMap.entrySet()) {
                    stringTSCartItemEntry.getValue().getOddDetail().setRfpk(betInfo.getS_Handicap());
                    stringTSCartItemEntry.getValue().setPl(betInfo.getDec_BetPl().toString());
                    break;
                }
            }
        }
        tsGamesDataCenter.putCartMap(cartMap);
        // Title is ball type, "-", then scene name and play name joined directly.
        tvTsGameInfoTitle.setText(betInfo.getS_BallType() + "-" + betInfo.getS_SceneName() + betInfo.getS_PlayName());
        // Each fill calls start() on the countdown, so a refresh or failed call leads to another
        // timed refresh.
        timer.start();
        tvTsGameInfoAllianceTitle.setText(betInfo.getS_AllianceName());
        String vsType;
        // A non-empty point string replaces the separator. Otherwise the pk label is used when the
        // play name contains any of the four play-type strings, and the vs label in all other
        // cases.
        if (betInfo.getS_Point() != null && betInfo.getS_Point().length() > 0) {
            vsType = betInfo.getS_Point();
        } else {
            if (betInfo.getS_PlayName().contains(context.getResources().getString(R.string.ts_play_type_dy))
                    || betInfo.getS_PlayName().contains(context.getResources().getString(R.string.ts_play_type_q1))
                    || betInfo.getS_PlayName().contains(context.getResources().getString(R.string.ts_play_type_q2))
                    || betInfo.getS_PlayName().contains(context.getResources().getString(R.string.ts_play_type_q3))) {
                vsType = context.getString(R.string.ts_game_info_pk);
            } else {
                vsType = context.getString(R.string.ts_game_info_vs);
            }
        }
        String vs = betInfo.getS_TeamAName() + " " + vsType + " ";
        // vsSpan is the index where vsType starts, e.g. team A "Lions" with "vs" gives "Lions vs "
        // of length 9, and 9 − 2 − 1 = 6.
        int vsSpan = vs.length() - vsType.length() - 1;
        vs = vs + betInfo.getS_TeamBName();
        SpannableString ss = new SpannableString(vs);
        if (vsSpan >= 0) {
            // The standard pk and vs labels are drawn grey; a point string in that position is
            // drawn red.
            if (vsType.equals(context.getString(R.string.ts_game_info_pk)) || vsType.equals(context.getString(R.string.ts_game_info_vs)))
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_aaa)), vsSpan, vsSpan + vsType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
            else
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF0000)), vsSpan, vsSpan + vsType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色

        }
        // After the separator colour, configured team-name substrings are coloured blue.
        ss = formatColorSpan(ss, vs);
        tvTsGameInfoTeamName.setText(ss);
        tvTsGameInfoBetType.setText(betInfo.getS_BetTeamName());
        // The bet name turns red for plays containing the bd type, unless the name is the "other"
        // option.
        if (betInfo.getS_PlayName().contains(context.getString(R.string.ts_belling_type_name_bd)) && !betInfo.getS_BetTeamName().equals(context.getString(R.string.ts_game_info_bd_other))) {
            tvTsGameInfoBetType.setTextColor(ContextCompat.getColor(context, R.color.color_FF0000));
        }
        // The hint shows the minimum stake's integer part.
        tvTsGameInfoBetAmount.setHint(String.format(getContext().getString(R.string.ts_game_info_min_bet_amount), betInfo.getDec_LowerNoteCapValue().toBigInteger()));
        SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_bet_limit), betInfo.getDec_LowerNoteCapValue().toBigInteger() + "-" + betInfo.getDec_NoteCapValue().toBigInteger(), R.color.color_666);
        tvTsGameInfoBetLimit.setText(spannableString);
        // An existing stake is set to itself so the watcher re-clamps it and recomputes the win
        // with the new betInfo.
        if (tvTsGameInfoBetAmount.getText().length() == 0) {
            spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), "", R.color.color_666);
            tvTsGameInfoCanWin.setText(spannableString);
        } else {
            tvTsGameInfoBetAmount.setText(tvTsGameInfoBetAmount.getText());
        }

        // When the minimum is above the maximum, no stake can be valid, so the input is disabled
        // and greyed.
        if (betInfo.getDec_LowerNoteCapValue().compareTo(betInfo.getDec_NoteCapValue()) > 0) {
            tvTsGameInfoBetAmount.setEnabled(false);
            tvTsGameInfoBetAmount.setBackgroundResource(R.drawable.ts_dialog_game_info_amount_disable);
            tvTsGameInfoBetAmount.setHintTextColor(ContextCompat.getColor(context, R.color.color_B6B6B6));
        } else {
            tvTsGameInfoBetAmount.setEnabled(true);
            tvTsGameInfoBetAmount.setBackgroundResource(R.drawable.ts_dialog_game_info_amount);
            tvTsGameInfoBetAmount.setHintTextColor(ContextCompat.getColor(context, R.color.color_c9c9c9));
        }

        // Balance and maximum limit are shown as integer parts only.
        spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_game_balance), betInfo.getDec_GameCredit().toBigInteger().toString(), R.color.color_666);
        tvTsGameInfoBalance.setText(spannableString);

        spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_max_limit), betInfo.getDec_LowerSingleSceneValue().toBigInteger().toString(), R.color.color_666);
        tvTsGameInfoMaxLimit.setText(spannableString);

        // The World Cup flag hides the max-limit row.
        if (betInfo.getBIsWorldCup()) linearTsGameInfoMaxLimit.setVisibility(View.GONE);
        else linearTsGameInfoMaxLimit.setVisibility(View.VISIBLE);

        // updatePl must run before the rate labels change, because it compares the new values with
        // the ones currently shown.
        updatePl();
        if (isFirstTimeInit) {
            isFirstTimeInit = false;
            // An image resource of 0 clears the tick, so an unchecked box is shown empty.
            if (!isAutoReceive) imgChkTsGameInfoAutoReceive.setImageResource(0);
            else imgChkTsGameInfoAutoReceive.setImageResource(R.drawable.ts_svg_ic_btn_check);
            if (!isSetDefaultAmount) imgChkTsGameInfoSetDefaultAmount.setImageResource(0);
            else {
                imgChkTsGameInfoSetDefaultAmount.setImageResource(R.drawable.ts_svg_ic_btn_check);
                // The stored default amount fills the field only when it is still empty; setText
                // then runs the watcher's clamp.
                if (tvTsGameInfoBetAmount.getText().toString().length() == 0)
                    tvTsGameInfoBetAmount.setText(MxSharedPreferences.getSpString(context, Key.TS_SingleDefaultAmount.toString()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each quick-add button treats an empty field as 0 and adds its fixed amount, e.g. "250"
        // plus 100 gives "350". The watcher then applies the caps.
        switch (view.getId()) {
            case R.id.tvTsGameInfoAmountAdd10:
                String sValue = "0";
                if (tvTsGameInfoBetAmount.getText().length() > 0) sValue = tvTsGameInfoBetAmount.getText().toString();
                BigDecimal _sValue = new BigDecimal(sValue);
                tvTsGameInfoBetAmount.setText(_sValue.add(new BigDecimal(10)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd100:
                sValue = "0";
                if (tvTsGameInfoBetAmount.getText().length() > 0) sValue = tvTsGameInfoBetAmount.getText().toString();
                _sValue = new BigDecimal(sValue);
                tvTsGameInfoBetAmount.setText(_sValue.add(new BigDecimal(100)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd500:
                sValue = "0";
                if (tvTsGameInfoBetAmount.getText().length() > 0) sValue = tvTsGameInfoBetAmount.getText().toString();
                _sValue = new BigDecimal(sValue);
                tvTsGameInfoBetAmount.setText(_sValue.add(new BigDecimal(500)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd1000:
                sValue = "0";
                if (tvTsGameInfoBetAmount.getText().length() > 0) sValue = tvTsGameInfoBetAmount.getText().toString();
                _sValue = new BigDecimal(sValue);
                tvTsGameInfoBetAmount.setText(_sValue.add(new BigDecimal(1000)).toString());
                break;
            case R.id.imgTsGameInfoCancel:
                dismiss();
                break;
            // The tick and the flag are flipped together and persisted at once, so the choice also
            // applies to later dialogs.
            case R.id.llChkTsGameInfoAutoReceive:
                if (isAutoReceive) {
                    imgChkTsGameInfoAutoReceive.setImageResource(0);
                } else {
                    imgChkTsGameInfoAutoReceive.setImageResource(R.drawable.ts_svg_ic_btn_check);
                }
                isAutoReceive = !isAutoReceive;
                MxSharedPreferences.putSpBoolean(context, Key.TS_AutoReceicve.toString(), isAutoReceive);
                break;
            case R.id.llChkTsGameInfoSetDefaultAmount:
                // Turning the option off clears the stake and stores an empty default. Turning it
                // on stores no amount; showSuccessDialog saves the stake after a successful bet.
                if (isSetDefaultAmount) {
                    imgChkTsGameInfoSetDefaultAmount.setImageResource(0);
                    tvTsGameInfoBetAmount.setText("");
                    MxSharedPreferences.putSpString(context, Key.TS_SingleDefaultAmount.toString(), tvTsGameInfoBetAmount.getText().toString());
                } else
                    imgChkTsGameInfoSetDefaultAmount.setImageResource(R.drawable.ts_svg_ic_btn_check);
                isSetDefaultAmount = !isSetDefaultAmount;
                MxSharedPreferences.putSpBoolean(context, Key.TS_isSetSingleDefaultAmount.toString(), isSetDefaultAmount);
                break;
            case R.id.btnTsDialogGameInfoSubmit:
                // Checks run in this order: below the minimum, above the game credit, then within
                // min..max, which submits.
                if (tvTsGameInfoBetAmount.length() > 0) {
                    BigDecimal betValue = new BigDecimal(tvTsGameInfoBetAmount.getText().toString());
                    if (betValue.compareTo(betInfo.getDec_LowerNoteCapValue()) < 0) {
                        errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_lower_than_min_value));
                        errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // One second after the error dialog appears, the stake is replaced
                                // by the minimum's integer part.
                                tvTsGameInfoBetAmount.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 设置最小的有效值
                                        tvTsGameInfoBetAmount.setText(betInfo.getDec_LowerNoteCapValue().toBigInteger().toString());
                                    }
                                }, 1000);
                            }
                        });
                        errorDialog.show();
                    } else if (betValue.compareTo(betInfo.getDec_GameCredit()) > 0) {
                        errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_lower_than_balance));
                        errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // Likewise, one second after the error shows, the stake is set to
                                // the credit's integer part.
                                tvTsGameInfoBetAmount.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvTsGameInfoBetAmount.setText(betInfo.getDec_GameCredit().toBigInteger().toString());
                                    }
                                }, 1000);
                            }
                        });
                        errorDialog.show();
                    } else if (betValue.compareTo(betInfo.getDec_LowerNoteCapValue()) >= 0 && betValue.compareTo(betInfo.getDec_NoteCapValue()) <= 0) {
                        if (typeNumber == null || typeNumber.isEmpty()) {
                            // Clicks are blocked, loading is shown, and the countdown is cancelled
                            // so no refresh runs while the bet is in flight.
                            btnTsDialogGameInfoSubmit.setClickable(false);
                            ((TSMainActivity) context).showLoadingDialog();
                            timer.cancel();
                            // Sends the current pl from the latest fill, the auto-receive choice,
                            // the stake and the GuidCode of the current betInfo.
                            tsApi.TSApiDoBetSingle(oddsDetail.getBt(), oddsDetail.getId(), betTeam, oddsDetail.getRfpk(), pl,
                                    "" + (PlayTypeSingle.getEnum(oddsDetail.getPlay())).getValue(),
                                    oddsDetail.getBte(), oddsDetail.getRf3(), isAutoReceive,
                                    betValue, betInfo.getS_GuidCode())
                                    .done(resp -> ((Activity) context).runOnUiThread(() -> {
                                        ((TSMainActivity) context).dismissLoadingDialog();
                                        if (resp.getBetInfo() != null) {
                                            // Here success is matched against a string resource,
                                            // while the timer refresh compares with the literal
                                            // "success".
                                            if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_success))) {
                                                betResultInfo = resp.getBetInfo();
                                                doBetInfo(REQUEST_BET_SUCCESS, null);
                                            } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                                // On a rate change the message is shown and
                                                // timer.onFinish() is called directly to fetch new
                                                // bet data at once; its repaint restarts the
                                                // countdown.
                                                doBetInfo(REQUEST_PL_UPDATE, resp.getBetInfo());
                                                timer.onFinish();
                                            } else {
                                                doBetInfo(REQUEST_ERROR, resp.getBetInfo());
                                                dismissByError = true;
                                                dismiss();
                                            }
                                        }
                                        // The button is enabled again on every done path,
                                        // including when the response has no BetInfo.
                                        btnTsDialogGameInfoSubmit.setClickable(true);
                                    })).fail(e -> ((Activity) context).runOnUiThread(() -> {
                                        // On failure the error is reported, clicks are enabled
                                        // again, and the dialog repaints, which restarts the
                                        // countdown.
                                        TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetSingle, e, false, false);
                                        btnTsDialogGameInfoSubmit.setClickable(true);
                                        setBetInfoData();
                                    }));
                        } else {
                            btnTsDialogGameInfoSubmit.setClickable(false);
                            ((TSMainActivity) context).showLoadingDialog();
                            timer.cancel();
                            // The multi bet always passes true for auto-receive, whatever the
                            // checkbox shows.
                            tsApi.TSApiDoBetMore(oddsDetail.getBt(), oddsDetail.getId(), betTeam,
                                    typeNumber, pl, true,
                                    betValue, betInfo.getS_GuidCode())
                                    .done(resp -> ((Activity) context).runOnUiThread(() -> {
                                        ((TSMainActivity) context).dismissLoadingDialog();
                                        if (resp.getBetInfo() != null) {
                                            if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_success))) {
                                                betResultInfo = resp.getBetInfo();
                                                doBetInfo(REQUEST_BET_SUCCESS, null);
                                            } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                                doBetInfo(REQUEST_PL_UPDATE, resp.getBetInfo());
                                                timer.onFinish();
                                            } else {
                                                doBetInfo(REQUEST_ERROR, resp.getBetInfo());
                                                dismissByError = true;
                                                dismiss();
                                            }
                                        }
                                        btnTsDialogGameInfoSubmit.setClickable(true);
                                    })).fail(e -> ((Activity) context).runOnUiThread(() -> {
                                        TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetMore, e, false, false);
                                        btnTsDialogGameInfoSubmit.setClickable(true);
                                        setBetInfoData();
                                    }));
                        }
                    }
                } else {
                    errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_not_null));
                    errorDialog.show();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Quick-add buttons get a highlight background while pressed and lose it on release or
        // cancel. Returning false lets onClick still fire.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.tvTsGameInfoAmountAdd10:
                    case R.id.tvTsGameInfoAmountAdd100:
                    case R.id.tvTsGameInfoAmountAdd500:
                    case R.id.tvTsGameInfoAmountAdd1000:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8f9ff));
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (view.getId()) {
                    case R.id.tvTsGameInfoAmountAdd10:
                    case R.id.tvTsGameInfoAmountAdd100:
                    case R.id.tvTsGameInfoAmountAdd500:
                    case R.id.tvTsGameInfoAmountAdd1000:
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Compares the shown rate2 with the new rate: a higher new rate paints color_ffdc9c, a lower
     * one color_9be89b, an equal one transparent. For example, shown 1.85 and new 1.90 gives
     * color_ffdc9c.
     */
    public void updatePl() {
        if (tvTsGameInfoRate2.getText() != null && tvTsGameInfoRate2.getText().length() > 0 && betInfo.getDec_BetPl() != null) {
            // The shown text is the raw pl at first and df-formatted after any repaint; both parse
            // as doubles here.
            double rate2 = Double.parseDouble(tvTsGameInfoRate2.getText().toString());
            double betPl = betInfo.getDec_BetPl().doubleValue();
            if (rate2 < betPl) {
                // 賠率由下調改為上升
                tvTsGameInfoRate2.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffdc9c));
            } else if (rate2 > betPl) {
                // 賠率由上升改為下調
                tvTsGameInfoRate2.setBackgroundColor(ContextCompat.getColor(context, R.color.color_9be89b));
            } else if (rate2 == betPl) {
                // 賠率沒有改變
                tvTsGameInfoRate2.setBackgroundColor(Color.TRANSPARENT); // 設置為透明色
            }
        }

        // The new rate is then shown through df, so it becomes the baseline for the next
        // comparison.
        tvTsGameInfoRate2.setText(df.format(betInfo.getDec_BetPl().doubleValue()));

        // 盤口有變動時標示背景，未變動時恢復透明
        if (betInfo.getS_HandicapByShow() != null && betInfo.getS_HandicapByShow().length() > 0 && tvTsGameInfoRate1.getText() != null && tvTsGameInfoRate1.getText().length() > 0) {
            // Yellow is applied only when the displayed text differs and either the raw handicap
            // differs from the shown text or the strong or weak side differs from the tag;
            // otherwise the background is left as it is.
            if (!betInfo.getS_HandicapByShow().equals(tvTsGameInfoRate1.getText().toString())) {
                // 盤口數據
                if (!betInfo.getS_Handicap().equals(tvTsGameInfoRate1.getText().toString()) || !betInfo.getS_StrongWeakTeam().equals(tvTsGameInfoRate1.getTag().toString())) {
                    tvTsGameInfoRate1.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FFFF00));
                }
            } else {
                tvTsGameInfoRate1.setBackgroundColor(Color.TRANSPARENT); // 設置為透明色
            }
        }

        if (betInfo.getS_HandicapByShow() != null && betInfo.getS_HandicapByShow().length() > 0) {
            SpannableString span = new SpannableString(betInfo.getS_HandicapByShow());
            // A leading "+" or "-" sign is drawn black.
            if (betInfo.getS_HandicapByShow().startsWith("+") || betInfo.getS_HandicapByShow().startsWith("-"))
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
            tvTsGameInfoRate1.setText(span);
        }
    }

    /**
     * Lets the host stop the countdown and empty the shared cart map.
     */
    public void stopTimerAndClearCart() {
        if (timer != null) timer.cancel();
        TSGamesDataCenter.getInstance().clearCartMap();
    }

    /**
     * Chooses the wait or success dialog from is_ShowWait. In ZD mode it tells the listener to
     * update its bill count, and it saves the stake as the default if that option is on.
     */
    private void showSuccessDialog() {
        ((TSMainActivity) context).dismissLoadingDialog();
        if (!betResultInfo.is_ShowWait()) new TSGameBetSuccessDialog(context, betResultInfo, this).show();
        else new TSGameBetWaitDialog(context, betResultInfo, this).show();
        if (listener != null && TSGamesDataCenter.getInstance().getMode() == Mode.ZD) {
            listener.updateGQBillCount();
        }
        if (isSetDefaultAmount)
            MxSharedPreferences.putSpString(context, Key.TS_SingleDefaultAmount.toString(), tvTsGameInfoBetAmount.getText().toString());
    }

    /**
     * hintMsg is a format template. The colour covers everything except its last two characters,
     * which is the label before a trailing "%s", e.g. "Balance: %s" (11 chars) colours indexes 0
     * to 9, that is "Balance: ".
     */
    private SpannableString getSpannableString(String hintMsg, String content, int color) {
        SpannableString spannableString = new SpannableString(String.format(hintMsg, content));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, hintMsg.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
        return spannableString;
    }

    /**
     * REQUEST_UPDATE_BETINFO repaints and REQUEST_BET_SUCCESS opens the result flow.
     * REQUEST_PL_UPDATE and REQUEST_ERROR both show the server's S_ErrorName, so pBetInfo must be
     * non-null for those two.
     */
    private void doBetInfo(int type, BetInfo pBetInfo) {
        switch (type) {
            case REQUEST_UPDATE_BETINFO:
                setBetInfoData();
                break;
            case REQUEST_BET_SUCCESS:
                showSuccessDialog();
                break;
            case REQUEST_PL_UPDATE:
                errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), pBetInfo.getS_ErrorName());
                errorDialog.show();
                break;
            case REQUEST_ERROR:
                errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), pBetInfo.getS_ErrorName());
                errorDialog.show();
                break;
        }
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * A one-shot call: the listener is cleared after use. show is true unless the dialog closed
     * because of a server error.
     */
    public void checkShowNoGame() {
        Constant.LOGGER_TS.debug("checkShowNoGame: {}", dismissByError);
        if (dialogDismissListener != null) {
            dialogDismissListener.showNoGameMsg(!dismissByError);
            dialogDismissListener = null;
        }
    }

    /**
     * For each configured string found in vs, its first occurrence is coloured blue starting one
     * character after the match start, e.g. a 4-character match at index 6 colours 7 to 10.
     */
    private SpannableString formatColorSpan(SpannableString ss, String vs) {
        String[] color_set = context.getResources().getStringArray(R.array.ts_team_name_color_blue);
        for (String s : color_set) {
            if (vs.indexOf(s) != -1)
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_005ffc)), vs.indexOf(s) + 1, vs.indexOf(s) + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
        }
        return ss;
    }

    /**
     * Host callback used after a successful bet in ZD mode.
     */
    public interface OnDialogListener {
        void updateGQBillCount();
    }

    /**
     * Host callback from checkShowNoGame; show is false when the dialog closed on an error.
     */
    public interface OnDialogDismissListener {
        void showNoGameMsg(boolean show);
    }
}
