/*
 * Several of these run at the same time and share tunnelSpeedList, the activity's testCount and
 * testErrorCount, and isError, with list.size taken as the number of tests. Each test records its
 * tunnel on success or counts an error. The first test to see enough answers orders the tunnel
 * list and starts connecting. If every test fails, the network error handler runs on the main
 * thread.
 */
package com.ob.cslive.base

import android.util.Log

import com.ob.cslive.conn.SrConnection
import com.ob.cslive.model.ConnectAcces

import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

// Times an echo request through one tunnel and starts connecting once enough tunnels have answered
internal class MActivityTunnelSpeedTestClosure(
    private val connectAccess: ConnectAcces,
    private val client: OkHttpClient,
    private val activity: MActivity,
    private val tunnelSpeedList: MutableList<Int>,
    private val list: List<ConnectAcces>,
    private val oTunnelList: List<Int>,
    private val isError: AtomicReference<Boolean?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        val timeMillis = System.currentTimeMillis()
        var isSuccess = false
        try {
            // The hub path segment depends on the SDK mode and is replaced by the echo-test path,
            // and the random digit varies the query string on each request.
            val path = if(CSLiveSdk.isNetcore) {"cslivehub"} else {"signalr/hubs"}
            val randInt = (0..9).random()
            val tunnelURL = connectAccess.tunnelURL.replace(path, "api/Home/EchoTest?=$randInt")
            val request = Request.Builder()
                .url(tunnelURL)
                .build()
            val response = client.newCall(request).execute()
            // A reply that is not 2xx is turned into an exception, so isSuccess stays false just
            // as on a network error.
            if (!response.isSuccessful) throw IOException("Unexpected code $response")
            isSuccess = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val tunnelTimeMillis = System.currentTimeMillis() - timeMillis
        Log.d(
            activity.TAG,
            "TunnelID:" + connectAccess.tunnelID + ",TimeMillis:" + tunnelTimeMillis + ",isSuccess:" + isSuccess
        )
        activity.testCount.incrementAndGet()
        // A duplicate tunnel ID counts as an error even when its request succeeded.
        if (isSuccess && !tunnelSpeedList.contains(connectAccess.tunnelID)) tunnelSpeedList.add(
            connectAccess.tunnelID
        ) else activity.testErrorCount.incrementAndGet()
        Log.d(
            activity.TAG,
            "testCount:" + activity.testCount.get() + ", speedListSize:" + tunnelSpeedList.size
        )
        Log.d(activity.TAG, "testErrorCount:" + activity.testErrorCount.get())
        // && binds tighter than ||. For example, with list.size 4, two successes and MaxConnect
        // not reached, the fourth result still starts connecting.
        if (tunnelSpeedList.size >= MActivity.MaxConnect || activity.testCount.get() == list.size && tunnelSpeedList.size > 0) {
            // compareAndSet lets only the first test that gets here start the connection.
            if (MActivity.isStartConnect.compareAndSet(false, true)) {
                // Tunnels that answered come first, in the order they answered, followed by the
                // rest of oTunnelList in its own order.
                for (tunnelID in oTunnelList) {
                    if (!tunnelSpeedList.contains(tunnelID)) {
                        tunnelSpeedList.add(tunnelID)
                    }
                }
                Log.i(activity.TAG, "tunnelSpeedList:$tunnelSpeedList")
                SrConnection.tunnelList = tunnelSpeedList
                activity.startConnect()
            }
        } else if (activity.testErrorCount.get() == list.size) isError.set(true)
        withContext(
            Dispatchers.Main){
            if (isError.get() == true) {
            activity.networkError()
            activity.logger.debug("tunnelSpeedTest失敗")
        }
        }
    }
}
