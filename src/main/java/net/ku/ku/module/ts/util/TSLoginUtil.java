/*
 * Logs the user into the TS sport platform in a fixed order: it fetches forward game info, then
 * calls the login API with it, then moves main-account points to the platform. Each step starts
 * only from the success callback of the one before. Outcomes are stored in shared preferences: the
 * user account key and the verify key are written on success and set to "" on failure. The
 * listener, which may be null, receives failure messages, login success and balance refreshes.
 */
package net.ku.ku.module.ts.util;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.GetForwardGameInfoReq;
import net.ku.ku.data.api.request.PlatformTransferReq;
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp;
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp;
import net.ku.ku.module.lg.data.GetForwardGameInfoResp;
import net.ku.ku.module.ts.presenter.TSApi;
import net.ku.ku.module.ts.value.TSApiFailure;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.ApiFailure;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Game;
import net.ku.ku.value.StatusCode;

public class TSLoginUtil {
    /**
     * May be null; every callback checks it before use.
     */
    private TSLoginListener listener;
    private TSApi tsApi;

    /**
     * LoginFail gets a null StatusCode unless the server returned an error object.
     */
    public interface TSLoginListener {
        void updateBalance();
        void LoginSuccess();
        void LoginFail(String msg, StatusCode code);
    }

    public TSLoginUtil(TSLoginListener listener) {
        this.listener = listener;
        tsApi = TSApi.newInstance();
    }

    public void getForwradGameInfo() {
        GetForwardGameInfoReq getForwardGameInfoReq = new GetForwardGameInfoReq(Game.TS_Sport.getPlatform().getGameType(), Game.TS_Sport.getSubGameType());
        tsApi.KUApiGetForwradGameInfo(getForwardGameInfoReq).done(result -> {
            // first (an error) and second (a response) are checked independently, so if both are
            // non-null both branches run.
            if (result.first != null) {
                MxSharedPreferences.putSpString(AppApplication.applicationContext,
                        AppApplication.applicationContext.getString(R.string.ts_key_user_account),
                        "");
                StatusCode statusCode = StatusCode.getEnum(result.first.getError().getCode());
                if (listener != null) {
                    listener.LoginFail(result.first.getError().getMessage(), statusCode);
                }
            }
            if (result.second != null) {
                GetForwardGameInfoResp resp = result.second.getData();
                // Only line types 1 and 2 continue to login; null or any other value is reported
                // as a failure with no status code.
                if (resp.getLineType() == null || (resp.getLineType() != 1 && resp.getLineType() != 2)) {
                    if (listener != null) {
                        listener.LoginFail(AppApplication.applicationContext.getString(R.string.ts_login_fail), null);
                    }
                    Constant.LOGGER_TS.error("KSApiGetForwradGameInfo Fail LinType: {}", resp.getLineType());
                } else {
                    // Passed on as a string; it becomes "true" only for category 1 together with
                    // line type 2, for example category 1 and line type 1 stays "false".
                    String isCodePassword = "false";
                    if (result.second.getData().getCategory() != null && result.second.getData().getCategory() == 1
                            && result.second.getData().getLineType() == 2) {
                        isCodePassword = "true";
                    }
                    loginApp(result.second.getData(), isCodePassword);
                    MxSharedPreferences.putSpString(AppApplication.applicationContext,
                            AppApplication.applicationContext.getString(R.string.ts_key_user_account),
                            result.second.getData().getGameAccountID());
                    tsApi.setLanageCode(result.second.getData().getLanguageCode());
                }
            }
        }).fail(err -> {
            Constant.LOGGER_TS.error("KSApiGetForwradGameInfo Fail: {}", err.getMessage());
            MxSharedPreferences.putSpString(AppApplication.applicationContext,
                    AppApplication.applicationContext.getString(R.string.ts_key_user_account),
                    "");
            if (listener != null) {
                // The message is the timeout text, then "#", then the API failure code, so the
                // failing call can be identified.
                String message = AppApplication.applicationContext.getString(R.string.dialog_api_timeout)
                        + "#" + ApiFailure.ApiGetForwardGameInfo.getCode();
                listener.LoginFail(message, null);
            }
        });
    }

    private void loginApp(GetForwardGameInfoResp data, String isCodePassword) {
        tsApi.TSApiLoginApp(data, isCodePassword).done(segment -> {
            // A null or empty segment counts as a failed login and clears the stored verify value.
            if (segment == null || segment.isEmpty()) {
                MxSharedPreferences.putSpString(AppApplication.applicationContext,
                        AppApplication.applicationContext.getString(R.string.ts_key_verify), "");
                if (listener != null) {
                    listener.LoginFail(AppApplication.applicationContext.getString(R.string.ts_login_fail), null);
                }
            } else {
                // Quote characters are stripped before storing, so a segment "\"abc\"" is saved as
                // abc.
                MxSharedPreferences.putSpString(AppApplication.applicationContext,
                        AppApplication.applicationContext.getString(R.string.ts_key_verify), segment.replace("\"", ""));

                MxSharedPreferences.putSpInt(AppApplication.applicationContext,
                        AppApplication.applicationContext.getString(R.string.ts_key_is_mute),
                        data.getIsMute());

                if (listener != null) {
                    listener.LoginSuccess();
                }

                // The point transfer starts only after LoginSuccess has been delivered.
                transferPointToTS();
            }
        }).fail(err -> {
            Constant.LOGGER_TS.error("TSApiLoginApp Fail: {}", err.getMessage());
            MxSharedPreferences.putSpString(AppApplication.applicationContext,
                    AppApplication.applicationContext.getString(R.string.ts_key_verify), "");
            if (listener != null) {
                String message = AppApplication.applicationContext.getString(R.string.dialog_api_timeout)
                        + "#" + TSApiFailure.TSApiLoginApp;
                listener.LoginFail(message, null);
            }
        });
    }

    private void transferPointToTS() {
        // Both cached settings must allow the transfer; the code dereferences them without a null
        // check.
        GetPlatformTransferSettingByGameAccountIDResp resp = KuCache.getInstance().getPlatformTransferSetting();
        GetPlatformTransferMainSettingResp mainResp = KuCache.getInstance().getPlatformTransferMainSetting();
        if (resp.getGameI() && mainResp.getGameI()) {
            // The transfer request carries the cached main account balance.
            PlatformTransferReq transferReq = new PlatformTransferReq("Member", Game.TS_Sport.getPlatform().getGameType(), KuCache.getInstance().getMainAccountBalance());
            // updateBalance fires whether the transfer succeeds or fails, so the shown balance is
            // refreshed either way.
            tsApi.KUApiTransferGamePoint(transferReq).done(transferRes -> {
                if (listener != null) {
                    listener.updateBalance();
                }
            }).fail(transferErr -> {
                if (listener != null) {
                    listener.updateBalance();
                }
            });
        }
    }
}
