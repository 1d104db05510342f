/*
 * Maps a schedule channel name to an icon drawable: each entry holds a name fragment and its
 * drawable, and getEnum returns the first entry, in declaration order, whose fragment appears
 * inside the given name, falling back to citv.
 */
package net.ku.sm.value

import net.ku.sm.R

/**
 * 節目icon的代號參照台灣節目單名稱
 * adult01=快樂電視, adult02=松視, year=跨年, spring=除夕, olympic=奧運, ctv=中視, cts=華視, ttv=台視, ftv=民視, momo=MOMO綜合, ebc01=東森財經, ebc02=東森超視, vtn01=緯來育樂, vtn02=緯來體育, cctv13=CCTV 13, cctv01=CCTV 1, cctv03=CCTV 3, cctv04=CCTV 4, cctv05=CCTV 5, cctv06=CCTV 6.
 */
enum class ShowIcon(val twSchName: String, val icon: Int? = null) {

    /**
     * Entry order decides matches, because getEnum takes the first fragment found: CCTV 13 is
     * declared before CCTV 1, so the name CCTV 13 resolves to cctv13, whereas the reverse order
     * would give cctv01 since CCTV 13 also contains CCTV 1.
     */
    adult01("快樂電視", R.drawable.sm_icon_show_adult01),
    adult02("松視", R.drawable.sm_icon_show_adult02),
    year("跨年", R.drawable.sm_icon_show_year),
    spring("除夕", R.drawable.sm_icon_show_spring),
    olympic("奧運", R.drawable.sm_icon_show_olympic),
    ctv("中視", R.drawable.sm_icon_show_ctv),
    cts("華視", R.drawable.sm_icon_show_cts),
    ttv("台視", R.drawable.sm_icon_show_ttv),
    ftv("民視", R.drawable.sm_icon_show_ftv),
    momo("MOMO綜合", R.drawable.sm_icon_show_momo),
    ebc01("東森財經", R.drawable.sm_icon_show_ebc_01),
    ebc02("東森超視", R.drawable.sm_icon_show_ebc_02),
    vtn01("緯來育樂", R.drawable.sm_icon_show_vtn_01),
    vtn02("緯來體育", R.drawable.sm_icon_show_vtn_02),
    cctv13("CCTV 13", R.drawable.sm_icon_show_cctv_13),
    cctv01("CCTV 1", R.drawable.sm_icon_show_cctv_01),
    cctv03("CCTV 3", R.drawable.sm_icon_show_cctv_03),
    cctv04("CCTV 4", R.drawable.sm_icon_show_cctv_04),
    cctv05("CCTV 5", R.drawable.sm_icon_show_cctv_05),
    cctv06("CCTV 6", R.drawable.sm_icon_show_cctv_06),
    hunan("湖南衛視", R.drawable.sm_icon_show_hunan),
    jiansu("江蘇衛視", R.drawable.sm_icon_show_jiansu),
    tianjin("天津衛視", R.drawable.sm_icon_show_tianjin),
    zhejiang("浙江衛視", R.drawable.sm_icon_show_zhejiang),
    htv2("HTV2", R.drawable.sm_icon_show_htv2),
    vtc9("VTC9", R.drawable.sm_icon_show_vtc9),
    vtv1hd("VTV1 HD", R.drawable.sm_icon_show_vtv1hd),
    thvl1("THVL1", R.drawable.sm_icon_show_thvl1),
    sctv5("SCTV5", R.drawable.sm_icon_show_sctv5),
    CH3("CH3", R.drawable.sm_icon_show_ch3),
    workpoint("workpoint", R.drawable.sm_icon_show_workpoint),
    one31("One 31", R.drawable.sm_icon_show_one31),
    ch7("CH7", R.drawable.sm_icon_show_ch7),
    mono29("Mono 29", R.drawable.sm_icon_show_mono29),
    gmm("GMM", R.drawable.sm_icon_show_gmm),
    citv("citv", R.drawable.sm_icon_citv_20230723);

    companion object {

        /** 依據節目單名稱找出icon，找不到時回傳citv
         *
         * @param twSchName 台灣節目單名稱
         * @return 第一個名稱包含於節目單名稱的icon
         */
        fun getEnum(twSchName: String): ShowIcon {

            for (icon in values()) {

                // Only the input is trimmed, and contains is a case-sensitive substring test, so a
                // longer title such as 中視新聞台 still matches ctv.
                if (twSchName.trim().contains(icon.twSchName)) {
                    return icon
                }
            }

            // citv also takes part in the loop, so this default covers names that hold no fragment
            // at all.
            return citv
        }
    }

}
