/*
 * Fetches the game event list for WebGameFragment through an ApiGame built on
 * MxOkHttp.clientByLong. Errors go to KuHelper.onApiStatusCode, data goes to the fragment on the
 * main thread, and a thrown failure goes to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.webView

import androidx.core.util.Pair

import net.ku.ku.activity.webView.fragment.WebGameFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetGameEventDataListResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure

class WebGameFragmentPresenter(fragment: WebGameFragment) :
    FragmentPresenter<WebGameFragment>(fragment) {

    val apiGame = BasePresenter.ApiGame(BaseModel(MxOkHttp.clientByLong))

    fun getGameEventDataList() {
        // The session is read before the request starts, so the value from call time is handed to
        // runOnMainThreadInLifecycle.
        val session = wrapper.session
        apiGame.ApiGetGameEventDataList()
            .done { pair: Pair<ErrorResp?, DataResp<List<GetGameEventDataListResp>>?> ->
                pair.first?.let { errorResp ->
                    KuHelper.onApiStatusCode(errorResp, this.fragment())
                }
                // Each half of the pair is checked separately, so a result that carries both an
                // error and data triggers both handlers.
                pair.second?.let { resp ->
                    this.runOnMainThreadInLifecycle({
                        this.fragment()?.getGameEventDataList(resp.data)
                    }, session)
                }
            }.fail { e: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetGameEventDataList, e, this.fragment())
            }
    }
}
