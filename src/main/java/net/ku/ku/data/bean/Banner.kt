/*
 * Holds a home-page banner's two image views and its open status and link fields, all nullable and
 * mutable.
 */
package net.ku.ku.data.bean

import android.widget.ImageView

/**
 * 首頁Banner泡泡相關
 */
class Banner(
    var banner: ImageView? = null,
    var navigation: ImageView? = null,
) {
    var bannerOpenStatus : Int? = null
    var url: String? = null
    var act: String? = null
    var ctrl:String? = null
    var qs:String? = null
}
