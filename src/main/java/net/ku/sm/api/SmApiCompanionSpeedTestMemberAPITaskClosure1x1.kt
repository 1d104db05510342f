/*
 * Path selector that ignores its input and always returns /SpeedTest.ashx.
 */
package net.ku.sm.api

/**
 * 選取連結任務
 */
internal object SmApiCompanionSpeedTestMemberAPITaskClosure1x1 : (String) -> String {

    override fun invoke(it: String): String {
        return "/SpeedTest.ashx"
    }
}
