/*
 * Wraps an OkHttp client and a shared Gson instance to send JSON, form and GET requests and to
 * turn response text into typed objects. POST helpers come in async (enqueue with a Callback),
 * blocking (execute, returning a Response) and Call-returning forms. The plain token-carrying
 * variants also stamp Config.KU_OPERATING_TIME, while the Timer variants send the same request
 * without touching it. The getBean methods catch parse failures and fall back to a built-in error
 * object with code -5999, whereas fromJson throws. doPost2DefaultResponse ties these together: it
 * posts, lets BasePresenter.checkToken intervene, and returns a Pair holding either an ErrorResp
 * or the parsed body.
 */
package net.ku.ku.base;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Map;

import net.ku.ku.AppApplication;
import net.ku.ku.data.api.request.MemberSignInReq;
import net.ku.ku.data.api.response.ErrorResp;
import net.ku.ku.data.api.response.MemberSignInResp;
import net.ku.ku.exception.ApiResponseParseException;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.fortify.Fortify;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unused")
public class BaseModel {
    
    
    /**
     * Client used for every call: the shared MxOkHttp client from the no-arg constructor,
     * otherwise whatever the caller injects.
     */
    private OkHttpClient okHttpClient;
    /**
     * Media type for JSON bodies, used by every POST helper except the form-encoded doPost(url,
     * formBody).
     */
    private MediaType contentType = MediaType.parse("application/json; charset=utf-8");
    private MediaType xwwwform = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Every serialise and parse in this class goes through this one configured instance, so they
     * share its settings.
     */
    private final Gson gson = KGsonUtil.defaultGson;
    
    public BaseModel() {
        okHttpClient = MxOkHttp.INSTANCE.getClient();
    }
    
    public BaseModel(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
    
    /**
     * Null, an empty String, or a String holding just two quote characters all become the empty
     * object "{}". Because equals is used, only String arguments can match the two literal cases;
     * everything else goes through Gson.
     */
    public String getJson(Object bean) {
        return bean == null || bean.equals("") || bean.equals("\"\"") ?
                "{}" : gson.toJson(bean);
    }
    
    /**
     * Gson returns null for empty input, so a null result is turned into an exception. That way it
     * is logged and replaced by the default error JSON parsed into the same class, exactly like
     * any other parse failure.
     */
    public <T> T getBean(Reader jsonStr, Class<T> classOfT) {
        T bean;
        try {
            bean = gson.fromJson(jsonStr, classOfT);
            if (bean == null) {
                throw new JsonSyntaxException("Parse Json result format unexpected.");
            }
        } catch (Exception e) {
            Constant.LOGGER.warn("Parse json to bean error.", e);
            bean = gson.fromJson(getDefaultError(), classOfT);
        }
        return bean;
    }
    
    /**
     * Same fallback as the Class overload, but for generic types such as a TypeToken's getType(),
     * so parameterised lists or maps can be parsed.
     */
    public <T> T getBean(Reader jsonStr, Type typeOfT) {
        T bean;
        try {
            
            bean = gson.fromJson(jsonStr, typeOfT);
            if (bean == null) {
                throw new JsonSyntaxException("Parse Json result format unexpected.");
            }
        } catch (Exception e) {
            Constant.LOGGER.warn("Parse json to bean error.", e);
            bean = gson.fromJson(getDefaultError(), typeOfT);
        }
        
        return bean;
    }
    
    /**
     * Strict counterpart of getBean: Gson errors propagate as JsonParseException, and a null
     * result (null or empty input) is raised as JsonSyntaxException. A value is therefore returned
     * only when parsing produced a non-null object.
     */
    public <T> T fromJson(String jsonStr, Class<T> classOfT) throws JsonParseException {
        T bean;
        bean = gson.fromJson(jsonStr, classOfT);
        if (bean == null) {
            throw new JsonSyntaxException("Parse Json result format unexpected.");
        }
        return bean;
    }
    
    public <T> T fromJson(String jsonStr, Type typeOfT) throws JsonParseException {
        T bean;
        bean = gson.fromJson(jsonStr, typeOfT);
        if (bean == null) {
            throw new JsonSyntaxException("Parse Json result format unexpected.");
        }
        return bean;
    }
    
    /**
     * Unlike the Reader overloads, null or empty text skips parsing and yields the default error
     * object directly. Otherwise the text first passes through Fortify.validJson, and a failure
     * there or in Gson also falls back to the default error.
     */
    public <T> T getBean(String jsonStr, Type typeOfT) {
        T bean;
        if (jsonStr == null || jsonStr.isEmpty()) {
            bean = gson.fromJson(getDefaultError(), typeOfT);
        } else {
            try {
                bean = gson.fromJson(Fortify.validJson(jsonStr), typeOfT);
                if (bean == null) {
                    throw new JsonSyntaxException("Parse Json result format unexpected.");
                }
            } catch (Exception e) {
                Constant.LOGGER.warn("Parse json to bean error.", e);
                bean = gson.fromJson(getDefaultError(), typeOfT);
            }
            
        }
        return bean;
    }
    
    /**
     * Class-based twin of the method above; doPost2DefaultResponse also uses it to reread a
     * sign-in request while masking it.
     */
    public <T> T getBean(String jsonStr, Class<T> classOfT) {
        T bean;
        if (jsonStr == null || jsonStr.isEmpty()) {
            bean = gson.fromJson(getDefaultError(), classOfT);
        } else {
            try {
                bean = gson.fromJson(Fortify.validJson(jsonStr), classOfT);
                if (bean == null) {
                    throw new JsonSyntaxException("Parse Json result format unexpected.");
                }
            } catch (Exception e) {
                Constant.LOGGER.warn("Parse json to bean error.", e);
                bean = gson.fromJson(getDefaultError(), classOfT);
            }
        }
        return bean;
    }
    
    /**
     * Builds the fallback error JSON: an Error object with Code -5999 and a Message. Everything
     * after "Message": is whatever Constant.apiTimeout returns for the given suffix, which holds
     * the closing quote and braces.
     */
    private String getDefaultError() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"Error\":");
        sb.append("{\"Code\":-5999,\"Message\":").append(Constant.apiTimeout("\" #1\"}}"));
        return sb.toString();
    }
    
    
    /**
     * Asynchronous JSON POST; OkHttp runs the callback on its dispatcher thread. The Authorization
     * header is added only when a token is given, and only then is the current time recorded in
     * Config.KU_OPERATING_TIME.
     */
    public void newTask(String url, String json, String token, Callback callback) {
        Constant.LOGGER.debug(new StringBuilder("KU Request url = ").append(url).append(", json = ").append(json).toString());
        RequestBody body = RequestBody.create(contentType, json);
        Request.Builder request = new Request.Builder()
                .url(url) // Set request API
                .post(body) // Set request method
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT);
        
        if (token != null) {
            Config.KU_OPERATING_TIME = System.currentTimeMillis();
            request.addHeader("Authorization", token != null ? "Bearer " + token : ""); // 設置 token
        }
        okHttpClient.newCall(request.build()).enqueue(callback);
        
    }
    
    /**
     * Same as newTask, but an Authorization header is always sent (empty when the token is null)
     * and the last-operation time is left unchanged.
     */
    public void newTaskForTimer(String url, String json, String token, Callback callback) {
        
        Constant.LOGGER.debug(new StringBuilder("KU Request url = ").append(url).append(", json = ").append(json).toString());
        RequestBody body = RequestBody.create(contentType, json);
        Request request = new Request.Builder()
                .url(url) // Set request API
                .addHeader("Authorization", token != null ? "Bearer " + token : "") // 設置 token
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body) // Set request method
                .build();
        okHttpClient.newCall(request).enqueue(callback);
        
    }
    
    /**
     * Blocking JSON POST, so it must not run on the Android main thread. The operation time is
     * stamped only when a token is present, just before execution. The caller owns the Response
     * and must read or close its body.
     */
    public Response doPost(String url, String token, String json) throws IOException {
        RequestBody body = RequestBody.create(contentType, json);
        Request req = new Request.Builder()
                .url(url) // Set request API
                .addHeader("Authorization", token != null ? "Bearer " + token : "") // 設置 token
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body) // Set request method
                .build();
        if (token != null) {
            Config.KU_OPERATING_TIME = System.currentTimeMillis();
        }
        return okHttpClient.newCall(req).execute();
    }
    
    /**
     * Blocking twin of newTaskForTimer; the operation time is not updated.
     */
    public Response doPost4Timer(String url, String token, String json) throws IOException {
        RequestBody body = RequestBody.create(contentType, json);
        Request req = new Request.Builder()
                .url(url) // Set request API
                .addHeader("Authorization", token != null ? "Bearer " + token : "") // 設置 token
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body) // Set request method
                .build();
        return okHttpClient.newCall(req).execute();
    }
    
    /**
     * Variant used by doPost2DefaultResponse: instead of stamping the time itself, it runs the
     * supplied hook just before executing. This happens only when both the hook and the token are
     * non-null, so passing null, as the Timer variants do, disables it.
     */
    public Response doPost(String url, String token, String json, HttpExecuteInterface httpExecuteInterface) throws IOException {
        RequestBody body = RequestBody.create(contentType, json);
        Request req = new Request.Builder()
                .url(url) // Set request API
                .addHeader("Authorization", token != null ? "Bearer " + token : "") // 設置 token
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body) // Set request method
                .build();
        if (httpExecuteInterface != null && token != null) {
            httpExecuteInterface.apply();
        }
        return okHttpClient.newCall(req).execute();
    }
    
    /**
     * Blocking GET. headerMap must be non-null, and it must also be mutable unless it already
     * holds a User-Agent, because a missing one is added to the caller's map in place. A
     * caller-supplied User-Agent is kept.
     */
    public Response get(String url, Map<String, String> headerMap) throws IOException {
        if (!headerMap.containsKey(Key.UserAgent.toString())) {
            headerMap.put(Key.UserAgent.toString(), AppApplication.USERAGENT);
        }
        Headers headerBuild = Headers.of(headerMap);
        Request request = new Request.Builder().headers(headerBuild).url(url).get().build();
        return okHttpClient.newCall(request).execute();
    }
    
    /**
     * Async GET. Unlike the blocking overload it accepts a null map, in which case no headers are
     * set at all, not even User-Agent.
     */
    public void get(String url, Map<String, String> headerMap, Callback callback) {
        if (headerMap != null && !headerMap.containsKey(Key.UserAgent.toString())) {
            headerMap.put(Key.UserAgent.toString(), AppApplication.USERAGENT);
        }
        Request.Builder builder = new Request.Builder();
        if (headerMap != null) {
            builder.headers(Headers.of(headerMap));
        }
        Request request = builder.url(url).get().build();
        
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }
    
    /**
     * requestBody 使用 form 格式
     *
     * @param url      URL
     * @param formBody 傳遞參數
     * @throws IOException
     */
    public Response doPost(String url, String formBody) throws IOException {
        // Neither Authorization nor User-Agent is added. formBody is sent as-is, so it must
        // already be URL-encoded, e.g. a=1&b=2.
        RequestBody body = RequestBody.create(xwwwform, formBody);
        Request req = new Request.Builder()
                .url(url) // Set request API
                .post(body) // Set request method
                .build();
        return okHttpClient.newCall(req).execute();
    }
    
    
    /**
     * Executes the caller-built request with its own method and headers; no operation-time
     * stamping happens here.
     */
    public Response post(Request request) throws IOException {
        return okHttpClient.newCall(request).execute();
    }
    
    /**
     * Returns an unexecuted Call, so the caller chooses execute() or enqueue() and can cancel it.
     * The operation time is stamped here, when the call is built, not when it runs.
     */
    public Call callPost(String url, String token, String json) {
        RequestBody body = RequestBody.create(contentType, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url) // Set request API
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body); // Set request method
        if (token != null) {
            Config.KU_OPERATING_TIME = System.currentTimeMillis();
            requestBuilder.addHeader("Authorization", token != null ? "Bearer " + token : "");
        }
        Request request = requestBuilder.build();
        return okHttpClient.newCall(request);
    }
    
    public Call callPost4Timer(String url, String token, String json) {
        RequestBody body = RequestBody.create(contentType, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url) // Set request API
                .addHeader("Authorization", token != null ? "Bearer " + token : "") // 設置 token
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .post(body); // Set request method
        Request request = requestBuilder.build();
        return okHttpClient.newCall(request);
    }
    
    /**
     * Default entry point: passes updateOperationTime as the hook, so a token-carrying call
     * refreshes the operation time just before it is sent.
     */
    public <T> Pair<ErrorResp, T> doPost2DefaultResponse(String api, String jsonStr, String token, Type respType) {
        return doPost2DefaultResponse(api, jsonStr, token, respType, this::updateOperationTime);
    }
    
    public <T> Pair<ErrorResp, T> doPostTimer2DefaultResponse(String api, String jsonStr, String token, Type respType) {
        return doPost2DefaultResponse(api, jsonStr, token, respType, null);
    }
    
    /**
     * Posts synchronously and maps the outcome to a Pair of error and body, with exactly one side
     * non-null. After sending, BasePresenter.checkToken gets the first say, and its ErrorResp, if
     * any, replaces the server reply. A 200 reply is parsed into respType; any other status is
     * parsed as ErrorResp. Any Throwable, including I/O and parse errors, is rethrown as
     * ApiResponseParseException carrying ErrorResp.DEF_5999 plus the api, request and response
     * text.
     */
    public <T> Pair<ErrorResp, T> doPost2DefaultResponse(String api, String jsonStr, String token, Type respType, HttpExecuteInterface httpExecuteInterface) throws ApiResponseParseException {
        String responseStr = null;
        try {
            Response response = doPost(api, token, jsonStr, httpExecuteInterface);
            ErrorResp checkTokenResp = BasePresenter.checkToken(token, jsonStr);
            if (checkTokenResp != null) {
                return new Pair<>(checkTokenResp, null);
            }
            // The body is read before branching so the catch block can attach the received text;
            // responseStr stays null if the failure came earlier.
            responseStr = response.body().string();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                T resp;
                resp = fromJson(responseStr, respType);
                return new Pair<>(null, resp);
            } else {
                ErrorResp errorResp = fromJson(responseStr, ErrorResp.class);
                return new Pair<>(errorResp, null);
            }
        } catch (Throwable e) {
            Constant.LOGGER.warn("Execute api occur exception.", e);
            final ApiResponseParseException apiException = new ApiResponseParseException(e.getMessage(), e, ErrorResp.DEF_5999);
            apiException.api = api;
            apiException.requestStr = jsonStr;
            apiException.responseStr = responseStr;
            throw apiException;
        }
    }
    
    public <T> Pair<ErrorResp, T> doPost2DefaultResponse(String api, String jsonStr, String token, Class<T> classOfT) {
        return doPost2DefaultResponse(api, jsonStr, token, classOfT, this::updateOperationTime);
    }
    
    public <T> Pair<ErrorResp, T> doPostTimer2DefaultResponse(String api, String jsonStr, String token, Class<T> classOfT) {
        return doPost2DefaultResponse(api, jsonStr, token, classOfT, null);
    }
    
    /**
     * Class-based version of the method above, with password masking added in the error path.
     */
    public <T> Pair<ErrorResp, T> doPost2DefaultResponse(String api, String jsonStr, String token, Class<T> classOfT, HttpExecuteInterface httpExecuteInterface) throws ApiResponseParseException {
        String responseStr = null;
        try {
            Response response = doPost(api, token, jsonStr, httpExecuteInterface);
            ErrorResp checkTokenResp = BasePresenter.checkToken(token, jsonStr);
            if (checkTokenResp != null) {
                return new Pair<>(checkTokenResp, null);
            }
            responseStr = response.body().string();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                T resp;
                resp = fromJson(responseStr, classOfT);
                return new Pair<>(null, resp);
            } else {
                ErrorResp errorResp = fromJson(responseStr, ErrorResp.class);
                return new Pair<>(errorResp, null);
            }
        } catch (Throwable e) {
            Constant.LOGGER.warn("Execute api occur exception.", e);
            final ApiResponseParseException apiException = new ApiResponseParseException(e.getMessage(), e, ErrorResp.DEF_5999);
            apiException.api = api;
            apiException.requestStr = jsonStr;
            apiException.responseStr = responseStr;
            
            // Mask the password of a sign-in request
            if (MemberSignInResp.class == classOfT) {
                // getBean returns its fallback object instead of throwing, so malformed request
                // text is also replaced by a masked serialisation. Any error while masking is
                // logged and swallowed, so the original exception is still thrown.
                try {
                    MemberSignInReq req = getBean(jsonStr, MemberSignInReq.class);
                    req.setAccountPWD("****");
                    apiException.requestStr = getJson(req);
                } catch (Throwable e1) {
                    Constant.LOGGER.warn("Request parameter error!", e1);
                }
            }
            throw apiException;
        }
    }
    
    /**
     * Hook run just before a blocking POST executes; it is package-private, so only code in this
     * package can implement it.
     */
    @SuppressWarnings("unused")
    @FunctionalInterface
    interface HttpExecuteInterface {
        void apply();
    }
    
    /**
     * Protected, so a subclass can override it, which changes what the default
     * doPost2DefaultResponse overloads do before each call.
     */
    protected void updateOperationTime() {
        Config.KU_OPERATING_TIME = System.currentTimeMillis();
    }
}
