/*
 * Polls connectivity about every 3 seconds for 10 seconds and runs listener, then stops, once
 * connected. If still offline at the finish, it clears isDoAutoLogin. Every tick and the finish
 * reset hasCheck to false.
 */
package net.ku.ku.util

import android.os.CountDownTimer
import net.ku.ku.value.Config

class KuAppStateUtilNetWorkCheckClosure(private val listener: () -> Unit, private val kuAppStateUtilKt: KuAppStateUtilKt) :
    CountDownTimer(10000, 3000) {

    override fun onTick(millisUntilFinished: Long) {
        if (Config.isConnected()) {
            listener()
            cancel()
        }
        kuAppStateUtilKt.hasCheck = false
    }

    override fun onFinish() {
        if (Config.isConnected()) {
            listener()
        }
        else {
            kuAppStateUtilKt.isDoAutoLogin.set(false, "netWorkCheck B")
        }
        kuAppStateUtilKt.hasCheck = false
    }
}
