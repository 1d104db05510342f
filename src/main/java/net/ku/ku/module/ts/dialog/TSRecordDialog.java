/*
 * Dialog with two tabs of bill records, each filled by asynchronous requests through TSApi. The
 * real-time tab fetches immediate bills for the status filter "all", "1" or "0" and shows their
 * rows and totals. The history tab has three levels: date groups, then per-ball-type rows for one
 * date, then detailed bills for that date and ball type; llBack steps back up one level. The
 * fields date, BallType and BettingStatus hold the current selection so the refresh and reload
 * handlers can repeat the last query. Every request calls listener.showLoading first and hands the
 * response to the UI thread through the context cast to Activity, where each handled path ends in
 * dismissLoading.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.HistoryDateRecordAdapter;
import net.ku.ku.module.ts.adapter.HistoryRecordAdapter;
import net.ku.ku.module.ts.adapter.MultiRecordAdapter;
import net.ku.ku.module.ts.data.BillNotesDateInfo;
import net.ku.ku.module.ts.data.BillNotesDateResult;
import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp;
import net.ku.ku.module.ts.data.api.response.GetImmediateBillInfoResp;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSChangeApiDataUtil;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSRefreshLayout;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.value.TSErrorCode;
import net.ku.ku.value.Constant;

/**
 * Handles its own clicks for the tab buttons, filter tabs, reload, back and close views through
 * one switch in onClick. The host supplies an OnDialogClickListener only to show and hide a
 * loading indicator around requests.
 */
public class TSRecordDialog extends Dialog implements View.OnClickListener {

    /**
     * Cast to Activity in every response and failure callback to post work onto the UI thread, so
     * the dialog must be built with an Activity context or those casts throw ClassCastException.
     */
    private Context context;
    /**
     * showLoading is called at the start of each request method, and dismissLoading is called on
     * the response and failure paths that reach the UI thread.
     */
    private OnDialogClickListener listener;

    /**
     * Shared instance from TSApi.getInstance(); its request methods return objects with done and
     * fail callbacks, which this class treats as possibly off the main thread.
     */
    private TSApi tsApi;

    private RadioButton rbRealTime, rbHistory;
    private RelativeLayout rlRealTimeRecord, rlHistoryBetRecord;
    /**
     * llReload is visible only on the real-time tab; llBack is made visible when a history date or
     * detail level is shown and hidden again by clearHistoryDateRecord.
     */
    private LinearLayout llReload, llBack, llHistoryRecord, llHistoryRecordTitle, llHistoryDateRecord;

    /**
     * realtime
     */
    private TextView tvAll, tvSettle, tvNotSettle, tvInputPrice, tvReturnPrice, tvResult;

    private RecyclerView rvBettingDetail;
    /**
     * Adapter for the real-time tab only; it is separate from multiRecordAdapter so that the
     * real-time list and the history detail list keep their own rows, tips and totals.
     */
    private MultiRecordAdapter bettingMultiRecordAdapter;
    /**
     * Updated only at the end of changeImmediateTab, so it always holds the filter of the last tab
     * clicked; the reload button and pull-to-refresh reuse it.
     */
    private String BettingStatus = "all";       //  默认查询“all（所有）”

    /**
     * History
     */
    private RecyclerView rvHistoryRecord;
    /**
     * Top history level: a list of date groups, first seeded with "this week" and "last week"
     * placeholders by clearHistoryRecord and then replaced by the response in
     * changeBillNotesDateInfo.
     */
    private HistoryRecordAdapter historyRecordAdapter;

    private RecyclerView rvRecordDetail;
    /**
     * Detail level of the history tab, filled for one date and one ball type by
     * changeHistoryBillRecord.
     */
    private MultiRecordAdapter multiRecordAdapter;
    /**
     * Middle history level: per-ball-type rows for one date; clicking a row passes that row and
     * its type name back to the lambda built in initHistory.
     */
    private HistoryDateRecordAdapter historyDateRecordAdapter;

    /**
     * Totals of the middle level, summed over all ball-type rows in updateHistoryDateRecord.
     */
    private TextView tvTotalDateMoney, tvTotalDateTy, tvTotalDateResult;

    /**
     * Totals of the detail level, read from multiRecordAdapter.getBottomValue after its data is
     * replaced.
     */
    private TextView tvRecordBetting, tvRecordTy, tvRecordResult;

    /**
     * Holds either the yyyy-MM-dd value built from a date sub-item or the typeName handed back by
     * historyDateRecordAdapter; the middle and detail refresh listeners both reuse it.
     */
    private String date = "";   // 起始查询时间
    /**
     * Set when a ball-type row is clicked and reused by the detail refresh listener together with
     * date.
     */
    private String BallType = "";   // 红单、上下期查询球种类别

    /**
     * Sizes the content to 94% of the screen width and 90% of its height; on a 1080 x 2340 display
     * that is (int) 1015.2 = 1015 by (int) 2106.0 = 2106 pixels.
     */
    public TSRecordDialog(Context context, OnDialogClickListener listener) {
        super(context, R.style.defaultDialogStyle);
        this.context = context;
        this.tsApi = TSApi.getInstance();
        this.listener = listener;
        //  Dialog width
        ViewGroup.LayoutParams lpDialog = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpDialog.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.94);
        lpDialog.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9);
        //  inflate layout
        setContentView(View.inflate(context, R.layout.ts_dialog_record, null), lpDialog);

        // Both init methods call findViewById, which only finds views once setContentView has run,
        // so they must stay after it.
        initRealTime();
        initHistory();
        //  window setting
        Window window = getWindow();
        // getWindow can be null, so the dim flag and its 0.5 amount are applied only when a window
        // exists.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        // Touches outside the dialog do not cancel it; the llDialogClose view reaches dismiss
        // through onClick.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化realtime分頁
     */
    private void initRealTime() {
        // Binds the real-time tab views and sets this dialog as their click listener; the matching
        // cases in onClick do the work.
        rbRealTime = findViewById(R.id.rbRealTime);
        llReload = findViewById(R.id.llReload);
        llBack = findViewById(R.id.llBack);

        rlRealTimeRecord = findViewById(R.id.rlRealTimeRecord);

        rvBettingDetail = findViewById(R.id.rvBettingDetail);

        tvAll = findViewById(R.id.tvAll);
        tvSettle = findViewById(R.id.tvSettle);
        tvNotSettle = findViewById(R.id.tvNotSettle);

        tvInputPrice = findViewById(R.id.tvInputPrice);
        tvReturnPrice = findViewById(R.id.tvReturnPrice);
        tvResult = findViewById(R.id.tvResult);

        // All three filter tabs end in changeImmediateTab with "all", "1" or "0", which both
        // fetches and updates the tab highlight.
        tvAll.setOnClickListener(this);
        tvSettle.setOnClickListener(this);
        tvNotSettle.setOnClickListener(this);

        rbRealTime.setOnClickListener(this);
        findViewById(R.id.llDialogClose).setOnClickListener(this);
        llReload.setOnClickListener(this);
        llBack.setOnClickListener(this);

        // The callbacks look up rows by layout position; findViewHolderForLayoutPosition returns
        // null for a row that is not laid out, which is why expand scrolls to the row before
        // asking for its holder.
        bettingMultiRecordAdapter = new MultiRecordAdapter(new MultiRecordAdapter.OnMainItemListener() {
            @Override
            public void close(int pos) {
                bettingMultiRecordAdapter.onClose(rvBettingDetail.findViewHolderForLayoutPosition(pos), pos);
            }

            @Override
            public void expand(int pos) {
                // Scrolling first brings the row on screen so the holder passed to onExpand is
                // more likely to be bound.
                rvBettingDetail.scrollToPosition(pos);
                bettingMultiRecordAdapter.onExpand(rvBettingDetail.findViewHolderForLayoutPosition(pos));
            }

            @Override
            public void onExpand(int pos, int oldExpandPosition) {
                // With a LinearLayoutManager the previously expanded row is scrolled to the very
                // top with offset 0; the other branch hands the position to TSExpandable.
                if (rvBettingDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) rvBettingDetail.getLayoutManager()).scrollToPositionWithOffset(oldExpandPosition, 0);
                } else {
                    TSExpandable.onClickScrollToTop(oldExpandPosition, 15, rvBettingDetail);
                }
            }

            @Override
            public void onCollapse(int pos) {
                // Puts the collapsed row at the top of the list with zero offset when the layout
                // manager allows it.
                if (rvBettingDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) rvBettingDetail.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                } else {
                    rvBettingDetail.scrollToPosition(pos);
                }
            }

            @Override
            public void getBillDCinfoContent(String playType, String billNum) {
                // Qualified with TSRecordDialog.this because the anonymous listener declares a
                // method of the same name; the dialog's method fetches the bill detail and opens
                // TSBillDCinfoDialog.
                TSRecordDialog.this.getBillDCinfoContent(playType, billNum);
            }

        });

        rvBettingDetail.setHasFixedSize(true);
        rvBettingDetail.setLayoutManager(new LinearLayoutManager(context));
        rvBettingDetail.setAdapter(bettingMultiRecordAdapter);

        // Pull-to-refresh repeats the request with the current filter; the spinner is stopped
        // right away because the host's loading indicator covers the request itself.
        TSRefreshLayout refreshBettingDetail = findViewById(R.id.refreshBettingDetail);
        refreshBettingDetail.setOnRefreshListener(new TSRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getImmediateBillInfo(BettingStatus);
                refreshBettingDetail.setRefreshing(false);
            }
        });
    }

    /**
     * 初始化History分页
     */
    private void initHistory(){
        //  查詢至期 狀態顯示 R.id
        rbHistory = findViewById(R.id.rbHistory);
        // Clicks go to the rbHistory case of onClick, which resets and reloads the top history
        // level.
        rbHistory.setOnClickListener(this);
        //  查詢至期 R.id
        llHistoryRecord = findViewById(R.id.llHistoryRecord);
        rvHistoryRecord = findViewById(R.id.rvHistoryRecord);
        llHistoryRecordTitle = findViewById(R.id.llHistoryRecordTitle);
        // onClose finds the holder by adapter position; onSubItemResultClick stores the chosen
        // date and opens the middle level for it.
        historyRecordAdapter = new HistoryRecordAdapter(new HistoryRecordAdapter.OnMainItemListener() {
            @Override
            public void onClose(int position) {
                historyRecordAdapter.close(rvHistoryRecord.findViewHolderForAdapterPosition(position));
            }

            @Override
            public void onSubItemResultClick(GetHistoryBillInfoResp.BillNotesDateInfo billNotesDateInfo) {
                // Must be stored in the field before the request so that the middle-level refresh
                // listener repeats the same date.
                date = changeDateFormat(billNotesDateInfo.getDate());
                getHistoryBillInfo(date);
            }
        });

        rvHistoryRecord.setHasFixedSize(true);
        rvHistoryRecord.setLayoutManager(new LinearLayoutManager(context));
        rvHistoryRecord.setAdapter(historyRecordAdapter);

        // Reloads the top level with setFirst false, so a refresh does not re-expand the first
        // date group.
        TSRefreshLayout refreshHistoryRecord = findViewById(R.id.refreshHistoryRecord);
        refreshHistoryRecord.setOnRefreshListener(new TSRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryBillInfo(false);
                refreshHistoryRecord.setRefreshing(false);
            }
        });

        /*  查詢至期 日期 字樣 */
        TextView tvDate = findViewById(R.id.tvDate);
        // Header texts go through the local getString, which gives an empty string instead of
        // throwing when a resource cannot be read.
        tvDate.setText(getString(R.string.ts_record_date_title));
        /*  查詢至期 總下注 字樣 */
        TextView tvSumMoney = findViewById(R.id.tvSumMoney);
        tvSumMoney.setText(getString(R.string.ts_record_sum_money_title));
        /*  查詢至期 總結果 字樣 */
        TextView tvSumResult = findViewById(R.id.tvSumResult);
        tvSumResult.setText(getString(R.string.ts_record_sum_result_title));
        /*  查詢至期 退水 字樣 */
        TextView tvTy = findViewById(R.id.tvTy);
        tvTy.setText(getString(R.string.ts_record_ty_title));

        /*  查詢至期 上下期詳細內容 R.id*/
        RecyclerView rvHistoryDateRecord = findViewById(R.id.rvHistoryDateRecord);
        rvHistoryDateRecord.setHasFixedSize(true);
        rvHistoryDateRecord.setLayoutManager(new LinearLayoutManager(context));
        // typeName from the adapter replaces date, and the clicked row's ball type is saved in
        // BallType before the detail request is sent, so the detail refresh can repeat both.
        historyDateRecordAdapter = new HistoryDateRecordAdapter( (billNotesBallTypeInfo, typeName) -> {
            date = typeName;
            BallType = billNotesBallTypeInfo.getBallType();
            // 訪問 上下期紅單查詢
            getHistoryBillInfo(typeName, BallType);
        });
        rvHistoryDateRecord.setAdapter(historyDateRecordAdapter);
        /*  查詢至期 上下期詳細內容 <END> */

        /*  查詢至期 上下期 總下注 R.id */
        tvTotalDateMoney = findViewById(R.id.tvTotalDateMoney);
        /*  查詢至期 上下期 總下注 <END> */

        /*  查詢至期 上下期 總退水 R.id */
        tvTotalDateTy = findViewById(R.id.tvTotalDateTy);
        /*  查詢至期 上下期 總退水 <END> */

        /*  查詢至期 上下期 總結果 R.id */
        tvTotalDateResult = findViewById(R.id.tvTotalDateResult);
        /*  查詢至期 上下期 總結果 <END> */
        /*  查詢至期 上下期詳細內容 <END> */

        llHistoryDateRecord = findViewById(R.id.llHistoryDateRecord);

        // Repeats the middle-level query for the stored date.
        TSRefreshLayout refreshHistoryDateRecord = findViewById(R.id.refreshHistoryDateRecord);
        refreshHistoryDateRecord.setOnRefreshListener(new TSRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryBillInfo(date);
                refreshHistoryDateRecord.setRefreshing(false);
            }
        });
        /*  查詢至期 上下期日期 <END> */

        /*  查詢至期 詳細資料內容 R.id*/
        rlHistoryBetRecord = findViewById(R.id.rlHistoryBetRecord);

        // Detail list of the history tab; it gets its own MultiRecordAdapter wired the same way as
        // the real-time list.
        rvRecordDetail = findViewById(R.id.rvRecordDetail);

        /*  查詢至期 下注 R.id and Location*/
        tvRecordBetting = findViewById(R.id.tvRecordBetting);
        /*  查詢至期 下注 <END> */

        /*  查詢至期 退水 R.id and Location*/
        tvRecordTy = findViewById(R.id.tvRecordTy);
        /*  查詢至期 退水 <END> */

        /*  查詢至期 結果 R.id and Location*/
        tvRecordResult = findViewById(R.id.tvRecordResult);
        /*  查詢至期 結果 <END> */

        rvRecordDetail.setHasFixedSize(true);
        rvRecordDetail.setLayoutManager(new LinearLayoutManager(context));

        // Same callback wiring as bettingMultiRecordAdapter, but bound to rvRecordDetail so
        // expanding or collapsing scrolls only this list.
        multiRecordAdapter = new MultiRecordAdapter(new MultiRecordAdapter.OnMainItemListener() {
            @Override
            public void close(int pos) {
                multiRecordAdapter.onClose(rvRecordDetail.findViewHolderForLayoutPosition(pos), pos);
            }

            @Override
            public void expand(int pos) {
                rvRecordDetail.scrollToPosition(pos);
                multiRecordAdapter.onExpand(rvRecordDetail.findViewHolderForLayoutPosition(pos));
            }

            @Override
            public void onExpand(int pos, int oldExpandPosition) {
                if (rvRecordDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) rvRecordDetail.getLayoutManager()).scrollToPositionWithOffset(oldExpandPosition, 0);
                } else {
                    TSExpandable.onClickScrollToTop(oldExpandPosition, 15, rvRecordDetail);
                }
            }

            @Override
            public void onCollapse(int pos) {
                if (rvRecordDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) rvRecordDetail.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                } else {
                    rvRecordDetail.scrollToPosition(pos);
                }
            }

            @Override
            public void getBillDCinfoContent(String playType, String billNum) {
                TSRecordDialog.this.getBillDCinfoContent(playType, billNum);
            }
        });

        rvRecordDetail.setAdapter(multiRecordAdapter);

        // Repeats the detail query with both stored values, date and BallType.
        TSRefreshLayout refreshRecordDetail = findViewById(R.id.refreshRecordDetail);
        refreshRecordDetail.setOnRefreshListener(new TSRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryBillInfo(date, BallType);
                refreshRecordDetail.setRefreshing(false);
            }
        });
        /*  查詢至期 詳細資料內容 <END> */
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" value and keeps only the date part; on a ParseException it
     * returns the input unchanged, so a value without a time part, which fails at the missing
     * hour, comes back as given.
     */
    private String changeDateFormat(String inputDate) {
        String outputDate = inputDate;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = inputFormat.parse(inputDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            outputDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Each time the dialog opens it lands on the real-time tab, whose click handler clears the
     * history panes and fetches all bills again.
     */
    @Override
    public void show() {
        super.show();
        rbRealTime.performClick();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in the two init methods by view id.
        int vId = v.getId();
        switch (vId) {
            // Switching to real-time shows its pane, hides the history pane and its levels, then
            // clicks tvAll so the filter resets to "all" and a fresh request is sent.
            case R.id.rbRealTime:
                rbRealTime.getPaint().setFakeBoldText(true);
                rbHistory.getPaint().setFakeBoldText(false);

                rlRealTimeRecord.setVisibility(View.VISIBLE);
                llHistoryRecord.setVisibility(View.GONE);
                llReload.setVisibility(View.VISIBLE);

                clearHistoryDateRecord();
                clearMultiBettingRecord();
                // 初始化实时注单数据
                clearMultiBettingRecord();
                tvAll.callOnClick();    //  查询所有注单
                break;
            // Switching to history reseeds the placeholder date groups, empties both lower levels
            // and the real-time list, then fetches the top level with setFirst true so the first
            // group opens after layout.
            case R.id.rbHistory:
                rbRealTime.getPaint().setFakeBoldText(false);
                rbHistory.getPaint().setFakeBoldText(true);

                clearHistoryRecord();
                clearHistoryDateRecord();
                clearMultiBettingRecord();
                // 清除实时注单所有资料
                clearImmediateBillMultiRecord();
                getHistoryBillInfo(true);
                break;
            // Reload repeats the real-time request with the last chosen filter without clearing
            // the current rows first.
            case R.id.llReload:
                getImmediateBillInfo(BettingStatus);
                break;
            // From the detail level the list is cleared and the middle level shown again; from the
            // middle level it is cleared, which also hides llBack, and the top level is shown.
            case R.id.llBack:   // 返回上層
                if (rlHistoryBetRecord.getVisibility() == View.VISIBLE) {
                    clearMultiBettingRecord();
                    llHistoryDateRecord.setVisibility(View.VISIBLE);
                } else {
                    clearHistoryDateRecord();
                    llHistoryRecord.setVisibility(View.VISIBLE);
                }
                break;
            // The status codes passed here are the ones the request sends: "all" for every bill,
            // "1" for settled, "0" for not settled.
            case R.id.tvAll:    //  點選“所有（全部）”
                changeImmediateTab("all");
                break;
            case R.id.tvSettle: //  點選“已結算”
                changeImmediateTab("1");
                break;
            case R.id.tvNotSettle:  //  點選“未結算”
                changeImmediateTab("0");
                break;
            case R.id.llDialogClose:
                dismiss();
                break;
        }
    }

    /**
     * 改變注单的类型，如：所有、未结算、已结算
     *
     * @param betStatus 注单的类型
     */
    private void changeImmediateTab(String betStatus) {
        // Clears the old tip and rows before the request so stale data is not shown while loading;
        // all three tabs are reset before one is highlighted, so an unknown status leaves none
        // selected.
        bettingMultiRecordAdapter.setNoDataTip("");
        bettingMultiRecordAdapter.clearData();
        getImmediateBillInfo(betStatus);
        tvAll.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);
        tvSettle.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);
        tvNotSettle.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);
        switch (betStatus) {
            case "all":
                tvAll.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
            case "1":
                tvSettle.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
            case "0":
                tvNotSettle.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
        }
        // Stored after the request starts; this does not affect that request, because
        // getImmediateBillInfo receives the status as its argument.
        this.BettingStatus = betStatus;
    }

    /**
     * 清除History注单资料
     */
    private void clearHistoryRecord() {
        // 设置 "本周" 和 "上周"
        List<BillNotesDateInfo> billNotesDateInfoList = new ArrayList<>();
        // Seeds the two fixed date groups with labels from the application context; they are shown
        // until changeBillNotesDateInfo replaces the list.
        billNotesDateInfoList.add(new BillNotesDateInfo(AppApplication.applicationContext.getString(R.string.ts_record_this_week_title)));
        billNotesDateInfoList.add(new BillNotesDateInfo(AppApplication.applicationContext.getString(R.string.ts_record_last_week_title)));

        // Resets the adapter's expanded position before the list is swapped, so no row of the new
        // list opens as expanded.
        historyRecordAdapter.resetExpandPos();
        historyRecordAdapter.changeList(billNotesDateInfoList);
        // 切换分页
        rlRealTimeRecord.setVisibility(View.GONE);
        // Hides the real-time pane and reload button and shows the top history level.
        llReload.setVisibility(View.GONE);
        llHistoryRecord.setVisibility(View.VISIBLE);
    }

    /**
     * 清除History注单以日期为主体的资料
     */
    private void clearHistoryDateRecord() {
        // Hiding llBack here means it is visible only while a middle or detail level is open; the
        // adapter is emptied with an empty list and empty type name.
        llHistoryDateRecord.setVisibility(View.GONE);
        llBack.setVisibility(View.GONE);
        historyDateRecordAdapter.changeData(new ArrayList<>(), "");
    }

    /**
     * 清除History注单以注单為主体的资料
     */
    private void clearMultiBettingRecord() {
        // Empties the history detail list and hides its pane; used both when leaving the tab and
        // when stepping back to the middle level.
        rlHistoryBetRecord.setVisibility(View.GONE);
        multiRecordAdapter.clearData();
    }

    /**
     * 清除Immediate注单以注单為主体的资料
     */
    private void clearImmediateBillMultiRecord() {
        // Hides the real-time pane and empties its list so old rows are gone when the tab is shown
        // again.
        rlRealTimeRecord.setVisibility(View.GONE);
        bettingMultiRecordAdapter.clearData();
    }

    /**
     * Returns an empty string when the resource cannot be read, for example on a
     * Resources.NotFoundException, so callers can set text without a try block.
     */
    private String getString(int resId) {
        String text;
        try {
            text = context.getString(resId);
        } catch (Exception e) {
            text = "";
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 版面配置完成後展開查詢至期的第一筆資料
     */
    private void setViewTreeObserver() {
        // One-shot listener: it waits for the next layout so the holder at position 0 exists,
        // opens that row, then removes itself so later layouts do not reopen it; it also removes
        // itself when the list is empty.
        rvHistoryRecord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (historyRecordAdapter.getItemCount() > 0) {
                    historyRecordAdapter.open(rvHistoryRecord.findViewHolderForAdapterPosition(0));
                }
                rvHistoryRecord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 获取维护状态
     *
     * @param downgrade 下架状态
     * @param errorCode 错误代码
     * @param gzing     盘面是否正在更换至新盘面
     * @return 维护字串
     */
    private String getBillNotesMessage(String downgrade, String errorCode, String gzing) {
        // Checks in a fixed order: downgrade "Y" or error code SEC108 gives the maintenance text,
        // otherwise gzing "1" gives the switching text, otherwise the result is empty. With
        // downgrade null, SEC108 and gzing "1" the maintenance text wins and gzing is never read.
        String message = "";
        if ((downgrade != null && downgrade.equals("Y")) || (errorCode != null && errorCode.equals(TSErrorCode.SEC108.getCode()))) {
            message = getString(R.string.ts_record_betting_maintain_type_1);
        } else if (gzing != null && gzing.equals("1")) {
            message = getString(R.string.ts_record_betting_gzing_1);
        }
        return message;
    }

    /**
     * 處理查詢歷史注單初始畫面資料
     *
     * @param getHistoryBillInfoResp 回傳查詢歷史注單之資料
     * @param setFirst               查詢歷史注單完成後需否展开第一筆資料之判斷
     */
    private void changeBillNotesDateInfo(GetHistoryBillInfoResp getHistoryBillInfoResp, boolean setFirst) {
        // A null response leaves the list empty and the message empty, so the title row is shown
        // over an empty list. Only downgrade and SEC108 are checked here; gzing is copied onto the
        // data instead of becoming a message.
        String message = "";
        List<BillNotesDateInfo> billNotesDateInfoList = new ArrayList<>();
        if (getHistoryBillInfoResp != null) {

            String downgrade = getHistoryBillInfoResp.getDowngrade();
            String sErrorCode = getHistoryBillInfoResp.getSErrorCode();

            // Same maintenance test as getBillNotesMessage, minus the gzing branch.
            if ((downgrade != null && downgrade.equals("Y")) || (sErrorCode != null && sErrorCode.equals(TSErrorCode.SEC108.getCode()))) {
                message = getString(R.string.ts_record_betting_maintain_type_1);
            }

            // The list is converted only when there is no maintenance message; a converted list of
            // size 0 turns into the no-record message.
            if (message.isEmpty() && getHistoryBillInfoResp.getBillNotesDateInfoList() != null) {

                // 將子項目名稱設定完成
                billNotesDateInfoList = TSChangeApiDataUtil.getBillNotesDateInfo(getHistoryBillInfoResp.getBillNotesDateInfoList());

                if (billNotesDateInfoList.size() == 0) {
                    message = getString(R.string.ts_record_betting_no_record);
                } else {//  只有取得最新一筆日期資料有放置交易閣單狀態(已處理渲染頁面到期)
                    // Only the first date group, and within it only its first row, receives the
                    // response's gzing value; the size check keeps get(0) from failing on an empty
                    // group.
                    if (billNotesDateInfoList.get(0).getList().size() > 0) {
                        //  取得日期【本周】中的是否正在切換至新盤面 狀態
                        billNotesDateInfoList.get(0).getList().get(0).setGzing(getHistoryBillInfoResp.getGzing());
                    }
                }
            }
        }

        // On success the title row is shown and the list swapped, then the first group is opened
        // after layout if setFirst is true; on a message the title row is hidden and the adapter
        // shows the tip.
        if (message.isEmpty()) {    // 沒有錯誤資料
            // 查詢至期初始畫面
            llHistoryRecordTitle.setVisibility(View.VISIBLE);
            historyRecordAdapter.changeList(billNotesDateInfoList);

            if (setFirst) {    // 由注單資料處顯示則則排除執行渲染頁面第一筆資料
                setViewTreeObserver();
            }
        } else {    //  存在錯誤提示訊息
            //  取消顯示 注單表頭
            llHistoryRecordTitle.setVisibility(View.GONE);
            historyRecordAdapter.setNoDataTip(message);
        }
        // 关闭装入状态
        listener.dismissLoading();
    }

    /**
     * 查詢至期以日期為主題的資料
     *
     * @param getHistoryBillInfoResp 回傳查詢歷史注單之資料
     * @param typeName               上下期查詢之日期
     */
    private void updateHistoryDateRecord(GetHistoryBillInfoResp getHistoryBillInfoResp, String typeName) {
        // Sums money, ty and result over every ball-type row; for rows with money "100" and "50.5"
        // and ty "1.2" and "-0.2", the totals show as "150.5" and "1.00".
        BigDecimal totalDateMoney = BigDecimal.valueOf(0);    //  總下注金額
        BigDecimal totalTy = BigDecimal.valueOf(0);      //  總退水金額
        BigDecimal totalDateResult = BigDecimal.valueOf(0);   //  總結果金額

        // With a null response or list the totals stay zero and the adapter keeps whatever rows it
        // already had.
        if (getHistoryBillInfoResp != null && getHistoryBillInfoResp.getBillNotesBallTypeInfoList() != null) {

            List<GetHistoryBillInfoResp.BillNotesBallTypeInfo> list = getHistoryBillInfoResp.getBillNotesBallTypeInfoList();
            for (GetHistoryBillInfoResp.BillNotesBallTypeInfo billNotesBallTypeInfo : list) {
                totalDateMoney = totalDateMoney.add(TSGetResourcesUtil.StringToBigDecimal(billNotesBallTypeInfo.getMoney()));
                totalTy = totalTy.add(TSGetResourcesUtil.StringToBigDecimal(billNotesBallTypeInfo.getTy()));
                totalDateResult = totalDateResult.add(TSGetResourcesUtil.StringToBigDecimal(billNotesBallTypeInfo.getResult()));
            }
            historyDateRecordAdapter.changeData(getHistoryBillInfoResp.getBillNotesBallTypeInfoList(), typeName);
        }

        // "#.##" drops trailing zeros, so 150.50 shows as "150.5" and zero as "0", while the
        // "0.00" patterns below always show two decimals.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        tvTotalDateMoney.setText(decimalFormat.format(totalDateMoney));

        // getPointColor chooses one of the three colour ids from the total; this level passes
        // colorBlack as the third choice while the real-time and detail totals pass colorWhite.
        int pricePercent = TSGetResourcesUtil.getPointColor(totalTy, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack);
        tvTotalDateTy.setTextColor(ContextCompat.getColor(context, pricePercent));
        decimalFormat = new DecimalFormat("0.00");
        tvTotalDateTy.setText(decimalFormat.format(totalTy));

        pricePercent = TSGetResourcesUtil.getPointColor(totalDateResult, R.color.color_22b700, R.color.color_FF0000, R.color.colorBlack);
        tvTotalDateResult.setTextColor(ContextCompat.getColor(context, pricePercent));
        decimalFormat = new DecimalFormat("0.00");
        tvTotalDateResult.setText(decimalFormat.format(totalDateResult));

        // 查詢至期之詳細資料畫面
        llBack.setVisibility(View.VISIBLE);
        llHistoryDateRecord.setVisibility(View.VISIBLE);
        llHistoryRecord.setVisibility(View.GONE);
        // 關閉裝入狀態
        listener.dismissLoading();
    }

    /**
     * 查詢注單之下注金額、退水金額、結果金額
     *
     * @param getHistoryBillInfoResp 回傳查詢歷史注單之資料
     * @param BallType               下注種類別
     */
    private void changeHistoryBillRecord(GetHistoryBillInfoResp getHistoryBillInfoResp, String BallType) {
        // The notice from downgrade, SEC108 or gzing takes priority; the list checks below run
        // only when it is empty.
        String message = getBillNotesMessage(getHistoryBillInfoResp.getDowngrade(), getHistoryBillInfoResp.getSErrorCode(), getHistoryBillInfoResp.getGzing());

        if (message.isEmpty()) {//    不存在任何訊息提示
            //  判斷是否收取到明細項目與遊戲內容資訊
            if (getHistoryBillInfoResp.getBillNotesDetailsInfoList() == null && getHistoryBillInfoResp.getGameInfoList() == null) {
                message = getString(R.string.ts_record_betting_maintain_type_2);
            } else if (getHistoryBillInfoResp.getBillNotesDetailsInfoList() != null && getHistoryBillInfoResp.getGameInfoList() != null) {
                /*  判斷必需是兩個 LIST 集合都有收到回應才進行判斷是否真的有交易資料 */
                if (getHistoryBillInfoResp.getGameInfoList().size() == 0 || getHistoryBillInfoResp.getBillNotesDetailsInfoList().size() == 0) {
                    message = getString(R.string.ts_record_betting_no_record);
                }
            } else {
                message = getString(R.string.ts_record_betting_maintain_type_1);
            }
        }

        BigDecimal totalRecordBetting = BigDecimal.valueOf(0);    //  統計下注金額
        BigDecimal totalRecordTy = BigDecimal.valueOf(0);      //  統計退水金額
        BigDecimal totalRecordResult = BigDecimal.valueOf(0);   //  統計結果金額

        if (message.isEmpty()) {  //  存在無任何訊息
            //  判斷結果需要留下記錄選擇該球種別的註單
            ArrayList billNotesDetailsList = new ArrayList<>(TSChangeApiDataUtil.getNewBillNotesDetailsInfo(getHistoryBillInfoResp.getBillNotesDetailsInfoList()));
            HashMap billGameInfoMap = new HashMap<>(TSChangeApiDataUtil.getBillGameInfoMap(getHistoryBillInfoResp.getGameInfoList()));
            rvRecordDetail.scrollBy(0, 0);
            // 顯示子分頁全部遊戲資料
            // def 交易明細資元素、2 遊戲內容資訊、3 下注金額脫敏狀態集合
            multiRecordAdapter.changeData(TSChangeApiDataUtil.filterBillNotesDetailsInfoList(billNotesDetailsList, billGameInfoMap, BallType), billGameInfoMap, TSChangeApiDataUtil.getBillPlayInfoMap(getHistoryBillInfoResp.getPlayInfoList()));
            //  避免超出頁面資料排除重新更新 下注金額、退水金額、結果金額，目前選取顯示的金額
            BillNotesDateResult reList = multiRecordAdapter.getBottomValue();
            totalRecordBetting = reList.getMoney();
            totalRecordTy = reList.getTy();
            totalRecordResult = reList.getResult();
        } else {    //  存在錯誤或維護訊息提示
            // With a notice the adapter shows the tip text and the three totals below are shown as
            // zero.
            multiRecordAdapter.setNoDataTip(message);
        }

        /*  查詢至期以注單為主題 - 統計下注金額 */
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        tvRecordBetting.setText(decimalFormat.format(totalRecordBetting));

        /*  查詢至期以注單為主題 - 統計退水金額 */
        int priceColor = TSGetResourcesUtil.getPointColor(totalRecordTy, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        decimalFormat = new DecimalFormat("0.00");
        tvRecordTy.setText(decimalFormat.format(totalRecordTy));
        tvRecordTy.setTextColor(ContextCompat.getColor(context, priceColor));

        /*  查詢至期以注單為主題 - 統計結果金額 */
        priceColor = TSGetResourcesUtil.getPointColor(totalRecordResult, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        decimalFormat = new DecimalFormat("0.00");
        tvRecordResult.setText(decimalFormat.format(totalRecordResult));
        tvRecordResult.setTextColor(ContextCompat.getColor(context, priceColor));

        // 查詢至期之詳細資料畫面
        rlHistoryBetRecord.setVisibility(View.VISIBLE);
        llHistoryDateRecord.setVisibility(View.GONE);
        // 關閉裝入狀態
        listener.dismissLoading();
    }

    /**
     * 實時注單資料
     *
     * @param getImmediateBillInfoResp 回傳即時查詢注單顯示內容
     */
    private void changeImmediateBillInfo(GetImmediateBillInfoResp getImmediateBillInfoResp) {
        // The response's inner object may be null, so downgrade is read only when it exists; null
        // is passed for gzing, so only the maintenance text can come from getBillNotesMessage
        // here.
        GetImmediateBillInfoResp.ImmediateBillInfoResp immediate = getImmediateBillInfoResp.getImmediateBillInfo();
        String message = getBillNotesMessage(immediate == null ? null : immediate.getDowngrade(), getImmediateBillInfoResp.getSErrorCode(), null);

        if (message.isEmpty()) {//  不存在任何的訊息
            if (immediate != null) {
                //  判斷是否收取到明細項目與遊戲內容資訊
                if (immediate.getBillNotesDetailsInfoList() == null && immediate.getGameInfoList() == null) {
                    message = getString(R.string.ts_record_betting_maintain_type_2);
                } else if (immediate.getBillNotesDetailsInfoList() != null && immediate.getGameInfoList() != null) {
                    /*  判斷必需是兩個 LIST 集合都有收到回應才進行判斷是否真的有交易資料 */
                    if (immediate.getGameInfoList().size() == 0 || immediate.getBillNotesDetailsInfoList().size() == 0) {
                        message = getString(R.string.ts_record_betting_no_betting_record);
                    } else {
                        // 顯示子分頁全部遊戲資料
                        // def 交易明細資元素、2 遊戲內容資訊、3 下注金額脫敏狀態集合
                        bettingMultiRecordAdapter.changeData(TSChangeApiDataUtil.getNewBillNotesDetailsInfo(immediate.getBillNotesDetailsInfoList()),
                                TSChangeApiDataUtil.getBillGameInfoMap(immediate.getGameInfoList()),
                                TSChangeApiDataUtil.getBillPlayInfoMap(immediate.getPlayInfoList()));
                    }
                } else {
                    message = getString(R.string.ts_record_betting_maintain_type_1);
                }
            } else {
                // 如果immediate为null，说明返回的数据不正确
                message = getString(R.string.ts_record_betting_no_betting_record);
            }
        }

        BigDecimal totalMoney = BigDecimal.valueOf(0);    //  統計下注金額
        BigDecimal totalTy = BigDecimal.valueOf(0);    //  統計退水金額
        BigDecimal totalResult = BigDecimal.valueOf(0);    //  統計結果金額

        // Totals come from the adapter only when no notice is set; otherwise the tip is shown and
        // zeros are displayed.
        if (message.isEmpty()) {//    不存在任何訊息提示
            BillNotesDateResult reList = bettingMultiRecordAdapter.getBottomValue();
            totalMoney = reList.getMoney();
            totalTy = reList.getTy();
            totalResult = reList.getResult();
        } else {    //  存在錯誤或維護訊息提示
            bettingMultiRecordAdapter.setNoDataTip(message);
        }

        /*  及時交易閣單以下注 */
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        tvInputPrice.setText(decimalFormat.format(totalMoney));

        /*  及時交易閣單以退水 */
        int priceColor = TSGetResourcesUtil.getPointColor(totalTy, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        decimalFormat = new DecimalFormat("0.00");
        tvReturnPrice.setText(decimalFormat.format(totalTy));
        tvReturnPrice.setTextColor(ContextCompat.getColor(context, priceColor));

        /*  及時交易閣單以結果 */
        priceColor = TSGetResourcesUtil.getPointColor(totalResult, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        decimalFormat = new DecimalFormat("0.00");
        tvResult.setText(decimalFormat.format(totalResult));
        tvResult.setTextColor(ContextCompat.getColor(context, priceColor));

        // 關閉裝入狀態
        listener.dismissLoading();
    }

    /**
     * 訪問 查询至期历史注单资料
     *
     * @param setFirst 查詢至期历史注单资料完成後只顯示初始分頁內容
     */
    private void getHistoryBillInfo(boolean setFirst) {
        // The three getHistoryBillInfo overloads differ in their query: (null, null) for date
        // groups, (typeName, null) for ball types of one date, (typeName, BallType) for detailed
        // bills. SEC108 is still rendered so the maintenance text appears; any other error code
        // goes to TSErrorUtil.sendError.
        listener.showLoading();
        tsApi.TSApiGetHistoryBillInfo(null, null)
                .done(getHistoryBillInfoResp -> {
                    // API出錯
                    if (getHistoryBillInfoResp.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            // getEnum turns the string code into a TSErrorCode so the switch can
                            // single out SEC108.
                            TSErrorCode errorCode = TSErrorCode.getEnum(getHistoryBillInfoResp.getSErrorCode());
                            switch (errorCode) {
                                case SEC108:    //     交易資料維護或閣單等待更新    SEC108
                                    changeBillNotesDateInfo(getHistoryBillInfoResp, setFirst);
                                    break;
                                default:
                                    // 發生錯誤
                                    TSErrorUtil.sendError(getHistoryBillInfoResp.getSErrorCode());
                                    listener.dismissLoading();
                                    break;
                            }
                        });
                    } else if (context != null) { //  沒錯誤
                        ((Activity) context).runOnUiThread(() -> {
                            changeBillNotesDateInfo(getHistoryBillInfoResp, setFirst);
                        });
                    }
                })
                .fail(e -> {
                    // Failures are logged with the query type and handed to
                    // TSErrorUtil.onTaskFailure on the UI thread before the loading indicator is
                    // hidden.
                    e.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetHistoryBillInfo Type1 Fail: {}", e.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetHistoryBillInfo, e, false, false);
                            listener.dismissLoading();
                        });
                    }
                });
    }

    /**
     * 访问查询至期历史注单资料
     *
     * @param typeName dataType
     */
    private void getHistoryBillInfo(String typeName) {
        // Middle-level query: typeName is sent as the date, and both the clean and SEC108
        // responses go to updateHistoryDateRecord with the same typeName.
        listener.showLoading();
        tsApi.TSApiGetHistoryBillInfo(typeName, null)
                .done(getHistoryBillInfoResp -> {
                    // API出錯
                    if (getHistoryBillInfoResp.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorCode errorCode = TSErrorCode.getEnum(getHistoryBillInfoResp.getSErrorCode());
                            switch (errorCode) {
                                case SEC108:    //  交易資料維護或閣單等待更新    SEC108
                                    updateHistoryDateRecord(getHistoryBillInfoResp, typeName);
                                    break;
                                default:
                                    // 發生錯誤
                                    TSErrorUtil.sendError(getHistoryBillInfoResp.getSErrorCode());
                                    listener.dismissLoading();
                                    break;
                            }
                        });
                    } else if (context != null) {  //  沒錯誤
                        ((Activity) context).runOnUiThread(() -> {
                            ((Activity) context).runOnUiThread(() -> {
                                updateHistoryDateRecord(getHistoryBillInfoResp, typeName);
                            });
                        });
                    }
                })
                .fail(e -> {
                    // Same failure handling as the top-level query, logged as Type2.
                    e.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetHistoryBillInfo Type2 Fail: {}", e.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetHistoryBillInfo, e, false, false);
                            listener.dismissLoading();
                        });
                    }
                });
    }

    /**
     * 访问查询至期历史注单红单資料
     *
     * @param typeName 查询上下期之標籤
     * @param BallType 下注種類別
     */
    private void getHistoryBillInfo(String typeName, String BallType) {
        // Detail query: BallType narrows the request, and changeHistoryBillRecord uses it again to
        // filter the returned rows.
        listener.showLoading();
        tsApi.TSApiGetHistoryBillInfo(typeName, BallType)
                .done(getHistoryBillInfoResp -> {
                    // API出錯
                    if (getHistoryBillInfoResp.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorCode errorCode = TSErrorCode.getEnum(getHistoryBillInfoResp.getSErrorCode());
                            switch (errorCode) {
                                case SEC108:    //  交易資料維護或閣單等待更新    SEC108
                                    changeHistoryBillRecord(getHistoryBillInfoResp, BallType);
                                    break;
                                default:
                                    // 發生錯誤
                                    TSErrorUtil.sendError(getHistoryBillInfoResp.getSErrorCode());
                                    listener.dismissLoading();
                                    break;
                            }
                        });
                    } else if (context != null) {  //  沒錯誤
                        ((Activity) context).runOnUiThread(() -> {
                            changeHistoryBillRecord(getHistoryBillInfoResp, BallType);
                        });
                    }
                })
                .fail(e -> {
                    // Same failure handling as the other history queries, logged as Type3.
                    e.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetHistoryBillInfo Type3 Fail: {}", e.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetHistoryBillInfo, e, false, false);
                            listener.dismissLoading();
                        });
                    }
                });
    }

    /**
     * 交易单状态，「0」为未结算，「1」为结算，「all」为所有注单
     */
    private void getImmediateBillInfo(String BettingStatus) {
        // The status string is sent as given; the false argument is passed through to
        // TSApiGetImmediateBillInfo unchanged.
        listener.showLoading();
        tsApi.TSApiGetImmediateBillInfo(BettingStatus, false)
                .done(getImmediateBillInfoResp -> {
                    // API出錯
                    if (getImmediateBillInfoResp.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorCode errorCode = TSErrorCode.getEnum(getImmediateBillInfoResp.getSErrorCode());
                            switch (errorCode) {
                                case SEC108:    //  交易資料維護或閣單等待更新    SEC108
                                    changeImmediateBillInfo(getImmediateBillInfoResp);
                                    break;
                                default:
                                    // 發生錯誤
                                    TSErrorUtil.sendError(getImmediateBillInfoResp.getSErrorCode());
                                    listener.dismissLoading();
                                    break;
                            }
                        });
                    } else if (context != null) {  //  沒錯誤
                        ((Activity) context).runOnUiThread(() -> {
                            changeImmediateBillInfo(getImmediateBillInfoResp);
                        });
                    }
                })
                .fail(e -> {
                    e.printStackTrace();
                    // The log line records which status filter failed.
                    Constant.LOGGER_TS.error("TSApiGetImmediateBillInfo Status {} Fail: {}", BettingStatus, e.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetImmediateBillInfo, e, false, false);
                            listener.dismissLoading();
                        });
                    }
                });
    }

    /**
     * 取得後端交易單的詳細內容
     *
     * @param playType 活動類別名稱
     * @param billNum  交易單號
     */
    private void getBillDCinfoContent(String playType, String billNum) {
        // Only billNum is sent; playType goes straight to the TSBillDCinfoDialog that shows the
        // result.
        listener.showLoading();
        tsApi.TSApiGetBillDCinfoContent(billNum)
                .done(getBillDCinfoContentResp -> {
                    // API出錯
                    if (getBillDCinfoContentResp.getSErrorCode() != null && context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorCode errorCode = TSErrorCode.getEnum(getBillDCinfoContentResp.getSErrorCode());
                            switch (errorCode) {
                                case SEC108:    //  交易資料維護或閣單等待更新    SEC108
                                    // With SEC108 the dialog shows the maintenance text instead of
                                    // bill content.
                                    String message = getBillNotesMessage(null, getBillDCinfoContentResp.getSErrorCode(), null);
                                    new TSBillDCinfoDialog(context, message, playType).show();
                                    // 關閉裝入狀態
                                    listener.dismissLoading();
                                    break;
                                default:
                                    // 發生錯誤
                                    TSErrorUtil.sendError(getBillDCinfoContentResp.getSErrorCode());
                                    listener.dismissLoading();
                                    break;
                            }
                        });
                    } else if (context != null) {  //  沒錯誤
                        ((Activity) context).runOnUiThread(() -> {
                            // On a clean response a downgrade "Y" replaces the content with the
                            // maintenance text; otherwise the dialog shows the returned content.
                            String message = getBillNotesMessage(getBillDCinfoContentResp.getDowngrade(), null, null);
                            // 显示Dialog
                            new TSBillDCinfoDialog(context, message.isEmpty() ? getBillDCinfoContentResp.getBillDCinfoContent() : message, playType).show();
                            // 關閉裝入狀態
                            listener.dismissLoading();
                        });
                    }

                })
                .fail(e -> {
                    // The loading indicator is hidden here at once and hidden again after
                    // onTaskFailure when the context is set.
                    listener.dismissLoading();
                    e.printStackTrace();
                    Constant.LOGGER_TS.error("TSApiGetBillDCinfoContent Fail: {}", e.getMessage());
                    if (context != null) {
                        ((Activity) context).runOnUiThread(() -> {
                            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetBillDCinfoContent, e, false, false);
                            listener.dismissLoading();
                        });
                    }
                });
    }

    /**
     * Implemented by the host to show and hide a loading indicator; the dialog calls these around
     * each request and never chooses how the indicator looks.
     */
    public interface OnDialogClickListener {
        void showLoading();
        void dismissLoading();
    }
}
