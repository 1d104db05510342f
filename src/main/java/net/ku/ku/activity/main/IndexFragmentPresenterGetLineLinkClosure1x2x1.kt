package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetOnlineCSQQNumberResp

internal class IndexFragmentPresenterGetLineLinkClosure1x2x1(private val presenter: IndexFragmentPresenter, private val resp: DataResp<GetOnlineCSQQNumberResp>) : () -> Unit {

    override fun invoke() {
        // Opens only QQPCUrl from the response outside the app.
        presenter.fragment()?.goLinkByOutSide(resp.data.QQPCUrl)
    }
    
}
