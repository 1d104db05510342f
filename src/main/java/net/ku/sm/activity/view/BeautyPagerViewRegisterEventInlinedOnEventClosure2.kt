/*
 * Suspend callback that registers the given UpdateHot callback on the push repository's program
 * websocket, so hot-list updates reach it.
 */
package net.ku.sm.activity.view

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.push.UpdateHot

class BeautyPagerViewRegisterEventInlinedOnEventClosure2(
    private val push: Repo.RsPush,
) : suspend (CoroutineScope, Callback<*, UpdateHot>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, UpdateHot>) {
        // The scope parameter is ignored; only push.wsRepo is used.
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
