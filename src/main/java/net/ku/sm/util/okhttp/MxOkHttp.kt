package net.ku.sm.util.okhttp

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The module's shared OkHttp clients: [client] for REST and downloads, [client4Ws] for the stream
 * WebSocket (pings keep it open, no read timeout).
 */
object MxOkHttp {

    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor())
        .build()

    @JvmField
    val client4Ws: OkHttpClient = client.newBuilder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(10, TimeUnit.SECONDS)
        .build()

    @JvmStatic
    fun getClient(): OkHttpClient = client
}

/**
 * Cancels every queued or running call of this client whose request carries [tag].
 */
fun OkHttpClient.cancelCallWithTag(tag: Any) {
    dispatcher.queuedCalls().filter { it.request().tag() == tag }.forEach { it.cancel() }
    dispatcher.runningCalls().filter { it.request().tag() == tag }.forEach { it.cancel() }
}

fun cancelCallWithTag(client: OkHttpClient, tag: String) = client.cancelCallWithTag(tag)
