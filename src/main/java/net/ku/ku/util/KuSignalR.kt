package net.ku.ku.util

import android.os.Handler
import android.os.Looper

import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.microsoft.signalr.TransportEnum
import io.reactivex.rxjava3.core.Single
import net.ku.ku.AppApplication
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

/**
 * The member's SignalR channel for the unread-mail count: a hub on the API host that pushes
 * "UpdateMessageCount" with the member's number of unread messages. The session token is sent as
 * the access token.
 */
class KuSignalR(private val sessionToken: String, private val listener: OnMessageCountListener) {

    interface OnMessageCountListener {
        fun updateMessage(isUnReadMessage: Boolean)

        fun changeStatue(connect: Boolean)

        fun isConnected(): Boolean
    }

    private var hubConnection: HubConnection? = null

    @Synchronized
    fun start() {
        val url = MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.Api.toString()) + HUB_PATH
        val connection = HubConnectionBuilder.create(url)
            .withTransport(TransportEnum.WEBSOCKETS)
            .shouldSkipNegotiate(true)
            .withAccessTokenProvider(Single.just(sessionToken))
            .build()
        // The listener touches the mail badge: it is called on the main thread.
        connection.on("UpdateMessageCount", { count: Int -> Handler(Looper.getMainLooper()).post { listener.updateMessage(count > 0) } }, Int::class.javaObjectType)
        connection.onClosed { listener.changeStatue(false) }
        hubConnection = connection
        connect()
    }

    /**
     * Connects again when the connection has dropped and the network is up.
     */
    @Synchronized
    fun restart() {
        val connection = hubConnection ?: return start()
        if (connection.connectionState == HubConnectionState.DISCONNECTED && listener.isConnected()) {
            connect()
        }
    }

    @Synchronized
    fun stop() {
        try {
            hubConnection?.stop()?.blockingAwait()
        } catch (t: Throwable) {
            Constant.LOGGER.warn("KSR: stop error", t)
        }
    }

    private fun connect() {
        try {
            hubConnection?.start()?.blockingAwait()
            listener.changeStatue(true)
        } catch (t: Throwable) {
            Constant.LOGGER.warn("KSR: connect error", t)
            listener.changeStatue(false)
        }
    }

    companion object {
        const val HUB_PATH = "/signalr/message"
    }
}
