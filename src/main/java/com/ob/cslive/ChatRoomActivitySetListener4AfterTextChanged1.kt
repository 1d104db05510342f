/*
 * Timer task that, when run, sends the captured editable's current text through the activity as a
 * typing message.
 */
package com.ob.cslive

import android.text.Editable
import android.util.Log

import java.util.TimerTask

class ChatRoomActivitySetListener4AfterTextChanged1(private val activity: ChatRoomActivity, private val s: Editable?) : TimerTask() {
    override fun run() {
        Log.v(activity.TAG, "aaa")
        activity.SendTypingMessage(s.toString())
    }
}
