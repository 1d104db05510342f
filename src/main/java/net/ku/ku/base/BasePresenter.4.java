package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.CheckDepositRecordDetailExistReq;
import net.ku.ku.data.api.request.CheckProtectCodeCellPhoneOverLimitReq;
import net.ku.ku.data.api.request.CreateOrderReq;
import net.ku.ku.data.api.request.GetImageDataReq;
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq;
import net.ku.ku.data.api.request.GetOrderReq;
import net.ku.ku.data.api.request.MemberAdditionallyVerifyUploadReq;
import net.ku.ku.data.api.request.ResetOTPReq;
import net.ku.ku.data.api.request.TradeReq;
import net.ku.ku.data.api.request.UpdateAccountInfoReq;
import net.ku.ku.data.api.request.UpdateCaptchaTextReq;
import net.ku.ku.data.api.request.UpdateMemberWalletReq;
import net.ku.ku.data.api.request.UpdateOTPReq;
import net.ku.ku.data.api.request.UpdateSelectedAccountNumberReq;
import net.ku.ku.data.api.request.UpdateSelectedPhoneNumberReq;
import net.ku.ku.data.api.request.UploadFilesReq;
import net.ku.ku.data.api.request.VerifyCryptoCurrencyWalletExistReq;
import net.ku.ku.data.api.response.CheckDepositRecordDetailExistResp;
import net.ku.ku.data.api.response.CheckProtectCodeCellPhoneOverLimitResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetImageDataResp;
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp;
import net.ku.ku.data.api.response.GetInstantTransferSettingResp;
import net.ku.ku.data.api.response.GetMemberDepositLogRebateByTransactionNumberResp;
import net.ku.ku.data.api.response.MemberAdditionallyVerifyUploadResp;
import net.ku.ku.data.api.response.OrderResp;
import net.ku.ku.data.api.response.TradeRespKt;
import net.ku.ku.data.api.response.UploadFilesResp;
import net.ku.ku.data.api.response.VerifyCaptchaMemberTransferReq;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.value.Key;

import org.jdeferred2.DeferredCallable;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * Groups the endpoint calls into nested classes that share one BaseModel. Each call returns a
 * jdeferred Promise that resolves to a Pair of ErrorResp and the typed response.
 */
public abstract class BasePresenter implements BaseContract.Presenter {
    private String languageCode;
    public BaseModel baseModel = new BaseModel();

    /**
     * Wraps order, OTP, account and instant-transfer endpoints. Each method builds a Callable and
     * hands it to its own DeferredManager, so the request runs on the JobManager service, not on
     * the caller's thread.
     */
    public static class ApiPolling {
        final BaseModel baseModel;
        /**
         * Each nested class creates its own manager, but all of them take their executor from
         * JobManager.INSTANCE.getService(). Building one of these classes before JobManager is
         * ready hands the manager whatever getService() returns at that moment.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiPolling(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<OrderResp>>, Throwable, Void> ApiGetOrder(GetOrderReq req) {
            Callable<Pair<ErrorResp, DataResp<OrderResp>>> callable = () -> {
                // The token is read inside the callable, so it is read when the job runs, not when
                // the method is called. A token saved between the call and the run is the one that
                // gets sent.
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The string resource ID identifies the endpoint. It reaches urlDate later as
                // request.urlID.
                var apiRequest = new ApiRequest<>(R.string.ApiGetOrder, req, token);

                // The lambda gets the ApiRequest back as its argument and must build the URL and
                // body from that object. If it used the outer req and token instead, those values
                // could differ from what cacheOrFunc was given.
                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    // The anonymous TypeToken subclass keeps the full generic type
                    // DataResp<OrderResp> at runtime. A plain DataResp.class would lose OrderResp
                    // to erasure, and Gson could not build the inner object.
                    final Type type = new TypeToken<DataResp<OrderResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiResetOTP(ResetOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiResetOTP, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateOTP(UpdateOTPReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateOTP, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<OrderResp>>, Throwable, Void> ApiCreateOrder(CreateOrderReq req) {
            Callable<Pair<ErrorResp, DataResp<OrderResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiCreateOrder, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<OrderResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateAccountInfo(UpdateAccountInfoReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateAccountInfo, req, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Takes no request object. The ApiRequest is built with a null body, so getJson receives
         * null.
         */
        public Promise<Pair<ErrorResp, DataResp<GetInstantTransferSettingResp>>, Throwable, Void> ApiGetInstantTransferSetting() {
            Callable<Pair<ErrorResp, DataResp<GetInstantTransferSettingResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // The request object is null here. Any change to getJson must keep handling a null
                // argument.
                var apiRequest = new ApiRequest<>(R.string.ApiGetInstantTransferSetting, null, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetInstantTransferSettingResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateSelectedAccountNumber(UpdateSelectedAccountNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateSelectedAccountNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The payload is a list, so the TypeToken has to spell out
         * List<GetInstantTransferBankRuleResp>. Without it the elements would not be typed as
         * GetInstantTransferBankRuleResp.
         */
        public Promise<Pair<ErrorResp, DataResp<List<GetInstantTransferBankRuleResp>>>, Throwable, Void> ApiGetInstantTransferBankRule() {
            Callable<Pair<ErrorResp, DataResp<List<GetInstantTransferBankRuleResp>>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetInstantTransferBankRule, null, token);
                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<List<GetInstantTransferBankRuleResp>>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateSelectedPhoneNumber(UpdateSelectedPhoneNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateSelectedPhoneNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiUpdateCaptchaText(UpdateCaptchaTextReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateCaptchaText, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>, Throwable, Void> ApiGetMemberDepositLogRebateByTransactionNumber(GetMemberDepositLogRebateByTransactionNumberReq req) {
            Callable<Pair<ErrorResp, DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetMemberDepositLogRebateByTransactionNumber, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetMemberDepositLogRebateByTransactionNumberResp>>() {}.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Uses the same request type as the rebate lookup above, but the response is
         * DataMessageResp itself, not wrapped in DataResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberDepositLogRebateTransferred(GetMemberDepositLogRebateByTransactionNumberReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberDepositLogRebateTransferred, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    // A plain Class is enough here because DataMessageResp is not a generic
                    // wrapper. Switching this to a DataResp type would change the Pair's second
                    // type and every caller with it.
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Wraps the wallet-log, image-data and deposit-record endpoints. It follows the same pattern:
     * the token is read when the job runs, and the work runs on the JobManager executor.
     */
    public static class ApiTransactionRecords {
        final BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiTransactionRecords(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * TradeRespKt is parsed directly from the body, not inside DataResp, so it is passed as a
         * Class.
         */
        public Promise<Pair<ErrorResp, TradeRespKt>, Throwable, Void> ApiGetMemberWalletSumLogByCondition(TradeReq req) {
            Callable<Pair<ErrorResp, TradeRespKt>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetMemberWalletSumLogByCondition, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, TradeRespKt.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberWalletSumLogShowForMember(UpdateMemberWalletReq req) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiUpdateMemberWalletSumLogShowForMember, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetImageDataResp>>, Throwable, Void> ApiGetImageData(GetImageDataReq req) {
            Callable<Pair<ErrorResp, DataResp<GetImageDataResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiGetImageData, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<GetImageDataResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CheckDepositRecordDetailExistResp>>, Throwable, Void> ApiCheckDepositRecordDetailExist(CheckDepositRecordDetailExistReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckDepositRecordDetailExistResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiCheckDepositRecordDetailExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    String urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<CheckDepositRecordDetailExistResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Wraps the upload endpoints. ApiUploadFiles is the only method here that reports progress.
     */
    public static class ApiUpload {
        final BaseModel baseModel;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiUpload(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        /**
         * The third Promise type is Integer, not Void, because this call sends progress through
         * notify. Callers attach progress listeners to read it.
         */
        public Promise<Pair<ErrorResp, DataResp<List<UploadFilesResp>>>, Throwable, Integer> ApiUploadFiles(UploadFilesReq req) {
            // A DeferredCallable is used instead of a lambda Callable because only a
            // DeferredCallable has notify() to publish progress.
            return deferredManager.when(new DeferredCallable<Pair<ErrorResp, DataResp<List<UploadFilesResp>>>, Integer>() {
                @Override
                public Pair<ErrorResp, DataResp<List<UploadFilesResp>>> call() throws Exception {
                    // progress is reported as a percentage
                    notify(50);
                    var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                    var apiRequest = new ApiRequest<>(R.string.ApiUploadFiles, req, token);
                    // Reported after the token read and request build, before cacheOrFunc runs.
                    notify(60);
                    return cacheOrFunc(apiRequest, (request) -> {
                        var urlStr = urlDate(request.urlID);
                        var json = baseModel.getJson(request.requestObj);
                        final Type type = new TypeToken<DataResp<List<UploadFilesResp>>>() {
                        }.getType();
                        // Reported just before the POST starts. If cacheOrFunc does not run the
                        // lambda, this value is never sent.
                        notify(80);
                        return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                    });
                }
            });
        }

        /**
         * This upload uses a plain Callable, so its Promise carries no progress (Void).
         */
        public Promise<Pair<ErrorResp, DataResp<MemberAdditionallyVerifyUploadResp>>, Throwable, Void> ApiMemberAdditionallyVerifyUpload(MemberAdditionallyVerifyUploadReq req) {
            Callable<Pair<ErrorResp, DataResp<MemberAdditionallyVerifyUploadResp>>> callable = () -> {
                var token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiMemberAdditionallyVerifyUpload, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<MemberAdditionallyVerifyUploadResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }
    }

    /**
     * Wraps verification endpoints. languageCode is fixed when this class is built and is not
     * reread for each call.
     */
    public static class ApiVerify {
        final BaseModel baseModel;
        final String languageCode;
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

        public ApiVerify(BaseModel baseModel, String languageCode) {
            this.baseModel = baseModel;
            this.languageCode = languageCode;
        }

        /**
         * This call sends no token, so it can be made without a stored login.
         */
        public Promise<Pair<ErrorResp, DataResp<CheckProtectCodeCellPhoneOverLimitResp>>, Throwable, Void> ApiCheckProtectCodeCellPhoneOverLimit(CheckProtectCodeCellPhoneOverLimitReq req) {
            Callable<Pair<ErrorResp, DataResp<CheckProtectCodeCellPhoneOverLimitResp>>> callable = () -> {
                // sent without a token
                var apiRequest = new ApiRequest<>(R.string.ApiCheckProtectCodeCellPhoneOverLimit, req, null);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<CheckProtectCodeCellPhoneOverLimitResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The response is wrapped in DataResp, unlike ApiVerifyCaptchaMemberTransfer below, which
         * returns DataMessageResp directly.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiVerifyCryptoCurrencyWalletExist(VerifyCryptoCurrencyWalletExistReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyCryptoCurrencyWalletExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * The response is parsed as a bare DataMessageResp, not inside DataResp.
         */
        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiVerifyCaptchaMemberTransfer(VerifyCaptchaMemberTransferReq req) {
            // This writes the language code into the caller's request object at call time, before
            // the job is queued. The caller's req is changed even if the promise later fails. It
            // also overwrites any language code the caller set.
            req.setLanguageCode(languageCode);
            // Only the token is read later, when the job runs. The language code has already been
            // set on req at this point.
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyCaptchaMemberTransfer, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, DataMessageResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        /**
         * Takes the same request type as ApiVerifyCryptoCurrencyWalletExist and gives the same
         * response shape. Only the endpoint resource ID differs.
         */
        public Promise<Pair<ErrorResp, DataResp<DataMessageResp>>, Throwable, Void> ApiVerifyRCoinWalletExist(VerifyCryptoCurrencyWalletExistReq req) {
            Callable<Pair<ErrorResp, DataResp<DataMessageResp>>> callable = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                var apiRequest = new ApiRequest<>(R.string.ApiVerifyRCoinWalletExist, req, token);

                return cacheOrFunc(apiRequest, (request) -> {
                    var urlStr = urlDate(request.urlID);
                    var json = baseModel.getJson(request.requestObj);
                    final Type type = new TypeToken<DataResp<DataMessageResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(urlStr, json, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

    }
}
