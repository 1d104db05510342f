/*
 * Speed-tests every cached appAPI host against /api/SpeedTest, configured with the ApiUrl save key
 * and the ApiUrlShortBan block. It returns the chosen host, or null if the host list is empty or
 * the test gives no result.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.SpeedTestTask
import net.ku.sm.value.SMKey
import net.ku.sm.value.SMShortBlock

/**
 * 取得可用網址
 */
internal class SmApiCompanionSpeedTestClosure : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val apiUrlList = SmCache.smHosts().appAPI

        if (apiUrlList.isEmpty()) {
            SmApp.logger.error("appApi host is empty!")
            return null
        }

        val speedTestApiUrl = SpeedTestTask(
            hostList = apiUrlList,
            urlCallback = { "/api/SpeedTest" },
        )
            .saveKey(SMKey.ApiUrl)
            .shortBlockKey(SMShortBlock.ApiUrlShortBan)
            .run().await().getOrNull()

        SmApp.logger.info("ApiUrl $speedTestApiUrl")
        return speedTestApiUrl
    }
}
