/*
 * Saves the version value from a response to shared preferences only when it differs from the
 * stored one. A null response or null value is ignored.
 */
package net.ku.sm.activity

import net.ku.sm.service.resp.VersionResp
import net.ku.sm.value.SMKey

internal object LiveActivityGetVersionClosure : (VersionResp?) -> Unit {
    override fun invoke(resp: VersionResp?) {
        val value = resp?.value ?: return

        if (SMKey.RsVersion.spString != value) {
            SMKey.RsVersion.put2Sp(value)
        }
    }
}
