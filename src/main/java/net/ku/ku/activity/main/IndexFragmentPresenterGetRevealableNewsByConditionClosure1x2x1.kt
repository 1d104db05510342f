/*
 * Hands the held BulletinResp to the fragment's getRevealableNewsByCondition when invoked; nothing
 * happens if the presenter has no fragment.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.BulletinResp

internal class IndexFragmentPresenterGetRevealableNewsByConditionClosure1x2x1(
    private val presenter: IndexFragmentPresenter,
    private val resp: BulletinResp
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.getRevealableNewsByCondition(resp)
    }
}
