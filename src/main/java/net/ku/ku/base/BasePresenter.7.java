package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.data.api.request.BonusReq;
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckNeedAdditionallyAttachFileReq;
import net.ku.ku.data.api.request.CheckProtectCodeServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CheckServiceCallBackReturnCaptchaCodeReq;
import net.ku.ku.data.api.request.CreateCallbackReq;
import net.ku.ku.data.api.request.GetBalanceReq;
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq;
import net.ku.ku.data.api.request.SetProtectCodeReq;
import net.ku.ku.data.api.request.UpdateForgetPwdReq;
import net.ku.ku.data.api.request.UpdateMemberInfoAttachFileUrlReq;
import net.ku.ku.data.api.request.UpdateMemberInfoCellPhoneVerifiedReq;
import net.ku.ku.data.api.response.BonusResp;
import net.ku.ku.data.api.response.CreateCallbackResp;
import net.ku.ku.data.api.response.DataMessageResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetMemberCellPhoneByAccountIDResp;
import net.ku.ku.data.api.response.GetMemberInfoByDepositVerifyResp;
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp;
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp;
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp;
import net.ku.ku.data.api.response.MemberIndexVerifyPassResp;
import net.ku.ku.data.api.response.SetProtectCodeResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.util.MxIOKt;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.okhttp.HttpLoggingInterceptor;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * This is the base for presenters. Each nested Api* class wraps network calls as jdeferred
 * promises that run on the JobManager service executor, so no network work happens on the calling
 * thread.
 */
public abstract class BasePresenter implements BaseContract.Presenter {
    public BaseModel baseModel = new BaseModel();

    /**
     * ApiLog uploads compressed log text to the endpoint stored under Key.CsApi. Every method
     * fails its promise, rather than throwing to the caller, when that domain is empty or the
     * payload is rejected.
     */
    public static class ApiLog {

        final BaseModel baseModel;

        DeferredManager deferredManager;

        public ApiLog(BaseModel baseModel) {
            // Each instance owns its own DeferredManager, but all of them share the single
            // executor from JobManager. Constructing many instances therefore adds no threads.
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        /**
         * The domain is read inside the callable, not when the promise is created, so a domain
         * saved after this call is still used. An empty domain rejects the promise with a
         * RuntimeException.
         */
        public Promise<String, Throwable, Void> postLog(String msg) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                    if (domain.isEmpty()) {
                        Constant.LOGGER.warn("Report domain is empty.");
                        throw new RuntimeException("Domain is empty.");
                    }
                    String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog);
                    byte[] compressed = MxIOKt.INSTANCE.compress(msg);
                    RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                    // Both conditions reject the upload: an empty message, or a compressed body of
                    // 0 or exactly 8 bytes, throws here, so the returned promise fails instead of
                    // posting. The 8-byte check assumes that size is what compress returns for
                    // nothing useful, so keep it in step with MxIOKt.compress.
                    if (msg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                        throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + msg + "compressed.length:" + compressed.length);
                    }
                    // The header is built from the raw byte count of the compressed body and the
                    // endpoint string. It must match what is actually posted, so compute it from
                    // the same array passed to RequestBody.create.
                    Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog))
                            .url(url)
                            .post(rb)
                            .build();
                    // The response body is read to a string here, on the worker thread. A null
                    // body would surface as a failed promise rather than a crash on the caller's
                    // thread.
                    return baseModel.post(request).body().string();
                }
            };
            return deferredManager.when(callable);
        }

        public Promise<String, Throwable, Void> postDuplicateLog(String msg) {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                    if (domain.isEmpty()) {
                        Constant.LOGGER.warn("Report domain is empty.");
                        throw new RuntimeException("Domain is empty.");
                    }
                    String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteErrorLog);
                    byte[] compressed = MxIOKt.INSTANCE.compress(msg);
                    RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                    if (msg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                        throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + msg + "compressed.length:" + compressed.length);
                    }
                    // The URL still points at ApiWriteErrorLog, while the header is built with
                    // ApiDuplicateLog. This is the only difference from postLog, so keep the two
                    // string IDs distinct when editing either method.
                    Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiDuplicateLog))
                            .url(url)
                            .post(rb)
                            .build();
                    return baseModel.post(request).body().string();
                }
            };
            return deferredManager.when(callable);
        }

        public Promise<String, Throwable, Void> ApiWriteMemberErrorLog(final String memberMsg) {
            Callable<String> callable = () -> {
                String domain = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.CsApi.toString());
                if (domain.isEmpty()) {
                    Constant.LOGGER.warn("Report domain is empty.");
                    throw new RuntimeException("Domain is empty.");
                }
                String url = domain + AppApplication.applicationContext.getString(R.string.ApiWriteMemberErrorLog);
                byte[] compressed = MxIOKt.INSTANCE.compress(memberMsg);
                RequestBody rb = RequestBody.create(MediaType.parse("application/octet-stream"), compressed);
                if (memberMsg.isEmpty() || rb.contentLength() == 0 || rb.contentLength() == 8) {
                    throw new RuntimeException("Msg is Null or compressed length is 0, msg:" + memberMsg + "compressed.length:" + compressed.length);
                }
                Request request = AppApplication.addKUWsHeader(new Request.Builder(), compressed.length, AppApplication.applicationContext.getString(R.string.ApiWriteMemberErrorLog))
                        .url(url)
                        .post(rb)
                        .tag(HttpLoggingInterceptor.Level.HEADERS)
                        .build();
                // The result is a summary string, not the server payload alone. It concatenates
                // the server's response body with the uploaded compressed size, e.g. "Cs response
                // Size:<body> , App body Size:120" for a 120-byte body.
                return "Cs response Size:" + baseModel.post(request).body().string() + " , App body Size:" + rb.contentLength();
            };
            return deferredManager.when(callable);
        }

    }

    /**
     * ApiMemberInfo holds member account calls. Each method reads the login token when the job
     * runs, builds an ApiRequest from a string resource ID, and lets cacheOrFunc decide whether to
     * run the network lambda.
     */
    public static class ApiMemberInfo {
        final BaseModel baseModel;

        DeferredManager deferredManager;

        public ApiMemberInfo(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberInfoByDepositVerifyResp>>, Throwable, Void> ApiGetMemberInfoByDepositVerify() {
            // The token is fetched inside the callable, so a token refreshed between creating the
            // promise and executing it is still picked up.
            Callable<Pair<ErrorResp, DataResp<GetMemberInfoByDepositVerifyResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberInfoByDepositVerify, null, token), request -> {
                    // The URL comes from the request's urlID, not the resource ID captured here.
                    // That keeps URL building in the one place cacheOrFunc controls.
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    // A TypeToken is needed because DataResp is generic. Passing DataResp.class
                    // would lose the inner type, and Gson would not produce
                    // GetMemberInfoByDepositVerifyResp objects.
                    Type type = new TypeToken<DataResp<GetMemberInfoByDepositVerifyResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, GetMemberCellPhoneByAccountIDResp>, Throwable, Void> ApiGetMemberCellPhoneByAccountID() {
            Callable<Pair<ErrorResp, GetMemberCellPhoneByAccountIDResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberCellPhoneByAccountID, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    // The response type is not generic here, so a plain class literal is enough.
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, GetMemberCellPhoneByAccountIDResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>>, Throwable, Void> ApiGetMemberPlatfromTransferSwitch() {
            Callable<Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberPlatfromTransferSwitch, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberPlatfromTransferSwitchResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetRegisterMemberAdditionallyStatusResp>>, Throwable, Void> ApiGetRegisterMemberAdditionallyStatus() {
            Callable<Pair<ErrorResp, DataResp<GetRegisterMemberAdditionallyStatusResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetRegisterMemberAdditionallyStatus, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetRegisterMemberAdditionallyStatusResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, MemberIndexVerifyPassResp>, Throwable, Void> ApiMemberIndexCheckVerifyStatusByVerifyType(final MemberIndexCheckVerifyStatusReq memberReq) {
            Callable<Pair<ErrorResp, MemberIndexVerifyPassResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiMemberIndexCheckVerifyStatusByVerifyType, memberReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, MemberIndexVerifyPassResp.class);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>, Throwable, Void> ApiGetMemberAccountNameWithIsUseWithdrawalPWD() {
            Callable<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD, null, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetMemberIsUseWithdrawalPWDResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<CreateCallbackResp>>, Throwable, Void> ApiCreateCallbackServiceWithNoSMS(CreateCallbackReq createCallbackReq) {
            Callable<Pair<ErrorResp, DataResp<CreateCallbackResp>>> callable = () -> {
                // When Config.KU_LOGIN is false the token is null, so the request is sent without
                // a login token. Every other method here reads the stored token unconditionally.
                final String token = Config.KU_LOGIN ? MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()) : null;
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCreateCallbackServiceWithNoSMS, createCallbackReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<CreateCallbackResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckServiceCallBackReturnCaptchaCodeV1_1(CheckServiceCallBackReturnCaptchaCodeReq checkServiceCodeReq) {
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckServiceCallBackReturnCaptchaCodeV1_1, checkServiceCodeReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<Boolean>>, Throwable, Void> ApiCheckNeedAdditionallyAttachFile(CheckNeedAdditionallyAttachFileReq checkNeedAdditionallyAttachFileReq) {
            Callable<Pair<ErrorResp, DataResp<Boolean>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiCheckNeedAdditionallyAttachFile, checkNeedAdditionallyAttachFileReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<Boolean>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckProtectCodeServiceCallBackReturnCaptchaCode(CheckProtectCodeServiceCallBackReturnCaptchaCodeReq checkServiceRetrunClodeReq) {
            // With KU_LOGIN false, the two-argument ApiRequest constructor is used, so no token is
            // read at all. Changing it to pass null explicitly may not be equivalent, depending on
            // that constructor.
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> cacheOrFunc(Config.KU_LOGIN ? new ApiRequest<>(R.string.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode, checkServiceRetrunClodeReq, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()))
                    : new ApiRequest<>(R.string.ApiCheckProtectCodeServiceCallBackReturnCaptchaCode, checkServiceRetrunClodeReq), request -> {
                String url = urlDate(request.urlID);
                String reqJson = baseModel.getJson(request.requestObj);
                Type type = new TypeToken<DataResp<String>>() {
                }.getType();
                return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
            });
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<SetProtectCodeResp>>, Throwable, Void> ApiSetProtectCode(SetProtectCodeReq setProtectCodeReq
        ) {
            Callable<Pair<ErrorResp, DataResp<SetProtectCodeResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiSetProtectCode, setProtectCodeReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<SetProtectCodeResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiUpdateMemberInfoAttachFileUrl(UpdateMemberInfoAttachFileUrlReq attachFileUrlReq
        ) {
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateMemberInfoAttachFileUrl, attachFileUrlReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<String>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateMemberInfoCellPhoneVerified(UpdateMemberInfoCellPhoneVerifiedReq cellPhoneVerifiedReq
        ) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateMemberInfoCellPhoneVerified, cellPhoneVerifiedReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataMessageResp>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataMessageResp>, Throwable, Void> ApiUpdateForgetPwd(UpdateForgetPwdReq updateForgetPwdReq
        ) {
            Callable<Pair<ErrorResp, DataMessageResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiUpdateForgetPwd, updateForgetPwdReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataMessageResp>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

        public Promise<Pair<ErrorResp, DataResp<String>>, Throwable, Void> ApiCheckDisposableServiceCallBackReturnCaptchaCode(CheckDisposableServiceCallBackReturnCaptchaCodeReq checkDisposableServiceCallBackReturnCaptchaCodeReq) {
            // This follows the same login-dependent token choice as
            // ApiCheckProtectCodeServiceCallBackReturnCaptchaCode.
            Callable<Pair<ErrorResp, DataResp<String>>> callable = () -> cacheOrFunc(Config.KU_LOGIN ? new ApiRequest<>(R.string.ApiCheckDisposableServiceCallBackReturnCaptchaCode, checkDisposableServiceCallBackReturnCaptchaCodeReq, MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString()))
                    : new ApiRequest<>(R.string.ApiCheckDisposableServiceCallBackReturnCaptchaCode, checkDisposableServiceCallBackReturnCaptchaCodeReq), request -> {
                String url = urlDate(request.urlID);
                String reqJson = baseModel.getJson(request.requestObj);
                Type type = new TypeToken<DataResp<String>>() {
                }.getType();
                return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
            });
            return deferredManager.when(callable);
        }

    }

    /**
     * ApiMemberBonusRecords wraps the balance summary change record query on the shared job
     * executor.
     */
    public static class ApiMemberBonusRecords {
        final BaseModel baseModel;

        DeferredManager deferredManager;

        public ApiMemberBonusRecords(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, BonusResp>, Throwable, Void> ApiGetMemberBalanceSummaryChangeRecord(BonusReq bonusReq) {
            Callable<Pair<ErrorResp, BonusResp>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetMemberBalanceSummaryChangeRecord, bonusReq, token), request -> {
                    String url = urlDate(request.urlID);
                    String json = baseModel.getJson(request.requestObj);
                    return baseModel.doPost2DefaultResponse(url, json, request.token, BonusResp.class);
                });
            };
            return deferredManager.when(callable);
        }

    }

    /**
     * ApiGame wraps the game balance query.
     */
    public static class ApiGame {
        DeferredManager deferredManager;
        final BaseModel baseModel;

        public ApiGame(BaseModel baseModel) {
            deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetBalance(GetBalanceReq gameBalanceReq) {
            // The one-argument form always tags the request with 200. Callers that need to tell
            // concurrent balance calls apart must use the two-argument overload.
            return ApiGetBalance(gameBalanceReq, 200);
        }

        public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> ApiGetBalance(
                GetBalanceReq gameBalanceReq, int tagApiId) {
            Callable<Pair<ErrorResp, DataResp<GetBalanceResp>>> callable = () -> {
                final String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
                // tagApiId is carried into ApiRequest alongside the token. It is the only field
                // that distinguishes otherwise identical balance requests passed to cacheOrFunc.
                return cacheOrFunc(new ApiRequest<>(R.string.ApiGetBalance, gameBalanceReq, token, tagApiId), request -> {
                    String url = urlDate(request.urlID);
                    String reqJson = baseModel.getJson(request.requestObj);
                    Type type = new TypeToken<DataResp<GetBalanceResp>>() {
                    }.getType();
                    return baseModel.doPost2DefaultResponse(url, reqJson, request.token, type);
                });
            };
            return deferredManager.when(callable);
        }

    }
}
