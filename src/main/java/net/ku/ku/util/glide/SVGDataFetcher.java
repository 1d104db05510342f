/*
 * Opens the path as an app asset and converts the stream into a Bitmap through
 * ViewHelper.imageFromStream. It hands the result to the callback, and try-with-resources closes
 * the stream. cleanup and cancel do nothing, so a started read always runs to its end.
 */
package net.ku.ku.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

import net.ku.ku.util.ViewHelper;

public class SVGDataFetcher implements DataFetcher<Bitmap> {

    Context context;
    String path;

    public SVGDataFetcher(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        try (InputStream in = context.getAssets().open(path)) {
            callback.onDataReady(ViewHelper.imageFromStream(in));
        } catch (Throwable e) {
            e.printStackTrace();
            // An Error or other non-Exception throwable is wrapped, since onLoadFailed accepts
            // only an Exception.
            callback.onLoadFailed(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public DataSource getDataSource() {
        // Reports the data as coming from the memory cache even though it is read from an asset.
        return DataSource.MEMORY_CACHE;
    }

}
