/*
 * Holds one chat message and derives what a chat list row needs from its numeric type, level
 * string and rank tags: view type, name text, name colour, short time and rank badges. The derived
 * values are getters recomputed on each read from the constructor fields. Equality is by
 * reference, and isSameMsg compares content. Localised strings come from SmApp.appContext, so that
 * context must be ready before the name and rank getters run.
 */
package net.ku.sm.data.bean

import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.CHAT_LEVEL_ADMIN
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_ANNOUNCEMENT
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_DONATE
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_NORMAL
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_SERVICE
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_SHOW_SLIP
import net.ku.sm.activity.view.talk.CHAT_VIEW_TYPE_SUBSCRIBE
import net.ku.sm.util.getRankDrawable

data class Chat(
    val type: Int,
    val md5: String,
    val chatName: String,
    val level: String,
    val message: String,
    val chatTime: String,
    val timeStamp: Long,
    val ranks: List<String> = emptyList(),
    val isFaker: Boolean = false
) {

    /**
     * Declared in the body, so it is left out of the generated copy, toString and componentN; a
     * copy() starts with block false.
     */
    var block = false

    /**
     * Admin level shows the localised admin label in place of the sender's own name; every other
     * level shows chatName unchanged.
     */
    fun getChatNameByCheckLevel() = if (level == CHAT_LEVEL_ADMIN) {
            SmApp.appContext.getString(R.string.sm_admin)
        } else {
            chatName
        }

    // Maps the chat type to the view type used by the list adapter
    val itemViewType
        get() = when (type) {
            // Types 1 and 5 both give the service row, and 2, 8 and 201 the donate row; type 4 and
            // any unlisted code fall to the normal row.
            0 -> CHAT_VIEW_TYPE_NORMAL
            1 -> CHAT_VIEW_TYPE_SERVICE
            2 -> CHAT_VIEW_TYPE_DONATE
            3 -> CHAT_VIEW_TYPE_SUBSCRIBE
            5 -> CHAT_VIEW_TYPE_SERVICE
            6 -> CHAT_VIEW_TYPE_SHOW_SLIP
            8 -> CHAT_VIEW_TYPE_DONATE
            99 -> CHAT_VIEW_TYPE_ANNOUNCEMENT
            201 -> CHAT_VIEW_TYPE_DONATE
            else -> CHAT_VIEW_TYPE_NORMAL
        }

    /**
     * False for types 2, 3, 4, 6, 8 and 201 and true for all others; type 4 is excluded here even
     * though itemViewType treats it as normal.
     */
    val isDmkCanShow
        get() = (type != 2 && type != 3 && type != 4 && type != 6 && type != 8 && type != 201)

    /**
     * Compares content where equals does not: the same timeStamp, md5 and chatName count as the
     * same message whatever the type or text.
     */
    fun isSameMsg(other: Chat) = timeStamp == other.timeStamp && md5 == other.md5 && chatName == other.chatName

    // Identity-based equality instead of the generated data-class members
    override fun hashCode(): Int = super.hashCode()

    /**
     * Two Chat objects built from the same values are therefore unequal, so hashed collections
     * keep both.
     */
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Only the NORMAL, SERVICE and SHOW_SLIP view types get a level colour; others use one fixed
     * colour. Any lookup failure returns white.
     */
    fun getChatNameColor(context: Context, isDarkMode: Boolean) = runCatching {
        ContextCompat.getColor(
            context,
            if (itemViewType == CHAT_VIEW_TYPE_NORMAL || itemViewType == CHAT_VIEW_TYPE_SERVICE || itemViewType == CHAT_VIEW_TYPE_SHOW_SLIP) when (level) {
                "1" -> if (isDarkMode) R.color.sm_color_c19850 else R.color.sm_color_836634
                "2" -> if (isDarkMode) R.color.sm_color_ffbc47 else R.color.sm_color_e5ac48
                "3" -> if (isDarkMode) R.color.sm_color_ededed else R.color.sm_color_afafaf
                "4" -> if (isDarkMode) R.color.sm_color_b77dff else R.color.sm_color_8c56d0
                "5" -> if (isDarkMode) R.color.sm_color_f96968 else R.color.sm_color_d85352
                "99" -> R.color.sm_color_f668b2
                "100" -> if (isDarkMode) R.color.sm_color_44c713 else R.color.sm_color_31aa00
                else -> if (isDarkMode) R.color.sm_color_ededed else R.color.sm_color_afafaf
            } else R.color.sm_color_c40000
        )
    }.getOrDefault(Color.WHITE)

    /**
     * Same branch structure as getChatNameColor with a second palette for the pressed state; here
     * level 99 also varies with dark mode.
     */
    fun getTouchDowChatNameColor(context: Context, isDarkMode: Boolean) = runCatching {
        ContextCompat.getColor(
            context,
            if (itemViewType == CHAT_VIEW_TYPE_NORMAL || itemViewType == CHAT_VIEW_TYPE_SERVICE || itemViewType == CHAT_VIEW_TYPE_SHOW_SLIP) when (level) {
                "1" -> if (isDarkMode) R.color.sm_color_d3ae6d else R.color.sm_color_563800
                "2" -> if (isDarkMode) R.color.sm_color_ffd386 else R.color.sm_color_ce8300
                "3" -> if (isDarkMode) R.color.sm_color_white else R.color.sm_color_777
                "4" -> if (isDarkMode) R.color.sm_color_cca3ff else R.color.sm_color_4f00b5
                "5" -> if (isDarkMode) R.color.sm_color_ff8887 else R.color.sm_color_c30100
                "99" -> if (isDarkMode) R.color.sm_color_fc87c4 else R.color.sm_color_dc4f98
                "100" -> if (isDarkMode) R.color.sm_color_44c713 else R.color.sm_color_31aa00
                else -> if (isDarkMode) R.color.sm_color_white else R.color.sm_color_777
            } else R.color.sm_color_c40000
        )
    }.getOrDefault(Color.WHITE)

    val displayChatTime
        get() = runCatching {
            // The English locale keeps digit parsing and formatting independent of the device
            // locale.
            val locale = Locale.ENGLISH
            // java.time needs API 26, so older devices use SimpleDateFormat with the same two
            // patterns; both cut a yyyy/MM/dd HH:mm:ss value down to hour and minute, such as
            // 21:07:45 to 21:07.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDateTime.parse(chatTime, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", locale)).format(DateTimeFormatter.ofPattern("HH:mm", locale))
            } else {
                // A null parse result is turned into an exception so runCatching falls through to
                // 00:00, the same result as a badly formed chatTime.
                SimpleDateFormat("HH:mm", locale).format(SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale).parse(chatTime) ?: throw RuntimeException("pares chat time is null."))
            }
        }.getOrElse {
            "00:00"
        }

    /**
     * Rebuilt on every read. Entries with the dbm_ prefix feed month and dbw_ feed week; when
     * several match, the last one with a known drawable wins, and entries with neither prefix are
     * ignored.
     */
    val rankData: RankData get() {
        var month: RankData.Data? = null
        var week: RankData.Data? = null

        ranks.forEach {
            when {
                it.startsWith("dbm_") -> {
                    // For dbm_2 the suffix is 2, giving the month-two string while value keeps the
                    // full dbm_2; a suffix of 7 is formatted into the generic month string. When
                    // getRankDrawable returns null, return@forEach skips just this entry.
                    it.replace("dbm_", "").let { time ->
                        (getRankDrawable(time) ?: return@forEach) to time
                    }.let { (res, value) ->
                        month = RankData.Data(
                            res,
                            it,
                            when (value) {
                                "1" -> SmApp.appContext.getString(R.string.sm_rank_month_one)
                                "2" -> SmApp.appContext.getString(R.string.sm_rank_month_two)
                                "3" -> SmApp.appContext.getString(R.string.sm_rank_month_three)
                                else -> String.format(SmApp.appContext.getString(R.string.sm_rank_month_other), value)
                            }
                        )
                    }
                }

                it.startsWith("dbw_") -> {
                    it.replace("dbw_", "").let { time ->
                        (getRankDrawable(time) ?: return@forEach) to time
                    }.let { (res, value) ->
                        week = RankData.Data(
                            res,
                            it,
                            when (value) {
                                "1" -> SmApp.appContext.getString(R.string.sm_rank_week_one)
                                "2" -> SmApp.appContext.getString(R.string.sm_rank_week_two)
                                "3" -> SmApp.appContext.getString(R.string.sm_rank_week_three)
                                else -> String.format(SmApp.appContext.getString(R.string.sm_rank_week_other), value)
                            }
                        )
                    }
                }
            }
        }

        return RankData(month, week)
    }

    /**
     * Either slot is null when no usable tag of that kind was found.
     */
    data class RankData(
        val month: Data?,
        val week: Data?
    ) {

        /**
         * icon is a drawable resource id, value the raw tag and msg the localised label.
         */
        data class Data(
            @DrawableRes val icon: Int,
            val value: String,
            val msg: String
        )
    }
}
