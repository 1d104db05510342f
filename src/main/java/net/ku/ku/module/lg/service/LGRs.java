/*
 * Opens a WebSocket to every host in the configured host array, sends the login string on each
 * socket that opens, and relays every incoming text frame as a local broadcast. One shared
 * instance is used: set the login with setLogin and the context with with before calling
 * startSpeedTest, because onOpen sends the login and incoming frames are broadcast through the
 * manager. The first socket to open calls the listener's onFinish, and up to three opened sockets
 * are kept for sendAction. Binary frames are ignored and failures are only logged.
 */
package net.ku.ku.module.lg.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.lg.value.LGKey;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class LGRs {

    public static final String ACTION = "net.ku.ku.module.lg.service.LGRs.ACTION";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static LGRs mLGRs;

    private SpeedTestListener listener;
    private LocalBroadcastManager localBroadcastManager;

    private OkHttpClient okHttpClient;
    private LGRsWebSocketListener lgRsWebSocketListener = new LGRsWebSocketListener();
    private String login;
    /**
     * Cap on rsList: sockets that open after three are kept still get the login and still deliver
     * messages, but sendAction writes nothing to them.
     */
    private final int LGRS_NUMBER = 3;
    /**
     * Every socket created by startSpeedTest, in host order, whether or not it opened.
     */
    private List<WebSocket> wsList = new CopyOnWriteArrayList<>();
    /**
     * 已經回應的
     */
    private List<WebSocket> rsList = new CopyOnWriteArrayList<>();
    protected Gson gson = new Gson();
    /**
     * Read and set from OkHttp callback threads, so the first onOpen of a test is the one that
     * calls onFinish.
     */
    private boolean connected = false;

    private LGRs() {
    }

    public static LGRs getInstance() {
        if (mLGRs == null) {
            mLGRs = new LGRs();
        }
        return mLGRs;
    }

    /**
     * The string sent as the first frame on each opened socket.
     */
    public LGRs setLogin(String login) {
        this.login = login;
        return this;
    }

    /**
     * The broadcast manager is needed before any text frame arrives, because sendBroadcast uses
     * it.
     */
    public LGRs with(Context context) {
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
        return this;
    }

    public void startSpeedTest(SpeedTestListener listener) {
        Constant.LOGGER.debug("LGRs Start speed test");

        this.listener = listener;
        // Each speed test reports its own first open to its own listener.
        connected = false;
        // Own dispatcher, so shutting its executor below leaves the app's shared client working.
        okHttpClient = MxOkHttp.INSTANCE.getClient().newBuilder().dispatcher(new Dispatcher()).build();

        for (String rsHost : getRsHostList()) {

            // The protocol resource is prefixed directly to each host, so the hosts in the array
            // carry no scheme.
            Request request = new Request.Builder().url(AppApplication.applicationContext.getString(R.string.lg_rs_protocol) + rsHost)
                    .addHeader(LGKey.LgRsDevice.toString(), AppApplication.USERAGENT
                    ).build();

            // Returns at once; the connection is made in the background and reported to the one
            // shared listener.
            wsList.add(okHttpClient.newWebSocket(request, lgRsWebSocketListener));

        }
        // Shutting down this client's dispatcher executor stops new calls on it from being
        // accepted; sockets already enqueued keep running.
        okHttpClient.dispatcher().executorService().shutdown();
    }

    private List<String> getRsHostList() {
        // Copied into a new ArrayList rather than the fixed-size list from Arrays.asList.
        return new ArrayList<>(Arrays.asList(AppApplication.applicationContext.getResources().getStringArray(R.array.lg_rs_host)));
    }

    public void sendAction(Object o) {
        sendAction(gson.toJson(o));
    }

    /**
     * Only sockets in rsList receive the frame; before any socket opens, the list is empty and
     * nothing is sent.
     */
    public void sendAction(String json) {

        for (WebSocket webSocket : rsList) {
            if (webSocket != null) {
                webSocket.send(json);
            }
        }

    }

    private void sendBroadcast(Bundle bundle) {
        Intent intent = new Intent(LGRs.ACTION);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    private String getRsHost(WebSocket webSocket) {
        // For example, host "h" on port 443 gives "h:443"; used only in log lines.
        return webSocket.request().url().host() + ":" + webSocket.request().url().port();
    }

    /**
     * One listener shared by all sockets; its callbacks run on OkHttp threads, which is why the
     * lists are copy-on-write.
     */
    class LGRsWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            Constant.LOGGER.debug(" LGRs onOpen, Response = " +
                    response.message() + ", url = " + getRsHost(webSocket));

            // Sent before the socket is added to rsList, so the login goes out before any action
            // on that socket.
            webSocket.send(login);

            // callback
            if (!connected) {
                connected = true;
                listener.onFinish();
            }

            if (rsList.size() < LGRS_NUMBER) {
                rsList.add(webSocket);
            }

        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            jsonParse(text);

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        /**
         * Only logs; rsList and connected are left unchanged.
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            Constant.LOGGER.debug("LGRs onFailure, Throwable = " +
                    t.getMessage() + ", url = " + getRsHost(webSocket));

        }

        /**
         * The raw text is passed on unparsed under Key.Tag, in an Intent carrying ACTION;
         * receivers parse it.
         */
        private void jsonParse(String text) {

            Bundle bundle = new Bundle();
            bundle.putString(Key.Tag.toString(), text);

            // 接收資訊
            sendBroadcast(bundle);
        }

    }

    /**
     * 速度偵測
     */
    public interface SpeedTestListener {
        /**
         * 監聽結束
         */
        void onFinish();

    }

}
