/*
 * Stores the deposit-success Boolean in the KuCache tag store, keyed by the
 * ApiGetIsDepositSuccessed string resource id.
 */
package net.ku.ku.activity.main

import net.ku.ku.R
import net.ku.ku.data.api.response.DataResp

internal class IndexFragmentPresenterGetIsDepositSuccessedClosure1x2x1(private val resp: DataResp<Boolean>) : () -> Unit {
    override fun invoke() {
        KuCache.getInstance().tag().put(R.string.ApiGetIsDepositSuccessed, resp.data)
    }
}
