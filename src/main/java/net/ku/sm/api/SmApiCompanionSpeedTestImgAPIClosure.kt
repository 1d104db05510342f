/*
 * Speed-tests every cached imgAPI host and saves the result under ImgUrl. It returns the chosen
 * host, or null when the list is empty or the test fails.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.SpeedTestTask
import net.ku.sm.value.SMKey

/**
 * 取得可用IMG網址
 */
internal class SmApiCompanionSpeedTestImgAPIClosure : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val imgApiList = SmCache.smHosts().imgAPI

        if (imgApiList.isEmpty()) {
            SmApp.logger.error("imgApi host is empty!")
            return null
        }

        // The probe path depends on the host. A URL starting with http or https followed by mimg
        // gets SpeedTest.php. Every other host gets SpeedTest.ashx, in both cases without a
        // leading slash.
        val speedTestImgApi = SpeedTestTask(
            hostList = imgApiList,
            urlCallback = { url ->
                if (url.startsWith("https://mimg") || url.startsWith("http://mimg"))
                    "SpeedTest.php"
                else
                    "SpeedTest.ashx"
            }
        )
            .saveKey(SMKey.ImgUrl)
            .run().await().getOrNull()

        SmApp.logger.info("imgApi $speedTestImgApi")
        return speedTestImgApi
    }
}
