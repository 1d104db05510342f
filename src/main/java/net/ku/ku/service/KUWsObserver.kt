/*
 * Answers foreground and background queries by asking AppStateObserver; the two results are always
 * opposite.
 */
package net.ku.ku.service

import net.ku.ku.module.common.appstate.AppStateObserver

object KUWsObserver {
    fun inForeground(): Boolean {
        return AppStateObserver.isApplicationInForeground()
    }

    fun inBackground(): Boolean {
        return !AppStateObserver.isApplicationInForeground()
    }
}
