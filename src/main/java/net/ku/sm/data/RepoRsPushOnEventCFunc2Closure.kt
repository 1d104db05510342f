/*
 * Wraps an optional receiver-style handler, invoking it with source as receiver, logging any
 * thrown Throwable's message instead of rethrowing.
 */
package net.ku.sm.data

import net.ku.sm.service.push.EventAction

class RepoRsPushOnEventCFunc2Closure<T, K>(private val function: (T.(K) -> Unit)?) : (T, K) -> Unit {
    override fun invoke(source: T, action: K) {
        try {
            function?.invoke(source, action)
        }catch (e:Throwable){
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
