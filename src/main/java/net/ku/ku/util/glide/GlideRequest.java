/*
 * Extends the image library's request builder so that every chained option and load call returns
 * GlideRequest instead of the base builder type. Callers can then keep chaining on this type from
 * start to finish. Each override passes its arguments to the superclass method and casts what
 * comes back. The casts hold because the superclass returns this builder or a clone of it, and a
 * clone keeps the runtime class GlideRequest. Instances start from GlideRequests.as or from the
 * copy constructor.
 */
package net.ku.ku.util.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Extension of RequestBuilder that includes all generated options for
 * RequestOptions-extending configuration objects.
 * @param <TranscodeType> The type of resource that will be delivered to the
 * Target.
 */
@SuppressWarnings("PMD")
public class GlideRequest<TranscodeType>
    extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Must be implemented by concrete subtypes of RequestBuilder.
   */
  GlideRequest(Class<TranscodeType> clazz, RequestBuilder<?> other) {
    // Copies the state of another builder into a builder for a new result type;
    // getDownloadOnlyRequest uses it to turn this request into one that yields a File.
    super(clazz, other);
  }

  /**
   * Must be implemented by concrete subtype of RequestBuilder.
   */
  GlideRequest(
      Glide glide,
      RequestManager requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    // Used by GlideRequests.as, which ties the new request to that manager and its context.
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @NonNull
  @CheckResult
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // The copy keeps this request's model and options, then gets the download-only options; apply
    // returns GlideRequest because this class overrides it.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> sizeMultiplier(
      float sizeMultiplier) {
    // The library accepts a multiplier only from 0 to 1, e.g. 0.5 on a 400 by 300 target loads a
    // 200 by 150 image.
    return (GlideRequest<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType>
      useUnlimitedSourceGeneratorsPool(boolean flag) {
    return
        (GlideRequest<TranscodeType>)
            super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> useAnimationPool(
      boolean flag) {
    return (GlideRequest<TranscodeType>)super.useAnimationPool(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(
      boolean flag) {
    // With true, a load that finds nothing in the caches fails instead of fetching from the
    // source.
    return (GlideRequest<TranscodeType>)super.onlyRetrieveFromCache(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(
      DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>)super.diskCacheStrategy(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> priority(
      Priority priority) {
    return (GlideRequest<TranscodeType>)super.priority(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholder(
      Drawable drawable) {
    return (GlideRequest<TranscodeType>)super.placeholder(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>)super.placeholder(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    // The fallback is shown when the model passed to load is null, whereas error covers loads that
    // fail.
    return (GlideRequest<TranscodeType>)super.fallback(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>)super.fallback(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    return (GlideRequest<TranscodeType>)super.error(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>)super.error(resourceId);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    return (GlideRequest<TranscodeType>)super.theme(theme);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    return (GlideRequest<TranscodeType>)super.skipMemoryCache(skip);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Forces the decoded size in pixels, ignoring the target view's own size.
    return (GlideRequest<TranscodeType>)super.override(width, height);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> override(int size) {
    // A single value means a square, e.g. 100 gives 100 by 100.
    return (GlideRequest<TranscodeType>)super.override(size);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> signature(Key signature) {
    return (GlideRequest<TranscodeType>)super.signature(signature);
  }

  @Override
  @NonNull
  @CheckResult
  public <Y> GlideRequest<TranscodeType> set(
      Option<Y> option,
      Y value) {
    // Attaches a typed option read by decoders and encoders; the type parameter makes the value
    // match the option.
    return (GlideRequest<TranscodeType>)super.set(option, value);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> decode(Class<?> clazz) {
    return (GlideRequest<TranscodeType>)super.decode(clazz);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeFormat(
      Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>)super.encodeFormat(format);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    // Quality is on the 0 to 100 scale the platform's Bitmap compressor uses.
    return (GlideRequest<TranscodeType>)super.encodeQuality(quality);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> frame(long value) {
    // For video models this picks the frame at the given time in microseconds, e.g. 2000000 takes
    // the frame at two seconds.
    return (GlideRequest<TranscodeType>)super.frame(value);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    return (GlideRequest<TranscodeType>)super.format(format);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>)super.disallowHardwareConfig();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> downsample(
      DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>)super.downsample(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> timeout(int value) {
    // The timeout is in milliseconds.
    return (GlideRequest<TranscodeType>)super.timeout(value);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional forms skip resource types that have no matching transformation, while the plain
    // forms such as centerCrop make the load fail for them.
    return (GlideRequest<TranscodeType>)super.optionalCenterCrop();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>)super.centerCrop();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>)super.optionalFitCenter();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>)super.fitCenter();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>)super.optionalCenterInside();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>)super.centerInside();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>)super.optionalCircleCrop();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>)super.circleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transform (
      Transformation<Bitmap> transformation) {
    // A later transform call replaces the transformation set here instead of adding to it.
    return (GlideRequest<TranscodeType>)super.transform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transform (
      Transformation<Bitmap>... transformations) {
    // Several transformations run in the order given, as one combined transformation.
    return (GlideRequest<TranscodeType>)super.transform(transformations);
  }

  @Override
  @Deprecated
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transforms (
      Transformation<Bitmap>... transformations) {
    // Deprecated form with the same effect as the varargs transform.
    return (GlideRequest<TranscodeType>)super.transforms(transformations);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> optionalTransform(
      Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>)super.optionalTransform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      Class<Y> clazz,
      Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)super.optionalTransform(clazz, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public <Y> GlideRequest<TranscodeType> transform(
      Class<Y> clazz,
      Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)super.transform(clazz, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontTransform() {
    // Removes every transformation, including ones copied in from default options.
    return (GlideRequest<TranscodeType>)super.dontTransform();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off the transition animation when the image is shown.
    return (GlideRequest<TranscodeType>)super.dontAnimate();
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> lock() {
    // After locking, further option changes fail unless autoClone is also on.
    return (GlideRequest<TranscodeType>)super.lock();
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> autoClone() {
    // With auto cloning, each later option change acts on a copy, so a locked, shared request is
    // never altered in place.
    return (GlideRequest<TranscodeType>)super.autoClone();
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> apply(
      BaseRequestOptions<?> options) {
    // Merges the given options over the current ones; a value set there overrides the same value
    // set here.
    return (GlideRequest<TranscodeType>)super.apply(options);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> options) {
    return (GlideRequest<TranscodeType>)super.transition(options);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> listener(
      RequestListener<TranscodeType> listener) {
    // Replaces every listener set earlier, while addListener keeps them and appends.
    return (GlideRequest<TranscodeType>)super.listener(listener);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> addListener(
      RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>)super.addListener(listener);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> error(
      RequestBuilder<TranscodeType> builder) {
    // The error request starts only if the main load fails, and its result takes the main
    // request's place.
    return (GlideRequest<TranscodeType>)super.error(builder);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> error(Object model) {
    // Builds the error request from this request's options with the given model.
    return (GlideRequest<TranscodeType>)super.error(model);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType> builder) {
    // The thumbnail request runs alongside the main one, and its image shows until the full image
    // is ready.
    return (GlideRequest<TranscodeType>)super.thumbnail(builder);
  }

  @Override
  @SuppressWarnings("PMD")
  @SafeVarargs
  @NonNull
  @CheckResult
  public final GlideRequest<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType>... builders) {
    // Final because Java allows @SafeVarargs only on methods that can't be overridden.
    return (GlideRequest<TranscodeType>)super.thumbnail(builders);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(
      List<RequestBuilder<TranscodeType>> builders) {
    return (GlideRequest<TranscodeType>)super.thumbnail(builders);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads a reduced copy of the same model first, e.g. 0.25 on an 800 by 600 target gives a 200
    // by 150 preview.
    return (GlideRequest<TranscodeType>)super.thumbnail(sizeMultiplier);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(Object model) {
    // Sets the model to load; later load calls replace it.
    return (GlideRequest<TranscodeType>)super.load(model);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(Bitmap bitmap) {
    return (GlideRequest<TranscodeType>)super.load(bitmap);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(Drawable drawable) {
    return (GlideRequest<TranscodeType>)super.load(drawable);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(String string) {
    // A String ending in .svg can reach SVGModelLoader, which KuAppGlideModule puts ahead of the
    // String to Bitmap loaders.
    return (GlideRequest<TranscodeType>)super.load(string);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(Uri uri) {
    return (GlideRequest<TranscodeType>)super.load(uri);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(File file) {
    return (GlideRequest<TranscodeType>)super.load(file);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(
      @RawRes @DrawableRes Integer resourceId) {
    // Takes a raw or drawable resource id.
    return (GlideRequest<TranscodeType>)super.load(resourceId);
  }

  @Override
  @Deprecated
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(URL url) {
    // Deprecated URL form, kept only to return this type.
    return (GlideRequest<TranscodeType>)super.load(url);
  }

  @Override
  @SuppressWarnings("PMD")
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(byte[] model) {
    // Loads from bytes already in memory.
    return (GlideRequest<TranscodeType>)super.load(model);
  }

  @Override
  @NonNull
  public GlideRequest<TranscodeType> clone() {
    // The copy keeps the runtime class GlideRequest, which is what lets the casts in this class
    // succeed.
    return (GlideRequest<TranscodeType>)super.clone();
  }
}
