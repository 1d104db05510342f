/*
 * Shows a bet-record popup with three status tabs ("all", "0", "1"), an expandable
 * MultiRecordAdapter list, and totals for stake, return and result. show() clicks the All tab,
 * which clears the list and fetches through GetImmediateBillInfo. It then starts a daemon Timer
 * that refetches the current BettingStatus every 16 seconds until dismiss cancels it. Responses
 * are posted to the UI thread through the Context cast to Activity, and changeImmediateBillInfo
 * applies them only while the dialog is showing. Tapping a bill fetches its detail text and opens
 * it in a TSBillDCinfoDialog.
 */
package net.ku.ku.module.ts.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import net.ku.ku.R;
import net.ku.ku.module.ts.adapter.MultiRecordAdapter;
import net.ku.ku.module.ts.data.BillNotesDateResult;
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

public class TSZDRecordDialog extends Dialog implements View.OnClickListener {

    private LinearLayout llTabAll, llTabDDZ, llTabYSC;
    private RecyclerView rvBettingDetail;
    private MultiRecordAdapter recordAdapter;
    private TextView tvDDZCount, tvYSCCount, tvInputPrice, tvReturnPrice, tvResult;
    /**
     * Replaced on every show and cancelled in dismiss. Its task runs on the timer's own thread,
     * not the UI thread.
     */
    private Timer ImmediateBillTimer;
    private TSApi tsApi;
    private Context context;
    /**
     * The current tab code: "all", "0" or "1". The refresh gesture, the reload button and the
     * timer all read it.
     */
    private String BettingStatus = "all";
    /**
     * The host's loading indicator. Foreground fetches call showLoading; changeImmediateBillInfo,
     * the failure paths and the detail fetch call dismissLoading.
     */
    private DialogListener listener;

    public interface DialogListener {
        void showLoading();
        void dismissLoading();
    }

    public TSZDRecordDialog(Context context, DialogListener listener) {
        super(context, R.style.defaultDialogStyle);

        this.context = context;
        this.listener = listener;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog takes 94% of the display width and 90% of its height. For example, 1080x2340
        // gives 1015x2106.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.94);
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9);
        View view = View.inflate(context, R.layout.ts_dialog_zd_record, null);
        setContentView(view, layoutParams);
        tsApi = TSApi.getInstance();
        initView();

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        // Outside taps do nothing, but the cancelable flag keeps the Dialog default here.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        llTabAll = findViewById(R.id.llTabAll);
        llTabDDZ = findViewById(R.id.llTabDDZ);
        llTabYSC = findViewById(R.id.llTabYSC);
        tvDDZCount = findViewById(R.id.tvDDZCount);
        tvYSCCount = findViewById(R.id.tvYSCCount);
        tvInputPrice = findViewById(R.id.tvInputPrice);
        tvReturnPrice = findViewById(R.id.tvReturnPrice);
        tvResult = findViewById(R.id.tvResult);
        rvBettingDetail = findViewById(R.id.rvBettingDetail);
        // The callbacks let the adapter drive scrolling. findViewHolderForLayoutPosition returns
        // null for a row that is not laid out, so the adapter's onClose and onExpand get whatever
        // holder exists at that moment.
        recordAdapter = new MultiRecordAdapter(new MultiRecordAdapter.OnMainItemListener() {
            @Override
            public void close(int groupPosition) {
                RecyclerView.ViewHolder holder = rvBettingDetail.findViewHolderForLayoutPosition(groupPosition);
                recordAdapter.onClose(holder, groupPosition);
            }

            @Override
            public void expand(int groupPosition) {
                // Scrolls before the holder lookup so the group row is brought into the layout
                // first.
                rvBettingDetail.scrollToPosition(groupPosition);
                RecyclerView.ViewHolder holder = rvBettingDetail.findViewHolderForLayoutPosition(groupPosition);
                recordAdapter.onExpand(holder);
            }

            @Override
            public void onExpand(int groupPosition, int childPosition) {
                if (rvBettingDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = ((LinearLayoutManager) rvBettingDetail.getLayoutManager());
                    // Puts the child row at the very top with zero offset.
                    llm.scrollToPositionWithOffset(childPosition, 0);
                } else {
                    TSExpandable.onClickScrollToTop(childPosition, 15, rvBettingDetail);
                }
            }

            @Override
            public void onCollapse(int groupPosition) {
                if (rvBettingDetail.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = ((LinearLayoutManager) rvBettingDetail.getLayoutManager());
                    llm.scrollToPositionWithOffset(groupPosition, 0);
                } else {
                    rvBettingDetail.scrollToPosition(groupPosition);
                }
            }

            @Override
            public void getBillDCinfoContent(String sLeagueName, String sBillNo) {
                // The adapter passes (league, billNo), but the private method takes (billNo,
                // league), so the arguments are swapped on purpose here.
                TSZDRecordDialog.this.getBillDCinfoContent(sBillNo, sLeagueName);
            }
        });
        rvBettingDetail.setHasFixedSize(true);
        rvBettingDetail.setLayoutManager(new LinearLayoutManager(context));
        rvBettingDetail.setAdapter(recordAdapter);

        llTabAll.setOnClickListener(this);
        llTabDDZ.setOnClickListener(this);
        llTabYSC.setOnClickListener(this);
        findViewById(R.id.llReload).setOnClickListener(this);
        findViewById(R.id.llDialogClose).setOnClickListener(this);

        TSRefreshLayout refreshBettingDetail = findViewById(R.id.refreshBettingDetail);
        // Pull-to-refresh refetches the current tab as a foreground call, so the loading indicator
        // shows. The refresh spinner stops at once rather than when the response arrives.
        refreshBettingDetail.setOnRefreshListener(() -> {
            GetImmediateBillInfo(BettingStatus, false);
            refreshBettingDetail.setRefreshing(false);
        });
    }

    @Override
    public void show() {
        super.show();

        // performClick goes through onClick to changeTab("all"), so every show resets to the All
        // tab and starts a fetch before the timer starts.
        llTabAll.performClick();
        startTimer();
    }

    @Override
    public void dismiss() {
        // Cancelling stops future ticks, but a request already sent can still return. That is why
        // the response handlers check isShowing before touching the views.
        if (null != ImmediateBillTimer) ImmediateBillTimer.cancel();
        super.dismiss();
    }

    private void startTimer() {
        // Cancels any earlier timer so repeated show calls don't stack several polling loops.
        if (null != ImmediateBillTimer) {
            ImmediateBillTimer.cancel();
        }

        //TS refresh getImmediateBillInfo timer.
        ImmediateBillTimer = new Timer(true);
        // The first tick comes 16000ms after show, then one every 16000ms. Each tick passes true,
        // so polling never shows the loading indicator.
        ImmediateBillTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Constant.LOGGER_TS.error("Timer: dialog tick");
                GetImmediateBillInfo(BettingStatus, true);
            }
        }, 16000, 16000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTabAll:
                changeTab("all");
                break;
            case R.id.llTabDDZ:
                changeTab("0");
                break;
            case R.id.llTabYSC:
                changeTab("1");
                break;
            case R.id.llReload:
                GetImmediateBillInfo(BettingStatus, false);
                break;
            case R.id.llDialogClose:
                dismiss();
                break;
        }
    }

    /**
     * Clears the tip and rows, fetches for the new status, resets all three tab backgrounds and
     * highlights the chosen one. BettingStatus is updated last, but the fetch gets status
     * directly. An unknown status leaves no tab highlighted.
     */
    private void changeTab(String status) {
        recordAdapter.setNoDataTip("");
        recordAdapter.clearData();
        GetImmediateBillInfo(status, false);
        llTabAll.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);
        llTabDDZ.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);
        llTabYSC.setBackgroundResource(R.drawable.ts_btn_baseline_unselectd);

        switch (status) {
            case "all":
                llTabAll.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
            case "0":
                llTabDDZ.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
            case "1":
                llTabYSC.setBackgroundResource(R.drawable.ts_btn_baseline_select);
                break;
        }
        BettingStatus = status;
    }

    /**
     * Checks run in order. Downgrade "Y" or error SEC108 gives maintenance text type 1; both lists
     * null gives type 2; one list null gives type 1; an empty game or bill list gives the tab's
     * no-record text. Only when all checks pass is the adapter data replaced. A null info object
     * also gives the tab's no-record text.
     */
    private void changeImmediateBillInfo(GetImmediateBillInfoResp resp, String status) {
        String noDataTip = "";
        GetImmediateBillInfoResp.ImmediateBillInfoResp info = resp.getImmediateBillInfo();

        // Check if info is null
        if (info != null) {
            // Check if downgrade is 'Y' or SErrorCode indicates maintenance
            if ((info.getDowngrade() != null && info.getDowngrade().equals("Y"))
                    || (resp.getSErrorCode() != null && resp.getSErrorCode().equals((TSErrorCode.SEC108.getCode())))) {
                noDataTip = context.getString(R.string.ts_record_betting_maintain_type_1);
            } else if (info.getBillNotesDetailsInfoList() == null && info.getGameInfoList() == null) {
                noDataTip = context.getString(R.string.ts_record_betting_maintain_type_2);
            } else if (info.getBillNotesDetailsInfoList() == null || info.getGameInfoList() == null) {
                noDataTip = context.getString(R.string.ts_record_betting_maintain_type_1);
            } else if (info.getGameInfoList().size() == 0 || info.getBillNotesDetailsInfoList().size() == 0) {
                switch (status) {
                    case "0": {
                        noDataTip = context.getString(R.string.ts_zd_bill_no_ddz_record);
                        break;
                    }
                    case "1": {
                        noDataTip = context.getString(R.string.ts_zd_bill_no_ysc_record);
                        break;
                    }
                    default: {
                        noDataTip = context.getString(R.string.ts_record_betting_no_betting_record);
                        break;
                    }
                }
            } else {
                recordAdapter.changeData(
                        TSChangeApiDataUtil.getNewBillNotesDetailsInfo(info.getBillNotesDetailsInfoList()),
                        TSChangeApiDataUtil.getBillGameInfoMap(info.getGameInfoList()),
                        TSChangeApiDataUtil.getBillPlayInfoMap(info.getPlayInfoList())
                );
            }
        } else {
            switch (status) {
                case "0": {
                    noDataTip = context.getString(R.string.ts_zd_bill_no_ddz_record);
                    break;
                }
                case "1": {
                    noDataTip = context.getString(R.string.ts_zd_bill_no_ysc_record);
                    break;
                }
                default: {
                    noDataTip = context.getString(R.string.ts_record_betting_no_betting_record);
                    break;
                }
            }
        }

        BigDecimal inputPrice = BigDecimal.valueOf(0);
        BigDecimal returnPrice = BigDecimal.valueOf(0);
        BigDecimal getResult = BigDecimal.valueOf(0);

        // Totals come from the adapter only when new data was set. Otherwise all three stay zero
        // and the tip is shown.
        if (noDataTip.isEmpty()) {
            BillNotesDateResult dateResult = recordAdapter.getBottomValue();
            inputPrice = dateResult.getMoney();
            returnPrice = dateResult.getTy();
            getResult = dateResult.getResult();
        } else {
            recordAdapter.setNoDataTip(noDataTip);
        }

        // Update UI with the final values
        tvDDZCount.setText(resp.getDDZ() == null ? "" : " " + resp.getDDZ());
        tvYSCCount.setText(resp.getYSC() == null ? "" : " " + resp.getYSC());
        // "#.##" drops trailing zeros, so 12.5 shows "12.5" and 10 shows "10". The "0.00" format
        // below always keeps two decimals, so -3.1 shows "-3.10".
        tvInputPrice.setText(new DecimalFormat("#.##").format(inputPrice));

        // getPointColor picks among green, red and white for the value. The same rule is applied
        // to the return and to the result.
        int pointColor = TSGetResourcesUtil.getPointColor(returnPrice, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        tvReturnPrice.setText(new DecimalFormat("0.00").format(returnPrice));
        tvReturnPrice.setTextColor(ContextCompat.getColor(context, pointColor));

        int resultColor = TSGetResourcesUtil.getPointColor(getResult, R.color.color_22b700, R.color.color_FF0000, R.color.colorWhite);
        tvResult.setText(new DecimalFormat("0.00").format(getResult));
        tvResult.setTextColor(ContextCompat.getColor(context, resultColor));

        // Dismiss loading
        listener.dismissLoading();
    }

    /**
     * Background polling skips showLoading. A response with no error code is applied on the UI
     * thread. SEC108 is also applied, so its maintenance text appears. Other error codes go to
     * TSErrorUtil.sendError while the dialog is showing. Nothing happens when context is null.
     */
    private void GetImmediateBillInfo(String status, boolean isBackgroundTry) {
        if (!isBackgroundTry) listener.showLoading();
        tsApi.TSApiGetImmediateBillInfo(status, true).done(resp -> {
            if (resp.getSErrorCode() == null || context == null) {
                if (context != null) {
                    ((Activity) context).runOnUiThread(() -> {
                        if (isShowing()) changeImmediateBillInfo(resp, status);
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(() -> {
                    TSErrorCode tsErrorCode = TSErrorCode.getEnum(resp.getSErrorCode());
                    switch (tsErrorCode) {
                        //自主維護
                        case SEC108:
                            if (isShowing()) changeImmediateBillInfo(resp, status);
                            break;
                        default:
                            if (isShowing()) TSErrorUtil.sendError(resp.getSErrorCode());
                            break;
                    }
                });
            }
        }).fail(exception -> {
            listener.dismissLoading();
            // isBackgroundTry is passed on so the error utility can treat timer failures
            // differently from user-triggered ones.
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetImmediateBillInfo, exception, false, isBackgroundTry);
            Constant.LOGGER_TS.error("TSApiGetImmediateBillInfo Status {} Fail: {}", status, exception.getMessage());
        });
    }

    /**
     * Always shows loading first. On success the detail dialog opens with the content, or with
     * maintenance text when downgrade is "Y". SEC108 opens it with maintenance text, and other
     * error codes are reported. Each UI-thread branch dismisses loading after its work.
     */
    private void getBillDCinfoContent(String billNo, String sLeagueName) {
        listener.showLoading();
        tsApi.TSApiGetBillDCinfoContent(billNo).done(resp -> {
            if (resp.getSErrorCode() == null || context == null) {
                if (context != null) {
                    ((Activity) context).runOnUiThread(() -> {
                        String noDataTip = "";
                        if (resp.getDowngrade() != null && resp.getDowngrade().equals("Y")) {
                            noDataTip = context.getString(R.string.ts_record_betting_maintain_type_1);
                        }
                        new TSBillDCinfoDialog(context, noDataTip.isEmpty() ? resp.getBillDCinfoContent() : noDataTip, sLeagueName).show();
                        listener.dismissLoading();
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(() -> {
                    TSErrorCode tsErrorCode = TSErrorCode.getEnum(resp.getSErrorCode());
                    switch (tsErrorCode) {
                        //自主維護
                        case SEC108: {
                            new TSBillDCinfoDialog(context, context.getString(R.string.ts_record_betting_maintain_type_1), sLeagueName).show();
                            listener.dismissLoading();
                            break;
                        }
                        default: {
                            TSErrorUtil.sendError(resp.getSErrorCode());
                            listener.dismissLoading();
                            break;
                        }
                    }
                });
            }
        }).fail(exception -> {
            // Loading is dismissed here and again on the UI thread after the failure is reported.
            listener.dismissLoading();
            exception.printStackTrace();
            Constant.LOGGER_TS.error("TSApiGetBillDCinfoContent Fail: {}", exception.getMessage());
            if (context != null) ((Activity) context).runOnUiThread(() -> {
                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetBillDCinfoContent, exception, false, false);
                listener.dismissLoading();
            });
        });
    }
}
