/*
 * Keeps objects in memory under string keys, either in an evictable LruCache or in a plain map
 * that holds them until removed or cleared. Int keys are converted to their string form, and
 * CacheTag adds a "tag#" prefix to each key. get and remove first ask cacheWhere which store owns
 * a key, so both stores share one key space. Every value is wrapped in a CacheObj that records
 * when it was created.
 */
package net.ku.sm.util

import android.util.LruCache
import org.slf4j.LoggerFactory

/**
 * 交給使用 LruCache 的 memory cache 達到快取 object 的功能
 */
open class MxCache {
	companion object {
		private val logger = LoggerFactory.getLogger(this::class.java)
	}
	
	/**
	 * maxMemory is in KB, so a 256 MB heap limit gives 262144 here and cacheSize 32768.
	 */
	private val maxMemory  = (Runtime.getRuntime().maxMemory() / 1024).toInt()
	private val cacheSize  = maxMemory / 8
	private val mMemoryCache: LruCache<String, CacheObj<*>> = LruCache(cacheSize)
	/**
	 * Entries here are never evicted by the LruCache limit; only remove or clear drops them.
	 */
	private val holdMap = mutableMapOf<String, CacheObj<*>>()
	
	private var cacheTag: CacheTag? = null
	
	fun build(): LruCache<String, CacheObj<*>> {
		return LruCache(cacheSize)
	}
	
	fun tag(tagName: String): CacheTag {
		return if (cacheTag != null && cacheTag!!.tagName == tagName) {
			cacheTag!!
		} else synchronized(this) {
			cacheTag ?: CacheTag(this, tagName)
		}
	}
	
	/**
	 * 將新的資料物件放入快取
	 */
	fun <T> put(key: String, obj: T, cacheType: CacheType = CacheType.MemoryCache): CacheObj<T> {
		val cacheObj = CacheObj(obj, System.currentTimeMillis())
		// The same key can exist in both stores; later reads and removes act only on the holdMap
		// copy while it exists.
		when (cacheType) {
			CacheType.MemoryCache -> {
				mMemoryCache.put(key, cacheObj)
			}
			CacheType.MemoryStrongRef -> {
				holdMap.put(key, cacheObj)
			}
		}
		
		return cacheObj
	}
	
	fun <T> put(key: Int, obj: T, cacheType: CacheType = CacheType.MemoryCache): CacheObj<T> {
		return put(key.toString(), obj, cacheType)
	}
	
	/**
	 * 從快取清除資料
	 */
	fun remove(key: String) {
		// A key held in holdMap is removed only from there, leaving any LruCache entry with the
		// same key in place.
		val type = cacheWhere(key)
		when (type) {
			CacheType.MemoryCache -> {
				mMemoryCache.remove(key)
			}
			CacheType.MemoryStrongRef -> {
				holdMap.remove(key)
			}
		}
	}
	
	fun remove(key: Int) {
		remove(key.toString())
	}
	
	/**
	 * 從快取取得資料
	 */
	fun get(key: String): CacheObj<Any?> {
		var result: CacheObj<*>? = null
		try {
			val type = cacheWhere(key)
			when (type) {
				CacheType.MemoryCache -> {
					// LruCache.get also marks the entry as most recently used, which delays its
					// eviction.
					result = mMemoryCache[key]
				}
				CacheType.MemoryStrongRef -> {
					result = holdMap[key]
				}
			}
			if (result != null) {
				@Suppress("UNCHECKED_CAST")
				return result as CacheObj<Any?>
			}
		} catch (t: Throwable) {
			logger.warn("cache class cast error.", t)
		}
		// A miss never returns null: it returns an empty CacheObj, so callers must check hasObj.
		return CacheObj(null, System.currentTimeMillis())
	}
	
	fun get(key: Int): CacheObj<Any?> {
		return get(key.toString())
	}
	
	fun isCacheExist(key: Int): Boolean {
		return isCacheExist(key.toString())
	}
	
	fun isCacheExist(key: String): Boolean {
		// A stored null value counts as absent, and the check goes through get, so it also
		// refreshes the entry's LRU order.
		return this.get(key).hasObj()
	}
	
	/**
	 * 清除所有快取資料
	 */
	open fun clear() {
		mMemoryCache.evictAll()
		holdMap.clear()
	}
	
	/**
	 * 來源確認
	 */
	internal fun cacheWhere(key: String): CacheType {
		// holdMap is checked first; any key missing from it is looked up in the LruCache, even if
		// it is absent there too.
		return if (holdMap.containsKey(key)) CacheType.MemoryStrongRef else CacheType.MemoryCache
	}
	
	/**
	 * Tag "user" with key 5 maps to "user#5"; an empty tag leaves keys unchanged. Puts through a
	 * tag always use the LruCache store.
	 */
	class CacheTag internal constructor(private val tsCache: MxCache, val tagName: String) {
		
		fun appendTagName(key: Int): String {
			return if (tagName.isEmpty()) key.toString()
			else tagName + '#' + key.toString()
		}
		
		fun appendTagName(key: String): String {
			return if (tagName.isEmpty()) key
			else tagName + '#' + key
		}
		
		fun <T> put(key: String, obj: T): CacheObj<T> {
			return tsCache.put(appendTagName(key), obj)
		}
		
		fun <T> put(key: Int, obj: T): CacheObj<T> {
			return tsCache.put(appendTagName(key), obj)
		}
		
		fun get(key: String): CacheObj<Any?> {
			return tsCache.get(appendTagName(key))
		}
		
		fun get(key: Int): CacheObj<Any?> {
			return tsCache.get(appendTagName(key))
		}
		
		fun isCacheExist(key: String): Boolean {
			return tsCache.isCacheExist(appendTagName(key))
		}
	}
	
	/**
	 * updateTime is the creation time in epoch milliseconds, even for the empty result of a miss.
	 */
	class CacheObj<T> constructor(val obj: T?, val updateTime: Long) {
		fun hasObj(): Boolean {
			return obj != null
		}
	}
	
	enum class CacheType {
		MemoryCache, MemoryStrongRef
	}
	
}
