/*
 * Hosts the sports-betting main screen: a league and odds list in DS, ZD or MultiPass mode, a
 * per-game More panel, overlay views such as results, rules, notices and web pages, and the bet
 * and cart dialogs. Requests go to the TSRs service as Messages, and replies reach
 * IncomingHandler, which refreshes the shared tsGamesDataCenter and the adapters. Start-up is a
 * chain: line-list speed tests, then the login-API test, then doTSLogin, then closeSmartLink,
 * which starts the 60-second member-info timer. A 16-second bill-count timer runs in ZD mode and a
 * 1-second timer ages odds highlights. onBackPressed unwinds web views, the More panel and overlay
 * views before it leaves and stops the service.
 */
package net.ku.ku.module.ts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.webView.NewWebViewActivity;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.newrs.request.GameSiteReq;
import net.ku.ku.dialog.ConfirmDialog;
import net.ku.ku.dialog.SimpleMessageDialog;
import net.ku.ku.exception.SpeedTestException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.common.value.GameSiteCode;
import net.ku.ku.module.ts.Cache.TSCache;
import net.ku.ku.module.ts.adapter.RecycleGameMoreAdapter;
import net.ku.ku.module.ts.adapter.RecycleLeagueAdapter;
import net.ku.ku.module.ts.adapter.TSMainTitleAdapter;
import net.ku.ku.module.ts.adapter.viewHolder.BetBaseViewHolder;
import net.ku.ku.module.ts.data.BetUpdateItem;
import net.ku.ku.module.ts.data.PkPlItem;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSGameDetail;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.api.response.BetInfo;
import net.ku.ku.module.ts.data.api.response.GetGQBillCountResp;
import net.ku.ku.module.ts.data.api.response.GetMemberInfoResp;
import net.ku.ku.module.ts.data.rs.request.CartData;
import net.ku.ku.module.ts.data.rs.response.LineListResp;
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu;
import net.ku.ku.module.ts.data.rs.rsBean.RemoveCart;
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu;
import net.ku.ku.module.ts.dialog.TSDefaultErrorDialog;
import net.ku.ku.module.ts.dialog.TSGameInfoDialog;
import net.ku.ku.module.ts.dialog.TSGameInfoMultiDialog;
import net.ku.ku.module.ts.dialog.TSLoadingDialog;
import net.ku.ku.module.ts.dialog.TSRecordDialog;
import net.ku.ku.module.ts.dialog.TSTransferDialog;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.presenter.TSMainActivityPresenter;
import net.ku.ku.module.ts.service.TSRs;
import net.ku.ku.module.ts.util.TSActivityManager;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.util.TSExpandable;
import net.ku.ku.module.ts.util.TSGetResourcesUtil;
import net.ku.ku.module.ts.util.TSLoginUtil;
import net.ku.ku.module.ts.util.TSUpdateMemberInfoUtil;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.view.TSCalculatorView;
import net.ku.ku.module.ts.view.TSDateImageView;
import net.ku.ku.module.ts.view.TSGGSelectorView;
import net.ku.ku.module.ts.view.TSGameMoreView;
import net.ku.ku.module.ts.view.TSGameResultView;
import net.ku.ku.module.ts.view.TSMainContentLayout;
import net.ku.ku.module.ts.view.TSMainFooterView;
import net.ku.ku.module.ts.view.TSNoGameMessageView;
import net.ku.ku.module.ts.view.TSNoticeView;
import net.ku.ku.module.ts.view.TSOddsIntroView;
import net.ku.ku.module.ts.view.TSRuleView;
import net.ku.ku.module.ts.view.TSScoresCompareView;
import net.ku.ku.module.ts.view.TSWebView;
import net.ku.ku.module.ts.view.TSZDBillCountView;
import net.ku.ku.module.ts.window.LeagueWindow;
import net.ku.ku.module.ts.window.MoreVer2Window;
import net.ku.ku.module.ts.window.TSPopMenuWindow;
import net.ku.ku.module.ts.window.TSSelectDateWindow;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.ClickUtil;
import net.ku.ku.util.HLLayoutManager;
import net.ku.ku.util.KuAppStateUtilKt;
import net.ku.ku.util.KuConfigurationWrapper;
import net.ku.ku.util.KuDragFloatButton;
import net.ku.ku.util.KuLinkUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.SpeedUtil;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.Key;
import net.ku.ku.value.RsAction;
import net.ku.ku.value.StatusCode;

import org.jdeferred2.Promise;
import org.jdeferred2.android.AndroidAlwaysCallback;
import org.jdeferred2.android.AndroidExecutionScope;
import org.jdeferred2.impl.DefaultAndroidDeferredManager;

/**
 * The activity is its own click, footer, app-state and gesture listener, so all of these callbacks
 * land on the methods further down. The swipe-to-go-back handling in onFling depends on
 * dispatchTouchEvent passing every touch to the gesture detector.
 */
public class TSMainActivity extends AppCompatActivity implements View.OnClickListener, TSMainFooterView.MainFooterListenr, KuAppStateUtilKt.AppStateEventListener, GestureDetector.OnGestureListener {
    /**
     * Built during field initialisation with this activity, before onCreate runs. Member info, bet
     * info, GG bet info, bill counts, viewing permission and the multi-login checks all go through
     * this presenter.
     */
    private TSMainActivityPresenter presenter = new TSMainActivityPresenter(this);
    private KuDragFloatButton btnFloatExit;

    /**
     * Package-visible holder of leagueAdapter and tsRecycleViewMain, which nearly every list
     * refresh uses. It is bound in initView, and initMoreWindow then hands the same adapter and
     * recycler to LeagueWindow, so initView has to run first.
     */
    TSMainContentLayout ts_main_mainContent;

    private TextView tvTSAccountBalance;
    private View tsHeaderLine;

    private TextView tvTSSelectLeft, tvTSSelectCenter, tvTSSelectRight;
    /**
     * The three containers stack over the main list, and their visibility is the screen state:
     * checkIsHome, onBackPressed and the reply handlers test it instead of keeping a separate
     * flag. rlTSDate is the date button, shown only in MultiPass.
     */
    private RelativeLayout rlTSOtherView, rlTSGameMoreView, rlTSWebView,rlTSDate;
    /**
     * vGGSelector and vZdBillCount are repointed to the copies inside the More panel when it
     * opens, and back to the activity layout in changeSubViewStatue. showGGSelector and
     * showZdBillCountView therefore act on whichever copy was bound last. vFake is hidden once a
     * game list has been rendered.
     */
    private View vTopWindowBackground, vGGSelector, vZdBillCount, vFake;

    /**
     * Both wrappers are rebuilt on every show and set to null on hide, so a null value means the
     * bar is hidden. setSelectMessage and showNoGameMessage rely on that.
     */
    private TSGGSelectorView tsggSelectorView;
    private TSZDBillCountView tszdBillCountView;
    private TSGameMoreView tsGameMoreView;
    private TSGameResultView tsGameResultView;
    private TSScoresCompareView tsScoresCompareView;
    private TSRuleView tsRuleView;

    private TSDateImageView tvTSDate;
    private TextView tvTSTopType1, tvTSTopType2, tvTSTopType3, tvTSTopType4, tvTSTopType5;
    private AppCompatImageView imgTSFooterMenuBadge;
    private RecyclerView rvType;
    private TSMainTitleAdapter titleAdapter;

    private RelativeLayout rlNetwork;
    private TSMainFooterView tsMainFooter;
    private RecycleGameMoreAdapter recycleGameMoreAdapter;

    /**
     * updateMemberInfoTimer and gQBillCountTimer are daemon timers that are cancelled and
     * recreated on each start. betUpdateTimer drives the 1-second highlight countdown; it is
     * replaced by reStartCountDownTimer and nulled by stopCountDownTimer and onDestroy.
     */
    private Timer updateMemberInfoTimer, betUpdateTimer, gQBillCountTimer;
    private MoreVer2Window moreVer2Window;
    private TSSelectDateWindow selectDateWindow;
    private TSTransferDialog transferDialog;
    private TSDefaultErrorDialog errorDialog;
    private ConfirmDialog checkExitDialog;
    private SimpleMessageDialog messageDialog;
    private TSLoadingDialog tsLoadingDialog;
    private TSRecordDialog recordDialog;
    private View tsLoadingView;
    private TSNoGameMessageView noGameMessageView;
    private TSGameInfoDialog tsGameInfoDialog;
    private TSGameInfoMultiDialog tsGameInfoMultiDialog;
    private LeagueWindow leagueWindow;

    /**
     * Singleton service client; every request below goes through sendToServiceMessage. The stop
     * call also sits on each exit path.
     */
    private TSRs mTSRs;
    /**
     * Reply channel registered with mTSRs under this class name in onCreate and unregistered first
     * thing in onDestroy.
     */
    private Messenger mMessenger;

    private SpeedUtil su;
    /**
     * The line-list request still waiting on mHandler, kept so that sendLineList and onDestroy can
     * cancel it.
     */
    private Runnable mRunnable;
    private Handler mHandler = new Handler();
    /**
     * Stack of open web views. The last element is the one on screen; sub web views hide the one
     * below them until they are popped.
     */
    private ArrayList<TSWebView> tsWebViewList = new ArrayList<>();
    private GestureDetectorCompat  gestureDetectorCompat;

    /**
     * Holds whichever pop-up window is registered as the footer menu. The alliance tab swaps
     * leagueWindow in with getAndSet, so the old window can be dismissed without a separate field.
     */
    AtomicReference<TSPopMenuWindow>  menuWindowAtomicReference =  new AtomicReference<TSPopMenuWindow>();

    /**
     * Shared game state: mode, game type, multi-pass flag, menus, the cart and the pk/pl maps.
     * onDestroy clears it and sets it to null, which is why the timer tasks test isDestroyed
     * before touching it.
     */
    private TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.newInstance();
    /**
     * Set once an exit message or error has been shown; after that the show methods refuse new
     * dialogs, so the exit prompt cannot be replaced by a later one.
     */
    private boolean messageDialogLock = false;
    /**
     * ApiSpeedTestFinish and TSLoginFinish must both be true before the member-info timer starts.
     * TSLoginStart keeps doTSLogin to one call even when the login speed test succeeds again.
     * isBtnBetLock stays true while a bet dialog is open, so bet buttons are ignored.
     */
    private boolean ApiSpeedTestFinish = false,TSLoginFinish = false,TSLoginStart = false, isBtnBetLock = false;
    /**
     * Set after the first FIRST reply succeeds. doMenuUpdate combines it with an empty previous
     * menu to force one CT request.
     */
    private boolean isFirstSuccess = false;
    /**
     * Static language index, reset to 1 by checkLanguage. GotoWebView maps 1 to zh, 2 to en, 3 to
     * vi and anything else to zht for the radar query.
     */
    public static int INDEX_OF_MULTI_LAUNAGE =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the static language index is reset before the league
        // adapter can build a radar link.
        checkLanguage();
        // The detector receives every touch through dispatchTouchEvent and reports swipes to
        // onFling below.
        gestureDetectorCompat=new GestureDetectorCompat(this,this);
        setContentView(R.layout.ts_activity_main);
        tsGamesDataCenter.setContext(this);
        TSUpdateMemberInfoUtil.newInstance();
        // Runs before tsGo reads the TS line-list cache from KuLinkUtil at the end of onCreate.
        KuLinkUtil.initTsLinks(this);
        // initView binds ts_main_mainContent, which initMoreWindow needs for LeagueWindow. The
        // title adapter's click callback uses selectDateWindow, but only when tapped, after
        // initSelectDateWindow has run.
        initView();
        initSmartLine();
        initTitle();
        initMoreWindow();
        initSelectDateWindow();
        initTransferDialog();
        initErrorDialog();
        initMessageDialog();
        initRecordDialog();
        initCheckExitDialog();
        initNoGamesView();
        TSApi.tsApi = TSApi.getInstance();
        // Each speed-test event from TSApi asks for a fresh line list with no delay.
        TSApi.setOnSpeedTestListener(() -> sendLineList(0));
        // Created without any task; the countdown only runs after reStartCountDownTimer replaces
        // this timer.
        betUpdateTimer = new Timer();
        // Bet preferences are reset on every launch: auto-receive on, no single or multi default
        // amount, and the scoreboard not fixed.
        MxSharedPreferences.putSpBoolean(this, Key.TS_AutoReceicve.toString(), true);
        MxSharedPreferences.putSpBoolean(this, Key.TS_isSetSingleDefaultAmount.toString(), false);
        MxSharedPreferences.putSpBoolean(this, Key.TS_isSetMultiDefaultAmount.toString(), false);
        MxSharedPreferences.putSpString(this, Key.TS_SingleDefaultAmount.toString(), "");
        MxSharedPreferences.putSpString(this, Key.TS_MultiDefaultAmount.toString(), "");
        MxSharedPreferences.putSpBoolean(this, Key.TS_isScoreBoardFix.toString(), false);
        // The messenger must be registered before the first send so that the FIRST and line-list
        // replies have somewhere to go.
        mMessenger = new Messenger(new IncomingHandler(this));
        mTSRs = TSRs.getInstance(getApplicationContext());
        mTSRs.registerClient(mMessenger, getClass().getName());
        // sendLineList posts to mHandler even with a delay of 0, so the FIRST message below
        // reaches the service before the line-list request does.
        sendLineList(0);
        sendFirst();
        // The notice badge flag is stored per account as TSNewNoticeBadge_<account>, so a badge
        // left unread in an earlier session reappears here.
        if (MxSharedPreferences.getSpBoolean(this, Key.TSNewNoticeBadge.toString()+"_"+TSApi.tsApi.getUserAccount(), false))
            this.showNewNotice();
        // su must be set before tsGo, which starts the back-up and API line speed tests with it.
        su = SpeedUtil.getInstance(AppApplication.applicationContext);
        tsGo();
    }

    /**
     * Timers stopped in onPause come back here, but only while no auto-login is running, because
     * the app-state util takes over in that case. startKTPK and the member-info timer are started
     * together.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KuAppStateUtilKt instance = KuAppStateUtilKt.getInstance(this);
        if (!instance.isDoAutoLogin().get()) {
            instance.startKTPK();
            updateMemberInfoTimerStart();

            // In ZD mode with no overlay view on top, the bill-count timer restarts with no first
            // delay under the web-view condition below.
            if(tsGamesDataCenter.getMode() == Mode.ZD && rlTSOtherView.getVisibility() != View.VISIBLE){
                if(rlTSWebView.getVisibility() == View.VISIBLE){
                    gQBillCountTimerStart(0);
                }
            }
        }

        // Only the top web view is resumed; web views hidden under it stay as they are.
        if (getLastTsWebView() != null)
            getLastTsWebView().onResume();

    }

    /**
     * Stops the member-info and bill-count timers; betUpdateTimer keeps running until it is
     * stopped or the activity is destroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (updateMemberInfoTimer != null)
            updateMemberInfoTimer.cancel();
        gQBillCountTimerStop();



        if (getLastTsWebView() != null)
            getLastTsWebView().onPause();
    }

    /**
     * Unregistering first means no reply can reach the handler after the data center is nulled a
     * few lines later. The pending line-list request and the countdown timer are cancelled before
     * the windows and loading views are closed.
     */
    @Override
    protected void onDestroy() {
        mTSRs.unregisterClient(mMessenger, getClass().getName());
        if (mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        if (betUpdateTimer != null) {
            betUpdateTimer.cancel();
            betUpdateTimer.purge();
            betUpdateTimer = null;
        }
        tsGamesDataCenter.clear();
        tsGamesDataCenter = null;
        if (moreVer2Window != null)
            moreVer2Window.dismiss();
        dismissWindow();
        dismissLoadingDialog();
        dismissLoadingView();
        super.onDestroy();
    }

    /**
     * Static, and holds the activity only through a SoftReference; once the reference is cleared,
     * replies are dropped. It is created in onCreate, so messages are handled on the main thread
     * and may touch views directly.
     */
    static class IncomingHandler extends Handler {
        private SoftReference<TSMainActivity> softReference;

        IncomingHandler(TSMainActivity tsMainActivity) {
            softReference = new SoftReference<>(tsMainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            TSMainActivity tsMainActivity = softReference.get();
            if (tsMainActivity == null)
                return;
            // For most replies arg1 equal to TS_ACTION_FAIL means the request failed. For list
            // replies, arg2 equal to TS_ACTION_DO_UPDATE_MENU asks updateGameList to refresh the
            // mode buttons too.
            switch (msg.what) {
                // The first list reply renders fully expanded, in single mode, without restarting
                // the countdown, and marks isFirstSuccess for doMenuUpdate.
                case TSRs.TS_ACTION_YOUR_FIRST:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.dismissLoadingView();
                        return;
                    }
                    tsMainActivity.updateGameList(msg.arg2 == TSRs.TS_ACTION_DO_UPDATE_MENU, true, false, false);
                    tsMainActivity.isFirstSuccess = true;
                    Constant.LOGGER_TS.debug("First - Menu 成功");
                    break;
                case TSRs.TS_ACTION_YOUR_MENU:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        return;
                    }
                    Constant.LOGGER_TS.debug("Menu 成功");
                    tsMainActivity.doMenuUpdate();
                    break;
                // A fresh CT list makes old highlights meaningless, so the countdown stops here.
                // updateGameList restarts it because isResetCountTime is true. isAllExpand
                // defaults to true unless the reply carries a Bundle with the flag.
                case TSRs.TS_ACTION_YOUR_CT:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.dismissLoadingView();
                        return;
                    }
                    tsMainActivity.stopCountDownTimer();
                    boolean CTisAllExpand = true;
                    if (msg.obj instanceof Bundle) {
                        Bundle CTBundle = (Bundle) msg.obj;
                        CTisAllExpand = CTBundle.getBoolean("isAllExpand");
                    }
                    tsMainActivity.updateGameList(msg.arg2 == TSRs.TS_ACTION_DO_UPDATE_MENU, CTisAllExpand, false, true);
                    Constant.LOGGER_TS.debug("CT 成功");
                    break;
                // On failure the loading dialog closes and checkCloseMore may close the panel. On
                // success the panel is refreshed only if it is still open with an adapter. The
                // dialog then closes after the panel's loadingFinish callback, and in every other
                // branch it closes at once.
                case TSRs.TS_ACTION_YOUR_MORE:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.dismissLoadingDialog();
                        tsMainActivity.checkCloseMore();
                        return;
                    }
                    if (tsMainActivity.rlTSGameMoreView.getVisibility() != View.GONE && tsMainActivity.tsGameMoreView != null) {
                        if (tsMainActivity.recycleGameMoreAdapter != null) {
                            // Clearing the stored pk/pl values first means the fresh More odds are
                            // recorded as the new baseline instead of being compared with older
                            // values and highlighted.
                            tsMainActivity.cleanOldPkPlMap();
                            tsMainActivity.reStartCountDownTimer();
                            tsMainActivity.ts_main_mainContent.leagueAdapter.setDatas();
                            tsMainActivity.recycleGameMoreAdapter.notifyDataSetChanged();
                            tsMainActivity.tsGameMoreView.updateGame();
                            tsMainActivity.tsGameMoreView.loadingFinish(new Runnable() {
                                @Override
                                public void run() {
                                    tsMainActivity.dismissLoadingDialog();
                                }
                            });
                        } else {
                            tsMainActivity.dismissLoadingDialog();
                        }
                    } else {
                        tsMainActivity.dismissLoadingDialog();
                    }
                    Constant.LOGGER_TS.debug("More 成功");
                    break;
                // Same handling as the CT reply, except the list is rendered in multi-pass mode,
                // which decides whether the GG selector is shown.
                case TSRs.TS_ACTION_YOUR_CT_MULTI_PASS:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.dismissLoadingView();
                        return;
                    }
                    tsMainActivity.stopCountDownTimer();
                    boolean MPisAllExpand = true;
                    if (msg.obj instanceof Bundle) {
                        Bundle MPBundle = (Bundle) msg.obj;
                        MPisAllExpand = MPBundle.getBoolean("isAllExpand");
                    }
                    tsMainActivity.updateGameList(msg.arg2 == TSRs.TS_ACTION_DO_UPDATE_MENU, MPisAllExpand, true, true);
                    Constant.LOGGER_TS.debug("CT_MultiPass 成功");
                    break;
                // Mirrors the More reply above for multi-pass data, with the same rule for when
                // the loading dialog is dismissed.
                case TSRs.TS_ACTION_YOUR_MORE_MULTI_PASS:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.dismissLoadingDialog();
                        tsMainActivity.checkCloseMore();
                        return;
                    }
                    if (tsMainActivity.rlTSGameMoreView.getVisibility() != View.GONE && tsMainActivity.tsGameMoreView != null) {
                        if (tsMainActivity.recycleGameMoreAdapter != null) {
                            tsMainActivity.cleanOldPkPlMap();
                            tsMainActivity.reStartCountDownTimer();
                            tsMainActivity.ts_main_mainContent.leagueAdapter.setDatas();
                            tsMainActivity.recycleGameMoreAdapter.notifyDataSetChanged();
                            tsMainActivity.tsGameMoreView.updateGame();
                            tsMainActivity.tsGameMoreView.loadingFinish(new Runnable() {
                                @Override
                                public void run() {
                                    tsMainActivity.dismissLoadingDialog();
                                }
                            });
                        } else {
                            tsMainActivity.dismissLoadingDialog();
                        }
                    } else {
                        tsMainActivity.dismissLoadingDialog();
                    }
                    Constant.LOGGER_TS.debug("More_MultiPass 成功");
                    break;
                // A deleted More game, game or league all lead to showMoreDel, which acts only
                // while the More panel is visible.
                case TSRs.TS_ACTION_YOUR_MORE_DEL:
                case TSRs.TS_ACITON_YOUR_DEL_GAME:
                case TSRs.TS_ACITON_YOUR_DEL_ALLY:
                    tsMainActivity.showMoreDel();
                    break;
                // A failed line list is requested again after 1000 ms; a good one feeds the same
                // speed-test chain that tsGo starts from the cached list.
                case TSRs.TS_ACTION_YOUR_LINE_LIST:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL) {
                        tsMainActivity.sendLineList(1000);
                    } else {
                        tsMainActivity.doTSApiSpeedTest((LineListResp) msg.obj);
                    }
                    break;
                // Incremental updates, additions and deletions re-render the main list through
                // updateGameData, which does nothing while an overlay or web view is on top.
                case TSRs.TS_ACTION_YOUR_UPDATE:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateGameData();
                    Constant.LOGGER_TS.debug("Update成功");
                    break;
                case TSRs.TS_ACTION_YOUR_ADD:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateGameData();
                    Constant.LOGGER_TS.debug("Add成功");
                    break;
                case TSRs.TS_ACTION_YOUR_DEL:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateGameData();
                    Constant.LOGGER_TS.debug("Del成功");
                    break;
                // The More-panel counterparts only notify the panel adapter and are ignored while
                // the panel is closed.
                case TSRs.TS_ACTION_YOUR_UPDATE_MORE:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateMoreData();
                    Constant.LOGGER_TS.debug("UPDATE_MORE 成功");
                    break;
                case TSRs.TS_ACTION_YOUR_ADD_MORE:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateMoreData();
                    Constant.LOGGER_TS.debug("ADD_More 成功");
                    break;
                case TSRs.TS_ACTION_YOUR_DEL_MORE:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    tsMainActivity.updateMoreData();
                    Constant.LOGGER_TS.debug("DEL_MORE 成功");
                    break;
                // Cart replies are handled whatever arg1 says. updateCartMap only acts on a
                // RemoveCart payload and otherwise just refreshes the selector message.
                case TSRs.TS_ACTION_YOUR_RECART:
                case TSRs.TS_ACTION_YOUR_DEL_CART:
                    tsMainActivity.updateCartMap(msg.obj);
                    break;
                case TSRs.TS_ACITON_YOUR_UPDATE_GAME:
                    if (msg.arg1 == TSRs.TS_ACTION_FAIL)
                        return;
                    if (tsMainActivity.rlTSGameMoreView.getVisibility() != View.GONE && tsMainActivity.tsGameMoreView != null) {
                        tsMainActivity.tsGameMoreView.updateGame();
                    }
                    Constant.LOGGER_TS.debug("UPDATE_GAME 成功");
                    break;
                case TSRs.TS_ACTION_YOUR_CART:
                    tsMainActivity.updateCartMap(msg.obj);
                    Constant.LOGGER_TS.debug("CART成功");
                    break;
                // A maintenance notice is shown as an exit dialog, so closing it leaves the screen
                // and locks out later dialogs.
                case TSRs.TS_ACTION_YOUR_MAINTAIN_NOW:

                    tsMainActivity.showMessageDialog(R.string.ts_rs_maintain_message, true);

                    break;
                case TSRs.TS_ACTION_YOUR_NOTICE:
                    tsMainActivity.showNewNotice();
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    }

    /**
     * True when neither the overlay container nor the web-view container is visible. An open More
     * panel still counts as home, because it is a separate container that this check ignores.
     */
    private boolean checkIsHome() {
        if (rlTSOtherView != null && rlTSOtherView.getVisibility() == View.VISIBLE)
            return false;
        else if (rlTSWebView != null && rlTSWebView.getVisibility() == View.VISIBLE)
            return false;
        else
            return true;
    }

    /**
     * The conversion of CT data into the adapter's item list runs as a task on JobManager's
     * executor, and the views update in done. The loading view is hidden in always, on the UI
     * scope, whether the task succeeded or failed. When not home, nothing is converted and only
     * the loading view is hidden.
     */
    private void updateGameList(boolean needUpdateTypeList, boolean isAllExpand, boolean isMultiPass, boolean isResetCountTime) {
        if (!checkIsHome()) {
            dismissLoadingView();
            return;
        }
        new DefaultAndroidDeferredManager(JobManager.INSTANCE.getService()) {

        }.when(() -> {
            // The multi-pass flag is written before the conversion, because the conversion and the
            // selector decision at the end both read the data center's state.
            tsGamesDataCenter.setIsMultiPass(isMultiPass);
            tsGamesDataCenter.updateLeaguesList();
            tsGamesDataCenter.convertCtDataToOddsItemList(ts_main_mainContent.leagueAdapter, isAllExpand);
            return Promise.State.RESOLVED;
        }).done(result -> {
            if (ts_main_mainContent.leagueAdapter != null) {
                if (needUpdateTypeList)
                    updateMode();
                // Only CT replies pass true here: old pk/pl values are dropped and the countdown
                // restarts, so nothing is highlighted against odds from a previous list.
                if (isResetCountTime) {
                    cleanOldPkPlMap();
                    reStartCountDownTimer();
                }
                ts_main_mainContent.leagueAdapter.setDatas();
                ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
                ts_main_mainContent.tsRecycleViewMain.setVisibility(View.VISIBLE);
            }
            // A fully expanded list also drops the sticky header and jumps to the top. For
            // example, a tap on a new sport sends isAllExpand true, and the new list opens at its
            // first league.
            if (isAllExpand && ts_main_mainContent.tsRecycleViewMain != null) {
                ts_main_mainContent.removeHeader();
                ts_main_mainContent.tsRecycleViewMain.scrollToPosition(0);
            }
            // Keeps the title bar in step when the data center's game type differs from the tab
            // shown as selected.
            checkMenuNeedUpdate();
            vFake.setVisibility(View.GONE);
            // The GG selector shows in multi-pass mode when the first item's view type is not 3
            // and no overlay view is on top; in every other case it is hidden.
            if (isMultiPass && ts_main_mainContent.leagueAdapter.getItemViewType(0) != 3) {
                if (rlTSOtherView.getVisibility() != View.VISIBLE)
                    showGGSelector(true);
            } else {
                showGGSelector(false);
            }
        }).fail((result) -> {
            Constant.LOGGER_TS.error("updateGameList Fail: {}", result);
        }).always(new AndroidAlwaysCallback<Promise.State, Throwable>() {
            @Override
            public void onAlways(Promise.State state, Promise.State result, Throwable resolved) {
                dismissLoadingView();
            }

            @Override
            public AndroidExecutionScope getExecutionScope() {
                return AndroidExecutionScope.UI;
            }
        });

    }

    /**
     * Lighter refresh for incremental replies: no expansion, no mode or countdown changes, and the
     * loading view is left alone. If the converted list is empty, the recycler is made INVISIBLE
     * and the header removed instead of rendering an empty adapter.
     */
    private void updateGameData() {
        if (!checkIsHome())
            return;
        new DefaultAndroidDeferredManager(JobManager.INSTANCE.getService()) {

        }.when(() -> {
            tsGamesDataCenter.updateLeaguesList();
            tsGamesDataCenter.convertCtDataToOddsItemList(ts_main_mainContent.leagueAdapter, false);
            return Promise.State.RESOLVED;
        }).done(result -> {
            if (ts_main_mainContent.leagueAdapter != null) {
                if (tsGamesDataCenter.getOddsItemList().size() == 0) {
                    ts_main_mainContent.tsRecycleViewMain.setVisibility(View.INVISIBLE);
                    ts_main_mainContent.removeHeader();
                } else {
                    ts_main_mainContent.leagueAdapter.setDatas();
                    ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
                }
                // In multi-pass mode the selector is hidden here when the first item's view type
                // is 3, matching the check in updateGameList.
                if (tsGamesDataCenter.IsMultiPass() && ts_main_mainContent.leagueAdapter.getItemViewType(0) == 3)
                    showGGSelector(false);
            }
        });
    }

    /**
     * Returns at once when the More panel is closed or was never built, so panel-only replies are
     * harmless on the main list.
     */
    private void updateMoreData() {
        if (rlTSGameMoreView.getVisibility() == View.GONE || tsGameMoreView == null)
            return;
        if (recycleGameMoreAdapter != null)
            recycleGameMoreAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the header, footer, mode tabs and containers, and installs the league adapter's
     * callbacks. ts_main_mainContent.leagueAdapter is used right away, so the content layout must
     * have created its adapter by the time setContentView returns.
     */
    private void initView() {
        findViewById(R.id.llTSBack).setOnClickListener(this);
        findViewById(R.id.viewTsNativeMark).setVisibility(View.GONE);
        vFake = findViewById(R.id.vFake);
        tvTSAccountBalance = findViewById(R.id.tvTSAccountBalance);
        tsHeaderLine = findViewById(R.id.tsHeaderLine);

        tsMainFooter = new TSMainFooterView(findViewById(R.id.llTSFooter));
        tsMainFooter.setMainFooterListenr(this);

        tvTSSelectLeft = findViewById(R.id.tvTSSelectLeft);
        tvTSSelectCenter = findViewById(R.id.tvTSSelectCenter);
        tvTSSelectRight = findViewById(R.id.tvTSSelectRight);

        rlTSDate = findViewById(R.id.rlTSDate);
        tvTSDate = findViewById(R.id.tvTSDate);
        imgTSFooterMenuBadge = findViewById(R.id.imgTSFooterMenuBadge);
        rlTSOtherView = findViewById(R.id.rlTSOtherView);
        rlTSGameMoreView = findViewById(R.id.rlTSGameMoreView);
        rlTSWebView = findViewById(R.id.rlTSWebView);
        vTopWindowBackground = findViewById(R.id.vTopWindowBackground);
        ts_main_mainContent = findViewById(R.id.ts_main_mainContent);
        ts_main_mainContent.leagueAdapter.setItemClickListener(new RecycleLeagueAdapter.OnItemClickListener() {
            @Override
            public void MoreClickListener(String aid, String gid) {
                ViewGroup vgGameMore = (ViewGroup) getLayoutInflater().inflate(R.layout.ts_layout_game_more, null);
                vgGameMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TSGameDetail currentTSGD = tsGamesDataCenter.getGameByGid(aid, gid);
                tsGamesDataCenter.setExcludeList(currentTSGD.getOdds());
                tsGamesDataCenter.convertCtDataToOddsItemList(ts_main_mainContent.leagueAdapter,false);
                // Bet buttons in the panel share betBtnOnClick with the main list, so the bet lock
                // and the cart rules are the same in both places.
                recycleGameMoreAdapter = new RecycleGameMoreAdapter(TSMainActivity.this, aid, currentTSGD, new BetBaseViewHolder.OnItemClickListener() {
                    @Override
                    public void BetBtnClickListener(View view, TSOddsDetail tsOddDetail, String betTeam, String pl) {
                        betBtnOnClick(view, tsOddDetail, betTeam, pl);
                    }
                });

                tsGameMoreView = new TSGameMoreView(vgGameMore, TSMainActivity.this, aid, gid, recycleGameMoreAdapter, new TSGameMoreView.OnGameMoreClickListener() {
                    @Override
                    public void onBack() {
                        onBackPressed();
                    }
                });

                // From here on, showGGSelector and setSelectMessage act on the panel's selector,
                // until changeSubViewStatue points these fields back at the activity layout.
                vGGSelector = vgGameMore.findViewById(R.id.vGGSelector);
                showGGSelector(tsGamesDataCenter.IsMultiPass());
                // A bill-count bar that already exists is moved onto the panel's copy and keeps
                // its visible or hidden state.
                vZdBillCount = vgGameMore.findViewById(R.id.vZdBillCount);
                if (tszdBillCountView != null) {
                    tszdBillCountView.bindView(vZdBillCount);
                    vZdBillCount.setVisibility(tszdBillCountView.getVisible() ? View.VISIBLE : View.GONE);
                }
                rlTSGameMoreView.addView(vgGameMore);
                rlTSGameMoreView.setVisibility(View.VISIBLE);
                // Multi-pass mode sends the game type and current multi date with the aid and gid;
                // single mode sends the aid and gid with the current mode.
                if (!tsGamesDataCenter.IsMultiPass())
                    sendMore(aid, gid);
                else
                    sendMoreMultiPass(tsGamesDataCenter.getGameType(), aid, gid, tsGamesDataCenter.getCurrentMultiDate());
            }

            @Override
            public void BetBtnClickListener(View view, TSOddsDetail tsOddDetail, String betTeam, String pl) {
                betBtnOnClick(view,tsOddDetail,betTeam,pl);
            }

            @Override
            public void GotoWebView(boolean isRadar,TSGameDetail gameDetail) {
                if(gameDetail.getOdds() == null || gameDetail.getOdds().size() <= 0)
                    return;
                String mid = "";
                String ball = gameDetail.getOdds().get(0).getBte();
                String url = "";
                if(isRadar){
                    // Without a stored radar URL, the tap is ignored.
                    String rs_url = MxSharedPreferences.getSpString(TSMainActivity.this, Key.TSRadarUrl.toString());
                    if(rs_url.isEmpty())
                        return;
                    StringBuilder matchID = new StringBuilder();
                    if (gameDetail.getMid() != null) {
                        // keep only the digits of the match id
                        for(int j = 0 ; j < gameDetail.getMid().length() ; j++){
                            if(TSGetResourcesUtil.isInt(gameDetail.getMid().substring(j,j+1)))
                                matchID.append(gameDetail.getMid().substring(j,j+1));
                        }
                    }
                    String language = "";
                    switch (INDEX_OF_MULTI_LAUNAGE){
                        case 1:
                            language = "zh";
                            break;
                        case 2:
                            language = "en";
                            break;
                        case 3:
                            language = "vi";
                            break;
                        default:
                            language = "zht";
                            break;
                    }

                    // With the language index at 1 the query starts with ?language=zh, followed by
                    // the ball, the digit-only match id and the fixed radar and reqtype flags.
                    mid = "?language=" + language + "&ball=" + ball + "&matchid=" + matchID + "&radar=1&reqtype=1";
                    createWebView(rs_url,mid);
                }else{

                    String LVC = gameDetail.getLvc();
                    String title = "";
                    String[] m;

                    // The value of getLvt is split on the literal "||". When there is no second
                    // part, the title stays empty.
                    if (gameDetail.getLvt() != null)
                        m = gameDetail.getLvt().split("\\|\\|");
                    else
                        m = new String[0];

                    if(m.length > 1) {
                        // For example, a value of "a||Final Match" gives the title "Final+Match"
                        // after URL encoding. An encoding failure is swallowed and leaves the
                        // title empty.
                        try {
                            title = URLEncoder.encode(m[1], "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    // This fragment starts with "&" because it is appended to another URL; here it
                    // is only passed to getViewingPermission, with the loading dialog already
                    // showing.
                    mid = "&liveChannel=" + LVC + "&liveTitle=" + title + "&gameId=" + gameDetail.getOdds().get(0).getId() + "&ball=" + ball;
                    showLoadingDialog();
                    presenter.getViewingPermission(mid);
                }
            }


        }, new RecycleLeagueAdapter.OnExpandListener() {
            // Expanding a league scrolls the list so the tapped row moves to the top.
            @Override
            public void onExpand(int position) {
                TSExpandable.onClickScrollToTop(position,0,ts_main_mainContent.tsRecycleViewMain);
            }
        });

        // Default bindings from the activity layout; the More panel later replaces them with its
        // own copies.
        vGGSelector = findViewById(R.id.vGGSelector);
        vZdBillCount = findViewById(R.id.vZdBillCount);

        tsLoadingDialog = new TSLoadingDialog(this);
        tsLoadingView = findViewById(R.id.tsLoadingView);

        AppCompatImageView loadingImg = tsLoadingView.findViewById(R.id.imgTsLoading);
        // The loading picture is loaded through Glide into the full-screen loading view shown
        // during list requests.
        Glide.with(this).load(R.drawable.ts_loading).into(loadingImg);

        // The center tab starts in the selected text color; changeSelectTyp later picks the real
        // selection once a mode is known.
        tvTSSelectLeft.setText(R.string.ts_header_select_left);
        tvTSSelectLeft.setOnClickListener(this);
        tvTSSelectCenter.setText(R.string.ts_header_select_center);
        tvTSSelectCenter.setOnClickListener(this);
        tvTSSelectCenter.setTextColor(ContextCompat.getColor(tvTSSelectCenter.getContext(), R.color.color_ffe500));
        tvTSSelectCenter.setVisibility(View.VISIBLE);
        tvTSSelectRight.setText(R.string.ts_header_select_right);
        tvTSSelectRight.setOnClickListener(this);
        tvTSSelectRight.setVisibility(View.VISIBLE);

        tvTSTopType1 = findViewById(R.id.tvTSTopType1);
        tvTSTopType1.setText(R.string.ts_header_top_type1);
        tvTSTopType2 = findViewById(R.id.tvTSTopType2);
        tvTSTopType2.setText(R.string.ts_header_top_type2);
        tvTSTopType3 = findViewById(R.id.tvTSTopType3);
        tvTSTopType3.setText(R.string.ts_header_top_type3);
        tvTSTopType4 = findViewById(R.id.tvTSTopType4);
        tvTSTopType4.setText(R.string.ts_header_top_type4);
        tvTSTopType5 = findViewById(R.id.tvTSTopType5);
        tvTSTopType5.setText(R.string.ts_header_top_type5);

        rlTSDate.setOnClickListener(this);
        findViewById(R.id.rlTSBalance).setVisibility(View.VISIBLE);

        // Fills the balance text now; later member-info updates come through
        // TSUpdateMemberInfoUtil.
        TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);


    }


    /**
     * Sets up the line-test overlay with its spinner and the draggable exit button. The saved
     * position has the form "x_y", and an empty value becomes "0_0". Otherwise y is capped at the
     * screen height minus 60 dp, so a position saved on a taller screen stays visible.
     */
    private void initSmartLine() {
        rlNetwork = findViewById(R.id.rlNetwork);
        btnFloatExit = findViewById(R.id.btnFloatExit);
        btnFloatExit.setOnClickListener(this);
        AppCompatImageView imgLoading = findViewById(R.id.imgLoading);
        imgLoading.setAnimation(getRotateAnimation());
        String positionV = MxSharedPreferences.getSpString(this, Key.FloatBtnPositionV.toString());
        if (positionV.length() == 0) {
            positionV = "0_0";
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            String[] s = positionV.split("_");
            float y = Float.parseFloat(s[1]);

            // Worked example: a 2000 px screen with 60 dp equal to 180 px gives 1820.0. A saved
            // "50_1900" then becomes "50_1820.0", since the float is joined to the string as is.
            float MaxHeight = screenHeight - AppApplication.convertDpToPixel(this, 60);
            if (y > MaxHeight) {
                positionV = s[0] + "_" + MaxHeight;
            }
        }
        btnFloatExit.setPositionByStr(positionV);

    }

    /**
     * Turns the image a full 360 degrees around its own center every 4 seconds, repeating forever.
     */
    private RotateAnimation getRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(4000);
        return rotateAnimation;
    }

    /**
     * The sport tab bar. A tap sends a CT request for that sport, or a multi-pass request for the
     * current multi date, then resets the column titles and closes the date window.
     * setNeedChange(false) is called right after the adapter is attached.
     */
    private void initTitle() {
        HLLayoutManager layoutManager = new HLLayoutManager();
        rvType = findViewById(R.id.rvType);
        rvType.setLayoutManager(layoutManager);
        titleAdapter = new TSMainTitleAdapter(tsGamesDataCenter.getTopDsMenuList(), sportMenu -> {
            if (tsGamesDataCenter.IsMultiPass())
                sendCTMultiPass(sportMenu.getType(), tsGamesDataCenter.getCurrentMultiDate());
            else
                sendCT(tsGamesDataCenter.getMode(), sportMenu.getType());

            updateListDefaultTitle(sportMenu.getType());
            selectDateWindow.dismiss();
        });
        rvType.setAdapter(titleAdapter);
        titleAdapter.setNeedChange(false);
    }

    /**
     * The More window's keys open overlay views: 1 results, 3 score comparison, 4 rules, 5
     * calculator, 6 odds intro and 7 notices. Key 2 requests viewing permission with no query, and
     * any other key does nothing. Every overlay goes through addOtherView, and most back callbacks
     * call onBackPressed, which rebuilds the list when the overlay closes.
     */
    private void initMoreWindow() {
        moreVer2Window = new MoreVer2Window(this, new MoreVer2Window.WindowClickListener() {
            @Override
            public void onWindowClick(int key) {
                switch (key) {
                    case 1:
                        tsGameResultView = new TSGameResultView(TSMainActivity.this, new TSGameResultView.OnGameResultClickListener() {
                            @Override
                            public void onClickFooterItem(View view) {
                                TSMainActivity.this.onClickFooterItem(view);
                            }

                            @Override
                            public void back() {
                                // vFake is shown before going back from results and from rules.
                                // updateGameList hides it again once the rebuilt list has been
                                // rendered.
                                vFake.setVisibility(View.VISIBLE);
                                onBackPressed();
                            }

                            @Override
                            public void dismissMoreWindow() {
                                moreVer2Window.dismiss();
                            }

                            @Override
                            public void showLoadingDialog() {
                                TSMainActivity.this.showLoadingDialog();
                            }

                            @Override
                            public void dismissLoadingDialog() {
                                TSMainActivity.this.dismissLoadingDialog();
                            }
                        });
                        addOtherView(rlTSOtherView, tsGameResultView);
                        break;
                    case 2:
                        showLoadingDialog();
                        presenter.getViewingPermission(null);
                        break;
                    case 3:
                        String gameType = tsGamesDataCenter.getGameType();
                        // The score type comes from the current game type, so the comparison view
                        // opens for the sport that was on screen.
                        String scoresType = TSGetResourcesUtil.getScoresType(gameType);
                        tsScoresCompareView = new TSScoresCompareView(TSMainActivity.this, scoresType, new TSScoresCompareView.ScoreCompareListener() {
                            @Override
                            public void back() {
                                onBackPressed();
                            }

                            @Override
                            public void goToWebView(String url) {
                                createWebView(url,null);
                            }
                        });
                        addOtherView(rlTSOtherView, tsScoresCompareView);
                        break;
                    case 4:
                        tsRuleView = new TSRuleView(TSMainActivity.this, new TSRuleView.TSRulerViewListener() {
                            @Override
                            public void onBackEvent() {
                                vFake.setVisibility(View.VISIBLE);
                                onBackPressed();
                            }
                        });
                        addOtherView(rlTSOtherView, tsRuleView);
                        break;
                    case 5:
                        TSCalculatorView tsCalculatorView = new TSCalculatorView(TSMainActivity.this, new TSCalculatorView.OnClickListener() {
                            @Override
                            public void onBack() {
                                onBackPressed();
                            }
                        });

                        addOtherView(rlTSOtherView, tsCalculatorView);
                        break;
                    case 6:
                        TSOddsIntroView tsOddsIntroView = new TSOddsIntroView(TSMainActivity.this, new TSOddsIntroView.OddsIntroClickListener() {
                            @Override
                            public void back() {
                                onBackPressed();
                            }
                        });
                        addOtherView(rlTSOtherView, tsOddsIntroView);
                        break;
                    case 7:
                        TSNoticeView tsNoticeView = new TSNoticeView(TSMainActivity.this, new TSNoticeView.OnNoticeClickListener() {
                            @Override
                            public void onBack() {
                                onBackPressed();
                            }

                            @Override
                            public void showLoading() {
                                showLoadingDialog();
                            }

                            @Override
                            public void dismissLoading() {
                                dismissLoadingDialog();
                            }
                        });
                        addOtherView(rlTSOtherView, tsNoticeView);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void showMessageDialog(String message, boolean exit) {
                TSMainActivity.this.showMessageDialog(message, exit);
            }

            // Opens the live-game screen: the loading dialog shows, the game site code is sent
            // over KURs, and this activity is registered with TSActivityManager. The activity is
            // started for result with code 101; onActivityResult only hides the loading dialog,
            // and closeTSFromLG is how the other side closes this screen.
            @Override
            public void goToLG() {
                showLoadingDialog();
                ClickUtil.canGoActivity = false;
                Intent intent = new Intent();
                intent.setClass(TSMainActivity.this, NewWebViewActivity.class);
                intent.putExtra(Key.From.toString(), "KU_FORWARD_GAME");
                intent.putExtra("fromOtherGame", true);
                intent.putExtra("game", (Parcelable) Game.BB_LiveGame);
                sendGameSite(GameSiteCode.BB_LiveGame.getCode());
                TSActivityManager.getInstance().setTSActivity(TSMainActivity.this);
                startActivityForResult(intent, 101);
            }

            @Override
            public void showErrorMessage(String message, boolean exit) {
                TSMainActivity.this.showErrorDialog(message, exit);
            }
        });

        // The league window shares the main adapter and recycler, so choices made there act
        // directly on the visible list.
        leagueWindow = new LeagueWindow(this, ts_main_mainContent.leagueAdapter, ts_main_mainContent.tsRecycleViewMain);
    }

    /**
     * Reports BB_LiveGame with an empty sub game type as an OK result to the caller, stops the
     * service and then finishes.
     */
    public void closeTSFromLG() {
        Intent intent = new Intent();
        intent.putExtra("game", (Parcelable) Game.BB_LiveGame);
        intent.putExtra("subGameType", "");
        setResult(RESULT_OK, intent);
        mTSRs.stop();
        finish();
    }

    /**
     * Shared by overlay views and web views. The new view is shown, the selector and bill bars are
     * hidden, and an open More panel is torn down. The service gets MORE_BACK only when the panel
     * was actually visible, and the bill-count timer stops.
     */
    private void addOtherView(RelativeLayout root, View view) {
        root.addView(view);
        root.setVisibility(View.VISIBLE);
        showGGSelector(false);
        showZdBillCountView(false);
        if (rlTSGameMoreView.getVisibility() == View.VISIBLE) {
            sendMoreBack();
        }
        rlTSGameMoreView.removeAllViews();
        rlTSGameMoreView.setVisibility(View.GONE);
        gQBillCountTimerStop();
    }

    /**
     * Any running timer is cancelled first, so repeated calls never leave two timers. A new one
     * starts only when both speed tests and login are done and a token and account are stored. It
     * then asks for credit and mode settings at once and every 60 seconds, and starts the
     * presenter's result timer.
     */
    private void updateMemberInfoTimerStart() {
        TSCache.getInstance();

        if (updateMemberInfoTimer != null)
            updateMemberInfoTimer.cancel();
        if (!ApiSpeedTestFinish || !TSLoginFinish)
            return;

        String token = MxSharedPreferences.getSpString(this, getString(R.string.ts_key_verify));
        String account = MxSharedPreferences.getSpString(this, getString(R.string.ts_key_user_account));
        if (token.isEmpty() || account.isEmpty())
            return;

        updateMemberInfoTimer = new Timer(true);
        updateMemberInfoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the main thread and can outlive the activity, so each one
                // cancels itself once the activity is destroyed.
                if (isDestroyed()) {
                    cancel();
                } else {
                    presenter.getMemberInfo("GetCredit");
                    presenter.getMemberInfo("GetModeSetting");
                }
            }
        }, 0, 60000);
        presenter.upResultTimerStart();
    }

    /**
     * firstTime is the delay before the first run. sendCT passes 16000 because it has just fetched
     * the count itself, while resume and dialog callbacks pass 0. Each run stops the timer when
     * destroyed or no longer in ZD mode, and asks only when the ZD menu has entries.
     */
    private void gQBillCountTimerStart(int firstTime) {
        gQBillCountTimerStop();
        //每16秒更新一次
        gQBillCountTimer = new Timer(true);
        gQBillCountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    cancel();
                } else if (tsGamesDataCenter.getMode() != Mode.ZD) {
                    cancel();
                } else {
                    if (tsGamesDataCenter.getTopZdMenuList().size() > 0)
                        presenter.GetGQBillCount(tsGamesDataCenter.getGameType());
                }
            }
        }, firstTime, 16000);
    }

    /**
     * Cancelling leaves the old reference in place, which is harmless because
     * gQBillCountTimerStart always creates a new Timer.
     */
    private void gQBillCountTimerStop() {
        if (gQBillCountTimer != null)
            gQBillCountTimer.cancel();
    }

    // smartLine
    private void tsGo() {
        // Starts the line tests from cached data without waiting for the service: the back-up API
        // lines are timed first, then doTSApiSpeedTest runs the main chain with the same cached
        // list.
        LineListResp LineListCache = KuLinkUtil.getTSLinkCache(this);
        ArrayList<String> backApiLinkList = new ArrayList<>(LineListCache.getBackuplines().values());
        SpeedUtil.SpeedTask backLineSpeed = su.getTSBackApiSpeedTask(backApiLinkList.toArray(new String[0]));
        su.runSpeedTask(backLineSpeed);
        doTSApiSpeedTest(LineListCache);
    }

    /**
     * Allows at most one line-list refresh per 60 seconds, using a shared timestamp. For example,
     * a stored time of 1,000,000 ms and a current time of 1,030,000 ms gives 30,000, so no request
     * is sent. A stored time in the future is reset to now first, and its negative difference also
     * sends nothing.
     */
    private void tsGoCheck() {
        long nowTime = System.currentTimeMillis();
        long lineListTimestamp = MxSharedPreferences.getSpLong(this, Key.TS_LinksTimestamp.toString());
        if (lineListTimestamp > nowTime)
            MxSharedPreferences.putSpLong(this, Key.TS_LinksTimestamp.toString(), nowTime);
        if ((nowTime - lineListTimestamp) > 60 * 1000) {
            sendLineList(0);
            MxSharedPreferences.putSpLong(this, Key.TS_LinksTimestamp.toString(), nowTime);
        }
    }

    /**
     * Times the API lines. On failure the same list is retried after one second and a toast is
     * shown. On success the fastest line is saved under the returned key, and the login-API test
     * follows on the main thread, since the listener may be called from another thread.
     */
    private void doTSApiSpeedTest(LineListResp lineList) {
        tsGoCheck();
        SpeedUtil.SpeedTask apiLineSpeed = su.getTSApiSpeedTask(lineList.getLines());
        su.runSpeedAndBack(apiLineSpeed, new SpeedUtil.Speed.SpeedListener() {
            @Override
            public void onFailure(int requestCode, String random, SpeedTestException exception) {
                Constant.LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", requestCode, random, exception.getMessage());
                mHandler.postDelayed(() -> doTSApiSpeedTest(lineList), 1000);
                TSMainActivity.this.runOnUiThread(()-> {
                    Toast.makeText(TSMainActivity.this, getString(R.string.ts_jz_api_speed_test_fail), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(int requestCode, String fastest, String key) {
                Constant.LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", requestCode, fastest, key);
                MxSharedPreferences.putSpString(TSMainActivity.this, key, fastest);
                TSMainActivity.this.runOnUiThread(()-> {
                    doTSLoginApiSpeedTest(lineList);
                });
            }
        });
    }

    /**
     * Times the login API lines with the same retry rule. The first success marks
     * ApiSpeedTestFinish and starts doTSLogin once, guarded by TSLoginStart. Every success also
     * starts the live-score and ball-live tests.
     */
    private void doTSLoginApiSpeedTest(LineListResp lineList) {
        tsGoCheck();
        SpeedUtil.SpeedTask apiLineSpeed = su.getTSLoginApiSpeedTask(lineList.getTsAPI());
        su.runSpeedAndBack(apiLineSpeed, new SpeedUtil.Speed.SpeedListener() {
            @Override
            public void onFailure(int requestCode, String random, SpeedTestException exception) {
                Constant.LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", requestCode, random, exception.getMessage());
                mHandler.postDelayed(() -> doTSLoginApiSpeedTest(lineList), 1000);
                TSMainActivity.this.runOnUiThread(()-> {
                    Toast.makeText(TSMainActivity.this, getString(R.string.ts_ts_api_speed_test_fail), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(int requestCode, String fastest, String key) {
                Constant.LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", requestCode, fastest, key);
                MxSharedPreferences.putSpString(TSMainActivity.this, key, fastest);
                TSMainActivity.this.runOnUiThread(()-> {
                    ApiSpeedTestFinish = true;
                    if (!TSLoginStart) {
                        TSLoginStart = true;
                        doTSLogin();
                    }
                    doOtherLineSpeedTest(lineList);
                });

            }
        });
    }

    /**
     * Marks the More window, the footer and any open results view, and persists the flag per
     * account so onCreate shows it again on the next launch.
     */
    public void showNewNotice() {
        moreVer2Window.showNoticeBadge();
        imgTSFooterMenuBadge.setVisibility(View.VISIBLE);
        if (tsGameResultView != null) {
            tsGameResultView.setResultNoticeBadge(View.VISIBLE);
        }
        String key = Key.TSNewNoticeBadge.toString() + "_" + TSApi.tsApi.getUserAccount();
        MxSharedPreferences.putSpBoolean(this, key, true);
    }

    /**
     * Only the footer and results-view badges are hidden here; the stored flag and the More window
     * badge are left untouched.
     */
    public void hideMenuBadge() {
        imgTSFooterMenuBadge.setVisibility(View.GONE);
        if (tsGameResultView != null) {
            tsGameResultView.setResultNoticeBadge(View.GONE);
        }
    }

    /**
     * Starts the live-score and ball-live tests and stores the multi-login URL from the same line
     * list.
     */
    private void doOtherLineSpeedTest(LineListResp lineList) {
        doTSLiveScoreSpeedTest(lineList.getLiveScoreUrl());
        doTSBallLiveSpeedTest(lineList.getBallLiveUrl());
        MxSharedPreferences.putSpString(TSMainActivity.this,
                Key.TSMultiLoginUrl.toString(), lineList.getMultiLoginUrl());
    }

    /**
     * The last-check time is read per account, and an empty value counts as 0. More than an hour
     * since then gives a full multi-login check; otherwise only checkPaBlackList runs. With no
     * stored time, the difference is the whole current timestamp, so the first check is always the
     * full one.
     */
    private void startCheckMultiLogin() {
        String key = Key.TS_MultiLoginTimestamp.toString()
                + "_" + TSApi.tsApi.getUserAccount();
        String lastCheckTimestampStr = MxSharedPreferences.getSpString(this, key);
        Long currentTimestamp = (new Date()).getTime();
        Long lastCheckTimestamp = Long.parseLong(
                lastCheckTimestampStr.isEmpty() ? "0" : lastCheckTimestampStr
        );
        Constant.LOGGER_TS.debug("checkMultiLogin, current: {}, last: {}", currentTimestamp, lastCheckTimestamp);
        if ((currentTimestamp - lastCheckTimestamp) > (1000 * 60 * 60)) { // 1 hour
            presenter.checkMultiLogin();
        } else {
            presenter.checkPaBlackList();
        }
    }

    public void reCheckMultiLogin() {
        //5分鐘後重新判斷一次
        mHandler.postDelayed(this::startCheckMultiLogin, 1000 * 60 * 5);
    }

    /**
     * The argument is cast to String[], and a failed cast or any other exception requests a new
     * line list after one second, like a failed test. A success stores the fastest line and tells
     * the score comparison view when it is on screen. The local su shadows the field.
     */
    public void doTSLiveScoreSpeedTest(Object obj){
        try {
            String[] tsLiveScoreLinkList = (String[])obj;
            SpeedUtil su = SpeedUtil.getInstance(AppApplication.applicationContext);
            SpeedUtil.SpeedTask TSLiveScoreLineSpeed = su.getTSLiveScoreSpeedTask(tsLiveScoreLinkList);
            su.runSpeedAndBack(TSLiveScoreLineSpeed, new SpeedUtil.Speed.SpeedListener() {
                @Override
                public void onFailure(int requestCode, String random, SpeedTestException exception) {
                    Constant.LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", requestCode, random, exception.getMessage());
                    sendLineList(1000);

                }

                @Override
                public void onResponse(int requestCode, String fastest, String key) {

                    Constant.LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", requestCode, fastest, key);
                    MxSharedPreferences.putSpString(TSMainActivity.this, key, fastest);
                    TSMainActivity.this.runOnUiThread(()-> {
                        if(tsScoresCompareView != null && rlTSOtherView.getVisibility() == View.VISIBLE)
                            tsScoresCompareView.reSpeedTestEnd();
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            sendLineList(1000);
        }
    }

    /**
     * Same flow as the live-score test, but a success notifies the top web view when the web
     * container is visible.
     */
    public void doTSBallLiveSpeedTest(Object obj){
        try {
            String[] tsBallLiveLinkList = (String[])obj;
            SpeedUtil su = SpeedUtil.getInstance(AppApplication.applicationContext);
            SpeedUtil.SpeedTask TSBallLiveLineSpeed = su.getTSBallLiveSpeedTask(tsBallLiveLinkList);
            su.runSpeedAndBack(TSBallLiveLineSpeed, new SpeedUtil.Speed.SpeedListener() {
                @Override
                public void onFailure(int requestCode, String random, SpeedTestException exception) {
                    Constant.LOGGER_TS.info("[{}]TSSmart failure random:{} exception:{}", requestCode, random, exception.getMessage());
                    sendLineList(1000);

                }

                @Override
                public void onResponse(int requestCode, String fastest, String key) {

                    Constant.LOGGER_TS.info("[{}]TSSmart response fastest:{} key:{}", requestCode, fastest, key);
                    MxSharedPreferences.putSpString(TSMainActivity.this, key, fastest);
                    TSMainActivity.this.runOnUiThread(()-> {
                        if(getLastTsWebView() != null && rlTSWebView.getVisibility() == View.VISIBLE)
                            getLastTsWebView().reSpeedTestEnd();
                    });

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            sendLineList(1000);
        }
    }

    /**
     * Login results come back through TSLoginUtil's listener. On success, a destroyed activity is
     * ignored; otherwise the login flag is set before closeSmartLink, so its timer start passes
     * the guard. The caller is then told TS_Sport opened, and the multi-login check starts. Every
     * failure shows an exit dialog.
     */
    private void doTSLogin() {
        new TSLoginUtil(new TSLoginUtil.TSLoginListener() {
            @Override
            public void LoginSuccess() {
                TSMainActivity.this.runOnUiThread(() -> {
                    if (isDestroyed())
                        return;
                    TSLoginFinish = true;
                    closeSmartLink();
                    Intent intent = new Intent();
                    intent.putExtra("game", (Parcelable) Game.TS_Sport);
                    setResult(RESULT_OK, intent);
                    startCheckMultiLogin();
                });
            }

            @Override
            public void LoginFail(String message, StatusCode statusCode) {
                TSMainActivity.this.runOnUiThread(()->{
                    // With no status code the server message is shown. SC4002 gets the ban text,
                    // the six codes below get the logged-out-elsewhere text, and any other code
                    // falls back to the server message.
                    if (statusCode == null)
                        showMessageDialog(message, true);
                    else {
                        switch (statusCode) {
                            case SC4002:
                                showMessageDialog(getString(R.string.ku_main_ban), true);
                                break;
                            case SC4000:
                            case SC4004:
                            case SC4007:
                            case SC4008:
                            case SC4010:
                            case SC4012:
                                showMessageDialog(getString(R.string.ts_your_logout_other_message), true);
                                break;
                            default:
                                showMessageDialog(message, true);
                                break;
                        }
                    }
                });

            }

            // Balance refreshes asked for by the login helper are skipped until the API speed test
            // has chosen a line.
            @Override
            public void updateBalance() {
                if (ApiSpeedTestFinish)
                    presenter.getMemberInfo("GetCredit");
            }
        }).getForwradGameInfo();
    }

    /**
     * Hides the line-test overlay and its exit button, and starts the member-info timer, which now
     * passes its login and speed-test guard.
     */
    private void closeSmartLink() {
        updateMemberInfoTimerStart();
        rlNetwork.setVisibility(View.GONE);
        btnFloatExit.setVisibility(View.GONE);
    }

    // ********************************************************************************************
    public void updateMemberInfo(GetMemberInfoResp respData) {
        // Hands the response to TSUpdateMemberInfoUtil, which holds the balance views bound
        // through updatePoint.
        TSUpdateMemberInfoUtil.getInstance().update(respData);
    }

    /**
     * Eleven listed ball types use title group 0 with header types 2 to 5. Every other type uses
     * group 1 with types 6, 2, 3 and 7. For example, Soccer selects group 0 and any type not
     * listed selects group 1.
     */
    public void updateListDefaultTitle(String gameType) {
        switch (BallTyp.getEnum(gameType)) {
            case Soccer:
            case Baseball:
            case Basketball:
            case WorldCupBasketBall:
            case WorldCup:
            case FiveBigLeague:
            case ChampionsLeague:
            case Football:
            case BasketTennis:
            case WaterPolo:
            case Handball:
                tvTSTopType2.setText(R.string.ts_header_top_type2);
                tvTSTopType3.setText(R.string.ts_header_top_type3);
                tvTSTopType4.setText(R.string.ts_header_top_type4);
                tvTSTopType5.setText(R.string.ts_header_top_type5);

                tsGamesDataCenter.setTitleGroupType(0);
                break;
            default:
                tvTSTopType2.setText(R.string.ts_header_top_type6);
                tvTSTopType3.setText(R.string.ts_header_top_type2);
                tvTSTopType4.setText(R.string.ts_header_top_type3);
                tvTSTopType5.setText(R.string.ts_header_top_type7);
                tsGamesDataCenter.setTitleGroupType(1);
                break;
        }
    }

    /**
     * Does nothing when the selected tab already matches the data center's game type. Otherwise it
     * reselects through updateSelectBall, passing the current multi date only in multi-pass mode.
     */
    public void checkMenuNeedUpdate() {
        String currentGameType = tsGamesDataCenter.getGameType();
        if (titleAdapter.getSelectType().equals(currentGameType))
            return;
        String currentDate = null;
        if (tsGamesDataCenter.IsMultiPass()) {
            currentDate = tsGamesDataCenter.getCurrentMultiDate();
        }
        updateSelectBall(currentGameType, currentDate);
    }

    /**
     * Multi-pass mode takes priority over the stored mode when the tab highlight is chosen.
     */
    public void updateMode() {
        if (tsGamesDataCenter.IsMultiPass())
            changeSelectTyp(Mode.MultiPass);
        else
            changeSelectTyp(tsGamesDataCenter.getMode());
    }

    public void doMenuUpdate() {
        int preSize;
        if (tsGamesDataCenter.IsMultiPass()) {
            List<PassMenu> currentPassMenu = tsGamesDataCenter.getPassMenuList();
            preSize = tsGamesDataCenter.getPassMenuPreList().size();
            if (currentPassMenu.size() == 0 && preSize == 0)
                return;
        } else {
            List<SportMenu> currentSportMenu = tsGamesDataCenter.getCurrentSportMenu();
            preSize = tsGamesDataCenter.getPreSportMenu().size();
            if (currentSportMenu.size() == 0 && preSize == 0)
                return;
        }

        String menuTypeInNow = null;
        List<SportMenu> thisDateSportMenusInNow = null;
        boolean todoNoGame = true;
        String menuDateInNow = null;
        if (tsGamesDataCenter.IsMultiPass()) {
            // When the current date still exists, the sport on that date is kept if present, or
            // else the first sport of that date is used. When the date is gone, the first pass
            // menu's date and sport are used, or the current values when no pass menu is left.
            if (tsGamesDataCenter.checkCurrentMultiPassDataIsExist()) {
                thisDateSportMenusInNow = tsGamesDataCenter.getCurrentSportMenu();
                if (!tsGamesDataCenter.checkCurrentGameTypeIsExist(thisDateSportMenusInNow)) {
                    if (thisDateSportMenusInNow.size() > 0)
                        menuTypeInNow = thisDateSportMenusInNow.get(0).getType();
                    menuDateInNow = tsGamesDataCenter.getCurrentMultiDate();
                } else {
                    menuTypeInNow = tsGamesDataCenter.getGameType();
                    menuDateInNow = tsGamesDataCenter.getCurrentMultiDate();
                    todoNoGame = false;
                }
            } else {
                List<PassMenu> currentPassMenu = tsGamesDataCenter.getPassMenuList();
                if (currentPassMenu.size() > 0) {
                    thisDateSportMenusInNow = currentPassMenu.get(0).getData();
                    menuDateInNow = currentPassMenu.get(0).getDate();
                    if (thisDateSportMenusInNow.size() > 0)
                        menuTypeInNow = thisDateSportMenusInNow.get(0).getType();
                } else {
                    menuTypeInNow = tsGamesDataCenter.getGameType();
                    menuDateInNow = tsGamesDataCenter.getCurrentMultiDate();
                }
            }
        } else {
            thisDateSportMenusInNow = tsGamesDataCenter.getCurrentSportMenu();
            if (thisDateSportMenusInNow.size() <= 0)
                menuTypeInNow = tsGamesDataCenter.getGameType();
            else {
                if (!tsGamesDataCenter.checkCurrentGameTypeIsExist(thisDateSportMenusInNow))
                    menuTypeInNow = thisDateSportMenusInNow.get(0).getType();
                else {
                    menuTypeInNow = tsGamesDataCenter.getGameType();
                    todoNoGame = false;
                }
            }
        }
        Constant.LOGGER_TS.debug("show no game chk, noGame: {}", todoNoGame);
        // A sport that vanished after a previous menu existed shows the no-games view. When there
        // was no previous menu, this is the first one, so its first sport is selected and
        // requested instead.
        if (todoNoGame) {
            if (preSize!= 0) {
                showNoGames(menuTypeInNow, menuDateInNow);
                updateMode();
                ts_main_mainContent.removeHeader();
            } else {
                titleAdapter.changeSelect(thisDateSportMenusInNow, menuTypeInNow);
                if (tsGamesDataCenter.IsMultiPass())
                    sendCTMultiPass(menuTypeInNow, menuDateInNow);
                else
                    sendCT(tsGamesDataCenter.getMode(), menuTypeInNow);
            }
        } else {
            // If the sport changed while the More panel is open and a bet dialog is showing, the
            // panel closes quietly and the views are rebound. Without a dialog, showMoreDel closes
            // it with the game-closed message.
            if (!tsGamesDataCenter.getGameType().equals(menuTypeInNow) && rlTSGameMoreView.getVisibility() == View.VISIBLE) {
                if ((tsGameInfoDialog != null && tsGameInfoDialog.isShowing()) || (tsGameInfoMultiDialog != null && tsGameInfoMultiDialog.isShowing())) {
                    rlTSGameMoreView.removeAllViews();
                    rlTSGameMoreView.setVisibility(View.GONE);
                    sendMoreBack();
                    TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);
                    changeSubViewStatue();
                } else {
                    showMoreDel();
                }
            }
            // A request is sent when the sport changed, or on the first menu after FIRST
            // succeeded, so that the list matches the selected tab.
            if ((preSize == 0 && isFirstSuccess) || !tsGamesDataCenter.getGameType().equals(menuTypeInNow)) {
                if (tsGamesDataCenter.IsMultiPass())
                    sendCTMultiPass(menuTypeInNow, menuDateInNow);
                else
                    sendCT(tsGamesDataCenter.getMode(), menuTypeInNow);
            }

            titleAdapter.changeSelect(thisDateSportMenusInNow, menuTypeInNow);
            titleAdapter.scrollToSelect(rvType);

            // With no sports on the menu, the game data is cleared and the empty list is rendered.
            if (thisDateSportMenusInNow == null || thisDateSportMenusInNow.size() <= 0) {
                tsGamesDataCenter.clearGameData();
                ts_main_mainContent.removeHeader();
                if (ts_main_mainContent.leagueAdapter != null) {
                    ts_main_mainContent.leagueAdapter.setDatas();
                    ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Rebuilds the tab bar for the given sport. The date button and selector start hidden. In
     * multi-pass mode, a missing date defaults to the first pass menu's date, and a matching date
     * with sports shows both again. It then requests that date with the current sport if listed,
     * else the first sport. Other modes use the DS or ZD top menus.
     */
    public void updateSelectBall(String menuTypeInNow, String menuDateInNow) {
        List<SportMenu> sportMenus = new ArrayList<>();
        rlTSDate.setVisibility(View.GONE);
        showGGSelector(false);
        if (tsGamesDataCenter.IsMultiPass()) {
            List<PassMenu> currentPassMenu = tsGamesDataCenter.getPassMenuList();
            if ((menuDateInNow == null || menuDateInNow.isEmpty()) && currentPassMenu.size() > 0)
                menuDateInNow = currentPassMenu.get(0).getDate();
            if (currentPassMenu.size() > 0 && menuDateInNow != null && !menuDateInNow.isEmpty()) {
                for (PassMenu passMenu : currentPassMenu) {
                    if (passMenu.getDate().equals(menuDateInNow)) {
                        sportMenus = passMenu.getData();
                        if (sportMenus.size() > 0) {
                            rlTSDate.setVisibility(View.VISIBLE);
                            if (rlTSOtherView.getVisibility() != View.VISIBLE)
                                showGGSelector(true);

                            String gameType = sportMenus.get(0).getType();
                            for (SportMenu sportMenu : sportMenus) {
                                if (sportMenu.getType().equals(tsGamesDataCenter.getGameType())) {
                                    gameType = sportMenu.getType();
                                    break;
                                }
                            }
                            sendCTMultiPass(gameType, passMenu.getDate());
                        }
                        break;
                    }
                }
            }
        } else {
            if (tsGamesDataCenter.getMode() == Mode.DS) {
                sportMenus = tsGamesDataCenter.getTopDsMenuList();
            } else {
                sportMenus = tsGamesDataCenter.getTopZdMenuList();
                // An empty ZD menu also removes the bill-count bar, since there is no sport to
                // count for.
                if (sportMenus.size() == 0) {
                    showZdBillCountView(false);
                }
            }
        }
        titleAdapter.changeSelect(sportMenus, menuTypeInNow);
        titleAdapter.scrollToSelect(rvType);
        updateListDefaultTitle(menuTypeInNow);
    }

    /**
     * Acts only while the More panel is visible; onBackPressed closes it and requests the list
     * again.
     */
    private void showMoreDel() {
        if (rlTSGameMoreView.getVisibility() == View.VISIBLE) {
            onBackPressed();
            //如果有betInfoDialog、 tsGameInfoMultiDialog，要等dialog關閉後才能出現noGameMessageView
            if ((tsGameInfoDialog != null && tsGameInfoDialog.isShowing()) || (tsGameInfoMultiDialog != null && tsGameInfoMultiDialog.isShowing())) {
                return;
            }
            showNoGameMessage(
                    getString(R.string.ts_error_dialog_bet_fail_title),
                    getString(R.string.ts_game_close_message)
            );
        }
    }

    // ********************************************************************************************
    private void showNoGames(String gameType, String gameDate) {
        // Without the no-games view there is nothing to show. The game type is cleared so that the
        // next CT request falls back to its default sport.
        if (noGameMessageView == null)
            return;
        tsGamesDataCenter.setGameType("");
        noGameMessageView.setData(gameType, gameDate);
        showNoGameMessage(
                getString(R.string.ts_error_dialog_bet_fail_title),
                getString(R.string.ts_no_games_message)
        );
    }

    /**
     * While a bet dialog is open, the view is shown after that dialog closes, or only its RS
     * request is sent. Otherwise windows are dismissed and the view is shown only when nothing
     * else covers the screen. When something does, only the request is sent and the main list is
     * hidden.
     */
    private void showNoGameMessage(String title, String message) {
        noGameMessageView.setMessage(title, message);
        if (rlTSGameMoreView.getVisibility() == View.VISIBLE) {
            onBackPressed();
        }
        //如果有betInfoDialog、 tsGameInfoMultiDialog，要等dialog關閉後才能出現noGameMessageView
        if (tsGameInfoDialog != null && tsGameInfoDialog.isShowing()) {
            tsGameInfoDialog.setDialogDismissListener(isMainDialogPWordChange -> {
                if (isMainDialogPWordChange)
                    noGameMessageView.show();
                else
                    noGameMessageView.sendRSRequest();
            });
            return;
        } else if (tsGameInfoMultiDialog != null && tsGameInfoMultiDialog.isShowing()) {
            tsGameInfoMultiDialog.setDialogDismissListener(isMainDialogPWordChange -> {
                if (isMainDialogPWordChange)
                    noGameMessageView.show();
                else
                    noGameMessageView.sendRSRequest();
            });
            return;
        }
        dismissWindow();
        boolean canShow = true;
        // The Boolean tag comes from createWebView. A visible web container whose tag is false
        // keeps the no-games view from appearing.
        if (rlTSWebView.getVisibility() == View.VISIBLE && !(boolean) rlTSWebView.getTag()) {
            canShow = false;
        } else if (recordDialog != null && recordDialog.isShowing()) {
            canShow = false;
        } else if (moreVer2Window != null && moreVer2Window.isShowing()) {
            canShow = false;
        } else if (transferDialog != null && transferDialog.isShowing()) {
            canShow = false;
        } else if (tszdBillCountView != null && tszdBillCountView.recordDialogIsShowing()) {
            canShow = false;
        }
        if (canShow) {
            noGameMessageView.show();
        } else {
            noGameMessageView.sendRSRequest();
            ts_main_mainContent.removeHeader();
            ts_main_mainContent.tsRecycleViewMain.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Choosing a date requests multi-pass data for that date with the sport that getMultiGameType
     * picks, and empties the cart with adapter refreshes.
     */
    private void initSelectDateWindow() {
        selectDateWindow = new TSSelectDateWindow(TSMainActivity.this, vTopWindowBackground, (sportMenu) -> {
            String dateString = sportMenu.getDate();
            String gameType = tsGamesDataCenter.getMultiGameType(sportMenu);
            sendCTMultiPass(gameType,dateString);
            cleanCartSelect(true);
        });
    }

    /**
     * The transfer dialog borrows the activity's loading, message and credit helpers. While a
     * message is shown from it, the message dialog window is made not focusable, and the flag is
     * cleared when the transfer side dismisses it.
     */
    private void initTransferDialog() {
        transferDialog = new TSTransferDialog(TSMainActivity.this, Game.TS_Sport, new TSTransferDialog.OnDialogListener() {
            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void dismissLoading() {
                dismissLoadingDialog();
            }

            @Override
            public void dismissMessageDialog() {
                messageDialog.dismiss();
                if (messageDialog.getWindow() != null) {
                    messageDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }

            @Override
            public void updateMemberInfo() {
                presenter.getMemberInfo("GetCredit");
            }

            @Override
            public void showMessageDialog(String message, boolean exit) {
                if (messageDialog.getWindow() != null) {
                    messageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                TSMainActivity.this.showMessageDialog(message, exit);
                dismissLoadingDialog();
            }

            @Override
            public void showMessageDialog(String message, boolean exit, SimpleMessageDialog.OnDialogClickListener listener) {
                if (messageDialog.getWindow() != null) {
                    messageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                TSMainActivity.this.showMessageDialog(message, exit, listener);
                dismissLoadingDialog();
            }

            // Status codes are wrapped in an ErrorResp so they follow the same routing as other
            // errors in onStatusCode.
            @Override
            public void onStatusCode(StatusCode statusCode, String message) {
                ErrorResp errorResp = new ErrorResp(statusCode.getCode(), message);
                TSMainActivity.this.onStatusCode(errorResp);
            }
        });
    }

    /**
     * An exit error calls the framework's onBackPressed directly, skipping this class's layered
     * back handling, and then stops the service. TSErrorUtil gets a contract whose exit messages
     * install the same leave-and-stop listener before showing.
     */
    private void initErrorDialog() {
        errorDialog = new TSDefaultErrorDialog(this);
        errorDialog.setListener(exit -> {
            if (exit) {
                super.onBackPressed();
                mTSRs.stop();
            }
        });
        new TSErrorUtil(new TSErrorUtil.TSErrorUtilContract() {
            @Override
            public void showMessageDialog(int stringID, boolean exit) {
                TSMainActivity.this.showMessageDialog(stringID, exit);
            }

            @Override
            public void showMessageDialog(String message, boolean exit) {
                if (exit) {
                    messageDialog.setListener(messageDialog -> {
                        TSMainActivity.super.onBackPressed();
                        mTSRs.stop();
                    });
                }
                TSMainActivity.this.showMessageDialog(message, exit);
            }

            @Override
            public void dismissLoading() {
                TSMainActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * Same exit rule as the error dialog: leave through the framework's back handling, then stop
     * the service.
     */
    private void initMessageDialog() {
        messageDialog = new SimpleMessageDialog(this);
        messageDialog.setListener(exit -> {
            if (exit) {
                super.onBackPressed();
                mTSRs.stop();
            }
        });
    }

    private void initRecordDialog() {
        recordDialog = new TSRecordDialog(this, new TSRecordDialog.OnDialogClickListener() {
            @Override
            public void showLoading() {
                TSMainActivity.this.showLoadingDialog();
            }

            @Override
            public void dismissLoading() {
                TSMainActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * Confirming the exit dialog leaves the same way and stops the service.
     */
    private void initCheckExitDialog() {
        checkExitDialog = new ConfirmDialog(this, getString(R.string.dialog_check_exit), view -> {
            checkExitDialog.dismiss();
            super.onBackPressed();
            mTSRs.stop();
        });
    }

    /**
     * Retry requests from the no-games view go back through sendCT and sendCTMultiPass. The
     * multi-pass path first refreshes the date window list with an empty date.
     */
    private void initNoGamesView() {
        noGameMessageView = new TSNoGameMessageView(findViewById(R.id.llNoGame), this, new TSNoGameMessageView.TSNoGameMessageViewListener() {
            @Override
            public void sendCT(int mode, String gameType) {
                TSMainActivity.this.sendCT(mode, gameType);
            }

            @Override
            public void sendCTMultiPass(String gameType, String gameDate) {
                selectDateWindow.updateWindowList(true, "");
                TSMainActivity.this.sendCTMultiPass(gameType, gameDate);
            }
        });
    }

    // ********************************************************************************************
    public void showErrorDialog(int stringID, boolean exit) {
        // An exit error installs the leave-and-stop listener on the error dialog before
        // delegating. Anything thrown, including a missing string resource, is logged rather than
        // raised.
        try {
            if (exit) {
                errorDialog.setListener(messageDialog -> {
                    super.onBackPressed();
                    mTSRs.stop();
                });
            }
            showErrorDialog(getString(stringID), exit);
        } catch (Throwable e) {
            Constant.LOGGER_TS.error(e.getMessage());
        }
    }

    /**
     * Synchronized, and blocked once an exit dialog has set the lock. A non-exit error is not
     * shown over an error dialog that is already open, while an exit error always replaces it. The
     * title switches to the bet-failed title only when the text equals the pl-changed string.
     */
    public synchronized void showErrorDialog(String message, boolean exit) {
        try {
            if (messageDialogLock)
                return;
            if (exit || !errorDialog.isShowing()) {
                if (message.equals(getString(R.string.ts_game_info_pl_is_change))) {
                    errorDialog.setMessage(getString(R.string.ts_error_dialog_bet_fail_title), message, exit);
                } else {
                    errorDialog.setMessage(getString(R.string.ts_error_dialog_default_title), message, exit);
                }
                errorDialog.show();
                if (exit)
                    messageDialogLock = true;
            }
        } catch (Throwable e) {
            Constant.LOGGER_TS.error(e.getMessage());
        }
    }

    /**
     * Same pattern as showErrorDialog(int) but for the message dialog.
     */
    public void showMessageDialog(int stringID, boolean exit) {
        try {
            if (exit) {
                messageDialog.setListener(messageDialog -> {
                    super.onBackPressed();
                    mTSRs.stop();
                });
            }
            showMessageDialog(getString(stringID), exit);
        } catch (Throwable e) {
            Constant.LOGGER_TS.error(e.getMessage());
        }
    }

    /**
     * The loading dialog is dismissed even when the message is not shown, so a blocked message
     * never leaves the spinner running.
     */
    public synchronized void showMessageDialog(String message, boolean exit) {
        try {
            if (!messageDialogLock && (exit || !messageDialog.isShowing())) {
                messageDialog.setDialogValue(message, exit);
                messageDialog.show();
                if (exit)
                    messageDialogLock = true;
            }
            dismissLoadingDialog();
        } catch (Throwable e) {
            Constant.LOGGER_TS.error(e.getMessage());
        }
    }

    /**
     * The supplied listener replaces any earlier one, including an exit listener set by another
     * caller.
     */
    public synchronized void showMessageDialog(String message, boolean exit, SimpleMessageDialog.OnDialogClickListener listener) {
        try {
            if (!messageDialogLock && (exit || !messageDialog.isShowing())) {
                messageDialog.setDialogValue(message, exit);
                messageDialog.setListener(listener);
                messageDialog.show();
                if (exit)
                    messageDialogLock = true;
            }
            dismissLoadingDialog();
        } catch (Throwable e) {
            Constant.LOGGER_TS.error(e.getMessage());
        }
    }

    // ********************************************************************************************

    public void createWebView(String url, String mid) {
        // Defaults isReShousu to true, which allows the no-games view to appear over this web
        // view.
        createWebView(url, mid, true);
    }

    /**
     * Pushes a new web view and stores isReShousu as the container's tag for showNoGameMessage.
     * Its back event leaves the container only when it is the sole web view; a deeper stack is
     * unwound by onBackPressed.
     */
    public void createWebView(String url, String mid, boolean isReShousu) {
        Constant.LOGGER_TS.debug("create web view with url: {}", url);
        dismissLoadingDialog();
        TSWebView tsWebView = new TSWebView(this, url, mid,false, new TSWebView.TSWebViewListener() {
            @Override
            public void onBackEvent() {
                if (tsWebViewList.size() == 1)
                    onBackPressed();
            }

            @Override
            public void changeScreenStatus(int status) {
                setRequestedOrientation(status);
            }

            @Override
            public int getConfiguration() {
                return getResources().getConfiguration().orientation;
            }

            @Override
            public Activity getActivity() {
                return TSMainActivity.this;
            }
        });
        tsWebViewList.add(tsWebView);
        rlTSWebView.setTag(isReShousu);
        addOtherView(rlTSWebView, tsWebView);
    }

    /**
     * Serves a web view's request for a new window. The current top is hidden, a new TSWebView is
     * created, and its WebView is placed in the WebViewTransport carried by resultMsg. The message
     * is then sent back to its target, following Android's WebView window protocol. Back steps
     * through the new view's history and then pops it and reshows the view below.
     */
    public void createSubWebView(Message resultMsg) {
        getLastTsWebView().setVisibility(View.INVISIBLE);
        TSWebView dialogTsWebView = new TSWebView(this, "", null,true, new TSWebView.TSWebViewListener() {
            @Override
            public void onBackEvent() {
                if (getLastTsWebView().getWebView().canGoBack()) {
                    getLastTsWebView().getWebView().goBack();
                } else {
                    rlTSWebView.removeView(getLastTsWebView());
                    tsWebViewList.remove(tsWebViewList.size() - 1);
                    getLastTsWebView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void changeScreenStatus(int status) {
                setRequestedOrientation(status);
            }

            @Override
            public int getConfiguration() {
                return getResources().getConfiguration().orientation;

            }

            @Override
            public Activity getActivity() {
                return TSMainActivity.this;
            }
        });

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(dialogTsWebView.getWebView());
        resultMsg.sendToTarget();
        tsWebViewList.add(dialogTsWebView);
        addOtherView(rlTSWebView, dialogTsWebView);

    }

    /**
     * Returns null when no web view is open; every caller above checks for that except the sub web
     * view paths.
     */
    private TSWebView getLastTsWebView() {
        if (tsWebViewList != null && tsWebViewList.size() > 0)
            return tsWebViewList.get(tsWebViewList.size() - 1);
        return null;
    }

    /**
     * Wraps the base context with KuConfigurationWrapper's font scale before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase));
    }

    public void showLoadingDialog() {
        if (tsLoadingDialog != null)
            tsLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (tsLoadingDialog != null)
            tsLoadingDialog.dismiss();
    }

    public void showLoadingView() {
        if (tsLoadingView != null)
            tsLoadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingView() {
        if (tsLoadingView != null)
            tsLoadingView.setVisibility(View.GONE);
    }

    /**
     * App-state callback, which may arrive off the main thread. It restarts the KTPK process and
     * the member-info timer unless the activity is finishing or destroyed, or an auto-login is
     * running, as onResume does.
     */
    @Override
    public void success() {
        this.runOnUiThread(() -> {
            if (isFinishing() || this.isDestroyed()) {
                return;
            }
            KuAppStateUtilKt instance = KuAppStateUtilKt.getInstance(this);
            if (!instance.isDoAutoLogin().get()) {
                instance.startKTPK();
                updateMemberInfoTimerStart();
            }
        });
    }

    @Override
    public void updateTokenFail(ErrorResp errorResp) {
        // Not Need in TS
    }

    @Override
    public void showAppStateEventLoadingMask() {
        // Not Need in TS
    }

    @Override
    public void hideAppStateEventLoadingMask() {
        // Not Need in TS
    }

    @Override
    public void onUpdateTitle(String msg) {
        // Not Need in TS
    }

    /**
     * After the app returns from the background, onBackgroundTime decides between a full
     * auto-login and a background check followed by startKTPK.
     */
    @Override
    public void checkOnBackgroundTime() {
        if (isFinishing() || this.isDestroyed()) {
            return;
        }

        KuAppStateUtilKt instance = KuAppStateUtilKt.getInstance(this);
        if(instance.onBackgroundTime("TSMainActivity")){
            instance.startAutoLogin();
        }else{
            instance.startBackgroundCheck();
            instance.startKTPK();
        }
    }

    /**
     * Rotation is handled by the activity itself, so the top web view is asked to reposition its
     * floating exit button.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if(rlTSWebView.getVisibility() == View.VISIBLE && getLastTsWebView() != null){
            getLastTsWebView().resetBtnFloatExit();
        }


    }

    /**
     * Points the selector and bill-count fields back at the activity layout after the More panel
     * or an overlay closes. The GG selector is shown only in multi-pass mode with at least one
     * pass menu, and the bill bar keeps its visible state.
     */
    private void changeSubViewStatue() {

        vGGSelector = findViewById(R.id.vGGSelector);
        vZdBillCount = findViewById(R.id.vZdBillCount);
        showGGSelector(tsGamesDataCenter.IsMultiPass() && tsGamesDataCenter.getPassMenuList().size() > 0);
        if (tszdBillCountView != null) {
            tszdBillCountView.bindView(vZdBillCount);
            vZdBillCount.setVisibility(tszdBillCountView.getVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Back is handled in layers, top first: the web stack, the More panel, the overlay view, the
     * no-games view, then a running loading view. Only when none of them applies does the activity
     * leave and stop the service.
     */
    @Override
    public void onBackPressed() {
        if (rlTSWebView.getVisibility() == View.VISIBLE) {
            if (getLastTsWebView() != null) {
                // When the top web view reports it can go back, nothing else is done here.
                if (getLastTsWebView().canGoBack())
                    return;

                // A sub web view is removed and the one below reappears. The last web view is
                // destroyed and the stack emptied.
                if (tsWebViewList.size() != 1) {
                    rlTSWebView.removeView(getLastTsWebView());
                    tsWebViewList.remove(tsWebViewList.size() - 1);
                    getLastTsWebView().setVisibility(View.VISIBLE);
                    return;
                } else {
                    getLastTsWebView().destroy();
                    tsWebViewList.clear();
                }
            }

            if (tsWebViewList.size() == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rlTSWebView.removeAllViews();
                rlTSWebView.setVisibility(View.GONE);

                // With the More panel or an overlay still open under the web container, back stops
                // there and does not reload the list.
                if (rlTSGameMoreView.getVisibility() != View.GONE || rlTSOtherView.getVisibility() != View.GONE)
                    return;
                // The saved other game type is resolved, cleared, and requested without expanding
                // all leagues.
                String OtherGameType = tsGamesDataCenter.getOtherGameType(tsGamesDataCenter.getOtherGameType());
                tsGamesDataCenter.setOtherGameType("");

                if (tsGamesDataCenter.IsMultiPass())
                    sendCTMultiPass(OtherGameType, tsGamesDataCenter.getCurrentMultiDate(), false);
                else
                    sendCT(tsGamesDataCenter.getMode(), OtherGameType, false);
                TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);
                changeSubViewStatue();
            }
            return;
        }

        // Closing the More panel sends MORE_BACK, refreshes the balance and forgets stored pk/pl
        // values. The main list is then requested collapsed for the current sport.
        if (rlTSGameMoreView.getVisibility() == View.VISIBLE) {
            rlTSGameMoreView.removeAllViews();
            rlTSGameMoreView.setVisibility(View.GONE);
            sendMoreBack();
            TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);
            cleanOldPkPlMap();
            ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
            String gameType = tsGamesDataCenter.getGameType();
            boolean isAllExpand = false;
            if (tsGamesDataCenter.IsMultiPass())
                sendCTMultiPass(gameType, tsGamesDataCenter.getCurrentMultiDate(), isAllExpand);
            else
                sendCT(tsGamesDataCenter.getMode(), gameType, isAllExpand);

            changeSubViewStatue();
            return;
        } else if (rlTSOtherView.getVisibility() == View.VISIBLE) {
            String OtherGameType = tsGamesDataCenter.getOtherGameType(tsGamesDataCenter.getOtherGameType());
            if (tsGamesDataCenter.IsMultiPass())
                sendCTMultiPass(OtherGameType,tsGamesDataCenter.getCurrentMultiDate());
            else
                sendCT(tsGamesDataCenter.getMode(), OtherGameType);
            tsGamesDataCenter.setOtherGameType("");
            updateSelectBall(OtherGameType,tsGamesDataCenter.getCurrentMultiDate());

            if (tsRuleView != null) {
                tsRuleView.destroy();
                tsRuleView = null;
            }

            if (tsGameResultView != null) {
                tsGameResultView.destroy();
                tsGameResultView = null;
            }
            rlTSOtherView.removeAllViews();
            rlTSOtherView.setVisibility(View.GONE);
            TSUpdateMemberInfoUtil.getInstance().updatePoint(tvTSAccountBalance);
            changeSubViewStatue();
            return;
        } else if (noGameMessageView != null && noGameMessageView.isShowing()) {
            noGameMessageView.sendRSRequest();
            return;
        } else if (tsLoadingView != null && tsLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        super.onBackPressed();
        mTSRs.stop();
    }

    /**
     * Each mode tab first saves the mode being left as the temp mode: MultiPass when in
     * multi-pass, else the stored mode. changeSelectTyp compares that temp mode with the new mode.
     * The GG confirm button needs at least two cart items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFloatExit:
                if (checkExitDialog != null) {
                    checkExitDialog.show();
                } else {
                    initCheckExitDialog();
                    checkExitDialog.show();
                }
                break;
            case R.id.btnTsSelectorCancel:
                cleanCartSelect(true);
                break;
            case R.id.btnTsSelectorConfirm:
                if (tsGamesDataCenter.getCartMap().size() >= 2) {
                    showLoadingDialog();
                    presenter.getBetGGInfo();
                } else {
                    errorDialog.setMessage(getString(R.string.ts_error_dialog_default_title), getString(R.string.ts_game_selector_error_dialog_message_more_two_game));
                    errorDialog.show();
                }
                break;
            case R.id.llTSBack:
                onBackPressed();
                break;
            case R.id.rlTSDate:
                if(tsGamesDataCenter.getCartMap().size() == 0)
                    selectDateWindow.showLeft(tsHeaderLine, v,tsGamesDataCenter.getCurrentMultiDate());
                break;
            case R.id.tvTSSelectLeft:
                TSGamesDataCenter.getInstance().setTempMode(TSGamesDataCenter.getInstance().IsMultiPass() ? Mode.MultiPass : TSGamesDataCenter.getInstance().getMode());
                sendCT(Mode.DS, tsGamesDataCenter.getCurrentGameType(tsGamesDataCenter.getTopDsMenuList()));
                cleanCartSelect(false);
                selectDateWindow.dismiss();
                break;
            case R.id.tvTSSelectCenter:
                TSGamesDataCenter.getInstance().setTempMode(TSGamesDataCenter.getInstance().IsMultiPass() ? Mode.MultiPass : TSGamesDataCenter.getInstance().getMode());
                sendCT(Mode.ZD, tsGamesDataCenter.getCurrentGameType(tsGamesDataCenter.getTopZdMenuList()));
                cleanCartSelect(false);
                selectDateWindow.dismiss();
                break;
            case R.id.tvTSSelectRight:
                TSGamesDataCenter.getInstance().setTempMode(TSGamesDataCenter.getInstance().IsMultiPass() ? Mode.MultiPass : TSGamesDataCenter.getInstance().getMode());
                List<PassMenu> passMenuList = tsGamesDataCenter.getPassMenuList();
                String menuType = "";
                String menuDate = "";
                // The right tab uses the first pass menu's date and sport. With no pass menus it
                // sends empty values, which sendCTMultiPass replaces with the current or Soccer
                // type and its placeholder date.
                if (passMenuList.size() > 0) {
                    PassMenu menuToActivate = passMenuList.get(0);
                    menuType = tsGamesDataCenter.getMultiGameType(menuToActivate);
                    menuDate = menuToActivate.getDate();
                    selectDateWindow.updateWindowList(true, tsGamesDataCenter.getCurrentMultiDate());
                    updateListDefaultTitle(menuType);
                }
                sendCTMultiPass(menuType, menuDate);
                cleanCartSelect(false);
                selectDateWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three tabs, then highlights the one for the mode and picks that mode's menu and
     * selected sport. DS and MultiPass also stop the ZD bill count. A mode different from the temp
     * mode hides the tab bar and stores the new temp mode.
     */
    private void changeSelectTyp(int mode) {
        tvTSSelectLeft.setBackgroundResource(0);
        tvTSSelectLeft.setTextColor(ContextCompat.getColor(tvTSSelectLeft.getContext(), R.color.colorWhite));
        tvTSSelectCenter.setBackgroundColor(Color.TRANSPARENT);
        tvTSSelectCenter.setTextColor(ContextCompat.getColor(tvTSSelectCenter.getContext(), R.color.color_ffe500));
        tvTSSelectRight.setBackgroundResource(0);
        tvTSSelectRight.setTextColor(ContextCompat.getColor(tvTSSelectRight.getContext(), R.color.colorWhite));

        rlTSDate.setVisibility(View.GONE);
        showGGSelector(false);

        List<SportMenu> sportMenus = new ArrayList<>();
        String currentMenuType = tsGamesDataCenter.getGameType();

        switch (mode) {
            case Mode.DS:
                showZdBillCountView(false);
                gQBillCountTimerStop();
                tvTSSelectLeft.setBackgroundResource(R.drawable.btn_color_fff_background);
                tvTSSelectLeft.setTextColor(ContextCompat.getColor(this, R.color.color_6da9e5));
                currentMenuType = tsGamesDataCenter.getCurrentGameType(tsGamesDataCenter.getTopDsMenuList());
                updateListDefaultTitle(currentMenuType);
                sportMenus.addAll(tsGamesDataCenter.getTopDsMenuList());
                break;
            case Mode.ZD:
                tvTSSelectCenter.setBackgroundResource(R.drawable.btn_color_fff_background);
                tvTSSelectCenter.setTextColor(ContextCompat.getColor(this, R.color.color_6da9e5));
                currentMenuType = tsGamesDataCenter.getCurrentGameType(tsGamesDataCenter.getTopZdMenuList());
                updateListDefaultTitle(currentMenuType);
                sportMenus.addAll(tsGamesDataCenter.getTopZdMenuList());
                break;
            case Mode.MultiPass:
                showZdBillCountView(false);
                gQBillCountTimerStop();
                tvTSSelectRight.setBackgroundResource(R.drawable.btn_color_fff_background);
                tvTSSelectRight.setTextColor(ContextCompat.getColor(this, R.color.color_6da9e5));
                sportMenus.addAll(tsGamesDataCenter.getCurrentSportMenu());
                if (sportMenus.size() > 0) {
                    currentMenuType = tsGamesDataCenter.getCurrentGameType(sportMenus);
                    updateListDefaultTitle(currentMenuType);
                    rlTSDate.setVisibility(View.VISIBLE);
                    // The date label is formatted as yyyy-MM-dd with Locale.CHINA, and the
                    // selector appears only when the list already has items.
                    tvTSDate.setCenterText(Color.WHITE,TSGetResourcesUtil.getDate(tsGamesDataCenter.getCurrentMultiDate(),new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)));
                    if (ts_main_mainContent.leagueAdapter.getItemCount() > 0)
                        showGGSelector(true);
                } else {
                    currentMenuType = "";
                }
                // With an empty cart the selector message is refreshed here, which also restores
                // the brighter date alpha.
                if(tsGamesDataCenter.getCartMap().size() == 0)
                    setSelectMessage();
                break;
            default:
                break;
        }
        if (TSGamesDataCenter.getInstance().getTempMode() != mode) {
            TSGamesDataCenter.getInstance().setTempMode(mode);
            rvType.setVisibility(View.INVISIBLE);
        }
        titleAdapter.changeSelect(sportMenus, currentMenuType);
        titleAdapter.scrollToSelect(rvType);
    }

    /**
     * The bill bar is hidden when the response is null, belongs to a sport other than the current
     * one, or has a total count of 0 or less. For example, a total count of "0" hides the bar.
     */
    public void addZdBillCountView(GetGQBillCountResp gqBillCountResp, String gameType) {
        if (gqBillCountResp == null || !gameType.equals(tsGamesDataCenter.getGameType())
                || TSGetResourcesUtil.StringToFloat(gqBillCountResp.getGQBillCount().getTotalCount()) <= 0)
            showZdBillCountView(false);
        else {
            showZdBillCountView(true);
            tszdBillCountView.setValue(gqBillCountResp);
        }
    }

    /**
     * Each show builds a new TSZDBillCountView bound to the current vZdBillCount; its restart
     * callback resumes the 16-second timer with no first delay.
     */
    private void showZdBillCountView(boolean show) {
        if (show) {
            vZdBillCount.setVisibility(View.VISIBLE);
            tszdBillCountView = new TSZDBillCountView(vZdBillCount, this, new TSZDBillCountView.ViewListener() {
                @Override
                public void showLoading() {
                    TSMainActivity.this.showLoadingDialog();
                }

                @Override
                public void dismissLoading() {
                    TSMainActivity.this.dismissLoadingDialog();
                }

                @Override
                public void reStartGQBillCountTimer() {
                    TSMainActivity.this.gQBillCountTimerStart(0);
                }
            });
        } else {
            vZdBillCount.setVisibility(View.GONE);
            tszdBillCountView = null;
        }
    }

    /**
     * The selector's confirm follows the same two-item minimum as the button handled in onClick.
     */
    private void showGGSelector(boolean show) {
        if (show) {
            vGGSelector.setVisibility(View.VISIBLE);
            tsggSelectorView = new TSGGSelectorView(vGGSelector, new TSGGSelectorView.ViewListener() {

                @Override
                public void doSelectorCancel() {
                    cleanCartSelect(true);
                }

                @Override
                public void doSelectorConfirm() {
                    if (tsGamesDataCenter.getCartMap().size() >= 2) {
                        showLoadingDialog();
                        presenter.getBetGGInfo();
                    } else {
                        errorDialog.setMessage(getString(R.string.ts_error_dialog_default_title), getString(R.string.ts_game_selector_error_dialog_message_more_two_game));
                        errorDialog.show();
                    }
                }
            });
            setSelectMessage();
        } else {
            vGGSelector.setVisibility(View.GONE);
            tsggSelectorView = null;
        }
    }

    /**
     * Record shows the loading dialog before showing the record dialog. Menu dismisses whatever
     * pop-up is registered before opening the More window. Alliance swaps leagueWindow into the
     * reference and dismisses a different old window. Refresh does nothing while the tab bar is
     * empty, and in multi-pass mode it needs both a sport and a date.
     */
    @Override
    public void onClickFooterItem(View v) {
        switch (v.getId()) {
            case R.id.tvTSFooterTransfer:
                dismissWindow();
                transferDialog.show();
                break;
            case R.id.tvTSFooterRecord:
                dismissWindow();
                showLoadingDialog();
                if (recordDialog == null) {
                    initRecordDialog();
                    recordDialog.show();
                } else if (!recordDialog.isShowing()) {
                    recordDialog.show();
                }
                break;
            case R.id.tvTSFooterMenu:
                if (menuWindowAtomicReference.get() != null && menuWindowAtomicReference.get().isShowing())
                    menuWindowAtomicReference.get().dismiss();
                moreVer2Window.show(v);
                break;
            case R.id.tvTSFooterAlliance:
                if (moreVer2Window.isShowing()) moreVer2Window.dismiss();
                TSPopMenuWindow oldVewResultWindow = menuWindowAtomicReference.getAndSet(leagueWindow);
                if (oldVewResultWindow != null && oldVewResultWindow != leagueWindow && oldVewResultWindow.isShowing())
                    oldVewResultWindow.dismiss();
                leagueWindow.showAsDropUp(tsMainFooter.tvTSFooterAlliance, 0,
                        AppApplication.convertDpToPixel(this, -3), 0, 1,0);
                break;
            case R.id.tvTSFooterRefresh:
                dismissWindow();
                if(titleAdapter.getItemCount() == 0)
                    break;
                if (tsGamesDataCenter.IsMultiPass()) {
                    String gameType = tsGamesDataCenter.getGameType();
                    String date = tsGamesDataCenter.getCurrentMultiDate();
                    if(!gameType.isEmpty() && !date.isEmpty())
                        sendCTMultiPass(gameType,date, false);
                } else {
                    Constant.LOGGER_TS.debug("IsMultiPass:{} getMode:{} getGameType:{}",
                            tsGamesDataCenter.IsMultiPass(),
                            tsGamesDataCenter.getMode(),
                            tsGamesDataCenter.getGameType());
                    sendCT(tsGamesDataCenter.getMode(), tsGamesDataCenter.getGameType(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the More window, the date window and whichever pop-up is registered in the reference.
     */
    private void dismissWindow() {
        if (moreVer2Window != null && moreVer2Window.isShowing())
            moreVer2Window.dismiss();
        if (selectDateWindow != null && selectDateWindow.isShowing())
            selectDateWindow.dismiss();
        if (menuWindowAtomicReference.get() != null && menuWindowAtomicReference.get().isShowing())
            menuWindowAtomicReference.get().dismiss();
    }

    // Send message
    private void sendFirst() {
        // FIRST carries no payload; its reply renders the first list and sets isFirstSuccess.
        Message msg = Message.obtain(null, TSRs.TS_ACTION_FIRST, null);
        mTSRs.sendToServiceMessage(msg);
    }

    private void sendCT(int mode, String gameType) {
        sendCT(mode, gameType, true);
    }

    /**
     * The odds list is cleared before sending so that stale rows are not reconverted. An empty
     * sport falls back to the current type, or Soccer when none is set. isAllExpand rides in
     * ExtraReqParam, and the CT reply handler reads the flag from a Bundle. ZD mode fetches the
     * bill count now and then every 16 seconds; other modes hide it.
     */
    private void sendCT(int mode, String gameType, boolean isAllExpand) {
        if (ts_main_mainContent.leagueAdapter != null)
            tsGamesDataCenter.getOddsItemList().clear();
        if (gameType.isEmpty()) {
            if (tsGamesDataCenter.getGameType().isEmpty())
                gameType = BallTyp.Soccer.toString();
            else
                gameType = tsGamesDataCenter.getGameType();
        }
        showLoadingView();
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", mode);
        bundle.putString("Ball", gameType);
        Bundle extraReqParam = new Bundle();
        extraReqParam.putBoolean("isAllExpand", isAllExpand);
        bundle.putBundle("ExtraReqParam", extraReqParam);
        tsGamesDataCenter.setIsMultiPass(false);
        Message msg = Message.obtain(null, TSRs.TS_ACTION_CT, bundle);
        mTSRs.sendToServiceMessage(msg);
        if (mode == Mode.ZD) {
            presenter.GetGQBillCount(gameType);
            gQBillCountTimerStart(16000);
        } else {
            showZdBillCountView(false);
            gQBillCountTimerStop();
        }
    }

    /**
     * Sends the current mode and sport with the aid and gid, marks single mode, and shows the
     * loading dialog that the More reply dismisses.
     */
    private void sendMore(String aid, String gid) {
        Bundle bundle = new Bundle();
        bundle.putString("Aid", aid);
        bundle.putString("Gid", gid);
        bundle.putInt("Mode", tsGamesDataCenter.getMode());
        bundle.putString("Ball", tsGamesDataCenter.getGameType());
        tsGamesDataCenter.setIsMultiPass(false);
        Message msg = Message.obtain(null, TSRs.TS_ACTION_MORE, bundle);
        mTSRs.sendToServiceMessage(msg);
        showLoadingDialog();
    }

    private void sendCTMultiPass(String gameType, String date) {
        sendCTMultiPass(gameType, date, true);
    }

    /**
     * Uses the same sport fallback as sendCT. A missing date is replaced by the fixed placeholder
     * "0000-01-01", and the multi-pass flag is set before sending.
     */
    private void sendCTMultiPass(String gameType, String date, boolean isAllExpand) {
        if (ts_main_mainContent.leagueAdapter != null)
            tsGamesDataCenter.getOddsItemList().clear();
        if (gameType == null || gameType.isEmpty()) {
            if (tsGamesDataCenter.getGameType().isEmpty())
                gameType = BallTyp.Soccer.toString();
            else
                gameType = tsGamesDataCenter.getGameType();
        }
        if (date == null || date.isEmpty())
            date = "0000-01-01";
        showLoadingView();
        Bundle bundle = new Bundle();
        bundle.putString("Ball", gameType);
        bundle.putString("Date", date);
        Bundle extraReqParam = new Bundle();
        extraReqParam.putBoolean("isAllExpand", isAllExpand);
        bundle.putBundle("ExtraReqParam", extraReqParam);
        tsGamesDataCenter.setIsMultiPass(true);
        Message msg = Message.obtain(null, TSRs.TS_ACTION_CT_MULTI_PASS, bundle);
        mTSRs.sendToServiceMessage(msg);
    }

    /**
     * Marks multi-pass mode and shows the loading dialog that the More multi-pass reply dismisses.
     */
    private void sendMoreMultiPass(String gameType, String aid, String gid, String date) {
        Bundle bundle = new Bundle();
        bundle.putString("Ball", gameType);
        bundle.putString("Aid", aid);
        bundle.putString("Gid", gid);
        bundle.putString("Date", date);
        tsGamesDataCenter.setIsMultiPass(true);
        Message msg = Message.obtain(null,
                TSRs.TS_ACTION_MORE_MULTI_PASS, bundle);
        mTSRs.sendToServiceMessage(msg);
        showLoadingDialog();
    }

    /**
     * The cast requires an ArrayList, which getCartDataList and the empty-cart callers always
     * supply. Multi-pass callers pass mode 1 with the current date, and single bets pass the
     * stored mode with an empty date.
     */
    private void sendCart(String date, int mode, List<CartData> listData) {
        Bundle bundle = new Bundle();
        bundle.putString("Date", date);
        bundle.putInt("Mode", mode);
        bundle.putParcelableArrayList("DataListKey", (ArrayList<? extends Parcelable>) listData);
        Message obtain = Message.obtain(null, TSRs.TS_ACTION_CART, bundle);
        mTSRs.sendToServiceMessage(obtain);
    }

    /**
     * Debounced: a new call cancels the request still waiting and schedules its own. For example,
     * two calls with a delay of 1000 made half a second apart send only one request, one second
     * after the second call.
     */
    public void sendLineList(int delay) {
        if (mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        mRunnable = () -> {
            Message msg = Message.obtain(null, TSRs.TS_ACTION_LINE_LIST, null);
            mTSRs.sendToServiceMessage(msg);
        };
        mHandler.postDelayed(mRunnable, delay);
    }

    private void sendMenu() {
        Message msg = Message.obtain(null, TSRs.TS_ACTION_MENU, null);
        mTSRs.sendToServiceMessage(msg);
    }

    /**
     * The service is told the panel closed and the data center drops the More odds at the same
     * time.
     */
    private void sendMoreBack() {
        Message msg = Message.obtain(null, TSRs.TS_ACTION_MORE_BACK, null);
        mTSRs.sendToServiceMessage(msg);
        tsGamesDataCenter.clearOddsMore();
    }
    // Send message End

    public void setSelectMessage() {
        // The date button is dimmed to 0.4 whenever the cart has items and brightened to 0.8 when
        // it is empty, matching the rule that it opens only with an empty cart. Two or more items
        // show the already-selected text with the count; fewer show the need-2 text.
        int cartSize = tsGamesDataCenter.getCartMap().size();
        String message;
        rlTSDate.setAlpha(0.4f);
        if (cartSize >= 2) {
            message = String.format(getString(R.string.ts_game_selector_message_already), String.valueOf(cartSize));
        } else {
            message = String.format(getString(R.string.ts_game_selector_message), String.valueOf(2));
            if(cartSize == 0)
                rlTSDate.setAlpha(0.8f);
        }
        if (tsggSelectorView != null)
            tsggSelectorView.setSelectorMessage(message);
    }

    /**
     * Closes the More panel with the game-closed message when the data center no longer holds both
     * an aid and a gid.
     */
    public void checkCloseMore() {
        if (tsGamesDataCenter.getAid().isEmpty() || tsGamesDataCenter.getGid().isEmpty()) {
            showMoreDel();
        }
    }

    //開啟下注確認Dialog
    public void showBetInfoSingleDialog(TSOddsDetail tsOddsDetail, String betTeam, String pl, String verify, String userAccount, BetInfo betInfo) {
        // The cart is sent to the service before the dialog is shown, and the bet lock is set. On
        // dismissal the dialog's timer stops and its cart is cleared, the lists refresh and the
        // cart is emptied. The dialog's own no-game check runs last. Its callback restarts the
        // bill-count timer.
        tsGameInfoDialog = new TSGameInfoDialog(this, tsOddsDetail, betTeam, pl, verify, userAccount, betInfo, () -> {
            gQBillCountTimerStart(0);
        });
        tsGameInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tsGameInfoDialog.stopTimerAndClearCart();
                onBetInfoDialogDismiss();
                tsGameInfoDialog.checkShowNoGame();
            }
        });
        sendCart("", tsGamesDataCenter.getMode(), getCartDataList());
        isBtnBetLock = true;
        tsGameInfoDialog.show();

    }

    public void showBetInfoMoreDialog(TSOddsDetail tsOddsDetail, String betTeam, String pl, String gameType, BetInfo betInfo) {

        // Same lifecycle as the single bet dialog; this variant passes the game type with an empty
        // verify value and an empty account.
        tsGameInfoDialog = new TSGameInfoDialog(this, tsOddsDetail, betTeam, pl, gameType, "", "", betInfo, () -> {
            gQBillCountTimerStart(0);
        });
        tsGameInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tsGameInfoDialog.stopTimerAndClearCart();
                onBetInfoDialogDismiss();
                tsGameInfoDialog.checkShowNoGame();
            }
        });
        sendCart("", tsGamesDataCenter.getMode(), getCartDataList());
        isBtnBetLock = true;
        tsGameInfoDialog.show();

    }

    /**
     * The GG cart is sent with the current multi date and mode 1. On dismissal, isContinue decides
     * whether the selection is kept or the cart is emptied.
     */
    public void showBetInfoGGDialog(BetInfo betInfo) {
        tsGameInfoMultiDialog = new TSGameInfoMultiDialog(this, betInfo);
        tsGameInfoMultiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tsGameInfoMultiDialog.stopTimerAndClearCart();
                setSelectMessage();
                onBetInfoDialogDismiss(tsGameInfoMultiDialog.isContinue);
                tsGameInfoMultiDialog.checkShowNoGame();
            }
        });

        sendCart(tsGamesDataCenter.getCurrentMultiDate(), 1, getCartDataList());
        isBtnBetLock = true;
        tsGameInfoMultiDialog.show();
    }

    public void onBetInfoDialogDismiss() {
        onBetInfoDialogDismiss(false);
    }

    /**
     * Refreshes both adapters so that bet buttons drop their pressed state. Unless the selection
     * is kept, an empty cart is sent. Credit is then refreshed and the bet lock released.
     */
    public void onBetInfoDialogDismiss(boolean needkeepSelect){
        ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
        if (rlTSGameMoreView.getVisibility() == View.VISIBLE && recycleGameMoreAdapter != null) {
            recycleGameMoreAdapter.notifyDataSetChanged();
        }
        if(!needkeepSelect) {
            List<CartData> cartDataList = new ArrayList<>();
            sendCart("", tsGamesDataCenter.getMode(), cartDataList);
        }


        presenter.getMemberInfo("GetCredit");
        isBtnBetLock = false;
    }

    private void updateBetInfoDialog() {

    }

    /**
     * Ignored while a bet dialog is open. A single bet replaces the whole cart with this one pick
     * and asks for bet info. In multi-pass mode the pick toggles: the same selection again removes
     * it, another pick in the same game replaces it, and a new game is added only below the GG
     * maximum.
     */
    private void betBtnOnClick(View v, TSOddsDetail tsOddDetail, String betTeam, String pl) {

        if (isBtnBetLock) {
            Constant.LOGGER_TS.debug("btnBet is lock");
            return;
        }
        LinkedHashMap<String, TSCartItem> cartMap = tsGamesDataCenter.getCartMap();

        Constant.LOGGER_TS.debug("on btnBet click, aid: {}, gid: {}, betTeam: {}, pl: {}, isMultiPass: {}",
                tsOddDetail.getAid(),
                tsOddDetail.getGid(),
                betTeam,
                pl,
                tsGamesDataCenter.IsMultiPass()
        );

        if (!tsGamesDataCenter.IsMultiPass()) { // Bet Single
            cartMap.clear();
            cartMap.put(tsOddDetail.getGid(), new TSCartItem(tsOddDetail.getBt(),betTeam, pl, tsOddDetail, v));
            tsGamesDataCenter.putCartMap(cartMap);
            showLoadingDialog();
            presenter.getBetInfo(tsOddDetail, betTeam, pl);
        } else { // Bet Multi
            // The check uses <= so that a full cart still lets an existing game be changed. For
            // example, with a maximum of 3 and 3 games chosen, a pick in a chosen game is
            // replaced, but a fourth game reaches the error below.
            if (cartMap.size() <= tsGamesDataCenter.getGGMaxNumber()) {
                // Games are matched on the formatted gid, so gids that differ only by the strings
                // formatGid removes count as one game.
                String gid = formatGid(tsOddDetail.getGid());

                String preKey = "";
                for (String key : cartMap.keySet()) {
                    if (formatGid(key).equals(gid)) {
                        preKey = key;
                        break;
                    }
                }

                TextView tvColorChangeMultiRight = v.findViewById(R.id.tvTsGameBetRight);
                tvColorChangeMultiRight.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                TextView tvColorChangeMultiCenterLeft = v.findViewById(R.id.tvTsGameBetCenter);
                tvColorChangeMultiCenterLeft.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                TextView tvColorChangeMultiCenterRight = v.findViewById(R.id.tvTsGameBetDyCenter);
                tvColorChangeMultiCenterRight.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                TextView tvColorChangeMultiLeft = v.findViewById(R.id.tvTsGameBetLeft);
                tvColorChangeMultiLeft.setTextColor(ContextCompat.getColor(this,R.color.color_888));

                if (preKey.length() > 0) {
                    TSCartItem tsCartItem = cartMap.get(preKey);
                    // The same pick means the same bet team, aid, id, play and cc, and tapping it
                    // again removes it and restores the white background.
                    if (tsCartItem.getBetTeam().equals(betTeam) &&
                            tsCartItem.getOddDetail().getAid().equals(tsOddDetail.getAid()) &&
                            tsCartItem.getOddDetail().getId().equals(tsOddDetail.getId()) &&
                            tsCartItem.getOddDetail().getPlay().equals(tsOddDetail.getPlay()) &&
                            tsCartItem.getOddDetail().getCc() == tsOddDetail.getCc()
                    ) {
                        cartMap.remove(tsOddDetail.getGid());
                        v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                        checkTargetViewIsUpdate(false, v, tsOddDetail, betTeam, pl);
                    } else {
                        tsCartItem.getTargetView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                        cartMap.remove(preKey);
                        cartMap.put(tsOddDetail.getGid(), new TSCartItem(tsOddDetail.getBt(),betTeam, pl, tsOddDetail, v));
                        v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffdc9c));
                    }
                } else {
                    if (cartMap.size() >= tsGamesDataCenter.getGGMaxNumber()) {

                        int gGMaxNumber = tsGamesDataCenter.getGGMaxNumber();
                        // A maximum of 2 or more names the limit in the error; a lower maximum
                        // shows that GG is not open.
                        if (gGMaxNumber >= 2) {
                            String message = String.format(getString(R.string.ts_game_selector_error_dialog_message_two_and_what), String.valueOf(gGMaxNumber));
                            errorDialog.setMessage(getString(R.string.ts_error_dialog_default_title), message);
                            errorDialog.show();
                        } else {
                            errorDialog.setMessage(getString(R.string.ts_error_dialog_default_title), getString(R.string.ts_game_selector_error_dialog_message_not_open));
                            errorDialog.show();
                        }


                        return;
                    }
                    cartMap.put(tsOddDetail.getGid(), new TSCartItem(tsOddDetail.getBt(),betTeam, pl, tsOddDetail, v));
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffdc9c));
                }
                tsGamesDataCenter.putCartMap(cartMap);
                // Every multi-pass change is sent to the service with the current date and mode 1,
                // then the selector message is updated.
                sendCart(tsGamesDataCenter.getCurrentMultiDate(), 1, getCartDataList());
                setSelectMessage();
            }
        }

    }

    /**
     * Builds one CartData per cart item in the map's insertion order, from each item's bt, aid,
     * gid, play and id.
     */
    private List<CartData> getCartDataList() {
        List<CartData> cartDataList = new ArrayList<>();
        for (TSCartItem tsCartItem : tsGamesDataCenter.getCartMap().values()) {
            cartDataList.add(new CartData().setData(
                    tsCartItem.getOddDetail().getBt(), tsCartItem.getOddDetail().getAid(),
                    tsCartItem.getOddDetail().getGid(), tsCartItem.getOddDetail().getPlay(),
                    tsCartItem.getOddDetail().getId()
            ));
        }
        return cartDataList;
    }

    /**
     * Always empties the cart and refreshes the selector text. The adapters are redrawn only when
     * asked, so tab switches that reload the list anyway can skip it.
     */
    public void cleanCartSelect(boolean isNeedUpdateOdds) {
        tsGamesDataCenter.clearCartMap();
        setSelectMessage();
        if (isNeedUpdateOdds) {
            if (ts_main_mainContent.leagueAdapter != null)
                ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
            if (recycleGameMoreAdapter != null)
                recycleGameMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nine listed status codes are dropped silently. A null or unlisted code shows the message in
     * a dialog that does not exit.
     */
    private void onStatusCode(ErrorResp errorResp) {
        StatusCode statusCode = StatusCode.getEnum(errorResp.getError().getCode());
        String message = errorResp.getError().getMessage();
        if (statusCode == null) {
            showMessageDialog(message, false);
            return;
        }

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
                showMessageDialog(message, false);
                break;
        }
    }

    /**
     * The game site code goes to the main KU service as a GameSite action before the live-game
     * screen opens.
     */
    private void sendGameSite(Integer siteCode) {
        GameSiteReq req = new GameSiteReq();
        req.setAction(RsAction.GameSite.getAction());
        req.setVal(siteCode);
        KURs.getInstance(AppApplication.applicationContext).sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GAME_SITE, req));
    }

    /**
     * Only a RemoveCart payload with entries can clear the cart. When fewer than two items remain,
     * the whole selection is cleared and an empty cart is sent. For example, removing one of two
     * items leaves one, so the cart is emptied.
     */
    private void updateCartMap(Object obj) {
        Map<?, ?> removeMap = new LinkedHashMap<>();
        if (obj instanceof RemoveCart)
            removeMap = new LinkedHashMap<>(((RemoveCart) obj).getMap());
        if (removeMap.size() > 0 && tsGamesDataCenter.getCartMap().size() < 2) {
            cleanCartSelect(true);
            List<CartData> cartDataList = new ArrayList<>();
            sendCart(tsGamesDataCenter.getCurrentMultiDate(), tsGamesDataCenter.getMode(), cartDataList);
        } else {
            setSelectMessage();
        }
    }

    /**
     * Compares a bet button's new pk and pl with the values stored for it and colors the button.
     * The key concatenates aid, gid, id, play, bet team, mode and multi-pass flag, so the same odd
     * in another mode is tracked separately. The first sighting only records the values, and the
     * method returns at once when needUpdateOddBlink is true.
     */
    public void checkTargetViewIsUpdate(boolean needUpdateOddBlink, View v, TSOddsDetail tsOddDetail, String betTeam, String pl) {
        if (needUpdateOddBlink)
            return;
        Map<String, PkPlItem> pkPlMap = tsGamesDataCenter.getOldPkPlMap();
        String key = tsOddDetail.getAid() + tsOddDetail.getGid() + tsOddDetail.getId() + tsOddDetail.getPlay() + betTeam + tsGamesDataCenter.getMode() + tsGamesDataCenter.IsMultiPass();
        if (pkPlMap.containsKey(key)) {
            boolean needUpdateBgc = false;
            boolean needChangeNumColor = false;
            PkPlItem pkPlItem = pkPlMap.get(key);
            // A changed, non-empty getRfpk value highlights the button, but only when its left
            // text is not empty; the pl comparison is then skipped.
            if (
                    tsOddDetail.getRfpk() != null && !tsOddDetail.getRfpk().isEmpty() &&
                            !pkPlItem.getPk().equals(tsOddDetail.getRfpk())) {

                TextView tvBetLeft = v.findViewById(R.id.tvTsGameBetLeft);
                if (tvBetLeft.getText().length() > 0) {
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffdc9c));
                    needUpdateBgc = true;
                }
            }

            if (!needUpdateBgc) {

                // Both pl values are parsed as numbers. A lower new pl gets the color_70c26d
                // background with white text, a higher one restores the normal colors, and an
                // equal one only resets the background.
                Double oldPl = Double.parseDouble(pkPlItem.getPl());
                Double newPl = Double.parseDouble(pl);
                if (oldPl > newPl) { //Down
                    needUpdateBgc = true;
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_70c26d));

                    TextView tvColorChangeMultiRight = v.findViewById(R.id.tvTsGameBetRight);
                    tvColorChangeMultiRight.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                    TextView tvColorChangeMultiCenterLeft = v.findViewById(R.id.tvTsGameBetCenter);
                    tvColorChangeMultiCenterLeft.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                    TextView tvColorChangeMultiCenterRight = v.findViewById(R.id.tvTsGameBetDyCenter);
                    tvColorChangeMultiCenterRight.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                    TextView tvColorChangeMultiLeft = v.findViewById(R.id.tvTsGameBetLeft);
                    tvColorChangeMultiLeft.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));

                } else if (oldPl < newPl) {
                    needChangeNumColor = true;
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                    TextView tvColorChangeMultiRight = v.findViewById(R.id.tvTsGameBetRight);
                    tvColorChangeMultiRight.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                    TextView tvColorChangeMultiCenterLeft = v.findViewById(R.id.tvTsGameBetCenter);
                    tvColorChangeMultiCenterLeft.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                    TextView tvColorChangeMultiCenterRight = v.findViewById(R.id.tvTsGameBetDyCenter);
                    tvColorChangeMultiCenterRight.setTextColor(ContextCompat.getColor(this,R.color.colorBlack));
                    TextView tvColorChangeMultiLeft = v.findViewById(R.id.tvTsGameBetLeft);
                    tvColorChangeMultiLeft.setTextColor(ContextCompat.getColor(this,R.color.color_888));
                } else if (oldPl.equals(newPl)) {
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
                }
            }

            if (needUpdateBgc) {
                Map<String, BetUpdateItem> betUpdateItemMap = tsGamesDataCenter.getBetCountDownMap();
                // A highlighted button gets a countdown of 10 ticks if it has none yet. The stored
                // baseline is left untouched, so the highlight survives rebinds until the
                // countdown timer copies the new values in.
                if (!needChangeNumColor) {
                    if (!betUpdateItemMap.containsKey(key)) {
                        betUpdateItemMap.put(key, new BetUpdateItem(new PkPlItem(tsOddDetail.getRfpk(), pl),10));
                        tsGamesDataCenter.putBetCountDownMap(betUpdateItemMap);
                    }
                } else {
                    betUpdateItemMap.remove(key);
                    tsGamesDataCenter.putBetCountDownMap(betUpdateItemMap);
                }
            } else {
                // Without a highlight, the new values become the stored baseline right away.
                pkPlMap.put(key, new PkPlItem(tsOddDetail.getRfpk(), pl));
                tsGamesDataCenter.putOldPkPlMap(pkPlMap);
            }

        } else {
            pkPlMap.put(key, new PkPlItem(tsOddDetail.getRfpk(), pl));
            tsGamesDataCenter.putOldPkPlMap(pkPlMap);
        }
    }

    /**
     * Stops and discards the countdown timer; reStartCountDownTimer creates a new one when a fresh
     * list arrives.
     */
    public void stopCountDownTimer() {
        if (betUpdateTimer != null) {
            betUpdateTimer.cancel();
            betUpdateTimer.purge();
            betUpdateTimer = null;
        }
    }

    /**
     * Forgets every stored value, so the next bind of each button records a new baseline instead
     * of highlighting.
     */
    public void cleanOldPkPlMap() {
        Map<String, PkPlItem> pkPlMap = tsGamesDataCenter.getOldPkPlMap();
        pkPlMap.clear();
        tsGamesDataCenter.putOldPkPlMap(pkPlMap);
    }

    /**
     * Replaces any running countdown with a fresh fixed-rate timer that ticks every second from
     * now, after dropping all pending highlights. On each tick entries above 0 count down by one,
     * and entries at 0 copy their pk and pl into the baseline and are removed.
     */
    private void reStartCountDownTimer() {
        if (betUpdateTimer != null) {
            betUpdateTimer.cancel();
            betUpdateTimer.purge();
            betUpdateTimer = null;
        }
        tsGamesDataCenter.getBetCountDownMap().clear();
        betUpdateTimer = new Timer();
        betUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    cancel();
                } else {
                    List<String> outTimeList = new ArrayList<>();
                    boolean needUpdate = false;
                    Map<String, BetUpdateItem> betUpdateItemMap = tsGamesDataCenter.getBetCountDownMap();
                    for (Map.Entry<String, BetUpdateItem> entry : betUpdateItemMap.entrySet()) {
                        int countDownTime = entry.getValue().getCountDownTime();
                        // Worked example: an entry added with 10 is decremented on ten ticks down
                        // to 0 and copied on the eleventh, so a highlight lasts about 11 seconds.
                        if (countDownTime <= 0) {
                            Map<String, PkPlItem> pkPlMap = tsGamesDataCenter.getOldPkPlMap();
                            pkPlMap.put(entry.getKey(), entry.getValue().getPkPlItem());
                            tsGamesDataCenter.putOldPkPlMap(pkPlMap);

                            needUpdate = true;
                            outTimeList.add(entry.getKey());
                        } else {
                            entry.getValue().setCountDownTime(countDownTime -1);
                        }
                    }

                    // Removal happens after the loop, since removing while iterating the entry set
                    // would break the iteration.
                    for (String key : outTimeList) {
                        betUpdateItemMap.remove(key);
                    }

                    tsGamesDataCenter.putBetCountDownMap(betUpdateItemMap);
                    if (needUpdate) {
                        // Adapters may only be notified on the main thread. The More panel adapter
                        // is refreshed when the panel is open, and the main list otherwise.
                        TSMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rlTSGameMoreView.getVisibility() != View.GONE && tsGameMoreView != null) {
                                    recycleGameMoreAdapter.notifyDataSetChanged();
                                } else {
                                    ts_main_mainContent.leagueAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 1000);
    }



    /**
     * Returning from the live-game screen only hides the loading dialog that goToLG showed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Constant.LOGGER_TS.debug("KU TA onActivityResult");
        dismissLoadingDialog();
    }

    /**
     * Removes every string listed in the ts_team_name_color_blue resource array from the gid, so
     * betBtnOnClick can match picks from the same game.
     */
    private String formatGid(String gid) {
        for (String makeType : getResources().getStringArray(R.array.ts_team_name_color_blue)) {
            gid = gid.replace(makeType, "");
        }
        return gid;
    }


    /**
     * Always sets the index to 1, so the radar query uses zh.
     */
    private void checkLanguage() {
        INDEX_OF_MULTI_LAUNAGE = 1;
    }

    /**
     * Touches go to the gesture detector but are never consumed here, so views still receive them
     * through the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(gestureDetectorCompat!=null)
            gestureDetectorCompat.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * A right swipe that starts within 80 px of the left edge, moves more than 120 px right and
     * drifts less than 80 px vertically acts as back. For example, down at (40, 500) and up at
     * (300, 540) qualifies. A left swipe of more than 120 px is consumed with no action, and any
     * exception counts as no fling.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float v, float v1) {
        try {
            if(event1.getX() < 80 &&(event1.getX() - event2.getX() < -120) && Math.abs(event1.getY() - event2.getY()) < 80){
                flingRight();
                return true;
            }else if((event1.getX() - event2.getX() > 120) && Math.abs(event1.getY() - event2.getY()) < 80){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A right swipe is handled exactly like the back key.
     */
    public void flingRight(){
        onBackPressed();
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
