/*
 * Pushes the captured, possibly null, bulletin list straight to updateDepositNews, without
 * filtering or caching.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.BulletinResp

/**
 * 更新公告。
 */
internal class DepositFragmentPresenterGetPageRevealableNewsClosure1x1x1x1(
        private val presenter: DepositFragmentPresenter,
        private val newsList: List<BulletinResp.BulletinDataList>?
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateDepositNews(newsList)
    }
}
