/*
 * Merges a patch into an old APK to write a new one. It opens the old file read-only and hands it,
 * with the new file, the patch file and 0, to BSPatch.patchLessMemory. It returns that call's
 * result, or -1 when the old file cannot be opened or an IOException occurs, and it logs both
 * cases.
 */
package net.ku.ku.module.common.bsdiff

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Apk 合并（支持低内存）
 */
class MxPatch {

    companion object {

        val logger: Logger = LoggerFactory.getLogger(this::class.java)

        @JvmStatic
        fun patchLessMemory(oldApk: String, newApk: String, patch: String): Int {
            var result = -1
            val oldFile: RandomAccessFile?
            try {
                oldFile = RandomAccessFile(oldApk, "r")
            } catch (e: FileNotFoundException) {
                logger.error("patch merge error.", e)
                return result
            }
            try {
                result = BSPatch.patchLessMemory(oldFile, File(newApk), File(patch), 0)
            } catch (e: IOException) {
                logger.error("patch merge error.", e)
            }

            return result
        }
    }

}
