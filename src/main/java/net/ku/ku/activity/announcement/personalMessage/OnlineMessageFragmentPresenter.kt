/*
 * Sends the user's message to the create-message API and routes the outcome back to
 * OnlineMessageFragmentKt. A response that carries an error is handled in one of two ways: status
 * SC4024 shows a blocking dialog that closes the fragment, and any other status goes to KuHelper.
 * A response with data calls createMessageSuccess, and a failed task goes to
 * KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.announcement.personalMessage

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMessageReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class OnlineMessageFragmentPresenterKt(fragment: OnlineMessageFragmentKt) : FragmentPresenter<OnlineMessageFragmentKt>(fragment) {
    val baseModel = BaseModel()
    private val apiMessage = BasePresenter.ApiMessage(baseModel)

    fun createMessage(message: String) {
        val req = CreateMessageReq(message)
        // The session is read before the async call and passed to runOnMainThreadInLifecycle, so
        // main-thread work is tied to the session at request time.
        val session = wrapper.session

        apiMessage.ApiCreateMessage(req)
            .done { pair ->
                val frag = fragment() ?: return@done
                pair.first?.let { resp ->
                    if (StatusCode.getEnum(resp.error.code) == StatusCode.SC4024) {
                        runOnMainThreadInLifecycle({
                            KuDialogHelper.showAndBlock(DialogMessage(frag, resp.error.message)) {
                                SimpleMessageDialog(it).apply {
                                    setCancelable(false)
                                    setCanceledOnTouchOutside(false)
                                    setListener {
                                        fragment()?.popFragmentWithList()
                                    }
                                }
                            }
                        }, session)
                    } else {
                        KuHelper.onApiStatusCode(resp, frag)
                    }
                }

                // The second element carries the created message's id in data, which is passed on
                // to the fragment.
                pair.second?.let { resp ->
                    runOnMainThreadInLifecycle({
                        frag.createMessageSuccess(resp.data)
                    }, session)
                }
            }
            .fail {
                // fragment() may be null here and is passed as is.
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMessage, it, fragment())
            }
    }
}
