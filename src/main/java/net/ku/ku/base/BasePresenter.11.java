package net.ku.ku.base;
import android.os.Message;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.BankCodeInfoListReq;
import net.ku.ku.data.api.request.BulletinLoginReq;
import net.ku.ku.data.api.request.BulletinReq;
import net.ku.ku.data.api.request.GetBranchInfoByBankBranchIDReq;
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq;
import net.ku.ku.data.api.request.GetVerifyModeReq;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.response.BankCodeInfoListResp;
import net.ku.ku.data.api.response.BulletinResp;
import net.ku.ku.data.api.response.CheckClientIPAddressIsAllowAccessResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAmountDisplayMemberGlobalDepositSettingResp;
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp;
import net.ku.ku.data.api.response.GetBranchInfoResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigImmediatelyResp;
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp;
import net.ku.ku.data.api.response.GetDigitalPlatformListResp;
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt;
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp;
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp;
import net.ku.ku.data.api.response.MemberCashFlowLimitResp;
import net.ku.ku.data.api.response.MemberSignInResp;
import net.ku.ku.data.api.response.MemberSignOutResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.MeasureUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

/**
 * Base for presenters. It holds the models and language code that the nested Api* helpers are
 * built from.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    private String languageCode;

    public BaseModel baseModel = new BaseModel();

    /**
     * Second model, used only by ApiAuthorize for sign-in. It is not set here, so it stays null
     * until something assigns it.
     */
    public BaseModel baseModel4TP;

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// 各 class 的 Request 處理////////////////////////

    public static class ApiAuthorize {

        final BaseModel baseModel;
        final BaseModel baseModel4TP;
        final String languageCode;
        /**
         * Each helper instance makes its own manager over the shared JobManager service, so work
         * from all helpers lands on the same executor.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiAuthorize(BaseModel baseModel, String languageCode, BaseModel baseModel4TP) {
            this.baseModel = baseModel;
            this.languageCode = languageCode;
            this.baseModel4TP = baseModel4TP;
        }

        /**
         * Sends the current token and keeps only the error half of the response pair. A caller
         * sees success as whatever error value the request leaves in first; the DataMessageResp
         * body is dropped.
         */
        public Promise<ErrorResp, Throwable, Void> ApiKPTK() {
            return deferredManager.when(() -> {
                // The token is read inside the task, not when the promise is created, so a token
                // stored before the task runs is the one that gets sent.
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiKPTK, null, token);
                Pair<ErrorResp, DataMessageResp> resp = cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPostTimer2DefaultResponse(url, jsonRequest, req.token, DataMessageResp.class);
                });
                return resp.first;
            });
        }

        /**
         * 會員登入
         *
         * @param request 帳號密碼
         */
        public Promise<Pair<ErrorResp, MemberSignInResp>, Throwable, Void> ApiMemberSignIn(MemberSignInReq request) {
            // Logs the background flag before any state changes, so the log shows which branch
            // below was taken.
            Constant.LOGGER.info("ApiMemberSignIn isAppOnBackground:{}", AppApplication.isAppOnBackground.get());
            // 不在背景時, 登入須將 PauseTime 歸零
            if (!AppApplication.isAppOnBackground.get()) {
                MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.PauseTime.toString(), 0L);
            }
            // Screen size and language are filled into the caller's request object inside the
            // task. The caller's instance is changed, not a copy.
            return deferredManager.when(() -> {
                String screenResolution = MeasureUtil.getRealDisplaySizePx(AppApplication.applicationContext);
                request.setScreenResolution(screenResolution);
                request.setLanguageCode(languageCode);
                // This is the only call here built with the extra numeric arguments; the others
                // pass just the ID, body and token.
                ApiRequest<MemberSignInReq> api = new ApiRequest<>(R.string.ApiMemberSignIn, request, 300, 1500L);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    // Sign-in goes through baseModel4TP, not baseModel. A null baseModel4TP passed
                    // to the constructor fails here, inside the task, and rejects the promise.
                    String jsonRequest = baseModel4TP.getJson(req.requestObj);
                    return baseModel4TP.doPost2DefaultResponse(url, jsonRequest, req.token, MemberSignInResp.class);
                });
            }).then((DonePipe<Pair<ErrorResp, MemberSignInResp>, Pair<ErrorResp, MemberSignInResp>, Throwable, Void>) result -> {
                // Stored session values are replaced only when a response body exists. A failed
                // sign-in leaves the previous token, account and AID in place.
                if (result.second != null) {
                    // refresh token
                    long refreshTime = System.currentTimeMillis();
                    // The start time is written before the new token, so its stored value is never
                    // older than the token it goes with.
                    MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.TokenStartTime.toString(), refreshTime);
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.Token.toString(), result.second.getData().getToken());
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.RealAccount.toString(), result.second.getData().getAccountID());
                    MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.AID.toString(), result.second.getData().getAID());
                    Constant.LOGGER.info("update token, AID");
                    // 手機號碼快取
                    KuCache.getInstance().tag().put(R.string.CellPhoneKey, result.second.getData().getCellPhone());
                    // 通知 RS 服務
                    KURs kuRs = KURs.getInstance(AppApplication.applicationContext);
                    // The RS service is told only after the new token and IDs are stored, so any
                    // handling of this message reads the updated values.
                    kuRs.sendToServiceMessage(Message.obtain(null, 217));
                }
                // An already resolved DeferredObject passes the result on without new async work.
                return new DeferredObject<Pair<ErrorResp, MemberSignInResp>, Throwable, Void>().resolve(result);
            });
        }


        /**
         * 會員存活
         */
        public Promise<ErrorResp, Throwable, Void> ApiMemberIsAlive() {
            // Like ApiKPTK, only the error half is returned; the DataMessageResp body is dropped.
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiMemberIsAlive, null, token);
                Pair<ErrorResp, DataMessageResp> resp = cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPostTimer2DefaultResponse(url, jsonRequest, req.token, DataMessageResp.class);
                });
                return resp.first;
            });
        }

        /**
         * 會員登出
         *
         */
        public Promise<Pair<ErrorResp, MemberSignOutResp>, Throwable, Void> ApiMemberSignOut() {
            // Sends the stored token. It does not clear the token or other stored session values
            // itself.
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiMemberSignOut, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, MemberSignOutResp.class);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetCompetenceAppConfigResp>>, Throwable, Void> ApiGetCompetenceAppConfig() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiGetCompetenceAppConfig, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    // The anonymous TypeToken subclass keeps the full generic type, DataResp of
                    // the config, which a plain class literal would lose to erasure during Gson
                    // parsing.
                    Type t = new TypeToken<DataResp<GetCompetenceAppConfigResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }


        /**
         * Same request shape as ApiGetCompetenceAppConfig, with a different endpoint ID and result
         * type.
         */
        public Promise<Pair<ErrorResp, DataResp<GetCompetenceAppConfigImmediatelyResp>>, Throwable, Void> ApiGetCompetenceAppConfigImmediately() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<String> api = new ApiRequest<>(R.string.ApiGetCompetenceAppConfigImmediately, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetCompetenceAppConfigImmediatelyResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
    }


    /**
     * Wraps shared lookups. Every call goes through the single baseModel given to the constructor.
     */
    public static class ApiCommon {

        final BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiCommon(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * 取得銀行代碼
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, Throwable, Void>
        ApiGetWithdrawalBankCodeInfoList(BankCodeInfoListReq request) {
            // The request object is serialized as given. A null request becomes a null body in the
            // same way as the calls that pass null explicitly.
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BankCodeInfoListReq> api = new ApiRequest<>(R.string.ApiGetWithdrawalBankCodeInfoList, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<BankCodeInfoListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 檢查 IP 是否被拒絕服務
         *
         */
        public Promise<Pair<ErrorResp, DataResp<CheckClientIPAddressIsAllowAccessResp>>, Throwable, Void> ApiCheckClientIPAddressIsAllowAccess() {
            return deferredManager.when(() -> {
                // Built with only the endpoint ID, so no stored token is sent; this check is meant
                // to work before sign-in.
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiCheckClientIPAddressIsAllowAccess);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<CheckClientIPAddressIsAllowAccessResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得會員現金流存款層級
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<MemberCashFlowLimitResp>>>, Throwable, Void> ApiGetMemberGlobalDepositLevelTypeSettingByLevelType() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<MemberCashFlowLimitResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得會員現金流提款層級
         *
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, Throwable, Void> ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /**
         * 取得驗證身份顯示方式
         *
         */
        public Promise<Pair<ErrorResp, DataResp<Integer>>, Throwable, Void> ApiGetVerifyMode(GetVerifyModeReq request) {
            return deferredManager.when(() -> {
                // The token is passed as null on purpose, so verify mode can be fetched with no
                // signed-in session.
                ApiRequest<GetVerifyModeReq> api = new ApiRequest<>(R.string.ApiGetVerifyMode, request, null);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    // The data is a plain Integer mode value, wrapped in DataResp like the other
                    // calls.
                    Type t = new TypeToken<DataResp<Integer>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /***
         * 取得銀行分行資訊
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetBranchInfoResp>>>, Throwable, Void> ApiGetBranchInfoByBankBranchID(GetBranchInfoByBankBranchIDReq request) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetBranchInfoByBankBranchIDReq> api = new ApiRequest<>(R.string.ApiGetBranchInfoByBankBranchID, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetBranchInfoResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
        /**
         * 取得交易紀錄上傳設定
         *
         */
        public Promise<Pair<ErrorResp, DataResp<GetTransactionRecordUploadSettingResp>>, Throwable, Void> ApiGetTransactionRecordUploadSetting() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetTransactionRecordUploadSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetTransactionRecordUploadSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        /***
         * 取得BankAccount長度
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetBankAccountLengthSettingResp>>>, Throwable, Void> ApiGetBankAccountLengthSetting() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetBankAccountLengthSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetBankAccountLengthSettingResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiGetShareAppDownloadUrl() {
            return deferredManager.when(() -> {
                // No token argument here either, so the download link can be fetched without
                // signing in.
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetShareAppDownloadUrl, null);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetDigitalPlatformListResp>>>, Throwable, Void> ApiGetDigitalPlatformList() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetDigitalPlatformList, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetDigitalPlatformListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>, Throwable, Void> ApiGetAmountDisplayMemberGlobalDepositSetting() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> api = new ApiRequest<>(R.string.ApiGetAmountDisplayMemberGlobalDepositSetting, null, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, Throwable, Void> ApiGetMemberPersonalSetting(GetMemberPersonalSettingReq request) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberPersonalSettingReq> api = new ApiRequest<>(R.string.ApiGetMemberPersonalSetting, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    Type t = new TypeToken<DataResp<GetMemberPersonalSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, t);
                });
            });
        }
    }

    /**
     * Wraps bulletin calls. Unlike the other helpers, baseModel here is not final and can be
     * reassigned after construction.
     */
    public static class ApiAnnouncement {
        BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiAnnouncement(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /***
         * 取得待公布消息列表(指定分類+會員存續)
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetRevealableNewsByCondition(BulletinReq request) {
            // Uses the stored token, so the list depends on the signed-in member; the
            // multiple-category variant below works the same way.
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BulletinReq> api = new ApiRequest<>(R.string.ApiGetRevealableNewsByCondition, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }

        /***
         * 取得重要優先的會員訊息列表且未登入
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetImportantNewsWithoutLogin(BulletinLoginReq request) {
            return deferredManager.when(() -> {
                // Sent without a token, for use before sign-in, with the login-style request body.
                ApiRequest<BulletinLoginReq> api = new ApiRequest<>(R.string.ApiGetImportantNewsWithoutLogin, request);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }

        /***
         * 取得待公布消息列表(多重分類+會員存續)
         */
        public Promise<Pair<ErrorResp, BulletinResp>, Throwable, Void> ApiGetRevealableNewsByMultipleCondition(BulletinReq request) {
            // Same as ApiGetRevealableNewsByCondition, with a different endpoint ID. The same
            // BulletinReq type carries several categories.
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<BulletinReq> api = new ApiRequest<>(R.string.ApiGetRevealableNewsByMultipleCondition, request, token);
                return cacheOrFunc(api, req -> {
                    String url = urlDate(req.urlID);
                    String jsonRequest = baseModel.getJson(req.requestObj);
                    return baseModel.doPost2DefaultResponse(url, jsonRequest, req.token, BulletinResp.class);
                });
            });
        }
    }
}
