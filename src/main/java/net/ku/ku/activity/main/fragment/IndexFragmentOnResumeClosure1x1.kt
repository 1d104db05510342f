/*
 * Starts a repeating poll on the fragment's executor: it runs at once, then five minutes after
 * each run ends, asking the service for platform status and, when connected, asking the presenter
 * for entrance-type flags.
 */
package net.ku.ku.activity.main.fragment

import android.os.Message
import java.util.concurrent.TimeUnit
import net.ku.ku.service.newrs.KURs
import net.ku.ku.value.Config

internal class IndexFragmentOnResumeClosure1x1(private val fragment: IndexFragmentKt) : () -> Unit {
    override fun invoke() {
        // A stored future that is not cancelled means polling is already running, so calling this
        // on each resume never schedules a second poll.
        if (fragment.scheduledFutureForGameStatus != null && !fragment.scheduledFutureForGameStatus!!.isCancelled)
            return

        fragment.scheduledFutureForGameStatus = fragment.mExecutor.scheduleWithFixedDelay({
            try {
                fragment.mKURs.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_GET_PLATFORM_STATUS, null))

                if (Config.isConnected()) {
                    fragment.presenter.getPlatformEntranceTypeEnable()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }, 0, 5, TimeUnit.MINUTES)
    }
}
