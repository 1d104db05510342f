/*
 * Fetches the account's gift event setting and hands it to the news web fragment.
 * getGiftEventSettingByAccountID calls the API through apiEvents, which is built on this
 * presenter's baseModel. On completion, any error part goes to KuHelper.onApiStatusCode, and any
 * response part is shown on the fragment through runOnMainThreadInLifecycle. A task failure goes
 * to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.sub

import androidx.core.util.Pair
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class NewsWebFragmentPresenter(fragment: NewsWebFragmentKt) : FragmentPresenter<NewsWebFragmentKt>(
    fragment
) {
    val baseModel: BaseModel = BaseModel()
    val apiEvents = BasePresenter.ApiEvents(baseModel)
    fun getGiftEventSettingByAccountID() {
        // The session is read before the request starts and is passed along with the UI update
        // when the result arrives.
        val session = wrapper.session
        apiEvents.ApiGetGiftEventSettingByAccountID()
            .done { result: Pair<ErrorResp?, GetGiftEventSettingByAccountIDResp> ->
                if (result.first != null) {
                    KuHelper.onApiStatusCode(result.first, fragment())
                }

                // This is a separate check, not an else branch, so a pair that carries both an
                // error and a response gets both handled.
                if (result.second != null) runOnMainThreadInLifecycle({
                    fragment()?.showReceive(
                        result.second
                    )
                }, session)
            }
            .fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetGiftEventSettingByAccountID,
                    e,
                    fragment()
                )
            }
    }
}
