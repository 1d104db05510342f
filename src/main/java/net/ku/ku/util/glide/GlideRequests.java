/*
 * Extends the library's request manager so the requests it starts are GlideRequest objects. The
 * typed builders all come from as. asBitmap, asGif, asDrawable, asFile, the load overloads and
 * download go through it in the superclass, so casting their results is sound. Default options
 * passed in are always stored as GlideOptions.
 */
package net.ku.ku.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The Generated equivalent of the {@link RequestManager}.
 *
 *  <p>Includes all default options and generated options that have been
 *  included in {@link com.bumptech.glide.annotation.GlideOption}
 *  annotated methods.
 */
@SuppressWarnings("PMD")
public class GlideRequests extends RequestManager {
  public GlideRequests(
      Glide glide,
      Lifecycle lifecycle,
      RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @NonNull
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Every typed request is born here with this manager and its context, so later calls on it
    // inherit this manager's defaults and lifecycle.
    return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
  }

  @Override
  @NonNull
  public synchronized GlideRequests applyDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    // Merges the given options into the stored defaults, whereas setDefaultRequestOptions replaces
    // them outright.
    return (GlideRequests)super.applyDefaultRequestOptions(requestOptions);
  }

  @Override
  @NonNull
  public synchronized GlideRequests setDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    // Synchronized on the manager, as is applyDefaultRequestOptions, so two default changes can't
    // interleave.
    return (GlideRequests)super.setDefaultRequestOptions(requestOptions);
  }

  @Override
  @NonNull
  public GlideRequests addDefaultRequestListener(
      RequestListener<Object> listener) {
    // The listener is added to each request this manager later starts.
    return (GlideRequests)super.addDefaultRequestListener(listener);
  }

  @SuppressWarnings("PMD")
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>)super.asBitmap();
  }

  @SuppressWarnings("PMD")
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>)super.asGif();
  }

  @SuppressWarnings("PMD")
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>)super.asDrawable();
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(Bitmap bitmap) {
    // Loads the bitmap as a Drawable result, like every load overload here.
    return (GlideRequest<Drawable>)super.load(bitmap);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(Drawable drawable) {
    return (GlideRequest<Drawable>)super.load(drawable);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(String string) {
    return (GlideRequest<Drawable>)super.load(string);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(Uri uri) {
    return (GlideRequest<Drawable>)super.load(uri);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(File file) {
    return (GlideRequest<Drawable>)super.load(file);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@RawRes @DrawableRes Integer resourceId) {
    return (GlideRequest<Drawable>)super.load(resourceId);
  }

  @Deprecated
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(URL url) {
    return (GlideRequest<Drawable>)super.load(url);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(byte[] model) {
    return (GlideRequest<Drawable>)super.load(model);
  }

  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(Object model) {
    return (GlideRequest<Drawable>)super.load(model);
  }

  @SuppressWarnings("PMD")
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<File> downloadOnly() {
    // Yields a File request with download-only options and no model yet, to be set with load.
    return (GlideRequest<File>)super.downloadOnly();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<File> download(Object model) {
    // Same as downloadOnly with the model already set.
    return (GlideRequest<File>)super.download(model);
  }

  @SuppressWarnings("PMD")
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<File> asFile() {
    // File request without the download-only options that downloadOnly applies.
    return (GlideRequest<File>)super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Defaults already of type GlideOptions are stored as they are, and any other options are
    // copied onto a fresh GlideOptions first.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
