/*
 * Shows the confirmation for a bet that covers several games, in one of two modes fixed at
 * construction. In the normal mode it lists the bet's game data through a paging adapter and shows
 * the note-count and payout rows. In the FS mode it hides those rows and parses the bet's FS count
 * and cap-value strings into TSFSItem rows. It then replaces the amount and count texts with
 * totals derived from those rows. Both modes share one RecyclerView and one pair of arrows, whose
 * visibility is refreshed from the active adapter after setup and after every page change.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.GameInfoFSInfoAdapter;
import net.ku.ku.module.ts.adapter.GameInfoMultiInfoAdapter;
import net.ku.ku.module.ts.data.TSFSItem;
import net.ku.ku.module.ts.data.api.response.BetInfo;
import net.ku.ku.value.Constant;

public class TSGameBetMultiSuccessDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private AppCompatButton btnTsDialogGameBetSuccessConfirm;
    private LinearLayout linearTsGameCanWin, linearTsGameNumber;
    private AppCompatImageView imgTsMultiGameInfoLeftArrow, imgTsMultiGameInfoRightArrow;
    private AppCompatTextView tvTsGameBetSuccessTitle, tvTsGameBetSuccessAmount,
            tvTsGameBetWinAmount, tvTsGameInfoCount, tvTsGameBetNumber;
    private RecyclerView rvGameInfoMulti;
    private View tsGameBetTopPadding, tsGameBetBotPadding;
    private BetInfo betInfo;
    /**
     * Selects the mode. Only the adapter for this mode is ever created, so every later adapter
     * call must branch on this flag.
     */
    private boolean isFSType;
    /**
     * The dialog that opened this one. Both close buttons dismiss it together with this dialog.
     */
    private Dialog parentDialog;
    private GameInfoMultiInfoAdapter gameInfoAdapter;
    private GameInfoFSInfoAdapter fsInfoAdapter;

    public TSGameBetMultiSuccessDialog(Context context, BetInfo betInfo, boolean isFSType, Dialog parentDialog) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.betInfo = betInfo;
        this.isFSType = isFSType;
        this.parentDialog = parentDialog;
        setContentView(R.layout.ts_dialog_game_bet_multi_success);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // initView binds the views and then fills them, so the content view has to be set before
        // this call.
        initView();
    }


    private void initView() {
        tvTsGameBetSuccessTitle = findViewById(R.id.tvTsGameBetSuccessTitle);
        rvGameInfoMulti = findViewById(R.id.rvGameInfoMulti);
        imgTsMultiGameInfoLeftArrow = findViewById(R.id.imgTsMultiGameInfoLeftArrow);
        imgTsMultiGameInfoLeftArrow.setOnClickListener(this);
        imgTsMultiGameInfoRightArrow = findViewById(R.id.imgTsMultiGameInfoRightArrow);
        imgTsMultiGameInfoRightArrow.setOnClickListener(this);
        tvTsGameBetSuccessAmount = findViewById(R.id.tvTsGameBetSuccessAmount);
        tvTsGameBetWinAmount = findViewById(R.id.tvTsGameBetWinAmount);
        tvTsGameBetNumber = findViewById(R.id.tvTsGameBetNumber);
        btnTsDialogGameBetSuccessConfirm = findViewById(R.id.btnTsDialogGameBetSuccessConfirm);
        btnTsDialogGameBetSuccessConfirm.setOnClickListener(this);
        tvTsGameInfoCount = findViewById(R.id.tvTsGameInfoCount);
        linearTsGameCanWin = findViewById(R.id.linearTsGameCanWin);
        linearTsGameNumber = findViewById(R.id.linearTsGameNumber);
        tsGameBetTopPadding = findViewById(R.id.tsGameBetTopPadding);
        tsGameBetBotPadding = findViewById(R.id.tsGameBetBotPadding);
        findViewById(R.id.imgTsGameBetSuccessCancel).setOnClickListener(this);

        setData();
    }

    private void setData() {
        tvTsGameBetSuccessTitle.setText(R.string.ts_game_bet_confirm);
        // toBigInteger drops the fraction without rounding, so 3.9 shows as 3. The bet amount on
        // the next line is cut the same way.
        tvTsGameBetNumber.setText(betInfo.getS_SingleNoteNumber().toBigInteger().toString());
        tvTsGameBetSuccessAmount.setText(betInfo.getDec_BetMoney().toBigInteger().toString());
        // The payout keeps two decimals rounded toward zero, so 12.349 shows as 12.34.
        tvTsGameBetWinAmount.setText(betInfo.getDec_Payout().setScale(2, BigDecimal.ROUND_DOWN).toString());
        rvGameInfoMulti.setLayoutManager(new LinearLayoutManager(context));
        if (!isFSType) {
            tvTsGameInfoCount.setText(String.format(context.getResources().getString(R.string.ts_game_bet_multi_count), betInfo.getLst_GameData().size()));
            gameInfoAdapter = new GameInfoMultiInfoAdapter(context, betInfo.getLst_GameData(), false);
            rvGameInfoMulti.setAdapter(gameInfoAdapter);
            linearTsGameCanWin.setVisibility(View.VISIBLE);
            linearTsGameNumber.setVisibility(View.VISIBLE);
            tsGameBetTopPadding.setVisibility(View.GONE);
            tsGameBetBotPadding.setVisibility(View.GONE);
        } else {
            // In FS mode the amount set above is only a fallback. getFSList overwrites it with its
            // own total and also sets the count text, except when either FS string is null.
            linearTsGameCanWin.setVisibility(View.GONE);
            linearTsGameNumber.setVisibility(View.GONE);
            tsGameBetTopPadding.setVisibility(View.VISIBLE);
            tsGameBetBotPadding.setVisibility(View.VISIBLE);
            List<TSFSItem> fsList = getFSList();
            fsInfoAdapter = new GameInfoFSInfoAdapter(context, fsList);
            rvGameInfoMulti.setAdapter(fsInfoAdapter);
        }
        // This must run after an adapter is assigned, because it reads the paging state from that
        // adapter.
        updateArrowState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTsDialogGameBetSuccessConfirm:
                parentDialog.dismiss();
                dismiss();
                break;
            case R.id.imgTsGameBetSuccessCancel:
                parentDialog.dismiss();
                dismiss();
                break;
            // An arrow tap pages the active adapter, refreshes both arrows for the new page, and
            // scrolls back to the first row so each page starts at its top.
            case R.id.imgTsMultiGameInfoLeftArrow:
                if (!isFSType) {
                    gameInfoAdapter.prePage();
                } else {
                    fsInfoAdapter.prePage();
                }
                updateArrowState();
                rvGameInfoMulti.scrollToPosition(0);
                break;
            case R.id.imgTsMultiGameInfoRightArrow:
                if (!isFSType) {
                    gameInfoAdapter.nextPage();
                } else {
                    fsInfoAdapter.nextPage();
                }
                updateArrowState();
                rvGameInfoMulti.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the FS rows from two lists of "name,value" pairs separated by "$$". As side effects
     * it writes the summed amount and the combined count into the views. If either string is null
     * it returns an empty list and touches no view.
     */
    private List<TSFSItem> getFSList() {
        List<TSFSItem> fsList = new ArrayList<>();
        BigDecimal betMoney = new BigDecimal(0);
        if (betInfo.getS_FS_NoteCapValue() == null || betInfo.getS_FS_Count() == null) {
            return fsList;
        }
        int fsCount = 0;
        // Splitting on "$$" and then removing any leftover "$" turns "$3c4,4$$5c26,2$" into
        // "3c4,4" and "5c26,2", which gives map entries 3c4→4 and 5c26→2. Pieces without exactly
        // two fields are dropped.
        String[] fsCountArr = betInfo.getS_FS_Count().split("\\$\\$");
        Constant.LOGGER_TS.debug("fsCountArr.size: {}", fsCountArr.length);
        Map<String, Integer> fsCountMap = new HashMap<>();
        for (String fsCountStr : fsCountArr) {
            fsCountStr = fsCountStr.replace("$", "");
            String[] temp = fsCountStr.split(",");
            if (temp.length == 2) {
                fsCountMap.put(temp[0], Integer.parseInt(temp[1]));
            }
        }
        String[] fsValueArr = betInfo.getS_FS_NoteCapValue().split("\\$\\$");
        Constant.LOGGER_TS.debug("fsValueArr.size: {}", fsValueArr.length);
        // The order of this array decides which key wins when several keys share the same part
        // before "c".
        String[] key = {"2c1", "3c1", "4c1", "5c1", "6c1", "7c1", "8c1", "9c1", "10c1", "3c4", "4c11", "5c26", "6c57", "7c120", "8c247", "9c502", "10c1013"};

        for (String fsValueStr : fsValueArr) {
            fsValueStr = fsValueStr.replace("$", "");
            String[] values = fsValueStr.split(",");
            if (values.length != 2) {
                continue;
            }

            BigDecimal itemAmount = new BigDecimal(values[1]);
            // An amount of zero or less produces no row.
            if (itemAmount.compareTo(BigDecimal.valueOf(0)) <= 0) {
                continue;
            }


            // A name that equals a key exactly gives a row with count 1. Otherwise, a name equal
            // to the part of a key before "c" matches the first such key, in array order, that is
            // also in the count map, and takes that key's count. For example, name "3" with map
            // {3c4=4} skips "3c1" because it is not in the map, and yields "3c4" with count 4.
            // Names that match nothing are ignored.
            for (int j = 0; j < key.length; j++) {
                String fs = key[j].split("c")[0];
                if (values[0].equals(key[j])) {
                    //無fs count
                    TSFSItem item = new TSFSItem(key[j], 1, new BigDecimal(0));
                    item.setAmount(itemAmount.toBigInteger().toString());
                    fsList.add(item);
                    // The amount is stored as whole-number text, so each row adds the truncated
                    // amount times its count. For example, "10.5" with count 1 adds 10.
                    betMoney = betMoney.add(new BigDecimal(item.getAmount()).multiply(new BigDecimal(item.getFsCount())));
                    fsCount++;
                    break;
                } else if (fsCountMap.containsKey(key[j]) && values[0].equals(fs)) {
                    //有fs count
                    int count = 1;
                    if (fsCountMap.containsKey(key[j])) {
                        count = fsCountMap.get(key[j]);
                    }
                    TSFSItem item = new TSFSItem(key[j], count, new BigDecimal(0));
                    item.setAmount(itemAmount.toBigInteger().toString());
                    fsList.add(item);
                    betMoney = betMoney.add(new BigDecimal(item.getAmount()).multiply(new BigDecimal(item.getFsCount())));
                    // Adding count rather than 1 makes the displayed total a sum of counts, not a
                    // number of rows. Rows "3c4"×4 and "2c1"×1 give 5.
                    fsCount = fsCount + count;
                    break;
                }
            }
        }
        // This replaces the bet amount written in setData, because in FS mode the total is
        // recomputed from the rows.
        tvTsGameBetSuccessAmount.setText(betMoney.toBigInteger().toString());
        // The count string resource is rendered as HTML after the total is inserted.
        tvTsGameInfoCount.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.ts_game_bet_fs_count), fsCount)));
        return fsList;
    }

    /**
     * 更新箭頭狀態
     *
     */
    public void updateArrowState() {
        // Each arrow shows only when the active adapter reports a page in that direction, so when
        // there is a single page both arrows are gone.
        if (!isFSType) {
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
        } else {
            if (fsInfoAdapter.canGoNext()) {
                imgTsMultiGameInfoRightArrow.setVisibility(View.VISIBLE);
            } else {
                imgTsMultiGameInfoRightArrow.setVisibility(View.GONE);
            }

            if (fsInfoAdapter.canGoPre()) {
                imgTsMultiGameInfoLeftArrow.setVisibility(View.VISIBLE);
            } else {
                imgTsMultiGameInfoLeftArrow.setVisibility(View.GONE);
            }
        }
    }
}
