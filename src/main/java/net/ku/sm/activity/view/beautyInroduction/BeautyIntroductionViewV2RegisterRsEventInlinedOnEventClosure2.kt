/*
 * When invoked from a coroutine, registers the given AddInfo callback with the push repository's
 * wsRepo, so it receives events from its programWs connection.
 */
package net.ku.sm.activity.view.beautyInroduction

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddInfo

class BeautyIntroductionViewV2RegisterRsEventInlinedOnEventClosure2(private val push: Repo.RsPush) :
    suspend (CoroutineScope, Callback<*, AddInfo>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddInfo>) {

        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
