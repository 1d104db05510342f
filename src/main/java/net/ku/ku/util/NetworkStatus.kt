/*
 * Keeps a cached connectivity flag that starts as true, so it reports connected until something
 * updates it. On Android N and above, registerNetworkCallBack must run once so that the default
 * network callback flips the flag on onAvailable and onLost; isConnected then only reads the flag.
 * On older versions, isConnected refreshes the flag from the active network info, either in the
 * background or synchronously when getCurrent is true.
 */
package net.ku.ku.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import java.util.concurrent.atomic.AtomicBoolean

import net.ku.ku.AppApplication
import net.ku.ku.util.jobscheduler.JobManager
import net.ku.ku.value.Constant

object NetworkStatus {

    private val isNetworkConnected = AtomicBoolean(true)

    // On N and above the state is kept up to date by the default network callback
    fun isConnected(getCurrent: Boolean = false): Boolean {
         return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             isNetworkConnected.get()
        } else {
             if (!getCurrent) {
                 JobManager.getDefault().service.submit {
                     isNetworkConnected.set(isConnectedRaw(AppApplication.applicationContext))
                 }
                 // Returns the value from before the submitted refresh, so the result can lag one
                 // call behind.
                 isNetworkConnected.get()
             } else {
                 isConnectedRaw(AppApplication.applicationContext).also {
                     isNetworkConnected.set(it)
                 }
             }
         }
    }

    fun registerNetworkCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Constant.LOGGER.info("NetworkCallback: registerDefaultNetworkCallback")
            val connectivityManager =
                AppApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return
            connectivityManager.registerDefaultNetworkCallback(object :
                ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    Constant.LOGGER.info("NetworkCallback: onAvailable")
                    isNetworkConnected.set(true)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    Constant.LOGGER.info("NetworkCallback: onLost")
                    isNetworkConnected.set(false)
                }
            })
        } else {
            // Older versions have no callback, so this only starts a background refresh of the
            // flag.
            isConnected()
        }
    }

    private fun isConnectedRaw(ctx: Context?): Boolean {
        return try {
            val activeNetworkInfo =
                (ctx?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
            // The network must be both connected and available. A null network info, or any
            // exception, counts as disconnected.
            activeNetworkInfo?.isConnected == true && activeNetworkInfo.isAvailable
        } catch (e: Exception) {
            false
        }
    }
}
