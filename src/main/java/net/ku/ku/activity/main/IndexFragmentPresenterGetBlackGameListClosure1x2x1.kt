package net.ku.ku.activity.main

import net.ku.ku.data.api.response.BlackListResp

internal class IndexFragmentPresenterGetBlackGameListClosure1x2x1(private val presenter: IndexFragmentPresenter, private val resp: BlackListResp) : () -> Unit {

    override fun invoke() {
        // Whatever dataList holds is handed to the view as the block list.
        presenter.fragment()?.updateBlackList(resp.dataList)
    }
}
