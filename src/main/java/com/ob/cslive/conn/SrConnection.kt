/*
 * Provides shared state and helpers for tunnel connections, and leaves setup, teardown and
 * multi-tunnel invocation to subclasses. The bookkeeping is in the companion object, so every
 * subclass instance reads and writes the same lists, map, flags and listener. The helpers read
 * ResultCode and ResponseID from response JSON, returning fallback values when a field is missing.
 * They also check whether the device has an active network.
 */
package com.ob.cslive.conn

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.ob.cslive.model.TunnelData
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import org.json.JSONObject

abstract class SrConnection(private val mContext: Context) {
    abstract fun initConnection(tunnelID: Int)
    abstract fun initConnection(tunnelData: TunnelData)
    abstract fun setTunnelData(tunnel: Int, data: TunnelData)
    abstract fun stopAllConnection()
    /**
     * Clears only tunnelList and responseIdMap; tunnelDataList, initStateAry, the counters and the
     * listener keep their values.
     */
    fun reset() {
        tunnelList.clear()
        responseIdMap.clear()
    }

    companion object {
        var proxyOnCallbackListener: IProxyOnCallback? = null
        var tunnelDataList: MutableList<TunnelData> = ArrayList()
        /**
         * Holds ten flags, all false at start, so the valid indexes are 0 to 9.
         */
        var initStateAry = BooleanArray(10)
        var isCheckConnectionState = false
        var updateEchoErrorCount = 0
        /**
         * Each call on this list is synchronized, but iterating over it still needs a manual lock
         * on the list; responseIdMap has no such wrapper.
         */
        var tunnelList = Collections.synchronizedList(ArrayList<Int>())
        var maxConnect = 3
        var responseIdMap = HashMap<String, Boolean>()
    }

    /**
     * Overwrites the listener in the companion object, so the most recent call applies to every
     * instance.
     */
    fun setNotifycallbackListener(callbackListener: IProxyOnCallback?) {
        proxyOnCallbackListener = callbackListener
    }

    /**
     * Returns -1 when ResultCode is missing or cannot be read as an int, e.g. {"ResultCode":"abc"}
     * gives -1.
     */
    fun getReturnCode(jsonObject: JSONObject): Int {
        if (jsonObject.has("ResultCode")) {
            try {
                return jsonObject.getInt("ResultCode")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * Returns an empty string when ResponseID is missing or cannot be read.
     */
    fun getResponseID(jsonObject: JSONObject): String {
        if (jsonObject.has("ResponseID")) {
            try {
                return jsonObject.getString("ResponseID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    fun checkInternet(context: Context?): Boolean {
        // 確認網路狀態
        var isConnected = false
        // A null context throws NullPointerException here because of the !!.
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // network capabilities API available in API23+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                isConnected = true
            }
        } else {
            val connectNetwork = connectivityManager.activeNetwork
            if (connectNetwork != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(connectNetwork)
                // Only Wi-Fi, cellular, VPN or Ethernet transports count, so null capabilities or
                // any other transport leave isConnected false.
                if (capabilities != null &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) isConnected = true
            }
        }
        return isConnected
    }

    abstract fun invokeMultiTunnel(method: Method, vararg obj: Any?)

}
