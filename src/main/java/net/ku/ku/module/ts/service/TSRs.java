package net.ku.ku.module.ts.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSCartItem;
import net.ku.ku.module.ts.data.TSGamesDataCenter;
import net.ku.ku.module.ts.data.TSGamesDataCenter.Mode;
import net.ku.ku.module.ts.data.TSLeagueDetail;
import net.ku.ku.module.ts.data.rs.TsAction;
import net.ku.ku.module.ts.data.rs.request.CartData;
import net.ku.ku.module.ts.data.rs.request.CtMultiPassReq;
import net.ku.ku.module.ts.data.rs.request.CtReq;
import net.ku.ku.module.ts.data.rs.response.AddResp;
import net.ku.ku.module.ts.data.rs.response.CTResp;
import net.ku.ku.module.ts.data.rs.response.CartResp;
import net.ku.ku.module.ts.data.rs.response.DelResp;
import net.ku.ku.module.ts.data.rs.response.FirstResp;
import net.ku.ku.module.ts.data.rs.response.LineListResp;
import net.ku.ku.module.ts.data.rs.response.MenuResp;
import net.ku.ku.module.ts.data.rs.response.MoreResp;
import net.ku.ku.module.ts.data.rs.response.TSRsApiResp;
import net.ku.ku.module.ts.data.rs.response.TSRsApiZipResp;
import net.ku.ku.module.ts.data.rs.response.UpdateGameResp;
import net.ku.ku.module.ts.data.rs.response.UpdateResp;
import net.ku.ku.module.ts.data.rs.rsBean.CheckTimestamp;
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu;
import net.ku.ku.module.ts.data.rs.rsBean.RemoveCart;
import net.ku.ku.module.ts.value.BallTyp;
import net.ku.ku.module.ts.value.TSRsAction;
import net.ku.ku.util.KGsonUtil;
import net.ku.ku.util.MxIOKt;
import net.ku.ku.value.Constant;
import net.ku.ku.value.FileName;
import net.ku.ku.value.Key;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Locking: onOpen, messageParse, tsRsApiParse, sendToConnect and sendToClientMessage are
 * synchronized on this instance, so frames from several sockets and API replies are parsed one at
 * a time. sendAction is not synchronized and runs on whichever thread calls it: the
 * IncomingHandler, a scheduled fallback task, or onOpen through sendToConnect.
 */
public class TSRs implements TSRsWsListenerImpl, TSRsScheduledImpl {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private final boolean PASS_RS_LOG = false;

    /**
     * Bundle key for a nested Bundle of extra request parameters in CT and CT multi-pass requests.
     * sendAction stamps the request asn into it and stores it in mExtraReqParam under the action
     * name, and the reply that completes the request hands it back to the client as Message.obj.
     */
    public static final String TS_ACITON_EXTRAREQPARAM = "ExtraReqParam";

    /**
     * Placed in arg1 of a client message to report a failed action; successful replies carry 0 in
     * arg1.
     */
    public static final int TS_ACTION_FAIL = -1;
    /**
     * Placed in arg2 of First, CT and CT multi-pass success messages when the applied data was the
     * first page shown (showFlag), and in menu messages sent after an API First reply; in other
     * cases arg2 is 0.
     */
    public static final int TS_ACTION_DO_UPDATE_MENU = 3;


    /*------------------------ User Click Action  ------------------------*/
    public static final int TS_ACTION_FIRST = 201;
    /**
     * Codes 201 to 209 arrive from clients on the service Messenger, and IncomingHandler passes
     * them to sendAction with message.obj as the request Bundle; the Bundle keys each code reads
     * are set out in sendAction.
     */
    public static final int TS_ACTION_MENU = 202;
    public static final int TS_ACTION_CT = 203;
    public static final int TS_ACTION_MORE = 204;
    public static final int TS_ACTION_CT_MULTI_PASS = 205;
    public static final int TS_ACTION_MORE_MULTI_PASS = 206;
    public static final int TS_ACTION_CART = 207;
    public static final int TS_ACTION_MORE_BACK = 208;
    public static final int TS_ACTION_LINE_LIST = 209;
    /**
     * IncomingHandler does not route this code; only sendReCart and the retry task that sendAction
     * schedules for it use it.
     */
    public static final int TS_ACTION_RECART = 210;
    /*--------------------------------------------------------------------*/

    /*-------------------- Your Bet Algorithm Action ---------------------*/
    public static final int TS_ACTION_YOUR_UPDATE = 401;
    /**
     * Codes 401 to 413 are only sent out to clients. They report server-pushed changes (odds
     * updates, additions, deletions, notices, maintenance) that actionParse has applied to
     * TSGamesDataCenter.
     */
    public static final int TS_ACTION_YOUR_ADD = 402;
    public static final int TS_ACTION_YOUR_DEL = 403;
    public static final int TS_ACTION_YOUR_NOTICE = 404;
    public static final int TS_ACTION_YOUR_UPDATE_MORE = 405;
    public static final int TS_ACTION_YOUR_ADD_MORE = 406;
    public static final int TS_ACTION_YOUR_DEL_MORE = 407;
    public static final int TS_ACTION_YOUR_MORE_DEL = 408;
    public static final int TS_ACTION_YOUR_MAINTAIN_NOW = 409; //維護中
    public static final int TS_ACTION_YOUR_DEL_CART = 410;
    public static final int TS_ACITON_YOUR_UPDATE_GAME = 411;
    public static final int TS_ACITON_YOUR_DEL_GAME = 412;
    public static final int TS_ACITON_YOUR_DEL_ALLY = 413;
    /*--------------------------------------------------------------------*/

    /*---------------------------- Your Action ---------------------------*/
    public static final int TS_ACTION_YOUR_FIRST = 301;
    /**
     * Codes 301 to 310 answer the client requests whose codes share the same last two digits. arg1
     * is 0 on success or TS_ACTION_FAIL on failure.
     */
    public static final int TS_ACTION_YOUR_MENU = 302;
    public static final int TS_ACTION_YOUR_CT = 303;
    public static final int TS_ACTION_YOUR_MORE = 304;
    public static final int TS_ACTION_YOUR_CT_MULTI_PASS = 305;
    public static final int TS_ACTION_YOUR_MORE_MULTI_PASS = 306;
    public static final int TS_ACTION_YOUR_CART = 307;
    public static final int TS_ACTION_YOUR_MORE_BACK = 308;
    public static final int TS_ACTION_YOUR_LINE_LIST = 309;
    public static final int TS_ACTION_YOUR_RECART = 310;
    /*--------------------------------------------------------------------*/

    private static final int TS_MSG_REGISTER_CLIENT = 1;
    /**
     * Codes 1 and 2 are sent only by registerClient and unregisterClient to this class's own
     * IncomingHandler. Because of this, mClients is changed on the handler's looper thread and not
     * on the caller's thread.
     */
    private static final int TS_MSG_UNREGISTER_CLIENT = 2;



    /**
     * The singleton. stop() sets it back to null so that the next getInstance builds a fresh
     * object, and sendToServiceMessage uses a null value to drop messages after a stop.
     */
    private static TSRs mTSRs = null;
    /**
     * Held statically and overwritten on each construction; used to read resources and to build
     * TSRsApi.
     */
    private static Context mCtx = null;

    public static long sendASN = 0;
    /**
     * checkSN raises this to the largest sn it has accepted; an sn-ordered message below it is
     * rejected whatever its action.
     */
    private long SN = 0; //first比下來最大的SN
    private long cartSN = 0;
    /**
     * Highest asn accepted for Menu replies; both the socket path and the API path raise it, so a
     * reply that arrives from both is applied once.
     */
    private long menuASN = 0;
    private long moreSN = 0;
    /**
     * Highest asn accepted for LineList replies from the sockets; the API path does not check or
     * raise it.
     */
    private long lineListASN = 0;
    /**
     * ActionObj.reSetObj also moves this forward, to the asn of a paged reply that is being
     * abandoned, so late pages of that reply fail the asn check.
     */
    public static long aSerialNumber = 0; //(ct - first - more) asn共用

    /**
     * Raised only when a ReCart_Over reply is marked finished, so every page with the same asn
     * passes until the last one and later copies are dropped.
     */
    private long reCartASN = 0;

    /**
     * Last sn accepted for each action name. checkSN uses it so that several actions may carry the
     * same sn while a repeated action with that sn is rejected.
     */
    private ConcurrentHashMap<String, Long> mSNMap = new ConcurrentHashMap<>();

    /**
     * Set once a First reply has been applied. sendToConnect reads it to choose between sending
     * First and reloading the current view on a new socket.
     */
    private boolean receiveFirst = false;


    /**
     * Partially received paged First, CT and CT multi-pass replies when rsModeFlag is false, one
     * entry per socket URL and asn. checkPage adds and merges entries, and it is cleared once any
     * entry completes and is applied.
     */
    private final List<CheckTimestamp> checkTimestampList = new ArrayList<>();


    /**
     * Maximum number of sockets kept open at once. The constructor lowers it to the host count;
     * for example, one configured host gives 1.
     */
    private int wsCount = 2;
    /**
     * Host strings from resources; each is appended to rsProtocol to form a socket URL and
     * compared with getHost output during a speed test.
     */
    private List<String> rsHosts = new ArrayList<>();
    /**
     * Every socket opened by the latest speed test. stopSpeedTest cancels the ones that did not
     * make it into rs.
     */
    private final List<WebSocket> rsRequest = Collections.synchronizedList(new ArrayList<WebSocket>());
    /**
     * Sockets that opened while fewer than wsCount were open. Every outgoing request is sent to
     * all of them, and onFailure removes a socket when it fails.
     */
    private final List<WebSocket> rs = Collections.synchronizedList(new ArrayList<WebSocket>());
    /**
     * Registered clients as (name, Messenger) pairs. It is changed by IncomingHandler, by
     * sendToClientMessage when a send fails, and by stop.
     */
    private ArrayList<Pair<String, Messenger>> mClients = new ArrayList<>();

    /**
     * Pending fallback or retry tasks keyed by the action name that TSRsActionUtil returns. A new
     * request for the same key cancels the old task, and the matching reply cancels it through
     * cancelFuture.
     */
    private ConcurrentHashMap<String, ScheduledFuture<?>> mMap = new ConcurrentHashMap<>();
    /**
     * Extra request Bundles keyed by action name. They wait here until a CT or CT multi-pass reply
     * completes and returns them to the client.
     */
    private ConcurrentHashMap<String, Bundle> mExtraReqParam = new ConcurrentHashMap<>();


    /**
     * Handler on the constructing thread's looper; startSpeedTest uses it to run stopSpeedTest
     * 5000 ms later.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Set by start(). IncomingHandler calls start only while this is false, so the scheduler is
     * started once per instance.
     */
    private boolean TSRsStartFlag = false;
    private boolean useFakerData = false;
    private TSRsScheduled mTSRsScheduled;
    private TSRsWsListener mTSRsWsListener;
    private Gson mGson;
    private Messenger mService;
    private OkHttpClient mOkHttpClient;
    private TSRsActionUtil mActionUtil;
    private TSRsApi tsRsApi;
    private String rsProtocol;

    /**
     * Chooses how paged First and CT replies are handled. When true, each page is applied as it
     * arrives and tracked in actionObj. When false, pages are collected in checkTimestampList
     * through checkPage and applied once complete.
     */
    private boolean rsModeFlag = false;
    /**
     * Tracks the paged reply being applied page by page when rsModeFlag is true; null while no
     * such reply is in progress.
     */
    private ActionObj actionObj;

    /**
     * Lazily creates the singleton under the class lock. ctx is used only on the call that creates
     * the instance.
     */
    public static synchronized TSRs getInstance(Context ctx) {
        if (mTSRs == null) {
            mTSRs = new TSRs(ctx);
        }

        return mTSRs;
    }

    /**
     * Resets the shared counters. aSerialNumber and sendASN are static, so a new instance must not
     * inherit values left by an earlier one.
     */
    private TSRs(Context ctx) {
        Constant.LOGGER_TS.info("TSRs create");
        mCtx = ctx;
        sendASN = 0;
        SN = 0;
        cartSN = 0;
        menuASN = 0;
        moreSN = 0;
        lineListASN = 0;
        aSerialNumber = 0;
        mSNMap.clear();

        receiveFirst = false;

        // A Handler built with no Looper argument binds to the current thread's Looper, so the
        // thread that first calls getInstance needs one; IncomingHandler below depends on the same
        // rule.
        mHandler = new Handler();
        // A read timeout of 0 turns off OkHttp's read timeout, so long-lived sockets are not
        // closed when they stay idle.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .build();
        mGson = KGsonUtil.customGson;
        mTSRsScheduled = new TSRsScheduled(this);
        mTSRsWsListener = new TSRsWsListener(this);
        // Every client command, including register and unregister, goes through this Messenger and
        // so runs on IncomingHandler.
        mService = new Messenger(new IncomingHandler());
        mActionUtil = new TSRsActionUtil();
        tsRsApi = new TSRsApi(mCtx);

        // Socket URLs are built as rsProtocol + host, so each resource host entry must be usable
        // directly after the protocol prefix.
        rsProtocol = mCtx.getString(R.string.ts_rs_protocol);
        rsHosts.addAll(Arrays.asList(mCtx.getResources().getStringArray(R.array.ts_rs_host)));

        // With fewer hosts than requested sockets, onOpen could never fill rs to wsCount, and
        // onReconnection would start a speed test on every call.
        if (wsCount > rsHosts.size()) {
            wsCount = rsHosts.size();
        }

        Constant.LOGGER_TS.info("TSRs create finish");
    }

    /**
     * Only IncomingHandler calls this, on the first registration; the scheduler then drives
     * reconnection, heartbeat and API polling through the interface callbacks.
     */
    private synchronized void start() {
        mTSRsScheduled.start();
        TSRsStartFlag = true;
    }

    /**
     * Tears down in order: clears counters, cancels pending fallbacks so none fires later, stops
     * the scheduler, cancels all sockets, then shuts down the OkHttp dispatcher. That client can
     * make no new calls after this, so the singleton is cleared and getInstance will build a new
     * one.
     */
    public void stop() {
        Constant.LOGGER_TS.info("TSRs stop");
        sendASN = 0;
        SN = 0;
        cartSN = 0;
        menuASN = 0;
        moreSN = 0;
        lineListASN = 0;
        aSerialNumber = 0;
        mSNMap.clear();

        receiveFirst = false;

        // cancel(true) also interrupts a fallback task that is already running.
        Iterator ite = mMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<String, ScheduledFuture<?>> e = (Map.Entry) ite.next();
            ScheduledFuture<?> future = e.getValue();
            future.cancel(true);
        }
        mMap.clear();

        if (mTSRsScheduled != null)
            mTSRsScheduled.stop();

        // Iterating a Collections.synchronizedList requires manual locking on the list; the same
        // pattern is used for rs below and in the speed-test methods.
        synchronized (rsRequest) {
            Iterator<WebSocket> iterator = rsRequest.iterator();
            while (iterator.hasNext()) {
                WebSocket webSocket = iterator.next();
                webSocket.cancel();
            }
        }


        synchronized (rs) {
            Iterator<WebSocket> iterator = rs.iterator();
            while (iterator.hasNext()) {
                WebSocket webSocket = iterator.next();
                webSocket.cancel();
            }
        }

        mOkHttpClient.dispatcher().executorService().shutdown();

        mClients.clear();

        TSRsStartFlag = false;

        mTSRs = null;

        Constant.LOGGER_TS.info("TSRs stop finish");
    }

    /**
     * Opens a socket to every configured host not already in rs. The first ones to open are kept
     * by onOpen until wsCount is reached, and after 5000 ms stopSpeedTest cancels the others.
     */
    private void startSpeedTest() {
        Constant.LOGGER_TS.info("TSRs startSpeedTest");

        // Sockets from an earlier test were either cancelled by stopSpeedTest or are already held
        // in rs, so only the references are dropped here.
        rsRequest.clear();

        List<String> rsRemainingHost = new ArrayList<>(rsHosts);
        synchronized (rs) {
            Iterator<WebSocket> iterator = rs.iterator();
            while (iterator.hasNext()) {
                WebSocket webSocket = iterator.next();
                // The removal matches only when a configured host string equals host + ":" + port
                // as HttpUrl reports it for the open socket.
                rsRemainingHost.remove(getHost(webSocket));
            }
        }

        for (String rsHost : rsRemainingHost) {
            // The fixed number is sent as the VersionCode header value alongside the headers that
            // AppApplication.addKUWsHeader adds.
            Request request = AppApplication.addKUWsHeader(new Request.Builder())
                    .url(rsProtocol + rsHost)
                    .addHeader(Key.VersionCode.toString(), String.valueOf(100279))
                    .build();

            // newWebSocket returns at once; whether the socket opened is reported later through
            // onOpen or onFailure on mTSRsWsListener.
            rsRequest.add(mOkHttpClient.newWebSocket(request, mTSRsWsListener));
        }

        mRunnable = () -> stopSpeedTest();
        mHandler.postDelayed(mRunnable, 5000);

        Constant.LOGGER_TS.info("TSRs startSpeedTest finish");
    }

    /**
     * Removes the kept sockets from rsRequest first, so the cancel loop below closes only the
     * sockets that did not get a place in rs.
     */
    private void stopSpeedTest() {
        Constant.LOGGER_TS.info("TSRs stopSpeedTest");


        synchronized (rs) {
            Iterator<WebSocket> iterator = rs.iterator();
            while (iterator.hasNext()) {
                WebSocket webSocket = iterator.next();
                rsRequest.remove(webSocket);
            }
        }

        synchronized (rsRequest) {
            Iterator<WebSocket> iterator = rsRequest.iterator();
            while (iterator.hasNext()) {
                WebSocket webSocket = iterator.next();
                webSocket.cancel();
            }
        }


        Constant.LOGGER_TS.info("TSRs stopSpeedTest finish");
    }

    /**
     * Returns "host:port" for a socket, for example "a.example:443"; used in logs and to match
     * rsHosts entries during a speed test.
     */
    private String getHost(WebSocket webSocket) {
        HttpUrl httpUrl = webSocket.request().url();
        return httpUrl.host() + ":" + httpUrl.port();
    }

    /**
     * Posts to the own handler instead of changing mClients here. The first registration also
     * starts the scheduler there.
     */
    public void registerClient(Messenger pushMessenger, String clientName) {
        Message message = Message.obtain(null, TS_MSG_REGISTER_CLIENT, clientName);
        message.replyTo = pushMessenger;
        sendToServiceMessage(message);
        Constant.LOGGER_TS.info("TSRs registerClient: {}", clientName);
    }

    /**
     * IncomingHandler removes the pair only if both the name and the Messenger equal the ones
     * given at registration, because Pair.equals compares both members.
     */
    public void unregisterClient(Messenger pushMessenger, String clientName) {
        Message message = Message.obtain(null, TS_MSG_UNREGISTER_CLIENT, clientName);
        message.replyTo = pushMessenger;
        sendToServiceMessage(message);
        Constant.LOGGER_TS.info("TSRs unregisterClient: {}", clientName);
    }

    /**
     * Public entry for clients as well: a Message with a 201 to 209 code and a Bundle in obj
     * triggers that request. Messages are dropped silently after stop, and a RemoteException is
     * only logged.
     */
    public void sendToServiceMessage(Message message) {
        try {
            if (mTSRs != null) {
                mService.send(message);
                Constant.LOGGER_TS.info("TSRs sendToServiceMessage: {}", message.what);
            }
        } catch (RemoteException err) {
            Constant.LOGGER_TS.error("TSRs sendToServiceMessage, Exception:{}", err.toString());
        }
    }

    /**
     * Runs on the looper of the thread that created the instance. Codes 1 and 2 manage mClients,
     * the listed action codes go to sendAction, and anything else goes to the default Handler.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case TS_MSG_REGISTER_CLIENT:
                    // Adding the same name and Messenger twice keeps two entries, and that client
                    // then receives each message twice.
                    mClients.add(Pair.create((String) message.obj, message.replyTo));
                    Constant.LOGGER_TS.debug("TSRs register mClients size = {}", mClients.size());
                    if (!TSRsStartFlag)
                        start();

                    break;
                case TS_MSG_UNREGISTER_CLIENT:
                    mClients.remove(Pair.create((String) message.obj, message.replyTo));
                    Constant.LOGGER_TS.debug("TSRs unregister mClients size = {}", mClients.size());
                    break;
                case TS_ACTION_FIRST:
                case TS_ACTION_MENU:
                case TS_ACTION_CT:
                case TS_ACTION_MORE:
                case TS_ACTION_CT_MULTI_PASS:
                case TS_ACTION_MORE_MULTI_PASS:
                case TS_ACTION_CART:
                case TS_ACTION_MORE_BACK:
                case TS_ACTION_LINE_LIST:
                    sendAction(message.what, message.obj);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    private class messageData {
        Handler h;
        int what;
        int arg1;
        int arg2;
        Object obj;

        messageData(Handler h, int what, int arg1, int arg2, Object obj) {
            this.h = h;
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
        }
    }

    /**
     * Walks the client list backwards so that removing a client whose send failed does not shift
     * the entries not yet visited. A new Message is obtained for each client because one Message
     * instance can be sent only once.
     */
    private synchronized void sendToClientMessage(Handler h, int what, int arg1, int arg2, Object obj) {
        Constant.LOGGER_TS.info("TSRs sendToClientMessage mClients Size: {}", mClients.size());
        int mClientsSize = mClients.size() - 1;
        for (int i = mClientsSize; i >= 0; i--) {
            try {
                Pair<String, Messenger> pair = mClients.get(i);
                pair.second.send(Message.obtain(h, what, arg1, arg2, obj));
                Constant.LOGGER_TS.debug("TSRs sendToClientMessage send: {}, clientName: {}", what, pair.first);
            } catch (RemoteException e) {
                mClients.remove(i);
                Constant.LOGGER_TS.error("TSRs sendToClientMessage exception:{}", e.getMessage());
            }
        }
    }

    /**
     * Serializes the request once and sends the same JSON on every open socket. It returns true if
     * at least one socket queued it, so it returns false when rs is empty or serialization throws;
     * callers use false to go straight to the API.
     */
    private boolean sendToRsRequest(Object obj) {
        boolean queued = false;
        try {
            String json = mGson.toJson(obj);
            if (json != null && !json.isEmpty()) {

                synchronized (rs) {
                    Iterator<WebSocket> iterator = rs.iterator();
                    while (iterator.hasNext()) {
                        WebSocket webSocket = iterator.next();
                        if (webSocket.send(json))
                            queued = true;
                        Constant.LOGGER_TS.info("TSRs sendToRsRequest rs:{} json:{}", getHost(webSocket), json);
                    }
                }
            }
        } catch (Exception e) {
            Constant.LOGGER_TS.error("TSRs sendToRsRequest exception:{}", e.getMessage());
        }
        return queued;
    }

    /**
     * Starts a new speed test only when fewer than wsCount sockets are open. Hosts already in rs
     * are skipped by startSpeedTest.
     */
    @Override
    public void onReconnection() {
        if (rs.size() < wsCount) {
            Constant.LOGGER_TS.info("TSRs onReconnection");
            startSpeedTest();
        }
    }

    /**
     * Sends the heartbeat action on every open socket; whether any socket queued it is ignored.
     */
    @Override
    public void onHeartbeat() {
        sendToRsRequest(mActionUtil.getHAction());
    }

    /**
     * Runs only while no socket is open. It polls the menu and the current view through the API
     * instead, choosing the league list when aid or gid is empty and the detail view otherwise,
     * like sendToConnect.
     */
    @Override
    public void onRsApiRequest() {
        if (rs.size() <= 0) {
            sendToTSRsApi(mActionUtil.getMenuAction().second, TS_ACTION_YOUR_MENU);
            TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
            if (tsGamesDataCenter.IsMultiPass()) {
                String gType = tsGamesDataCenter.getGameType();
                String nestedDate = tsGamesDataCenter.getCurrentMultiDate();
                String aid = tsGamesDataCenter.getAid();
                String gid = tsGamesDataCenter.getGid();
                if (tsGamesDataCenter.getAid().isEmpty() || tsGamesDataCenter.getGid().isEmpty()) {
                    // The extra Bundle gets isAllExpand false and the request asn, so the reply in
                    // tsRsApiParse can hand it back to the client.
                    Pair<String, CtMultiPassReq> pair = mActionUtil.getCtMultiPassAction(tsGamesDataCenter.getGameType(), tsGamesDataCenter.getCurrentMultiDate());
                    Bundle extralBundle = new Bundle();
                    extralBundle.putBoolean("isAllExpand", false);
                    extralBundle.putLong("asn", pair.second.getAsn());
                    mExtraReqParam.put(pair.first, extralBundle);
                    sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT_MULTI_PASS);
                } else {
                    Pair<String, ?> pair = mActionUtil.getMoreMultiPassAction(gType, aid, gid, nestedDate);
                    sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE_MULTI_PASS);
                }
            } else {
                String gType = tsGamesDataCenter.getGameType();
                int mode = tsGamesDataCenter.getMode();
                String aid = tsGamesDataCenter.getAid();
                String gid = tsGamesDataCenter.getGid();
                if (tsGamesDataCenter.getAid().isEmpty() || tsGamesDataCenter.getGid().isEmpty()) {
                    // getCtAction returns the action-name key and the request; the key is where
                    // tsRsApiParse later looks up the extra Bundle.
                    Pair<String, CtReq> pair = mActionUtil.getCtAction(mode, gType);
                    Bundle extralBundle = new Bundle();
                    extralBundle.putBoolean("isAllExpand", false);
                    extralBundle.putLong("asn", pair.second.getAsn());
                    mExtraReqParam.put(pair.first, extralBundle);
                    sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT);
                } else {
                    Pair<String, ?> pair = mActionUtil.getMoreAction(mode, gType, aid, gid);
                    sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE);
                }
            }
        }
    }

    /**
     * Runs for each socket that onOpen accepts. Before any First reply it sends only First. After
     * that it resends the menu request, replays the cart through sendReCart and reloads the view
     * held in TSGamesDataCenter, so a reconnect restores what the user was seeing.
     */
    private synchronized void sendToConnect() {
        int action;
        Bundle bundleData = new Bundle();
        if (!receiveFirst) {

            // First ignores its Bundle, so the empty bundleData is passed unused.
            action = TS_ACTION_FIRST;
        } else {
            // Menu goes first; the cart replay and the view request follow in this order.
            sendAction(TS_ACTION_MENU, null);

            TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
            if (tsGamesDataCenter.IsMultiPass()) {
                bundleData.putString("Ball", tsGamesDataCenter.getGameType());
                bundleData.putString("Date", tsGamesDataCenter.getCurrentMultiDate());
                if (tsGamesDataCenter.getAid().isEmpty() || tsGamesDataCenter.getGid().isEmpty()) {
                    // A multi-pass view with no selected game reloads the date's league list. An
                    // empty aid or gid means no single game is open.
                    action = TS_ACTION_CT_MULTI_PASS;
                    Bundle extraBundleData = new Bundle();
                    extraBundleData.putBoolean("isAllExpand", false);
                    bundleData.putBundle(TSRs.TS_ACITON_EXTRAREQPARAM, extraBundleData);
                } else {
                    action = TS_ACTION_MORE_MULTI_PASS;
                    bundleData.putString("Aid", tsGamesDataCenter.getAid());
                    bundleData.putString("Gid", tsGamesDataCenter.getGid());
                }
                // Multi-pass carts replay with the current multi-pass date; the single-game path
                // below passes false and so sends an empty date.
                sendReCart(true);
            } else {
                bundleData.putString("Ball", tsGamesDataCenter.getGameType());
                bundleData.putInt("Mode", tsGamesDataCenter.getMode());
                if (tsGamesDataCenter.getAid().isEmpty() || tsGamesDataCenter.getGid().isEmpty()) {
                    action = TS_ACTION_CT;
                    Bundle extraBundleData = new Bundle();
                    extraBundleData.putBoolean("isAllExpand", false);
                    bundleData.putBundle(TSRs.TS_ACITON_EXTRAREQPARAM, extraBundleData);
                } else {
                    action = TS_ACTION_MORE;
                    bundleData.putString("Aid", tsGamesDataCenter.getAid());
                    bundleData.putString("Gid", tsGamesDataCenter.getGid());
                }
                sendReCart(false);
            }
        }

        sendAction(action, bundleData);
    }

    /**
     * Rebuilds the cart request from the items held in TSGamesDataCenter; with an empty cart
     * nothing is sent. The map is copied first, so changes the data center makes during the loop
     * do not affect it. The request goes through sendAction(TS_ACTION_RECART), which retries until
     * a ReCart_Over reply cancels it.
     */
    private void sendReCart(boolean isHasNestedDateEntry) {
        TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
        LinkedHashMap<String, TSCartItem> map = new LinkedHashMap<>(tsGamesDataCenter.getCartMap());
        if (map.size() <= 0)
            return;

        Bundle bundleData = new Bundle();
        int mode = tsGamesDataCenter.getMode();

        ArrayList<CartData> dataList = new ArrayList<>();
        for (TSCartItem item : map.values()) {
            String ball = item.getOddDetail().getBt();
            String aid = item.getOddDetail().getAid();
            String gid = item.getOddDetail().getGid();
            String betOdds = item.getOddDetail().getPlay();
            String id = item.getOddDetail().getId();

            // Null fields become empty strings, so every CartData gets five non-null values.
            CartData cartData = new CartData()
                    .setData(
                            null == ball ? "" : ball,
                            null == aid ? "" : aid,
                            null == gid ? "" : gid,
                            null == betOdds ? "" : betOdds,
                            null == id ? "" : id);

            dataList.add(cartData);
        }
        bundleData.putString("Date", isHasNestedDateEntry ? tsGamesDataCenter.getCurrentMultiDate() : "");
        bundleData.putInt("Mode", mode);
        bundleData.putParcelableArrayList("DataListKey", dataList);

        sendAction(TS_ACTION_RECART, bundleData);
    }

    /**
     * A socket that opens after wsCount sockets are held is not added. If it came from the speed
     * test, stopSpeedTest cancels it. Each accepted socket triggers sendToConnect, so with two
     * sockets the requests go out twice, and the asn and sn checks drop the duplicate replies.
     */
    @Override
    public synchronized void onOpen(WebSocket webSocket, Response response) {
        if (rs.size() < wsCount) {
            rs.add(webSocket);
            Constant.LOGGER_TS.info("TSRs onOpen response:{} rs:{}", response.message(), getHost(webSocket));

            sendToConnect();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        showRSLog("TSRs:", text);
        messageParse(text, webSocket.request().url().toString());
    }

    /**
     * Binary frames are compressed; MxIOKt decompresses them, and the bytes become a String in the
     * platform default charset before the same parsing as text frames.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        String decompressText = new String(MxIOKt.INSTANCE.decompress(bytes.toByteArray()));
        showRSLog("TSRs:", decompressText);
        messageParse(decompressText, webSocket.request().url().toString());
    }

    /**
     * Removes the socket only if it was counted in rs; the next onReconnection then finds a free
     * place and runs a speed test.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (rs.remove(webSocket)) {
            Constant.LOGGER_TS.info("TSRs onFailure throwable:{} rs:{}", t.getMessage(),
                    getHost(webSocket));
            t.printStackTrace();
        }
    }

    /**
     * The parameter rs is the socket URL and hides the field of the same name. The envelope is
     * decoded once to read action, asn and sn, each action then gets its own freshness rule, and
     * only replies that pass reach actionParse.
     */
    private synchronized void messageParse(String message, String rs) {
        TsAction tsAction = getBean(message, TsAction.class);
        if (tsAction == null)
            return;

        TSRsAction tsRsAction = TSRsAction.getEnum(tsAction.getAction());

        switch (tsRsAction) {
            case First:
            case CT:
            case Ct_multipass:
                Long asn = tsAction.getAsn();
                // First, CT and CT multi-pass share aSerialNumber, so a newer request of any of
                // them makes older replies of all three stale.
                if (asn == null || asn <= aSerialNumber)
                    break;

                // Example with aSerialNumber 10 and asn 11 arriving as pages 1 to 3: page 1
                // creates the tracker with page -1 and is shown; page 2 passes because 2 > 1 and
                // is applied with showFlag false; page 3 is marked finish, sets aSerialNumber to
                // 11 and clears the tracker, so copies from the second socket fail the asn check.
                if (rsModeFlag) {
                    boolean showFlag = true;
                    if (actionObj == null)
                        actionObj = new ActionObj(tsAction.getAction(), -1, asn, tsAction.getSn());

                    // A page from a different reply, or one not after the last page applied, is
                    // dropped while a tracker is active.
                    if (actionObj.asn == asn && actionObj.sn == tsAction.getSn() && actionObj.action.equals(tsAction.getAction())) {
                        if (tsAction.getCurrentPage() <= actionObj.currentPage)
                            break;
                    } else {
                        break;
                    }

                    if (actionObj.currentPage != -1)
                        showFlag = false;

                    actionParse(tsAction.getAction(), message, rs, showFlag);

                    actionObj.currentPage = tsAction.getCurrentPage();
                    if (tsAction.isFinish()) {
                        aSerialNumber = asn;
                        actionObj = null;
                    }
                } else {
                    // Without rsMode, aSerialNumber moves only on the finishing page, so the other
                    // pages with the same asn still reach checkPage to be assembled.
                    if (tsAction.isFinish())
                        aSerialNumber = asn;
                    actionParse(tsAction.getAction(), message, rs, true);
                }
                break;
            case More:
            case More_multipass:
                asn = tsAction.getAsn();
                if (asn == null || asn <= aSerialNumber)
                    break;

                // More replies are not paged, so the asn is taken at once and copies from other
                // sockets are dropped.
                aSerialNumber = asn;

                actionParse(tsAction.getAction(), message, rs, true);
                break;
            case Menu:
                asn = tsAction.getAsn();
                // A Menu without asn is a server push ordered by sn; a Menu with asn answers a
                // request and also cancels that request's fallback.
                if (asn == null) {
                    Long sn = tsAction.getSn();
                    if (checkSN(tsAction.getAction(), sn)) {
                        actionParse(tsAction.getAction(), message, rs, true);
                    }
                    break;
                }

                if (asn <= menuASN)
                    break;

                menuASN = asn;
                cancelFuture(tsAction.getAction());
                actionParse(tsAction.getAction(), message, rs, true);
                break;
            case Add:
            case Del:
            case Update:
                Long sn = tsAction.getSn();
                if (checkSN(tsAction.getAction(), sn)) {
                    actionParse(tsAction.getAction(), message, rs, true);
                }
                break;
            case ReCart_Over:
                asn = tsAction.getAsn();
                // Unlike More, the asn is recorded only on the finishing page, so every page of
                // one ReCart_Over reply is applied.
                if (asn == null || asn <= reCartASN)
                    break;

                if (tsAction.isFinish())
                    reCartASN = asn;

                actionParse(tsAction.getAction(), message, rs, true);
                break;
            case Cart:
            case Del_Cart:
                sn = tsAction.getSn();
                if (checkSN(tsAction.getAction(), sn)) {
                    actionParse(tsAction.getAction(), message, rs, true);
                }
                break;
            case Add_more:
            case Del_more:
            case Del_game:
            case Del_ally:
            case Update_more:
            case Update_game:
                sn = tsAction.getSn();
                if (checkSN(tsAction.getAction(), sn)) {
                    actionParse(tsAction.getAction(), message, rs, true);
                }
                break;
            case LineList:
                asn = tsAction.getAsn();
                if (asn == null || asn <= lineListASN)
                    break;

                lineListASN = asn;
                actionParse(tsAction.getAction(), message, rs, true);
                break;
            // Cart_over and Back_over only end the retry loops that sendAction schedules for Cart
            // and More_Back; they carry no data to apply.
            case Cart_over:
                cancelFuture(TSRsAction.Cart.getAction());
                break;
            case Back_over:
                cancelFuture(TSRsAction.More_Back.getAction());
                break;
            // Maintenance and notice messages have no ordering counter and are always passed on.
            case Maintain_Now:
            case Notice:
                actionParse(tsAction.getAction(), message, rs, true);
                break;
            default:
                break;

        }
    }

    /**
     * Orders pushes by one global sn plus a per-action record. Example with SN 5: Update sn 6 is
     * accepted and SN becomes 6; Add sn 6 is accepted because Add had no record; a second Add sn 6
     * from another socket is rejected; any sn 5 is rejected.
     */
    private boolean checkSN(String action, Long sn) {
        if (sn > SN) {
            SN = sn;
            mSNMap.put(action, sn);
            return true;
        } else if (sn == SN) {
            Long snTemp = 0L;
            if (mSNMap.containsKey(action))
                snTemp = mSNMap.get(action);

            if (sn > snTemp) {
                mSNMap.put(action, sn);
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the full response type for the action, applies it to TSGamesDataCenter and notifies
     * clients. showFlag is false only for the later pages of an rsMode paged reply.
     */
    private void actionParse(String action, String message, String rs, boolean showFlag) {
        switch (TSRsAction.getEnum(action)) {
            case First:
                FirstResp firstResp = getBean(message, FirstResp.class);
                if (firstResp != null) {
                    if (rsModeFlag) {
                        cancelFuture(action);
                        Constant.LOGGER_TS.info("First OK了");
                        showLog(firstResp);
                        // In rsMode each page is applied as it arrives, and showFlag decides
                        // whether arg2 asks clients to refresh the menu.
                        if (TSGamesDataCenter.getInstance().updateFirst(firstResp.getData(), firstResp.getBall(), firstResp.getMode(), showFlag)) {
                            receiveFirst = true;
                            sendToClientMessage(null, TS_ACTION_YOUR_FIRST, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, null);
                        } else {
                            sendToClientMessage(null, TS_ACTION_YOUR_FIRST, TS_ACTION_FAIL, 0, null);
                        }
                    } else {
                        // Without rsMode, checkPage returns null for a stale, broken or erroneous
                        // page, and the client gets a failure; false means more pages are still
                        // expected, and true gives the index of the complete entry.
                        Pair<Boolean, Integer> pair = checkPage(firstResp.getData(), firstResp.getMode(),
                                firstResp.getBall(), firstResp.getDate(), firstResp.getAsn(),
                                firstResp.getPages(), rs);

                        if (pair == null) {
                            sendToClientMessage(null, TS_ACTION_YOUR_FIRST, TS_ACTION_FAIL, 0, null);
                        } else {
                            if (pair.first) {
                                cancelFuture(action);
                                Constant.LOGGER_TS.info("First OK了");
                                CheckTimestamp timestamp = checkTimestampList.get(pair.second);
                                showLog(timestamp);
                                if (TSGamesDataCenter.getInstance().updateFirst(timestamp.getData(),
                                        timestamp.getBall(), timestamp.getMode(), showFlag)) {
                                    receiveFirst = true;
                                    // Every pending entry is dropped once one completes, including
                                    // partial sets from other sockets; their later pages fail the
                                    // asn check in messageParse.
                                    clearCheckTimestampList();
                                    sendToClientMessage(null, TS_ACTION_YOUR_FIRST, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, null);
                                }
                            }
                        }
                    }
                }
                break;
            case CT:
                CTResp ctResp = getBean(message, CTResp.class);
                if (ctResp != null) {
                    if (rsModeFlag) {
                        cancelFuture(action);
                        Constant.LOGGER_TS.info("CT OK了");
                        showLog(ctResp);
                        if (TSGamesDataCenter.getInstance().updateCt(ctResp.getData(), ctResp.getBall(), ctResp.getMode(), showFlag)) {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, null);
                        } else {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT, TS_ACTION_FAIL, 0, null);
                        }
                    } else {
                        Pair<Boolean, Integer> pair = checkPage(ctResp.getData(), ctResp.getMode(),
                                ctResp.getBall(), ctResp.getDate(), ctResp.getAsn(),
                                ctResp.getPages(), rs);

                        if (pair == null) {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT, TS_ACTION_FAIL, 0, null);
                        } else {
                            if (pair.first) {
                                cancelFuture(action);
                                Constant.LOGGER_TS.info("CT OK了");
                                CheckTimestamp timestamp = checkTimestampList.get(pair.second);
                                showLog(timestamp);
                                if (TSGamesDataCenter.getInstance().updateCt(timestamp.getData(),
                                        timestamp.getBall(), timestamp.getMode(), showFlag)) {
                                    clearCheckTimestampList();
                                    // The Bundle stored by sendAction under this action name is
                                    // returned to the client and removed, so a later reply cannot
                                    // deliver it again.
                                    Bundle extraBundle = mExtraReqParam.get(action);
                                    cleanExtraReqParam(action);
                                    sendToClientMessage(null, TS_ACTION_YOUR_CT, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, extraBundle);
                                }
                            }
                        }
                    }
                }
                break;
            case More:
                MoreResp moreResp = getBean(message, MoreResp.class);
                if (moreResp != null) {
                    Constant.LOGGER_TS.info("More OK了");
                    cancelFuture(action);
                    showLog(moreResp);
                    // The result of updateMore selects success or TS_ACTION_FAIL, and a reply that
                    // cannot be parsed also fails.
                    if (TSGamesDataCenter.getInstance().updateMore(moreResp)) {
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE, 0, 0, null);
                    } else {
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE, TS_ACTION_FAIL, 0, null);
                    }
                } else {
                    sendToClientMessage(null, TS_ACTION_YOUR_MORE, TS_ACTION_FAIL, 0, null);
                }
                break;
            case Menu:
                MenuResp menuResp = getBean(message, MenuResp.class);
                if (menuResp != null) {
                    cancelFuture(action);
                    showLog(menuResp);

                    TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
                    // compare entry counts with the menus currently held
                    boolean topDsIsUnequal = (menuResp.getTopDsMenu() != null ? menuResp.getTopDsMenu().size() : 0) != tsGamesDataCenter.getTopDsMenuList().size();
                    boolean topZdIsUnequal = (menuResp.getTopZdMenu() != null ? menuResp.getTopZdMenu().size() : 0) != tsGamesDataCenter.getTopZdMenuList().size();
                    boolean passMenuIsUnequal = (menuResp.getPassMenu() != null ? menuResp.getPassMenu().size() : 0) != tsGamesDataCenter.getPassMenuList().size();
                    // With equal date counts, the pass menu still counts as changed if any
                    // incoming date is missing locally or has a different number of games. For
                    // example, local {d1:3, d2:2} against incoming {d1:3, d2:4} gives true.
                    if (!passMenuIsUnequal) {
                        for (PassMenu passMenu : menuResp.getPassMenu()) {
                            boolean findDate = false;
                            boolean isDateGameSizeNotEqual = false;
                            for (PassMenu localPassMenu : tsGamesDataCenter.getPassMenuList()) {
                                if (!passMenu.getDate().equals(localPassMenu.getDate()))
                                    continue;

                                findDate = true;

                                if (passMenu.getData().size() != localPassMenu.getData().size()) {
                                    isDateGameSizeNotEqual = true;
                                }
                                break;
                            }
                            if (findDate && !isDateGameSizeNotEqual) {
                                passMenuIsUnequal = false;
                            } else {
                                passMenuIsUnequal = true;
                                break;
                            }
                        }
                    }

                    boolean updateMenuFlag = tsGamesDataCenter.updateMenu(
                            menuResp.getTopDsMenu(), menuResp.getTopZdMenu(),
                            menuResp.getPassMenu());

                    // Clients are told only when the change touches the view in use: DS or ZD
                    // lists for single games, or the pass menu for DS multi-pass.
                    if (updateMenuFlag) {
                        boolean isMenuChange = (topDsIsUnequal && tsGamesDataCenter.getMode() == Mode.DS
                                && !tsGamesDataCenter.IsMultiPass())
                                || (topZdIsUnequal && tsGamesDataCenter.getMode() == Mode.ZD
                                        && !tsGamesDataCenter.IsMultiPass())
                                || (passMenuIsUnequal && tsGamesDataCenter.getMode() == Mode.DS
                                        && tsGamesDataCenter.IsMultiPass());

                        if (isMenuChange) {
                            sendToClientMessage(null, TS_ACTION_YOUR_MENU, 0, 0, null);
                        }
                    }
                }
                break;
            case Add:
                AddResp addResp = getBean(message, AddResp.class);
                if (addResp != null) {
                    Constant.LOGGER_TS.info("add OK了");
                    showLog(addResp);
                    // The second member of the data center's result is sent to clients as JSON,
                    // and only when the first member is true.
                    Pair<Boolean, ?> pair = TSGamesDataCenter.getInstance().setAdd(addResp);
                    if (pair.first)
                        sendToClientMessage(null, TS_ACTION_YOUR_ADD, 0, 0, mGson.toJson(pair.second));
                }
                break;
            case Del:
                DelResp delResp = getBean(message, DelResp.class);
                if (delResp != null) {
                    Constant.LOGGER_TS.info("del OK了");
                    showLog(delResp);
                    // setDel's result carries the Boolean and payload pair as its own first
                    // member, so it is unwrapped once more than for Add and Update.
                    Pair<Boolean, ?> pair = (Pair<Boolean, ?>) TSGamesDataCenter.getInstance().setDel(delResp).first;
                    if (pair.first)
                        sendToClientMessage(null, TS_ACTION_YOUR_DEL, 0, 0, mGson.toJson(pair.second));
                }
                break;
            case Update:
                UpdateResp updateResp = getBean(message, UpdateResp.class);
                if (updateResp != null) {
                    Constant.LOGGER_TS.info("Update OK了");
                    showLog(updateResp);
                    Pair<Boolean, ?> pair = TSGamesDataCenter.getInstance().setUpdate(updateResp);
                    if (pair.first)
                        sendToClientMessage(null, TS_ACTION_YOUR_UPDATE, 0, 0, mGson.toJson(pair.second));
                }
                break;
            case Cart:
                CartResp cartResp = getBean(message, CartResp.class);
                if (cartResp != null) {
                    showLog(cartResp);
                    // The map returned by updateCart is wrapped in RemoveCart and sent as
                    // Message.obj.
                    Pair<Boolean, LinkedHashMap<String, TSCartItem>> pair = TSGamesDataCenter.getInstance().updateCart(cartResp);
                    if (pair.first) {
                        sendToClientMessage(null, TS_ACTION_YOUR_CART, 0, 0,
                                new RemoveCart(pair.second));
                    }
                }
                break;
            case Add_more:
                MoreResp addMoreResp = getBean(message, MoreResp.class);
                if (addMoreResp != null) {
                    Constant.LOGGER_TS.info("Add_more OK了");
                    showLog(addMoreResp);
                    if (TSGamesDataCenter.getInstance().setAddMore(addMoreResp))
                        sendToClientMessage(null, TS_ACTION_YOUR_ADD_MORE, 0, 0, null);
                }
                break;
            case Del_more:
                MoreResp delMoreResp = getBean(message, MoreResp.class);
                if (delMoreResp != null) {
                    Constant.LOGGER_TS.info("Del_more OK了");
                    showLog(delMoreResp);
                    if (TSGamesDataCenter.getInstance().setDelMore(delMoreResp))
                        sendToClientMessage(null, TS_ACTION_YOUR_DEL_MORE, 0, 0, null);
                }
                break;
            case Del_Cart:
                CartResp delCartResp = getBean(message, CartResp.class);
                if (delCartResp != null) {
                    showLog(delCartResp);
                    Pair<Boolean, LinkedHashMap<String, TSCartItem>> pair = TSGamesDataCenter.getInstance().delCart(delCartResp);
                    if (pair.first)
                        sendToClientMessage(null, TS_ACTION_YOUR_DEL_CART, 0, 0,
                                new RemoveCart(pair.second));
                }
                break;
            case Del_game:
                MoreResp delGameResp = getBean(message, MoreResp.class);
                if (delGameResp != null) {
                    Constant.LOGGER_TS.info("Del_game OK了");
                    showLog(delGameResp);
                    if (TSGamesDataCenter.getInstance().setDelGame(delGameResp))
                        sendToClientMessage(null, TS_ACITON_YOUR_DEL_GAME, 0, 0, null);
                }
                break;
            case Del_ally:
                MoreResp delAllResp = getBean(message, MoreResp.class);
                if (delAllResp != null) {
                    Constant.LOGGER_TS.info("Del_ally OK了");
                    showLog(delAllResp);
                    if (TSGamesDataCenter.getInstance().setDelAlly(delAllResp))
                        sendToClientMessage(null, TS_ACITON_YOUR_DEL_ALLY, 0, 0, null);
                }
                break;
            case Update_more:
                MoreResp updateMoreResp = getBean(message, MoreResp.class);
                if (updateMoreResp != null) {
                    Constant.LOGGER_TS.info("Update_more OK了");
                    showLog(updateMoreResp);
                    if (TSGamesDataCenter.getInstance().setUpdateMore(updateMoreResp))
                        sendToClientMessage(null, TS_ACTION_YOUR_UPDATE_MORE, 0, 0, null);
                }
                break;
            case Update_game:
                UpdateGameResp updateGameResp = getBean(message, UpdateGameResp.class);
                if (updateGameResp != null) {
                    Constant.LOGGER_TS.info("Update_game OK了");
                    showLog(updateGameResp);
                    if (TSGamesDataCenter.getInstance().setUpdateGame(updateGameResp))
                        sendToClientMessage(null, TS_ACITON_YOUR_UPDATE_GAME, 0, 0, null);
                }
                break;
            case Ct_multipass:
                CTResp multiCtResp = getBean(message, CTResp.class);
                if (multiCtResp != null) {
                    if (rsModeFlag) {
                        cancelFuture(action);
                        Constant.LOGGER_TS.info("Ct_multipass OK了");
                        showLog(multiCtResp);
                        if (TSGamesDataCenter.getInstance().updateCtMultiPass(multiCtResp.getData(),
                                multiCtResp.getBall(), multiCtResp.getDate(), showFlag)) {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, null);
                        } else {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                        }
                    } else {
                        Pair<Boolean, Integer> pair = checkPage(multiCtResp.getData(), multiCtResp.getMode(),
                                multiCtResp.getBall(), multiCtResp.getDate(), multiCtResp.getAsn(),
                                multiCtResp.getPages(), rs);

                        if (pair == null) {
                            sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                        } else {
                            if (pair.first) {
                                cancelFuture(action);
                                Constant.LOGGER_TS.info("Ct_multipass OK了");
                                CheckTimestamp timestamp = checkTimestampList.get(pair.second);
                                showLog(timestamp);
                                if (TSGamesDataCenter.getInstance().updateCtMultiPass(timestamp.getData(),
                                        timestamp.getBall(), timestamp.getDate(), showFlag)) {
                                    clearCheckTimestampList();
                                    Bundle extraBundle = mExtraReqParam.get(action);
                                    cleanExtraReqParam(action);
                                    sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, 0, showFlag ? TS_ACTION_DO_UPDATE_MENU : 0, extraBundle);
                                }
                            }
                        }
                    }
                }
                break;
            case More_multipass:
                MoreResp multiMoreResp = getBean(message, MoreResp.class);
                if (multiMoreResp != null) {
                    Constant.LOGGER_TS.info("More_multipass OK了");
                    cancelFuture(action);
                    showLog(multiMoreResp);
                    if (TSGamesDataCenter.getInstance().updateMore(multiMoreResp)) {
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, 0, 0, null);
                    } else {
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                    }
                } else {
                    sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                }
                break;
            case ReCart_Over:
                CartResp reCartResp = getBean(message, CartResp.class);
                if (reCartResp != null) {
                    // The retry task was stored under the ReCart action name, not ReCart_Over, so
                    // that key is cancelled here.
                    cancelFuture(TSRsAction.ReCart.getAction());
                    showLog(reCartResp);
                    Pair<Boolean, LinkedHashMap<String, TSCartItem>> pair = TSGamesDataCenter.getInstance().updateReCard(reCartResp);
                    if (pair.first) {
                        sendToClientMessage(null, TS_ACTION_YOUR_RECART, 0, 0,
                                new RemoveCart(pair.second));
                    }
                }
                break;
            case LineList:
                LineListResp lineListResp = getBean(message, LineListResp.class);
                if (lineListResp != null) {
                    cancelFuture(action);
                    showLog(lineListResp);
                    // The parsed response object itself travels as Message.obj.
                    sendToClientMessage(null, TS_ACTION_YOUR_LINE_LIST, 0, 0, lineListResp);
                } else {
                    sendToClientMessage(null, TS_ACTION_YOUR_LINE_LIST, TS_ACTION_FAIL, 0, null);
                }

                break;
            case Notice:
                sendToClientMessage(null, TS_ACTION_YOUR_NOTICE, 0, 0, null);
                break;
            case Maintain_Now:
                sendToClientMessage(null, TS_ACTION_YOUR_MAINTAIN_NOW, 0, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * Handles API replies, which arrive as one message per request with no paging. The asn is
     * taken before parsing, so a reply that then fails still makes older ones stale. Stale replies
     * are dropped with no message to clients, while failed ones get TS_ACTION_FAIL.
     */
    private synchronized void tsRsApiParse(String message) {
        TsAction tsAction = getBean(message, TsAction.class);
        if (tsAction == null)
            return;

        Long asn = tsAction.getAsn();
        tsAction.getSn();

        TSRsAction tsRsAction = TSRsAction.getEnum(tsAction.getAction());
        switch (tsRsAction) {
            case First:
                if (asn == null || asn <= aSerialNumber)
                    break;
                aSerialNumber = asn;

                boolean isShowSecond = false;
                FirstResp firstResp = getBean(message, FirstResp.class);
                if (firstResp != null) {
                    if (TSGamesDataCenter.getInstance().updateFirst(firstResp.getData(), firstResp.getBall(), firstResp.getMode(), true)) {
                        isShowSecond = true;
                        receiveFirst = true;

                        sendToClientMessage(null, TS_ACTION_YOUR_FIRST, 0, TS_ACTION_DO_UPDATE_MENU, null);
                    }
                    // An API First reply also carries the menus, which are applied here; its
                    // success is not needed for the First result above.
                    if (TSGamesDataCenter.getInstance().updateMenu(firstResp.getTopDsMenu(),
                            firstResp.getTopZdMenu(), firstResp.getPassMenu())) {
                        sendToClientMessage(null, TS_ACTION_YOUR_MENU, 0, TS_ACTION_DO_UPDATE_MENU, null);
                    }
                }

                if (!isShowSecond) {
                    sendToClientMessage(null, TS_ACTION_YOUR_FIRST, TS_ACTION_FAIL, 0, null);
                }
                break;
            case Menu:
                if (asn == null || asn <= menuASN)
                    break;
                menuASN = asn;

                MenuResp menuResp = getBean(message, MenuResp.class);
                if (menuResp != null) {
                    TSGamesDataCenter tsGamesDataCenter = TSGamesDataCenter.getInstance();
                    // compare entry counts with the menus currently held
                    boolean topDsIsUnequal = menuResp.getTopDsMenu().size() != tsGamesDataCenter.getTopDsMenuList().size();
                    boolean topZdIsUnequal = menuResp.getTopZdMenu().size() != tsGamesDataCenter.getTopZdMenuList().size();
                    boolean passMenuIsUnequal = menuResp.getPassMenu().size() != tsGamesDataCenter.getPassMenuList().size();
                    if (!passMenuIsUnequal) {
                        for (PassMenu passMenu : menuResp.getPassMenu()) {
                            boolean findDate = false;
                            boolean isDateGameSizeNotEqual = false;
                            for (PassMenu localPassMenu : tsGamesDataCenter.getPassMenuList()) {
                                if (!passMenu.getDate().equals(localPassMenu.getDate()))
                                    continue;

                                findDate = true;

                                if (passMenu.getData().size() != localPassMenu.getData().size()) {
                                    isDateGameSizeNotEqual = true;
                                }
                                break;
                            }
                            if (findDate && !isDateGameSizeNotEqual) {
                                passMenuIsUnequal = false;
                            } else {
                                passMenuIsUnequal = true;
                                break;
                            }
                        }
                    }

                    boolean updateMenuFlag = tsGamesDataCenter.updateMenu(
                            menuResp.getTopDsMenu(), menuResp.getTopZdMenu(),
                            menuResp.getPassMenu());

                    if (updateMenuFlag) {
                        boolean isMenuChange = (topDsIsUnequal && tsGamesDataCenter.getMode() == Mode.DS
                                && !tsGamesDataCenter.IsMultiPass())
                                || (topZdIsUnequal && tsGamesDataCenter.getMode() == Mode.ZD
                                && !tsGamesDataCenter.IsMultiPass())
                                || (passMenuIsUnequal && tsGamesDataCenter.getMode() == Mode.DS
                                && tsGamesDataCenter.IsMultiPass());

                        if (isMenuChange) {
                            sendToClientMessage(null, TS_ACTION_YOUR_MENU, 0, 0, null);
                        }
                    }
                }
                break;
            case CT:
                if (asn == null || asn <= aSerialNumber)
                    break;
                aSerialNumber = asn;

                isShowSecond = false;
                CTResp ctResp = getBean(message, CTResp.class);
                if (ctResp != null) {
                    if (TSGamesDataCenter.getInstance().updateCt(ctResp.getData(),
                            ctResp.getBall(), ctResp.getMode(), true)) {
                        isShowSecond = true;
                        // The extra Bundle is looked up by the action name that sendAction or
                        // onRsApiRequest used as the key.
                        Bundle extraBundle = mExtraReqParam.get(tsRsAction.getAction());
                        cleanExtraReqParam(tsRsAction.getAction());

                        sendToClientMessage(null, TS_ACTION_YOUR_CT, 0, TS_ACTION_DO_UPDATE_MENU, extraBundle);
                    }
                }

                if (!isShowSecond) {
                    sendToClientMessage(null, TS_ACTION_YOUR_CT, TS_ACTION_FAIL, 0, null);
                }
                break;
            case Ct_multipass:
                if (asn == null || asn <= aSerialNumber)
                    break;
                aSerialNumber = asn;

                isShowSecond = false;
                CTResp multiCtResp = getBean(message, CTResp.class);
                if (multiCtResp != null) {
                    if (TSGamesDataCenter.getInstance().updateCtMultiPass(multiCtResp.getData(),
                            multiCtResp.getBall(), multiCtResp.getDate(), true)) {
                        isShowSecond = true;
                        Bundle extraBundle = mExtraReqParam.get(tsRsAction.getAction());
                        cleanExtraReqParam(tsRsAction.getAction());

                        sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, 0, TS_ACTION_DO_UPDATE_MENU, extraBundle);
                    }
                }

                if (!isShowSecond) {
                    sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                }
                break;
            case More:
                if (asn == null || asn <= aSerialNumber)
                    break;
                aSerialNumber = asn;

                isShowSecond = false;
                MoreResp moreResp = getBean(message, MoreResp.class);
                if (moreResp != null) {
                    if (TSGamesDataCenter.getInstance().updateMore(moreResp)) {
                        isShowSecond = true;
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE, 0, 0, null);
                    }
                }

                if (!isShowSecond) {
                    sendToClientMessage(null, TS_ACTION_YOUR_MORE, TS_ACTION_FAIL, 0, null);
                }
                break;
            case More_multipass:
                if (asn == null || asn <= aSerialNumber)
                    break;
                aSerialNumber = asn;

                isShowSecond = false;
                MoreResp multiMoreResp = getBean(message, MoreResp.class);
                if (multiMoreResp != null) {
                    if (TSGamesDataCenter.getInstance().updateMore(multiMoreResp)) {
                        isShowSecond = true;
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, 0, 0, null);
                    }
                }

                if (!isShowSecond) {
                    sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                }
                break;
            case LineList:
                LineListResp lineListResp = getBean(message, LineListResp.class);
                if (lineListResp != null) {
                    showLog(lineListResp);
                    // The API LineList reply is also written, trimmed, to the internal file named
                    // by FileName.TsLinks. It has no asn check, unlike the socket path.
                    MxIOKt.INSTANCE.writeInternalFileBySafe(FileName.TsLinks.toString(), message.trim());
                    sendToClientMessage(null, TS_ACTION_YOUR_LINE_LIST, 0, 0, lineListResp);
                } else {
                    sendToClientMessage(null, TS_ACTION_YOUR_LINE_LIST, TS_ACTION_FAIL, 0, null);
                }
                break;
            case Maintain_Now:
                sendToClientMessage(null, TS_ACTION_YOUR_MAINTAIN_NOW, 0, 0, null);
                break;
            default:
                break;
        }
    }


    private void clearCheckTimestampList() {
        checkTimestampList.clear();
    }

    /**
     * Assembles pages per socket URL. The scan finds the largest asn held for rs and any entry
     * with this asn. If the message is at least as new, it opens an entry or merges a later page
     * into the existing one. The result is (complete, index) for the caller.
     */
    private Pair<Boolean, Integer> checkPage(List<TSLeagueDetail> data, int mode,
                                             String ball, String date, long asn,
                                             Pair<Integer, Integer> pages, String rs) {
        // This starting value matters only for a new entry: after add and index++, it points at
        // the entry just appended at the end.
        int index = checkTimestampList.size() - 1;
        long asnMax = 0;
        boolean isNotCreate = true;
        boolean isDataError = false;
        for (int i = 0; i < checkTimestampList.size(); i++) {
            if (checkTimestampList.get(i).getRs().equals(rs)) {
                long temp = checkTimestampList.get(i).getAsn();
                if (asnMax < temp) {
                    asnMax = temp;
                }
                if (temp == asn) {
                    index = i;
                    isNotCreate = false;
                }
            }
        }

        Boolean pagesComplete = null;
        // A reply older than one this socket has already started is ignored. pagesComplete stays
        // null and the method returns null below with the "not newest" log.
        if (asnMax <= asn) {
            if (isNotCreate) {
                // Example: empty list, socket A, asn 7, page 1: asnMax 0 is at most 7, so entry 0
                // is created and the result is (checkPage(), 0). A later asn 6 from A meets asnMax
                // 7, returns null, and the caller reports failure.
                checkTimestampList.add(new CheckTimestamp(pages.second, pages.first,
                        asn, mode, ball, date, rs, pages.first, data));
                index++;
                Constant.LOGGER_TS.info("TSRs New CheckTimestamp. rs: {}", rs);
                pagesComplete = checkTimestampList.get(index).checkPage();
            } else {
                final int currentPage = checkTimestampList.get(index).getCurrentPage();
                if (currentPage < checkTimestampList.get(index).getEndPage()) {

                    // only merge pages newer than the one already held
                    if (pages.first > currentPage) {
                        // pages.first is the page number carried by this message, as the
                        // comparison with currentPage above shows. A rejected merge drops the
                        // whole entry, so a fresh request has to start over.
                        isDataError = !checkTimestampList.get(index).updateData(data, mode, ball, pages.first);
                        if (isDataError) {
                            Constant.LOGGER_TS.error("TSRs CheckTimestamp DataError. rs: {}", rs);
                            checkTimestampList.remove(index);
                            return null;
                        }
                    }
                }
                pagesComplete = checkTimestampList.get(index).checkPage();
            }


            if (pagesComplete == null) {
                Constant.LOGGER_TS.error("TSRs CheckTimestamp Error. rs: {}", rs);
                checkTimestampList.remove(index);
                return null;
            }
        }
        if (pagesComplete == null) {
            Constant.LOGGER_TS.info("TSRs checkTimestamp Timestamp is not newest. rs: {}, asn: {}", rs, asn);
            return null;
        } else if (pagesComplete) {
            Constant.LOGGER_TS.info("TSRs checkTimestamp Complete. rs: {}, asn: {}", rs, asn);
        } else {
            Constant.LOGGER_TS.info("TSRs checkTimestamp Not yet! rs: {}, asn: {}", rs, asn);
        }
        return new Pair<Boolean, Integer>(pagesComplete, index);
    }

    /**
     * Replaces a null tag with "" and passes the text to the chunked logger.
     */
    private void showRSLog(String TAG, String strings) {
        if (TAG == null)
            TAG = "";

        showLog(TAG, strings);
    }

    private void showLog(Object o) {}

    /**
     * Logs in 3000-character chunks, with the tag only on the first. For example, 7000 characters
     * log as 0 to 3000, 3000 to 6000 and 6000 to 7000; an empty string logs nothing.
     */
    private void showLog(String TAG, String strings) {
        if (TAG == null)
            TAG = "";

        final int maxLenInOnce = 3000;
        int maxIndex = maxLenInOnce;
        for (int i = 0; i < strings.length(); ) {
            if (i == 0) {
                Constant.LOGGER_TS.debug("{}解析成功: {}", TAG, strings.substring(i, maxIndex > strings.length() ? strings.length() : maxIndex));
            } else {
                Constant.LOGGER_TS.debug(strings.substring(i, maxIndex > strings.length() ? strings.length() : maxIndex));
            }
            i = maxIndex;
            maxIndex += maxLenInOnce;
        }
    }

    private static void printLine(boolean isTop) {
        if (isTop) {
            Constant.LOGGER_TS.debug("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Constant.LOGGER_TS.debug("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

    /**
     * Tries a plain parse first. If that throws, it reads a zipped envelope, inflates its data as
     * UTF-8 JSON, appends the envelope asn to that inner object and rewraps it with statusCode and
     * message; for example, inner {"a":1} with asn 9 becomes {"a":1,"asn":9}. It returns null if
     * both attempts throw.
     */
    private <T> T getBean(String data, Class<T> classOfT) {
        try {
            return mGson.fromJson(data, classOfT);
        } catch (Exception e) {
            try {
                TSRsApiZipResp targetResp = mGson.fromJson(data, TSRsApiZipResp.class);
                byte[] targetData = targetResp.getData();
                String dataString = new String(decompress(targetData), "utf-8");
                if (dataString.endsWith("}")) {
                    dataString = dataString.substring(0, dataString.length() - 1) + ",\"asn\":" + targetResp.getAsn() + "}";
                }
                data = "{\"statusCode\":" + targetResp.getStatusCode()
                        + ", \"message\":\"" + targetResp.getMessage()
                        + "\", \"data\":" + dataString
                        + "}";
                return mGson.fromJson(data, classOfT);
            } catch (Exception err) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cancels with interruption and removes the key; any exception is logged and not passed on, so
     * callers continue.
     */
    private void cancelFuture(String action) {
        try {
            if (mMap.containsKey(action)) {
                mMap.get(action).cancel(true);
                mMap.remove(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check is needed because ConcurrentHashMap.remove throws on a null key.
     */
    private void cleanExtraReqParam(String action) {
        if (action == null)
            return;

        mExtraReqParam.remove(action);
    }

    /**
     * Common pattern: send over the sockets and keep a scheduled fallback to the API under the
     * action key, or call the API at once when no socket queued it. Cart, ReCart and More_Back
     * instead always send on the sockets and schedule themselves again until the matching _over
     * reply cancels the key.
     */
    private void sendAction(int action, Object obj) {
        switch (action) {
            case TS_ACTION_FIRST:
                try {
                    Pair<String, ?> pair = mActionUtil.getFirstAction();
                    // Dropping the page tracker also moves aSerialNumber to its asn, so late pages
                    // of an abandoned paged reply are rejected once the new request is out.
                    if (actionObj != null)
                        actionObj.reSetObj();

                    // sent over the socket: fall back to the API if no reply arrives; otherwise go to the API directly
                    if (sendToRsRequest(pair.second)) {
                        cancelFuture(pair.first);
                        mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pair.second, TS_ACTION_YOUR_FIRST)));
                    } else {
                        sendToTSRsApi(pair.second, TS_ACTION_YOUR_FIRST);
                    }
                } catch (Exception e) {
                    sendToClientMessage(null, TS_ACTION_YOUR_FIRST, TS_ACTION_FAIL, 0, null);
                }
                break;
            case TS_ACTION_MENU:
                Pair<String, ?> pairMenu = mActionUtil.getMenuAction();

                if (sendToRsRequest(pairMenu.second)) {
                    cancelFuture(pairMenu.first);
                    mMap.put(pairMenu.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pairMenu.second, TS_ACTION_YOUR_MENU)));
                } else {
                    sendToTSRsApi(pairMenu.second, TS_ACTION_YOUR_MENU);
                }
                break;
            case TS_ACTION_CT:
                if (obj != null) {
                    try {
                        // When enabled, CT first tries league data from rsfaker.json in assets; if
                        // the data center accepts it, clients are told and no request is sent.
                        if (useFakerData) {
                            CheckTimestamp faker = getBean(MxIOKt.INSTANCE.readAssets("rsfaker.json"), CheckTimestamp.class);
                            if (faker != null) {
                                if (TSGamesDataCenter.getInstance().setFirstLeagueDetails(faker.getData(), true)) {
                                    sendToClientMessage(null, TS_ACTION_YOUR_CT, 0, 0, null);
                                    break;
                                }
                            }
                        }

                        Bundle ctBundle = (Bundle) obj;

                        // Bundle.getInt returns 0 when Mode is missing, and a missing or empty
                        // Ball defaults to Soccer.
                        int mode = ctBundle.getInt("Mode");
                        String ball = ctBundle.getString("Ball");
                        if (ball == null || ball.isEmpty()) {
                            ball = BallTyp.Soccer.toString();
                        }

                        Pair<String, CtReq> pair = mActionUtil.getCtAction(mode, ball);

                        if (actionObj != null) {
                            actionObj.reSetObj();
                            if (actionObj == null)
                                Constant.LOGGER_TS.error("TSRs Obj ReSet");
                        }
                        Bundle data = ctBundle.getBundle(TSRs.TS_ACITON_EXTRAREQPARAM);
                        if (data != null) {
                            data.putLong("asn", pair.second.getAsn());
                            mExtraReqParam.put(pair.first, data);
                        }

                        if (sendToRsRequest(pair.second)) {
                            cancelFuture(pair.first);
                            mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT)));
                        } else {
                            sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT);
                        }

                        // Recording the game type and mode lets sendToConnect and onRsApiRequest
                        // reload this view after a reconnect.
                        TSGamesDataCenter.getInstance().setGameType(ball);
                        TSGamesDataCenter.getInstance().setMode(mode);
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        sendToClientMessage(null, TS_ACTION_YOUR_CT, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            case TS_ACTION_MORE:
                if (obj != null) {
                    try {
                        Bundle moreBundle = (Bundle) obj;

                        int mode = moreBundle.getInt("Mode");
                        String ball = moreBundle.getString("Ball");
                        String aid = moreBundle.getString("Aid");
                        String gid = moreBundle.getString("Gid");

                        Pair<String, ?> pair = mActionUtil.getMoreAction(mode, ball, aid, gid);

                        if (sendToRsRequest(pair.second)) {
                            cancelFuture(pair.first);
                            mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE)));
                        } else {
                            sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE);
                        }

                        TSGamesDataCenter.getInstance().setMode(mode);
                        TSGamesDataCenter.getInstance().setGameType(ball);
                        // Storing aid and gid makes later reconnects and API polls reload this
                        // game's detail view instead of the league list.
                        TSGamesDataCenter.getInstance().setAid(aid);
                        TSGamesDataCenter.getInstance().setGid(gid);
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            case TS_ACTION_CT_MULTI_PASS:
                if (obj != null) {
                    try {
                        Bundle multiCtBundle = (Bundle) obj;

                        String ball = multiCtBundle.getString("Ball");
                        String date = multiCtBundle.getString("Date");

                        if (ball == null || ball.isEmpty()) {
                            ball = BallTyp.Soccer.toString();
                        }

                        if (date == null || date.isEmpty()) {
                            // A missing date is sent as this fixed default rather than left empty.
                            date = "0000-01-01";
                        }

                        Pair<String, CtMultiPassReq> pair = mActionUtil.getCtMultiPassAction(ball, date);

                        if (actionObj != null)
                            actionObj.reSetObj();
                        Bundle data = multiCtBundle.getBundle(TS_ACITON_EXTRAREQPARAM);
                        if (data != null) {
                            data.putLong("asn", pair.second.getAsn());
                            mExtraReqParam.put(pair.first, data);
                        }

                        if (sendToRsRequest(pair.second)) {
                            cancelFuture(pair.first);
                            mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT_MULTI_PASS)));
                        } else {
                            sendToTSRsApi(pair.second, TS_ACTION_YOUR_CT_MULTI_PASS);
                        }

                        TSGamesDataCenter.getInstance().setGameType(ball);
                        // Multi-pass is always stored as DS mode, which matches the Menu check
                        // that looks at the pass menu only under DS.
                        TSGamesDataCenter.getInstance().setMode(Mode.DS);
                        TSGamesDataCenter.getInstance().setCurrentMultiDate(date);
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        sendToClientMessage(null, TS_ACTION_YOUR_CT_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            case TS_ACTION_MORE_MULTI_PASS:
                if (obj != null) {
                    try {
                        Bundle moreBundle = (Bundle) obj;

                        String ball = moreBundle.getString("Ball");
                        String aid = moreBundle.getString("Aid");
                        String gid = moreBundle.getString("Gid");
                        String date = moreBundle.getString("Date");

                        Pair<String, ?> pair = mActionUtil.getMoreMultiPassAction(ball, aid, gid, date);

                        if (sendToRsRequest(pair.second)) {
                            cancelFuture(pair.first);
                            mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE_MULTI_PASS)));
                        } else {
                            sendToTSRsApi(pair.second, TS_ACTION_YOUR_MORE_MULTI_PASS);
                        }

                        TSGamesDataCenter.getInstance().setGameType(ball);
                        TSGamesDataCenter.getInstance().setAid(aid);
                        TSGamesDataCenter.getInstance().setGid(gid);
                        TSGamesDataCenter.getInstance().setCurrentMultiDate(date);
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        e.printStackTrace();
                        sendToClientMessage(null, TS_ACTION_YOUR_MORE_MULTI_PASS, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            case TS_ACTION_MORE_BACK:
                try {
                    // More_Back has no API fallback; the scheduled task calls sendAction again and
                    // is cancelled when a Back_over reply arrives.
                    Pair<String, ?> pair = mActionUtil.getMoreBackAction();
                    sendToRsRequest(pair.second);
                    cancelFuture(pair.first);
                    mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendAction(TS_ACTION_YOUR_MORE_BACK, null)));
                } catch (Exception e) {
                    sendToClientMessage(null, TS_ACTION_YOUR_MORE_BACK, TS_ACTION_FAIL, 0, null);
                }
                break;
            case TS_ACTION_LINE_LIST:
                Pair<String, ?> pairLineList = mActionUtil.getLineListAction();

                if (sendToRsRequest(pairLineList.second)) {
                    cancelFuture(pairLineList.first);
                    mMap.put(pairLineList.first, mTSRsScheduled.getFuture(() -> sendToTSRsApi(pairLineList.second, TS_ACTION_YOUR_LINE_LIST)));
                } else {
                    sendToTSRsApi(pairLineList.second, TS_ACTION_YOUR_LINE_LIST);
                }
                break;
            case TS_ACTION_CART:
                if (obj != null) {
                    try {
                        Bundle bundleData = (Bundle) obj;

                        String date = bundleData.getString("Date");
                        int mode = bundleData.getInt("Mode");

                        ArrayList<CartData> dataList = bundleData.getParcelableArrayList("DataListKey");

                        Pair<String, ?> pair = mActionUtil.getCartAction(date, mode, dataList);

                        sendToRsRequest(pair.second);
                        cancelFuture(pair.first);
                        // The retry reuses the same Bundle, so each attempt rebuilds the cart
                        // request from the same items through getCartAction.
                        mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendAction(TS_ACTION_CART, bundleData)));
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        sendToClientMessage(null, TS_ACTION_YOUR_CART, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            case TS_ACTION_RECART:

                if (obj != null) {
                    try {
                        Bundle bundleData = (Bundle) obj;

                        String date = bundleData.getString("Date");
                        int mode = bundleData.getInt("Mode");

                        ArrayList<CartData> dataList = bundleData.getParcelableArrayList("DataListKey");

                        // Built from the Bundle that sendReCart made; the scheduled task repeats
                        // the whole action until ReCart_Over cancels it.
                        Pair<String, ?> pair = mActionUtil.getReCartAction(date, mode, dataList);

                        sendToRsRequest(pair.second);
                        cancelFuture(pair.first);
                        mMap.put(pair.first, mTSRsScheduled.getFuture(() -> sendAction(TS_ACTION_RECART, bundleData)));
                    } catch (Exception e) {
                        Constant.LOGGER_TS.error("不要亂傳東西進啦");
                        sendToClientMessage(null, TS_ACTION_YOUR_CART, TS_ACTION_FAIL, 0, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the request JSON to TSRsApi. A usable reply has its data re-serialized and handed to
     * tsRsApiParse. A null response, a reply that cannot be parsed or missing data sends -1 in
     * arg1 under the given client code.
     */
    private void sendToTSRsApi(Object obj, int sendToClientMessageAction) {

        tsRsApi.sendToApiRequest(mGson.toJson(obj), response -> {
            if (response != null) {
                TSRsApiResp apiResp = getBean(response, TSRsApiResp.class);
                if (apiResp != null) {
                    if (apiResp.getData() != null) {
                        String data = mGson.toJson(apiResp.getData());
                        showRSLog("TSRsApi resp:", data);
                        tsRsApiParse(data);
                        return;
                    }
                }
            }
            sendToClientMessage(null, sendToClientMessageAction, -1, 0, null);
        });
    }

    /**
     * Inflates zlib data in 1024-byte steps. The output buffer starts at the input size and grows
     * as needed, so the result may be larger than the input.
     */
    private static byte[] decompress(byte[] data) throws IOException, DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
                data.length);
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            int count = decompresser.inflate(buf);
            // Truncated or dictionary data makes no progress; without this the loop never ends.
            if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                // Turning the stalled case into an exception sends getBean to its null result
                // instead of leaving it stuck.
                throw new DataFormatException("incomplete deflate data");
            }
            outputStream.write(buf, 0, count);
        }
        outputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Records the action, asn and sn of one paged reply and the last page applied. A currentPage
     * of -1 means no page has been applied yet, which is why the first page gets showFlag true.
     */
    private class ActionObj {
        String action;
        int currentPage;
        long asn;
        long sn;

        ActionObj(String action, int currentPage, long asn, long sn) {
            this.action = action;
            this.currentPage = currentPage;
            this.asn = asn;
            this.sn = sn;
        }

        /**
         * Marks the tracked asn as used by moving aSerialNumber to it and clears the tracker. The
         * tracked asn has already passed the asn check, so aSerialNumber only moves forward.
         */
        void reSetObj() {
            aSerialNumber = asn;
            actionObj = null;
        }
    }
}
