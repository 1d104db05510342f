/*
 * Keeps bulletins whose newsSubCategorys contain "1", appends them to the caller's list, caches
 * that list under R.string.GetDepositNews and passes it to updateDepositNews.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.BulletinResp

/**
 * 公告過濾。
 */
internal class DepositFragmentPresenterGetPageRevealableNewsClosure1x2x1(
        private val resp: BulletinResp,
        private val newsList: MutableList<BulletinResp.BulletinDataList>,
        private val presenter: DepositFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        resp.run {
            for (i in data) {
                // Bulletins with null or empty newsSubCategorys are skipped.
                i.newsSubCategorys?.run {
                    if (this.isNotEmpty()) {
                        // The loop does not stop at a match, so a bulletin listing "1" twice is
                        // added twice.
                        for (j in this) {
                            if (j == "1") {
                                newsList.add(i)
                            }
                        }
                    }
                }
            }

            // Example: data A(["1","2"]), B(null), C(["3"]) appends only A before caching; with no
            // match the list is cached as it was given.
            KuCache.getInstance().put(R.string.GetDepositNews, newsList)
            presenter.fragment()?.updateDepositNews(newsList)
        }
    }
}
