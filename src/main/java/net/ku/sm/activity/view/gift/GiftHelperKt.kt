/*
 * Plays a gift's animation in one of two views. setGiftMsgDrawable hides both views, then inside
 * PromiseD looks for the gift's Lottie JSON in the giftJson memory map, then in an internal file,
 * and finally downloads it from the image host and writes it back to that file. The JSON plays in
 * the LottieAnimationView. If any of these steps throws, the preview is loaded instead as a bitmap
 * through Glide, cached in giftMap, and shown in the ImageView. The listener gets onAnimationStart
 * when a view is shown and onAnimationEnd when playback finishes or fails.
 */
@file:JvmName("GiftHelperKt")

package net.ku.sm.activity.view.gift

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.SmApp
import net.ku.sm.data.giftMap
import net.ku.sm.util.MxIO
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.util.okhttp.HttpLoggingInterceptor
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.value.SMCacheFile
import okhttp3.Request

/**
 * Keyed by the cache-file path built in setGiftMsgDrawable.
 */
val giftJson = mutableMapOf<String, String>()


fun setGiftMsgDrawable(
    giftPreview: String,
    iv: ImageView,
    lav: LottieAnimationView,
    listener: SetGiftMsgDrawableListener
) {

    // Hides any earlier gift on the UI thread before loading starts.
    iv.post {
        iv.visibility = View.GONE
        lav.visibility = View.GONE
    }

    PromiseD.of {

        runCatching {
            // giftPreview is a path like Gift\<name>.<ext>
            val fileName = giftPreview.replace("\\", "/").run {
                // "Gift\a.png" becomes "Gift/a.png" and then "a". A path with no separator throws
                // here and goes to onFailure.
                split("/")[1].split(".")[0]
            }

            // This one path serves as the memory key, the internal file name and the URL suffix.
            val giftAddress =
                "${SMCacheFile.AniFile.origin.mergePath("$fileName.json")}"

            var aniJson = giftJson[giftAddress] ?: ""

            if (aniJson.isEmpty()) {
                aniJson = MxIO.readInternalFileBySafe(giftAddress)
            }

            if (aniJson.isEmpty()) {
                SmApp.logger.info("jsonAnimation: $giftAddress")
                SmApp.instance.run {
                    // Spins until isFirstSetImgHost() is false, so imgHost() is read only after
                    // that.
                    while (isFirstSetImgHost()) {}

                    val url = imgHost().mergePath(giftAddress)
                    SmApp.logger.info("SM start load gift jsonAnimation, url: $url")

                    // Blocking call on the PromiseD thread; only a 200 response with a body is
                    // accepted, and anything else throws to onFailure.
                    aniJson = MxOkHttp.client.newCall(
                        Request.Builder()
                            .url(url)
                            .tag(HttpLoggingInterceptor.Level::class.java, HttpLoggingInterceptor.Level.HEADERS)
                            .build()
                    ).execute().use {
                        when (it.code) {
                            200 -> {
                                it.body?.string() ?: throw Exception("LoadJsonAnimation Body is null")
                            }

                            else -> {
                                throw Exception("LoadJsonAnimation Failure code: ${it.code}, giftAddress: $giftAddress")
                            }
                        }
                    }

                    // Stored so that later calls read it from disk instead of the network.
                    MxIO.writeInternalFileBySafe(giftAddress, aniJson)
                }
            }

            // A 200 response with an empty body still fails here.
            if (aniJson.isEmpty()) throw Exception("LoadJsonAnimation json isEmpty")
            giftJson[giftAddress] = aniJson

            lav.post {
                // If another animation is running, this gift is skipped and the listener is not
                // called for it.
                if (lav.isAnimating) {
                    SmApp.logger.warn("check??? lav isAnimating cancel giftAnimation: $giftAddress")
                    return@post
                }

                lav.setAnimationFromJson(aniJson, giftAddress)

                lav.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        SmApp.logger.debug("check??? GiftAnimation Start $giftAddress")
                    }

                    // End and cancel both report the end and remove every listener, so none fires
                    // for the next gift; null passes no delay.
                    override fun onAnimationEnd(animation: Animator) {
                        listener.onAnimationEnd(null)
                        lav.removeAllAnimatorListeners()
                        lav.cancelAnimation()
                        SmApp.logger.debug("check??? GiftAnimation End $giftAddress")
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        listener.onAnimationEnd(null)
                        lav.removeAllAnimatorListeners()
                        lav.cancelAnimation()
                        SmApp.logger.debug("check??? GiftAnimation Cancel $giftAddress")
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        // No op.
                    }
                })

                lav.visibility = View.VISIBLE
                listener.onAnimationStart()
                lav.playAnimation()
            }
        }.onFailure {
            SmApp.logger.error("setGiftMsgDrawable: {}", it)

            val giftAddress =
                when {
                    // Full URLs are kept; other previews get forward slashes, so "Gift\a.png"
                    // becomes "Gift/a.png".
                    giftPreview.startsWith("https://") || giftPreview.startsWith("http://") -> {
                        /// Full url
                        giftPreview
                    }

                    else -> {
                        giftPreview.replace("\\", "/")
                    }
                }

            // giftMap is keyed by the raw giftPreview. submit().get() blocks this background
            // thread until Glide finishes.
            val gifBitmap = (giftMap[giftPreview] ?: kotlin.runCatching {
                Glide.with(iv).asBitmap().load(ImgHostUrl(giftAddress)).submit().get().apply {
                    giftMap[giftPreview] = this
                }
            }.onFailure { t ->
                SmApp.logger.error("setGiftMsgDrawable: {}", t)
                // A failed load still reports the end so the caller can move on; then nothing is
                // shown.
                iv.post { listener.onAnimationEnd(null) }
            }.getOrNull()) ?: return@of

            iv.post {
                iv.setImageBitmap(gifBitmap)
                val gif = iv.drawable

                if (gif is GifDrawable) {
                    // Plays once, so onAnimationEnd fires after a single loop.
                    gif.setLoopCount(1)
                    gif.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            listener.onAnimationEnd(null)
                            gif.clearAnimationCallbacks()
                            super.onAnimationEnd(drawable)
                        }
                    })
                    gif.start()
                } else {
                    // For a drawable that is not a GifDrawable, the end is reported with a 3000 ms
                    // delay, before onAnimationStart in call order.
                    listener.onAnimationEnd(GIFT_MESSAGE_DELAY_TIME)
                }

                iv.visibility = View.VISIBLE
                listener.onAnimationStart()
            }
        }
    }
}

private const val GIFT_MESSAGE_DELAY_TIME = 3000L
