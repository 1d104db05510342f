/*
 * Turns the app's version-check replies into at most one update dialog per helper instance.
 * check() compares a stored version code with the build's VERSION_CODE and, when the stored one is
 * higher, asks the KURs service for version data through send(). The service's reply comes back as
 * a Message to parse(), which retries after a failure or else vets the reply and hands it to
 * show(). show() consumes the one-shot showAllowed gate and, from the dialog, opens
 * NewUpgradeActivity and finishes the current activity.
 */
package net.ku.ku.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import net.ku.ku.AppApplication
import net.ku.ku.BuildConfig
import net.ku.ku.R
import net.ku.ku.activity.maintain.MaintainActivityKt
import net.ku.ku.activity.update.NewUpgradeActivity
import net.ku.ku.data.bean.ReleaseInfo
import net.ku.ku.data.newrs.response.UpgradeVersionResp
import net.ku.ku.dialog.UpdateVersionDialog
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.MxSharedPreferences.getSpString
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import java.util.concurrent.atomic.AtomicBoolean

class ReleaseHelper {
    /**
     * Only send() uses this service instance, to post version requests.
     */
    private val kuService = KURs.getInstance(AppApplication.applicationContext)
    /**
     * Starts true; the first getAndSet() turns it false and nothing here sets it back, so only the
     * first show() call on an instance goes on to the dialog.
     */
    private val showAllowed: AtomicBoolean = AtomicBoolean(true)

    fun parse(msg: Message) {
        // Messages with any other what code are not version replies and are ignored.
        if (msg.what != KURs.KU_ACTION_START_VERSION) return
        if (msg.arg1 == KURs.KU_ACTION_FAIL) {
            // Each failure reply schedules another request 5000 ms later, so repeated failures
            // keep retrying at that interval.
            send(5000)
        } else {
            // A reply whose obj is not an UpgradeVersionResp is dropped without retrying.
            val resp = msg.obj as? UpgradeVersionResp ?: return
            val i = resp.`val`.toIntBySafe()
            // Text that does not parse becomes -1 and is rejected here along with 0 and anything
            // above 2; for example "3" returns, while "1" or "2" goes on and is passed to
            // ReleaseInfo.
            if (i !in 1..2) return
            resp.version?.let {
                // A reported version at or below VERSION_CODE shows nothing; a null version still
                // prompts, passing 0 to the dialog.
                if (it > BuildConfig.VERSION_CODE) {
                    ReleaseInfo(i, resp.link, resp.getrKey()).apply {
                        show(this, it)
                    }
                }
            } ?: run {
                ReleaseInfo(i, resp.link, resp.getrKey()).apply {
                    show(this, 0)
                }
            }
        }
    }

    fun check() {
        // Text that does not parse gives -1, which is never above VERSION_CODE, so no request is
        // sent; a stored 120 against a build of 100 sends one at once.
        getSpString(AppApplication.applicationContext,
                Key.VersionCode.toString()).toIntBySafe().let {
            if (it > BuildConfig.VERSION_CODE) {
                send(0)
            }
        }
    }

    private fun send(delayMillis: Long) {
        // The request is posted on the main-thread handler and carries only the version action
        // code, no payload.
        KuHelper.mainThreadHandler.postDelayed({
            kuService.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_START_VERSION))
        }, delayMillis)
    }

    private fun show(info: ReleaseInfo, ver: Int) {
        // The gate is taken first, so every later exit in this method still leaves it closed for
        // this instance.
        if (!getAndSet()) return
        Constant.LOGGER.debug("currentActivity : " + AppApplication.currentActivity().get())
        // No dialog over the maintenance screen; because the gate is already closed, this instance
        // will not show one later either.
        if(AppApplication.currentActivity().get() is MaintainActivityKt) return

        val activity = AppApplication.currentActivity().get() ?: return
        // The dialog's callback puts info in a Bundle under the ReleaseInfo key, starts
        // NewUpgradeActivity with a fade, then finishes the current activity;
        // overridePendingTransition has to come right after startActivity to apply to that switch.
        UpdateVersionDialog(activity, ver) {
            Bundle().apply bundle@{
                putParcelable(Key.ReleaseInfo.toString(), info)
                Intent().apply {
                    setClass(activity, NewUpgradeActivity::class.java)
                    putExtras(this@bundle)
                    activity.startActivity(this)
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
                    activity.finish()
                }
            }
        }.show()
    }


    /**
     * Returns true only on the first call for this instance; any exception counts as not allowed.
     */
    fun getAndSet(): Boolean = try {
        showAllowed.getAndSet(false)
    } catch (e: Throwable) {
        false
    }


    /**
     * Any text that does not parse as an int returns default, -1 unless a caller passes another
     * value.
     */
    private fun String.toIntBySafe(default: Int = -1): Int = try {
        Integer.parseInt(this)
    } catch (e: Throwable) {
        default
    }
}
