/*
 * Reads and writes text files, app assets and compressed bytes, and turns each failure into a
 * logged empty or false result instead of an exception. Internal-storage names are joined onto the
 * app's files directory through mergePath. The "BySafe" readers and writer share one lock, so they
 * never interleave with each other inside the process; the plain variants take no lock.
 * gzip/ungzip and compress/decompress are matching pairs, and each reverses its partner's output.
 * readArrayCache parses JSON on top of these, preferring the internal copy and optionally falling
 * back to a bundled asset at the same path.
 */
package net.ku.ku.util

import com.google.gson.reflect.TypeToken
import net.ku.ku.AppApplication
import net.ku.ku.util.KGsonUtil.fromJsonOrNull
import net.ku.ku.value.Constant.LOGGER
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.Inflater

object MxIOKt {

    /**
     * Guards only readInternalFileBySafe, writeInternalFileBySafe and readFileBySafe.
     * readInternalFile, writeInternalFile and readFile bypass it, so a plain call can still
     * overlap a locked one.
     */
    private val lock = Object()

    /**
     * Returns the whole asset as text. If the asset is missing or unreadable, it logs and reports
     * the error and returns an empty string, so callers cannot tell a missing asset from an empty
     * one.
     */
    fun readAssets(path: String): String {
        return try {
            AppApplication.applicationContext.assets.open(path).bufferedReader().use { it.readText() }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO readAssets t:" + throwable.message)
            Report.addApiFailureLog("MxIO readAssets t:", throwable.message)
            ""
        }
    }

    /**
     * Builds the path the same way as writeInternalFileBySafe, so a name written there reads back
     * here. A missing file yields an empty string and is only logged, not reported.
     */
    fun readInternalFileBySafe(name: String): String {
        try {
            return File(AppApplication.applicationContext.filesDir.absolutePath.mergePath(name)).let { file ->
                synchronized(lock) {
                    FileInputStream(file).bufferedReader().use {
                        it.readText()
                    }
                }
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO readInternalFileBySafe t:" + throwable.message)
            return ""
        }
    }

    /**
     * Directory creation and the write both happen inside the lock, so two locked writers to the
     * same name cannot interleave. Any failure is logged and reported, and the method returns
     * false.
     */
    fun writeInternalFileBySafe(name: String, input: String): Boolean {
        try {
            File(AppApplication.applicationContext.filesDir.absolutePath.mergePath(name)).let { file ->
                synchronized(lock) {
                    file.parentFile?.also {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }

                    // FileOutputStream without append truncates, so afterwards the file holds only
                    // the new input.
                    FileOutputStream(file).bufferedWriter().use {
                        it.write(input)
                    }
                }
                LOGGER.info("MxIO writeInternalFileBySafe name:" + file.name)
                return true
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO writeInternalFileBySafe t:" + throwable.message)
            Report.addApiFailureLog("MxIO writeInternalFileBySafe t", throwable.message)
            return false
        }
    }

    /**
     * The first argument becomes the parent directory and the second the child, as the
     * File(String, String) constructor defines.
     */
    fun readFileBySafe(name: String, path: String): String {
        return readFileBySafe(File(name, path))
    }

    fun readFileBySafe(file: File): String {
        return try {
            synchronized(lock) {
                FileInputStream(file).bufferedReader().use {
                    it.readText()
                }
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO readFileBySafe t:" + throwable.message)
            ""
        }
    }

    /**
     * Unlocked twin of readInternalFileBySafe, with the same empty-string result on failure.
     */
    fun readInternalFile(name: String): String {
        return try {
            File(AppApplication.applicationContext.filesDir.absolutePath.mergePath(name)).let { file ->
                FileInputStream(file).bufferedReader().use {
                    it.readText()
                }
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO readInternalFile t:" + throwable.message)
            ""
        }
    }

    /**
     * Directory creation runs in the outer try and the write in the inner one. Both failure paths
     * log, report and return false, so the result does not reveal which step failed.
     */
    fun writeInternalFile(name: String, input: String): Boolean {
        try {
            File(AppApplication.applicationContext.filesDir.absolutePath.mergePath(name))
                .also {
                    it.parentFile?.also {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }
                }
                .let { file ->
                    try {
                        FileOutputStream(file).bufferedWriter().use { it.write(input) }
                        LOGGER.info("MxIO writeInternalFile name:" + file.name)
                        return true
                    } catch (throwable: Throwable) {
                        LOGGER.error("MxIO writeInternalFile t:" + throwable.message)
                        Report.addApiFailureLog("MxIO writeInternalFile t:", throwable.message)
                        return false
                    }
                }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO writeInternalFile t:" + throwable.message)
            Report.addApiFailureLog("MxIO writeInternalFile t:", throwable.message)
            return false
        }
    }

    /**
     * Unlocked twin of readFileBySafe(name, path).
     */
    fun readFile(name: String, path: String): String {
        return readFile(File(name, path))
    }

    fun readFile(file: File): String {
        return try {
            FileInputStream(file).bufferedReader().use {
                it.readText()
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO readFile t:" + throwable.message)
            ""
        }
    }

    fun gzip(input: String): ByteArray {
        ByteArrayOutputStream().let { writer ->
            try {
                GZIPOutputStream(writer).bufferedWriter(Charsets.UTF_8).use {
                    it.write(input)
                }
                // Closing the writer through use finishes the GZIP stream and writes its trailer,
                // which is why the bytes are taken only after the block; inside it they would form
                // a truncated stream.
                return writer.toByteArray()
            } catch (throwable: Throwable) {
                LOGGER.error("MxIO gzip t:" + throwable.message)
                return byteArrayOf()
            }
        }
    }

    /**
     * Expects UTF-8 text inside a GZIP stream, as gzip produces; a bad header or truncated data
     * yields an empty string.
     */
    fun ungzip(bytes: ByteArray): String {
        try {
            GZIPInputStream(ByteArrayInputStream(bytes)).bufferedReader(Charsets.UTF_8).use {
                return it.readText()
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO ungzip t:" + throwable.message)
            return ""
        }
    }

    /**
     * Encodes the string as UTF-8 and deflates it in zlib format at the default level, which is
     * the format decompress inflates.
     */
    fun compress(msg: String): ByteArray {
        with(msg.toByteArray()) {
            val byteArray = ByteArray(1024)

            var stream: ByteArrayOutputStream? = null
            var deflater: Deflater? = null
            try {
                ByteArrayOutputStream(this.size).also {
                    stream = it
                }.use {
                    deflater = Deflater().apply {
                        setInput(this@with)
                        // finish() marks the input as complete; without it finished() never turns
                        // true and the loop would not end. Each pass drains up to 1024 bytes of
                        // output.
                        finish()
                        while (!finished()) {
                            it.write(byteArray, 0, deflate(byteArray))
                        }
                    }
                    return it.toByteArray()
                }
            } catch (throwable: Throwable) {
                LOGGER.error("MxIO decompress t:" + throwable.message)
                return byteArrayOf()
            } finally {
                // end() releases the deflater's native memory right away instead of waiting for
                // collection. Closing a ByteArrayOutputStream that use already closed has no
                // effect.
                deflater?.also {
                    it.safeEnd()
                }
                stream?.also {
                    it.safeClose()
                }
            }
        }
    }

    /**
     * Inflates zlib data such as compress produces, 512 bytes per pass, and returns an empty
     * string on malformed input.
     */
    fun decompress(bytes: ByteArray): String {
        val byteArray = ByteArray(512)

        var stream: ByteArrayOutputStream? = null
        var inflater: Inflater? = null
        try {
            ByteArrayOutputStream(bytes.size).also {
                stream = it
            }.use { outputStream ->
                inflater = Inflater().apply {
                    setInput(bytes)
                    while (!finished()) {
                        val count = inflate(byteArray)
                        // Truncated or dictionary data makes no progress; without this the loop never ends.
                        if (count == 0 && (needsInput() || needsDictionary())) throw DataFormatException("incomplete deflate data")
                        outputStream.write(byteArray, 0, count)
                    }
                }
                // toString() decodes the inflated bytes with the platform default charset.
                return outputStream.toString()
            }
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO decompress t:" + throwable.message)
            return ""
        } finally {
            inflater?.also {
                it.safeEnd()
            }
            stream?.also {
                it.safeClose()
            }
        }
    }

    /**
     * Cleanup errors are logged and swallowed, so a finally block that calls this cannot replace
     * the method's return value.
     */
    private fun Deflater.safeEnd() {
        try {
            this.end()
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO Deflater.safeEnd t:" + throwable.message)
        }
    }

    private fun Inflater.safeEnd() {
        try {
            this.end()
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO Inflater.safeEnd t:" + throwable.message)
        }
    }

    /**
     * Same swallow-and-log rule as safeEnd, applied to closing the output stream.
     */
    private fun OutputStream.safeClose() {
        try {
            this.close()
        } catch (throwable: Throwable) {
            LOGGER.error("MxIO ByteArrayOutputStream.safeClose t:" + throwable.message)
        }
    }

    /**
     * @param assets 是否相容讀取 assets 的檔案
     */
    inline fun<reified T> readArrayCache(path: String, assets: Boolean = false): ArrayList<T> {
        val type = object : TypeToken<ArrayList<T>>() { }.type
        // Treats a null parse and an empty list alike. For example, an internal file containing
        // "[]" falls through to the asset at the same path when assets is true, and otherwise to
        // an empty list.
        return readInternalFileBySafe(path).let { json ->
            json.fromJsonOrNull<ArrayList<T>>()
                .takeIf { it?.isNotEmpty() ?: false }
                ?: if (assets) {
                    readAssets(path).let { json ->
                        json.fromJsonOrNull<ArrayList<T>>()
                            .takeIf { it?.isNotEmpty() ?: false }
                    }
                } else {
                    null
                }
        }?.fold(arrayListOf<T>()) { acc, t ->
            acc.apply {
                add(t)
            }
        } ?: arrayListOf()
    }

    /**
     * Joins two path pieces with one slash, dropping at most one trailing slash from the receiver
     * and one leading slash from the argument. For example, "/data/files/" with "/cache.json"
     * gives "/data/files/cache.json", while "" with "x" gives "/x".
     */
    fun String.mergePath(path: String): String {
        return try {
            val first = if (this.isNotEmpty() && this.endsWith("/")) {
                this.dropLast(1)
            } else {
                this
            }

            val second = if (path.isNotEmpty() && path.startsWith("/")) {
                path.drop(1)
            } else {
                path
            }

            "$first/$second"
        } catch (throwable: Throwable) {
            // On an unexpected error, the pieces are concatenated with no separator.
            LOGGER.error("MxExtensions mergeUrl t:" + throwable.message)
            "$this$path"
        }
    }
}
