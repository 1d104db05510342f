package net.ku.ku.module.common.cache

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import net.ku.ku.module.common.ComAAR
import net.ku.ku.module.common.util.common.Callback

/**
 * Text entries kept as files under cacheDir/<name>, one file a key. A change of version empties
 * the folder. One instance a name, so all writers of a name share its lock.
 */
class CacheManager private constructor(context: Context, name: String, version: Int) {

    private val dir = File(context.cacheDir, name)

    init {
        val versionFile = File(dir, VERSION_FILE)
        val stored = if (versionFile.exists()) versionFile.readText().trim() else null
        if (stored != version.toString()) {
            dir.deleteRecursively()
            dir.mkdirs()
            versionFile.writeText(version.toString())
        }
    }

    /**
     * Stores value under key, after what it held when append is true; callback gets the file, or
     * the error.
     */
    @Synchronized
    fun write(key: String, value: String, append: Boolean, callback: Callback<File, Exception>?) {
        val file = File(dir, key)
        try {
            dir.mkdirs()
            FileOutputStream(file, append).use { it.write(value.toByteArray(Charsets.UTF_8)) }
            callback?.onResult(file)
        } catch (e: Exception) {
            ComAAR.logger.error("CacheManager write {} error.", key, e)
            callback?.onError(e)
        }
    }

    /** The file of key, or null when nothing is stored. */
    @Synchronized
    fun get(key: String): File? = File(dir, key).takeIf { it.isFile && key != VERSION_FILE }

    @Synchronized
    fun delete(key: String): Boolean = File(dir, key).delete()

    companion object {
        private const val VERSION_FILE = ".version"
        private val instances = HashMap<String, CacheManager>()

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, name: String, version: Int): CacheManager =
            instances.getOrPut(name) { CacheManager(context.applicationContext ?: context, name, version) }
    }
}
