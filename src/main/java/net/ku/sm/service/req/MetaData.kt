/*
 * Local context held in the transient SMWsAction.metaData field, so Gson leaves it out of the
 * request JSON.
 */
package net.ku.sm.service.req

import net.ku.sm.service.ProgramMode
import net.ku.sm.service.ProgramType
import net.ku.sm.service.UserLocatePage

data class MetaData(
    val userLocatePage: UserLocatePage,
    val programMode: ProgramMode,
    val programType: ProgramType,
    val roomId: String = ""
)
