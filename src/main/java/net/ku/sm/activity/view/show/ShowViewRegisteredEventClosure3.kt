/*
 * Handler for DelHall events that ignores every hall it receives.
 */
package net.ku.sm.activity.view.show

import net.ku.sm.service.push.DelHall

internal object ShowViewRegisteredEventClosure3: (DelHall) -> Unit {
    override fun invoke(hall: DelHall) {
        //EMPTY
    }
}
