/*
 * Names shared-preference keys and lets each entry store, read or remove its own value through
 * MxSharedPreferences, always using the value string as the key. The put2Sp overloads choose the
 * typed setter by argument type. The sp getters query storage again on every access instead of
 * caching.
 */
package net.ku.sm.value

import net.ku.sm.util.MxSharedPreferences

enum class SMKey constructor(
    /** Key值 */
    val value: String
) {
    ImgUrl("ImgUrl"),
    /**
     * Data is stored under MemberUrl, so renaming the entry keeps saved data, but changing the
     * string orphans it.
     */
    MemberApiUrl("MemberUrl"),
    ApiUrl("ApiUrl"),
    ApiUrl2("ApiUrl2"),
    DownApiUrl("DownApiUrl"),
    SportSort("SportSort"),
    BeautyNewHot("BeautyNewHot"),
    BeautyNewHotAtChange("BeautyNewHotAtChange"),

    /** RS車 資源(自用) */
    RsVersion("RsVersion"),

    EmojiConfig("EmojiConfig"),
    EmojiFiles("EmojiFiles"),
    DownloadPath("SM/Download"),
    ;

    fun removeSp() {
        MxSharedPreferences.remove(value)
    }

    fun put2Sp(value: Int) {
        MxSharedPreferences.putSpInt(this.value, value)
    }

    fun put2Sp(value: Boolean) {
        MxSharedPreferences.putSpBoolean(this.value, value)
    }

    fun put2Sp(value: String) {
        MxSharedPreferences.putSpString(this.value, value)
    }

    fun put2Sp(value: Long) {
        MxSharedPreferences.putSpLong(this.value, value)
    }

    fun put2Sp(value: Float) {
        MxSharedPreferences.putSpFloat(this.value, value)
    }

    val spInt: Int
        get() = MxSharedPreferences.getSpInt(value)

    val spBoolean: Boolean
        get() = MxSharedPreferences.getSpBoolean(value)

    val spString: String
        get() = MxSharedPreferences.getSpString(value)

    val spLong: Long
        get() = MxSharedPreferences.getSpLong(value)

    val spFloat: Float
        get() = MxSharedPreferences.getSpFloat(value)

}
