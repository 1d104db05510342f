/*
 * Presenter for the contact-information fragment. It loads member info and the member-center
 * switch, checks verification status by type, saves contact edits and verifies the withdrawal
 * password. Most methods capture the wrapper session, fire an async call on one of two API helpers
 * that share a BaseModel, and unpack the result pair into an error part and a data part. Errors go
 * to KuHelper.onApiStatusCode, while data is cached in KuCache and handed to the fragment inside
 * runOnMainThreadInLifecycle. Task failures go to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.util.Base64
import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.request.UpdateMemberContactInfoReq
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class ContactInformationIdPresenter(fragment: ContactInformationFragmentId) : FragmentPresenter<ContactInformationFragmentId>(fragment) {

    internal var apiMemberInfo: BasePresenter.ApiMemberInfo

    internal var apiVerify: BasePresenter.ApiVerify

    init {
        // both APIs share one model
        val model = BaseModel()
        // Both helpers receive the language code from the app's string resources when the
        // presenter is created.
        apiMemberInfo = BasePresenter.ApiMemberInfo(
                model,
                AppApplication.applicationContext.getString(R.string.LanguageCode))
        apiVerify = BasePresenter.ApiVerify(
                model,
                AppApplication.applicationContext.getString(R.string.LanguageCode))
    }

    //取得會員基本資訊
    fun getMemberFrontendInfo() {
        // The session is read before the request starts so the later UI callback can be run
        // against it.
        val session = wrapper.session
        // The result is an androidx Pair, unpacked through component1/component2: first is the API
        // error response and second is the data, and either can be null.
        apiMemberInfo.ApiGetMemberFrontendInfo().done { (first, second) ->

            // api error response
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }

            // api data response
            second?.let {
                runOnMainThreadInLifecycle({
                    // The cache is written before the view update, all inside the same main-thread
                    // block.
                    KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, second)
                    fragment()?.updateView(second)
                }, session)
            }
        }.fail { exception ->
            runOnMainThreadInLifecycle({
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFrontendInfo, exception, fragment())
            })
        }
    }

    //檢查會員驗證狀態 for 手機or email or 帳戶, 依req.verifyType做不同cache處理
    fun memberIndexCheckVerifyStatusByVerifyType(value: String?, verifyType: Int) {
        val session = wrapper.session
        val req = MemberIndexCheckVerifyStatusReq(value, verifyType)
        apiMemberInfo.ApiMemberIndexCheckVerifyStatusByVerifyType(req).done { (errorResp, verifyPassResp) ->

            // api error response
            errorResp?.let { KuHelper.onApiStatusCode(it, fragment()) }

            verifyPassResp?.let {
                runOnMainThreadInLifecycle({
                    // This switches on req.verifyType, which equals the verifyType argument. For
                    // example, 1 or 2 caches the whole response, while 3 caches only
                    // verifyPassResp.data. Any other value caches nothing, but the fragment is
                    // still notified.
                    when (req.verifyType) {
                        1 -> { KuCache.getInstance().tag().put(R.string.verifyCellphone, verifyPassResp) }
                        2 -> { KuCache.getInstance().tag().put(R.string.verifyEmail, verifyPassResp) }
                        3 -> { KuCache.getInstance().tag().put(R.string.verifyAccount, verifyPassResp.data) }
                        else -> { }
                    }
                    fragment()?.memberIndexVerifyPass(verifyPassResp.data.verifyStatus, verifyType)
                }, session)
            }
        }.fail { exception ->
            runOnMainThreadInLifecycle({
                KuHelper.onTaskFailure(ApiFailure.ApiMemberIndexCheckVerifyStatusByVerifyType, exception, fragment())
            })
        }
    }

    //更新會員基本資料
    fun updateMemberContactInfo(nickname: String, isReceiveSMS: String, isGift: String, provincesID: String, cityID: String,
                                districtID: String, address: String, postcode: String, lineID: String, QQID: String,
                                VerifyUseWithdrawalPWD: String, Email: String, modifyContentList: List<ModifyContent>){
        val session = wrapper.session
        // The arguments are positional and must match the request constructor's order. The 9th and
        // 14th slots get empty strings, and postcode comes last even though it is passed earlier
        // in this method's signature.
        val req = UpdateMemberContactInfoReq(
                nickname,
                isReceiveSMS,
                isGift,
                provincesID,
                cityID,
                districtID,
                address,
                lineID,
                "",
                QQID,
                VerifyUseWithdrawalPWD,
                Email,
                modifyContentList,
                "",
                postcode
        )

        // The whole done result and the presenter are handed to a closure class that performs the
        // main-thread handling with the session.
        apiMemberInfo.ApiUpdateMemberContactInfo(req).done {
            runOnMainThreadInLifecycle(ContactInformationIdPresenterUpdateMemberContactInfoClosure1x1(it, this), session)
        }.fail {
            // The failure closure is scheduled without a session argument.
            runOnMainThreadInLifecycle(ContactInformationIdPresenterUpdateMemberContactInfoClosure2x1(it, this))
        }
    }

    fun getMemberCenterSwitch() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberCenterSwitch().done { (first, second) ->
            // api error response
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }

            // api data response
            second?.let {
                runOnMainThreadInLifecycle({
                    //將ApiGetMemberCenterSwitch的值存到cache裡面
                    val isSaved : Boolean? = KuCache.getInstance().setMemberCenterSwitch(second.data)
                    isSaved?.let {
                        if(it){
                            fragment()?.getMemberCenterSwitch(second.data)
                        }
                    }
                }, session)
            }
        }.fail { exception ->
            runOnMainThreadInLifecycle({
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberCenterSwitch, exception, fragment())
            })
        }
    }

    //檢查提款密碼驗證
    fun verifyWithdrawPWD(withdrawPWD: String){
        val session = wrapper.session
        // The password is Base64-encoded with NO_WRAP so no line breaks are added; for example
        // "1234" becomes "MTIzNA==".
        val withdrawPWDBase64 = Base64.encodeToString(withdrawPWD.toByteArray(), Base64.NO_WRAP)
        val req = VerifyWithdrawPwdReq(withdrawPWDBase64)
        apiVerify.ApiVerifyWithdrawPWD(req).done { (first, second) ->
            // api error response
            first?.let {
                // The lambda returns true for codes it handles itself. SC1002 asks the fragment to
                // prompt for another try, and SC1380 shows the server message and goes back. Any
                // other code returns false.
                KuHelper.onApiStatusCode(it, fragment(), { errorResp ->
                    when (StatusCode.getEnum(errorResp.error.code)) {
                        //密碼錯誤再試一次
                        StatusCode.SC1002 -> { fragment()?.verifyWithdrawPWDWronging(); true }
                        StatusCode.SC1380 -> { fragment()?.showErrorMsgBackPage(errorResp.Error.message); true }
                        else -> { false }
                    }
                })
            }
            second?.apply {
                // this@ContactInformationIdPresenter is needed because apply rebinds this to the
                // response.
                runOnMainThreadInLifecycle(ContactInformationIdPresenterVerifyWithdrawPWDClosure1x2x1(this@ContactInformationIdPresenter, second), session)
            }
        }.fail {
            // The failure closure gets the exception, the presenter and the captured session.
            runOnMainThreadInLifecycle(ContactInformationIdPresenterVerifyWithdrawPWDClosure2x1(it, this@ContactInformationIdPresenter), session)
        }
    }
}
