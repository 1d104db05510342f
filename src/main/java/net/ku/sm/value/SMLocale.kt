/*
 * Maps the supported locales to Java Locale objects, to numeric language codes equal to the
 * matching LiveLang types, and to sticker language keys. Both getEnum overloads fall back to TW
 * instead of returning null.
 */
package net.ku.sm.value

import java.util.Locale
import java.util.Objects

enum class SMLocale(val loc: Locale, val lang: Int) {
    TW(Objects.requireNonNull(Locale.TRADITIONAL_CHINESE, "TRADITIONAL_CHINESE must not be null"), 1),
    CN(Objects.requireNonNull(Locale.SIMPLIFIED_CHINESE, "SIMPLIFIED_CHINESE must not be null"), 2),
    TH(Locale("th", "TH"), 5),
    VN(Locale("vi", "VN"), 4),
    ID(Locale("in", "ID"), 7)
    ;

    fun getStickerLangKey(): String {
        return when (this) {
            TW -> "zhHant"
            CN -> "zhHans"
            TH -> "th"
            VN -> "vi"
            ID -> "id"
        }
    }

    companion object {

        fun getEnum(site: Int): SMLocale {
            return when (site) {
                // A site of 17, or any number not listed, reaches else and also yields TW.
                1, 10, 2, 9, 4, 3, 8, 7, 6, 15 -> {
                    TW
                }
                16, 26, 35 -> {
                    CN
                }
                5, 18 -> {
                    VN
                }
                19 -> {
                    TH
                }
                20 -> {
                    ID
                }
                else -> {
                    TW
                }
            }
        }
        /**
         * Locale equality compares language, country and variant, so a bare Locale("zh") matches
         * neither TW nor CN and returns TW.
         */
        fun getEnum(loc: Locale): SMLocale {
            for (locale in values()) {
                if (locale.loc == loc) {
                    return locale
                }
            }
            return TW
        }
    }
}
