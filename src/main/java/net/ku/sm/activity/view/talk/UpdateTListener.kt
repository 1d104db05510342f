/*
 * Callbacks for chat updates: new chat lists, a talk state value, and ban or unban events.
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.bean.Chat
import net.ku.sm.service.resp.UpdateTEvent

interface UpdateTListener {
    fun update(data: List<Chat>)
    fun talk(istalk: Int)
    fun unBan(updateTEvent: UpdateTEvent)
    fun ban(updateTEvent: UpdateTEvent)
}
