/*
 * Wraps the sports-betting HTTP endpoints, plus a few wallet and game-entry endpoints, behind
 * methods that return jdeferred promises. Each public call builds a Callable that forms a URL and
 * sends it through one of the private doGet/doPost helpers. The URL is a base stored in shared
 * preferences, a path from a string resource, and query parameters. The helpers attach the Verify
 * and UserAccount headers, also read from shared preferences, and the response JSON is parsed with
 * Gson. The DeferredManager runs each Callable on the JobManager executor, so the blocking OkHttp
 * calls never run on the caller's thread. Bet-info and bet-placement calls share the
 * encryptionParam field: every BetInfoResp parse overwrites it, and every later bet request sends
 * whatever value the latest response left there. The static lanageCode and the static speed-test
 * listener are shared by every instance and need to be set before the calls that read them.
 */
package net.ku.ku.module.ts.presenter;

import android.os.Build;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.base.BaseModel;
import net.ku.ku.base.BasePresenter;
import net.ku.ku.data.api.request.GetBalanceReq;
import net.ku.ku.data.api.request.GetForwardGameInfoReq;
import net.ku.ku.data.api.request.PlatformTransferReq;
import net.ku.ku.data.api.request.TransferGamesAllPointToMainReq;
import net.ku.ku.data.api.response.DataResp;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.GetAnchorBalanceResp;
import net.ku.ku.data.api.response.GetBalanceResp;
import net.ku.ku.data.api.response.GetMemberPlatfromTransferSwitchResp;
import net.ku.ku.data.api.response.PlatformTransferResp;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.lg.data.GetForwardGameInfoResp;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSFSItem;
import net.ku.ku.module.ts.data.TSOddsDetail;
import net.ku.ku.module.ts.data.api.response.BetInfoResp;
import net.ku.ku.module.ts.data.api.response.CheckLoginRepeatResp;
import net.ku.ku.module.ts.data.api.response.CheckMultiLoginResp;
import net.ku.ku.module.ts.data.api.response.GetBillDCinfoContentResp;
import net.ku.ku.module.ts.data.api.response.GetGQBillCountResp;
import net.ku.ku.module.ts.data.api.response.GetGameResultResp;
import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp;
import net.ku.ku.module.ts.data.api.response.GetImmediateBillInfoResp;
import net.ku.ku.module.ts.data.api.response.GetLiveScoresResp;
import net.ku.ku.module.ts.data.api.response.GetMemberInfoResp;
import net.ku.ku.module.ts.data.api.response.GetNoticesResp;
import net.ku.ku.module.ts.data.api.response.GetViewingPermissionResp;
import net.ku.ku.module.ts.data.api.response.PaBlackListResp;
import net.ku.ku.module.ts.data.api.response.SporttimeResp;
import net.ku.ku.module.ts.data.api.response.TimenowResp;
import net.ku.ku.module.ts.value.PlayType;
import net.ku.ku.module.ts.value.PlayTypeSingle;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

/**
 * ts API 呼叫
 */
public class TSApi {
    private final boolean PASS_API_LOG = false;

    /**
     * Lazily created by getInstance and cleared by destroy. Instances from newInstance are never
     * stored here.
     */
    public static TSApi tsApi;
    /**
     * Static, so every instance sends the same language. setLanageCode lowercases the value, but
     * direct assignment to this public field does not, which is why some calls lowercase it again.
     */
    public static String lanageCode = "";
    public static final String GetModeSetting = "GetModeSetting";
    public static final String GetCredit = "GetCredit";

    /**
     * JSON media type used only by the token-authorized doPost, which sends serialized request
     * objects to the platform API.
     */
    private MediaType contentType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Form-encoded media type for the sports POSTs, whose bodies are hand-built key=value pairs
     * joined by '&'.
     */
    private MediaType tsRequestContentType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Starts empty and is replaced after every successful doBetInfoResponseParse. It is sent as a
     * header on bet-info GETs and on all form POSTs, including the game-result query.
     */
    private String encryptionParam = "";  //每次下注要帶
    private Gson gson = KGsonUtil.customGson;
    private OkHttpClient okHttpClient = MxOkHttp.INSTANCE.getClient();
    /**
     * Used only by doPostForBet, so bet placement can wait longer than the ordinary queries sent
     * through okHttpClient.
     */
    private OkHttpClient okHttpLongClient = MxOkHttp.INSTANCE.getClientByLong();
    /**
     * Runs each submitted Callable on the JobManager executor. The returned promise resolves with
     * the Callable's result or rejects with the exception it throws, such as the plain Exception
     * raised for a non-200 status.
     */
    private DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());

    /**
     * These three delegates are built once in the constructor and forward the platform wallet,
     * balance and game calls.
     */
    private BasePresenter.ApiMemberInfo apiMemberInfo;
    private BasePresenter.ApiGame apiGame;
    private BasePresenter.ApiPlatformTransfer apiPlatformTransfer;

    /**
     * Static, so one registration serves every instance. The single-type and bet-info parsers
     * invoke it on any non-200 response, so it has to be set before those calls run.
     */
    private static OnSpeedTestListener onSpeedTestListener;

    public static void setOnSpeedTestListener(OnSpeedTestListener onSpeedTestListener) {
        TSApi.onSpeedTestListener = onSpeedTestListener;
    }

    /**
     * 事件結束一定要 destroy
     */
    public static TSApi getInstance() {
        if (tsApi == null) {
            tsApi = new TSApi();
        }
        return tsApi;
    }

    /**
     * Creates an instance that is not kept in tsApi, so its encryptionParam is independent of the
     * shared instance's and of any other instance's.
     */
    public static TSApi newInstance() {
        return new TSApi();
    }

    /**
     * 事件結束一定要 destroy
     */
    public void destroy() {
        // Only drops the static reference. Anyone still holding the old instance can keep using
        // it, and the next getInstance call builds a separate one.
        tsApi = null;
    }

    /**
     * Needs AppApplication.applicationContext to be ready. The member-info delegate takes its
     * language from a string resource at construction time, not from lanageCode.
     */
    private TSApi() {
        BaseModel model = new BaseModel();
        // Same model type, but backed by the long-timeout client. The game delegate gets only this
        // one, and the transfer delegate gets both.
        BaseModel longModel = new BaseModel(MxOkHttp.INSTANCE.getClientByLong());
        apiMemberInfo = new BasePresenter.ApiMemberInfo(model,
                AppApplication.applicationContext.getString(R.string.LanguageCode));
        apiGame = new BasePresenter.ApiGame(longModel);
        apiPlatformTransfer = new BasePresenter.ApiPlatformTransfer(model, longModel);
    }

    /**
     * Read from shared preferences on every request, so a newly stored Verify value applies to the
     * next call without rebuilding this object.
     */
    private String getVerify() {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext,
                // 額外的 SP 儲存 Verify
                AppApplication.applicationContext.getString(R.string.ts_key_verify));
    }

    /**
     * Also read per call. checkMultiLogin puts it into the URL itself, while the other calls send
     * it as a header.
     */
    public String getUserAccount() {
        return MxSharedPreferences.getSpString(AppApplication.applicationContext,
                // 額外的 SP 儲存 UserAccount
                AppApplication.applicationContext.getString(R.string.ts_key_user_account));
    }

    /**
     * Stores the value lowercased, so for example "ZH-TW" becomes "zh-tw". A null argument throws
     * at toLowerCase.
     */
    public void setLanageCode(String lanageCode) {
        TSApi.lanageCode = lanageCode.toLowerCase();
    }

    /**
     * Header-less synchronous GET. It is used only for the login URL and the multi-login check,
     * whose URLs carry their own identifying parameters.
     */
    private Response doGet(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return okHttpClient
                .newCall(request)
                .execute();
    }

    /**
     * The standard authenticated GET for sports queries. execute() blocks, which is why every
     * caller wraps it in a Callable.
     */
    private Response doGet(String url, String verify, String userAccount) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Verify",
                        verify)
                .addHeader("UserAccount",
                        userAccount)
                .get()
                .build();
        return okHttpClient
                .newCall(request)
                .execute();
    }

    /**
     * Same as the authenticated GET plus a SportTime header. Only the login-repeat check uses it,
     * passing through the caller's sporttime string unchanged.
     */
    private Response doGetForCheckLogin(String url, String verify, String userAccount, String sporttime) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Verify",
                        verify)
                .addHeader("UserAccount",
                        userAccount)
                .addHeader("SportTime",
                        sporttime)
                .get()
                .build();
        return okHttpClient
                .newCall(request)
                .execute();
    }

    /**
     * Authenticated GET that also forwards the current encryptionParam. The bet-info lookups use
     * it so their quotes are tied to the latest bet session value.
     */
    private Response doGet(String url, String verify, String userAccount, String encryptionParam) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Verify",
                        verify)
                .addHeader("UserAccount",
                        userAccount)
                .addHeader("encryptionParam",
                        encryptionParam)
                .get()
                .build();
        return okHttpClient
                .newCall(request)
                .execute();
    }

    /**
     * A null token sends an empty Authorization header rather than "Bearer null". The user-agent
     * header is added because this targets the platform API, not the sports endpoints.
     */
    private Response doPost(String url, String token, String json) throws IOException {
        RequestBody body = RequestBody.create(contentType,
                json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization",
                        token == null ? "" : "Bearer " + token)
                .addHeader(Key.UserAgent.toString(),
                        AppApplication.USERAGENT)
                .post(body)
                .build();
        return okHttpClient
                .newCall(request)
                .execute();
    }

    /**
     * Form POST on the normal client. In this class only the game-result query uses it.
     */
    private Response doPost(String url, String verify, String userAccount, String encryptionParam, String requestBody) throws IOException {
        RequestBody body = RequestBody.create(tsRequestContentType,
                requestBody);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Verify",
                        verify)
                .addHeader("UserAccount",
                        userAccount)
                .addHeader("encryptionParam",
                        encryptionParam)
                .post(body)
                .build();
        Constant.LOGGER_TS.debug("doPost url: {}, requestBody: {}", url, requestBody);
        return okHttpClient
                .newCall(request)
                .execute();
    }

    // 下注使用逾時較長的 client
    private Response doPostForBet(String url, String verify, String userAccount, String encryptionParam, String requestBody) throws IOException {
        // Identical request to the form doPost. The only difference is that it executes on
        // okHttpLongClient.
        RequestBody body = RequestBody.create(tsRequestContentType,
                requestBody);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Verify",
                        verify)
                .addHeader("UserAccount",
                        userAccount)
                .addHeader("encryptionParam",
                        encryptionParam)
                .post(body)
                .build();
        Constant.LOGGER_TS.debug("doPost url: {}, requestBody: {}", url, requestBody);
        return okHttpLongClient
                .newCall(request)
                .execute();
    }


    /**
     * A non-200 status starts the speed test and throws an Exception with no message, which
     * rejects the promise. A 200 body is logged in chunks and deserialized into clazz.
     */
    private <T> T doDefaultResponseParse(Response response, Class<T> clazz) throws Exception {
        if (response.code() != HttpURLConnection.HTTP_OK) {

            // 開始測試網速
            onSpeedTestListener.startSpeedTest();

            throw new Exception();
        }
        // ResponseBody.string() consumes the stream, so the body is read exactly once here and
        // reused for both logging and parsing.
        String json = response.body().string();
        showLog(json);
        return gson.fromJson(json,
                clazz);
    }


    /**
     * Unlike the single-type parser, this one never triggers the speed test or throws on status.
     * It reads the body first, then fills exactly one side of the pair: ErrorResp for a non-200
     * status, or the typed result for 200. The other side stays null.
     */
    private <T> Pair<ErrorResp, T> doDefaultResponseParse(Response response, Type type) throws Exception {
        String json = response.body().string();
        ErrorResp errorResp = null;
        T t = null;
        if (response.code() != HttpURLConnection.HTTP_OK) {
            errorResp = gson.fromJson(json,
                    ErrorResp.class);
        } else {
            t = gson.fromJson(json,
                    type);
        }
        return new Pair<>(errorResp,
                t);
    }

    /**
     * Same status handling as the single-type parser, but without chunked logging. On success it
     * also captures the response's encryptionParam for the next bet request.
     */
    private BetInfoResp doBetInfoResponseParse(Response response) throws Exception {
        if (response.code() != HttpURLConnection.HTTP_OK) {

            // 開始測試網速
            onSpeedTestListener.startSpeedTest();

            throw new Exception();
        }
        String json = response.body().string();
        BetInfoResp betInfoResp = gson.fromJson(json,
                BetInfoResp.class);
        // Overwrites the shared value on every successful quote or placement, so concurrent bet
        // calls leave whichever response finished last.
        encryptionParam = betInfoResp.getEncryptionParam();

        return betInfoResp;
    }

    /**
     * 取得完整 URL
     */
    private String getUrl(int resId, String parameter) {
        // 取得 TS URL
        String tsUrl = MxSharedPreferences.getSpString(AppApplication.applicationContext,
                Key.TSApi.toString());
        // 額外再拼 KU ts url 才組合出完整 URL
        return tsUrl + AppApplication.applicationContext.getString(resId) + parameter;
    }

    /**
     * 取得下注系統資訊
     */
    private String getSourceInfo() {
        // Appended as-is after the other body fields, with its own leading '&'. The space is not
        // URL-encoded. For maker X and model Y the result is "&SourceInfo=Android X_Y".
        return "&SourceInfo=" + "Android" + " " + Config.getManufacturer() + "_" + Config.getModel();
    }

    /**
     * 進入遊戲
     */
    public Promise<String, Throwable, Void> TSApiLoginApp(GetForwardGameInfoResp getForwardGameInfoResp, String loginParam) {
        // Uses its own base from TS_LoginApi rather than getUrl's sports base. The resource
        // template is filled positionally with the agency, account, nickname, level, category,
        // lowercased language and loginParam.
        Callable<String> callable = () -> {
            String url = MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.TS_LoginApi.toString());
            url += String.format(AppApplication.applicationContext.getString(R.string.TSApiLoginApp),
                    getForwardGameInfoResp.getAgencyID(),
                    getForwardGameInfoResp.getGameAccountID(),
                    getForwardGameInfoResp.getNickName(),
                    getForwardGameInfoResp.getMemberLevel(),
                    getForwardGameInfoResp.getCategory(),
                    getForwardGameInfoResp.getLanguageCode().toLowerCase(),
                    loginParam);
            Response response = doGet(url);
            // The login response is deserialized as a String, so a 200 body must be a JSON string
            // value for Gson to accept it.
            return doDefaultResponseParse(response,
                    String.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 會員訊息
     */
    public Promise<GetMemberInfoResp, Throwable, Void> TSApiGetMemberInfo(String sOperation) {
        // sOperation is appended without URL encoding, so callers pass values that are already
        // safe in a query string.
        Callable<GetMemberInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("sOperation=").append(sOperation);
            // The millisecond timestamp makes each request URL distinct, so a cached response
            // cannot be reused for a repeated query. The other GETs here append it for the same
            // purpose.
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetMemberInfo,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetMemberInfoResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得公告資訊
     *
     * @param noticeType 公告類型
     */
    public Promise<GetNoticesResp, Throwable, Void> TSApiGetNotices(String noticeType) {
        Callable<GetNoticesResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // noticeType goes in raw. The language is lowercased again here, in case lanageCode
            // was assigned directly.
            urlBui.append("?").append("Type=").append(noticeType);
            urlBui.append("&").append("LanageType=").append(lanageCode.toLowerCase());
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetNotices,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());

            return doDefaultResponseParse(response,
                    GetNoticesResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得即時比分
     */
    public Promise<GetLiveScoresResp, Throwable, Void> TSApiGetLiveScores() {
        Callable<GetLiveScoresResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // This endpoint takes the raw lanageCode under LanageType, with no extra lowercasing.
            urlBui.append("?").append("LanageType=").append(lanageCode);
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetLiveScore,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetLiveScoresResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得投注權限設定
     */
    public Promise<GetViewingPermissionResp, Throwable, Void> TSApiGetViewingPermission() {
        Callable<GetViewingPermissionResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // The same language value is sent under the key Language, not LanageType, for this
            // endpoint.
            urlBui.append("?").append("Language=").append(lanageCode);
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetViewingPermission,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetViewingPermissionResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 查詢歷史帳單資訊
     */
    public Promise<GetHistoryBillInfoResp, Throwable, Void> TSApiGetHistoryBillInfo(String accountingDate, String ball) {
        Callable<GetHistoryBillInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("LanageType=").append(lanageCode);
            // A null date or ball drops that parameter entirely. An empty string still sends the
            // key with an empty value, e.g. "&AccountingDate=".
            if (accountingDate != null) {
                urlBui.append("&").append("AccountingDate=").append(accountingDate);
            }
            if (ball != null) {
                urlBui.append("&").append("Ball=").append(ball);
            }
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetHistoryBillInfo,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetHistoryBillInfoResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 查詢即時帳單資訊
     */
    public Promise<GetImmediateBillInfoResp, Throwable, Void> TSApiGetImmediateBillInfo(String ball, boolean inPlay) {
        Callable<GetImmediateBillInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("LanageType=").append(lanageCode);
            // The ball argument is sent under the Status key. inPlay is written as "true" or
            // "false".
            urlBui.append("&").append("Status=").append(ball);
            urlBui.append("&").append("IsInPlay=").append(inPlay);
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetImmediateBillInfo,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetImmediateBillInfoResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 查詢 GQ 帳單數量
     */
    public Promise<GetGQBillCountResp, Throwable, Void> TSApiGetGQBillCount(String betTeam) {
        Callable<GetGQBillCountResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("LanageType=").append(lanageCode);

            String sBetTeam = "";
            // An empty betTeam leaves out the Ball filter. A null betTeam throws at isEmpty and
            // rejects the promise.
            if (!betTeam.isEmpty()) {
                sBetTeam = "&Ball=" + betTeam;
            }

            urlBui.append(sBetTeam);
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetGQBillCount,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetGQBillCountResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 單筆打 log 當中字數過多，故用這方法印
     *
     * @param json
     */
    private void showLog(String json) {
        // Splits the JSON into 3000-character pieces, and only a first piece that is exactly 3000
        // long gets the "解析成功" prefix. A 7000-character body logs 0–3000 with the prefix, then
        // 3000–6000, then the tail from 6000. A body of 3000 characters or fewer ends up in a
        // single piece. An empty body logs nothing.
        int start = 0;
        int inteval = 3 * 1000;
        int end = 0;
        while (start < json.length()) {
            end += inteval;
            // Once end passes the length, the rest of the string is logged without the prefix. A
            // 2500-character body is therefore logged in one unprefixed line, because end becomes
            // 3000, which is greater than 2500.
            if (end > json.length()) {
                Constant.LOGGER_TS.debug(json.substring(start));
            } else {
                String s = json.substring(start, end);
                if (start == 0) {
                    Constant.LOGGER_TS.debug("解析成功: {}", s);
                } else {
                    Constant.LOGGER_TS.debug(s);
                }
            }
            start = end;
        }
    }

    /**
     * 查詢帳單賽事結果
     */
    public Promise<GetGameResultResp, Throwable, Void> TSApiGetGameResult(String ball,
                                                                          String ballDate,
                                                                          GetGameResultResp.ListGameResultAllianceInfo listGameResultAllianceInfo,
                                                                          GetGameResultResp.ListGameResultInfo listGameResultInfo) {
        Callable<GetGameResultResp> callable = () -> {

            // Each optional filter becomes either an empty fragment or one that starts with its
            // own '&', so null arguments simply disappear from the body.
            String sBall = "";
            if (ball == null) {
                sBall = "";
            } else {
                sBall = "&Ball=" + ball;
            }

            String sBallDate = "";
            if (ballDate == null) {
                sBallDate = "";
            } else {
                sBallDate = "&BallDate=" + ballDate;
            }

            String sAllianceName = "";
            if (listGameResultAllianceInfo == null) {
                sAllianceName = "";
            } else {
                // Only the alliance name is URL-encoded. JsMode and PlayId are appended as their
                // toString values.
                sAllianceName = "&AllianceNameQC=" + URLEncoder.encode(listGameResultAllianceInfo.getAllianceNameQC(), "utf-8")
                        + "&JsMode=" + listGameResultAllianceInfo.getJsMode()
                        + "&PlayId=" + listGameResultAllianceInfo.getPlayId();
            }

            String sGameResultInfo = "";
            if (listGameResultInfo == null) {
                sGameResultInfo = "";
            } else {
                // Both team names are encoded because they are free text, while the game date is
                // appended raw.
                sGameResultInfo = "&TeamaQC=" + URLEncoder.encode(listGameResultInfo.getS_f_teamaQC(), "utf-8")
                        + "&TeambQC=" + URLEncoder.encode(listGameResultInfo.getS_f_teambQC(), "utf-8")
                        + "&GameDate=" + listGameResultInfo.getS_f_gamedate();
            }

            StringBuilder urlBui = new StringBuilder();
            // Only the timestamp goes in the query. All the filters travel in the form body.
            urlBui.append("?").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetGameResult,
                    urlBui.toString());

            // Because every fragment carries its own separator, the body begins with '&' whatever
            // filters are present. With both ball and ballDate null, it starts with "&Language=".
            String requestBody = "" +
                    sBall +
                    sBallDate +
                    "&Language=" + lanageCode +
                    sAllianceName +
                    sGameResultInfo;

            // Sends the current encryptionParam, but parses with the default parser, so this call
            // never refreshes that value.
            Response response = doPost(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam,
                    requestBody);
            return doDefaultResponseParse(response,
                    GetGameResultResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得單式盤口資訊、單式提單、更新未完成單式盤口賠率資訊
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiGetBetSingle(String ballType,
                                                                   String gameId,
                                                                   String betTeam,
                                                                   String betHandicap,
                                                                   String betPl,
                                                                   String playType,
                                                                   String ballOt,
                                                                   String betRfr3,
                                                                   boolean bestPl) {
        Callable<BetInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // Every field travels in the query string of a GET. It returns the current odds
            // without placing a bet, and the placement call sends the same fields in a POST body.
            urlBui.append("?").append("sLanguage=").append(lanageCode);
            // 玩法種類
            urlBui.append("&").append("PlayType=").append(playType);
            urlBui.append("&").append("BetPL=").append(betPl);
            // replace removes every "b_" occurrence, not just a prefix, so "b_x" becomes "x".
            urlBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            urlBui.append("&").append("GameID=").append(gameId);
            urlBui.append("&").append("BetTeam=").append(betTeam);
            urlBui.append("&").append("BetRfr3=").append(betRfr3);
            // Only the handicap is URL-encoded, since it may contain characters such as '+' or
            // spaces. The other fields are expected to be query-safe already.
            urlBui.append("&").append("BetHandicap=").append(URLEncoder.encode(betHandicap, "utf-8"));
            urlBui.append("&").append("BallOt=").append(ballOt);
            urlBui.append("&").append("BestPL=").append(bestPl);
            urlBui.append("&").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiBetSingle,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam);

            // Parsing a quote also stores its encryptionParam, which the matching placement call
            // then sends as a header.
            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 單式提單
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiDoBetSingle(String ballType,
                                                                  String gameId,
                                                                  String betTeam,
                                                                  String betHandicap,
                                                                  String betPl,
                                                                  String playType,
                                                                  String ballOt,
                                                                  String betRfr3,
                                                                  boolean bestPl,
                                                                  BigDecimal betAmount,
                                                                  String betGUID) {
        Callable<BetInfoResp> callable = () -> {

            StringBuilder urlBui = new StringBuilder();
            // Uses the same endpoint resource as the single quote but submits through a POST,
            // which places the bet.
            urlBui.append("?").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiBetSingle,
                    urlBui.toString());

            StringBuilder requestBodyBui = new StringBuilder();
            requestBodyBui.append("sLanguage=").append(lanageCode);
            // 玩法種類
            requestBodyBui.append("&").append("PlayType=").append(playType);
            requestBodyBui.append("&").append("BetPL=").append(betPl);
            requestBodyBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            requestBodyBui.append("&").append("GameID=").append(gameId);
            requestBodyBui.append("&").append("BetTeam=").append(betTeam);
            requestBodyBui.append("&").append("BetRfr3=").append(betRfr3);
            requestBodyBui.append("&").append("BetHandicap=").append(URLEncoder.encode(betHandicap, "utf-8"));
            requestBodyBui.append("&").append("BallOt=").append(ballOt);
            requestBodyBui.append("&").append("BestPL=").append(bestPl);
            // BigDecimal.toString is used, so a value with a negative scale, such as 1E+2, is sent
            // in exponent form rather than as 100.
            requestBodyBui.append("&").append("BetAmount=").append(betAmount);
            // betGUID is passed straight through, so a retry with the same GUID sends an identical
            // identifier.
            requestBodyBui.append("&").append("BetGUID=").append(betGUID);
            requestBodyBui.append(getSourceInfo());

            String requestBody = requestBodyBui.toString();

            // Bet placement goes through the long-timeout client. Its BetInfoResp also replaces
            // encryptionParam for the next quote or bet.
            Response response = doPostForBet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam,
                    requestBody);

            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得多式盤口資訊、多式提單
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiGetBetMore(String ballType,
                                                                 String gameId,
                                                                 String playType,
                                                                 String typeNumber,
                                                                 String betPl,
                                                                 boolean bestPl) {
        Callable<BetInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // Multi-bet quote: the same pattern as the single quote, but the selection is given by
            // TypeNumber instead of team, handicap, BallOt and BetRfr3.
            urlBui.append("?").append("sLanguage=").append(lanageCode);
            // 玩法種類
            urlBui.append("&").append("PlayType=").append(playType);
            urlBui.append("&").append("BetPL=").append(betPl);
            urlBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            urlBui.append("&").append("GameID=").append(gameId);
            urlBui.append("&").append("TypeNumber=").append(typeNumber);
            urlBui.append("&").append("BestPL=").append(bestPl);
            urlBui.append("&").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiBetMore,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam);

            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 多式提單
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiDoBetMore(String ballType,
                                                                String gameId,
                                                                String playType,
                                                                String typeNumber,
                                                                String betPl,
                                                                boolean bestPl,
                                                                BigDecimal betAmount,
                                                                String betGUID) {
        Callable<BetInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("v=").append(new Date().getTime());

            // Same endpoint resource as the multi quote. The fields move into a form body sent on
            // the long-timeout client.
            String url = getUrl(R.string.TSApiBetMore,
                    urlBui.toString());

            StringBuilder requestBodyBui = new StringBuilder();
            requestBodyBui.append("sLanguage=").append(lanageCode);
            // 玩法種類
            requestBodyBui.append("&").append("PlayType=").append(playType);
            requestBodyBui.append("&").append("BetPL=").append(betPl);
            requestBodyBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            requestBodyBui.append("&").append("GameID=").append(gameId);
            requestBodyBui.append("&").append("TypeNumber=").append(typeNumber);
            requestBodyBui.append("&").append("BestPL=").append(bestPl);
            // BetAmount is rendered with BigDecimal.toString, as in the single-bet placement.
            requestBodyBui.append("&").append("BetAmount=").append(betAmount);
            requestBodyBui.append("&").append("BetGUID=").append(betGUID);
            requestBodyBui.append(getSourceInfo());

            String requestBody = requestBodyBui.toString();
            Response response = doPostForBet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam,
                    requestBody);

            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得過關盤口資訊、過關提單
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiGetBetGG(LinkedHashMap<String, TSCartItem> listOddDetail, boolean bestPl, String ballType) {
        Callable<BetInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // The parlay quote builds its legs from the cart map. Insertion order decides their
            // order in the parameter.
            urlBui.append("?").append("sLanguage=").append(lanageCode);

            // The leg string contains '$' and ',' separators, so it is URL-encoded before it goes
            // into the query.
            urlBui.append("&").append("ParlayGame=").append(URLEncoder.encode(convertParlayGameStr(listOddDetail), "utf-8"));

            urlBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            urlBui.append("&").append("BestPL=").append(bestPl);
            urlBui.append("&").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiBetGG,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam);

            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 過關提單
     */
    public Promise<BetInfoResp, Throwable, Void> TSApiDoBetGG(List<String> listOddDetail,
                                                              boolean bestPl,
                                                              List<TSFSItem> listFsItem,
                                                              String inputBetAmount,
                                                              String betGUID, String ballType) {
        Callable<BetInfoResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiBetGG,
                    urlBui.toString());

            StringBuilder requestBodyBui = new StringBuilder();
            requestBodyBui.append("sLanguage=").append(lanageCode);

            // Placement takes the legs as already-formatted strings and only concatenates them, so
            // each entry must already be in the "$…$" form produced by the map overload.
            requestBodyBui.append("&").append("ParlayGame=").append(URLEncoder.encode(convertParlayGameStr(listOddDetail), "utf-8"));
            requestBodyBui.append("&").append("BallType=").append(ballType.replace("b_", ""));
            requestBodyBui.append("&").append("BestPL=").append(bestPl);
            // FSCG is not URL-encoded. When every amount is zero or missing, converTsFsItemList
            // returns an empty string and the key is sent as "FSCG=".
            requestBodyBui.append("&").append("FSCG=").append(converTsFsItemList(listFsItem));
            // The amount is the user's input string, sent unchanged with no numeric formatting.
            requestBodyBui.append("&").append("BetAmount=").append(inputBetAmount);
            requestBodyBui.append("&").append("BetGUID=").append(betGUID);
            requestBodyBui.append(getSourceInfo());

            String requestBody = requestBodyBui.toString();
            Response response = doPostForBet(url,
                    getVerify(),
                    getUserAccount(),
                    encryptionParam,
                    requestBody);

            return doBetInfoResponseParse(response);
        };
        return deferredManager.when(callable);
    }

    /**
     * 取得未完成單式、多式、過關盤口即時賠率資訊
     */
    public Promise<SporttimeResp, Throwable, Void> TSApiUpSporttime() {
        Callable<SporttimeResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();

            // The builder stays empty, so the URL is just base plus path, with no timestamp or
            // language.
            String url = getUrl(R.string.TSApiUpSporttime, urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());

            return doDefaultResponseParse(response,
                    SporttimeResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 回報目前投注盤口表單開啟的時間
     */
    public Promise<TimenowResp, Throwable, Void> TSApiUpTimenow() {
        Callable<TimenowResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();

            // Same bare URL as the sporttime call. Only the Verify and UserAccount headers
            // identify the caller.
            String url = getUrl(R.string.TSApiUpTimenow, urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());

            return doDefaultResponseParse(response,
                    TimenowResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 檢查目前登入狀態
     */
    public Promise<CheckLoginRepeatResp, Throwable, Void> TSApiCheckLoginRepeat(String sporttime) {
        Callable<CheckLoginRepeatResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("v=").append(new Date().getTime());

            String url = getUrl(R.string.TSApiCheckLoginRepeat,
                    urlBui.toString());
            // The caller's sporttime goes in the SportTime header, not in the URL.
            Response response = doGetForCheckLogin(url,
                    getVerify(),
                    getUserAccount(),
                    sporttime);

            return doDefaultResponseParse(response,
                    CheckLoginRepeatResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 查詢帳單點數轉換內容
     */
    public Promise<GetBillDCinfoContentResp, Throwable, Void> TSApiGetBillDCinfoContent(String dCInfoID) {
        Callable<GetBillDCinfoContentResp> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            // dCInfoID is appended raw after the language filter.
            urlBui.append("?").append("LanageType=").append(lanageCode);
            urlBui.append("&").append("DCinfoID=").append(dCInfoID);
            urlBui.append("&").append("v=").append(new Date().getTime());
            String url = getUrl(R.string.TSApiGetBillDCinfoContent,
                    urlBui.toString());
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            return doDefaultResponseParse(response,
                    GetBillDCinfoContentResp.class);
        };
        return deferredManager.when(callable);
    }

    /**
     * 點擊進入ts遊戲，需要打 KU 取得 gameid、gametoken
     */
    public Promise<Pair<ErrorResp, DataResp<GetForwardGameInfoResp>>, Throwable, Void> KUApiGetForwradGameInfo(GetForwardGameInfoReq getForwardGameInfoReq) {
        Callable<Pair<ErrorResp, DataResp<GetForwardGameInfoResp>>> callable = () -> {
            // The platform token is read at call time, so a refreshed token applies immediately. A
            // missing token yields whatever getSpString returns, and doPost maps null to an empty
            // header.
            String token = MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.Token.toString());
            StringBuilder urlBui = new StringBuilder();
            urlBui.append(MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.Api.toString()));
            urlBui.append(AppApplication.applicationContext.getString(R.string.ApiGetForwardGameInfo));
            urlBui.append("?");
            urlBui.append("time").append("=");
            // The time query value is formatted with FORMAT_DATE2 and appended without URL
            // encoding.
            urlBui.append(Constant.FORMAT_DATE2.format(System.currentTimeMillis()));

            String json = gson.toJson(getForwardGameInfoReq);
            Response response = doPost(urlBui.toString(),
                    token,
                    json);
            // The anonymous TypeToken keeps the generic DataResp<GetForwardGameInfoResp> type, so
            // Gson can build the nested data object instead of a raw map.
            return doDefaultResponseParse(response,
                    new TypeToken<DataResp<GetForwardGameInfoResp>>() {
                    }.getType());
        };
        return deferredManager.when(callable);
    }

    /**
     * Delegates to the member-info helper, which was built with the normal-timeout model and the
     * resource language code.
     */
    public Promise<Pair<ErrorResp, DataResp<GetMemberPlatfromTransferSwitchResp>>, Throwable, Void> KUApiGetMemberPlatfromTransferSwitch() {
        return apiMemberInfo.ApiGetMemberPlatfromTransferSwitch();
    }

    public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> KUApiGetMemberBalanceInfo() {
        return apiMemberInfo.ApiGetMemberBalanceInfo();
    }

    /**
     * Balance lookup through the game helper, which holds only the long-timeout model.
     */
    public Promise<Pair<ErrorResp, DataResp<GetBalanceResp>>, Throwable, Void> KUApiGetBalance(GetBalanceReq req) {
        return apiGame.ApiGetBalance(req);
    }

    public Promise<Pair<ErrorResp, DataResp<GetAnchorBalanceResp>>, Throwable, Void> KUApiGetAnchorBalance() {
        return apiGame.ApiGetAnchorBalance();
    }

    /**
     * ts 轉一筆點數到別家遊戲
     */
    public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> KUApiTransferGamePoint(PlatformTransferReq req) {
        // The transfer helper was constructed with both the normal and the long-timeout models.
        return apiPlatformTransfer.ApiTransferGamePoint(req);
    }

    /**
     * ts 退回主錢包用
     */
    public Promise<Pair<ErrorResp, DataResp<PlatformTransferResp>>, Throwable, Void> KUApiTransferGameAllPointToMain(TransferGamesAllPointToMainReq req) {
        return apiPlatformTransfer.ApiTransferGameAllPointToMain(req);
    }

    public Promise<Pair<ErrorResp, CheckMultiLoginResp>, Throwable, Void> checkMultiLogin() {
        Callable<Pair<ErrorResp, CheckMultiLoginResp>> callable = () -> {
            // Built from the OS release and device model, separated by spaces, e.g. "Android 13 M"
            // for model M. It goes into the template without URL encoding.
            String systemParam = "Android" + " " + Build.VERSION.RELEASE + " " + Build.MODEL;
            // Uses its own base URL key. The template is filled positionally with the user
            // account, the literal "16", the stored GUID and the system string.
            String url = MxSharedPreferences.getSpString(AppApplication.applicationContext,
                    Key.TSMultiLoginUrl.toString()) +
                    String.format(AppApplication.applicationContext.getString(R.string.ts_multi_login_test_url),
                            getUserAccount(),
                            "16",
                            MxSharedPreferences.getSpString(AppApplication.applicationContext,
                                    Key.GUID.toString()),
                            systemParam);
            Constant.LOGGER_TS.debug("multiLogin url: {}", url);
            // Header-less GET, because the account and device identity already sit in the URL.
            Response response = doGet(url);
            // Pair parser, so a non-200 status yields an ErrorResp instead of a rejection or a
            // speed test.
            return doDefaultResponseParse(response,
                    new TypeToken<CheckMultiLoginResp>() {
                    }.getType());
        };
        return deferredManager.when(callable);
    }

    public Promise<Pair<ErrorResp, PaBlackListResp>, Throwable, Void> checkPaBlackList() {
        Callable<Pair<ErrorResp, PaBlackListResp>> callable = () -> {
            StringBuilder urlBui = new StringBuilder();
            urlBui.append("?").append("v=").append(new Date().getTime());
            // Uses the standard sports base and headers, with only the timestamp as a query
            // parameter.
            String url = getUrl(R.string.TSApiPaBlackList,
                    urlBui.toString());
            Constant.LOGGER_TS.debug("paBlackList url: {}", url);
            Response response = doGet(url,
                    getVerify(),
                    getUserAccount());
            // Also uses the Pair parser, so callers inspect which side of the pair is non-null.
            return doDefaultResponseParse(response,
                    new TypeToken<PaBlackListResp>() {
                    }.getType());
        };
        return deferredManager.when(callable);
    }


    /**
     * 組出過關盤口參數字串
     */
    public String convertParlayGameStr(LinkedHashMap<String, TSCartItem> listOddDetail) {
        // Builds one "$…$" segment per cart item in LinkedHashMap insertion order. Two items
        // produce "$…$$…$", and an empty map returns "".
        String parlayGame = "";
        Collection<TSCartItem> values = listOddDetail.values();
        for (TSCartItem item : values) {
            // 隊伍選項
            String betTeam = item.getBetTeam();

            // 單玩法盤口
            TSOddsDetail oddsDetail = item.getOddDetail();

            // The team swap applies to every play except DX and DS, and only when the odds detail
            // is flagged as switched.
            if (!oddsDetail.getPlay().equals(PlayType.DX.toString())
                    && !oddsDetail.getPlay().equals(PlayType.DS.toString())) {
                if (oddsDetail.getHasSwitch()) {

                    // 必須把 隊伍選項 對調: (0->不變 1->2, 2->1)

                    if (betTeam.equals("1")) {
                        // With the flag set, a team choice of "1" is sent as "2" and "2" as "1".
                        // Any other value, such as "0", passes through unchanged.
                        betTeam = "2";
                    } else if (betTeam.equals("2")) {
                        betTeam = "1";
                    } else {
                        // 不變
                    }
                }
            }

            // The seven comma-separated fields are: odds id, numeric play code from
            // PlayTypeSingle, the possibly swapped team, the item's odds, handicap, Rf3, and Bte
            // with "b_" removed. The order must match what the parlay endpoints parse.
            String parlayParam = "$" +
                    // e.g. MATCH
                    item.getOddDetail().getId() + "," +
                    // e.g. 20
                    PlayTypeSingle.getEnum(item.getOddDetail().getPlay()).getValue() + "," +
                    // e.g. 1 or 2, 隊伍選項
                    betTeam + "," +
                    // e.g. 2.11
                    item.getPl() + "," +
                    // e.g. s_0.5
                    item.getOddDetail().getRfpk() + "," +
                    // betRfr3
                    item.getOddDetail().getRf3() + "," +
                    // BTe
                    item.getOddDetail().getBte().replace("b_", "") +
                    "$";
            parlayGame += parlayParam;
        }
        return parlayGame;
    }

    /**
     * Concatenates preformatted legs in list order. A null list returns "" rather than throwing.
     */
    public String convertParlayGameStr(List<String> listOddDetail) {
        StringBuilder stringBuilder = new StringBuilder();
        if (listOddDetail != null) {
            for (String item : listOddDetail) {
                stringBuilder.append(item);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 組出 FSCG 參數字串，金額全為 0 時回傳空字串
     */
    public String converTsFsItemList(List<TSFSItem> listFsItem) {
        // isZero stays true unless some item's amount differs from the exact string "0". Values
        // like "0.0" or "00" therefore count as non-zero, and a null or empty list also yields "".
        StringBuilder stringBuilder = new StringBuilder();
        boolean isZero = true;
        if (listFsItem != null) {
            for (TSFSItem item : listFsItem) {
                // 沒有就為 0
                // 不能為 null
                String betAmount = "";
                // A null or empty amount is written as "0", so each item still gives a full
                // three-field segment.
                if (item.getAmount() == null || item.getAmount().isEmpty()) {
                    betAmount = "0";
                } else {
                    betAmount = item.getAmount();
                }

                // 有一筆不為 0 就不全為 0
                if (!betAmount.equals("0")) {
                    isZero = false;
                }

                // Segment layout is "$fsId,fsCount,amount$". Items (A, c, "") and (B, d, "50")
                // give "$A,c,0$$B,d,50$".
                String tsFsParam = "$" +

                        item.getFsId() + "," +

                        // e.g. mm_1
                        item.getFsCount() + "," +

                        betAmount +
                        "$";
                stringBuilder.append(tsFsParam);
            }
        }

        String s = "";
        // 如果全為 0，用空字串
        if (isZero) {
            // All-zero lists drop every segment, even though the builder already holds them.
            s = "";
        } else {
            s = stringBuilder.toString();
        }
        return s;
    }

    /**
     * Registered through setOnSpeedTestListener. Only the single-type parser and the bet-info
     * parser call it, and only on a non-200 status.
     */
    public interface OnSpeedTestListener {
        void startSpeedTest();
    }
}
