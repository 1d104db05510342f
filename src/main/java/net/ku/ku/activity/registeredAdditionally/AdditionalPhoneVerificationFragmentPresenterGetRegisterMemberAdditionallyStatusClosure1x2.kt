/*
 * Applies a status result. If KuCache accepts it, the code caches the cell phone and passes the
 * data to the fragment; otherwise it reports a data error.
 */
package net.ku.ku.activity.registeredAdditionally

import androidx.core.util.Pair

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp

class AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure1x2(private val pair: Pair<ErrorResp?, DataResp<GetRegisterMemberAdditionallyStatusResp>?>,
                                   private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        // Throws NullPointerException if pair.second is null.
        if (KuCache.getInstance().setRegisterMemberAdditionallyStatus(pair.second!!.data))
        {
            KuCache.getInstance().tag().run {
                // The number is stored in the cache's tag map, keyed by the CellPhoneKey resource
                // id.
                put(R.string.CellPhoneKey, pair.second!!.data.cellPhone)
            }
            presenter.fragment()?.getRegisterMemberAdditionallyStatus(pair.second!!.data)
        }
        else
        {
            // A refused update calls getDataError with no ErrorResp.
            presenter.fragment()?.getDataError(null)
        }
    }
}
