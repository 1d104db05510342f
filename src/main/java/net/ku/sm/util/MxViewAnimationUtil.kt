/*
 * Fades views in or out by animating their alpha, and plays a two-phase fade-and-scale reveal on
 * an ImageView once Glide has loaded its image. The single-view fades change the view's visibility
 * and enabled state at the start and end of each animation. The list variants run one
 * ObjectAnimator per view, all sharing one listener and a map keyed by animator. That map counts
 * the animations still running and fires the caller's end event once it empties. setBeautyImg
 * cancels the reveal animation, loads the image, then restarts the same animation from
 * getBeautyImgAni when the image is ready.
 */
package net.ku.sm.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import net.ku.sm.util.glide.ImgHostUrl

/**
 * @Description: 動畫
 */
object MxViewAnimationUtil {

    /**
     * 檢視淡出
     * @param targetView 目標檢視
     * @param duration 動畫持續時間
     * @param endEvent 執行動畫結束事件
     */
    fun fadeOutAnimation(targetView: View?, duration: Long = 100L, endEvent: (() -> Unit)? = null) {
        // Fades from the view's current alpha, so a view at 0.6 goes 0.6→0; with a null view the
        // range falls back to 1→0.
        val animator = ObjectAnimator.ofFloat(targetView, "alpha", *(targetView?.alpha?.let { floatArrayOf(it, 0f) } ?: floatArrayOf(1f, 0f)))
        animator.setDuration(duration)
        animator.addListener(object : AnimatorListenerAdapter() {
            // Disables the view for the whole fade so it can't be clicked while disappearing; this
            // method never re-enables it.
            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                targetView?.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                // GONE frees the view's layout space; the end event runs only after the view is
                // hidden.
                targetView?.visibility = View.GONE
                endEvent?.invoke()
            }
        })
        animator.start()
    }

    /**
     * 檢視淡入
     * @param targetView 目標檢視
     * @param duration 動畫持續時間
     * @param finalAlpha 動畫結束後透明度
     * @param endEvent 執行動畫結束事件
     */
    fun fadeInAnimation(targetView: View, duration: Long = 100L, finalAlpha: Float = 1f, endEvent: (() -> Unit)? = null) {
        // Always starts at 0 whatever the current alpha is; with finalAlpha 0.5 the view fades
        // 0→0.5.
        val animator = ObjectAnimator.ofFloat(targetView, "alpha", *floatArrayOf(0f, finalAlpha))
        animator.setDuration(duration)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                targetView.visibility = View.VISIBLE
                // Resetting alpha before the first frame stops a view hidden by fadeOutAnimation
                // from flashing at its old alpha.
                targetView.alpha = 0f
            }

            // The view is enabled again only after the fade has finished.
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                targetView.isEnabled = true
                endEvent?.invoke()
            }
        })
        animator.start()
    }

    /**
     * Per-view settings for the list variants; only the fade-in uses finalAlpha, and changeVisible
     * = false leaves visibility untouched.
     */
    data class FadeAnimationData(
        val targetView: View,
        /** 動畫結束後透明度 */
        val finalAlpha: Float = 1f,
        /** 是否要改變View.visible */
        val changeVisible: Boolean = true,
    )

    /**
     * 多個目標View 淡出
     * @param targetViews 目標檢視
     * @param duration 動畫持續時間
     * @param endEvent 執行動畫結束事件
     */
    fun fadeOutAnimation(targetViews: List<FadeAnimationData>, duration: Long, endEvent: (() -> Unit)? = null) {
        /**
         * Each animator maps to its view's data; the map's size is the number of fades still
         * running.
         */
        val animMap = mutableMapOf<ObjectAnimator, FadeAnimationData>()

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Views detached from the window are skipped, but their animators still count
                // toward completion.
                animMap[animation]?.targetView?.takeIf { it.isAttachedToWindow }?.let {
                    // 暫時關閉點擊
                    it.isEnabled = false
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                animMap[animation]?.let {
                    // The entry is removed whether or not the view is still attached, so a
                    // detached view can't keep endEvent from running.
                    it.targetView.takeIf { view -> view.isAttachedToWindow }?.let { view ->
                        if (it.changeVisible) {
                            // 隱藏畫面
                            view.visibility = View.GONE
                        }
                    }
                    // 結束後就移除
                    animMap.remove(animation)
                }
                // With three views, only the third end empties the map, so endEvent runs once;
                // with an empty list no animator starts and endEvent never runs.
                if (animMap.isEmpty()) {
                    // 所有動畫結束後執行事件
                    endEvent?.invoke()
                }
            }
        }

        targetViews.forEach {
            // Each view's starting alpha is read here, when its animator is built, not when the
            // animation starts.
            val animator = ObjectAnimator.ofFloat(it.targetView, "alpha", *floatArrayOf(it.targetView.alpha, 0f))
            animator.setDuration(duration)
            animator.addListener(listener)
            animMap[animator] = it
        }
        // 同時執行動畫
        animMap.forEach {
            // Every animator is put in the map before any of them starts, so the map holds the
            // full count before any listener callback runs.
            it.key.start()
        }
    }

    /**
     * 多個目標View 淡入
     * @param targetViews 目標檢視
     * @param duration 動畫持續時間
     * @param endEvent 執行動畫結束事件
     */
    fun fadeInAnimation(targetViews: List<FadeAnimationData>, duration: Long, endEvent: (() -> Unit)? = null) {
        val animMap = mutableMapOf<ObjectAnimator, FadeAnimationData>()

        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animMap[animation]?.let {
                    it.targetView.takeIf { view -> view.isAttachedToWindow }?.also { view ->
                        // 暫時關閉點擊
                        view.isEnabled = false
                        if (it.changeVisible) {
                            // 顯示畫面
                            view.visibility = View.VISIBLE
                        }
                        // Alpha is forced to 0 to match the animator's 0f start value.
                        view.alpha = 0f
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                animMap[animation]?.let {
                    animMap.remove(animation)
                }
                // Views are re-enabled together after the last fade ends, not one by one as each
                // finishes.
                if (animMap.isEmpty()) {
                    targetViews.forEach { anim ->
                        anim.targetView.takeIf { it.isAttachedToWindow }?.also {
                            // 開啟點擊
                            it.isEnabled = true
                        }
                    }
                    // 所有動畫結束後執行事件
                    endEvent?.invoke()
                }
            }
        }

        targetViews.forEach {
            val animator = ObjectAnimator.ofFloat(it.targetView, "alpha", *floatArrayOf(0f, it.finalAlpha))
            animator.setDuration(duration)
            animator.addListener(listener)
            animMap[animator] = it
        }
        // 同時執行動畫
        animMap.forEach {
            it.key.start()
        }
    }

    /**
     * 用glide 載入圖片+漂亮緩慢淡入效果
     */
    fun setBeautyImg(img: ImageView, url: String, func: (() -> Unit)? = null) {
        // 動畫結束事件
        val endAnim: (() -> Unit)? = func
        // 取得動畫
        val ani = img.getBeautyImgAni()
        // 先停止
        ani.cancel()
        // Glide loads the ImgHostUrl-wrapped address into img, and the listener hooks into both
        // outcomes.
        Glide.with(img).load(
            ImgHostUrl(url)
        ).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide handle the failure in the target as usual; on failure
                // the reveal animation is never started and func is not called.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The caller's callback runs before the reveal starts, and returning false still
                // lets Glide set the drawable.
                endAnim?.invoke()
                // 開始播放圖片出現簾幕動畫
                img.getBeautyImgAni().start()
                return false
            }

        }).into(img)
    }

    /**
     * Reuses any Animation already set on the view, even one not built here, so the reveal object
     * is created once per view.
     */
    fun ImageView.getBeautyImgAni(): Animation {
        // 已有動畫就沿用，沒有才建立
        return animation ?: let {
            // 圖片出現動畫
            it.animation = object : Animation() {
                // 透明度中間狀態比例
                private val center = 0.3f

                // 中間透明度
                private val centerAlpha = 0.1f

                // 中間縮放
                private val centerScale = 0.75f

                // 結束透明度
                private val endAlpha = 1f
                private val endScale = 1f

                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    // The first 30% of the time fades alpha from 0 up to 0.1 at a fixed 0.75
                    // scale. The remaining 70% (0.7 = 1 − center) raises alpha to 1 and scale to
                    // 1. For example, at 0.15 alpha is 0.05; at 0.65 the progress is
                    // (0.65−0.3)/0.7 = 0.5, giving alpha 0.55 and scale 0.875. Scaling pivots on
                    // the view's center, which is read on every frame.
                    if (interpolatedTime <= center) {
                        // 前半段
                        t?.apply {
                            // 漸進透明
                            alpha = centerAlpha * interpolatedTime / center
                            // 固定中間縮放
                            matrix.setScale(
                                centerScale,
                                centerScale,
                                it.width / 2f,
                                it.height / 2f
                            )
                        }
                    } else {
                        // 後半段
                        t?.apply {
                            // 漸進透明
                            alpha = centerAlpha + (endAlpha - centerAlpha) * ((interpolatedTime - center) / 0.7f)
                            // 漸進縮放
                            matrix.setScale(
                                centerScale + (endScale - centerScale) * ((interpolatedTime - center) / 0.7f),
                                centerScale + (endScale - centerScale) * ((interpolatedTime - center) / 0.7f),
                                it.width / 2f,
                                it.height / 2f
                            )
                        }
                    }
                }
            }.apply {
                // The whole reveal lasts 500 ms.
                duration = 500
            }
            // Returns the animation just set on the view so that later calls find and reuse it.
            it.animation
        }
    }

}
