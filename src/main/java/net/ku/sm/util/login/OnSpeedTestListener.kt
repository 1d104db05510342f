/*
 * Callback fired after the member API speed test finishes.
 */
package net.ku.sm.util.login

interface OnSpeedTestListener {
    fun onMemberApiSpeedTestFinished()
}
