package net.ku.ku.activity.main.fragment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ViewFlipper
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.bean.Banner
import net.ku.ku.data.newrs.bean.LoginBanner
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.MxIOKt
import net.ku.ku.value.Key

/**
 * The home page banner: the banner list that KURs stores in the internal file Key.Banner, one
 * image a page in vfBanner with a dot a page in llNavigation; a tap opens the banner's page.
 * On a first entry (isBack false) vBannerMask covers the banner until the list is loaded.
 */
class IndexBannerKt(
    private val context: Context,
    private val rlBanner: RelativeLayout?,
    private val vfBanner: ViewFlipper?,
    private val vBannerMask: ImageView?,
    private val llNavigation: LinearLayout?,
    isBack: Boolean
) {
    private val banners = ArrayList<Banner>()

    init {
        vBannerMask?.visibility = if (isBack) View.GONE else View.VISIBLE
        vfBanner?.flipInterval = 5000
        vfBanner?.setInAnimation(context, android.R.anim.fade_in)
        vfBanner?.setOutAnimation(context, android.R.anim.fade_out)
        // The dot of the shown page is selected whenever the flipper turns a page.
        vfBanner?.inAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) = selectNavigation()
            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Rebuilds the pages from the stored list; with no banners the banner area is hidden.
     */
    fun reload() {
        val list = KGsonUtil.fromJsonOrNull<List<LoginBanner>>(null, MxIOKt.readInternalFileBySafe(Key.Banner.toString())) ?: emptyList()
        vfBanner?.stopFlipping()
        vfBanner?.removeAllViews()
        llNavigation?.removeAllViews()
        banners.clear()
        list.forEach { item ->
            val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            Glide.with(AppApplication.applicationContext).load(item.imgURL).into(image)
            val dot = ImageView(context).apply {
                setImageResource(R.drawable.index_banner_navigation)
                val size = AppApplication.convertDpToPixel(context, 6)
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginStart = size / 2; marginEnd = size / 2 }
            }
            val banner = Banner(image, dot).apply {
                url = item.url
                act = item.act
                ctrl = item.ctrl
                qs = item.qs
                bannerOpenStatus = item.bannerOpenStatus
            }
            image.setOnClickListener { (context as? MainActivityKt)?.goNewsWebFragment(banner) }
            vfBanner?.addView(image)
            llNavigation?.addView(dot)
            banners.add(banner)
        }
        rlBanner?.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        if (banners.isNotEmpty()) vBannerMask?.visibility = View.GONE
        llNavigation?.visibility = if (banners.size > 1) View.VISIBLE else View.GONE
        selectNavigation()
        if (banners.size > 1) vfBanner?.startFlipping()
    }

    private fun selectNavigation() {
        val shown = vfBanner?.displayedChild ?: 0
        banners.forEachIndexed { index, banner -> banner.navigation?.isSelected = index == shown }
    }
}
