/*
 * Keeps per-category maps from a URL key to the time it was blocked, stored as JSON in shared
 * preferences under the entry's value. updateShortBlock(url) reads the map, stamps the URL with
 * the current time and writes the map back. getShortBlockMap reads the map and, given a positive
 * window, drops expired entries and saves the pruned map. JSON that cannot be parsed is logged and
 * treated as an empty map.
 */
package net.ku.sm.value

import com.google.gson.reflect.TypeToken
import net.ku.sm.SmApp
import net.ku.sm.util.MxSharedPreferences
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

enum class SMShortBlock(
    val value: String
) {
    ApiUrlShortBan("ApiUrlShortBan"),
    PWsShortBan("PWsShortBan"),
    CWsShortBan("CWsShortBan");


    fun getShortBlockMap(blockMs: Long?): Map<String, Long> {
        var result : Map<String, Long>?
        val shortBlock = MxSharedPreferences.getSpString(value)
        try {
            result = gson.fromJson(toValidJson(shortBlock, true), object : TypeToken<Map<String, Long>>() {}.type)
        } catch (e: Throwable) {
            result = null
            SmApp.logger.warn(e.message.toString())
        }
        // Without a positive blockMs, the whole stored map is returned and nothing is written
        // back.
        result = result ?: mutableMapOf()
        // keep only entries still inside the block window and persist the filtered map
        if (blockMs != null && blockMs > 0) {
            val now = System.currentTimeMillis()
            val filterApiUrlBanMap = mutableMapOf<String, Long>()
            // With blockMs of 60000, an entry stamped 59 seconds ago is kept and one stamped 60
            // seconds ago is dropped.
            result.forEach { (key, value) ->
                if (now - value < blockMs) {
                    filterApiUrlBanMap[key] = value
                }
            }
            updateShortBlock(filterApiUrlBanMap)
            result = filterApiUrlBanMap
        }
        return result
    }


    fun updateShortBlock(url: String){

        if(url.isEmpty()){
            return
        }
        val shortBlock = MxSharedPreferences.getSpString(value)
        var result: Map<String, Long>?
        try {
            result = gson.fromJson(toValidJson(shortBlock, true), object : TypeToken<Map<String, Long>>() {}.type)
        } catch (e: Throwable) {
            result = null
            SmApp.logger.warn(e.message.toString())
        }
        // Stamping a URL that is already present replaces its time, which restarts its block
        // window.
        result = result ?: mutableMapOf()

        (result as MutableMap<String, Long>)[url] = System.currentTimeMillis()
        updateShortBlock(result)
    }

    fun updateShortBlock(map: Map<String, Long>){
        var json = ""
        try {
            json = gson.toJson(map)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
        }
        MxSharedPreferences.putSpString(value, json)
    }
}
