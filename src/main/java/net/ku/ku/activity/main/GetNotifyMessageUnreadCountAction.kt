package net.ku.ku.activity.main

import net.ku.ku.data.api.response.GetNotifyMessageUnreadCountResp

/**
 * get notify message unread count data
 */
internal class GetNotifyMessageUnreadCountAction(
    private val presenter: MainActivityPresenterKt,
    private val resp: GetNotifyMessageUnreadCountResp
) : () -> Unit {
    /**
     * Does nothing when the presenter no longer holds an activity, so a response arriving after
     * the screen is gone is dropped.
     */
    override fun invoke() {
        presenter.activity()?.getNotifyMessageUnreadCount(resp.data)
    }
}
