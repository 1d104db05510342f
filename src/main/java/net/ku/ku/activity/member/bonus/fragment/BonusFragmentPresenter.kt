/*
 * Fetches one page of bonus records, ten per page, for a date range and routes the reply to
 * BonusFragment. Status codes go to KuHelper. A body is passed to updateBonusList on the main
 * thread, tied to the session read before the call. Failures go to onTaskFailure.
 */
package net.ku.ku.activity.member.bonus.fragment

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.BonusReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/*
  彩金Presenter
 */
class BonusFragmentPresenter(fragment: BonusFragment) : FragmentPresenter<BonusFragment>(fragment) {
    // apis
    private val apiMemberBonusRecords = BasePresenter.ApiMemberBonusRecords(BaseModel())


    // 取得彩金
    fun getMemberBonusRecords(StartTime: String, EndTime: String, pageNumber: Int) {
        val req = BonusReq(StartTime, EndTime, pageNumber, 10)
        // Read before the call, so the main-thread update is bound to the session in effect when
        // the request was made.
        val session = wrapper.session
        apiMemberBonusRecords.ApiGetMemberBalanceSummaryChangeRecord(req)
                .done {
                    val fragment = fragment() ?: return@done
                    it.first?.let { KuHelper.onApiStatusCode(it, fragment) }
                    it.second?.let {
                        runOnMainThreadInLifecycle({
                            // StartTime is passed back so the fragment can discard the reply if
                            // the week changed in the meantime.
                            fragment.updateBonusList(it.data, StartTime)
                        }, session)
                    }
                }
                .fail {
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberBalanceSummaryChangeRecord, it, fragment())
                }
    }
}
