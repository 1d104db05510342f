/*
 * Pages the banner horizontally, and blocks swipes while a fade is running or when there is at
 * most one ad.
 */
package net.ku.sm.ui.banner

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 輪播廣告的 layout manager
 */
internal class BannerLayoutManager(private val banner: NewBanner, context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

    override fun canScrollHorizontally() = !banner.isDoBannerAnimation && banner.bannerAdapter.dataList.size > 1

}
