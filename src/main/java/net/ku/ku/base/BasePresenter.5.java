package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.CreateMemberFundTransferLogReq;
import net.ku.ku.data.api.request.CreateMessageReq;
import net.ku.ku.data.api.request.DeleteMemberFundTransferAccountListReq;
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq;
import net.ku.ku.data.api.request.GetMessageByAccountIDWithDeleteReq;
import net.ku.ku.data.api.request.GetPersonalMessageReq;
import net.ku.ku.data.api.request.GetPlatformTransactionLogReq;
import net.ku.ku.data.api.request.PlatformTransferReq;
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq;
import net.ku.ku.data.api.request.UpdateIDNumberReq;
import net.ku.ku.data.api.request.UpdateLoginOTPReq;
import net.ku.ku.data.api.request.UpdateRebatePayerAccountNameReq;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetMemberFundTransferAccountListByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateByTransactionNumberResp;
import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp;
import net.ku.ku.data.api.response.GetPersonalMessageResp;
import net.ku.ku.data.api.response.GetPlatformTransferGamesStatusResp;
import net.ku.ku.data.api.response.GetPlatformTransferMainSettingResp;
import net.ku.ku.data.api.response.GetPlatformTransferSettingByGameAccountIDResp;
import net.ku.ku.data.api.response.PlatformTransferResp;
import net.ku.ku.data.api.response.TransactionLogResp;
import net.ku.ku.data.api.response.TransferGamesListResp;
import net.ku.ku.data.api.response.UpdateMessageStatusResp;
import net.ku.ku.data.bean.MessageStatus;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Base for presenters. It holds the model used for most API calls, plus a second model,
 * baseModel4TP, which is never set here. Subclasses or callers must assign baseModel4TP before
 * building an ApiPlatformTransfer, or its transfer calls will fail with a null model.
 */
public abstract class BasePresenter implements BaseContract.Presenter {
    /**
     * Each presenter gets its own model instance. The nested API classes take a model through
     * their constructors rather than reading this field, so callers decide which model they share.
     */
    public BaseModel baseModel = new BaseModel();
    public BaseModel baseModel4TP;

    /**
     * Groups the withdrawal-rebate, payer-name, ID-number and login-OTP calls. Every method
     * follows the same steps: read the token, build an ApiRequest, pass it through cacheOrFunc,
     * and run the whole Callable on the JobManager service. No network work happens on the calling
     * thread.
     */
    public static class ApiPolling {
        /**
         * Promises from this manager run their callables on the executor supplied by JobManager.
         * That executor's threading decides whether calls can run in parallel. Done and fail
         * callbacks are not routed back to the main thread by anything shown here.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiPolling(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>, Throwable, Void>
        ApiGetMemberWithdrawalLogRebateByTransactionNumber(GetMemberWithdrawalLogRebateByTransactionNumberReq req) {
            // The token is read inside the callable, not when the method is called. A token saved
            // between scheduling and execution is therefore the one sent.
            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMemberWithdrawalLogRebateByTransactionNumberReq> request = new ApiRequest<>(R.string.ApiGetMemberWithdrawalLogRebateByTransactionNumber, req, token);
                // cacheOrFunc gets the request and a function that performs the real POST. The
                // lambda runs only when cacheOrFunc chooses to call it. Everything inside it,
                // including building the URL and the JSON, is skipped when that path is not taken.
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    // Gson needs a TypeToken subclass to keep the generic argument of DataResp.
                    // Passing DataResp.class alone would lose the inner type, and the payload
                    // would deserialize as generic maps.
                    Type type = new TypeToken<DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            // Any exception thrown inside the callable rejects the promise with that Throwable.
            // Server-side errors arrive through the ErrorResp half of the resolved Pair instead.
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void>
        ApiUpdateRebatePayerAccountName(UpdateRebatePayerAccountNameReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateRebatePayerAccountNameReq> request = new ApiRequest<>(R.string.ApiUpdateRebatePayerAccountName, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    // Unlike its siblings, this call expects a bare DataMessageResp with no
                    // DataResp wrapper, so a plain Class token is enough.
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void>
        ApiUpdateIDNumber(UpdateIDNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateIDNumberReq> request = new ApiRequest<>(R.string.ApiUpdateIDNumber, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void>
        ApiUpdateLoginOTP(UpdateLoginOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<UpdateLoginOTPReq> request = new ApiRequest<>(R.string.ApiUpdateLoginOTP, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Groups the platform point-transfer calls. The calls that move points (game point, all games
     * to main, one game's all points to main) go through baseModel4TP. The status, list, log and
     * setting calls go through baseModel. Passing a null baseModel4TP breaks only the transfer
     * calls, and only when they run.
     */
    public static class ApiPlatformTransfer {
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;
        final BaseModel baseModel4TP;

        public ApiPlatformTransfer(BaseModel baseModel, BaseModel baseModel4TP) {
            this.baseModel = baseModel;
            this.baseModel4TP = baseModel4TP;
        }

        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGamePoint(PlatformTransferReq req) {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<PlatformTransferReq> apiRequest = new ApiRequest<>(R.string.ApiTransferGamePoint, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    // Both serialization and POST use baseModel4TP, so the two stay consistent
                    // with the model chosen for transfers.
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGamesPointToMain() {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // There is no request body. A null requestObj is passed to getJson, and whatever
                // that produces is the body sent.
                ApiRequest<Object> req = new ApiRequest<>(R.string.ApiTransferGamesPointToMain, null, token);
                return cacheOrFunc(req, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<GetPlatformTransferGamesStatusResp>>>, Throwable, Void> ApiGetPlatformTransferGamesStatus() {
            Callable<Pair<ErrorResp, DataResp<List<GetPlatformTransferGamesStatusResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferGamesStatus, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<List<GetPlatformTransferGamesStatusResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<List<TransferGamesListResp>>>, Throwable, Void> ApiGetPlatformTransferRecordsGamesList() {
            Callable<Pair<ErrorResp, DataResp<List<TransferGamesListResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferRecordsGamesList, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<List<TransferGamesListResp>>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<TransactionLogResp>>, Throwable, Void> ApiGetPlatformTransactionLogByConditionSimple(GetPlatformTransactionLogReq req) {
            Callable<Pair<ErrorResp, DataResp<TransactionLogResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPlatformTransactionLogReq> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransactionLogByConditionSimple, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<TransactionLogResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> ApiTransferGameAllPointToMain(TransferGamesAllPointToMainReq req) {
            Callable<Pair<ErrorResp, DataResp<PlatformTransferResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<TransferGamesAllPointToMainReq> apiRequest = new ApiRequest<>(R.string.ApiTransferGameAllPointToMain, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel4TP.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<PlatformTransferResp>>() {
                    }.getType();
                    return baseModel4TP.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetPlatformTransferSettingByGameAccountIDResp>>, Throwable, Void> ApiGetPlatformTransferSettingByGameAccountID() {
            Callable<Pair<ErrorResp, DataResp<GetPlatformTransferSettingByGameAccountIDResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferSettingByGameAccountID, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPlatformTransferSettingByGameAccountIDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The settings object read from the server is sent back as the request body, so fields
         * changed on it by the caller are what get updated.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdatePlatformTransferSetting(GetPlatformTransferSettingByGameAccountIDResp resp) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPlatformTransferSettingByGameAccountIDResp> apiRequest = new ApiRequest<>(R.string.ApiUpdatePlatformTransferSetting, resp, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetPlatformTransferMainSettingResp>>, Throwable, Void> ApiGetPlatformTransferMainSetting() {
            Callable<Pair<ErrorResp, DataResp<GetPlatformTransferMainSettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetPlatformTransferMainSetting, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPlatformTransferMainSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Groups the personal-message calls: list, create, permission check, status update, unread
     * count, and listing with deleted items. All of them use baseModel.
     */
    public static class ApiMessage {
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        final BaseModel baseModel;

        public ApiMessage(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>, Throwable, Void> ApiGetMessages(GetPersonalMessageReq req) {
            Callable<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetPersonalMessageReq> request = new ApiRequest<>(R.string.ApiGetMessages, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPersonalMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The created message's result arrives as a string payload inside DataResp.
         */
        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void>
        ApiCreateMessage(CreateMessageReq req) {
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMessageReq> request = new ApiRequest<>(R.string.ApiCreateMessage, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The resolved Boolean sits inside DataResp. A null data field is possible and should not
         * be unboxed blindly.
         */
        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void>
        ApiCheckAllowNewMessage() {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiCheckAllowNewMessage, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The whole list is serialized as the body in one request. An empty list is still sent.
         */
        public Promise<Pair<ErrorResp, DataResp<UpdateMessageStatusResp>>, Throwable, Void> ApiUpdateMessageStatusByList(ArrayList<MessageStatus> req) {
            Callable<Pair<ErrorResp, DataResp<UpdateMessageStatusResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<ArrayList<MessageStatus>> apiRequest = new ApiRequest<>(R.string.ApiUpdateMessageStatusByList, req, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<UpdateMessageStatusResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The unread count comes back unwrapped, as a bare GetNotifyMessageUnreadCountResp, so a
         * Class token is used.
         */
        public Promise<Pair<ErrorResp, GetNotifyMessageUnreadCountResp>, Throwable, Void> ApiGetNotifyMessageUnreadCount() {
            Callable<Pair<ErrorResp, GetNotifyMessageUnreadCountResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> apiRequest = new ApiRequest<>(R.string.ApiGetNotifyMessageUnreadCount, null, token);
                return cacheOrFunc(apiRequest, (r) -> {
                    String url = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, r.token, GetNotifyMessageUnreadCountResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>, Throwable, Void> ApiGetMessageByAccountIDWithDelete(GetMessageByAccountIDWithDeleteReq req) {
            Callable<Pair<ErrorResp, DataResp<GetPersonalMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<GetMessageByAccountIDWithDeleteReq> request = new ApiRequest<>(R.string.ApiGetMessageByAccountIDWithDelete, req, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    Type type = new TypeToken<DataResp<GetPersonalMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Groups the member fund-transfer calls. The baseModel field here is not final, unlike in the
     * other groups, so it can be replaced after construction. Callables read it when they run.
     */
    public static class ApiMemberTransfer {

        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        BaseModel baseModel;

        public ApiMemberTransfer(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * Resolves with only the ErrorResp. A null result means the call reported no error, and
         * the DataMessageResp half is dropped.
         */
        public Promise<ErrorResp, Throwable, Void> ApiCreateMemberFundTransferLog(CreateMemberFundTransferLogReq req) {
            Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<CreateMemberFundTransferLogReq> request = new ApiRequest<>(R.string.ApiCreateMemberFundTransferLog, req, token);
                // The cast is needed because cacheOrFunc's result is used only for .first.
                // Removing the cast would break compilation of the Callable's return type.
                return (ErrorResp) cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Turns the response into a flag. With an error, the result is (error, null). Without one,
         * it is (null, true). A successful response therefore never yields false, and the server's
         * message content is discarded.
         */
        public Promise<Pair<ErrorResp, Boolean>, Throwable, Void> ApiCreateMemberFundTransferLogCheck() {
            Callable<Pair<ErrorResp, Boolean>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiCreateMemberFundTransferLogCheck, null, token);
                Pair<ErrorResp, DataMessageResp> pair = cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                });
                // This checks only for an ErrorResp. A null DataMessageResp with a null error
                // still counts as success.
                return pair.first != null ? new Pair<>(pair.first, null) : new Pair<>(null, true);
            };
            return deferredManager.when(callable);
        }

        /**
         * Same shape as ApiCreateMemberFundTransferLog: the promise resolves with the ErrorResp
         * alone, null on success.
         */
        public Promise<ErrorResp, Throwable, Void> ApiDeleteMemberFundTransferAccountList(DeleteMemberFundTransferAccountListReq req) {
            Callable<ErrorResp> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<DeleteMemberFundTransferAccountListReq> request = new ApiRequest<>(R.string.ApiDeleteMemberFundTransferAccountList, req, token);
                return (ErrorResp) cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, DataMessageResp.class);
                }).first;
            };
            return deferredManager.when(callable);
        }

        /**
         * Returns the account list response without a DataResp wrapper, so a Class token is used
         * instead of a TypeToken.
         */
        public Promise<Pair<ErrorResp, GetMemberFundTransferAccountListByAccountIDResp>, Throwable, Void> ApiGetMemberFundTransferAccountListByAccountID() {
            Callable<Pair<ErrorResp, GetMemberFundTransferAccountListByAccountIDResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                ApiRequest<Object> request = new ApiRequest<>(R.string.ApiGetMemberFundTransferAccountListByAccountID, null, token);
                return cacheOrFunc(request, (r) -> {
                    String urlDate = urlDate(r.urlID);
                    String json = baseModel.getJson(r.requestObj);
                    return baseModel.doPost2DefaultResponse(urlDate, json, r.token, GetMemberFundTransferAccountListByAccountIDResp.class);
                });
            };
            return deferredManager.when(callable);
        }
    }
}
