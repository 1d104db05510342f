/*
 * Claims String models that end with ".svg", a check that is case-sensitive, so "a.SVG" is left to
 * other loaders. It keys each load by the path string itself and gives the reading to
 * SVGDataFetcher. The requested width, height and options never reach the fetcher.
 */
package net.ku.ku.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public class SVGModelLoader implements ModelLoader<String, Bitmap> {

    Context context;

    public SVGModelLoader(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public LoadData<Bitmap> buildLoadData(String model, int width, int height, @NonNull Options options) {
        return new LoadData<Bitmap>(new ObjectKey(model), new SVGDataFetcher(context, model));
    }

    @Override
    public boolean handles(String model) {
        return model.endsWith(".svg");
    }

}
