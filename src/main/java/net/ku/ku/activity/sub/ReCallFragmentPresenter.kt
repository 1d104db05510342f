/*
 * Backs the callback request screen. It submits a callback request, loads the member's cell phone
 * number, and builds the question type and callback language lists. Both API methods follow one
 * pattern. Each captures the lifecycle session, then calls an API helper that shares baseModel. It
 * sends any error part to KuHelper.onApiStatusCode with a handler for a single status code. It
 * pushes any response part to the fragment through runOnMainThreadInLifecycle, and routes task
 * failures to KuHelper.onTaskFailure. The list loaders read a cached internal file first, fall
 * back to a bundled asset, and parse the JSON with baseModel.getBean.
 */
package net.ku.ku.activity.sub

import androidx.core.util.Pair
import com.google.gson.reflect.TypeToken
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.sub.fragment.ReCallFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberCellPhoneByAccountIDResp
import net.ku.ku.data.newrs.bean.CallbackLanguage
import net.ku.ku.data.newrs.bean.QuestionType
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxIOKt
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class ReCallFragmentPresenter(fragment: ReCallFragment) : FragmentPresenter<ReCallFragment>(
        fragment
) {

    val baseModel: BaseModel = BaseModel()
    /**
     * Both API helpers receive the LanguageCode string resource, which is read from the
     * application context when the presenter is constructed.
     */
    val apiCustomer: BasePresenter.ApiCustomer = BasePresenter.ApiCustomer(baseModel,AppApplication.applicationContext.getString(R.string.LanguageCode))
    val apiMemberInfo: BasePresenter.ApiMemberInfo = BasePresenter.ApiMemberInfo(baseModel,AppApplication.applicationContext.getString(R.string.LanguageCode))

    /**
     * guid is stored on the request as fingerIDX. questionType, callbackLanguageId and phone go
     * into the constructor unchanged.
     */
    fun submitCallbackRequest(questionType: Int, callbackLanguageId: Int, phone: String, guid: String) {
        val req = CreateCallbackReq(questionType, callbackLanguageId, phone)
        req.fingerIDX = guid

        val session = wrapper.session
        apiCustomer.ApiCreateMemberServiceCenterCallback(req)
            .done { result: Pair<ErrorResp?, CreateCallbackResp?> ->
                if (result.first != null) {
                    // The handler returns true only for SC1002, after asking the fragment to show
                    // its 1002 message. Every other code makes it return false.
                    KuHelper.onApiStatusCode(result.first, fragment()) { aErrorResp ->
                        val changeStatusCodeEnum =
                            StatusCode.getEnum(aErrorResp?.error?.code)
                        if (changeStatusCodeEnum == StatusCode.SC1002) {
                            fragment()?.show1002Message()
                            return@onApiStatusCode true
                        }
                        false
                    }
                }

                // A response is still delivered when an error part was also present, because the
                // two checks are independent. The !! relies on this null check.
                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        fragment()?.updateSubmitResult(
                            result.second!!
                        )
                    }, session)
                }
            }
            .fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCustomerCreateMemberServiceCenterCallback,
                    e,
                    fragment()
                )
            }
    }

    fun getMemberCellPhoneByAccountID() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberCellPhoneByAccountID()
            .done { result: Pair<ErrorResp, GetMemberCellPhoneByAccountIDResp?> ->
                if (result.first != null) {
                    // This handler reads aErrorResp.error.code without safe calls, unlike the
                    // callback submission handler.
                    KuHelper.onApiStatusCode(result.first, fragment()) { aErrorResp ->
                        val changeStatusCodeEnum =
                            StatusCode.getEnum(aErrorResp.error.code)
                        if (changeStatusCodeEnum == StatusCode.SC1323) {
                            // For SC1323 the only action is dismissing the loading dialog, and the
                            // handler returns true. Every other code returns false.
                            KuDialogHelper.dismissLoadingDialog()
                            return@onApiStatusCode true
                        }
                        false
                    }
                }

                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        fragment()?.setPhoneNumber(
                            result.second!!
                        )
                    }, session)
                }
            }
            .fail { e: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberCellPhoneByAccountID,
                    e,
                    fragment()
                )
            }
    }

    fun getQuestionTypesList() {
        // 先從快取檔讀，若快取檔沒有才從 assets 讀取
        var questionTypeJsonString = MxIOKt.readInternalFileBySafe(Key.QuestionType.toString())
        // The anonymous TypeToken subclass keeps the generic ArrayList element type, so getBean
        // can build QuestionType objects instead of untyped maps.
        val questionTypeType = object : TypeToken<ArrayList<QuestionType>>() {}.type
        val questionType: List<QuestionType>
        // Only an empty cache string triggers the asset fallback. Any non-empty cached text is
        // parsed as it is.
        if (questionTypeJsonString.isEmpty()) {
            // The asset path is CodeFileDir's string with JsonQuestionType appended directly, with
            // no separator added here.
            questionTypeJsonString = MxIOKt.readAssets(
                Key.CodeFileDir
                    .toString() + Key.JsonQuestionType
            )
            questionType = baseModel.getBean(questionTypeJsonString, questionTypeType)
        } else {
            questionType =
                baseModel.getBean(questionTypeJsonString, questionTypeType)
        }
        // The list is passed straight to the fragment on the calling thread rather than returned.
        // Nothing happens if fragment() is null.
        fragment()?.updateQuestionType(questionType)
    }

    /**
     * Uses the same cache-then-asset lookup as getQuestionTypesList, but returns the parsed list
     * to the caller instead of sending it to the fragment.
     */
    fun getCallbackLanguageList(): List<CallbackLanguage> {
        // 先從快取檔讀，若快取檔沒有才從 assets 讀取
        var callbackLanguageJsonString = MxIOKt.readInternalFileBySafe(Key.CallbackLanguage.toString())
        val callbackLanguageType = object : TypeToken<ArrayList<CallbackLanguage>>() {}.type
        val callbackLanguage: List<CallbackLanguage>
        if (callbackLanguageJsonString.isEmpty()) {
            callbackLanguageJsonString = MxIOKt.readAssets(
                Key.CodeFileDir
                    .toString() + Key.JsonCallbackLanguage
            )
            callbackLanguage =
                baseModel.getBean(callbackLanguageJsonString, callbackLanguageType)
        } else {
            callbackLanguage =
                baseModel.getBean(callbackLanguageJsonString, callbackLanguageType)
        }
        return callbackLanguage
    }
}
