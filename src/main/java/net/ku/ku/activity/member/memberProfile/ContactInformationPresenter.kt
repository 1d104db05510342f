/*
 * Runs the member contact-information screen's server calls for a ContactInformationFragment and
 * sends each result back to that fragment on the main thread. Every call follows the same steps:
 * capture the wrapper session, send a request through apiMemberInfo or apiVerify, and handle the
 * status part and the data part of the reply separately. Failed calls go through a separate
 * main-thread block. Identity checks run as a chain: checkIdentityExist only calls verifyIdentity
 * when the ID is not already registered.
 */
package net.ku.ku.activity.member.memberProfile

import android.util.Base64
import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.memberProfile.fragment.ContactInformationFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckIdentityExistReq
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.request.UpdateMemberContactInfoReq
import net.ku.ku.data.api.request.UpdateMemberIndexIDVerifiedReq
import net.ku.ku.data.api.request.VerifyIdentityReq
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq
import net.ku.ku.data.api.response.VerifyIdentityResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

/**
 * The presenter holds no screen state of its own; it reaches the view only through fragment(),
 * which may be null, so every view call is null-safe.
 */
class ContactInformationPresenter(fragment: ContactInformationFragment) : FragmentPresenter<ContactInformationFragment>(fragment) {

    /**
     * Both API helpers share one BaseModel and the same LanguageCode string resource, built in
     * init, so all requests from this presenter carry the same language.
     */
    var apiMemberInfo: BasePresenter.ApiMemberInfo
    var apiVerify: BasePresenter.ApiVerify

    init {
        val model = BaseModel()
        apiMemberInfo = BasePresenter.ApiMemberInfo(model, AppApplication.applicationContext.getString(R.string.LanguageCode))
        apiVerify = BasePresenter.ApiVerify(model, AppApplication.applicationContext.getString(R.string.LanguageCode))
    }

    fun getMemberFrontendInfo() {
        // The session is read before the request starts and passed with the success block, so the
        // main-thread work is tied to the session that was current when the call began.
        val session = wrapper.session
        // The reply splits into a status part and a data part, and the two are checked separately.
        // If both are present, the status is reported first and the data is still handed on.
        apiMemberInfo.ApiGetMemberFrontendInfo().done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterGetMemberFrontendInfoClosure1x2x1(it, this), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterGetMemberFrontendInfoClosure2x1(e, this))
        }
    }

    fun memberIndexCheckVerifyStatusByVerifyType(AccountID: String, verifyType: Int) {
        val session = wrapper.session
        // Bundles the account ID with the verify type. Both the request and verifyType also go to
        // the success closure, so the result can be matched to the type that was checked.
        val req = MemberIndexCheckVerifyStatusReq(AccountID, verifyType)

        apiMemberInfo.ApiMemberIndexCheckVerifyStatusByVerifyType(req).done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterMemberIndexCheckVerifyStatusByVerifyTypeClosure1x2x1(req, it, this, verifyType), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterMemberIndexCheckVerifyStatusByVerifyTypeClosure2x1(e, this))
        }
    }

    fun checkIdentityExist(id: String) {
        val session = wrapper.session
        val req = CheckIdentityExistReq(id)

        apiVerify.ApiCheckIdentityExist(req).done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let {
                // Picks the next step from the server's flag. An ID that already exists marks the
                // field as an error and shows a blocking dialog. A new ID moves on to a real-name
                // check.
                runOnMainThreadInLifecycle({
                    if (it.isIdExist) {
                        fragment()?.checkIdentityExistError()
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.member_profile_id_exist_error))
                    } else {
                        // Called from within the main-thread block, so verifyIdentity captures its
                        // own session at that point, not the one from this request.
                        verifyIdentity(id)
                    }
                }, session)

            }
        }.fail { e ->
            runOnMainThreadInLifecycle({
                // Failures here are reported with the ApiCheckIdentityExist tag, so the shared
                // failure handler can tell which call failed.
                KuHelper.onTaskFailure(ApiFailure.ApiCheckIdentityExist, e, fragment())
            })
        }
    }

    fun verifyIdentity(id: String) {
        val session = wrapper.session
        // Checks the entered ID against the cached account name. setIsNameFromDatabase(false)
        // marks the name as sent by the client rather than read by the server.
        val req = VerifyIdentityReq.Builder(VerifyUsage.Id.value)
            .setIdentitycard(id)
            .setIsNameFromDatabase(false)
            .setName(KuCache.getInstance().accountName)
            .build()

        apiVerify.ApiVerifyIdentity(req).done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterVerifyIdentityClosure1x2x1(this, it, id), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterVerifyIdentityClosure2x1(e, this))
        }
    }


    /**
     * Builds the update from the identity card details returned by verifyIdentity (address,
     * birthday, sex) together with the entered ID and a fixed verify code.
     */
    fun updateMemberIndexIDVerified(data: VerifyIdentityResp, id: String) {
        val session = wrapper.session
        val req = UpdateMemberIndexIDVerifiedReq.Builder()
            .setPrIDNumber(id)
            .setAddress(data.idCardInfo.residentAddress)
            .setBirthday(data.idCardInfo.birthDay)
            .setSex(data.idCardInfo.sex)
            .setVerifyCode("000000")
            .req

        apiMemberInfo.ApiUpdateMemberIndexIDVerified(req).done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterUpdateMemberIndexIDVerifiedClosure1x2x1(this), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterUpdateMemberIndexIDVerifiedClosure2x1(e, this))
        }
    }

    /**
     * Parameters are passed to the request in order. The blank slots between address and
     * VerifyUseWithdrawalPWD, and the last two, are always sent as empty strings from here.
     */
    fun updateMemberContactInfo(nickname: String,
                                         isReceiveSMS: String,
                                         isGift: String,
                                         provincesID: String,
                                         cityID: String,
                                         districtID: String,
                                         address: String,
                                         VerifyUseWithdrawalPWD: String,
                                         Email: String,
                                         modifyContentList: List<ModifyContent>) {
        val session = wrapper.session
        val req = UpdateMemberContactInfoReq(
            nickname,
            isReceiveSMS,
            isGift,
            provincesID,
            cityID,
            districtID,
            address,
            "",
            "",
            "",
            VerifyUseWithdrawalPWD,
            Email,
            modifyContentList,
            "",
            "")
        // Unlike the other calls, the whole reply goes to the closure without being split first,
        // so any status handling happens inside that closure.
        apiMemberInfo.ApiUpdateMemberContactInfo(req).done {
            runOnMainThreadInLifecycle(ContactInformationPresenterUpdateMemberContactInfoClosure1x1(it, this), session)
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterUpdateMemberContactInfoClosure2x1(e, this))
        }
    }

    fun getMemberCenterSwitch() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberCenterSwitch().done { (first, data) ->
            first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterGetMemberCenterSwitchClosure1x2x1(it, this), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterGetMemberCenterSwitchClosure2x1(e, this))
        }
    }

    fun getMaskIdentity() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMaskIdentity().done { (first, data) ->
            first?.let {
                // The extra lambda answers true for SC1002 and SC1343, closing the loading dialog
                // for those codes. It answers false for any other code, leaving it to
                // onApiStatusCode.
                KuHelper.onApiStatusCode(it, fragment()) { errResp ->
                    when (StatusCode.getEnum(errResp.error.code)) {
                        StatusCode.SC1002, StatusCode.SC1343 -> {
                            KuDialogHelper.dismissLoadingDialog()
                            true
                        }
                        else -> false
                    }
                }
            }
            data?.let { runOnMainThreadInLifecycle(ContactInformationPresenterGetMaskIdentityClosure1x2x1(this, it), session) }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterGetMaskIdentityClosure2x1(e, this))
        }
    }

    fun verifyWithdrawPWD(withdrawPWD: String) {
        val session = wrapper.session
        // Sends the password Base64-encoded from its UTF-8 bytes with NO_WRAP, so no line breaks
        // are added. For example, "1234" is sent as "MTIzNA==".
        val req = VerifyWithdrawPwdReq(Base64.encodeToString(withdrawPWD.toByteArray(), Base64.NO_WRAP ))
        apiVerify.ApiVerifyWithdrawPWD(req).done { (first, data) ->
            first?.let {
                // SC1002 tells the fragment the password was wrong. SC1380 passes the server's
                // message to the fragment, which shows it and leaves the page. Both return true;
                // other codes return false.
                KuHelper.onApiStatusCode(it, fragment()) { errResp ->
                    when (StatusCode.getEnum(errResp.error.code)) {
                        StatusCode.SC1002 -> {
                            fragment()?.verifyWithdrawPWDWronging()
                            true
                        }
                        StatusCode.SC1380 -> {
                            fragment()?.showErrorMsgBackPage(errResp.Error.message)
                            true
                        }
                        else -> false
                    }
                }
            }
            // Only a data part reaches the success closure. A reply that carries only a status is
            // finished once the handler above has run.
            data?.let {
                runOnMainThreadInLifecycle(ContactInformationPresenterVerifyWithdrawPWDClosure1x2x1(this, it), session)
            }
        }.fail { e ->
            runOnMainThreadInLifecycle(ContactInformationPresenterVerifyWithdrawPWDClosure2x1(e, this), session)
        }
    }
}
