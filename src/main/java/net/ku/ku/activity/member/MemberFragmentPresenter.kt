/*
 * Presenter for MemberFragment that starts member-related API calls and passes their results back
 * to the fragment. Each method captures wrapper.session, starts a request through one of the
 * BasePresenter API wrappers, and handles the outcome in two callbacks. In done, a status error
 * goes to KuHelper.onApiStatusCode and the data is applied on the main thread through
 * runOnMainThreadInLifecycle with that session. In fail, the error goes to KuHelper.onTaskFailure.
 * The KuCache singleton is updated alongside the fragment.
 */
package net.ku.ku.activity.member

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure

/**
 * [MemberFragment]
 */
class MemberFragmentPresenter(context: MemberFragment) : FragmentPresenter<MemberFragment>(context) {
    /**
     * Shared model used by every API wrapper below.
     */
    val baseModel = BaseModel()
    /**
     * Second model built on the client from MxOkHttp.getClientByLong(); it is passed only to
     * apiAuthorize, together with the shared model.
     */
    val baseModel4TP = BaseModel(MxOkHttp.getClientByLong())
    /**
     * The wrappers that take a language code read it from the R.string.LanguageCode resource;
     * apiCommon is built without one.
     */
    val apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiAuthorize = BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)
    val apiVerify = BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    private val apiCustomer = BasePresenter.ApiCustomer(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    val apiCommon = BasePresenter.ApiCommon(baseModel)

    // API : 取得權限設定值。
    fun getCompetenceAppConfig(position: Int?) {
        // The session is read before the request starts, so the later main-thread update is tied
        // to the session that was current when the call was made.
        val session = wrapper.session
        // Both halves of the result pair are checked independently: a non-null first is sent to
        // onApiStatusCode, and a non-null second still updates the data.
        apiAuthorize.ApiGetCompetenceAppConfig()
                .done { result ->
                    // 檢查 StatusCode。
                    result.first?.let { err ->
                        KuHelper.onApiStatusCode(err, fragment())
                    }

                    // 更新資料。
                    result.second?.let { resp ->
                        runOnMainThreadInLifecycle({
                            // The adapter is refreshed only when updateCompetenceAppConfig returns
                            // true; position is passed through unchanged and may be null.
                            if (KuCache.getInstance().updateCompetenceAppConfig(resp.data)) {
                                fragment()?.updateAdapterView(resp.data, position)
                            }
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetCompetenceAppConfig, e, fragment())
                }
    }

    // 取得是否需要發送互幣通知。
    fun getIsMemberAlertGiftCashFlow() {
        val session = wrapper.session
        apiMemberInfo.ApiGetIsMemberAlertGiftCashFlow()
                .done { result ->
                    // 檢查 StatusCode。
                    result.first?.let { err ->
                        KuHelper.onApiStatusCode(err, fragment())
                    }

                    // 更新資料。
                    result.second?.let { resp ->
                        runOnMainThreadInLifecycle({
                            // The response data is forwarded to the fragment without caching.
                            fragment()?.getIsMemberAlertGiftCashFlow(resp.data)
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetIsMemberAlertGiftCashFlow, e, fragment())
                }
    }

    // 登出
    fun memberSignOut() {
        val session = wrapper.session
        apiAuthorize.ApiMemberSignOut()
                .done { result ->
                    // 檢查 StatusCode。
                    result.first?.let { err ->
                        KuHelper.onApiStatusCode(err, fragment())
                    }

                    // 更新資料。
                    result.second?.let {
                        runOnMainThreadInLifecycle({
                            // The content of the sign-out response is ignored; a non-null second
                            // alone triggers the fragment's memberSignOut.
                            fragment()?.memberSignOut()
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiMemberSignOut, e, fragment())
                }
    }

    // 取得會員資訊
    fun getLoggedInInfo() {
        val session = wrapper.session
        // Unlike the other calls here, a non-null first is not sent to onApiStatusCode; only the
        // data half is used.
        apiMemberInfo.ApiGetLoggedinInfo()
                .done { result ->
                    // 更新資料。
                    result.second?.let { resp ->
                        runOnMainThreadInLifecycle({
                            // As with the permission config, the fragment is updated only when the
                            // cache reports a change.
                            if (KuCache.getInstance().updateLoggedInInfo(resp.data)) {
                                fragment()?.updateLoggedInInfo(resp.data)
                            }
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetLoggedinInfo, e, fragment())
                }
    }

    // 取得分享App下載連結
    fun getShareAppDownloadUrl() {
        val session = wrapper.session
        apiCommon.ApiGetShareAppDownloadUrl()
                .done { result ->
                    // 更新資料。
                    result.second?.let { resp ->
                        KuCache.getInstance().tag().put(R.string.ApiGetShareAppDownloadUrl, resp.data)
                        // The URL is stored in the KuCache tag map under
                        // R.string.ApiGetShareAppDownloadUrl before this hand-off, outside the
                        // session-bound block.
                        runOnMainThreadInLifecycle({
                            fragment()?.updateShareQrCode(resp.data)
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetShareAppDownloadUrl, e, fragment())
                }
    }
}
