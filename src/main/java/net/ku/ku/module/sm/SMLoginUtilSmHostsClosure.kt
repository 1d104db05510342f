/*
 * Builds an SmHosts value from a remote URL-list response, with a fallback chain for both its host
 * entries and its patch CDN list. Hosts come from the response, then the cached internal file,
 * then the bundled asset, then an empty SmHosts; hosts from the response are also written to that
 * cache. The CDN map comes from the response's downAPIv2, then the cache file, then the asset. Any
 * parse failure is logged as a warning and treated as absent, and the merged result is passed to
 * the callback.
 */
package net.ku.ku.module.sm

import com.google.gson.reflect.TypeToken
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.newrs.response.YourUrlListResp
import net.ku.ku.service.newrs.KRsListener
import net.ku.ku.util.MxIOKt
import net.ku.ku.value.FileName
import net.ku.sm.SmApp
import net.ku.sm.data.CdnMap
import net.ku.sm.data.SmHosts
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

class SMLoginUtilSmHostsClosure(
    private val callback: (SmHosts) -> Unit
) : KRsListener {
    override fun onResponse(string: String) {
        val fileName = FileName.SmHosts.toString()

        // Unparseable input leaves resp null, so both sections below go straight to their
        // fallbacks.
        val resp = runCatching {
            gson.fromJson<YourUrlListResp>(
                toValidJson(string, true),
                object : TypeToken<YourUrlListResp>() {}.type
            )
        }.onFailure {
            SmApp.logger.warn(it.message.toString())
        }.getOrNull()

        // The received hosts are cached to the internal file
        val receivedHosts = resp?.smHosts?.also { hosts ->
            runCatching {
                gson.toJson(hosts)
            }.onFailure {
                SmApp.logger.warn(it.message.toString())
            }.getOrDefault("").let { MxIOKt.writeInternalFileBySafe(fileName, it) }
        }

        val resolvedHosts = receivedHosts ?: MxIOKt.readInternalFileBySafe(fileName).let {
            runCatching {
                gson.fromJson<SmHosts>(toValidJson(it, true), object : TypeToken<SmHosts>() {}.type)
            }.onFailure {
                SmApp.logger.warn(it.message.toString())
            }.getOrNull() ?: MxIOKt.readAssets(fileName).let {
                runCatching {
                    gson.fromJson<SmHosts>(toValidJson(it, true), object : TypeToken<SmHosts>() {}.type)
                }.onFailure {
                    SmApp.logger.warn(it.message.toString())
                }.getOrNull()
            } ?: SmHosts()
        }

        //{[cdn, address] ...}
        val patchCdnFileName = FileName.PatchCdnList.toString()

        // An empty downAPIv2 list counts as absent and sends resolution to the fallbacks.
        val apiV2Map = resp?.downAPIv2?.takeIf {
            it.isNotEmpty()
        }?.let {
            val cdnProto = AppApplication.applicationContext.getString(R.string.cdn_protocol)
            HashMap<String, String>().apply {
                it.forEach { item ->
                    item.entries.forEach {
                        // Each entry is inverted: its trimmed value, prefixed with the
                        // cdn_protocol string, becomes the key and its trimmed key the value, so
                        // {"a": " x "} gives cdn_protocol + "x" -> "a"; a repeated value
                        // overwrites the earlier entry.
                        put(cdnProto + it.value.trim { c -> c <= ' ' }, it.key.trim { c -> c <= ' ' })
                    }
                }
            }
        }

        // Unlike hosts, fresh CDN maps are never written to patchCdnFileName here; only existing
        // cache or asset is read.
        val resolvedApiV2Map = apiV2Map ?: MxIOKt.readInternalFileBySafe(patchCdnFileName).let {
            runCatching {
                gson.fromJson<Map<String, String>>(
                    toValidJson(it, true),
                    object : TypeToken<Map<String, String>>() {}.type
                )
            }.onFailure {
                SmApp.logger.warn(it.message.toString())
            }.getOrNull() ?: MxIOKt.readAssets(patchCdnFileName).let {
                runCatching {
                    gson.fromJson<Map<String, String>>(
                        toValidJson(it, true),
                        object : TypeToken<Map<String, String>>() {}.type
                    )
                }.onFailure {
                    SmApp.logger.warn(it.message.toString())
                }.getOrNull()
            }
        }

        // CdnMap takes the map value first and the key second; with no map from any source the
        // list is empty.
        val patchCdnList = resolvedApiV2Map?.entries?.map { CdnMap(it.value, it.key) } ?: listOf()

        // Only the five host fields come from resolvedHosts; the CDN list is always the one built
        // above.
        SmHosts(
            resolvedHosts.programRS, resolvedHosts.chatRS, resolvedHosts.appAPI, resolvedHosts.imgAPI, resolvedHosts.memberAPI, patchCdnList
        ).also(callback)
    }
}
