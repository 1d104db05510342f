/*
 * Turns each host url into a candidate url, then either reuses a saved base url that is still
 * fresh or runs a speed test and reduces the winner to scheme, host and port. The chained setters
 * must be called before run(), which reads timeoutMillis, shortBlockKey, cacheKeepTime, mustReturn
 * and saveKey. saveKey links the two paths: the cache check reads its stored value and refresh
 * time, and a successful test writes both back.
 */
package net.ku.sm.util

import android.net.Uri
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.data.CdnMap
import net.ku.sm.value.SMKey
import net.ku.sm.value.SMShortBlock

/**
 * urlCallback gets each host url and returns the path segment appended to it to form that host's
 * candidate.
 */
class SpeedTestTask(private val hostList: List<CdnMap>, val urlCallback: (String) -> String) {

    /**
     * Passed unchanged to the speed test.
     */
    var timeoutMillis: Long = 30000L
        private set
    var shortBlockKey: SMShortBlock? = null
        private set
    // 要多久更新一次 (單位:ms), 如果設為0代表每次都要更新 預設永遠更新
    var cacheKeepTime: Long = 0L
        private set

    /**
     * Each setter returns this so the configuration can be chained before run().
     */
    fun timeoutMillis(timeoutMillis: Long): SpeedTestTask {
        this.timeoutMillis = timeoutMillis
        return this
    }

    var saveKey: SMKey? = null
        private set

    fun shortBlockKey(shortBlockKey: SMShortBlock): SpeedTestTask {
        this.shortBlockKey = shortBlockKey
        return this
    }

    fun saveKey(saveKey: SMKey): SpeedTestTask {
        this.saveKey = saveKey
        return this
    }

    /**
     * @param keepTime ms
     */
    fun cacheKeepTime(keepTime: Long): SpeedTestTask {
        this.cacheKeepTime = keepTime
        return this
    }

    /**
     * When set, a test with no winner falls back to a random candidate instead of resolving to
     * null.
     */
    var mustReturn = false
        private set

    fun mustReturn(mustReturn: Boolean): SpeedTestTask {
        this.mustReturn = mustReturn
        return this
    }

    /**
     * Stores the time under saveKey.value + "_RefreshTime"; does nothing without saveKey.
     */
    private fun refreshTime() {
        val saveKey = saveKey ?: return
        MxSharedPreferences
            .putSpLong(saveKey.value + "_RefreshTime", System.currentTimeMillis())
    }

    private fun getRefreshTime(): Long {
        // Gives 0 without saveKey, which run() treats as no stored refresh.
        val saveKey = saveKey ?: return 0
        return MxSharedPreferences.getSpLong(saveKey.value + "_RefreshTime")
    }

    fun run(): PromiseD<Result<String?>> {

        // Hosts whose parse or callback throws are logged and dropped, so urls can be shorter than
        // hostList or empty.
        val urls = hostList.mapNotNull {
            try {
                Uri.parse(it.url)
                        .buildUpon()
                        .appendPath(urlCallback(it.url))
                        .build().toString()
            } catch (e: Throwable) {
                SmApp.logger.warn("error parse url." + e.message)
                null
            }
        }

        // The cache is used only when saveKey is set, cacheKeepTime is positive, a refresh time
        // was stored, the saved url is still the base of a parsed url and has not aged past
        // cacheKeepTime.
        saveKey?.also { saveKey ->
            val saveSp = getRefreshTime()
            //cacheKeepTime:要多久更新一次 (單位:ms), 如果設為0代表每次都要更新 預設永遠更新
            if (cacheKeepTime > 0 && saveSp > 0) {

                val saveValue = saveKey.spString
                if (saveValue.isNotEmpty() && urls.any { it.startsWith("$saveValue/") } && System.currentTimeMillis() - saveSp <= cacheKeepTime) {
                    SmApp.logger.info("use cache url($saveValue)")
                    // This early return skips the speed test and leaves the stored refresh time as
                    // it was.
                    return PromiseD.of<String?> { saveValue }
                }
            }
        }

        return SpeedHelper.speedTest(urls, shortBlockKey, timeoutMillis).then {
            fastestUrl ->
            val isSame = fastestUrl != null
            var refreshCurrent = fastestUrl

            if (refreshCurrent == null) {
                if (mustReturn) {
                    // random() needs urls to be non-empty.
                    refreshCurrent = urls.random()
                } else {
                    // Without mustReturn, a test with no winner resolves to null.
                    return@then null
                }
            }
            val uri = Uri.parse(refreshCurrent)
            val builder = StringBuilder()
            builder.append(uri.scheme)
            builder.append("://")
            builder.append(uri.host)
            val port = uri.port
            if (port != -1) {
                builder.append(":").append(port)
            }
            // apply yields the built origin as the promise result after any save.
            builder.toString().apply {
                if (isSame) {
                    saveKey?.also {
                        it.put2Sp(this)
                        refreshTime()
                    }
                }
            }
        }
    }
}
