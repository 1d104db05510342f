/*
 * Shows a parlay bet dialog for the games in the shared cart. It takes a main stake plus optional
 * stakes per combination type, keeps every stake inside the limits from the server's BetInfo, and
 * then submits the bet. Each show inflates and binds the layout, and setBetInfoData renders the
 * current BetInfo and starts an 11-second countdown; when the countdown ends, getBetGGInfo fetches
 * a fresh BetInfo, which renders again and restarts it. Stake fields are guarded by TextWatchers
 * that trim and clamp the input, then call updateFsCountAndAmount, whose running total in
 * tvTsFsAllAmount is the figure every later limit calculation reads back. Cart edits go both to a
 * local ordered copy and to the TSGamesDataCenter singleton, and server errors may shrink the cart
 * or close the dialog. After dismissal, stopTimerAndClearCart and checkShowNoGame let the owner
 * decide what happens to the cart and the lobby message.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.GameInfoMultiInfoAdapter;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSFSItem;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.api.response.BetInfo;
import net.ku.ku.module.ts.data.api.response.ParlayGameData;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.view.TSKeyboardView;
import net.ku.ku.util.KuKeyboardTextView;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

/**
 * Acts as the click and touch listener for its own views. The quick-add buttons on the combination
 * rows use their own click listeners but share onTouch for the pressed highlight.
 */
public class TSGameInfoMultiDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request codes dispatched by doBetInfo: re-render after a new quote, show the success dialog,
     * report changed odds, or run the server error path.
     */
    private static final int REQUEST_UPDATE_BETINFO = 0x001;
    private static final int REQUEST_BET_SUCCESS = 0x002;
    private static final int REQUEST_PL_UPDATE = 0x003;
    private static final int REQUEST_ERROR = 0x004;

    /**
     * Assigned in startInit on every show, together with the error dialog.
     */
    private TSApi tsApi;

    private Context context;
    /**
     * Current server quote for the cart. getBetGGInfo replaces it wholesale and doBetInfo's error
     * path patches it field by field. Every limit, hint and title reads from it.
     */
    private BetInfo betInfo;
    /**
     * Reply of a successful bet, kept so showSuccessDialog can hand it to the success dialog.
     */
    private BetInfo betResultInfo;
    private AppCompatTextView tvTsMultiGameInfoTitle, tvTsMultiGameInfoBetAmountTitle;
    private AppCompatTextView tvTsMultiGameInfoCountDown, tvTsMultiGameInfoTotalCount;
    private AppCompatTextView tvTsMultiGameInfoMaxLimit, tvTsMultiGameInfoBalance;
    private KuKeyboardTextView tvTsMultiGameInfoBetAmount;
    private AppCompatTextView tvTsMultiGameInfoCanWin;
    private RecyclerView rvGameInfoMulti;
    private AppCompatImageView imgTsMultiGameInfoLeftArrow, imgTsMultiGameInfoRightArrow;
    private LinearLayout llChkTsMultiGameInfoAutoReceive, llChkTsMultiGameInfoSetDefaultAmount;
    private AppCompatImageView imgChkTsMultiGameInfoAutoReceive, imgChkTsMultiGameInfoSetDefaultAmount;
    private TSKeyboardView softKeyboard;
    /**
     * List handed to the main keyboard through addKeyboardViewList; the only entry it ever
     * receives is that main keyboard.
     */
    private List<TSKeyboardView> softKeyboardList = new ArrayList<>();
    private LinearLayout linearGameInfoBetAmount;
    private AppCompatTextView tvTsGameInfoAmountAdd5, tvTsGameInfoAmountAdd50;
    private AppCompatTextView tvTsGameInfoAmountAdd250, tvTsGameInfoAmountAdd500;
    private AppCompatButton btnTsDialogMultiGameInfoSubmit;
    private LinearLayout linearMoreGames, linearMoreGamesContent;
    private RelativeLayout rlMoreGameTitle;
    private AppCompatImageView imgTsFsTitleArrow;
    private AppCompatTextView tvTsFsCount, tvTsFsAllAmount;
    private LinearLayout linearMoreGamesFsItems;
    private GameInfoMultiInfoAdapter gameInfoAdapter;
    /**
     * One inflated row per entry of tsfsItemList, in the same order. Each row's tag is its index
     * as a string, and the quick-add buttons and reCalculateFsValue use that tag to pair a row
     * with its item.
     */
    private List<View> tsFsViewList = new ArrayList<>();
    /**
     * Maps a row tag to the visibility of that row's amount panel. It is captured before the rows
     * are rebuilt so setFSMoreGameContent can reopen the same panel.
     */
    private Map<String, Integer> tsFsViewStateMap = new HashMap<>();
    /**
     * Both flags are loaded from shared preferences in startInit, with auto-receive defaulting to
     * true and the default amount to false. Each toggle in onClick writes its flag back.
     */
    private boolean isAutoReceive = false;
    private boolean isSetDefaultAmount = false;
    /**
     * Combination stakes the user can enter. setBetInfoData rebuilds the list from the quote and
     * carries over typed amounts and shown limits by combination id.
     */
    private List<TSFSItem> tsfsItemList = new ArrayList<>();
    /**
     * Read by stopTimerAndClearCart: while true, the shared cart survives the dialog closing.
     */
    public boolean isContinue = false;  //繼續新增遊戲狀態
    private NestedScrollView scrollDialogMain;
    private LinearLayout linearDialogMain;
    private TSDefaultErrorDialog errorDialog;
    /**
     * Guards the one-time checkbox and default-amount setup at the end of setBetInfoData, which
     * otherwise runs on every refresh.
     */
    private boolean isFirstTimeInit = true;
    /**
     * Ordered local copy of the cart that getBetGGInfo sends. Its values are the same TSCartItem
     * objects held by the data center, so the odds updates in setBetInfoData reach both maps.
     */
    private LinkedHashMap<String, TSCartItem> cartItemMap;
    /**
     * checkShowNoGame passes the negation of this flag to the listener.
     */
    private boolean dismissByError = false;  // 控制體育大廳，是否顯示查無賽程訊息

    /**
     * Callback that is told, once, whether the lobby should show its no-game message after this
     * dialog ends.
     */
    public interface OnDialogDismissListener {
        void showNoGameMsg(boolean show);
    }
    private OnDialogDismissListener dialogDismissListener;

    /**
     * Counts down 11 s in 1 s ticks and shows the whole seconds left, rounded down, so the display
     * starts near 10. Every setBetInfoData restarts it, so each refresh begins a new count.
     */
    private CountDownTimer timer = new CountDownTimer(11000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Stops counting if the dialog was dismissed while the timer was still running.
            if (isShowing()) {
                tvTsMultiGameInfoCountDown.setText(String.valueOf(millisUntilFinished / 1000L));
            } else {
                cancel();
            }
        }
        @Override
        public void onFinish() {
            //update api
            if (isShowing()) {
                getBetGGInfo();
            }
        }
    };
    /**
     * Captured once when the dialog object is created; several methods still call getInstance
     * directly.
     */
    private TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();

    /**
     * Only stores the inputs and adjusts the window attributes; the views are not inflated until
     * show.
     */
    public TSGameInfoMultiDialog(@NonNull Context context, BetInfo betInfo) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.betInfo = betInfo;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // startInit switches this to true on every show.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Content is set up only after super.show, so every view field stays null until the first
        // show. Each later show inflates and binds the layout again and reloads the saved
        // preferences.
        super.show();
        startInit();
    }

    private void startInit() {
        tsApi = TSApi.getInstance();

        // A fresh error dialog is created per show. checkSubmitData replaces its show listener
        // before each validation message.
        errorDialog = new TSDefaultErrorDialog(context);
        isAutoReceive = MxSharedPreferences.getSpBoolean(context, Key.TS_AutoReceicve.toString(), true);
        isSetDefaultAmount = MxSharedPreferences.getSpBoolean(context, Key.TS_isSetMultiDefaultAmount.toString(), false);

        setContentView(R.layout.ts_dialog_game_info_multi); //此處設定layout
        setCancelable(true);    //返回鍵（實體鍵）點擊後，dialog dismiss
        setCanceledOnTouchOutside(true);    //點擊dialog以外的地方，dialog dismiss
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        initView();
    }

    /**
     * Binds views and listeners, copies the cart, builds the paged game adapter and finally
     * renders the quote. The two watchers registered here drive all later validation of the main
     * stake.
     */
    private void initView() {
        tvTsMultiGameInfoTitle = findViewById(R.id.tvTsMultiGameInfoTitle);
        tvTsMultiGameInfoCountDown = findViewById(R.id.tvTsMultiGameInfoCountDown);
        tvTsMultiGameInfoTotalCount = findViewById(R.id.tvTsMultiGameInfoTotalCount);
        imgTsMultiGameInfoLeftArrow = findViewById(R.id.imgTsMultiGameInfoLeftArrow);
        imgTsMultiGameInfoLeftArrow.setOnClickListener(this);
        imgTsMultiGameInfoRightArrow = findViewById(R.id.imgTsMultiGameInfoRightArrow);
        imgTsMultiGameInfoRightArrow.setOnClickListener(this);
        rvGameInfoMulti = findViewById(R.id.rvGameInfoMulti);
        linearGameInfoBetAmount = findViewById(R.id.linearGameInfoBetAmount);
        tvTsMultiGameInfoBetAmount = findViewById(R.id.tvTsMultiGameInfoBetAmount);
        tvTsMultiGameInfoBetAmount.setShowCursor(false);    //自行控制顯示游標
        tvTsMultiGameInfoCanWin = findViewById(R.id.tvTsMultiGameInfoCanWin);
        tvTsMultiGameInfoMaxLimit = findViewById(R.id.tvTsMultiGameInfoMaxLimit);
        tvTsMultiGameInfoBalance = findViewById(R.id.tvTsMultiGameInfoBalance);
        imgChkTsMultiGameInfoAutoReceive = findViewById(R.id.imgChkTsMultiGameInfoAutoReceive);
        imgChkTsMultiGameInfoSetDefaultAmount = findViewById(R.id.imgChkTsMultiGameInfoSetDefaultAmount);
        linearMoreGames = findViewById(R.id.linearMoreGames);
        rlMoreGameTitle = findViewById(R.id.rlMoreGameTitle);
        rlMoreGameTitle.setOnClickListener(this);
        linearMoreGamesContent = findViewById(R.id.linearMoreGamesContent);
        imgTsFsTitleArrow = findViewById(R.id.imgTsFsTitleArrow);
        scrollDialogMain = findViewById(R.id.scrollDialogMain);
        linearDialogMain = findViewById(R.id.linearDialogMain);
        tvTsFsCount = findViewById(R.id.tvTsFsCount);
        tvTsFsAllAmount = findViewById(R.id.tvTsFsAllAmount);
        // Starts the running total at 0 because the watchers and checkSubmitData parse this text
        // as a BigDecimal, and an empty string would throw NumberFormatException.
        tvTsFsAllAmount.setText("0");
        linearMoreGamesFsItems = findViewById(R.id.linearMoreGamesFsItems);
        tvTsMultiGameInfoBetAmountTitle = findViewById(R.id.tvTsMultiGameInfoBetAmountTitle);

        tvTsGameInfoAmountAdd5 = findViewById(R.id.tvTsGameInfoAmountAdd5);
        tvTsGameInfoAmountAdd5.setOnClickListener(this);
        tvTsGameInfoAmountAdd5.setOnTouchListener(this);
        tvTsGameInfoAmountAdd50 = findViewById(R.id.tvTsGameInfoAmountAdd50);
        tvTsGameInfoAmountAdd50.setOnClickListener(this);
        tvTsGameInfoAmountAdd50.setOnTouchListener(this);
        tvTsGameInfoAmountAdd250 = findViewById(R.id.tvTsGameInfoAmountAdd250);
        tvTsGameInfoAmountAdd250.setOnClickListener(this);
        tvTsGameInfoAmountAdd250.setOnTouchListener(this);
        tvTsGameInfoAmountAdd500 = findViewById(R.id.tvTsGameInfoAmountAdd500);
        tvTsGameInfoAmountAdd500.setOnClickListener(this);
        tvTsGameInfoAmountAdd500.setOnTouchListener(this);

        softKeyboard = findViewById(R.id.softKeyboard);
        // The main keyboard is bound without being opened; the focus listener below shows the
        // amount panel instead.
        softKeyboard.bindViewWithoutShowKeyboard(tvTsMultiGameInfoBetAmount);
        softKeyboardList.add(softKeyboard);
        softKeyboard.addKeyboardViewList(softKeyboardList);

        // Focusing the main stake opens its amount panel and closes the panel of every combination
        // row, so only one entry area is open at a time. Losing focus closes the main panel.
        tvTsMultiGameInfoBetAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                for (View fsView : tsFsViewList) {
                    LinearLayout linearFsBetAmount = fsView.findViewById(R.id.linearFsBetAmount);
                    linearFsBetAmount.setVisibility(View.GONE);
                }

                if (b) {
                    linearGameInfoBetAmount.setVisibility(View.VISIBLE);
                } else {
                    linearGameInfoBetAmount.setVisibility(View.GONE);
                }
            }
        });

        tvTsMultiGameInfoBetAmount.addTextChangedListener(new TextWatcher() {
            // Previous main stake, recorded before each edit so afterTextChanged can add it back
            // into the remaining budget.
            private String beforeChangeAmount = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Remembers the old value limited to getDecNoteCapValue as a whole number, and
                // counts an empty field as 0. With a cap of 500.00 and text 800, the saved value
                // is 500.
                if (tvTsMultiGameInfoBetAmount.getText().length() > 0) {
                    if (betInfo.getDecNoteCapValue().compareTo(new BigDecimal(tvTsMultiGameInfoBetAmount.getText().toString())) >= 0) {
                        beforeChangeAmount = tvTsMultiGameInfoBetAmount.getText().toString();
                    } else {
                        beforeChangeAmount = betInfo.getDecNoteCapValue().toBigInteger().toString();
                    }
                } else {
                    beforeChangeAmount = "0";
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String value = charSequence.toString();
                // Drops one leading zero, so typing 5 after a 0 turns 05 into 5. The setText call
                // re-enters this watcher with the shorter text.
                if (value.startsWith("0")) {
                    if (value.length() > 0) {
                        tvTsMultiGameInfoBetAmount.setText(value.substring(1));
                    } else {
                        tvTsMultiGameInfoBetAmount.setText("");
                    }
                }

                // Hard ceiling of six digits: any value above 999999 is rewritten as 999999,
                // before the budget clamp in afterTextChanged runs.
                if (tvTsMultiGameInfoBetAmount.getText().toString().length() > 0 &&
                        new BigDecimal(tvTsMultiGameInfoBetAmount.getText().toString()).compareTo(BigDecimal.valueOf(999999L)) > 0) {
                    tvTsMultiGameInfoBetAmount.setText("999999");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                BigDecimal currentCanUseAmount;
                BigDecimal decNote;
                BigDecimal minDecNote;

                // A non-empty stake uses the larger bold size read from dimens; an empty field
                // falls back to the input size in the else branch.
                if (tvTsMultiGameInfoBetAmount.getText().length() > 0) {
                    TypedValue outValue=new TypedValue();
                    context.getResources().getValue(R.dimen.game_info_dialog_multi_bet_text_size, outValue,true);
                    float fontSize = outValue.getFloat();
                    tvTsMultiGameInfoBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    tvTsMultiGameInfoBetAmount.setTypeface(null, Typeface.BOLD);

                    // Budget for the main stake is the cap minus the running total, plus the old
                    // main stake that the total already contains. With a cap of 1000 and a total
                    // of 700 that includes an old stake of 100, the budget is 400.
                    if (betInfo.getDecNoteCapValue() != null) {
                        currentCanUseAmount = betInfo.getDecNoteCapValue().subtract(new BigDecimal(tvTsFsAllAmount.getText().toString())).add(new BigDecimal(beforeChangeAmount));
                    } else {
                        currentCanUseAmount = BigDecimal.valueOf(0);
                    }
                    // getDec_NoteCapValue is a second cap read from the quote; a missing value
                    // counts as 0.
                    if (betInfo.getDec_NoteCapValue() != null) {
                        decNote = betInfo.getDec_NoteCapValue();
                    } else {
                        decNote = BigDecimal.valueOf(0);
                    }
                    // The stake limit is the smaller of the two caps. Continuing the example, a
                    // second cap of 500 leaves 400, so typing 450 is rewritten to 400.
                    minDecNote = decNote.compareTo(currentCanUseAmount) <= 0 ? decNote : currentCanUseAmount;

                    if (new BigDecimal(tvTsMultiGameInfoBetAmount.getText().toString()).compareTo(minDecNote) > 0) {
                        // The whole-number setText re-enters this watcher. The second pass is
                        // already within the limit, so it stops there.
                        tvTsMultiGameInfoBetAmount.setText(String.valueOf(minDecNote.toBigInteger()));
                    }

                    // Potential winnings for the current stake, truncated to two decimals, shown
                    // inside the coloured label.
                    BigDecimal decCanWinAmount = calculatorCanWin(tvTsMultiGameInfoBetAmount.getText().toString());
                    SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), String.valueOf(decCanWinAmount.setScale(2, BigDecimal.ROUND_DOWN)), R.color.color_666);
                    tvTsMultiGameInfoCanWin.setText(spannableString);
                } else {
                    TypedValue outValue=new TypedValue();
                    context.getResources().getValue(R.dimen.game_info_dialog_input_text_size, outValue,true);
                    float fontSize = outValue.getFloat();
                    tvTsMultiGameInfoBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    tvTsMultiGameInfoBetAmount.setTypeface(null, Typeface.NORMAL);
                    SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), "", R.color.color_666);
                    tvTsMultiGameInfoCanWin.setText(spannableString);
                }
                // Runs on every change, empty or not, so the total, the counts and the combination
                // hints track the main stake.
                updateFsCountAndAmount();
            }
        });
        // Both checkbox rows toggle their state in onClick, which also persists it.
        llChkTsMultiGameInfoAutoReceive = findViewById(R.id.llChkTsMultiGameInfoAutoReceive);
        llChkTsMultiGameInfoAutoReceive.setOnClickListener(this);
        llChkTsMultiGameInfoSetDefaultAmount = findViewById(R.id.llChkTsMultiGameInfoSetDefaultAmount);
        llChkTsMultiGameInfoSetDefaultAmount.setOnClickListener(this);

        findViewById(R.id.imgTsMultiGameInfoCancel).setOnClickListener(this);
        btnTsDialogMultiGameInfoSubmit = findViewById(R.id.btnTsDialogMultiGameInfoSubmit);
        btnTsDialogMultiGameInfoSubmit.setOnClickListener(this);

        // 封盤的game id，更新賠率
        Map<String, ParlayGameData> closeGameMap = new HashMap<>();
        // Local copy of the cart in insertion order. Later deletions and closed games edit this
        // copy and the data center's map as two separate steps.
        cartItemMap = new LinkedHashMap<>();
        cartItemMap.putAll(tsGamesDataCenter.getCartMap());
        // Seeds the adapter with each cart game's last known values, keyed by odd id. The odds are
        // scaled to three places, half up, so 1.9555 becomes 1.956, followed by getRfpk twice and
        // getRf3 parsed as a double.
        for (TSCartItem cartItem : cartItemMap.values()) {
            ParlayGameData parlayGameData = new ParlayGameData();
            parlayGameData.setDefaultData(cartItem.getOddDetail().getId(), new BigDecimal(cartItem.getPl()).setScale(3, RoundingMode.HALF_UP), cartItem.getOddDetail().getRfpk(), cartItem.getOddDetail().getRfpk(), Double.parseDouble(cartItem.getOddDetail().getRf3()));
            closeGameMap.put(cartItem.getOddDetail().getId(), parlayGameData);
        }

        // The adapter pages through the quote's game list and receives closeGameMap alongside it.
        gameInfoAdapter = new GameInfoMultiInfoAdapter(context, betInfo.getLst_GameData(), closeGameMap);
        gameInfoAdapter.setDelectClickListener(new GameInfoMultiInfoAdapter.OnDelectClickListner() {
            @Override
            public void onDelectClick(ParlayGameData parlayGameData) {
                LinkedHashMap<String, TSCartItem> cartMap = TSGamesDataCenter.getInstance().getCartMap();
                String gameId = parlayGameData.getS_GameID();
                String rowKey = "";
                Iterator<Map.Entry<String, TSCartItem>> iterator = cartItemMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, TSCartItem> entry = iterator.next();
                    if (entry.getValue().getOddDetail().getId().equals(gameId)) {
                        rowKey = entry.getKey();
                        break;
                    }
                }

                // The title is reset from the quote's parlay flag, in the same way setBetInfoData
                // chooses it.
                if (rowKey.length() > 0) {
                    if (!betInfo.getBol_IsZHGG()) {
                        tvTsMultiGameInfoTitle.setText(R.string.ts_header_select_right);
                    } else {
                        tvTsMultiGameInfoTitle.setText(R.string.ts_multi_pass);
                    }

                    // Removes the game from the local copy and from the map the data center
                    // returned; the branches below write that map back.
                    cartItemMap.remove(rowKey);
                    cartMap.remove(rowKey);
                    // 剛好剩2個的話，關閉更多玩法
                    if (cartItemMap.size() == 2) {
                        // Two games left: store the cart, request a fresh quote, drop every
                        // combination item, row and saved panel state, hide the section and
                        // restore the plain stake title.
                        TSGamesDataCenter.getInstance().putCartMap(cartMap);
                        getBetGGInfo();
                        tsfsItemList.clear();
                        tsFsViewList.clear();
                        tsFsViewStateMap.clear();
                        linearMoreGames.setVisibility(View.GONE);
                        tvTsMultiGameInfoBetAmountTitle.setText(R.string.ts_record_sum_money_title);
                    } else if (cartItemMap.size() > 2) {
                        // More than two games left: store the cart and refresh, keeping the typed
                        // combination stakes so they can be matched by id on the next render.
                        TSGamesDataCenter.getInstance().putCartMap(cartMap);
                        getBetGGInfo();
                    } else {
                       // With one game or none left, the dialog closes.
                       dismiss();
                    }
                }
            }
        });
        rvGameInfoMulti.setLayoutManager(new LinearLayoutManager(context));
        rvGameInfoMulti.setAdapter(gameInfoAdapter);
        setBetInfoData();
    }

    /**
     * Renders the current quote into every part of the dialog. It runs on first show, after each
     * accepted refresh, after a failed request with the unchanged quote, and from the error path
     * once the quote has been patched.
     */
    private void setBetInfoData() {
        if (cartItemMap != null && betInfo.getLst_ParlayGameNEW() != null) {
            for (String parlayString : betInfo.getLst_ParlayGameNEW()) {
                // After every $ is removed, each new-odds entry is a comma list read by position:
                // field 0 is the game id, field 3 goes to setPl and field 4 to setRfpk. An entry
                // with fewer than five fields throws ArrayIndexOutOfBoundsException.
                parlayString = parlayString.replace("$", "");
                String[] parlayData = parlayString.split(",");
                String gameId = parlayData[0];
                String pl = parlayData[3];
                String rfpk = parlayData[4];

                Iterator<Map.Entry<String, TSCartItem>> iterator = cartItemMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, TSCartItem> entry = iterator.next();
                    if (entry.getValue().getOddDetail().getId().equals(gameId)) {
                        entry.getValue().getOddDetail().setRfpk(rfpk);
                        entry.getValue().setPl(pl);
                        break;
                    }
                }
            }
        }
        // Restarted on every render, so the 11 s countdown begins again after each refresh.
        timer.start();
        // With more than two games, the combination stake title is filled in with the count; with
        // two or fewer, the plain total title is used.
        int gameCount = betInfo.getLst_ParlayGame().size();
        if (gameCount > 2) {
            tvTsMultiGameInfoBetAmountTitle.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.ts_game_info_multi_fs_bet_amount_title), gameCount)));
        } else {
            tvTsMultiGameInfoBetAmountTitle.setText(R.string.ts_record_sum_money_title);
        }

        if (!betInfo.getBol_IsZHGG()) {
            tvTsMultiGameInfoTitle.setText(R.string.ts_header_select_right);
        } else {
            tvTsMultiGameInfoTitle.setText(R.string.ts_multi_pass);
        }
        tvTsMultiGameInfoTotalCount.setText(String.format(context.getString(R.string.ts_game_bet_multi_count), gameCount));
        gameInfoAdapter.setGameDataList(betInfo.getLst_GameData());
        gameInfoAdapter.notifyDataSetChanged();
        updateArrowState();
        // The hint shows the minimum stake as a whole number, so a minimum of 10.00 reads as 10.
        tvTsMultiGameInfoBetAmount.setHint(String.format(getContext().getString(R.string.ts_game_info_min_bet_amount), betInfo.getDec_LowerNoteCapValue().toBigInteger()));
        // Setting the same text again re-runs the main watcher, so the clamp and the winnings are
        // recomputed against the new quote.
        if (tvTsMultiGameInfoBetAmount.getText().length() == 0) {
            SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_can_win), "", R.color.color_666);
            tvTsMultiGameInfoCanWin.setText(spannableString);
        } else {
            tvTsMultiGameInfoBetAmount.setText(tvTsMultiGameInfoBetAmount.getText());
        }
        // Updates the enabled look of the main field from the current total; the method returns
        // early when the field already has text.
        setTvTsMultiGameInfoBetAmount();

        SpannableString spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_max_bet_limit), "" + betInfo.getDec_NoteCapValue().toBigInteger(), R.color.color_666);
        tvTsMultiGameInfoMaxLimit.setText(spannableString);
        spannableString = getSpannableString(getContext().getString(R.string.ts_game_info_game_balance), "" + betInfo.getDec_GameCredit().toBigInteger(), R.color.color_666);
        tvTsMultiGameInfoBalance.setText(spannableString);
        // 更新tsFsViewStateMap的visible狀態
        tsFsViewStateMap.clear();
        // Records which rows have an open amount panel, keyed by tag, before the rows are rebuilt
        // further down.
        for (View v : tsFsViewList) {
            tsFsViewStateMap.put(v.getTag().toString(), v.findViewById(R.id.linearFsBetAmount).getVisibility());
        }
        // If either combination string is missing from the server reply, the section is hidden and
        // its rows are removed.
        if (betInfo.getS_FS_NoteCapValue() == null || betInfo.getS_FS_Count() == null) {
            linearMoreGames.setVisibility(View.GONE);
            linearMoreGamesContent.setVisibility(View.GONE);
            linearMoreGamesFsItems.removeAllViews();
        } else {
            // 保存使用者輸入的FS金額資料
            Map<String, String> tsFsStringAmountHashMap = new HashMap<>();
            // Keeps the previously typed stakes and computed limits by combination id, so they
            // survive the rebuild below.
            Map<String, BigDecimal> tsFsShowCanUseHashMap = new HashMap<>();
            if (tsfsItemList != null) {
                for (TSFSItem tsfsItem : tsfsItemList) {
                    tsFsStringAmountHashMap.put(tsfsItem.getFsId(), tsfsItem.getAmount());
                    tsFsShowCanUseHashMap.put(tsfsItem.getFsId(), tsfsItem.getShowFsValue());
                }
            }
            // Entries of the count string are split on $$, the remaining $ is stripped, and an
            // entry is kept only if it is exactly key,count. For example, 3c4,4 maps 3c4 to 4. A
            // count that is not an integer throws NumberFormatException.
            String[] fsCountArr = betInfo.getS_FS_Count().split("\\$\\$");
            Constant.LOGGER_TS.debug("fsCountArr.size: {}", fsCountArr.length);
            Map<String, Integer> fsCountMap = new HashMap<>();
            for (String tsFscountString : fsCountArr) {
                tsFscountString = tsFscountString.replace("$", "");
                String[] tsFsCountStringArr = tsFscountString.split(",");
                if (tsFsCountStringArr.length == 2) {
                    Constant.LOGGER_TS.debug("fsCountMap.put: {}, {}", tsFsCountStringArr[0], Integer.parseInt(tsFsCountStringArr[1]));
                    fsCountMap.put(tsFsCountStringArr[0], Integer.parseInt(tsFsCountStringArr[1]));
                }
            }
            // The limit string is parsed the same way into a map from key to BigDecimal. Its keys
            // are looked up by the part before c, so a row for 4c11 uses the limit stored under 4.
            String[] fsValueArr = betInfo.getS_FS_NoteCapValue().split("\\$\\$");
            Constant.LOGGER_TS.debug("fsValueArr.size: {}", fsValueArr.length);
            Map<String, BigDecimal> fsValueMap = new HashMap<>();
            for (String tsFsValueString : fsValueArr) {
                tsFsValueString = tsFsValueString.replace("$", "");
                String[] tsFsValueStringArr = tsFsValueString.split(",");
                if (tsFsValueStringArr.length == 2) {
                    Constant.LOGGER_TS.debug("fsValueMap.put: {}, {}", tsFsValueStringArr[0], new BigDecimal(tsFsValueStringArr[1]));
                    fsValueMap.put(tsFsValueStringArr[0], new BigDecimal(tsFsValueStringArr[1]));
                }
            }
            // Both lists are rebuilt here: the old row views are dropped and recreated in
            // setFSMoreGameContent.
            tsFsViewList.clear();
            tsfsItemList.clear();
            // Fixed display order. A combination appears only when the count map has its full id
            // and the limit map has its prefix.
            String[] allFsIdArr = {"2c1", "3c1", "4c1", "5c1", "6c1", "7c1", "8c1", "9c1", "10c1", "3c4", "4c11", "5c26", "6c57", "7c120", "8c247", "9c502", "10c1013"};
            for (String fsKey : allFsIdArr) {
                // fsKey = 2c1, fsKeyFirst = 2
                String fsKeyFirst = fsKey.split("c")[0];
                if (fsCountMap.containsKey(fsKey) && fsValueMap.containsKey(fsKeyFirst)) {
                    TSFSItem tsfsItem = new TSFSItem(fsKey, fsCountMap.get(fsKey), fsValueMap.get(fsKeyFirst));
                    if (tsFsStringAmountHashMap.containsKey(fsKey)) {
                        tsfsItem.setAmount(tsFsStringAmountHashMap.get(fsKey));
                    }
                    if (tsFsShowCanUseHashMap.containsKey(fsKey)) {
                        tsfsItem.setShowFsValue(tsFsShowCanUseHashMap.get(fsKey));
                    }
                    tsfsItemList.add(tsfsItem);
                }
            }
            Constant.LOGGER_TS.debug("tsFsItemList.size: {}", tsfsItemList.size());
            // At least one combination: show the section while keeping its expanded or collapsed
            // state, then rebuild the rows.
            if (tsfsItemList.size() > 0) {
                linearMoreGames.setVisibility(View.VISIBLE);
                linearMoreGamesContent.setVisibility(linearMoreGamesContent.getVisibility());
                setFSMoreGameContent();
            } else {
                linearMoreGames.setVisibility(View.GONE);
                linearMoreGamesContent.setVisibility(View.GONE);
                linearMoreGamesFsItems.removeAllViews();
            }
        }
        // The add-more button is greyed out and loses its listener once the cart reaches the data
        // center's maximum; otherwise it is enabled again.
        if (tsGamesDataCenter.getCartMap().size() >= tsGamesDataCenter.getGGMaxNumber()) {
            findViewById(R.id.btnTsDialogMultiGameInfoAddMore).setBackgroundResource(R.drawable.ts_dialog_game_info_add_more_disable);
            findViewById(R.id.btnTsDialogMultiGameInfoAddMore).setOnClickListener(null);
        } else {
            findViewById(R.id.btnTsDialogMultiGameInfoAddMore).setBackgroundResource(R.drawable.ts_dialog_game_info_add_more);
            findViewById(R.id.btnTsDialogMultiGameInfoAddMore).setOnClickListener(this);
        }

        // UI顯示
        if (isFirstTimeInit) {
            isFirstTimeInit = false;
            // 自動過盤與預設金額顯示
            if (!isAutoReceive) {
                imgChkTsMultiGameInfoAutoReceive.setImageResource(0);
            } else {
                imgChkTsMultiGameInfoAutoReceive.setImageResource(R.drawable.ts_svg_ic_btn_check);
            }
            llChkTsMultiGameInfoAutoReceive.setTag(isAutoReceive);
            if (!isSetDefaultAmount) {
                imgChkTsMultiGameInfoSetDefaultAmount.setImageResource(0);
            } else {
                imgChkTsMultiGameInfoSetDefaultAmount.setImageResource(R.drawable.ts_svg_ic_btn_check);
                // The saved default fills the main stake only when the field is empty; the main
                // watcher then clamps it like typed input.
                if (tvTsMultiGameInfoBetAmount.getText().toString().isEmpty()) {
                    tvTsMultiGameInfoBetAmount.setText(MxSharedPreferences.getSpString(context, Key.TS_MultiDefaultAmount.toString()));
                }
            }
            llChkTsMultiGameInfoSetDefaultAmount.setTag(isSetDefaultAmount);
        }
    }

    /**
     * Inflates one row per combination item into the section. The row, its stake field and its
     * quick-add buttons are tagged with the item's index, so the listeners can find their row in
     * tsFsViewList.
     */
    private void setFSMoreGameContent() {
        linearMoreGamesFsItems.removeAllViews();
        int tsFsViewTagCount = 0;
        for (TSFSItem tsfsItem : tsfsItemList) {
            View fsView = LayoutInflater.from(context).inflate(R.layout.ts_item_view_game_info_multi_fs, null, false);
            fsView.setTag("" + tsFsViewTagCount);
            tsFsViewList.add(fsView);
            TextView tvTsFsName = fsView.findViewById(R.id.tvTsFsName);
            // The display name swaps c for 串, so 3c4 shows as 3串4.
            tvTsFsName.setText(tsfsItem.getFsId().replace("c", "串"));
            TextView tvTsFsCount = fsView.findViewById(R.id.tvTsFsCount);
            tvTsFsCount.setText("" + tsfsItem.getFsCount());
            KuKeyboardTextView tvTsFsBetAmount = fsView.findViewById(R.id.tvTsFsBetAmount);
            tvTsFsBetAmount.setShowCursor(false);
            // The stake field is enabled only when the item's shown limit reaches the minimum
            // stake; otherwise it is disabled and drawn greyed out.
            if (betInfo.getDec_LowerNoteCapValue() != null && betInfo.getDec_LowerNoteCapValue().compareTo(tsfsItem.getShowFsValue()) <= 0) {
                tvTsFsBetAmount.setEnabled(true);
                tvTsFsBetAmount.setBackgroundResource(R.drawable.ts_dialog_game_info_amount);
                tvTsFsBetAmount.setHintTextColor(ContextCompat.getColor(context, R.color.color_c9c9c9));
            } else {
                tvTsFsBetAmount.setEnabled(false);
                tvTsFsBetAmount.setBackgroundResource(R.drawable.ts_dialog_game_info_amount_disable);
                tvTsFsBetAmount.setHintTextColor(ContextCompat.getColor(context, R.color.color_B6B6B6));
            }
            tvTsFsBetAmount.setHint(String.format(context.getResources().getString(R.string.ts_game_info_max_bet_amount), tsfsItem.getShowFsValue().toBigInteger()));
            tvTsFsBetAmount.setTag("" + tsFsViewTagCount);
            // A stake carried over from before the rebuild is restored in the bold size. No
            // watcher runs yet, because the row's watcher is added further down.
            if (tsfsItem.getAmount() != null && tsfsItem.getAmount().length() > 0) {
                tvTsFsBetAmount.setText(tsfsItem.getAmount());
                TypedValue outValue=new TypedValue();
                context.getResources().getValue(R.dimen.game_info_dialog_multi_bet_text_size, outValue,true);
                float fontSize = outValue.getFloat();
                tvTsFsBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                tvTsFsBetAmount.setTypeface(null, Typeface.BOLD);
            }
            LinearLayout linearFsBetAmount = fsView.findViewById(R.id.linearFsBetAmount);
            TSKeyboardView softFsKeyboard = fsView.findViewById(R.id.softFsKeyboard);
            // Reopens the panel and keyboard if this tag's panel was open before the rebuild; a
            // tag not seen before starts closed.
            if (tsFsViewStateMap.containsKey(fsView.getTag().toString())) {
                linearFsBetAmount.setVisibility(tsFsViewStateMap.get(fsView.getTag().toString()));
                softFsKeyboard.setVisibility(tsFsViewStateMap.get(fsView.getTag().toString()));
            } else {
                linearFsBetAmount.setVisibility(View.GONE);
                softFsKeyboard.setVisibility(View.GONE);
            }

            // Focusing a row hides the main amount panel and shows only this row's panel and
            // keyboard. The panels of the other rows close, while their keyboards keep whatever
            // visibility they had.
            tvTsFsBetAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    linearGameInfoBetAmount.setVisibility(View.GONE);
                    for (View fsView : tsFsViewList) {
                        LinearLayout linearFsBetAmount = fsView.findViewById(R.id.linearFsBetAmount);
                        TSKeyboardView softFsKeyboard = fsView.findViewById(R.id.softFsKeyboard);
                        if (b && fsView.getTag().toString().equals(view.getTag().toString())) {
                            linearFsBetAmount.setVisibility(View.VISIBLE);
                            softFsKeyboard.setVisibility(View.VISIBLE);
                        } else {
                            linearFsBetAmount.setVisibility(View.GONE);
                        }
                    }
                }
            });

            tvTsFsBetAmount.addTextChangedListener(new TextWatcher() {
                // Old stake of this row, 0 when the field is empty. Unlike the main watcher, this
                // value is not clipped to a cap.
                private String beforeChangeAmount = "";
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (tvTsFsBetAmount.getText().length() > 0) {
                        beforeChangeAmount = tvTsFsBetAmount.getText().toString();
                    } else {
                        beforeChangeAmount = "0";
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String value = charSequence.toString();
                    // Same trimming as the main field: one leading zero is dropped and anything
                    // above 999999 becomes 999999.
                    if (value.startsWith("0")) {
                        if (value.length() > 0) {
                            tvTsFsBetAmount.setText(value.substring(1));
                        } else {
                            tvTsFsBetAmount.setText("");
                        }
                    }

                    if (tvTsFsBetAmount.getText().toString().length() > 0 &&
                            new BigDecimal(tvTsFsBetAmount.getText().toString()).compareTo(BigDecimal.valueOf(999999L)) > 0) {
                        tvTsFsBetAmount.setText("999999");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    BigDecimal allAmount, currentCanUseAmount;
                    if (tvTsFsBetAmount.getText().length() > 0) {
                        TypedValue outValue=new TypedValue();
                        context.getResources().getValue(R.dimen.game_info_dialog_multi_bet_text_size, outValue,true);
                        float fontSize = outValue.getFloat();
                        tvTsFsBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        tvTsFsBetAmount.setTypeface(null, Typeface.BOLD);

                        // The row's budget is the cap minus the running total, plus the old stake
                        // times the count, because the total holds this row's old stake that many
                        // times. With a cap of 1000, a total of 600 and an old stake of 50 at
                        // count 4: 1000 - 600 + 200 = 600.
                        if (betInfo.getDecNoteCapValue() != null) {
                            allAmount = betInfo.getDecNoteCapValue().subtract(new BigDecimal(tvTsFsAllAmount.getText().toString())).add(new BigDecimal(beforeChangeAmount).multiply(BigDecimal.valueOf(tsfsItem.getFsCount())));
                        } else {
                            allAmount = BigDecimal.valueOf(0);
                        }
                        // Rounded up at the dividend's scale, so 801 / 4 gives
                        // 201, and the result is then capped at this bet type's limit.
                        currentCanUseAmount = allAmount.divide(BigDecimal.valueOf(tsfsItem.getFsCount()), RoundingMode.UP);
                        // Continuing the example, 600 / 4 = 150, which is below a limit of 300, so
                        // 150 stays.
                        if (currentCanUseAmount.compareTo(tsfsItem.getFsValue()) > 0) {
                            currentCanUseAmount = tsfsItem.getFsValue();
                        }
                        // The shown limit is replaced only by a value not below the old stake, so
                        // it never drops under an amount that was already entered.
                        if (currentCanUseAmount.compareTo(new BigDecimal(beforeChangeAmount)) >= 0) {
                            tsfsItem.setShowFsValue(currentCanUseAmount);
                        }

                        Constant.LOGGER_TS.debug("decNote: currentCanUseAmount: {}, before: {}, left: {}", tsfsItem.getShowFsValue(), beforeChangeAmount, allAmount);

                        // A stake above the shown limit is rewritten to that limit, so typing 200
                        // in the example becomes 150. The rewrite re-enters this watcher once.
                        if (tsfsItem.getShowFsValue().compareTo(new BigDecimal(tvTsFsBetAmount.getText().toString())) < 0) {
                            tvTsFsBetAmount.setText(String.valueOf(tsfsItem.getShowFsValue().toBigInteger()));
                        }
                    } else {
                        TypedValue outValue=new TypedValue();
                        context.getResources().getValue(R.dimen.game_info_dialog_input_small_text_size, outValue,true);
                        float fontSize = outValue.getFloat();
                        tvTsFsBetAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        tvTsFsBetAmount.setTypeface(null, Typeface.NORMAL);
                    }
                    // The item keeps the field's text, even when empty; updateFsCountAndAmount and
                    // the submit check read it from there.
                    tsfsItem.setAmount(tvTsFsBetAmount.getText().toString());
                    updateFsCountAndAmount();
                }
            });

            // The quick-add buttons find their field through the row tag rather than a captured
            // reference, and add to the current value, counting empty as 0. The row watcher then
            // applies the limits, so empty plus 50 gives 50.
            TextView tvTsFsAmountAdd5 = fsView.findViewById(R.id.tvTsFsAmountAdd5);
            tvTsFsAmountAdd5.setTag("" + tsFsViewTagCount);
            tvTsFsAmountAdd5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = Integer.parseInt(view.getTag().toString());
                    KuKeyboardTextView tvTsFsBetAmount = tsFsViewList.get(tag).findViewById(R.id.tvTsFsBetAmount);
                    String value = tvTsFsBetAmount.getText().length() > 0 ? tvTsFsBetAmount.getText().toString() : "0";
                    tvTsFsBetAmount.setText(new BigDecimal(value).add(new BigDecimal(5)).toString());
                }
            });
            tvTsFsAmountAdd5.setOnTouchListener(this);

            TextView tvTsFsAmountAdd50 = fsView.findViewById(R.id.tvTsFsAmountAdd50);
            tvTsFsAmountAdd50.setTag("" + tsFsViewTagCount);
            tvTsFsAmountAdd50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = Integer.parseInt(view.getTag().toString());
                    KuKeyboardTextView tvTsFsBetAmount = tsFsViewList.get(tag).findViewById(R.id.tvTsFsBetAmount);
                    String value = tvTsFsBetAmount.getText().length() > 0 ? tvTsFsBetAmount.getText().toString() : "0";
                    tvTsFsBetAmount.setText(new BigDecimal(value).add(new BigDecimal(50)).toString());
                }
            });
            tvTsFsAmountAdd50.setOnTouchListener(this);

            TextView tvTsFsAmountAdd250 = fsView.findViewById(R.id.tvTsFsAmountAdd250);
            tvTsFsAmountAdd250.setTag("" + tsFsViewTagCount);
            tvTsFsAmountAdd250.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = Integer.parseInt(view.getTag().toString());
                    KuKeyboardTextView tvTsFsBetAmount = tsFsViewList.get(tag).findViewById(R.id.tvTsFsBetAmount);
                    String value = tvTsFsBetAmount.getText().length() > 0 ? tvTsFsBetAmount.getText().toString() : "0";
                    tvTsFsBetAmount.setText(new BigDecimal(value).add(new BigDecimal(250)).toString());
                }
            });
            tvTsFsAmountAdd250.setOnTouchListener(this);

            TextView tvTsFsAmountAdd500 = fsView.findViewById(R.id.tvTsFsAmountAdd500);
            tvTsFsAmountAdd500.setTag("" + tsFsViewTagCount);
            tvTsFsAmountAdd500.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = Integer.parseInt(view.getTag().toString());
                    KuKeyboardTextView tvTsFsBetAmount = tsFsViewList.get(tag).findViewById(R.id.tvTsFsBetAmount);
                    String value = tvTsFsBetAmount.getText().length() > 0 ? tvTsFsBetAmount.getText().toString() : "0";
                    tvTsFsBetAmount.setText(new BigDecimal(value).add(new BigDecimal(500)).toString());
                }
            });
            tvTsFsAmountAdd500.setOnTouchListener(this);

            // The row keyboard is bound without being shown; the focus listener above opens it.
            softFsKeyboard.bindViewWithoutShowKeyboard(tvTsFsBetAmount);

            linearMoreGamesFsItems.addView(fsView);
            tsFsViewTagCount++;
        }
    }

    /**
     * Handles the paging arrows, the checkboxes, the main quick-add buttons, submit, cancel,
     * add-more and the section header, all matched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgTsMultiGameInfoLeftArrow:
                // Pages the adapter, then refreshes the arrows and scrolls the list back to its
                // top.
                gameInfoAdapter.prePage();
                updateArrowState();
                rvGameInfoMulti.scrollToPosition(0);
                break;
            case R.id.imgTsMultiGameInfoRightArrow:
                gameInfoAdapter.nextPage();
                updateArrowState();
                rvGameInfoMulti.scrollToPosition(0);
                break;
            case R.id.llChkTsMultiGameInfoAutoReceive:
                // The image is flipped from the old flag before the flag is inverted and saved.
                if (isAutoReceive) {
                    imgChkTsMultiGameInfoAutoReceive.setImageResource(0);
                } else {
                    imgChkTsMultiGameInfoAutoReceive.setImageResource(R.drawable.ts_svg_ic_btn_check);
                }
                isAutoReceive = !isAutoReceive;
                MxSharedPreferences.putSpBoolean(context, Key.TS_AutoReceicve.toString(), isAutoReceive);
                break;
            case R.id.llChkTsMultiGameInfoSetDefaultAmount:
                if (isSetDefaultAmount) {
                    imgChkTsMultiGameInfoSetDefaultAmount.setImageResource(0);
                    // Unchecking the default amount also clears the main stake. Checking it stores
                    // only the flag; the amount itself is saved after a successful bet.
                    tvTsMultiGameInfoBetAmount.setText("");
                } else {
                    imgChkTsMultiGameInfoSetDefaultAmount.setImageResource(R.drawable.ts_svg_ic_btn_check);
                }
                isSetDefaultAmount = !isSetDefaultAmount;
                MxSharedPreferences.putSpBoolean(context, Key.TS_isSetMultiDefaultAmount.toString(), isSetDefaultAmount);
                break;
            case R.id.tvTsGameInfoAmountAdd5:
                // Adds to the main stake, counting empty as 0; the main watcher then trims, clamps
                // and recomputes.
                String amount5 = tvTsMultiGameInfoBetAmount.getText().length() > 0 ? tvTsMultiGameInfoBetAmount.getText().toString() : "0";
                BigDecimal value5 = new BigDecimal(amount5);
                tvTsMultiGameInfoBetAmount.setText(value5.add(new BigDecimal(5)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd50:
                String amount50 = tvTsMultiGameInfoBetAmount.getText().length() > 0 ? tvTsMultiGameInfoBetAmount.getText().toString() : "0";
                BigDecimal value50 = new BigDecimal(amount50);
                tvTsMultiGameInfoBetAmount.setText(value50.add(new BigDecimal(50)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd250:
                String amount250 = tvTsMultiGameInfoBetAmount.getText().length() > 0 ? tvTsMultiGameInfoBetAmount.getText().toString() : "0";
                BigDecimal value250 = new BigDecimal(amount250);
                tvTsMultiGameInfoBetAmount.setText(value250.add(new BigDecimal(250)).toString());
                break;
            case R.id.tvTsGameInfoAmountAdd500:
                String amount500 = tvTsMultiGameInfoBetAmount.getText().length() > 0 ? tvTsMultiGameInfoBetAmount.getText().toString() : "0";
                BigDecimal value500 = new BigDecimal(amount500);
                tvTsMultiGameInfoBetAmount.setText(value500.add(new BigDecimal(500)).toString());
                break;
            case R.id.btnTsDialogMultiGameInfoSubmit:
                checkSubmitData();
                break;
            case R.id.imgTsMultiGameInfoCancel:
                // Cancel marks the dialog as not continuing, so stopTimerAndClearCart will clear
                // the cart.
                isContinue = false;
                dismiss();
                break;
            case R.id.btnTsDialogMultiGameInfoAddMore:
                // Add more keeps the cart through isContinue and sets dismissByError, so
                // checkShowNoGame reports false.
                isContinue = true;
                dismissByError = true;
                dismiss();
                break;
            case R.id.rlMoreGameTitle:
                // Collapses or expands the combination section. Expanding recalculates the totals
                // first and, after layout, scrolls down by the main content's measured height to
                // bring the section into view.
                if (linearMoreGamesContent.getVisibility() == View.VISIBLE) {
                    linearMoreGamesContent.setVisibility(View.GONE);
                    linearMoreGamesContent.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollDialogMain.scrollBy(0, 0);
                        }
                    });
                    imgTsFsTitleArrow.setImageResource(R.drawable.icon_arrow_expand_white);
                } else {
                    updateFsCountAndAmount();
                    linearMoreGamesContent.setVisibility(View.VISIBLE);
                    linearMoreGamesContent.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollDialogMain.scrollBy(0, linearDialogMain.getMeasuredHeight());
                        }
                    });
                    imgTsFsTitleArrow.setImageResource(R.drawable.icon_arrow_collapse_white);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Highlights a quick-add button while it is pressed and clears the highlight on release or
        // cancel. Returning false leaves the touch to the normal click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.tvTsGameInfoAmountAdd5:
                    case R.id.tvTsGameInfoAmountAdd50:
                    case R.id.tvTsGameInfoAmountAdd250:
                    case R.id.tvTsGameInfoAmountAdd500:
                    case R.id.tvTsFsAmountAdd5:
                    case R.id.tvTsFsAmountAdd50:
                    case R.id.tvTsFsAmountAdd250:
                    case R.id.tvTsFsAmountAdd500:
                        v.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8f9ff));
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.tvTsGameInfoAmountAdd5:
                    case R.id.tvTsGameInfoAmountAdd50:
                    case R.id.tvTsGameInfoAmountAdd250:
                    case R.id.tvTsGameInfoAmountAdd500:
                    case R.id.tvTsFsAmountAdd5:
                    case R.id.tvTsFsAmountAdd50:
                    case R.id.tvTsFsAmountAdd250:
                    case R.id.tvTsFsAmountAdd500:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Each arrow is shown only when the adapter can page in that direction.
     */
    public void updateArrowState() {
        if (gameInfoAdapter.canGoNext()) {
            imgTsMultiGameInfoRightArrow.setVisibility(View.VISIBLE);
        } else {
            imgTsMultiGameInfoRightArrow.setVisibility(View.GONE);
        }
        if (gameInfoAdapter.canGoPre()) {
            imgTsMultiGameInfoLeftArrow.setVisibility(View.VISIBLE);
        } else {
            imgTsMultiGameInfoLeftArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Checks, in order, that a stake was entered, that minimum stakes are met and that the balance
     * is not exceeded, and only then places the bet. Each failed check shows the error dialog and
     * returns.
     */
    private void checkSubmitData() {
        // The running total includes the main stake, so this check rejects only when the main
        // field is empty and no combination stake adds anything.
        if (tvTsMultiGameInfoBetAmount.getText().length() <= 0 && new BigDecimal(tvTsFsAllAmount.getText().toString()).compareTo(new BigDecimal(0)) <= 0) {
            // 主單最低金額與子單總金額都為零不給下注
            errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_not_null));
            errorDialog.show();
            return;
        }

        // Empty fields count as 0, so the main amount sent to the server is 0 when its field is
        // empty.
        BigDecimal mainBetAmount = new BigDecimal(0);
        BigDecimal fsAllBamount = new BigDecimal(0);

        if (tvTsMultiGameInfoBetAmount.getText().length() > 0) {
            mainBetAmount = new BigDecimal(tvTsMultiGameInfoBetAmount.getText().toString());
        }
        if (tvTsFsAllAmount.getText().length() > 0) {
            fsAllBamount = new BigDecimal(tvTsFsAllAmount.getText().toString());
        }

        // Starts as an error unless the main stake reaches the minimum.
        boolean isError = tvTsMultiGameInfoBetAmount.getText().length() > 0 && mainBetAmount.compareTo(betInfo.getDec_LowerNoteCapValue()) >= 0 ? false : true;

        // 其中一個大於等於最小金額即可，但有填的子單都不能低於最小金額
        if (tsfsItemList != null) {
            // A filled combination stake at or above the minimum clears the error, while one below
            // it sets the error and stops the loop. With a minimum of 10, a main stake of 5 with
            // one row at 20 passes, and a main stake of 20 with a row at 5 fails.
            for (TSFSItem tsfsItem : tsfsItemList) {
                if (tsfsItem.getAmount() != null && tsfsItem.getAmount().length() > 0) {
                    if (new BigDecimal(tsfsItem.getAmount()).compareTo(betInfo.getDec_LowerNoteCapValue()) < 0) {
                        isError = true;
                        break;
                    }
                    isError = false;
                }
            }
        }

        if (isError) {
            // 顯示提示框後，將界面上低於最小金額的金額順便reset
            errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_lower_than_min_value));
            // Replaces any earlier show listener. One second after the dialog shows, any non-empty
            // main stake becomes the minimum, and every filled combination stake below the minimum
            // becomes the minimum in both the item and its field.
            errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    tvTsMultiGameInfoBetAmount.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tvTsMultiGameInfoBetAmount.getText().length() > 0) {
                                tvTsMultiGameInfoBetAmount.setText(betInfo.getDec_LowerNoteCapValue().toBigInteger().toString());
                            }

                            if (tsfsItemList != null) {
                                for (TSFSItem tsfsItem : tsfsItemList) {
                                    if (tsfsItem.getAmount() != null && tsfsItem.getAmount().length() > 0) {
                                        if (new BigDecimal(tsfsItem.getAmount()).compareTo(betInfo.getDec_LowerNoteCapValue()) < 0) {
                                            tsfsItem.setAmount(betInfo.getDec_LowerNoteCapValue().toBigInteger().toString());
                                        }
                                    }
                                }

                                for (View fsView : tsFsViewList) {
                                    KuKeyboardTextView tvTsFsBetAmount = fsView.findViewById(R.id.tvTsFsBetAmount);
                                    if (tvTsFsBetAmount.getText().length() > 0 && new BigDecimal(tvTsFsBetAmount.getText().toString()).compareTo(betInfo.getDec_LowerNoteCapValue()) < 0) {
                                        tvTsFsBetAmount.setText(betInfo.getDec_LowerNoteCapValue().toBigInteger().toString());
                                    }
                                }
                            }
                        }
                    }, 1000);
                }
            });
            errorDialog.show();
            return;
        }

        // The total, meaning the main stake plus every combination stake times its count, must not
        // exceed the game balance. One second after the message shows, the main stake is set to
        // the balance as a whole number.
        if (fsAllBamount.compareTo(betInfo.getDec_GameCredit()) > 0) {
            // 顯示提示框後，將主單金額設為遊戲餘額
            errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), context.getString(R.string.ts_error_bet_amount_lower_than_balance));
            errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    tvTsMultiGameInfoBetAmount.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvTsMultiGameInfoBetAmount.setText(betInfo.getDec_GameCredit().toBigInteger().toString());
                        }
                    }, 1000);
                }
            });
            errorDialog.show();
            return;
        }
        // Blocks repeated taps and stops the countdown, so no refresh runs while the bet is
        // pending.
        btnTsDialogMultiGameInfoSubmit.setClickable(false);
        ((TSMainActivity) context).showLoadingDialog();
        timer.cancel();
        // Sends the parlay list, the auto-receive flag, the combination items, the main amount,
        // the quote's guid code and the data center's game type. Both callbacks switch to the UI
        // thread.
        tsApi.TSApiDoBetGG(betInfo.getLst_ParlayGame(), isAutoReceive, tsfsItemList, mainBetAmount.toString(), betInfo.getS_GuidCode(),
                TSGamesDataCenter.getInstance().getGameType())
                .done(betResp -> {
                    ((Activity) context).runOnUiThread(() -> {
                        ((TSMainActivity) context).dismissLoadingDialog();

                        // Replies are told apart by comparing the lower-cased error name with the
                        // localized success and odds-changed strings. A null BetInfo only removes
                        // the loader and re-enables the button, and the countdown stays stopped.
                        if (betResp.getBetInfo() != null) {
                            if (betResp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_success))) {
                                betResultInfo = betResp.getBetInfo();
                                doBetInfo(REQUEST_BET_SUCCESS, null);
                            } else if (betResp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                // Odds changed: the parlay list takes the new one and the message
                                // is shown. onFinish is then called directly to fetch a fresh
                                // quote at once, and an accepted reply restarts the countdown.
                                betInfo.setLst_ParlayGame(betResp.getBetInfo().getLst_ParlayGameNEW());
                                doBetInfo(REQUEST_PL_UPDATE, betResp.getBetInfo());
                                timer.onFinish();
                            } else {
                                doBetInfo(REQUEST_ERROR, betResp.getBetInfo());
                            }
                        }
                        btnTsDialogMultiGameInfoSubmit.setClickable(true);
                    });
                })
                .fail(fail -> {
                    ((Activity) (context)).runOnUiThread(() -> {
                        // Reports the failure through the shared error helper, re-enables submit
                        // and re-renders the unchanged quote, which restarts the countdown.
                        TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetGG, fail, false, false);
                        btnTsDialogMultiGameInfoSubmit.setClickable(true);
                        setBetInfoData();
                    });
                });

    }


    /**
     * Stops the countdown and clears the shared cart unless the user chose to add more games.
     */
    public void stopTimerAndClearCart() {
        if (timer != null) {
            timer.cancel();
        }
        // 發生錯誤或是成功投注不保留購物車內容到下一次進來
        if (!isContinue) {
            TSGamesDataCenter.getInstance().clearCartMap();  //若要繼續新增遊戲，不可清空
        }
    }

    /**
     * Tells the success dialog whether any combination stake above 0 was placed and passes it this
     * dialog. It then saves the main stake as the default when that option is on.
     */
    private void showSuccessDialog() {
        boolean isHasFSAmount = false;
        if (tsfsItemList != null && tsfsItemList.size() > 0) {
            for (TSFSItem item : tsfsItemList) {
                if (item.getAmount() != null && item.getAmount().length() > 0 &&
                        new BigDecimal(item.getAmount()).compareTo(new BigDecimal(0)) > 0) {
                    isHasFSAmount = true;
                    break;
                }
            }
        }
        ((TSMainActivity) context).dismissLoadingDialog();
        new TSGameBetMultiSuccessDialog(context, betResultInfo, isHasFSAmount, this).show();
        if (isSetDefaultAmount) {
            // The saved text is empty when only combination stakes were placed.
            MxSharedPreferences.putSpString(context, Key.TS_MultiDefaultAmount.toString(), tvTsMultiGameInfoBetAmount.getText().toString());
        }
    }

    /**
     * The betInfo parameter is the server reply and shadows the field, so the field is written
     * through this.betInfo. Only the odds-changed and error codes read the parameter; the other
     * callers pass null.
     */
    private void doBetInfo(int requestCode, BetInfo betInfo) {
        switch (requestCode) {
            case REQUEST_UPDATE_BETINFO:
                setBetInfoData();
                break;
            case REQUEST_BET_SUCCESS:
                showSuccessDialog();
                break;
            case REQUEST_PL_UPDATE:
                errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), betInfo.getS_ErrorName());
                errorDialog.show();
                break;
            case REQUEST_ERROR:
                errorDialog.setMessage(context.getString(R.string.ts_error_dialog_bet_fail_title), betInfo.getS_ErrorName());
                errorDialog.show();
                // Error reply that still lists games. Closed games leave the shared cart, and the
                // local copy is reloaded so the next quote request no longer sends them. The
                // reply's new list then becomes its parlay list.
                if (betInfo.getLst_ParlayGame() != null) {
                    // 刪除購物車裡已關閉的串
                    if (betInfo.getLst_ParlayGameClose() != null && betInfo.getLst_ParlayGameClose().size() > 0) {
                        TSGamesDataCenter.getInstance().removeCartItem(betInfo.getLst_ParlayGameClose());
                        cartItemMap.clear();
                        cartItemMap.putAll(tsGamesDataCenter.getCartMap());
                    }
                    betInfo.setLst_ParlayGame(betInfo.getLst_ParlayGameNEW());
                    // Two or more games left: copy the list, both combination strings and the game
                    // data into the current quote, drop the combination items, reset the totals
                    // and re-render.
                    if (betInfo.getLst_ParlayGame() != null && betInfo.getLst_ParlayGame().size() >= 2) {
                        // 還有2串以上，更新目前的betInfo
                        this.betInfo.setLst_ParlayGame(betInfo.getLst_ParlayGame());
                        this.betInfo.setS_FS_Count(betInfo.getS_FS_Count());
                        this.betInfo.setS_FS_NoteCapValue(betInfo.getS_FS_NoteCapValue());
                        this.betInfo.setLst_GameData(betInfo.getLst_GameData());
                        // 更新fs面板
                        tsfsItemList.clear();
                        updateFsCountAndAmount();
                        // 更新bet info面板
                        setBetInfoData();
                    } else {
                        // 只剩單關或沒有賽事，關閉並顯示沒賽程訊息
                        isContinue = false;
                        // One game or none: the cart will be cleared by stopTimerAndClearCart, and
                        // checkShowNoGame reports false.
                        dismissByError = true;
                        dismiss();
                    }
                } else {
                    // An error reply without a game list also closes the dialog, and isContinue is
                    // left unchanged.
                    dismissByError = true;
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests a quote for the local cart copy. Success and odds-changed replies both become the
     * current quote and re-render; any other reply goes through the error path. A null BetInfo
     * does nothing, so the countdown that called this stays finished.
     */
    private void getBetGGInfo() {
        tsApi.TSApiGetBetGG(cartItemMap, isAutoReceive, TSGamesDataCenter.getInstance().getGameType())
                .done(betResp -> {
                    ((Activity) context).runOnUiThread(() -> {
                        if (betResp.getBetInfo() != null) {
                            if (betResp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_success))) {
                                this.betInfo = betResp.getBetInfo();
                                doBetInfo(REQUEST_UPDATE_BETINFO, null);
                            } else if (betResp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                this.betInfo = betResp.getBetInfo();
                                doBetInfo(REQUEST_UPDATE_BETINFO, null);
                            } else {
                                doBetInfo(REQUEST_ERROR, betResp.getBetInfo());
                            }
                        }
                    });
                })
                .fail(fail -> {
                    // Failures are logged and reported, then the old quote is re-rendered so the
                    // countdown starts again.
                    fail.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetBetGG Fail: {}", fail.getMessage());
                    ((Activity) (context)).runOnUiThread(() -> {
                        TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetGG, fail, false, false);

                        setBetInfoData();
                    });
                });
    }

    /**
     * Sums the main stake and each filled combination stake times its count, and counts the
     * entries two ways. With a main stake of 100 and one row of 50 at count 4, the total is 300,
     * the filled entries are 2 and the bets are 1 + 4 = 5.
     */
    private void updateFsCountAndAmount() {
        BigDecimal allAmount = new BigDecimal(0);
        int currentCounts = 0, fsCounts = 0;
        if (tvTsMultiGameInfoBetAmount.getText().length() > 0) {
            allAmount = allAmount.add(new BigDecimal(tvTsMultiGameInfoBetAmount.getText().toString()));
            currentCounts = 1;
            fsCounts = 1;
        }
        if (tsfsItemList != null) {
            for (TSFSItem tsfsItem : tsfsItemList) {
                BigDecimal fsAmount = new BigDecimal(0);
                if (tsfsItem.getAmount() != null && tsfsItem.getAmount().length() > 0) {
                    fsAmount = new BigDecimal(tsfsItem.getAmount());
                    allAmount = allAmount.add(fsAmount.multiply(new BigDecimal(tsfsItem.getFsCount())));
                    currentCounts++;
                    fsCounts += tsfsItem.getFsCount();
                }
            }
        }
        // Stored as a whole number. Every watcher and the submit check read the total back from
        // this text.
        tvTsFsAllAmount.setText(String.valueOf(allAmount.toBigInteger()));
        tvTsFsCount.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.ts_game_info_cc_count), currentCounts, fsCounts)));

        // The new total feeds the limits of the empty rows and the enabled state of the main
        // field.
        reCalculateFsValue(allAmount);
    }

    /**
     * Spreads what is left of the cap over each empty combination row and updates that row's hint
     * and enabled state. Rows that hold a stake keep their limit, which their own watcher manages.
     */
    private void reCalculateFsValue(BigDecimal allAmount) {
        BigDecimal leftBetAmount;
        if (betInfo.getDecNoteCapValue() != null) {
            leftBetAmount = betInfo.getDecNoteCapValue().subtract(allAmount);
        } else {
            leftBetAmount = BigDecimal.valueOf(0);
        }

        setTvTsMultiGameInfoBetAmount();

        if (tsfsItemList != null) {
            for (int i=0 ; i < tsfsItemList.size() ; i++) {
                // A row is updated only if a view exists at that index and its tag matches the
                // index.
                if (tsFsViewList.size() > i) {
                    if (tsFsViewList.get(i).getTag().equals(String.valueOf(i))) {
                        TSFSItem item = tsfsItemList.get(i);
                        if (item.getAmount() == null || item.getAmount().isEmpty()) {
                            // A negative remainder counts as 0. That gives a limit of 0, which
                            // disables the row whenever the minimum is above 0.
                            if (leftBetAmount.compareTo(BigDecimal.valueOf(0)) <= 0) {
                                leftBetAmount = BigDecimal.valueOf(0);
                            }
                            // Remainder split by bet count, rounded up, then
                            // capped at the type's limit. For example, 1000 left with count 4 and
                            // a limit of 300 gives 250.
                            BigDecimal currentCanUseAmount = leftBetAmount.divide(BigDecimal.valueOf(item.getFsCount()), RoundingMode.UP);
                            if (currentCanUseAmount.compareTo(item.getFsValue()) > 0) {
                                currentCanUseAmount = item.getFsValue();
                            }
                            item.setShowFsValue(currentCanUseAmount);

                            TextView tvTsFsBetAmount = tsFsViewList.get(i).findViewById(R.id.tvTsFsBetAmount);
                            tvTsFsBetAmount.setHint(String.format(context.getResources().getString(R.string.ts_game_info_max_bet_amount), currentCanUseAmount.toBigInteger()));
                            boolean enable = true;
                            int color = R.color.color_c9c9c9;
                            int bg = R.drawable.ts_dialog_game_info_amount;
                            // A row whose limit falls below the minimum stake is disabled and
                            // greyed out.
                            if (currentCanUseAmount.compareTo(betInfo.getDec_LowerNoteCapValue()) < 0) {
                                enable = false;
                                color = R.color.color_B6B6B6;
                                bg = R.drawable.ts_dialog_game_info_amount_disable;
                            }
                            tvTsFsBetAmount.setBackgroundResource(bg);
                            tvTsFsBetAmount.setEnabled(enable);
                            tvTsFsBetAmount.setHintTextColor(ContextCompat.getColor(context, color));
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables or greys out the main field only while it is empty; a field with text keeps its
     * current state.
     */
    private void setTvTsMultiGameInfoBetAmount() {
        if (tvTsMultiGameInfoBetAmount.getText().toString().length() > 0) {
            return;
        }
        String fsValue = tvTsFsAllAmount.getText().toString().isEmpty() ? "0" : tvTsFsAllAmount.getText().toString();
        BigDecimal decNote;
        if (betInfo.getDecNoteCapValue() != null) {
            decNote = betInfo.getDecNoteCapValue();
        } else {
            decNote = BigDecimal.valueOf(0);
        }
        // The remaining room is the cap minus the total, with the total read through a double.
        BigDecimal decimal = decNote.subtract(BigDecimal.valueOf(Double.parseDouble(fsValue)));
        boolean enable = true;
        int color = R.color.color_c9c9c9;
        int bg = R.drawable.ts_dialog_game_info_amount;
        // The field is disabled when the cap or the remaining room is at or below the minimum,
        // equality included. With a cap of 1000, a total of 995 and a minimum of 10, the room is
        // 5, so the field is disabled.
        if (decNote.compareTo(betInfo.getDec_LowerNoteCapValue()) <= 0 || decimal.compareTo(betInfo.getDec_LowerNoteCapValue()) <= 0) {
            enable = false;
            color = R.color.color_B6B6B6;
            bg = R.drawable.ts_dialog_game_info_amount_disable;
        }
        tvTsMultiGameInfoBetAmount.setEnabled(enable);
        tvTsMultiGameInfoBetAmount.setBackgroundResource(bg);
        tvTsMultiGameInfoBetAmount.setHintTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * Multiplies (odds + 1) over every game in the quote, then subtracts the stake from stake
     * times that product. Odds of 0.9 and 1.0 give 1.9 × 2.0 = 3.8, so a stake of 100 wins 280.00.
     * An empty stake gives 0.00.
     */
    private BigDecimal calculatorCanWin(String betAmount) {
        BigDecimal decCanWinAmount = new BigDecimal(0);
        if (betAmount.length() > 0) {
            // Built from the double 1.0, which is exactly 1.
            BigDecimal allGameDecPl = new BigDecimal(1.0);
            for (ParlayGameData parlayGameData : betInfo.getLst_GameData()) {
                allGameDecPl = allGameDecPl.multiply( parlayGameData.getDec_BetPl().multiply(new BigDecimal("1")).add(new BigDecimal("1")) );
            }
            decCanWinAmount = new BigDecimal(betAmount).multiply(allGameDecPl).subtract(new BigDecimal(betAmount));  //總贏得 - 原始下注
        }
        return decCanWinAmount.setScale(2, BigDecimal.ROUND_DOWN);
    }

    private SpannableString getSpannableString(String titleString, String valueString, int color) {
        // The template is filled with the value, and its first length-minus-two characters are
        // coloured. The coloured part therefore ends where a two-character placeholder at the end
        // of the template would start.
        SpannableString spannableString = new SpannableString(String.format(titleString, valueString));
        ForegroundColorSpan spanColor = new ForegroundColorSpan(ContextCompat.getColor(context, color));
        spannableString.setSpan(spanColor, 0, titleString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Tells the listener to show the no-game message only when dismissByError is false, then drops
     * the listener so the choice is made once.
     */
    public void checkShowNoGame() {
        Constant.LOGGER_TS.debug("checkShowNoGame: {}", dismissByError);
        if (dialogDismissListener != null) {
            dialogDismissListener.showNoGameMsg(!dismissByError);
            dialogDismissListener = null;
        }
    }
}
