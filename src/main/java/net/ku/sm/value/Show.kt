/*
 * Maps integer show type codes to a title string resource and an optional icon; getEnum scans the
 * entries in declaration order and returns null when no code matches.
 */
package net.ku.sm.value

import net.ku.sm.R

/**
 * 節目
 */
enum class Show (val type: Int, val country: Int, val icon: Int? = null) {

    /**
     * All uses -1 and omits icon, so its icon is null.
     */
    All(-1, R.string.sm_sport_title_all),
    Taiwan(51, R.string.sm_show_title_taiwan, R.drawable.sm_icon_tw_v2),
    China(52, R.string.sm_show_title_china, R.drawable.sm_icon_cn_v2),
    Vietnam(53, R.string.sm_show_title_vietnam, R.drawable.sm_icon_vn_v2),
    Thailand(54, R.string.sm_show_title_thailand, R.drawable.sm_icon_th_v2),
    R18(55, R.string.sm_show_title_r18, R.drawable.sm_icon_18),
    ID(56, R.string.sm_show_title_id, R.drawable.sm_icon_id_20230823);


    companion object {
        //依前端給予的值取得enum
        fun getEnum(type: Int): Show? {
            for (value in values()) {
                if (value.type == type)
                    return value
            }
            return null
        }

    }

}
