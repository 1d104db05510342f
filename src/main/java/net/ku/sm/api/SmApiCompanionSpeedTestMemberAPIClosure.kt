package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.SpeedTestTask
import net.ku.sm.value.SMKey

/**
 * Speed-tests the member API hosts, saves the fastest one and returns it (null when none is available).
 */
internal class SmApiCompanionSpeedTestMemberAPIClosure : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        val hosts = SmCache.smHosts().memberAPI
        // An empty host list skips the speed test entirely, so no saved URL is overwritten and the
        // caller gets null.
        return if (hosts.isNotEmpty()) {
            // The winner is stored under MemberApiUrl before being returned; a failed test yields
            // null via getOrNull instead of throwing.
            SpeedTestTask(hosts, SmApiCompanionSpeedTestMemberAPITaskClosure1x1)
                .saveKey(SMKey.MemberApiUrl)
                .run()
                .await()
                .getOrNull().also {
                    SmApp.logger.info("memberApi $it")
                }
        } else {
            SmApp.logger.error("memberApi host is empty!")
            null
        }
    }
}
