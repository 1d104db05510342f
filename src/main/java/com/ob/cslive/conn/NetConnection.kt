/*
 * Keeps up to ten SignalR hub connections, one per tunnel number, and fans each client call out to
 * the first maxConnect tunnels in tunnelList. initConnection stops any old link on a tunnel,
 * starts a new one on a serial background task, and then notifyProxyOn subscribes the server
 * events on its proxy. Each incoming event is packed into a ReturnObj, parsed in the background,
 * and passed to proxyOnCallbackListener on the main thread. Connections and proxies live in
 * companion lists shared by every instance and indexed by tunnel number, so tunnel numbers must
 * stay in 0..9.
 */
package com.ob.cslive.conn

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.ob.cslive.base.SLog
import com.ob.cslive.base.TaskHelper
import com.ob.cslive.model.ConnectedResult
import com.ob.cslive.model.TunnelData
import microsoft.aspnet.signalr.client2.ConnectionState
import microsoft.aspnet.signalr.client2.ErrorCallback
import microsoft.aspnet.signalr.client2.Logger
import microsoft.aspnet.signalr.client2.StateChangedCallback
import microsoft.aspnet.signalr.client2.hubs.HubConnection
import microsoft.aspnet.signalr.client2.hubs.HubProxy
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler1
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler2
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler3
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler4
import microsoft.aspnet.signalr.client2.hubs.SubscriptionHandler5
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class NetConnection(private val mContext: Context) : SrConnection(mContext) {
    private val logger = LoggerFactory.getLogger(NetConnection::class.java)
    private val TAG = "NetConnection"
    /**
     * Registers one server-event handler on the proxy. Any older handler for the same event name
     * is removed first, so calling this again for a proxy replaces the handler instead of adding a
     * second one. handlerType picks how many arguments (1 to 5) the handler takes; they are copied
     * into p1..pN of a new ReturnObj. Any other handlerType registers nothing, but the old handler
     * is still removed. A null proxy is ignored.
     */
    fun proxyOn(context: Context, proxy: HubProxy?, method: Method) {
        if (proxy == null) return
        proxy.removeSubscription(method.arkName)
        when (method.handlerType) {
            1 -> proxy.on(method.arkName, object : SubscriptionHandler1<Any?> {
                override fun run(obj1: Any?) {
                    Log.i(TAG, "proxyOn-" + method.arkName)
                    val returnObj = ReturnObj()
                    returnObj.p1 = obj1
                    // Notify events only take a responseID and always reach proxyOnCallback; other
                    // events are checked for a result code that decides success or failure.
                    if (method.isNotify) {
                        AsyncCallNotify(context, method, returnObj)
                    } else {
                        AsyncCall(context, method, returnObj)
                    }
                }
            }, Any::class.java)
            2 -> proxy.on(method.arkName, object : SubscriptionHandler2<Any?, Any?> {
                override fun run(obj1: Any?, obj2: Any?) {
                    Log.i(TAG, "proxyOn-" + method.arkName)
                    val returnObj = ReturnObj()
                    returnObj.p1 = obj1
                    returnObj.p2 = obj2
                    if (method.isNotify) {
                        AsyncCallNotify(context, method, returnObj)
                    } else {
                        AsyncCall(context, method, returnObj)
                    }
                }
            }, Any::class.java, Any::class.java)
            3 -> proxy.on(method.arkName, object : SubscriptionHandler3<Any?, Any?, Any?> {
                override fun run(obj1: Any?, obj2: Any?, obj3: Any?) {
                    Log.i(TAG, "proxyOn-" + method.arkName)
                    val returnObj = ReturnObj()
                    returnObj.p1 = obj1
                    returnObj.p2 = obj2
                    returnObj.p3 = obj3
                    if (method.isNotify) {
                        AsyncCallNotify(context, method, returnObj)
                    } else {
                        AsyncCall(context, method, returnObj)
                    }
                }
            }, Any::class.java, Any::class.java, Any::class.java)
            4 -> proxy.on(method.arkName, object : SubscriptionHandler4<Any?, Any?, Any?, Any?> {
                override fun run(obj1: Any?, obj2: Any?, obj3: Any?, obj4: Any?) {
                    Log.i(TAG, "proxyOn-" + method.arkName)
                    val returnObj = ReturnObj()
                    returnObj.p1 = obj1
                    returnObj.p2 = obj2
                    returnObj.p3 = obj3
                    returnObj.p4 = obj4
                    if (method.isNotify) {
                        AsyncCallNotify(context, method, returnObj)
                    } else {
                        AsyncCall(context, method, returnObj)
                    }
                }
            }, Any::class.java, Any::class.java, Any::class.java, Any::class.java)
            5 -> proxy.on(method.arkName, object : SubscriptionHandler5<Any?, Any?, Any?, Any?, Any?> {
                override fun run(obj1: Any?, obj2: Any?, obj3: Any?, obj4: Any?, obj5: Any?) {
                    Log.i(TAG, "proxyOn-" + method.arkName)
                    val returnObj = ReturnObj()
                    returnObj.p1 = obj1
                    returnObj.p2 = obj2
                    returnObj.p3 = obj3
                    returnObj.p4 = obj4
                    returnObj.p5 = obj5
                    if (method.isNotify) {
                        AsyncCallNotify(context, method, returnObj)
                    } else {
                        AsyncCall(context, method, returnObj)
                    }
                }
            }, Any::class.java, Any::class.java, Any::class.java, Any::class.java, Any::class.java)
        }
    }

    /**
     * Sends the same call on each of the first maxConnect entries of a copy of tunnelList, so
     * tunnelList must hold at least maxConnect tunnels. When isCheckConnectionState is on,
     * disconnected tunnels are skipped and, if the device is online and the tunnel is not already
     * starting, a reconnect is queued. RequestChat_New is never held back by that check. If no
     * tunnel was used, responseIdMap is cleared and the failure is logged.
     */
    override fun invokeMultiTunnel(method: Method, vararg obj: Any?) {
        Log.i(TAG, "invoke-" + method.methodName)
        var hasConnect = false
        var disconnectedCount = 0
        // The copy lets the loop keep its order while initConnection's failure path moves tunnels
        // around in tunnelList on another thread.
        val list = ArrayList(tunnelList)
        val maxConnect = SrConnection.maxConnect
        if (maxConnect > 0) {
            var x = 0
            val len = maxConnect
            while (x < len) {
                val tunnel = list.get(x)
                if (isCheckConnectionState && method != MethodList.RequestChat_New) {
                    if (checkConnection(tunnel)) {
                        disconnectedCount++
                        if (checkInternet(mContext)) {
                            // initStateAry is true from when initConnection queues a start until
                            // the start finishes, so repeated calls during that time queue only
                            // one reconnect per tunnel.
                            if (!initStateAry[tunnel]) {
                                logger.debug("try reconnect tunnel:$tunnel")
                                initConnection(tunnelDataList.get(tunnel))
                            }
                        }
                        x++
                        continue
                    }
                }
                var hubProxy = getHubProxy(tunnel)
                invoke(hubProxy, method, *obj)
                hasConnect = true
                x++
            }
        }
        if (!hasConnect) {
            Log.i(TAG, "disconnectedCount:$disconnectedCount")
            responseIdMap.clear()
            // Only failed UpdateCustomerEcho calls add to the counter. This method never resets it
            // except after it ends the chat.
            if (method == MethodList.UpdateCustomerEcho) {
                updateEchoErrorCount++
                Log.i(TAG, "updateEchoErrorCount:$updateEchoErrorCount")
                SLog.w(method.methodName + " invoke failed,ErrorCount:" + updateEchoErrorCount)
            } else {
                SLog.w(method.methodName + " invoke failed")
            }
        }
        // Runs for every method. For example, two failed UpdateCustomerEcho calls bring the count
        // to 2, which ends the chat and sets the count back to 0.
        if (updateEchoErrorCount >= 2) {
            proxyOnCallbackListener?.endChat()
            updateEchoErrorCount = 0
        }
    }

    /**
     * Subscribes one event on the first maxConnect tunnels of tunnelList. Tunnels with no proxy
     * yet are skipped, because proxyOn ignores null.
     */
    fun proxyOnMultiTunnel(method: Method) {
        val maxConnect = SrConnection.maxConnect
        if (maxConnect > 0) {
            var x = 0
            val len = maxConnect
            while (x < len) {
                val tunnel = tunnelList.get(x)
                val hubProxy = getHubProxy(tunnel)
                proxyOn(mContext, hubProxy, method)
                x++
            }
        }
    }

    /**
     * Stops the tunnel's connection but keeps it in hubConnectionList. checkConnection then sees
     * its Disconnected state. Clearing initStateAry lets invokeMultiTunnel queue a reconnect for
     * this tunnel again.
     */
    fun stopConnection(tunnel: Int) {
        val hubConnection = hubConnectionList[tunnel]
        val hubProxy = hubProxyList[tunnel]
        hubConnection?.stop()
        initStateAry[tunnel] = false
    }

    /**
     * Turns off the state check first, so invokeMultiTunnel calls made afterward neither skip
     * tunnels nor queue reconnects. Then it stops every tunnel in tunnelList and cancels the
     * pending TaskHelper tasks.
     */
    override fun stopAllConnection() {
        isCheckConnectionState = false
        val size = tunnelList.size
        if (size > 0) {
            var x = 0
            while (x < size) {
                val tunnel = tunnelList.get(x)
                stopConnection(tunnel)
                x++
            }
        }
        TaskHelper.cancelAllTask()
    }

    /**
     * Fire-and-forget call on the server. The result of hubProxy.invoke is not waited on, and a
     * null proxy sends nothing.
     */
    fun invoke(hubProxy: HubProxy?, method: Method, vararg obj: Any?) {
        if (hubProxy == null) return
        hubProxy.invoke(method.methodName, *obj)
    }

    fun removeSubscription(hubProxy: HubProxy?, method: Method) {
        if (hubProxy == null) return
        hubProxy.removeSubscription(method.arkName)
    }

    /**
     * Returns true when the tunnel is disconnected, not when it is connected. A tunnel with no
     * connection yet counts as disconnected. States other than Disconnected, such as connecting or
     * reconnecting, count as usable.
     */
    fun checkConnection(tunnel: Int): Boolean {
        var disconnected = false
        val hubConnection = getHubConnection(tunnel)
        if (hubConnection == null || (hubConnection.state == ConnectionState.Disconnected)) {
            disconnected = true
            Log.i(TAG, "ConnectionState  Disconnected , tunnel:$tunnel")
        }
        return disconnected
    }

    /**
     * Works out the responseID in the background, then always calls proxyOnCallback on the main
     * thread, even if parsing failed.
     */
    fun AsyncCallNotify(context: Context, method: Method, returnObj: ReturnObj) {
        TaskHelper.execute(object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg arg0: Void?): Void? {
                Log.i(TAG, "AsyncCallNotify-" + method.arkName)
                val gson = Gson()
                try {
                    // A ConnectedResult payload in p1 is turned into JSON and read back as
                    // ConnectedResult to reach its ResponseID. Every other notify event must carry
                    // its responseID in p2 as a String. A non-String or null p2 throws, and the
                    // exception is caught, so responseID stays as it was.
                    if (method === MethodList.ConnectedResult) {
                        val connectedResult = gson.fromJson(gson.toJson(returnObj.p1), ConnectedResult::class.java)
                        returnObj.responseID = connectedResult.ResponseID
                    } else {
                        returnObj.responseID = returnObj.p2 as String
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                proxyOnCallbackListener?.proxyOnCallback(method, returnObj)
            }
        })
    }

    /**
     * Reads the result code and responseID from p1 in the background. A code of 0 goes to
     * proxyOnCallback and any other code goes to proxyOnFail, both on the main thread.
     */
    fun AsyncCall(context: Context, method: Method, returnObj: ReturnObj) {
        TaskHelper.execute(object : AsyncTask<Void?, Void?, Int>() {
            override fun doInBackground(vararg arg0: Void?): Int {
                Log.i(TAG, "AsyncCall-" + method.arkName)

                var asyncHandlerResult = ""
                var resultCode = 0
                val responseID: String
                val gson = Gson()
                try {
                    var jsonObject: JSONObject
                    // p1 is turned into JSON with Gson and parsed as a JSONObject, so it must
                    // serialize to a JSON object. If it serializes to a string or an array, the
                    // JSONException is caught, the code stays 0, and the event is reported as a
                    // success with resultCode and responseID left unset.
                    asyncHandlerResult = gson.toJson(returnObj.p1)
                    jsonObject = JSONObject(asyncHandlerResult)
                    resultCode = getReturnCode(jsonObject)
                    responseID = getResponseID(jsonObject)
                    returnObj.resultCode = resultCode
                    returnObj.responseID = responseID
                    Log.i(TAG, "--method:" + method.arkName)
                    Log.i(TAG, "--mResultCode:$resultCode")
                    Log.i(TAG, "--asyncHandlerResult:$asyncHandlerResult")
                    resultCode = returnObj.resultCode
                } catch (e: JSONException) {
                    e.printStackTrace()
                    resultCode = 0
                }
                return resultCode
            }

            override fun onPostExecute(code: Int) {
                if (code == 0) {
                    proxyOnCallbackListener?.proxyOnCallback(method, returnObj)
                } else {
                    proxyOnCallbackListener?.proxyOnFail(method, returnObj)
                }
            }
        })
    }

    /**
     * Restarts a tunnel using the TunnelData already stored for it by setTunnelData.
     */
    override fun initConnection(tunnelID: Int) {
        val tunnelData = getTunnelData(tunnelID)
        initConnection(tunnelData)
    }

    /**
     * Stores the tunnel's data and marks it as starting before queueing the work. The work runs
     * through TaskHelper.executeSerial, so tunnel starts are queued rather than run in parallel.
     */
    override fun initConnection(tunnelData: TunnelData) {
        val tunnel = tunnelData.tunnel
        val tunnelUrl = tunnelData.tunnelUrl
        val queryString = tunnelData.queryString
        setTunnelData(tunnel, tunnelData)
        initStateAry[tunnel] = true
        TaskHelper.executeSerial(object : AsyncTask<Void?, Void?, Boolean>() {
            override fun doInBackground(vararg arg0: Void?): Boolean {
                var success = false
                Log.i(TAG, "initConnection start tunnel-" + tunnel)

                //init 先停止連線
                stopConnection(tunnel)

                // Passes all of the SignalR client's log messages to Logcat, whatever their level.
                val hubLogger = Logger { message, logLevel -> Log.i("SignalR_Log", message) }
                Log.i("SignalR_Log", "queryString:$queryString")
                val hubConnection = HubConnection(tunnelUrl, queryString, false, hubLogger)
                logger.debug("initConnection tunnel:$tunnel, tunnelUrl:$tunnelUrl, queryString:$queryString")

                hubConnection.error(
                    ErrorCallback { error -> Log.i(TAG, "" + error.message) })

                // Create the hub proxy
                val hubProxy = hubConnection.createHubProxy("csLiveHub")

                // Connect to the server
                val signalRFuture = hubConnection.start()
                try {
                    // Blocks this background task for at most 5000 ms. A timeout falls to the
                    // general Exception catch and counts as a failure. On failure the new
                    // connection and proxy are not stored, so the lists keep the entries stopped
                    // above.
                    signalRFuture[5000, TimeUnit.MILLISECONDS]
                    setHubConnection(tunnel, hubConnection)
                    setHubProxy(tunnel, hubProxy)
                    success = true
                    Log.i(TAG, "initConnection end tunnel-$tunnel")
                } catch (e: InterruptedException) {
                    success = false
                    e.printStackTrace()
                    Log.i("SignalR_Log", "連線中斷!")
                } catch (e: ExecutionException) {
                    success = false
                    e.printStackTrace()
                    Log.i("SignalR_Log", "連線伺服器異常!")
                } catch (e: Exception) {
                    success = false
                    e.printStackTrace()
                }

                hubConnection.stateChanged(StateChangedCallback { oldState, newState -> Log.i("SignalR_Log", "--ConnectionState: $oldState/$newState") })
                hubConnection.error(ErrorCallback { error: Throwable ->
                    error.printStackTrace()
                    Log.i("SignalR_Log", "--connection.error!!!" + error.message)
                })
                // Events are subscribed only after the connection has started and the proxy has
                // been stored.
                if (success) {
                    logger.debug("tunnel-$tunnel success, ProxyOn")
                    notifyProxyOn(hubProxy)
                } else {
                    // A failed tunnel is moved to the end of tunnelList so that other tunnels fill
                    // the first maxConnect places. For example, with [0,1,2] and maxConnect 2, a
                    // failure on 0 gives [1,2,0], and later calls use 1 and 2.
                    val log = "tunnel-" + tunnel + "連線建立失敗，before-" + TextUtils.join(",", tunnelList)
                    tunnelList.remove(tunnel)
                    tunnelList.add(tunnel)
                    val log1 = "$log ,after" + TextUtils.join(",", tunnelList)
                    Log.i(TAG, log1)
                    logger.debug(log1)
                }
                // Cleared on both success and failure, so invokeMultiTunnel can queue another try
                // for this tunnel.
                initStateAry[tunnel] = false
                return success
            }

            override fun onPostExecute(isSuccess: Boolean) {
                TaskHelper.taskList.remove(this)
            }
        })
    }

    /**
     * Subscribes every server event this client handles (22 in all) on one proxy. Because proxyOn
     * removes any old handler first, calling this again on the same proxy does not register
     * handlers twice.
     */
    fun notifyProxyOn(hubProxy: HubProxy?) {
        proxyOn(mContext, hubProxy, MethodList.KickoutLastAccount)
        proxyOn(mContext, hubProxy, MethodList.RequestChat_New)
        proxyOn(mContext, hubProxy, MethodList.GetClientQueueSequence)
        proxyOn(mContext, hubProxy, MethodList.SendTypeingText)
        proxyOn(mContext, hubProxy, MethodList.AddCustomerConversationMessage)
        proxyOn(mContext, hubProxy, MethodList.ConfirmServiceEcho)
        proxyOn(mContext, hubProxy, MethodList.UpdateCustomerEcho)
        proxyOn(mContext, hubProxy, MethodList.GetLogInfoReturn)
        proxyOn(mContext, hubProxy, MethodList.ClientEndConversation)
        proxyOn(mContext, hubProxy, MethodList.ConnectedResult)
        proxyOn(mContext, hubProxy, MethodList.GetQueueSequence_New)
        proxyOn(mContext, hubProxy, MethodList.ChatStart)
        proxyOn(mContext, hubProxy, MethodList.UpdateTypeingState)
        proxyOn(mContext, hubProxy, MethodList.ChatMessage)
        proxyOn(mContext, hubProxy, MethodList.RevokeMessage)
        proxyOn(mContext, hubProxy, MethodList.UndoRevokeMessage)
        proxyOn(mContext, hubProxy, MethodList.RunUpdateCustomerServiceStatus)
        proxyOn(mContext, hubProxy, MethodList.EndChat)
        proxyOn(mContext, hubProxy, MethodList.AccountDisconnect)
        proxyOn(mContext, hubProxy, MethodList.ForcedToLogout)
        proxyOn(mContext, hubProxy, MethodList.GetLogInfoAck)
        proxyOn(mContext, hubProxy, MethodList.UpdateConversationMessageListAck)
    }

    fun getHubConnection(tunnel: Int): HubConnection? {
        return hubConnectionList.get(tunnel)
    }

    /**
     * Stamps the tunnel number onto the connection before storing it at that index.
     */
    fun setHubConnection(tunnel: Int, hubConnection: HubConnection) {
        hubConnection.tunnel = tunnel
        hubConnectionList.set(tunnel, hubConnection)
    }

    fun getHubProxy(tunnel: Int): HubProxy? {
        return hubProxyList.get(tunnel)
    }

    fun setHubProxy(tunnel: Int, hubProxy: HubProxy) {
        hubProxyList.set(tunnel, hubProxy)
    }

    fun getTunnelData(tunnel: Int): TunnelData {
        return tunnelDataList.get(tunnel)
    }

    override fun setTunnelData(tunnel: Int, data: TunnelData) {
        tunnelDataList.set(tunnel, data)
    }

    /**
     * Shared by every NetConnection instance. Whichever instance is created first sets up these
     * lists, and all later instances reuse them.
     */
    companion object {
        var hubConnectionList: MutableList<HubConnection?> = ArrayList()
        var hubProxyList: MutableList<HubProxy?> = ArrayList()
    }

    /**
     * Arrays.asList gives fixed-size lists of ten nulls: set works on indexes 0..9, but add or
     * remove would throw. Each list is replaced only while it is still empty, so existing entries
     * survive when another instance is created.
     */
    init {
        if (hubConnectionList.isEmpty()) {
            hubConnectionList = Arrays.asList(*arrayOfNulls<HubConnection>(10))
        }
        if (hubProxyList.isEmpty()) {
            hubProxyList = Arrays.asList(*arrayOfNulls<HubProxy>(10))
        }
        if (tunnelDataList.isEmpty()) {
            tunnelDataList = Arrays.asList(*arrayOfNulls(10))
        }
    }
}
