/*
 * Routes an account-existence check result to the fragment by event: 0 goes to the IP-limit
 * variant and 1 to the plain existence handler, both with the requested account ID.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.request.VerifyAccountIDIsExistReq
import net.ku.ku.data.api.response.VerifyAccountIDIsExistResp

internal class MemberRegisterFragmentPresenterVerifyAccountIDIsExistClosure1x1x1(private val event : Int
                                          , private val presenter: MemberRegisterFragmentPresenter
                                          , private val resp: VerifyAccountIDIsExistResp
                                          , private val req: VerifyAccountIDIsExistReq
) : () -> Unit {

    override fun invoke() {

        // Any other event value matches no branch, so nothing happens.
        when(event){
            0 -> {
                presenter.fragment()?.verifyAccountIDIsExistIsOverIpLimit(resp, req.accountID)
            }
            1 -> {
                presenter.fragment()?.verifyAccountIDIsExist(resp, req.accountID)
            }
        }


    }
}
