package net.ku.sm.data

import net.ku.sm.service.push.EventAction

internal class RepoRsPushOnEventCFunc2Closure(private val function:((Any?, EventAction) -> Unit)?) : (Any?, EventAction) -> Unit{
    override fun invoke(source: Any?, action: EventAction) {
        try {
            // Handler errors are logged and swallowed; a null handler does nothing.
            function?.invoke(source, action)
        }catch (e:Throwable){
            Repo.RsPush.logger.error(e.message.toString())
        }
    }
}
