/*
 * Shows a comparison list of live scores inside a full-size RelativeLayout, with a back control
 * and the member's balance in the header. The constructor builds the RecyclerView and adapter,
 * then starts two asynchronous jobs: a live-score fetch and a speed test of the stored live-score
 * URL. Fetch results are posted to the UI thread through the Activity's runOnUiThread. Errors are
 * reported and the host is sent back through ScoreCompareListener. Success converts the data and
 * hands it to the adapter, after registering a one-shot layout listener so the adapter hears when
 * the new rows are laid out.
 */
package net.ku.ku.module.ts.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.exception.SpeedTestException;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.adapter.TSScoresCompareAdapter;
import net.ku.ku.module.ts.data.api.response.GetLiveScoresResp;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.util.TSChangeApiDataUtil;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.SpeedUtil;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

public class TSScoresCompareView extends RelativeLayout implements View.OnClickListener {

    /**
     * Must be an Activity, because the fetch callbacks cast it to one. The speed-test failure
     * paths go further and cast it to TSMainActivity.
     */
    private Context context;
    private TSApi tsApi;
    private RecyclerView tsRVScores;
    private TSScoresCompareAdapter scoresCompareAdapter;
    private ScoreCompareListener listener;

    public TSScoresCompareView(Context context, String scoreType, ScoreCompareListener listener) {
        super(context);
        // Because this view is passed as the root, the layout's children attach to this
        // RelativeLayout, and the returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ts_layout_scores_compare, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.context = context;
        this.listener = listener;
        tsApi = TSApi.getInstance();

        View llTSBack = view.findViewById(R.id.llTSBack);
        llTSBack.setOnClickListener(this);

        TextView tvTSSelectLeft = view.findViewById(R.id.tvTSSelectLeft);
        tvTSSelectLeft.setText(R.string.ts_more_comparing);

        // 餘額
        View rlTSBalance = view.findViewById(R.id.rlTSBalance);
        rlTSBalance.setVisibility(View.VISIBLE);
        TextView tvTSAccountBalance = view.findViewById(R.id.tvTSAccountBalance);
        TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);

        tsRVScores = view.findViewById(R.id.tsRVScores);
        tsRVScores.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        tsRVScores.setLayoutManager(layoutManager);
        TSScoresCompareAdapter.onItemClickListener onItemClickListener = new TSScoresCompareAdapter.onItemClickListener() {
            @Override
            public void onExpand(int mainPosition, int detailPosition) {
                // Passes the tapped main and detail positions to TSExpandable, together with the
                // list, so it can do the scrolling.
                TSExpandable.onClickScroll(mainPosition, detailPosition, 10, tsRVScores);
            }

            @Override
            public void onOpen(int position) {
                // The holder is looked up by adapter position, which only finds rows that are
                // currently laid out. The list is then scrolled so the opened row sits at the top
                // with offset 0.
                scoresCompareAdapter.open(tsRVScores.findViewHolderForAdapterPosition(position));
                RecyclerView.LayoutManager mLayoutManager = tsRVScores.getLayoutManager();
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, 0);
            }

            @Override
            public void onClose(int position) {
                scoresCompareAdapter.close(tsRVScores.findViewHolderForAdapterPosition(position));
            }

            @Override
            public void goToWebView(String url) {
                listener.goToWebView(url);
            }
        };

        scoresCompareAdapter = new TSScoresCompareAdapter(onItemClickListener);
        tsRVScores.setAdapter(scoresCompareAdapter);

        // Both jobs run asynchronously. They start only after tsRVScores and the adapter exist,
        // because their callbacks use them.
        GetLiveScores(scoreType);
        checkDomainIsAlive();
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.llTSBack:
                listener.back();
                break;
        }
    }

    private void changeData(GetLiveScoresResp resp, String scoreType) {
        // Stays empty when the response or its goal list is null, so the adapter still gets a
        // change and shows no rows.
        List scoreCompareList = new ArrayList<>();
        if (resp != null && resp.getListLiveGoalInfo() != null) {
            scoreCompareList = TSChangeApiDataUtil.getScoreCompareList(resp.getListLiveGoalInfo());
        }
        // Register the listener before changing the data, so the layout pass caused by the change
        // is the one that triggers onLayoutFinished.
        setViewTreeObserver();
        scoresCompareAdapter.changeData(scoreCompareList, scoreType);
    }

    /**
     * 下次佈局完成後通知 adapter 一次
     */
    private void setViewTreeObserver() {

        // The listener is added to the list's observer but removed inside the callback through a
        // fresh getViewTreeObserver() call. The callback's own lookup returns whichever observer
        // is current at that moment.
        ViewTreeObserver vto = tsRVScores.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scoresCompareAdapter.onLayoutFinished();
                // Unregister after the first callback, so onLayoutFinished runs once for each data
                // change and not on every later layout.
                tsRVScores.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void GetLiveScores(String scoreType) {
        tsApi.TSApiGetLiveScores().done(resp -> {
            // A non-null error code counts as failure even though the request completed. The code
            // is reported and the screen is left instead of showing data.
            if (resp.getSErrorCode() != null) {
                if (null != context) {
                    ((Activity) context).runOnUiThread(() -> {
                        TSErrorUtil.sendError(resp.getSErrorCode());
                        listener.back();
                    });
                }
            } else {
                if (null != context) {
                    ((Activity) context).runOnUiThread(() -> changeData(resp, scoreType));
                }
            }
        }).fail(ex -> {
            // A failed request is logged and reported as TSApiFailure.TSApiGetLiveScores. The host
            // is then sent back, so the screen never stays open empty after a failure.
            ex.printStackTrace();

            Constant.LOGGER_TS.error("TSApiGetLiveScores Fail: {}", ex.getMessage());
            if (null != context) {
                ((Activity) context).runOnUiThread(() -> {
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetLiveScores, ex, false, false);
                    listener.back();
                });
            }
        });
    }

    private void checkDomainIsAlive() {
        try {
            // Reads the live-score URL saved in shared preferences under Key.TSLiveScoreUrl and
            // builds the speed task from it.
            String getliveUrl = MxSharedPreferences.getSpString(context, Key.TSLiveScoreUrl.toString());
            String[] urls = {getliveUrl, ""};

            SpeedUtil speedUtil = SpeedUtil.getInstance(AppApplication.applicationContext);
            // A response is only logged. A failure asks TSMainActivity to run sendLineList(1000).
            speedUtil.runSpeedAndBack(speedUtil.getTSLiveScoreSpeedTask(urls), new SpeedUtil.Speed.SpeedListener() {

                @Override
                public void onResponse(int sid, String result, String status) {
                    Constant.LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", sid, result, status);
                }

                @Override
                public void onFailure(int sid, String speedRandom, SpeedTestException ex) {
                    Constant.LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", sid, speedRandom, ex.getMessage());
                    ((TSMainActivity) context).sendLineList(1000);
                }
            });
        } catch (Exception ex) {
            // Any exception while setting up the test takes the same sendLineList(1000) route as a
            // failed test.
            Constant.LOGGER_TS.debug("checkDomainIsAlive get exception");
            ex.printStackTrace();
            ((TSMainActivity) context).sendLineList(1000);
        }
    }

    /**
     * Rebinds every row once a speed test has ended. It does nothing if the adapter is missing.
     */
    public void reSpeedTestEnd() {
        if (scoresCompareAdapter != null) {
            scoresCompareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * back() is called by the back control and after any fetch error. goToWebView() forwards URLs
     * coming from adapter rows.
     */
    public interface ScoreCompareListener {
        void back();

        void goToWebView(String url);
    }
}
