/*
 * Lets Glide load a LocalizedResource model as a Drawable. The factory builds the loader, the
 * loader pairs each model with a fetcher, and the fetcher decodes the model's resource id and
 * passes the result to Glide's callback. The model itself is the cache key, so equal models share
 * cached results.
 */
package net.ku.sm.util.glide

import android.content.Context
import android.graphics.drawable.Drawable

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import java.io.FileNotFoundException

import net.ku.sm.SmApp

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LocalizedResourceLoader(
    private val context: Context
) : ModelLoader<LocalizedResource, Drawable> {

    val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun buildLoadData(
        model: LocalizedResource,
        width: Int,
        height: Int,
        options: Options
    ) = ModelLoader.LoadData<Drawable>(model, LocalizedResourceFetcher(context, model))

    /**
     * Claims every LocalizedResource, so no other check happens before a fetch.
     */
    override fun handles(model: LocalizedResource) = true

    private class LocalizedResourceFetcher(
        private val context: Context,
        private val localizedResource: LocalizedResource
    ) : DataFetcher<Drawable> {

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
            try {
                // Decoding runs on the calling thread; only FileNotFoundException goes to
                // onLoadFailed, and any other exception propagates.
                val drawable = DrawableDecoderCompat.getDrawable(SmApp.appContext, localizedResource.resId, null)
                callback.onDataReady(drawable)
            } catch (e: FileNotFoundException) {
                callback.onLoadFailed(e)
            }
        }

        override fun getDataSource() = DataSource.LOCAL

        /**
         * The load finishes inside loadData and holds nothing open, so there is nothing to release
         * or interrupt.
         */
        override fun cleanup() {}

        override fun cancel() {}

        override fun getDataClass() = Drawable::class.java
    }

    class LocalizedResourceFactory(val context: Context) : ModelLoaderFactory<LocalizedResource, Drawable> {

        override fun build(multiFactory: MultiModelLoaderFactory) = LocalizedResourceLoader(context)

        override fun teardown() {}
    }
}
