/*
 * Sends JSON requests and fetches a URL blacklist over HTTP, both on the JobManager pool, reading
 * the base address from the CsApi preference. sendToApiRequest posts to the ajax endpoint and
 * reports through the listener with the body text on success or null on failure; failures also
 * start a throttled speed test. getBlackList pulls the HTML body text, parses it as a map and
 * hands its data list to the callback. stop shuts down the client dispatcher's executor.
 */
package net.ku.ku.service.newrs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ku.ku.AppApplication;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.common.Function;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.util.speed.SpeedHelper;
import net.ku.ku.util.speed.SpeedTask;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KURsApi {
    private Context mCtx;
    private OkHttpClient mClient;
    private MediaType contentType = MediaType.parse("application/json; charset=utf-8");
    private Gson mGson;
    /**
     * Holds the time of the last triggered speed test, not of the last error; it starts at 0, so
     * the first failure always triggers one.
     */
    private long lastErrorTimeMillis;

    KURsApi(Context ctx) {
        mCtx = ctx;
        mClient = MxOkHttp.INSTANCE.getClient();
        mGson = KGsonUtil.customGson;
    }

    interface KURsApiListener {
        void onResponse(String result);
    }

    void sendToApiRequest(String request, KURsApi.KURsApiListener kURsApiListener) {
        JobManager.INSTANCE.getService().execute(() -> {
            // Read inside the task, so a changed CsApi preference applies to the next request.
            String url = MxSharedPreferences.getSpString(mCtx, Key.CsApi.toString()) + "/ajax/AjaxSrvAPI.aspx";
            Constant.LOGGER.info("KURsApi sendToApiRequest url:{} request:{}", url, request);
            RequestBody body = RequestBody.create(contentType, request);
            Request httpRequest = AppApplication.addKUWsHeader(new Request.Builder()).url(url).post(body).build();
            try {
                Response httpResponse = mClient.newCall(httpRequest).execute();
                // Checks run in order: a non-2xx status, then an empty body, then JSON that parses
                // to null (such as the literal null). Malformed JSON throws from the parser and
                // lands in the same catch.
                if (httpResponse.isSuccessful() == false) {
                    throw new RuntimeException("CodeError");
                }

                String response = "";
                if (httpResponse.body() != null) {
                    response = httpResponse.body().string();
                }
                if (response.isEmpty() == true) {
                    throw new RuntimeException("LengthError");
                }
                if (mGson.getAdapter(Object.class).fromJson(response) == null) {
                    throw new RuntimeException("ParseError");
                }
                kURsApiListener.onResponse(response);
            } catch (Throwable t) {
                long now = System.currentTimeMillis();
                // trigger a speed test at most once every 5 seconds
                if (now - lastErrorTimeMillis > 5000L) {
                    // Example: after a test at 10000 ms, a failure at 13000 is skipped (3000 ≤
                    // 5000), while one at 15001 triggers and becomes the new mark.
                    lastErrorTimeMillis = now;
                    SpeedHelper instance = SpeedHelper.Companion.getInstance(AppApplication.applicationContext);
                    SpeedTask.Req task = instance.getTaskForKuBackApi();
                    task.setBan(true);
                    instance.speedTest(task);
                }
                Constant.LOGGER.error("KURsApiException url:{} request:{} t:{}", url, request, t.getMessage());
                // Failures still call the listener, with null, so callers must handle a null
                // result.
                kURsApiListener.onResponse(null);
            }
        });
    }

    void getBlackList(Function<List<String>> onSuccess) {
        String csApi = MxSharedPreferences.getSpString(mCtx, Key.CsApi.toString());
        // With no CsApi stored, this returns at once and the callback is never called.
        if (csApi.isEmpty() == true) {
            return;
        }
        JobManager.INSTANCE.getService().execute(() -> {
            // The random query value makes each URL differ, so a cached copy is not reused.
            String blacklistApi = csApi + "/blacklist.html?s=" + Math.random();
            Request request = new Request.Builder().url(blacklistApi).get().build();
            try {
                Response response = mClient.newCall(request).execute();
                String data = response.body().string();
                // DOTALL lets the body span lines. The loop keeps the group from the last match,
                // and with no match bodyResponse stays null.
                Pattern p = Pattern.compile("<body.*?>(.*)?</body>", Pattern.DOTALL);
                Matcher m = p.matcher(data);
                String bodyResponse = null;
                while (m.find()) {
                    try {
                        bodyResponse = m.group(1);
                    } catch (Exception e) {
                    }
                }
                Type type = new TypeToken<Map<String, List<String>>>() {
                }.getType();
                // A null bodyResponse makes Gson return null, so map.get throws; the catch below
                // logs it and the callback is skipped.
                Map<String, List<String>> map = mGson.fromJson(bodyResponse, type);
                // Only the "data" entry is used, and the callback runs only when both the list and
                // onSuccess are non-null.
                List<String> blackList = map.get("data");
                if (blackList != null && onSuccess != null) {
                    onSuccess.call(blackList);
                }
            } catch (Throwable e) {
                Constant.LOGGER.warn("Get blackList error.", e);
            }

        });

    }

    public void stop() {
        mClient.dispatcher().executorService().shutdown();
    }
}
