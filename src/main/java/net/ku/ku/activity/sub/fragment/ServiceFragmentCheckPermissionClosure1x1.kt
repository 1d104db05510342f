/*
 * After the permission is granted, reads the stored consumer hotline from shared preferences and
 * trims it. It opens the dialer with that number only if KuRegexUtil.validCellPhone accepts it.
 * Any exception is logged, and a refusal does nothing.
 */
package net.ku.ku.activity.sub.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri

import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

/* 客服Fragment 撥打電話權限監聽 */
class ServiceFragmentCheckPermissionClosure1x1 internal constructor(
        private val ctx : Context,
        private val fragment: ServiceFragment
): Permission.PermissionListener {
    override fun onGranted() {
        try {
            // The predicate trims spaces and all control characters below them from both ends.
            val consumerHotLine = MxSharedPreferences.getSpString(ctx, Key.ConsumerHotLine.toString()).trim { it <= ' ' }

            if (!KuRegexUtil.validCellPhone(consumerHotLine)) {
                return
            }

             // ACTION_DIAL only fills the dialer with the number; the user still places the call.
             val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", consumerHotLine, null))

            fragment.startActivity(intent)
        } catch(ex: Exception) {
            Constant.LOGGER.error("startCallPhone Error!:{}", ex)
        }
    }
    override fun onRefused() {}
}
