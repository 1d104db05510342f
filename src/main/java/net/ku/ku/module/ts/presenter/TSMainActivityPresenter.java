/*
 * Presenter for the TS main screen: it starts asynchronous TSApi requests, reads each done or fail
 * result, and passes the outcome to the owning TSMainActivity through activityCall or
 * runOnUiThread, checking first that activity() is still non-null. Bet requests read the
 * auto-receive preference and the shared TSGamesDataCenter cart, and on rejection they clear or
 * trim that cart. A repeating timer, started by upResultTimerStart and stopped on pause,
 * login-repeat detection or a destroyed activity, polls sport time, current time and login-repeat
 * state. The timer and the request callbacks share the sportUpResult, timeNowUpResult, sportTime
 * and count fields.
 */
package net.ku.ku.module.ts.presenter;

import static net.ku.ku.value.Constant.LOGGER_TS;

import android.content.Context;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.common.appstate.ActivityPresenter;
import net.ku.ku.module.ts.TSMainActivity;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.util.TSErrorUtil;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.module.ts.value.PlayTypeSingle;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.module.ts.value.TSErrorCode;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

public class TSMainActivityPresenter extends ActivityPresenter<TSMainActivity> {

    /**
     * Singleton obtained in the constructor and destroyed in onDestroy, so no request should be
     * started after onDestroy.
     */
    private TSApi tsApi;
    /**
     * Non-null only while polling is scheduled; upResultTimerStop cancels it and sets it back to
     * null.
     */
    private Timer upResultTimer;
    /**
     * While false, each timer tick calls upSporttime instead of polling; a successful upSporttime
     * sets it from the response and a failed one resets it.
     */
    private boolean sportUpResult = false;
    /**
     * Decides whether upTimenow runs on every tick (false) or on every tenth tick (true).
     */
    private boolean timeNowUpResult = false;
    /**
     * Value from the last successful upSporttime, sent on every tick to checkLoginRepeat.
     */
    private String sportTime = "";
    /**
     * Holds the activity itself; used for string lookups and cast back to TSMainActivity in the
     * timer to test isDestroyed.
     */
    private Context context;
    /**
     * Ticks counted since the last upTimenow call while sport time is up to date.
     */
    private int count = 0;

    public TSMainActivityPresenter(TSMainActivity activity) {
        super(activity);
        this.context = activity;
        tsApi = TSApi.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tsApi.destroy();
    }

    /**
     * The sOperation string chooses how a successful reply is used: "GetCredit" hands it to the
     * activity, "GetModeSetting" copies two limits into the shared data center, and any other
     * value is ignored.
     */
    public void getMemberInfo(String sOperation) {
        tsApi.TSApiGetMemberInfo(sOperation).done(resp -> {
            if (resp.getSErrorCode() == null) {
                switch (sOperation) {
                    case "GetCredit":
                        activityCall(() -> {
                            TSMainActivity tsMainActivity = activity();
                            if (tsMainActivity != null) tsMainActivity.updateMemberInfo(resp);
                            return Unit.INSTANCE;
                        });

                        break;
                    case "GetModeSetting":
                        // Null fields fall back to 0 before they are stored in the singleton
                        // TSGamesDataCenter, for example a null GGMaxNumber is saved as 0.
                        double ABPlCj = resp.getABPlCj() == null ? 0 : resp.getABPlCj();
                        int GGMaxNumber = resp.getGGMaxNumber() == null ? 0 : resp.getGGMaxNumber();
                        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
                        tsGamesDataCenter.setABPlCj(ABPlCj);
                        tsGamesDataCenter.setGGMaxNumber(GGMaxNumber);
                        break;
                }
            } else {
                // Only the seven listed error codes reach TSErrorUtil.sendError; other codes are
                // dropped without any message.
                activityCall(() -> {
                    switch (TSErrorCode.getEnum(resp.getSErrorCode())) {
                        case SEC112:
                        case SEC113:
                        case SEC102:
                        case SEC109:
                        case SEC111:
                        case SEC114:
                        case SEC115:
                            TSErrorUtil.sendError(resp.getSErrorCode());
                            break;
                    }
                    return Unit.INSTANCE;
                });
            }
        }).fail(e -> {
            e.printStackTrace();
            LOGGER_TS.error("TSApiGetMemberInfo sOperation: {} Fail: {}", sOperation, e.getMessage());
            // Network or parsing failures are logged and reported with the TSApiGetMemberInfo
            // failure tag.
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetMemberInfo, e, false, true);
        });
    }

    /**
     * The reply resolves to one of three outcomes: an error code, a non-empty ISOpenLive status
     * that blocks viewing, or a live URL that opens a web view with the given title.
     */
    public void getViewingPermission(String title) {
        TSApi.getInstance().TSApiGetViewingPermission().done(resp -> {
            TSMainActivity tsMainActivity = activity();
            // The error branch is taken only when an activity is present, because it must dismiss
            // the loading dialog before it shows the error.
            if (resp.getSErrorCode() != null && tsMainActivity != null) {
                tsMainActivity.runOnUiThread(() -> {
                    tsMainActivity.dismissLoadingDialog();
                    TSErrorUtil.sendError(resp.getSErrorCode());
                });
            } else if (resp.getISOpenLive() != null && !resp.getISOpenLive().isEmpty()) {
                if (tsMainActivity != null) {
                    tsMainActivity.runOnUiThread(() -> {
                        tsMainActivity.dismissLoadingDialog();
                        // "2" shows the maintenance message, "NoOnlineTime" shows the logout
                        // message with the true flag, "NOPermission" shows the no-permission
                        // message, and any other status text is shown as it is.
                        switch (resp.getISOpenLive()) {
                            case "2":
                                TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_live_maintain_message), false);
                                break;
                            case "NoOnlineTime":
                                TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_your_logout_message4), true);
                                break;
                            case "NOPermission":
                                TSErrorUtil.sendMessage(AppApplication.applicationContext.getString(R.string.ts_no_live_permission_message), false);
                                break;
                            default:
                                TSErrorUtil.sendMessage(resp.getISOpenLive(), false);
                                break;
                        }
                    });
                }
            } else {
                //判斷靜音
                int isMute = MxSharedPreferences.getSpInt(AppApplication.applicationContext, AppApplication.applicationContext.getString(R.string.ts_key_is_mute));
                // The URL joins the stored base URL, the response's live URL and the mute flag, so
                // base "B", live URL "?id=5" and mute 1 give "B?id=5&isMute=1".
                String url = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.TSBallLiveUrl.toString()) + resp.getLiveUrl() + "&isMute=" + isMute;
                LOGGER_TS.info("TSApiGetViewingPermission 成功: {}", url);
                if(tsMainActivity != null) tsMainActivity.runOnUiThread(() -> tsMainActivity.createWebView(url, title, false));

            }
        }).fail(e -> {
            e.printStackTrace();
            LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", e.getMessage());
            TSMainActivity tsMainActivity = activity();
            if (tsMainActivity != null)
                tsMainActivity.runOnUiThread(() -> {
                    tsMainActivity.dismissLoadingDialog();
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetViewingPermission, e, false, false);
                });
        });
    }

    /**
     * Play types BD, BQC and RQS go through TSApiGetBetMore; every other play goes through
     * TSApiGetBetSingle. Both paths dismiss the loading dialog, then open a bet dialog or show the
     * server message.
     */
    public void getBetInfo(final TSOddsDetail tsOddsDetail, String team, String betScore) {
        final TSMainActivity tsMainActivity = activity();
        // When the preference has never been saved, auto-receive defaults to true.
        boolean autoReceive = MxSharedPreferences.getSpBoolean(tsMainActivity, Key.TS_AutoReceicve.toString(), true);
        String side = team;
        if (tsOddsDetail.getPlay().equals(PlayType.BD.toString()) || tsOddsDetail.getPlay().equals(PlayType.BQC.toString()) || tsOddsDetail.getPlay().equals(PlayType.RQS.toString())) {
            // The request code comes from the play type: BD gives "6", RQS gives "7", and BQC, the
            // only remaining case here, gives "8".
            String selectPeiLvlOrQuze = tsOddsDetail.getPlay().equals(PlayType.BD.toString()) ? "6" : tsOddsDetail.getPlay().equals(PlayType.RQS.toString()) ? "7" : "8";
            tsApi.TSApiGetBetMore(tsOddsDetail.getBt(), tsOddsDetail.getId(), team, selectPeiLvlOrQuze, betScore, autoReceive).done(resp -> {
                // When the response carries no bet info, nothing further is done for this request.
                if (resp.getBetInfo() != null) {
                    activityCall(() -> {
                        TSMainActivity tsMainActivity1 = activity();
                        if (tsMainActivity1 != null) {
                            tsMainActivity1.dismissLoadingDialog();
                            // A lower-cased "success" opens the dialog. A name equal to the
                            // odds-changed string opens the dialog and also shows the message. Any
                            // other name clears the cart and shows the message.
                            if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals("success")) {
                                tsMainActivity1.showBetInfoMoreDialog(tsOddsDetail, team, selectPeiLvlOrQuze, betScore, resp.getBetInfo());
                            } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                tsMainActivity1.showBetInfoMoreDialog(tsOddsDetail, team, selectPeiLvlOrQuze, betScore, resp.getBetInfo());
                                tsMainActivity1.showErrorDialog(resp.getBetInfo().getS_ErrorName(), false);
                            } else {
                                TSGamesDataCenter.getInstance().clearCartMap();
                                tsMainActivity1.showErrorDialog(resp.getBetInfo().getS_ErrorName(), false);
                            }
                        }
                        return Unit.INSTANCE;
                    });
                }
            }).fail(e -> {
                e.printStackTrace();
                LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", e.getMessage());
                activityCall(() -> {
                    TSMainActivity tsMainActivity1 = activity();
                    if (tsMainActivity1 != null) tsMainActivity1.dismissLoadingDialog();
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetMore, e, false, false);
                    // A failed request also empties the cart, so the user has to pick the
                    // selection again.
                    TSGamesDataCenter.getInstance().clearCartMap();
                    return Unit.INSTANCE;
                });
            });
        } else {
            // For switchable plays other than DX and DS, the side is mirrored before sending: "1"
            // becomes "2", "2" becomes "1", and any other value is kept.
            if (!tsOddsDetail.getPlay().equals(PlayType.DX.toString()) && !tsOddsDetail.getPlay().equals(PlayType.DS.toString()) && tsOddsDetail.getHasSwitch()) {
                side = team.equals("1") ? "2" : team.equals("2") ? "1" : team;
            }

            // The lambdas need an effectively final copy of side, because side may have been
            // reassigned above.
            String finalSide = side;
            // The two odds fields are captured now so that the dialog gets the same values that
            // were sent in the request.
            String rf1 = tsOddsDetail.getRfpk();
            String rf3 = tsOddsDetail.getRf3();
            // The play string is mapped to its PlayTypeSingle enum, and that enum's numeric value
            // is sent as a string.
            tsApi.TSApiGetBetSingle(tsOddsDetail.getBt(), tsOddsDetail.getId(), side, tsOddsDetail.getRfpk(), betScore, PlayTypeSingle.getEnum(tsOddsDetail.getPlay()).getValue() + "", tsOddsDetail.getBte(), tsOddsDetail.getRf3(), autoReceive).done(resp -> {
                if (resp.getBetInfo() != null) {
                    activityCall(() -> {
                        TSMainActivity tsMainActivity1 = activity();
                        if (tsMainActivity1 != null) {
                            tsMainActivity1.dismissLoadingDialog();
                            if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals("success")) {
                                tsMainActivity1.showBetInfoSingleDialog(tsOddsDetail, finalSide, betScore, rf1, rf3, resp.getBetInfo());
                            } else if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals(context.getString(R.string.ts_game_info_pl_is_change))) {
                                tsMainActivity1.showBetInfoSingleDialog(tsOddsDetail, finalSide, betScore, rf1, rf3, resp.getBetInfo());
                                tsMainActivity1.showErrorDialog(resp.getBetInfo().getS_ErrorName(), false);
                            } else {
                                TSGamesDataCenter.getInstance().clearCartMap();
                                tsMainActivity1.showErrorDialog(resp.getBetInfo().getS_ErrorName(), false);
                            }
                        }
                        return Unit.INSTANCE;
                    });
                }
            }).fail(e -> {
                e.printStackTrace();
                LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", e.getMessage());
                activityCall(() -> {
                    TSMainActivity tsMainActivity1 = activity();
                    if (tsMainActivity1 != null) tsMainActivity1.dismissLoadingDialog();
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetSingle, e, false, false);
                    TSGamesDataCenter.getInstance().clearCartMap();
                    return Unit.INSTANCE;
                });
            });
        }

    }

    /**
     * Sends the whole shared cart and the current game type as one parlay request, and reads
     * auto-receive the same way getBetInfo does.
     */
    public void getBetGGInfo() {
        final TSMainActivity tsMainActivity = activity();
        boolean autoReceive = MxSharedPreferences.getSpBoolean(tsMainActivity, Key.TS_AutoReceicve.toString(), true);
        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
        tsApi.TSApiGetBetGG(tsGamesDataCenter.getCartMap(), autoReceive, tsGamesDataCenter.getGameType()).done(resp -> {
            if (resp.getBetInfo() != null) {
                activityCall(() -> {
                    TSMainActivity tsMainActivity1 = activity();
                    if (tsMainActivity1 != null) {
                        tsMainActivity1.dismissLoadingDialog();
                        if (resp.getBetInfo().getS_ErrorName().toLowerCase().equals("success")) {
                            tsMainActivity1.showBetInfoGGDialog(resp.getBetInfo());
                        } else {
                            // When the bet is rejected, closed games are first removed from the
                            // cart, then the bet list is replaced with the server's refreshed
                            // list.
                            if (resp.getBetInfo().getLst_ParlayGameClose() != null && resp.getBetInfo().getLst_ParlayGameClose().size() > 0) {
                                TSGamesDataCenter.getInstance().removeCartItem(resp.getBetInfo().getLst_ParlayGameClose());
                            }
                            resp.getBetInfo().setLst_ParlayGame(resp.getBetInfo().getLst_ParlayGameNEW());
                            // A parlay needs at least two games: if the refreshed list holds two
                            // or more, the dialog is shown again, and with one game or none the
                            // cart is cleared instead.
                            if (resp.getBetInfo().getLst_ParlayGame() != null && resp.getBetInfo().getLst_ParlayGame().size() >= 2) {
                                tsMainActivity1.showBetInfoGGDialog(resp.getBetInfo());
                            } else {
                                TSGamesDataCenter.getInstance().clearCartMap();
                            }
                            // After the dismiss handling and the selection-message refresh, the
                            // server's error name is always shown.
                            tsMainActivity1.onBetInfoDialogDismiss();
                            tsMainActivity1.setSelectMessage();
                            tsMainActivity1.showErrorDialog(resp.getBetInfo().getS_ErrorName(), false);
                        }
                    }
                    return Unit.INSTANCE;
                });
            }
        }).fail(e -> {
            e.printStackTrace();
            LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", e.getMessage());
            activityCall(() -> {
                TSMainActivity tsMainActivity1 = activity();
                if (tsMainActivity1 != null) {
                    tsMainActivity1.dismissLoadingDialog();
                    // On failure the activity's cart selection is cleaned with the true flag, and
                    // the error is reported.
                    tsMainActivity1.cleanCartSelect(true);
                }
                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiBetGG, e, false, false);
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Every outcome calls addZdBillCountView, with null on an error code or a failure, so the bill
     * count view is updated whether the request works or not.
     */
    public void GetGQBillCount(String bt) {
        tsApi.TSApiGetGQBillCount(bt).done(resp -> {
            if (resp.getSErrorCode() != null) {
                activityCall(() -> {
                    TSMainActivity tsMainActivity1 = activity();
                    switch (TSErrorCode.getEnum(resp.getSErrorCode())) {
                        case SEC112:
                        case SEC113:
                        case SEC102:
                        case SEC109:
                        case SEC111:
                        case SEC114:
                        case SEC115:
                            // The listed codes also show an error message before the view is
                            // updated with null; other codes only update the view.
                            TSErrorUtil.sendError(resp.getSErrorCode());
                            if (tsMainActivity1 != null) tsMainActivity1.addZdBillCountView(null, bt);
                            break;
                        default:
                            if (tsMainActivity1 != null) tsMainActivity1.addZdBillCountView(null, bt);
                    }
                    return Unit.INSTANCE;
                });
            } else {
                activityCall(() -> {
                    TSMainActivity tsMainActivity1 = activity();
                    if (tsMainActivity1 != null) tsMainActivity1.addZdBillCountView(resp, bt);
                    return Unit.INSTANCE;
                });
            }
        }).fail(e -> {
            e.printStackTrace();
            LOGGER_TS.error("TSApiGetViewingPermission Fail: {}", e.getMessage());
            activityCall(() -> {
                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiGetGQBillCount, e, false, true);
                TSMainActivity tsMainActivity1 = activity();
                if(tsMainActivity1 != null) tsMainActivity1.addZdBillCountView(null, bt);
                return Unit.INSTANCE;
            });
        });
    }

    //更新體育時間
    private void upSporttime() {
        // A successful reply sets both flags from the same upResult, so the next tick starts the
        // ten-tick upTimenow cycle instead of calling it right away.
        tsApi.TSApiUpSporttime().done(resp -> {
                    sportUpResult = resp.getUpResult();
                    timeNowUpResult = resp.getUpResult();
                    sportTime = resp.getSportTime();
                })
                .fail(e -> {
                    e.printStackTrace();
                    TSErrorUtil.onTaskFailure(TSApiFailure.TSApiUpSporttime, e, false, true);
                    LOGGER_TS.error("TSApiUpSporttime Fail: {}", e.getMessage());
                    // Clearing this flag makes the next tick call upSporttime again instead of
                    // polling.
                    sportUpResult = false;
                });
    }

    //更新現在時間
    private void upTimenow() {
        tsApi.TSApiUpTimenow().done(resp -> {
                    // A false result makes the next tick call upTimenow again at once and reset
                    // count.
                    timeNowUpResult = resp.getUpResult();
                }
        ).fail(e -> {
            e.printStackTrace();
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiUpTimenow, e, false, true);
            LOGGER_TS.error("TSApiUpTimenow Fail: {}", e.getMessage());
            timeNowUpResult = false;
        });
    }

    //查詢使用者是否被踢號
    private void checkLoginRepeat(String time) {
        tsApi.TSApiCheckLoginRepeat(time).done(checkLoginRepeatResp -> {
            // A detected repeat login shows the ban message and stops polling for good, until
            // upResultTimerStart is called again.
            if (checkLoginRepeatResp.getLoginRepeat()) {
                TSMainActivity tsMainActivity = activity();
                if (tsMainActivity != null)
                    tsMainActivity.runOnUiThread(() -> TSErrorUtil.sendMessage(R.string.ku_main_ban, true));
                upResultTimerStop();
                upResultTimer = null;
            }
        }).fail(e -> {
            e.printStackTrace();
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiCheckLoginRepeat, e, false, true);
            LOGGER_TS.error("TSApiUpTimenow Fail: {}", e.getMessage());
            // A failed check clears timeNowUpResult, so the next tick calls upTimenow at once.
            timeNowUpResult = false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops when the screen pauses; onResume does not restart it here, so a caller has
        // to call upResultTimerStart again.
        upResultTimerStop();
    }

    /**
     * Safe to call repeatedly, because it acts only when a timer exists.
     */
    private void upResultTimerStop() {
        if (upResultTimer != null) {
            upResultTimer.cancel();
            upResultTimer = null;
        }
    }

    /**
     * Schedules a daemon timer that ticks at once and then every 60000 ms. Calling it again first
     * cancels the previous timer, so at most one is active.
     */
    public void upResultTimerStart() {
        upResultTimerStop();
        upResultTimer = new Timer(true);
        upResultTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!((TSMainActivity) context).isDestroyed()) {
                    // With sport time up to date, count rises on each tick: ticks 1 to 9 do
                    // nothing extra, and tick 10 resets count and calls upTimenow, which is about
                    // once every ten minutes.
                    if (sportUpResult) {
                        count++;
                        if (timeNowUpResult) {
                            if (count == 10) {
                                count = 0;
                                upTimenow();
                            }
                        } else {
                            count = 0;
                            upTimenow();
                        }
                        // The login-repeat check runs on every tick once sport time has been
                        // loaded, and it uses the last stored sportTime.
                        checkLoginRepeat(sportTime);
                    } else {
                        upSporttime();
                    }
                } else {
                    // A destroyed activity cancels the timer from inside its own task, so no
                    // further ticks run.
                    upResultTimerStop();
                    return;
                }
            }
        }, 0, 60000);
    }

    /**
     * When the response pair's second element has a non-null X, the current time in milliseconds
     * is saved under the multi-login key plus "_" plus the account, and then the blacklist check
     * runs.
     */
    public void checkMultiLogin() {
        tsApi.checkMultiLogin().done(m -> {
            if (m.second.getX() != null) {
                activityCall(()->{
                    MxSharedPreferences.putSpString(activity(), Key.TS_MultiLoginTimestamp.toString() + '_' + tsApi.getUserAccount(), new Date().getTime() + "");
                    checkPaBlackList();
                    return Unit.INSTANCE;
                });
            }
        }).fail(e -> {
            e.printStackTrace();
            LOGGER_TS.error("TS checkMultiLogin Fail: {}", e.getMessage());
            activityCall(()->{
                TSErrorUtil.onTaskFailure(TSApiFailure.TSApiCheckMultiLogin, e, false, true);
                TSMainActivity tsMainActivity = activity();
                // On failure the activity is asked to run the multi-login check again through
                // reCheckMultiLogin.
                if (tsMainActivity != null) tsMainActivity.reCheckMultiLogin();
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Queries the blacklist endpoint. A failure is logged and reported with the TSApiPaBlackList
     * tag.
     */
    public void checkPaBlackList() {
        tsApi.checkPaBlackList().done(m -> m.second.getResult().booleanValue()).fail(e -> {
            LOGGER_TS.error("TS checkPaBlackList Fail: {}", e.getMessage());
            TSErrorUtil.onTaskFailure(TSApiFailure.TSApiPaBlackList, e, false, true);
        });
    }
}
