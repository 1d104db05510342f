/*
 * Supplies SVGModelLoader to the image library, giving it the application context stored in
 * AppApplication and ignoring multiFactory. teardown only writes a debug log line, since the
 * loader holds nothing that needs releasing.
 */
package net.ku.ku.util.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import net.ku.ku.AppApplication;
import net.ku.ku.value.Constant;

public class SvgModuleLoaderFactory implements ModelLoaderFactory<String, Bitmap> {
    @NonNull
    @Override
    public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new SVGModelLoader(AppApplication.applicationContext);
    }

    @Override
    public void teardown() {
        Constant.LOGGER.debug("teardown");
    }

}
