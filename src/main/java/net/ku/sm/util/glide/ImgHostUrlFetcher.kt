/*
 * Glide data fetcher that downloads an ImgHostUrl with OkHttp. loadData stores Glide's callback
 * and a closure that resolves the URL and enqueues the call. The closure runs at once if the host
 * is ready; otherwise the fetcher is added to a collection from SmCache, and the closure stays
 * reachable through getDelayLoadData. The OkHttp callbacks pass either the body stream or an error
 * to Glide, cleanup closes the stream and body, and cancel cancels whatever call has started.
 */
package net.ku.sm.util.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.util.ContentLengthInputStream
import com.bumptech.glide.util.Preconditions
import net.ku.sm.data.SmCache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.InputStream

class ImgHostUrlFetcher(
    private val client: Call.Factory,
    val url: ImgHostUrl
) : DataFetcher<InputStream>, Callback {
    private val logger = LoggerFactory.getLogger(javaClass)

    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null

    @Volatile
    private var call: Call? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null

    /**
     * Null until loadData runs; after that it holds the request-starting closure.
     */
    private var delayLoadData: (() -> Unit)? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // The URL is resolved only when the request is started, since the host may not be ready yet
        delayLoadData = {
            val builder = Request.Builder().url(url.url())
            call = client.newCall(builder.build())
            call?.enqueue(this)
        }

        this.callback = callback
        // The callback is stored before the request can start, so a response never finds it null.
        if (url.isHostReady()) {
            delayLoadData?.invoke()
        } else {
            SmCache.imgApiGlideBlockUrl().add(this)
        }
    }

    override fun cleanup() {
        try {
            stream?.close()
        } catch (ex: IOException) {
            // Ignored
        }
        responseBody?.close()
        callback = null
    }

    override fun cancel() {
        // Does nothing while the request is still deferred, because the call has not been created
        // yet.
        call?.cancel()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun onFailure(call: Call, e: IOException) {
        callback?.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is kept even for failed responses, so cleanup closes it either way.
        responseBody = response.body
        if (response.isSuccessful) {
            val contentLength = Preconditions.checkNotNull(responseBody)!!.contentLength()
            // The body stream is wrapped together with its declared content length.
            stream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
            callback?.onDataReady(stream)
        } else {
            callback?.onLoadFailed(
                HttpException(
                    response.request.url.toString() + "-" + response.message + "(" + response.code + ")",
                    response.code
                )
            )
        }
    }

    /**
     * Returns the closure stored by loadData, or null before loadData has run.
     */
    fun getDelayLoadData(): (() -> Unit)? {
        return delayLoadData
    }
}
