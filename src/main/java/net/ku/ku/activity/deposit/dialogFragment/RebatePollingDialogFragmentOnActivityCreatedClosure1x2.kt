package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp

// Stores the upload setting on the fragment; a missing response disables uploading
internal class RebatePollingDialogFragmentOnActivityCreatedClosure1x2(private val fragment: RebatePollingDialogFragment) :
    (GetTransactionRecordUploadSettingResp?) -> Unit {
    override fun invoke(resp: GetTransactionRecordUploadSettingResp?) {
        // A null response leaves uploading closed rather than failing.
        fragment.isUploadOpen = resp != null && resp.isOpen
        // Without a response the limit is zero, matching the closed upload state.
        fragment.uploadCount = resp?.limitCount ?: 0
    }
}
