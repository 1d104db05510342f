/*
 * Singleton function object that maps every String key to 0; the key is never read.
 */
package net.ku.ku.activity.memberRegister.fragment

internal object NewMemberRegisterFragmentSendCaptchaTimesMapClosure : (String) -> Int {
    override fun invoke(key: String): Int {
        return 0
    }
}
