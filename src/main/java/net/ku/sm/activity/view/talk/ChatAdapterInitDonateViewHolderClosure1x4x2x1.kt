/*
 * Asks the adapter to refresh the row for chat, queued through view.post so it runs later on the
 * UI thread.
 */
package net.ku.sm.activity.view.talk

import android.widget.TextView
import net.ku.sm.data.bean.Chat

internal class ChatAdapterInitDonateViewHolderClosure1x4x2x1(
    private val view: TextView,
    private val adapter: ChatAdapter,
    private val chat: Chat
) : () -> Unit {
    override fun invoke() {
        view.post {
            // It runs only after the current call has returned.
            adapter.checkAndNotifyItemChanged(chat)
        }
    }
}
