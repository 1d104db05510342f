/*
 * Suspending callback that registers the AddHall callback it receives by passing it, together with
 * wsRepo.programWs, to wsRepo.onEvent on the held RsPush.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.AddHall

class BeautyViewRegisteredEventInlinedOnEventClosure2(private val push: Repo.RsPush) :
	suspend (CoroutineScope, Callback<*, AddHall>) -> Unit {
	override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, AddHall>) {
		push.wsRepo.onEvent(push.wsRepo.programWs, callback)
	}
}
