/*
 * Registers SvgModuleLoaderFactory for String models decoded to Bitmap. Prepending makes the image
 * library try it before its built-in loaders for that pair.
 */
package net.ku.ku.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class KuAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(String.class, Bitmap.class, new SvgModuleLoaderFactory());
    }
}
