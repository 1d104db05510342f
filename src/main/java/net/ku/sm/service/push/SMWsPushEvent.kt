/*
 * Wraps an EventAction with a sequence number and builds it from an action name. Both fetch
 * methods look the name up in EventAction.children and create a fresh instance reflectively. They
 * return null when the name is unknown, and also when construction throws, after logging the
 * error.
 */
package net.ku.sm.service.push

import net.ku.sm.service.MxWs
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SMWsPushEvent(val action: EventAction, val sn: Long = 0) {

    companion object {
        fun fetch(cAction: MxWs.CAction): SMWsPushEvent? {
            return if (EventAction.children.containsKey(cAction.action)) {
                try {
                    val action: EventAction? = EventAction.children[cAction.action]?.getConstructor()?.newInstance()

                    action?.orgString = cAction.orgString
                    // A missing sn becomes -1 for both orgSn and the wrapper's sn.
                    action?.orgSn = cAction.sn ?: -1

                    action?.let { SMWsPushEvent(it, cAction.sn ?: -1) }
                } catch (t: Throwable) {
                    SMWsPushEvent.logger.error("error", t)
                    null
                }
            } else {
                null
            }
        }

        /**
         * Unlike the other fetch, this one leaves orgSn at -1 and orgString null.
         */
        fun fetch(actionName: String, useSn: Long): SMWsPushEvent? {
            return if (EventAction.children.containsKey(actionName)) {
                try {
                    val action: EventAction? = EventAction.children[actionName]?.getConstructor()?.newInstance()

                    val sn: Long = useSn
                    action?.let { SMWsPushEvent(it, sn) }
                } catch (t: Throwable) {
                    SMWsPushEvent.logger.error("error", t)
                    null
                }
            } else {
                null
            }
        }

        val logger: Logger = LoggerFactory.getLogger(this::class.java)
    }

    /**
     * Fully qualified JVM name of the wrapped action's class.
     */
    fun pushEventClz(): String = action::class.java.name
}
