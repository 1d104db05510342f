/*
 * Enumerates live-stream languages, pairing each numeric type code with a label string resource
 * and an optional icon drawable. TW and CN share one label, so only their icons tell them apart.
 * getEnum scans values() in order and returns null for an unknown code.
 */
package net.ku.sm.value

import net.ku.sm.R

/** 直播語系 */
enum class LiveLang constructor(
    /**
     * 取得語系
     */
    val type: Int,
    /**
     * 前台顯示的標簽
     */
    val langName: Int,
    val icon: Int? = null
) {
    /**
     * 全部
     */
    All(-1, R.string.sm_beauty_all_languages),
    /**
     * 繁體華語
     */
    TW(1, R.string.sm_live_lang_cn, R.drawable.sm_icon_tw02_20220822),
    /**
     * 简体華語
     */
    CN(2, R.string.sm_live_lang_cn, R.drawable.sm_icon_cn_v2),
    /**
     * English
     */
    EN(3, R.string.sm_live_lang_en),
    /**
     * Viet Nam
     */
    VN(4, R.string.sm_live_lang_vn, R.drawable.sm_icon_vn_v2),
    /**
     * Thailand
     */
    TH(5, R.string.sm_live_lang_th, R.drawable.sm_icon_th_v2),
    /**
     *  Indonesia
     */
    ID(7, R.string.sm_live_lang_id, R.drawable.sm_icon_id_20230823);

    companion object {
        @JvmStatic
        fun getEnum(type: Int): LiveLang? {
            // The codes are -1, 1 to 5 and 7, so 6 or any other number falls through to null.
            for (liveLang in values()) {
                if (type == liveLang.type) {
                    return liveLang
                }
            }
            return null
        }
    }
}
