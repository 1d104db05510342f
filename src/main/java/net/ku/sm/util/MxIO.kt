/*
 * Reads and writes text files, either under the app's internal files directory or at a given File,
 * and converts strings to and from gzip and raw zlib byte arrays. All file access is serialized on
 * one shared lock, so a read waits for a write in progress. No method throws: failures are logged
 * and give an empty string, an empty array or false. gzip output must be read back with ungzip,
 * and compress output with decompress, because the two formats differ.
 */
package net.ku.sm.util

import net.ku.sm.SmApp
import net.ku.sm.util.extensions.mergePath
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.Inflater

/**
 * 以 lock 同步檔案讀寫，並以安全方式處理壓縮與解壓縮，失敗時回傳空值
 */
object MxIO {
	private val lock: Any = Any()
	val logger: Logger = LoggerFactory.getLogger(MxIO::class.java)
	
	fun readInternalFileBySafe(name: String): String {
		return try {
			File(mergePath(SmApp.appContext.filesDir.absolutePath, name))
				.let {
					// The lock covers only the read itself; building the path happens outside it.
					synchronized(lock) {
						it.bufferedReader().use { it.readText() }
					}
				}
		} catch (t: Throwable) {
			logger.error("MxIO readInternalFileBySafe t:${t.message}")
			""
		}
	}
	
	fun writeInternalFileBySafe(name: String, input: String): Boolean {
		return try {
			File(mergePath(SmApp.appContext.filesDir.absolutePath, name))
				.let { file ->
					synchronized(lock) {
						// Missing parent folders are created first, because opening the writer
						// would fail without them.
						file.parentFile?.takeIf { !it.exists() }?.apply { mkdirs() }
						// The writer replaces any existing content rather than appending.
						file.bufferedWriter().use { it.write(input) }
					}
					logger.info("MxIO writeInternalFileBySafe name:${file.name}")
					true
				}
		} catch (t: Throwable) {
			logger.error("MxIO writeInternalFileBySafe t:${t.message}")
			false
		}
	}
	
	fun readFileBySafe(file: File): String {
		return try {
			synchronized(lock) {
				file.bufferedReader().use { it.readText() }
			}
		} catch (t: Throwable) {
			logger.error("MxIO readFileBySafe t:${t.message}")
			""
		}
	}
	
	fun gzip(text: String): ByteArray {
		return try {
			ByteArrayOutputStream().run {
				// use closes the writer and the gzip stream, which writes the gzip trailer;
				// toByteArray must come after it or the data would be cut short.
				GZIPOutputStream(this).bufferedWriter().use {
					it.write(text)
				}
				toByteArray()
			}
		} catch (t: Throwable) {
			logger.error("MxIO gzip t:${t.message}")
			byteArrayOf()
		}
	}
	
	fun ungzip(data: ByteArray): String {
		return try {
			GZIPInputStream(data.inputStream()).bufferedReader().use { it.readText() }
		} catch (t: Throwable) {
			logger.error("MxIO ungzip t:${t.message}")
			""
		}
	}
	
	fun compress(msg: String): ByteArray {
		// Both this encoding and Kotlin's readers and writers use UTF-8.
		val output = msg.toByteArray()
		val outputSize = output.size
		val buf = ByteArray(1024)
		var stream: ByteArrayOutputStream? = null
		var compresser: Deflater? = null
		return try {
			compresser = Deflater()
			compresser.setInput(output)
			// finish() tells the Deflater there is no more input, so deflate eventually reports
			// finished and the loop ends.
			compresser.finish()
			stream = ByteArrayOutputStream(outputSize)
			// Output comes out in chunks of up to 1024 bytes until the whole input has been
			// deflated.
			while (!compresser.finished()) {
				val compressedDataLength = compresser.deflate(buf)
				stream.write(buf, 0, compressedDataLength)
			}
			stream.toByteArray()
		} catch (t: Throwable) {
			logger.error("MxIO compress t:${t.message}")
			byteArrayOf()
		} finally {
			compresser?.safeEnd()
			stream?.safeClose()
		}
	}
	
	fun decompress(data: ByteArray): String {
		val buf = ByteArray(512)
		var stream: ByteArrayOutputStream? = null
		var decompressor: Inflater? = null
		return try {
			decompressor = Inflater()
			decompressor.setInput(data)
			// The input size is only a starting capacity; the stream grows as inflated data is
			// written.
			stream = ByteArrayOutputStream(data.size)
			while (!decompressor.finished()) {
				val decompressedDataLength = decompressor.inflate(buf)
				// 資料不完整時 inflate 不會再前進，避免無限迴圈
				if (decompressedDataLength == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					throw DataFormatException("incomplete deflate data")
				}
				stream.write(buf, 0, decompressedDataLength)
			}
			// The bytes are decoded with the platform default charset.
			stream.toString()
		} catch (t: Throwable) {
			logger.error("MxIO decompress t:${t.message}")
			""
		} finally {
			// end() frees the native zlib memory at once instead of waiting for garbage
			// collection; it runs on both success and failure.
			decompressor?.safeEnd()
			stream?.safeClose()
		}
	}
	
	/**
	 * Errors from closing are logged and not rethrown, so they cannot replace the result being
	 * returned.
	 */
	private fun OutputStream.safeClose() {
		try {
			close()
		} catch (t: Throwable) {
			logger.error("MxIO ByteArrayOutputStream.safeClose t:${t.message}")
		}
	}
	
	private fun Deflater.safeEnd() {
		try {
			end()
		} catch (t: Throwable) {
			logger.error("MxIO Deflater.safeEnd t:${t.message}")
		}
	}
	
	private fun Inflater.safeEnd() {
		try {
			end()
		} catch (t: Throwable) {
			logger.error("MxIO Inflater.safeEnd t:${t.message}")
		}
	}
	
}
