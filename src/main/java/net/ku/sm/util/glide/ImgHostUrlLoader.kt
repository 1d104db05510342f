/*
 * Glide model loader that turns each ImgHostUrl into an ImgHostUrlFetcher, using the model itself
 * as the cache key. Its Factory gives every loader the same Call.Factory. When none is passed in,
 * that is a process-wide OkHttpClient created on first use.
 */
package net.ku.sm.util.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.Call
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import java.io.InputStream

class ImgHostUrlLoader(private val client: Call.Factory) : ModelLoader<ImgHostUrl, InputStream> {

    private val logger = LoggerFactory.getLogger(this.javaClass)


    /**
     * Every ImgHostUrl model is accepted.
     */
    override fun handles(url: ImgHostUrl): Boolean {
        return true
    }

    class Factory(private val client: Call.Factory = getInternalClient()) : ModelLoaderFactory<ImgHostUrl, InputStream> {

        override fun teardown() {
            // Do nothing, this instance doesn't own the client.
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImgHostUrl, InputStream> {
            return ImgHostUrlLoader(client)
        }

        companion object {
            @Volatile
            private var internalClient: Call.Factory? = null

            /**
             * Uses double-checked locking: the volatile field lets threads skip the lock once the
             * client exists, and the second null check inside the lock stops two first callers
             * from each creating one.
             */
            private fun getInternalClient(): Call.Factory {
                if (internalClient == null) {
                    synchronized(Factory::class.java) {
                        if (internalClient == null) {
                            internalClient = OkHttpClient()
                        }
                    }
                }
                return internalClient!!
            }
        }
    }

    override fun buildLoadData(
        model: ImgHostUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // Passing the model as the source key means its equals and hashCode decide cache matches.
        return ModelLoader.LoadData(model, ImgHostUrlFetcher(client, model))
    }
}
