/*
 * Feeds a media player from a WebSocket stream. Binary frames from the socket listener are
 * appended to a fixed-size byte buffer, and readAt drains bytes from its front and compacts the
 * rest. Construction opens the socket at once, and openSocket closes any earlier socket and
 * empties the buffer first. Failures schedule delayed reopens, but after close sets its flag
 * openSocket no longer creates a socket. A shared lock guards the buffer between listener
 * callbacks and the reader.
 */
package net.ku.sm.util.ijkplayer.media

import android.net.Uri
import android.util.Log

import java.nio.ByteBuffer
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.random.Random

import kotlinx.coroutines.delay

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.util.okhttp.cancelCallWithTag

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.slf4j.LoggerFactory

import tv.danmaku.ijk.media.player.misc.IMediaDataSource

open class WebSocketDataSource(uri: Uri) : WebSocketListener(), IMediaDataSource {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(WebSocketDataSource::class.java)
        /**
         * Window in milliseconds, counted from the latest socket open, that sets retry delays.
         */
        private const val DurationTime = 5000L
        /**
         * Maximum reconnects for ordinary failures while still inside the window.
         */
        private const val RetryCount = 3
    }

    private var isFirstRead = true
    var bytesPos = 0
    /**
     * 2,621,440 bytes; byteBuffer is allocated once with the value held at construction.
     */
    var capacity = 1024 * 2560
    private var uri: Uri? = null
    private val byteBuffer: ByteBuffer = ByteBuffer.allocate(capacity)
    private val lock = Object()
    protected val client: OkHttpClient
    protected var webSocket: WebSocket? = null
    protected var isManualClose = AtomicBoolean(false)
    var time = -1L
    private val retryCountInDuringTime = AtomicInteger(0)
    private val openSocketTime = AtomicLong()
    //同一個client，tag要相同
    private val tag = Random.Default.nextDouble()

    /**
     * Property initializers above have already run, and client must be set before init because
     * openSocket uses it.
     */
    init {
        client = MxOkHttp.client4Ws
        init(uri)
    }

    constructor(url: String) : this(Uri.parse(url))

    private fun init(uri: Uri) {
        this.uri = uri
        openSocket()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        LOGGER.debug("onOpen:$uri")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        synchronized(lock) {
            // A frame that would reach capacity first empties the buffer and drops unread data; at
            // position 2,621,000 a 500-byte frame gives 2,621,500, so the buffer is cleared.
            if (byteBuffer.position() + bytes.size >= capacity) {
                byteBuffer.clear()
            }
            byteBuffer.put(bytes.toByteArray())
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        LOGGER.debug("onMessage:$text")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        LOGGER.debug("onClosing code:$code, reason:$reason")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        LOGGER.debug("onClosed code:$code, reason:$reason, uri:$uri")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        LOGGER.debug("onFailure is:${(t.cause is RejectedExecutionException)} retryCountInDuringTime:${retryCountInDuringTime.get()}", t)
        // Buffered data is discarded on every failure, including one that follows close.
        clearBuffer()
        if (isManualClose.get()) return

        //RejectedExecutionException
        if (t.cause is RejectedExecutionException) {
            var duration = DurationTime - (System.currentTimeMillis() - openSocketTime.get())
            LOGGER.debug("$uri duration:$duration")
            if (duration < 0) duration = 0
            PromiseD.of {
                delay(duration)
                if (!isManualClose.get()) {
                    openSocket()
                }
            }
        } else {
            //其它錯誤，非連續性網路錯誤，則在DurationTime內，僅RetryCount次數
            if (retryCountInDuringTime.get() < RetryCount) {
                val duration = DurationTime - (System.currentTimeMillis() - openSocketTime.get())
                var delayTime = duration
                if (duration > 0) {
                    retryCountInDuringTime.incrementAndGet()
                } else {
                    retryCountInDuringTime.set(0)
                    delayTime = 0
                }
                LOGGER.debug("$uri duration:$duration retryCountInDuringTime:${retryCountInDuringTime.get()} delyTime:$delayTime")
                PromiseD.of {
                    // wait, then reopen the socket
                    delay(delayTime)
                    openSocket()
                }
            } else {
                LOGGER.debug("$uri stop retry")
            }
        }
    }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        // Returns 0 until at least 300 bytes are buffered; this check runs outside the lock.
        if (byteBuffer.position() == 0) return 0
        if (byteBuffer.position() < 300) return 0
        try {
            if (-1L == time) {
                time = System.currentTimeMillis()
            }
        } catch (e: Throwable) {
            Log.w("error", e)
        }
        synchronized(lock) {
            // Flip turns the write position into the limit. Bytes are copied to index 0 of buffer,
            // and offset and position are not consulted.
            byteBuffer.flip()
            var len = byteBuffer.limit()
            len = if (len < size) len else size
            byteBuffer[buffer, 0, len]
            // Compact moves unread bytes to the front and leaves the buffer ready for onMessage to
            // append.
            byteBuffer.compact()
            return len
        }
    }

    override fun close() {
        LOGGER.debug("close")
        // Set before closing so that a failure raised by the close is not retried.
        isManualClose.set(true)
        closeSocket()
        retryCountInDuringTime.set(0)
    }

    /**
     * Returns -1 on every call, so no length is reported.
     */
    override fun getSize(): Long = -1

    fun clearBuffer() {
        synchronized(lock) { byteBuffer.clear() }
    }

    /**
     * Shares its monitor with closeSocket, and the nested call re-enters it.
     */
    @Synchronized
    fun openSocket() {
        closeSocket()
        try {
            val request = Request.Builder().tag(tag).url(uri.toString()).cacheControl(CacheControl.FORCE_NETWORK).build()
            if (!isManualClose.get()) {
                // Recorded just before connecting so retry windows measure from the latest
                // attempt.
                openSocketTime.set(System.currentTimeMillis())
                webSocket = client.newWebSocket(request, this)
            }
        } catch (e: Throwable) {
            LOGGER.warn("error", e)
        }
    }

    @Synchronized
    fun closeSocket() {
        webSocket?.let {
            try {
                // 1000 is the WebSocket normal-closure code.
                it.close(1000, "close")
                client.cancelCallWithTag(tag)
            } catch (e: Throwable) {
                LOGGER.warn("error", e)
            }
            webSocket = null
        }
        // The buffer is cleared even when no socket was held.
        synchronized(lock) { byteBuffer.clear() }
        isFirstRead = false
    }


    /**
     * True whenever a socket object is held, which is from openSocket until closeSocket, whether
     * or not the handshake has finished.
     */
    val isOpen: Boolean
        get() {
            webSocket?.let {
                return true
            } ?: return false
        }
}
