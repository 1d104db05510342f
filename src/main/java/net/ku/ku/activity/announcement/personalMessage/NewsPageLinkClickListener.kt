/*
 * Turns a news-page link tap inside message text into a fragment change: goNewsPage hands the
 * adapter's listener a NewsWebFragmentKt built from the banner, tag KU_INDEX_RECORD, back-stack
 * flag true and this message's ID.
 */
package net.ku.ku.activity.announcement.personalMessage

import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.data.bean.Banner
import net.ku.ku.util.AppCompatTextViewExtensions

class NewsPageLinkClickListener(private val adapter: PersonalMessageAdapter, private val messageID: String) :
    AppCompatTextViewExtensions.OnLinkClickListener {
    override fun goNewsPage(banner: Banner) {
        adapter.listener.changeFragment(
            NewsWebFragmentKt.getInstance(banner),
            "KU_INDEX_RECORD",
            true,
            messageID
        )
    }

}
