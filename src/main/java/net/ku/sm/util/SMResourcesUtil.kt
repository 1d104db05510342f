/*
 * Turns app state into screen sizes, resource ids, localized strings and drawables. Most helpers
 * read resources through SmApp.appContext, while the Context extensions use the receiver's
 * resources. The lookup helpers map a small fixed range of inputs to resources and return null or
 * an empty string for anything else. The drawable builders make a multi-stop gradient that also
 * works below Android Q, and a bitmap copy of a drawable with a blurred, offset shadow.
 */
package net.ku.sm.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import java.util.Locale
import net.ku.sm.R
import net.ku.sm.SmApp

/**
 * This takes the width the screen has in portrait, so in landscape heightPixels is used instead.
 * On a 1080x2340 device, percent 50 gives 540 in either orientation.
 */
inline fun <reified T> getPortraitDisplayWidthPixelsByPercent(percent: Float): T {
    val resources = SmApp.appContext.resources
    val displayWidth = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        resources.displayMetrics.widthPixels
    } else {
        resources.displayMetrics.heightPixels
    }

    val length = displayWidth * percent / 100
    // Only Float and Int are supported, and any other type throws IllegalStateException. Int
    // truncates, so 33.3 percent of 1080 (359.64) becomes 359.
    return when(T::class) {
        Float::class->{
            length as T
        }
        Int::class->{
            length.toInt() as T
        }
        else -> throw IllegalStateException("Type:${T::class.java.simpleName} Not Support Trans To Px !!!")
    }
}

/**
 * Unlike the portrait variant, this uses the current widthPixels, so the result changes with
 * rotation. For example, 25 percent of 1080 gives 270.
 */
inline fun <reified T> Context.getDisplayWidthPixelsByPercent(percent: Float): T{
    val res = resources
    val metrics = res.displayMetrics
    val length = ((percent / 100) * metrics.widthPixels)
    return when(T::class) {
        Float::class-> length as T
        Int::class-> length.toInt() as T
        else -> throw IllegalStateException("Type:${T::class.java.simpleName} Not Support Trans To Px !!!")
    }
}

fun getSMAccountLevelIcon(level: Int): Int? {
    // Levels 0 to 5 and 99 have icons, and any other level returns null.
    return when(level){
        0-> R.drawable.sm_icon_level0
        1-> R.drawable.sm_icon_level1_v3
        2-> R.drawable.sm_icon_level2_v3
        3-> R.drawable.sm_icon_level3_v3
        4-> R.drawable.sm_icon_level4_v3
        5-> R.drawable.sm_icon_level5_v3
        99-> R.drawable.sm_icon_level99
        else -> null
    }
}

fun getSMAccountLevelStr(level: Int): String {
    // The else branch returns from the whole function, so levels outside 1 to 5, including 0 and
    // 99, give an empty string without a resource lookup.
    return when(level){
        1 -> R.string.sm_level_01
        2 -> R.string.sm_level_02
        3 -> R.string.sm_level_03
        4 -> R.string.sm_level_04
        5 -> R.string.sm_level_05
        else -> return ""
    }.let {
        SmApp.appContext.getString(it)
    }

}

fun Context.getLocale(): Locale {
    // From API 24 the configuration holds a locale list whose first entry is the primary locale,
    // while older versions expose a single locale field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        resources.configuration.locale
    }
}

fun getSportBeautyImg(live: Int): Int? {
    // Index 0 to 19 maps to the image numbered one higher, so 0 gives beauty01, and other values
    // return null.
    return when (live) {
        0 -> R.drawable.img_vedio_beauty01
        1 -> R.drawable.img_vedio_beauty02
        2 -> R.drawable.img_vedio_beauty03
        3 -> R.drawable.img_vedio_beauty04
        4 -> R.drawable.img_vedio_beauty05
        5 -> R.drawable.img_vedio_beauty06
        6 -> R.drawable.img_vedio_beauty07
        7 -> R.drawable.img_vedio_beauty08
        8 -> R.drawable.img_vedio_beauty09
        9 -> R.drawable.img_vedio_beauty10
        10 -> R.drawable.img_vedio_beauty11
        11 -> R.drawable.img_vedio_beauty12
        12 -> R.drawable.img_vedio_beauty13
        13 -> R.drawable.img_vedio_beauty14
        14 -> R.drawable.img_vedio_beauty15
        15 -> R.drawable.img_vedio_beauty16
        16 -> R.drawable.img_vedio_beauty17
        17 -> R.drawable.img_vedio_beauty18
        18 -> R.drawable.img_vedio_beauty19
        19 -> R.drawable.img_vedio_beauty20
        else -> null
    }
}

/**
 * 輸入星期幾字串
 *
 */
fun getDayOfWeek(week: Int): String{
    // The numbering follows java.util.Calendar, where 1 is Sunday and 7 is Saturday, and other
    // values give an empty string.
    return when(week){
        1 -> SmApp.appContext.getString(R.string.sm_sunday)
        2 -> SmApp.appContext.getString(R.string.sm_monday)
        3 -> SmApp.appContext.getString(R.string.sm_tuesday)
        4 -> SmApp.appContext.getString(R.string.sm_wednesday)
        5 -> SmApp.appContext.getString(R.string.sm_thursday)
        6 -> SmApp.appContext.getString(R.string.sm_friday)
        7 -> SmApp.appContext.getString(R.string.sm_saturday)
        else -> ""
    }
}

/**
 * 秒數轉換成分鐘
 *
 * @param sec 秒數
 * @param localFormat 是否需要有本地化樣式(多國語言)
 */
fun secToMin(sec: Int, localFormat: Boolean = true): String {
    val text = StringBuilder()

    // Both parts are zero-padded to two digits and minutes are not wrapped into hours, so 3725
    // seconds gives 62 and 05, shown as 62:05 without localFormat.
    val _sec = sec % 60
    val _second = if (_sec < 10) "0$_sec" else "$_sec"

    val _min = sec / 60
    val minute = if (_min < 10) "0$_min" else "$_min"

    if (localFormat) {
        // The resource string serves as the format pattern, with the padded minutes passed before
        // the padded seconds.
        val minAndSec = String.format(
            SmApp.appContext.getString(R.string.sm_min_and_sec_msg),
            minute,
            _second
        )
        text.append(minAndSec)
    } else {
        text.append(minute).append(":").append(_second)
    }

    return text.toString()
}

/**
 * 根據排行榜名次取得相對應的icon
 *
 */
fun getRankDrawable(rank: String): Int? {
    // The rank is compared as text, so only 1 to 10 written without padding or spaces match, and
    // 01 returns null.
    return when (rank) {
        "1" -> R.drawable.sm_icon_rank01
        "2" -> R.drawable.sm_icon_rank02
        "3" -> R.drawable.sm_icon_rank03
        "4" -> R.drawable.sm_icon_rank04
        "5" -> R.drawable.sm_icon_rank05
        "6" -> R.drawable.sm_icon_rank06
        "7" -> R.drawable.sm_icon_rank07
        "8" -> R.drawable.sm_icon_rank08
        "9" -> R.drawable.sm_icon_rank09
        "10" -> R.drawable.sm_icon_rank10
        else -> null
    }
}

fun getGradientDrawable(
    colorArr: IntArray,
    offsets: FloatArray,
    orientation: GradientDrawable.Orientation
): GradientDrawable {
    // From Android Q the platform draws multi-stop gradients through setColors with offsets. Older
    // versions get a subclass that paints its own LinearGradient instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        GradientDrawable().apply {
            this.orientation = orientation
            setColors(colorArr, offsets)
        }
    } else {
        object : GradientDrawable() {
            private val gP = Paint(Paint.ANTI_ALIAS_FLAG)

            /**
             * The shader is rebuilt only here, from the new bounds, so drawing depends on
             * setBounds having been called first.
             */
            override fun onBoundsChange(bounds: Rect?) {
                super.onBoundsChange(bounds)
                bounds?.run {
                    val l = left.toFloat()
                    val r = right.toFloat()
                    val t = top.toFloat()
                    val b = bottom.toFloat()

                    // Each orientation picks a start and an end point on the bounds, and CLAMP
                    // repeats the end colors past them. For TL_BR with bounds 0,0,100,50, the
                    // gradient runs from (0,0) to (100,50).
                    gP.shader = when (orientation) {
                        Orientation.TOP_BOTTOM -> LinearGradient(
                            l,
                            t,
                            l,
                            b,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.TR_BL -> LinearGradient(
                            r,
                            t,
                            l,
                            b,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.RIGHT_LEFT -> LinearGradient(
                            r,
                            t,
                            l,
                            t,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.BR_TL -> LinearGradient(
                            r,
                            b,
                            l,
                            t,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.BOTTOM_TOP -> LinearGradient(
                            l,
                            b,
                            l,
                            t,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.BL_TR -> LinearGradient(
                            l,
                            b,
                            r,
                            t,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.LEFT_RIGHT -> LinearGradient(
                            l,
                            t,
                            r,
                            t,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                        Orientation.TL_BR -> LinearGradient(
                            l,
                            t,
                            r,
                            b,
                            colorArr,
                            offsets,
                            Shader.TileMode.CLAMP
                        )
                    }
                }
            }

            override fun draw(canvas: Canvas) {
                // The gradient rect is painted first, and the base class then draws on top of it.
                canvas.drawRect(bounds, gP)
                super.draw(canvas)
            }
        }
    }
}

fun getShadowDrawable(context: Context,
                      rid: Int,
                      width: Int,
                      height: Int,
                      shadowColor: Int,
                      shadowRadius: Float,
                      offsetX: Float,
                      offsetY: Float): Drawable?{
    // An unknown resource id gives null, and any exception while building the bitmaps is caught
    // and also gives null.
    return ContextCompat.getDrawable(context, rid)?.let { drawable ->
        runCatching {
            val bitmap = drawable.toBitmap(width, height)
            // extractAlpha keeps only the alpha channel, so drawing it with this paint fills the
            // drawable's silhouette with shadowColor while the mask filter blurs it.
            val shadowBitmap = bitmap.extractAlpha()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                maskFilter = BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL)
                color = shadowColor
            }

            // The canvas grows by the blur radius on both sides plus the offset. For a 100x100
            // drawable with radius 8 and offset 4,4, it is 120x120, with the shadow drawn at
            // (12,12) and the drawable at (8,8).
            val resultBitmap = Bitmap.createBitmap(
                (width + (shadowRadius * 2) + offsetX).toInt(),
                (height + (shadowRadius * 2) + offsetY).toInt(),
                bitmap.config
            )
            val childCanvas = Canvas(resultBitmap)

            childCanvas.drawBitmap(
                shadowBitmap,
                shadowRadius + offsetX,
                shadowRadius + offsetY,
                paint
            )

            // The mask is no longer needed once it has been drawn onto resultBitmap.
            shadowBitmap.recycle()

            childCanvas.drawBitmap(bitmap, shadowRadius, shadowRadius, null)

            // toBitmap can return the BitmapDrawable's own bitmap, which the drawable still uses,
            // so only a bitmap created here is recycled.
            if (bitmap !== (drawable as? BitmapDrawable)?.bitmap) bitmap.recycle()

            BitmapDrawable(context.resources, resultBitmap)
        }.getOrElse {
            null
        }
    }
}
