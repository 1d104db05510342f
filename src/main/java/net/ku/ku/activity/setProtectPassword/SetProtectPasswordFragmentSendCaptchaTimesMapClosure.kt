/*
 * Maps every string to 0, whatever its content.
 */
package net.ku.ku.activity.setProtectPassword

object SetProtectPasswordFragmentSendCaptchaTimesMapClosure : (String) -> Int {

    override fun invoke(it: String): Int {
        return 0
    }

}
