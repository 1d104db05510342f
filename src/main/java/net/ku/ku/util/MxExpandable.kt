/*
 * Animates a View's height to show or hide it. The expand variants measure the view, shrink it to
 * 1 px, make it visible, then grow the height linearly to the measured height and switch to
 * WRAP_CONTENT on the last frame. The collapse variants shrink from the current measured height to
 * zero, then set GONE and restore WRAP_CONTENT so a later expand starts from natural sizing.
 * Duration is either given by the caller or taken from the height in dp, capped at 500 ms.
 * collapse2 uses a ValueAnimator instead of a view Animation and leaves the height at 0.
 */
package net.ku.ku.util

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation

/**
 * 此類別 - 使傳入之 View 做出 展開或伸縮 之動畫效果
 */
open class MxExpandable {

    /**
     * 此內部類別 - 動畫監聽
     */
    fun interface OnAnimationListener {
        /**
         * Called by expand2 when its animation ends, and by collapse2 when the height reaches 0.
         */
        fun onAnimationEnd()
    }

    companion object {

        /**
         * 展開 - 動畫
         */
        @JvmStatic
        fun expand(v: View) {
            // Measures before the height is forced to 1, so targetHeight reflects the content
            // rather than the collapsed size.
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val targetHeight = v.measuredHeight
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE

            val animation = object : Animation() {

                @Override
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    // The final frame sets WRAP_CONTENT instead of the pixel height, so the view
                    // can still resize if its content changes later; other frames scale linearly,
                    // e.g. targetHeight 300 at t=0.5 gives 150.
                    v.layoutParams.height = if (interpolatedTime == 1f)
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                @Override
                override fun willChangeBounds(): Boolean {
                    // Tells the Animation framework that this animation changes the view's bounds,
                    // since each frame alters the layout height.
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()

            // 屏幕密度 - 等於160dpi之設備屏幕密度值為1: 密度為120dpi的設備屏幕密度則為0.75, 密度為320dpi的設備屏幕密度則為2
            animation.duration =
                if ((targetHeight / v.context.resources.displayMetrics.density).toInt() > 500)
                    500
                else
                    (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(animation)
        }

        /**
         * 展開2 - 動畫 監聽
         */
        @JvmStatic
        fun expand2(v: View, listener: OnAnimationListener) {
            // Same sequence as expand(View), plus a listener that forwards the end of the
            // animation.
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val targetHeight = v.measuredHeight
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE

            val animation = object : Animation() {

                @Override
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    v.layoutParams.height = if (interpolatedTime == 1f)
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                @Override
                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()
            // 屏幕密度 - 等於160dpi之設備屏幕密度值為1: 密度為120dpi的設備屏幕密度則為0.75, 密度為320dpi的設備屏幕密度則為2
            animation.duration =
                if ((targetHeight / v.context.resources.displayMetrics.density).toInt() > 500)
                    500
                else
                    (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            animation.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    listener.onAnimationEnd()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            v.startAnimation(animation)
        }

        /**
         * 收縮 - 動畫
         */
        @JvmStatic
        fun collapse(v: View) {
            // Uses the current measured height without re-measuring, so the view must already have
            // been laid out; if it has not, the height is 0 and the duration comes out as 0.
            val initialHeight = v.measuredHeight

            val animation = object : Animation() {

                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    if (interpolatedTime == 1f) {
                        // On the last frame the view is hidden and its height goes back to
                        // WRAP_CONTENT, so a later expand measures its natural size.
                        v.visibility = View.GONE
                        v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        // Height shrinks linearly, e.g. initialHeight 400 at t=0.25 gives 400 -
                        // 100 = 300.
                        v.layoutParams.height =
                            initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()

            animation.duration =
                if ((initialHeight / v.context.resources.displayMetrics.density).toInt() > 500)
                    500
                else
                    (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(animation)
        }

        @JvmStatic
        fun expand(v: View, duration: Int) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val targetHeight = v.measuredHeight
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE

            val animation = object : Animation() {

                @Override
                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    v.layoutParams.height = if (interpolatedTime == 1f)
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                @Override
                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()
            animation.duration = duration.toLong()
            v.startAnimation(animation)
        }

        @JvmStatic
        fun collapse(v: View, duration: Int) {
            val initialHeight = v.measuredHeight

            val animation = object : Animation() {

                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    if (interpolatedTime == 1f) {
                        v.visibility = View.GONE
                        v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        v.layoutParams.height =
                            initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()
            animation.duration = duration.toLong()
            v.startAnimation(animation)
        }

        @JvmStatic
        fun collapse(v: View, shadow: View, duration: Int) {
            val initialHeight = v.measuredHeight

            val animation = object : Animation() {

                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    if (interpolatedTime == 1f) {
                        v.visibility = View.GONE
                        shadow.visibility = View.GONE
                        v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        v.layoutParams.height =
                            initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()
            animation.duration = duration.toLong()
            v.startAnimation(animation)
        }

        /**
         * 收縮S - 動畫
         */
        @JvmStatic
        fun collapseWithMeasure(v: View) {
            // Unlike collapse, measures first, so the start height comes from the content even if
            // the view has not been laid out.
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val initialHeight = v.measuredHeight

            val animation = object : Animation() {

                override fun applyTransformation(
                    interpolatedTime: Float,
                    t: Transformation,
                ) {

                    if (interpolatedTime == 1f) {
                        v.visibility = View.GONE
                        v.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        v.layoutParams.height =
                            initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            animation.interpolator = LinearInterpolator()
            // 屏幕密度 - 等於160dpi之設備屏幕密度值為1: 密度為120dpi的設備屏幕密度則為0.75, 密度為320dpi的設備屏幕密度則為2
            animation.duration =
                if ((initialHeight / v.context.resources.displayMetrics.density).toInt() > 500)
                    500
                else
                    (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
            v.startAnimation(animation)
        }

        @JvmStatic
        fun collapse2(view: View, duration: Long, listener: OnAnimationListener?) {
            // Animates the layout height from the measured height down to 0; on any update where
            // the height is 0 the view is hidden and the optional listener runs. The height is
            // left at 0 rather than reset to WRAP_CONTENT.
            val valueAnimator = ValueAnimator.ofInt(view.measuredHeight, 0)
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                view.layoutParams.height = value
                if (view.layoutParams.height == 0) {
                    view.visibility = View.GONE
                    listener?.onAnimationEnd()
                }
                view.requestLayout()
            }
            valueAnimator.duration = duration
            // Linear, so the height falls at a constant rate over the given duration.
            valueAnimator.interpolator = LinearInterpolator() // 設置插值器
            valueAnimator.start()
        }
    }
}
