/*
 * Keeps several SignalR hub connections ("tunnels"), opens them on background tasks and sends
 * client calls to all of them. initConnection stores the tunnel's TunnelData and sets its
 * initStateAry flag, then queues a task that stops the old connection, binds every server event
 * through notifyProxyOn, starts the new connection and stores it in hubConnectionList. Each bound
 * event is routed through proxyOn to AsyncCall or AsyncCallNotify, which parse the payload off the
 * main thread and then report to proxyOnCallbackListener. invokeMultiTunnel sends one call to the
 * first maxConnect tunnels in tunnelList and reconnects any that are disconnected. A tunnel that
 * fails to connect is moved to the end of tunnelList, so later calls reach it last.
 */
package com.ob.cslive.conn

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.ob.cslive.base.SLog
import com.ob.cslive.base.TaskHelper
import com.ob.cslive.model.ConnectedResult
import com.ob.cslive.model.TunnelData
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Tunnel numbers are used directly as indexes into hubConnectionList, tunnelDataList and
 * initStateAry, so any tunnel id must be within the size of those lists.
 */
class NetcoreConnection(private val mContext: Context):SrConnection(mContext) {
    private val TAG = "NetcoreConnection"

    init {
        //沒有TunnelList 就init連線數間的值
        if(hubConnectionList.isNullOrEmpty()){
            // Arrays.asList returns a fixed-size list backed by the array. Its ten null slots
            // accept set by tunnel index but throw on add or remove. The list is only replaced
            // when it is empty, so a later instance reuses the shared connections.
            hubConnectionList = Arrays.asList(*arrayOfNulls(10))
        }
        //init暫存區的Tunnel Data
        if(tunnelDataList.isNullOrEmpty()){
            tunnelDataList = Arrays.asList(*arrayOfNulls(10))
        }
    }

    /**
     * 綁定指定的方法
     */
    fun proxyOn(context: Context, connection: HubConnection?, method: Method) {
        if (connection== null) return
        // Removing first means a second bind of the same event on this connection replaces the old
        // handler. Without it, handlers would stack and each server message would produce several
        // callbacks.
        connection.remove(method.arkName) //解綁
        // handlerType is the number of arguments the server event carries, from 1 to 5, each read
        // as Any. Any other value leaves the event unbound, because the removal above has already
        // run.
        when (method.handlerType) {
        1 -> connection.on(
            method.arkName, { obj ->//綁定
                val returnObj = ReturnObj()
                returnObj.p1 = obj
                // isNotify picks AsyncCallNotify, which only reads a response id, over AsyncCall,
                // which also reads a result code and can report failure.
                if(method.isNotify!!){
                    AsyncCallNotify(context, method, returnObj)
                }else{
                    AsyncCall(context, method, returnObj)
                }
            }, Any::class.java
        )
        2 -> connection.on(
            method.arkName, { p1,p2 ->//綁定
                Log.i(TAG,"proxyOn-"+method.arkName)
                val returnObj = ReturnObj()
                returnObj.p1 = p1
                returnObj.p2 = p2
                if(method.isNotify!!){
                    AsyncCallNotify(context, method, returnObj)
                }else{
                    AsyncCall(context, method, returnObj)
                }
            }, Any::class.java, Any::class.java
        )
            3 -> connection.on(
                method.arkName, { p1,p2,p3 ->//綁定
                    val returnObj = ReturnObj()
                    returnObj.p1 = p1
                    returnObj.p2 = p2
                    returnObj.p3 = p3
                    if(method.isNotify!!){
                        AsyncCallNotify(context, method, returnObj)
                    }else{
                        AsyncCall(context, method, returnObj)
                    }
                }, Any::class.java, Any::class.java, Any::class.java
            )
            4 -> connection.on(
                method.arkName, { p1,p2,p3,p4 ->//綁定
                    val returnObj = ReturnObj()
                    returnObj.p1 = p1
                    returnObj.p2 = p2
                    returnObj.p3 = p3
                    returnObj.p4 = p4
                    if(method.isNotify!!){
                        AsyncCallNotify(context, method, returnObj)
                    }else{
                        AsyncCall(context, method, returnObj)
                    }
                }, Any::class.java, Any::class.java, Any::class.java, Any::class.java
            )
            5 -> connection.on(
                method.arkName, { p1,p2,p3,p4,p5 ->//綁定
                    val returnObj = ReturnObj()
                    returnObj.p1 = p1
                    returnObj.p2 = p2
                    returnObj.p3 = p3
                    returnObj.p4 = p4
                    returnObj.p5 = p5
                    if(method.isNotify!!){
                        AsyncCallNotify(context, method, returnObj)
                    }else{
                        AsyncCall(context, method, returnObj)
                    }
                }, Any::class.java, Any::class.java, Any::class.java, Any::class.java, Any::class.java
            )
        }
    }


    //啟用多重連線通道
    override fun invokeMultiTunnel(method: Method, vararg obj: Any?) {
        Log.i(TAG,"invoke-"+method.methodName)
        //呼叫所有的Tunnels
        var isAnyInvoke = false
        var disconnectedCount = 0
        // A copy is iterated because a failing initConnection task reorders tunnelList on another
        // thread while this loop runs.
        val unUseTunnel = ArrayList<Int>(tunnelList)
        // Only the first maxConnect tunnels are used. For example, with tunnelList [1,2,0] after
        // tunnel 0 failed and maxConnect 2, calls go to tunnels 1 and 2.
        for(i in 0 until maxConnect){
            val tunnel = unUseTunnel[i]
            //開啓確認連線狀態
            val isDisconnected = if (isCheckConnectionState && method != MethodList.RequestChat_New) checkConnection(tunnel) else false
            if (isDisconnected) {
                disconnectedCount++
                //Tunnel掉線且網路正常，且重新連線需求未進行才進行重連通道
                if (checkInternet(mContext!!) && !initStateAry[tunnel]) {
                    Log.i(TAG, "try reconnect tunnel:" + tunnel)
                    initConnection(tunnelDataList[tunnel])
                }
            } else {
                // Each usable tunnel receives the same call, so the server may get it once per
                // tunnel.
                invoke(getHubConnection(tunnel), method, *obj)
                isAnyInvoke = true
            }
        }
        //如果都沒有invoke任何連線
        if (!isAnyInvoke) {
            Log.i(TAG, "disconnectedCount:$disconnectedCount")
            responseIdMap.clear()
            if (method == MethodList.UpdateCustomerEcho) {
                updateEchoErrorCount++
                Log.i(TAG, "updateEchoErrorCount:$updateEchoErrorCount")
                SLog.w(method.methodName + " invoke failed" + ",ErrorCount:" + updateEchoErrorCount)
            } else {
                SLog.w(method.methodName + " invoke failed")
            }
        }
        //更新客服心跳失敗次數>=2時發出結束服務
        if (updateEchoErrorCount >= 2 ) {
            if(proxyOnCallbackListener!=null){
                proxyOnCallbackListener!!.endChat()
            }
            updateEchoErrorCount = 0
        }
    }


    fun proxyOnMultiTunnel(method:Method){
        // Unlike invokeMultiTunnel, this iterates the live tunnelList rather than a copy.
        val unUseTunnel = tunnelList
        for(i in 0 until maxConnect) {
            val tunnel = unUseTunnel[i]
            proxyOn(mContext, getHubConnection(tunnel), method)
        }
    }

    fun invoke(connection: HubConnection?, method: Method, vararg obj: Any?) {
        if (connection== null) return
        // Calls on a connection that is CONNECTING or DISCONNECTED are dropped without notice. The
        // result that connection.invoke returns is not awaited.
        if (connection.connectionState === HubConnectionState.CONNECTED) {
            connection.invoke(
                method.methodName,*obj
            )
        }
    }

    fun removeSubscription(connection: HubConnection?, method: Method) {
        if (connection== null) return
        connection.remove(method.arkName) //解綁
    }

    fun checkConnection(tunnel: Int): Boolean {
        var isDisconnected = false
        val hubConnection = getHubConnection(tunnel)
        // A CONNECTING connection is not counted as disconnected; only a missing connection or the
        // DISCONNECTED state is.
        if(hubConnection== null || hubConnection.connectionState === HubConnectionState.DISCONNECTED){
            Log.i(TAG, "ConnectionState  Disconnected , tunnel:$tunnel")
            isDisconnected = true
        }
        return isDisconnected
    }

    //region-----------------------------------非同步區-----------------------------------

    //通知類方法的回呼處理
    private fun AsyncCallNotify(context: Context, method: Method, returnObj: ReturnObj) {
        @SuppressLint("StaticFieldLeak")
        val callback: AsyncTask<Void, Void, Void> =
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg arg0: Void): Void? {
                    Log.i(TAG,"AsyncCallNotify-"+method.arkName)
                    val gson = Gson()
                    try {
                        // ConnectedResult arrives as a generic object. Serialising it back to JSON
                        // with Gson and reading it as ConnectedResult gives its ResponseID. For
                        // other events the response id is taken from the second argument.
                        if (method === MethodList.ConnectedResult) {
                            val cResult = gson.fromJson(gson.toJson(returnObj.p1), ConnectedResult::class.java)
                            returnObj.responseID = cResult.ResponseID
                        } else {
                            returnObj.responseID = returnObj.p2 as String
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                // This runs on the main thread, so the listener can touch the UI.
                override fun onPostExecute(Void: Void?) {
                    if(proxyOnCallbackListener!=null){
                        proxyOnCallbackListener!!.proxyOnCallback(method, returnObj)
                    }
                }
            }
        TaskHelper.execute(callback)
    }

    private fun AsyncCall(context: Context, method: Method, returnObj: ReturnObj) {
        @SuppressLint("StaticFieldLeak")
        val callback: AsyncTask<Void, Void, Int> =
            object : AsyncTask<Void, Void, Int>() {
                override fun doInBackground(vararg arg0: Void): Int {
                    Log.i(TAG,"AsyncCall-"+method.arkName)
                    // The code starts at 0. A JSONException leaves it at 0, which onPostExecute
                    // treats as success.
                    var reusltCode = 0
                    val gson = Gson()
                    try {
                        // The first argument is turned into JSON text and then into a JSONObject
                        // so that getReturnCode and getResponseID can read fields from it.
                        val asyncHandlerResult = gson.toJson(returnObj.p1)
                        val jsonObject = JSONObject(asyncHandlerResult)
                        val mResultCode = getReturnCode(jsonObject)
                        val responseID = getResponseID(jsonObject)
                        returnObj.resultCode = mResultCode
                        returnObj.responseID = responseID
                        Log.i(TAG,"--method:"+method.arkName)
                        Log.i(TAG,"--mResultCode:"+mResultCode)
                        Log.i(TAG,"--asyncHandlerResult:"+asyncHandlerResult)
                        reusltCode = returnObj.resultCode!!
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                    return reusltCode
                }

                override fun onPostExecute(returnCode: Int) {
                    // A result code of 0 goes to proxyOnCallback. Any other code goes to
                    // proxyOnFail with the same ReturnObj.
                    if(returnCode == 0){
                        if(proxyOnCallbackListener!=null){
                            proxyOnCallbackListener!!.proxyOnCallback(method, returnObj)
                        }
                    }else{
                        if(proxyOnCallbackListener!=null){
                            proxyOnCallbackListener!!.proxyOnFail(method, returnObj)
                        }
                    }
                }
            }
        TaskHelper.execute(callback)
    }


    override fun initConnection(tunnelID:Int){
        // Reconnects a tunnel by its id, using the TunnelData saved by an earlier initConnection.
        val tunnelData = getTunnelData(tunnelID)
        initConnection(tunnelData)
    }
    override fun initConnection(tunnelData:TunnelData){
        val tunnelID = tunnelData.tunnel
        val tunnelUrl = tunnelData.tunnelUrl
        val queryString = tunnelData.queryString
        val useTunnel = tunnelID
        // The data is stored before connecting, so a later reconnect from invokeMultiTunnel can
        // rebuild this tunnel from tunnelDataList.
        setTunnelData(useTunnel,tunnelData)
        // The flag is set on the calling thread before the task is queued. This closes the gap in
        // which invokeMultiTunnel could queue a duplicate reconnect.
        initStateAry[tunnelID] = true //初始化狀態
        @SuppressLint("StaticFieldLeak")
        val taskInit: AsyncTask<Void, Void, Boolean> = object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean {
                Log.i(TAG, "initConnection start tunnel-$useTunnel")
                var isSuccess = false
                stopConnection(useTunnel)
                Log.i("SignalR_Log","queryString:"+queryString)
                val connection = HubConnectionBuilder.create(tunnelUrl + "?" + queryString).build()
                try {
                    //-----------連線設定-----------
                    notifyProxyOn(connection)
                    // Waits up to one minute on the worker thread. Any init task queued behind
                    // this one waits as well.
                    connection.start().blockingAwait(60000, TimeUnit.MILLISECONDS) //等待連線時間--1分鐘
                    // The connection is stored only after start returns. Until then
                    // getHubConnection still returns the old, stopped connection.
                    setHubConnection(useTunnel, connection)
                    connection.onClosed {
                        Log.i(TAG, "hubConnection close")
                    }
                    isSuccess = true
                    Log.i(TAG, "initConnection end tunnel-$useTunnel")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //失敗後將該Tunnel移到TunnelList最後
                if (!isSuccess) {
                    val message = "tunnel-" + tunnelID + "連線建立失敗"
                    val beforeMsg = "，before-" + TextUtils.join(",", tunnelList)
                    tunnelList.remove(tunnelID)
                    tunnelList.add(tunnelID)
                    val afterMsg = " ,after" + TextUtils.join(",", tunnelList)
                    Log.i(TAG, message + beforeMsg + afterMsg)
                }
                // Cleared on both success and failure, so the next disconnection can queue a new
                // attempt.
                initStateAry[tunnelID] = false //初始化狀態
                return isSuccess
            }

            override fun onPostExecute(Void: Boolean) {
                TaskHelper.taskList.remove(this)
            }
        }

        //執行緒隊列
        TaskHelper.executeSerial(taskInit)
    }

    /**
     * 綁定全部的連結
     */
    fun notifyProxyOn(connection: HubConnection?) {
        // Binds 22 server events on one connection; each proxyOn call first removes any earlier
        // handler for that event.
        proxyOn(mContext, connection, MethodList.ConnectedResult)
        proxyOn(mContext, connection, MethodList.GetQueueSequence_New)
        proxyOn(mContext, connection, MethodList.ChatStart)
        proxyOn(mContext, connection, MethodList.UpdateTypeingState)
        proxyOn(mContext, connection, MethodList.ChatMessage)
        proxyOn(mContext, connection, MethodList.RevokeMessage)
        proxyOn(mContext, connection, MethodList.UndoRevokeMessage)
        proxyOn(mContext, connection, MethodList.RunUpdateCustomerServiceStatus)
        proxyOn(mContext, connection, MethodList.EndChat)
        proxyOn(mContext, connection, MethodList.AccountDisconnect)
        proxyOn(mContext, connection, MethodList.ForcedToLogout)
        proxyOn(mContext, connection, MethodList.GetLogInfoAck)
        proxyOn(mContext, connection, MethodList.UpdateConversationMessageListAck)
        proxyOn(mContext, connection, MethodList.KickoutLastAccount)
        proxyOn(mContext, connection, MethodList.RequestChat_New)
        proxyOn(mContext, connection, MethodList.GetClientQueueSequence)
        proxyOn(mContext, connection, MethodList.SendTypeingText)
        proxyOn(mContext, connection, MethodList.AddCustomerConversationMessage)
        proxyOn(mContext, connection, MethodList.ConfirmServiceEcho)
        proxyOn(mContext, connection, MethodList.UpdateCustomerEcho)
        proxyOn(mContext, connection, MethodList.GetLogInfoReturn)
        proxyOn(mContext, connection, MethodList.ClientEndConversation)
    }

    fun getHubConnection(tunnel:Int):HubConnection?{
        // Returns null for a tunnel that was never connected. An index outside the list throws.
        return  hubConnectionList[tunnel]
    }

    fun setHubConnection(tunnel:Int,hubConnection: HubConnection){
        hubConnectionList[tunnel] = hubConnection
    }

    fun getTunnelData(tunnel:Int):TunnelData{
        return  tunnelDataList[tunnel]
    }

    override fun setTunnelData(tunnel:Int,data:TunnelData){
        tunnelDataList[tunnel] = data
    }

    fun stopConnection(tunnel: Int){
        val hubConnection = getHubConnection(tunnel)
        // The list entry is kept, so checkConnection then sees the stopped connection's state
        // instead of null.
        hubConnection?.stop()
        initStateAry[tunnel] = false
    }

    override fun stopAllConnection(){
        // Turning off state checks first stops invokeMultiTunnel from queuing reconnects while
        // tunnels are being shut down.
        isCheckConnectionState = false
        val tunnelSize = tunnelList.size
        for (i in 0 until tunnelSize){
            val tunnelNo = tunnelList[i]
            stopConnection(tunnelNo)
        }
        // Cancels tasks still tracked by TaskHelper, including queued connection setups.
        TaskHelper.cancelAllTask()
    }

    //endregion

    companion object {
        //多重連線通道
        var hubConnectionList:MutableList<HubConnection?> = ArrayList<HubConnection?>()
    }
}
