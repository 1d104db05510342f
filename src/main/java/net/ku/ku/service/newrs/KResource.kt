/*
 * Keeps downloadable resources, chiefly the welcome background, in per-key folders under the app's
 * internal resource directory, and records each key's installed version in a JSON map kept in an
 * internal file. getBgResourceVersion picks a host through a speed test, fetches the remote
 * version text on a background executor and passes it to getBgResource. getBgResource downloads a
 * zip only when checkBgResVer reports a new version. On download success the key's folder is
 * emptied, the archive's entries are checked and extracted, and only then is the new version
 * written to the map. The login video uses the same version map, but its file is copied from
 * bundled assets.
 */
package net.ku.ku.service.newrs

import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.value.GameSiteCode
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.MxIOKt
import net.ku.ku.util.Report
import net.ku.ku.util.download.DownloadHelper
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.io.StreamUtil
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object KResource {

    private val mGson = KGsonUtil.customGson

    /**
     * Root for extracted resources; each resource key, such as RES_WELCOME_IMAGE, is a subfolder
     * read back by getRes.
     */
    private var resRootDir = AppApplication.applicationContext.filesDir.path + "/resource/"

    /**
     * Built by appending "2" to the site code's string form.
     */
    @JvmField
    val RES_KU_LOGIN_VIDEO = GameSiteCode.KU.code.toString() + "2"
    const val RES_KU_LOGIN_VIDEO_VERSION = "5"
    const val RES_WELCOME_IMAGE = "welcomeBackground"

    private val sh = SpeedHelper.getInstance(AppApplication.applicationContext)
    /**
     * Relative path made of two string resources; it is appended after a host URL, both for the
     * version file and for the versioned zip.
     */
    private val welcomeLink = AppApplication.applicationContext.getString(R.string.res_path) + AppApplication.applicationContext.getString(R.string.ku_site) + "/welcomeBackground/"
    internal val welcomeVerPath = welcomeLink + "version/version.txt"

    fun getBgResourceVersion() {
        try {
            // The listener's response carries the host URL; if resp is null, nothing is fetched.
            sh.speedTest(sh.taskForKuDownApi, object : SpeedHelper.SpeedTestListener.Simple {
                override fun onResponse(resp: SpeedTask.Resp?) {
                    JobManager.service.execute {
                        resp?.also {
                            // The current time, formatted with FORMAT_DATE2, is added as a query
                            // value, so each request URL differs from the last.
                            val url = it.URL + welcomeVerPath + "?t=" + Constant.FORMAT_DATE2.format(System.currentTimeMillis())
                            Constant.LOGGER.debug("KResource getBgResourceVersion url:$url")
                            val request: Request = Request.Builder().url(url).build()
                            val client: OkHttpClient = MxOkHttp.client.newBuilder().build()
                            val response: Response = client.newCall(request).execute()
                            // Any non-200 status stops the job before a version is read.
                            if (response.code != 200) {
                                throw Exception("getBgResourceVersion error code:" + response.code)
                            }
                            // A missing body becomes "", which checkBgResVer treats as no update.
                            val newVer = response.body?.string() ?: ""
                            getBgResource(it.URL, newVer)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            Report.addApiFailureLog("KResException getBgResourceVersion", e)
        }
    }

    internal fun getBgResource(downUrl: String, newVersion: String) {
        try {
            val rs = RES_WELCOME_IMAGE
            // Example: stored "3" and newVersion "4" gives true and a download; stored "4" gives
            // false and nothing happens.
            if (checkBgResVer(rs, newVersion)) {
                Constant.LOGGER.debug("versionDownload update:$newVersion")
                // The zip lives in a folder named after the version, so each version has its own
                // URL.
                val url = downUrl + welcomeLink + newVersion + "/fileName.zip"
                DownloadHelper(
                    url,
                    AppApplication.applicationContext.getExternalFilesDir(Key.DownloadPath.toString())?.absolutePath ?: "/storage/emulated/0/Android/data/com.obestseed.ku.id/files/" + Key.DownloadPath.toString()
                )
                    .run(object : DownloadHelper.ProgressListener {
                        override fun success(file: File) {
                            Constant.LOGGER.debug("KResource getBgResourceVersion download success fileName:{}", file.name)
                            try {
                                // The version is recorded only after extraction succeeds, so a
                                // failed unzip keeps the old version and the next check tries
                                // again.
                                unZip(rs, file.name)
                                updateBgResVer(rs, newVersion)
                            } catch (e: Exception) {
                                Constant.LOGGER.error("KResource getBgResourceVersion Exception:{}", e.message)
                                Report.addApiFailureLog("KRes getBgResourceVersion Exception", e)
                            }
                        }

                        override fun failure(fileName: String) {
                            Constant.LOGGER.debug("KResource getBgResourceVersion download fail url:$url")
                        }

                        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                        }
                    })
            }
        } catch (e: Exception) {
            Report.addApiFailureLog("KResource Exception getBgResource", e)
        }
    }

    // 解壓縮
    @Synchronized
    private fun unZip(key: String, fileName: String) {
        val zip = File(AppApplication.applicationContext.getExternalFilesDir(Key.DownloadPath.toString()), fileName)
        Constant.LOGGER.debug("KResource zip dir:{}", zip.absolutePath)
        Constant.LOGGER.debug("KResource first un zip dir:{}", resRootDir + key)
        // Old files are removed first, so files missing from the new archive do not remain.
        deleteRes(resRootDir + key)
        unZip(zip, resRootDir + key)
    }

    /**
     * Error codes: #1 when the zip is null or absent, #2 when it is not a valid zip, #3 when
     * destDir is null or empty.
     */
    @Throws(ZipException::class)
    private fun unZip(zip: File?, destDir: String?) {
        zip?.takeIf { it.exists() }?.also { z ->
            ZipFile(z).also { zFile ->
                if (zFile.isValidZipFile)
                    destDir?.takeIf { it.isNotEmpty() }?.also { dir ->
                        File(dir).also { df ->
                            if (!df.isDirectory || (df.exists() || df.mkdir())) {
                                // Every entry is checked before extractAll, so one bad entry stops
                                // the whole archive and nothing is written.
                                checkEntries(zFile, df)
                                zFile.extractAll(dir)
                            } else throw ZipException("KResource UnZipError #4")
                        }
                    } ?: throw ZipException("KResource UnZipError #3")
                else throw ZipException("KResource UnZipError #2")
            }
        } ?: throw ZipException("KResource UnZipError #1")
    }

    /**
     * Rejects any entry whose canonical path falls outside destDir. Example: with base
     * /x/resource/welcomeBackground, the entry "../a.png" resolves to /x/resource/a.png, which
     * lacks the prefix, so #5 is thrown.
     */
    @Throws(ZipException::class)
    private fun checkEntries(zFile: ZipFile, destDir: File) {
        val base = destDir.canonicalFile
        // The trailing separator stops a sibling such as welcomeBackground2 from matching the
        // prefix.
        val prefix = base.path + File.separator
        for (h in zFile.fileHeaders) {
            val target = File(base, h.fileName).canonicalFile
            if (target != base && !target.path.startsWith(prefix)) {
                throw ZipException("KResource UnZipError #5")
            }
        }
    }

    /**
     * Deletes a file by name from the external download folder and logs whether the delete
     * succeeded.
     */
    private fun deleteFile(fileName: String?) {
        val f = File(AppApplication.applicationContext.getExternalFilesDir(Key.DownloadPath.toString()), fileName)
        if (f.exists()) {
            val del = f.delete()
            Constant.LOGGER.info("KResource deleteFile fn:{} del:{}", fileName, del)
        }
    }

    /**
     * Deletes only the folder's direct entries and logs each result; the folder itself is kept.
     */
    private fun deleteRes(path: String?) {
        val file = File(path)
        if (file.isDirectory && file.exists()) {
            for (f in file.listFiles()) {
                if (f.exists()) {
                    val fn = f.name
                    val del = f.delete()
                    Constant.LOGGER.info("KResource deleteRes fn:{} del:{}", fn, del)
                }
            }
        }
    }

    /**
     * Returns null when the folder does not exist, as File.listFiles does for a non-directory.
     */
    fun getRes(type: String): Array<File>? {
        return File(resRootDir + type).listFiles()
    }

    /**
     * An empty version gives false; a key with no stored version gives true; otherwise true only
     * when the versions differ.
     */
    fun checkBgResVer(key: String?, version: String): Boolean {
        return if (version == "") false else getResCacheMap()[key]?.let { it != version } ?: true
    }

    fun updateBgResVer(key: String, version: String) {
        // Read-modify-write of the whole map, so other keys' versions are kept.
        val cacheMap = getResCacheMap().toMutableMap()
        cacheMap[key] = version
        MxIOKt.writeInternalFileBySafe(Key.KResource.toString(), mGson.toJson(cacheMap))
    }

    /**
     * An empty file gives an empty map; otherwise the stored JSON is passed through
     * Fortify.validJson and then parsed.
     */
    private fun getResCacheMap(): Map<String, String> {
        return MxIOKt.readInternalFileBySafe(Key.KResource.toString()).let {
            if (it.isEmpty()) {
                HashMap()
            } else {
                val t: Type = object : TypeToken<Map<String?, String?>?>() {}.type
                mGson.fromJson(Fortify.validJson(it), t)
            }
        }
    }

    /**
     * Unlike checkBgResVer there is no empty-version check: a missing key or any differing value,
     * "" included, gives true.
     */
    fun checkVideoResVer(key: String?, version: String): Boolean {
        return getResCacheMap()[key]?.let { it != version } ?: true
    }

    /**
     * 影片是否需更新
     */
    fun isVideoNeedUpdate(): Boolean {
        // Compares the stored video version with the constant, so raising
        // RES_KU_LOGIN_VIDEO_VERSION makes this return true until assetsFileDirWrite runs again.
        return checkVideoResVer(RES_KU_LOGIN_VIDEO, RES_KU_LOGIN_VIDEO_VERSION)
    }

    /**
     * Copies assets/dir/fileName to resRootDir/type/fileName, creating the folder if needed.
     */
    fun assetsFileDirWrite(type: String, dir: String, fileName: String) {
        var fos: FileOutputStream? = null
        try {
            val stream = AppApplication.applicationContext.resources.assets.open("$dir/$fileName")
            val file = File(resRootDir + type)

            if (!file.exists()) {
                file.mkdirs()
            }

            fos = FileOutputStream(file.path + "/" + fileName)
            var len: Int
            val buf = ByteArray(1024)

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while (stream.read(buf).also { len = it } > 0)
                fos.write(buf, 0, len)
            fos.flush()
            stream.close()

            // The video key and version are recorded whatever type was passed, and only after the
            // copy finishes without an IOException.
            updateBgResVer(RES_KU_LOGIN_VIDEO, RES_KU_LOGIN_VIDEO_VERSION)

            Constant.LOGGER.info("KResource video write success = ${file.path}/$fileName")
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            StreamUtil.closeStream(fos)
        }
    }
}
