/*
 * Speed-tests every cached downloadAPI host by fetching a fixed image path and returns the chosen
 * host. It returns null if the list is empty or the test gives no result.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.SpeedTestTask
import net.ku.sm.value.SMKey

/**
 * 取得可用DOWN網址
 */
internal class SmApiCompanionSpeedTestDownAPIClosure(
    private val cacheKeepTime: Long
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val downloadApiList = SmCache.smHosts().downloadAPI

        if (downloadApiList.isEmpty()) {
            SmApp.logger.error("downloadApi host is empty!")
            return null
        }

        // Unlike the general API test, this one passes the caller's cacheKeepTime and sets no
        // short-block key.
        val speedTestDownApi = SpeedTestTask(
            hostList = downloadApiList,
            urlCallback = { "/content/images/200k.png" }
        )
            .saveKey(SMKey.DownApiUrl)
            .cacheKeepTime(cacheKeepTime)
            .run().await().getOrNull()

        SmApp.logger.info("downloadApi $speedTestDownApi")
        return speedTestDownApi
    }
}
