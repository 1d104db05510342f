package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.CheckAccountReq;
import net.ku.ku.data.api.request.CheckPlatformTransactionMaintainSettingEnableReq;
import net.ku.ku.data.api.request.CreateCardPayLogReq;
import net.ku.ku.data.api.request.GetBalanceReq;
import net.ku.ku.data.api.request.GetForwardGameInfoReq;
import net.ku.ku.data.api.request.GetForwardGameUrlReq;
import net.ku.ku.data.api.request.GetForwardLobbyGameUrlReq;
import net.ku.ku.data.api.request.GetForwardTSOnliveUrlReq;
import net.ku.ku.data.api.request.GetGameListReq;
import net.ku.ku.data.api.request.VerifyLobbyProtectCodeReq;
import net.ku.ku.data.api.request.VerifyLobbyProtectCypherReq;
import net.ku.ku.data.api.response.BlackListResp;
import net.ku.ku.data.api.response.CreateCardPayLogResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAllPlatformAccessRuleResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetForwardGameUrlResp;
import net.ku.ku.data.api.response.GetForwardLobbyGameUrlResp;
import net.ku.ku.data.api.response.GetGameEventDataListResp;
import net.ku.ku.data.api.response.GetGameListResp;
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberDepositInfoResp;
import net.ku.ku.data.api.response.GetPaymentResItem;
import net.ku.ku.data.api.response.GetPlatformCinemaAccessSettingGetAllResp;
import net.ku.ku.data.api.response.GetPlatformEntranceTypeEnableResp;
import net.ku.ku.data.api.response.GetPlatformMaintainSettingNowResp;
import net.ku.ku.data.api.response.GetShowDrawPageCategoryResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.lg.data.GetForwardGameInfoResp;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Base for presenters. It holds one BaseModel, and the nested Api* helpers below take a model in
 * their constructor. Passing this field in lets a presenter and its helpers share one model.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    /**
     * Public and assigned at construction. Subclasses and helper constructors can read it before
     * any of the presenter's own setup runs.
     */
    public BaseModel baseModel = new BaseModel();

    /**
     * Event-related endpoints. Every method here and in the sibling helpers follows one pattern.
     * The deferred task reads the token, builds an ApiRequest, and hands it to cacheOrFunc with a
     * lambda that performs the POST.
     */
    public static class ApiEvents {
        /**
         * Each helper instance builds its own DeferredManager on JobManager's executor. All
         * request work therefore runs on that executor, not on the caller's thread.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiEvents(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Resolves with a Pair of ErrorResp and the typed response. A Throwable thrown inside the
         * task becomes the promise's failure value.
         */
        public Promise<Pair<ErrorResp, GetGiftEventSettingByAccountIDResp>, Throwable, Void> ApiGetGiftEventSettingByAccountID() {
            return deferredManager.when(() -> {
                // The token is read inside the task, not when the method is called. A token saved
                // between the call and execution is the one that gets sent.
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // A null request object means this endpoint is posted with no caller-supplied
                // parameters.
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetGiftEventSettingByAccountID, null, token), request -> {
                    // The lambda reads the URL id and the token from the ApiRequest it receives,
                    // not from the captured locals. Whatever cacheOrFunc passes in is what gets
                    // posted.
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // A plain Class literal is enough here because the response type has no
                    // generic parameters.
                    return baseModel.doPost2DefaultResponse(url, body, request.token, GetGiftEventSettingByAccountIDResp.class);
                });
            });
        }

        /**
         * 活動參加頁面設定取得
         */
        public Promise<Pair<ErrorResp, GetShowDrawPageCategoryResp>, Throwable, Void> ApiGetShowDrawPageCategory() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetShowDrawPageCategory, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, GetShowDrawPageCategoryResp.class);
                });
            });
        }
    }

    /**
     * Deposit and payment endpoints, with the same request pattern as ApiEvents.
     */
    public static class ApiDeposit {

        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiDeposit(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * 載入支付工具
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPaymentResItem>>>, Throwable, Void> ApiGetPayment(Map params, String paymentType) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPayment, params, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // The anonymous TypeToken subclass keeps the full generic type at runtime. A
                    // Class literal would lose List<GetPaymentResItem> to erasure, and Gson could
                    // not build the typed elements.
                    Type type = new TypeToken<DataResp<List<GetPaymentResItem>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 寫入卡片繳費紀錄
         */
        public Promise<Pair<ErrorResp, DataResp<CreateCardPayLogResp>>, Throwable, Void> ApiCreateCardPayLog(CreateCardPayLogReq createCardPayLogReq) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The caller's request object is placed in the ApiRequest and serialized by
                // getJson inside the lambda. Any change to it before the task runs is reflected in
                // the body.
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCreateCardPayLog, createCardPayLogReq, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateCardPayLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得入款狀態
         */
        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositInfoResp>>, Throwable, Void> ApiGetMemberDepositInfo() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberDepositInfo, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberDepositInfoResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }
    }

    /**
     * Game, platform and lobby endpoints, with the same request pattern as ApiEvents.
     */
    public static class ApiGame {
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiGame(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * 取得所有歸屬於大廳的遊戲平台
         */
        public Promise<Pair<ErrorResp, DataResp<GetGameListResp[]>>, Throwable, Void> ApiGetLobbyGames(GetGameListReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetLobbyGames, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // The array type inside DataResp is also carried through TypeToken. Gson needs
                    // the element class to build GetGameListResp entries.
                    Type type = new TypeToken<DataResp<GetGameListResp[]>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得黑名單資料
         */
        public Promise<Pair<ErrorResp, BlackListResp>, Throwable, Void> ApiGetBlackGameList() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetBlackGameList, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, BlackListResp.class);
                });
            });
        }

        /**
         * ApiGetForwardTSOnLiveUrl and ApiGetForwardVideoForumUrl share this response type. A
         * change to GetForwardGameUrlResp affects all three.
         */
        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardGameUrl(GetForwardGameUrlReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardGameUrl, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetGameEventDataListResp>>>, Throwable, Void> ApiGetGameEventDataList() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetGameEventDataList, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetGameEventDataListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardTSOnLiveUrl(String productId) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The bare productId is wrapped in GetForwardTSOnliveUrlReq, so the body is that
                // object's JSON, not the raw string.
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardTSOnLiveUrl, new GetForwardTSOnliveUrlReq(productId), token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetForwardLobbyGameUrlResp>>, Throwable, Void> ApiGetForwardLobbyGameUrl(GetForwardLobbyGameUrlReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardLobbyGameUrl, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardLobbyGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetForwardGameUrlResp>>, Throwable, Void> ApiGetForwardVideoForumUrl() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // No request object, so this endpoint gets no caller-supplied parameters.
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardVideoForumUrl, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetForwardGameUrlResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取得當前所有游戏平台維護時間
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformMaintainSettingNowResp>>>, Throwable, Void> ApiGetPlatformMaintainSettingNow() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformMaintainSettingNow, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformMaintainSettingNowResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * This overload and the one taking CheckAccountReq post to the same endpoint id and parse
         * the same response type. Only the serialized body differs. The overload is chosen by the
         * argument's static type, so a bare null argument would not compile as ambiguous.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiCheckAccount(GetBalanceReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckAccount, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * CheckAccountReq variant of ApiCheckAccount. The URL and response handling are identical
         * to the GetBalanceReq overload.
         */
        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiCheckAccount(CheckAccountReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckAccount, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<GetAnchorBalanceResp>>, Throwable, Void> ApiGetAnchorBalance() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetAnchorBalance, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetAnchorBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }


        /**
         * This and the two VerifyLobbyProtect methods parse into DataMessageResp directly, with no
         * DataResp wrapper. Their results are read differently from the DataResp-returning
         * methods.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiCheckPlatformTransactionMaintainSettingEnable(CheckPlatformTransactionMaintainSettingEnableReq requestObj) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckPlatformTransactionMaintainSettingEnable, requestObj, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }


        public Promise<Pair<ErrorResp, DataResp<GetForwardGameInfoResp>>, Throwable, Void> ApiGetForwardGameInfo(GetForwardGameInfoReq req) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetForwardGameInfo, req, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // The TypeToken is required for the same erasure reason as in the other
                    // DataResp calls.
                    Type type = new TypeToken<DataResp<GetForwardGameInfoResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });

            });
        }


        /**
         * 取 得 當 前 所 有 會 員 入 口 開 啟 狀 態
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformEntranceTypeEnableResp>>>, Throwable, Void> ApiGetPlatformEntranceTypeEnable() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformEntranceTypeEnable, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformEntranceTypeEnableResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 密 碼 驗 證
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyLobbyProtectCode(VerifyLobbyProtectCodeReq requestObj) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiVerifyLobbyProtectCode, requestObj, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }


        /**
         * 驗 證 密 碼
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyLobbyProtectCypher(VerifyLobbyProtectCypherReq verifyLobbyProtectCypherReq) {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiVerifyLobbyProtectCypher, verifyLobbyProtectCypherReq, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, body, request.token, DataMessageResp.class);
                });
            });
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformCinemaAccessSettingGetAllResp>>>, Throwable, Void> ApiGetPlatformCinemaAccessSettingGetAll() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetPlatformCinemaAccessSettingGetAll, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformCinemaAccessSettingGetAllResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }

        /**
         * 取 得 平 台 規 則 是 否 啟 動
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetAllPlatformAccessRuleResp>>>, Throwable, Void> ApiGetAllPlatformAccessRule() {
            return deferredManager.when(() -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The resource id passed here is R.string.GetAllPlatformAccessRule. The rest of
                // the flow matches the other list endpoints.
                return cacheOrFunc(new ApiRequest<>(R.string.GetAllPlatformAccessRule, null, token), request -> {
                    String url = BasePresenter.urlDate(request.urlID);
                    String body = baseModel.getJson(request.requestObj);
                    // A List element type needs TypeToken so each entry is built as
                    // GetAllPlatformAccessRuleResp.
                    Type type = new TypeToken<DataResp<List<GetAllPlatformAccessRuleResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, body, request.token, type);
                });
            });
        }
    }
}
