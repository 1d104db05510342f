/*
 * Handles a tapped news link on the index screen: it clicks the dialog's close control, then swaps
 * in a news web page built from the tapped banner.
 */
package net.ku.ku.activity.main.fragment

import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.data.bean.Banner
import net.ku.ku.util.AppCompatTextViewExtensions

class IndexFragmentGetRevealableNewsByConditionClosure2x2x1 internal constructor(private val fragment: IndexFragmentKt) : AppCompatTextViewExtensions.OnLinkClickListener {
    override fun goNewsPage(banner: Banner) {
        with(fragment) {
            // Closing the dialog first means the news page opens without it still on top.
            llDialogClose?.performClick()
            changeFragment(true, NewsWebFragmentKt.getInstance(banner), "KU_INDEX_GIFT")
        }
    }
}
