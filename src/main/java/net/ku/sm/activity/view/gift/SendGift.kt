/*
 * Holds one gift-sending event and renders it into a GiftMsgView as two spanned texts. The title
 * line has an optional level icon, any rank icons, the account name in colour and the localized
 * send message. The content line has the gift name in colour. The title lambda records the tallest
 * icon height in the local heightImageSpan, and the content lambda reads it to pad its own line,
 * so the padding is only right if the title lambda runs first.
 */
package net.ku.sm.activity.view.gift

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.util.TypedValue

import androidx.core.content.ContextCompat

import kotlin.math.max

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.ui.span.setForegroundColorSpan
import net.ku.sm.ui.span.setMxImageSpan
import net.ku.sm.util.getRankDrawable

data class SendGift(val account: String, val giftName: String, val giftPreview: String, val level: String, val ranks: List<String>, val mode: Int, val schId: Int) {

    fun setGiftMsg(giftMsgView: GiftMsgView) {
        // Tallest icon in the title, used as the minimum line height of the content text
        var heightImageSpan = 0
        giftMsgView.setTitleText { v ->
            val sb = SpannableStringBuilder()
            // Only levels "1" to "5" get an icon; any other value, including an empty string,
            // leaves the title without one.
            val iconId = if (level == "1") R.drawable.sm_icon_level1_v3 else if (level == "2") R.drawable.sm_icon_level2_v3 else if (level == "3") R.drawable.sm_icon_level3_v3 else if (level == "4") R.drawable.sm_icon_level4_v3 else if (level == "5") R.drawable.sm_icon_level5_v3 else null
            if (iconId != null) {
                // Converts 22dp to pixels using the system display density; at density 2.0 this
                // gives a 44px square.
                val wh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics).toInt()
                ContextCompat.getDrawable(SmApp.appContext, iconId)?.apply {
                    setBounds(0, 0, wh, wh)
                    val start = sb.length
                    // The appended text is only a placeholder that the image span draws over.
                    sb.append(iconId.toString())
                    sb.setMxImageSpan(this, start, sb.length)
                    heightImageSpan = max(heightImageSpan, bounds.height())
                }
            }
            for (rank in ranks) {
                // Rank entries look like "<prefix>_<rankType>"
                val rankType = rank.split("_").getOrNull(1) ?: continue
                val drawableId = getRankDrawable(rankType) ?: continue
                val rankDrawable = when (rankType) {
                    "1", "2", "3" -> {
                        ContextCompat.getDrawable(SmApp.appContext, drawableId)?.apply {
                            val width = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_send_gift_rank_icon_size)
                            // Scales the height by the same factor as the width. For example, a
                            // 60px dimension and a 120x80 drawable give a ratio of 0.5 and bounds
                            // of 60x40.
                            val ratio = width.toFloat() / intrinsicWidth.toFloat()
                            setBounds(0, 0, width, (intrinsicHeight * ratio).toInt())
                        }
                    }
                    "4", "5", "6", "7", "8", "9", "10" -> {
                        ContextCompat.getDrawable(SmApp.appContext, drawableId)?.apply {
                            // Ranks "4" to "10" are drawn at 90% of the configured width, so 60px
                            // becomes 54px.
                            val width = (SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_send_gift_rank_icon_size) * 0.9).toInt()
                            val ratio = width.toFloat() / intrinsicWidth.toFloat()
                            setBounds(0, 0, width, (intrinsicHeight * ratio).toInt())
                        }
                    }
                    else -> {
                        null
                    }
                } ?: continue
                // A space is added only after existing content, so the first item gets no leading
                // space.
                if (sb.isNotEmpty()) sb.append(" ")

                heightImageSpan = max(heightImageSpan, rankDrawable.bounds.height())
                val start = sb.length
                sb.append(rank)
                sb.setMxImageSpan(rankDrawable, start, sb.length)
            }
            if (sb.isNotEmpty()) sb.append(" ")
            val start = sb.length
            sb.append(account)
            sb.setForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff6666), start, sb.length)
            sb.append(" ")
            sb.append(SmApp.appContext.getString(R.string.sm_beauty_room_send_gift_msg))
            sb.append(" ")
            v.text = sb
        }
        giftMsgView.setContentText { v ->
            val sb = SpannableStringBuilder()
            if (heightImageSpan > 0) {
                // Invisible 1px spacer so the content line is as tall as the title icons
                sb.append(" ")
                val drawable = ColorDrawable(Color.TRANSPARENT)
                drawable.setBounds(0, 0, 1, heightImageSpan)
                sb.setMxImageSpan(drawable, 0, sb.length)
            }
            sb.append(giftName)
            // The colour span starts at index 0, so it also covers the spacer when one is present.
            sb.setForegroundColorSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff8100), 0, sb.length)
            v.text = sb
        }
    }

}
