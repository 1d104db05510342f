/*
 * Issues customer-service API calls through one shared ApiCustomer and passes the results back to
 * the service fragment. Each method reads the wrapper session before its call and passes it to
 * runOnMainThreadInLifecycle, so fragment updates run in the lifecycle of that session. Each reply
 * is a pair: first goes to status or error handling, second is the success payload, and either may
 * be null.
 */
package net.ku.ku.activity.sub

import android.view.View

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.sub.fragment.ServiceFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckAllowNewServiceCenterCallbackReq
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant

class ServiceFragmentPresenter(fragment: ServiceFragment) : FragmentPresenter<ServiceFragment>(fragment) {
    /**
     * Built once per presenter with the app's language code from resources, and used by every
     * method below.
     */
    val apiCustomer: BasePresenter.ApiCustomer = BasePresenter.ApiCustomer(BaseModel(), AppApplication.applicationContext.getString(R.string.LanguageCode))

    fun getLineLink() {
        // The session is read before the async call so the later UI callback is tied to the
        // lifecycle that was current when the request started.
        val session = wrapper.session
        apiCustomer.ApiGetOnlineCSQQNumber().done { message ->
            message.first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            message.second?.let {
                runOnMainThreadInLifecycle({
                    fragment()?.goLineLink(it.data)
                }, session)
            }
        }
    }

    fun getOnlineCSUrlResp(token: String?) {
        val session = wrapper.session
        apiCustomer.ApiGetOnlineCSUrl(token).done { message ->
            message.first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            message.second?.let {
                runOnMainThreadInLifecycle({
                    fragment()?.replaceOnlineServiceFragment(it)
                }, session)
            }
        }.fail {
            // On failure the fragment still enters the online service, with null in place of a
            // response.
            runOnMainThreadInLifecycle({
                Constant.LOGGER.debug("Api " + ApiFailure.ApiGetOnlineCSUrl.code + " ErrorMsg:" + it)
                fragment()?.intoOnlineService(null)
            }, session)
        }
    }

    fun checkAllowReCallService(req: CheckAllowNewServiceCenterCallbackReq, hasToken: Boolean, view: View?, anchorView: View?) {
        val session = wrapper.session
        apiCustomer.ApiCheckAllowNewServiceCenterCallback(req, hasToken).done {
            // Only the hasToken path dismisses the loading dialog here; with false the dialog
            // state is left unchanged.
            if (hasToken) {
                KuDialogHelper.dismissLoadingDialog()
            }
            runOnMainThreadInLifecycle({
                it.first?.let { resp ->
                    fragment()?.showMessage(resp.Error.message, view, anchorView)
                }
                it.second?.let {
                    fragment()?.goReCallPage()
                }
            }, session)
        }.fail {
            // Failures go to the shared task-failure handler with this call's ApiFailure code.
            KuHelper.onTaskFailure(ApiFailure.ApiCheckAllowNewServiceCenterCallback, it, fragment())
        }
    }

    /**
     * init suppresses the maintenance notice for the first load; a non-null runDone takes over
     * from the dialog dismissal when the update succeeds.
     */
    fun getCustomerServiceStatusSetting(init: Boolean = false, runDone: (() -> Unit)? = null) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiCustomer.ApiGetCustomerServiceStatusSetting().done { result ->
            runOnMainThreadInLifecycle({
                result.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                result.second?.let {
                    // If the update returns true and runDone is given, runDone runs instead of the
                    // dismissal; if it returns false, or the fragment is gone and the result is
                    // null, the dialog is dismissed.
                    if (fragment()?.updateCustomerServiceStatusSetting(it) == true) {
                        if (runDone == null) {
                            KuDialogHelper.dismissLoadingDialog()
                        } else {
                            runDone()
                        }
                    } else {
                        KuDialogHelper.dismissLoadingDialog()
                    }
                    // Online service is under maintenance: notify unless this is the initial load
                    if (!init && !it.data.Status) {
                        // Shows the maintenance message in a one-line SimpleMessageDialog built
                        // for the parent activity.
                        KuDialogHelper.showAndBlock(
                                DialogMessage(fragment(), R.string.service_online_maintain_message),
                                { parentActivity ->
                                    SimpleMessageDialog(parentActivity).apply { setMaxLines(1) }
                                }
                        )
                    }
                }
            }, session)
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetCustomerServiceStatusSetting, it, fragment())
        }
    }

}
