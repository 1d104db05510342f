/*
 * Posts a JSON command string to a backup HTTP endpoint on a JobManager pool thread and reports
 * the result through a callback. The response counts as valid only if the HTTP status is
 * successful, the body is non-empty and it parses as JSON. On success the listener gets the raw
 * body, and on any failure it gets null. Failures also start a speed task, at most once per five
 * seconds, tracked by the shared timestamp lct.
 */
package net.ku.ku.module.ts.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import net.ku.ku.AppApplication;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.MxSharedPreferences;
import net.ku.ku.util.SpeedUtil;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TSRsApi {

    private MediaType contentType = MediaType.parse("application/json; charset=utf-8");

    private Context mCtx;
    private OkHttpClient mClient;
    private Gson mGson;
    /**
     * Millisecond time of the last speed-task trigger; starting at 0 means the first failure
     * always triggers it.
     */
    private long lct;

    TSRsApi(Context ctx) {
        mCtx = ctx;
        mClient = MxOkHttp.INSTANCE.getClient();
        mGson = KGsonUtil.customGson;
    }

    void sendToApiRequest(String requestStr, TSRsApiListener listener) {
        JobManager.INSTANCE.getService().execute(() -> {
            // The base URL is read from preferences on every call, so a changed value takes effect
            // on the next request.
            String url = MxSharedPreferences.getSpString(mCtx, Key.TS_BackupApi.toString()) + "/api/Command/Execute";

            Constant.LOGGER_TS.info("TSRsApi sendToApiRequest url:{} request:{}", url, requestStr);

            RequestBody body = RequestBody.create(contentType, requestStr);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = AppApplication.addKUWsHeader(requestBuilder);

            Request request = requestBuilder
                    .url(url)
                    .post(body)
                    .build();

            try {
                Response response = mClient.newCall(request).execute();

                // Non-success status codes are thrown so that every failure takes the single catch
                // path below.
                if (!response.isSuccessful()) {
                    throw new RuntimeException("CodeError");
                }

                String resStr;
                if (response.body() != null) {
                    resStr = response.body().string();
                } else resStr = "";
                if (resStr.isEmpty()) {
                    throw new RuntimeException("LengthError");
                }

                // Parsing into a generic Object only checks that the body is JSON; the parsed
                // value is discarded and the original string is passed on. A body of the JSON
                // literal null parses to null and fails here.
                TypeAdapter<Object> adapter = mGson.getAdapter(Object.class);
                Object info = adapter.fromJson(resStr);
                if (info == null) {
                    throw new RuntimeException("ParseError");
                }

                listener.onResponse(resStr);

            } catch (Throwable t) {
                // 超過5秒才執行
                long currentTmp = System.currentTimeMillis();
                // Example: with lct at 5000, a failure at 12000 differs by 7000, so it triggers
                // and sets lct to 12000; a failure at 15000 differs by 3000 and is skipped.
                if (currentTmp - lct > 5000) {
                    lct = currentTmp;
                    SpeedUtil speedUtil = SpeedUtil.getInstance(AppApplication.applicationContext);
                    speedUtil.runSpeedTaskAndBan(speedUtil.getKuCsApiSpeedTask());
                }

                Constant.LOGGER_TS.error("TSRsApiException url:{} request:{} t:{}", url, requestStr, t.getMessage());
                listener.onResponse(null);
            }
        });
    }

    interface TSRsApiListener {
        void onResponse(String responseStr);
    }

}
