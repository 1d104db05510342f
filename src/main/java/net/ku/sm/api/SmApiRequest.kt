/*
 * Describes one API call by its command, content, cache strategy and cache lifetime, and derives
 * cache keys from it. Builder holds the strategy, which defaults to CACHE, and the lifetime, which
 * defaults to 1000 ms. Its post method builds the request and passes it to
 * BaseModel.instance.apiExecute.
 */
package net.ku.sm.api

import kotlin.annotation.AnnotationRetention

import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.data.SmCache
import net.ku.sm.value.SMApiCMD

data class SmApiRequest(
    val cmd: String,
    val content: Any?,
    var strategy: Int,
    val cacheExpireMilliSec: Long,
) {

    companion object {
        private const val CACHEEXPIREMILLISEC: Long = 1000L
    }

    /**
     * Set once at construction and declared in the body, so equals and copy ignore it.
     */
    val requestTime = System.currentTimeMillis()
    fun keyVal(): String {
        // MD5 of the command, the session id (empty without an account) and the content's string
        // form, so the same call under another session gets another key.
        return KeyStoreHelper.toMD5(cmd + (SmCache.accountInfo?.sid ?: "") + content)
    }

    fun reqKeyVal(): String {
        return "REQTIIME_${keyVal()}"
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Strategy {
        companion object {
            const val NOCACHE = 100
            const val CACHE = 200
            const val NOCACHE_delyWithPreRequest = 300
        }
    }

    class Builder() {

        @Strategy
        var strategy = Strategy.CACHE

        var cacheMilliSec: Long = CACHEEXPIREMILLISEC
        fun strategy(strategy: Int): Builder {
            this.strategy = strategy
            return this
        }

        fun cacheTime(cacheTime: Long): Builder {
            this.cacheMilliSec = cacheTime
            return this
        }

        fun post(cmd: SMApiCMD, any: Any?): ApiResponse<String> {
            return BaseModel.instance.apiExecute(SmApiRequest(cmd.cmd, any, strategy, cacheMilliSec))
        }


    }


}
