/*
 * Callbacks a login helper uses to report results and closing.
 */
package net.ku.sm.util.login

interface OnSmLoginListener {
    fun closeSM()
    fun loginSuccess(smInfo: SmInfo, loginDone:() -> Unit)
    fun loginFail(message: String)
    fun checkAndShowMessage()
}
