package net.ku.ku.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.activity.main.KuCache;
import net.ku.ku.data.api.request.CreateMemberWithdrawalBankInfoReq;
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogAccountBookReq;
import net.ku.ku.data.api.request.DeleteMemberWithdrawalBankInfoReq;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.request.QueryWithdrawalSurchargeReq;
import net.ku.ku.data.api.response.CreateMemberWithdrawalBankInfoResp;
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogAccountBookResp;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.DeleteMemberWithdrawalBankInfoResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp;
import net.ku.ku.data.api.response.WithdrawalBankInfoResp;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.network.ApiRequest;
import net.ku.ku.network.AutoLoginLock;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.LogUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.Report;
import net.ku.ku.util.common.Function1;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.util.speed.SpeedHelper;
import net.ku.ku.util.speed.SpeedTask;
import net.ku.ku.util.speed.SpeedTaskException;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.Callback;
import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

public abstract class BasePresenter implements BaseContract.Presenter {

    public Context context;

    public String api;
    public BaseModel baseModel = new BaseModel();

    public BaseModel baseModel4TP;
    public BaseContract.View baseView;

    protected ApiCommon apiCommon;
    protected ApiUpload apiUpload;
    protected ApiMemberInfo apiMemberInfo;
    protected ApiMemberBonusRecords apiMemberBonusRecords;
    protected ApiWithdrawal apiWithdrawal;
    protected ApiDeposit apiDeposit;
    protected ApiCustomer apiCustomer;
    protected ApiAnnouncement apiAnnouncement;
    protected ApiAuthorize apiAuthorize;

    protected ApiPlatformTransfer apiPlatformTransfer;

    protected ApiGame apiGame;
    protected ApiEvents apiEvents;
    protected ApiMessage apiMessage;
    protected ApiTransactionRecords apiTransactionRecords;
    protected ApiMemberTransfer apiMemberTransfer;
    protected ApiPolling apiPolling;
    protected ApiVerify apiVerify;

    private KURs mKURs;

    private String languageCode;

    private Handler handler = new Handler(Looper.getMainLooper());

    public BasePresenter(Context context, String api) {
        this.context = context;
        this.api = api;

        mKURs = KURs.getInstance(this.context.getApplicationContext());

        // A separate model on the long-timeout client handles uploads and third-party calls.
        baseModel4TP = new BaseModel(MxOkHttp.INSTANCE.getClientByLong());

        languageCode = context.getString(R.string.LanguageCode);

        apiAnnouncement = new ApiAnnouncement(baseModel);
        apiDeposit = new ApiDeposit(baseModel);
        apiAuthorize = new ApiAuthorize(baseModel, languageCode, baseModel4TP);
        apiGame = new ApiGame(baseModel);
        apiPlatformTransfer = new ApiPlatformTransfer(baseModel, baseModel4TP);
        apiCustomer = new ApiCustomer(baseModel, languageCode);
        apiMemberInfo = new ApiMemberInfo(baseModel, languageCode);
        apiMemberBonusRecords = new ApiMemberBonusRecords(baseModel);
        apiEvents = new ApiEvents(baseModel);
        apiMemberTransfer = new ApiMemberTransfer(baseModel);
        apiMessage = new ApiMessage(baseModel);
        apiCommon = new ApiCommon(baseModel);
        apiWithdrawal = new ApiWithdrawal(baseModel);
        apiTransactionRecords = new ApiTransactionRecords(baseModel);
        apiUpload = new ApiUpload(baseModel4TP);
        apiVerify = new ApiVerify(baseModel, languageCode);

    }

    public BasePresenter(Context context) {
        this.context = context;

        // The context must implement BaseContract.View, or this cast throws.
        this.baseView = (BaseContract.View) this.context;

        api = MxSharedPreferences.getSpString(context, Key.Api.toString());

        mKURs = KURs.getInstance(this.context.getApplicationContext());

        baseModel4TP = new BaseModel(MxOkHttp.INSTANCE.getClientByLong());

        languageCode = context.getString(R.string.LanguageCode);

        apiAnnouncement = new ApiAnnouncement(baseModel);
        apiDeposit = new ApiDeposit(baseModel);
        apiAuthorize = new ApiAuthorize(baseModel, languageCode, baseModel4TP);
        apiPlatformTransfer = new ApiPlatformTransfer(baseModel, baseModel4TP);
        apiCustomer = new ApiCustomer(baseModel, languageCode);
        apiMemberInfo = new ApiMemberInfo(baseModel, languageCode);
        apiMemberBonusRecords = new ApiMemberBonusRecords(baseModel);
        apiEvents = new ApiEvents(baseModel);
        apiMemberTransfer = new ApiMemberTransfer(baseModel);
        apiMessage = new ApiMessage(baseModel);
        apiCommon = new ApiCommon(baseModel);
        apiWithdrawal = new ApiWithdrawal(baseModel);
        apiTransactionRecords = new ApiTransactionRecords(baseModel);
        apiUpload = new ApiUpload(baseModel4TP);
        // Unlike the other constructor, this one builds ApiGame on the long-timeout model.
        apiGame = new ApiGame(baseModel4TP);
        apiVerify = new ApiVerify(baseModel, languageCode);

    }

    private String getToken() {
        return MxSharedPreferences.getSpString(context, Key.Token.toString());
    }

    public void sendApiFailureReport(String message, Throwable t) {
        Report.addApiFailureLog(message, t);
    }

    protected void ApiSpeedCheck(String url, okhttp3.Callback cb) {
        baseModel.get(url, null, cb);
    }

    protected void runOnMainThread(Runnable runnable) {
        handler.post(new MainThreadRunnable(runnable));
    }

    protected void runOnMainThread(Runnable runnable, long delay) {
        handler.postDelayed(new MainThreadRunnable(runnable), delay);
    }

    /**
     * The time query parameter changes with each formatted date, so responses are not served from
     * HTTP caches.
     */
    private static String urlDate(int urlId) {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString())
                + AppApplication.applicationContext.getString(urlId) + "?time="
                + Constant.FORMAT_DATE2.format(System.currentTimeMillis());
    }

    private static String urlNoDate(int urlId) {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString())
                + AppApplication.applicationContext.getString(urlId);
    }

    /**
     * Returns DEF_6002 when the token used by a request no longer matches the saved one, which
     * means the session changed while the call was in flight. A null token is never treated as a
     * mismatch.
     */
    public static ErrorResp checkToken(String token, String url) {
        String savedToken = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());
        if (token != null && !token.equals(savedToken)) {
            ErrorResp resp = ErrorResp.DEF_6002;
            String message = resp.getError().getMessage() + ", url : " + url;
            // This changes the message on the shared DEF_6002 instance, so each call adds another
            // URL to the message already there.
            resp.getError().setMessage(message);
            return resp;
        }
        return null;
    }

    /**
     * Runs one API call through three guards in order: a too-fast warning, a per-key wait for the
     * same request, and the auto login lock. After that come the response cache and the failure
     * handling. Each guard goes through beforeDoCacheOrFunc, so an error in a guard is only logged
     * and never stops the request.
     */
    private static <P, R> R cacheOrFunc(ApiRequest<P> request, Function1<ApiRequest<P>, R> function) {
        request.requestMilliSec = System.currentTimeMillis();
        // Cache keys are scoped to the lower-cased account, so two users on the same device never
        // share entries.
        String account = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString())
                .toLowerCase();

        // warn when the same request is sent again too soon
        beforeDoCacheOrFunc(() -> {
            String key = KuCache.getInstance().tag(account).appendTagName(request.reqkeyVal());
            if (KuCache.getInstance().isCacheExist(key)) {
                KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
                if (cacheObj != null && cacheObj.object != null) {
                    // Compares against the time of the previous identical request; two calls 500
                    // ms apart or closer only log a warning and are not blocked.
                    long diff = request.requestMilliSec - ((ApiRequest) cacheObj.object).requestMilliSec;
                    if (diff <= 500L) {
                        String apiName = AppApplication.applicationContext.getString(request.urlID);
                        Constant.LOGGER.warn("ApiRequestTooFast:{} diffTime:{}", apiName, diff);
                    }
                }
            }
        });

        // wait until the previous identical request has left its cache window
        beforeDoCacheOrFunc(() -> {
            String key = KuCache.getInstance().tag(account).appendTagName(request.reqkeyVal());
            // Loops until no fresh entry for this key exists; each pass either claims the key by
            // storing this request, or sleeps out the rest of the other entry's window and checks
            // again.
            while (true) {
                KuCache.CacheObj cacheObj;
                // The class lock makes the read and the put one step, so two threads with the same
                // key cannot both see an empty slot and both claim it.
                synchronized (BasePresenter.class) {
                    cacheObj = KuCache.getInstance().get(key);
                    Constant.LOGGER.debug("reqKey:{} hasObj:{}", key, cacheObj.hasObj());
                    if (!cacheObj.hasObj()) {
                        KuCache.getInstance().put(key, request);
                    }
                }
                if (cacheObj.hasObj()) {
                    long elapsed = System.currentTimeMillis() - cacheObj.updateTime;
                    Constant.LOGGER.debug("cache time:{} key:{}", elapsed, key);
                    // Waiting applies only to strategy 300. An elapsed time of zero or less, or a
                    // window already passed, lets the request go ahead at once.
                    if (elapsed > 0L && elapsed <= request.cacheExpireMilliSec && 300 == request.strategy) {
                        // Sleeps only for what is left of the window; with a 1000 ms window and an
                        // entry 400 ms old, the thread waits 600 ms before checking again.
                        long waitMillis = request.cacheExpireMilliSec - elapsed;
                        Constant.LOGGER.debug("Too fast with pre exe, wait {} millis", waitMillis);
                        // A repeated sign-in inside the window is logged and reported with the
                        // call path stored on the request, so its caller can be found later.
                        if (request.requestObj instanceof MemberSignInReq) {
                            Throwable trace = ((MemberSignInReq) request.requestObj).trace;
                            StringBuilder builder = new StringBuilder();
                            StackTraceElement[] stackTrace = trace.getStackTrace();
                            for (int i = 0; i < stackTrace.length; i++) {
                                builder.append(stackTrace[i].getClassName());
                                builder.append(".");
                                builder.append(stackTrace[i].getMethodName());
                                builder.append("(");
                                builder.append(stackTrace[i].getLineNumber());
                                builder.append(")");
                            }
                            Constant.LOGGER.warn("MemberSignInCallTimes!! Please check!!!:{}", builder);
                            Report.addApiFailureLog("MemberSignInCallTimes",
                                    new RuntimeException(builder.toString()));
                            CrashHandlerKt.writeMemberErrorLog();
                        }
                        try {
                            // This blocks the calling worker thread, never the main thread,
                            // because each request runs inside a deferred task.
                            Thread.sleep(waitMillis);
                        } catch (Throwable ignored) {
                        }
                        continue;
                    }
                }
                // Reached when the slot was just claimed above or the old entry is out of its
                // window; the request is stored again so later duplicates measure their wait from
                // now.
                KuCache.getInstance().put(key, request);
                return;
            }
        });

        // hold other requests while an auto login is running
        beforeDoCacheOrFunc(() -> {
            // One lock entry per account coordinates auto login. Other requests wait on it while a
            // sign-in with login status 2 is in progress.
            String key = KuCache.getInstance().tag(account).appendTagName("autoLogin");
            KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
            if (cacheObj.object != null && ((AutoLoginLock) cacheObj.object).isProcessAutoLogin()) {
                ((AutoLoginLock) cacheObj.object).currentThreadWait();
            }
            // A sign-in with login status 2 clears the flag on any earlier lock, so threads
            // waiting on it are not left hanging, and then installs a fresh active lock.
            if (request.requestObj instanceof MemberSignInReq
                    && 2 == ((MemberSignInReq) request.requestObj).getLoginStatus()) {
                if (cacheObj.object != null) {
                    ((AutoLoginLock) cacheObj.object).setProcessAutoLogin(false);
                }
                KuCache.getInstance().put(key, new AutoLoginLock(true));
            }
        });

        R result;
        try {
            result = doCacheOrFunc(request, function);
        } catch (Throwable e) {
            afterDoCacheOrFunc(() -> {
                long currentTimeMillis = System.currentTimeMillis();
                // Failure side effects run at most once per 5000 ms across all requests, using the
                // last failure time kept in shared preferences, so a burst of errors triggers one
                // service message and one speed test.
                if (currentTimeMillis - MxSharedPreferences.getSpLong(AppApplication.applicationContext,
                        Key.FailureTime.toString()) > 5000L) {
                    MxSharedPreferences.putSpLong(AppApplication.applicationContext, Key.FailureTime.toString(),
                            currentTimeMillis);
                    KURs.getInstance(AppApplication.applicationContext)
                            .sendToServiceMessage(Message.obtain(null, 211));
                    SpeedHelper speedHelper = SpeedHelper.Companion.getInstance(AppApplication.applicationContext);
                    SpeedTask.Req task = speedHelper.getTaskForKuKuApi();
                    // The current API host is marked banned before the speed test, so the test
                    // picks a different host.
                    task.setBan(true);
                    speedHelper.speedTest(task, new SpeedHelper.SpeedTestListener.Full() {
                        @Override
                        public void onFailure(int index, SpeedTask.Resp resp, SpeedTaskException exception) {
                            try {
                                // The toast needs the current activity; if it is gone, the error
                                // is caught and logged instead of crashing the callback.
                                Toast.makeText((Context) AppApplication.currentActivity().get(),
                                        AppApplication.applicationContext.getString(R.string.dialog_api_timeout)
                                        + " 0#", 0).show();
                            } catch (Throwable t) {
                                Constant.LOGGER.error("SpeedHelper t:{}", t.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {}

                        @Override
                        public void onResponse(int index, SpeedTask.Resp resp) {}
                    }, false);
                }
            });
            // Parse errors are rethrown as they are. Any other failure is wrapped as DEF_5999 with
            // the endpoint URL attached, so callers only ever catch ApiResponseParseException.
            if (e instanceof ApiResponseParseException) {
                throw e;
            }
            ApiResponseParseException parseException = new ApiResponseParseException(e.getMessage(), e, ErrorResp.DEF_5999);
            try {
                // Building the URL can fail on its own; that must not hide the original error, so
                // any failure here is ignored.
                parseException.api = urlNoDate(request.urlID);
            } catch (Throwable ignored) {
            }
            throw parseException;
        } finally {
            // release the auto login lock once a sign-in request is done
            afterDoCacheOrFunc(() -> {
                String key = KuCache.getInstance().tag(account).appendTagName("autoLogin");
                if (request.requestObj instanceof MemberSignInReq
                        && 2 == ((MemberSignInReq) request.requestObj).getLoginStatus()) {
                    KuCache.CacheObj cacheObj = KuCache.getInstance().get(key);
                    if (cacheObj.object != null) {
                        ((AutoLoginLock) cacheObj.object).setProcessAutoLogin(false);
                    }
                }
            });
        }
        return result;
    }

    private static void beforeDoCacheOrFunc(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Constant.LOGGER.warn("beforeAction occur error", e);
        }
    }

    private static void afterDoCacheOrFunc(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Constant.LOGGER.warn("beforeAction occur error", e);
        }
    }

    /**
     * Strategy 100 always calls the API. Strategy 200 returns a stored response that is not older
     * than cacheExpireMilliSec and holds an object. Every other case calls the API and stores its
     * result.
     */
    private static <P, R> R doCacheOrFunc(ApiRequest<P> request, Function1<ApiRequest<P>, R> function) {
        String account = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString())
                .toLowerCase();
        // Uses keyVal, while the wait guard uses reqkeyVal, so the response cache and the
        // duplicate wait key on their own values.
        String key = KuCache.getInstance().tag(account).appendTagName(request.keyVal());
        if (100 == request.strategy) {
            return function.call(request);
        }
        KuCache.CacheObj cacheObj;
        if (KuCache.getInstance().isCacheExist(key)) {
            cacheObj = KuCache.getInstance().get(key);
        } else {
            cacheObj = null;
        }
        if (cacheObj == null) {
            R result = function.call(request);
            KuCache.getInstance().put(key, result);
            return result;
        }
        long elapsed = System.currentTimeMillis() - cacheObj.updateTime;
        Constant.LOGGER.debug("response cache time:{} key:{}", elapsed, key);
        // An elapsed time below zero, for example after the clock was set back, is treated as
        // stale and refetched.
        if (elapsed >= 0L && elapsed <= request.cacheExpireMilliSec && cacheObj.hasObj() && 200 == request.strategy) {
            Constant.LOGGER.debug("use cache~~");
            return (R) cacheObj.object;
        }
        R result = function.call(request);
        KuCache.getInstance().put(key, result);
        return result;
    }

    /**
     * Wraps work posted to the main thread so that one failing callback is logged and reported
     * instead of crashing the app.
     */
    public static class MainThreadRunnable implements Runnable {
        final Runnable runnable;

        public MainThreadRunnable(final Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Constant.LOGGER.error("API callback on UI Thread! Please checkout!", e);
                Report.addApiFailureLog("MainThreadRunnableError",
                        "API callback on UI Thread! Please checkout!\n" + LogUtil.getStackTrace(e));

            }
        }
    }

    public static class ApiWithdrawal {
        /**
         * Each API call runs as a Callable on the JobManager executor and returns a jdeferred
         * Promise of an error and data pair.
         */
        DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
        BaseModel baseModel;

        public ApiWithdrawal(BaseModel baseModel) {
            this.baseModel = baseModel;
        }

        public Promise<Pair<ErrorResp, DataResp<CreateMemberWithdrawalBankInfoResp>>, Throwable, Void> ApiCreateMemberWithdrawalBankInfo(CreateMemberWithdrawalBankInfoReq postParams) {

            Callable<Pair<ErrorResp, DataResp<CreateMemberWithdrawalBankInfoResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<CreateMemberWithdrawalBankInfoReq> request = new ApiRequest<CreateMemberWithdrawalBankInfoReq>(R.string.ApiCreateMemberWithdrawalBankInfo, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<CreateMemberWithdrawalBankInfoResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };

            return this.deferredManager.when(tsk);
        }

        public Promise<Pair<ErrorResp, DataResp<DeleteMemberWithdrawalBankInfoResp>>, Throwable, Void> ApiDeleteMemberWithdrawalBankInfo(DeleteMemberWithdrawalBankInfoReq postParams) {

            Callable<Pair<ErrorResp, DataResp<DeleteMemberWithdrawalBankInfoResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<DeleteMemberWithdrawalBankInfoReq> request = new ApiRequest<DeleteMemberWithdrawalBankInfoReq>(R.string.ApiDeleteMemberWithdrawalBankInfo, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<DeleteMemberWithdrawalBankInfoResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        public Promise<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogAccountBookResp>>, Throwable, Void> ApiCreateMemberWithdrawalLogAccountBook(CreateMemberWithdrawalLogAccountBookReq postParams) {

            Callable<Pair<ErrorResp, DataResp<CreateMemberWithdrawalLogAccountBookResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<CreateMemberWithdrawalLogAccountBookReq> request = new ApiRequest<CreateMemberWithdrawalLogAccountBookReq>(R.string.ApiCreateMemberWithdrawalLogAccountBook, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<CreateMemberWithdrawalLogAccountBookResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        public Promise<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>, Throwable, Void> ApiGetMemberWithdrawalBankInfoByAccountID() {

            Callable<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                // A request with no body is still posted, with the JSON that getJson makes from
                // null.
                ApiRequest<Void> request = new ApiRequest<Void>(R.string.ApiGetMemberWithdrawalBankInfoByAccountID, null, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = this.baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<List<WithdrawalBankInfoResp>>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        public Promise<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>, Throwable, Void> ApiGetMemberWithdrawalLimitSurchargeSetting() {

            Callable<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<Void> request = new ApiRequest<Void>(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting, null, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = this.baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }

        public Promise<Pair<ErrorResp, DataResp<Double>>, Throwable, Void> ApiQueryMemberWithdrawalLogAccountBookSurcharge(QueryWithdrawalSurchargeReq postParams) {
            Callable<Pair<ErrorResp, DataResp<Double>>> tsk = () -> {
                String token = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Token.toString());

                ApiRequest<QueryWithdrawalSurchargeReq> request = new ApiRequest<QueryWithdrawalSurchargeReq>(R.string.ApiQueryMemberWithdrawalLogAccountBookSurcharge, postParams, token);

                return cacheOrFunc(request,
                        (reqData) -> {
                            String url = urlDate(reqData.urlID);
                            String json = baseModel.getJson(reqData.requestObj);
                            Type dataType = new TypeToken<DataResp<Double>>() {
                            }.getType();

                            return this.baseModel.doPost2DefaultResponse(url, json, reqData.token, dataType);
                        }
                );
            };
            return this.deferredManager.when(tsk);
        }
    }
}
