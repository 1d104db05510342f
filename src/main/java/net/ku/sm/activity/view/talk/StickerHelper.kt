/*
 * Keeps emoji and sticker packages in step with a remote config. checkAndUpdateEmojiConfig gets a
 * base URL from a speed test and fetches emojiConfig.json. When it differs from the copy in
 * preferences, it stores the new copy and rebuilds the emoji and sticker regex strings. If any
 * config is known, it then queues a group download of the zip packages not yet extracted. Each zip
 * is unpacked under its prefix folder, deleted, and recorded in the EmojiFiles map. The sticker
 * cache is refreshed when the group finishes. Registered listeners are notified separately through
 * callUpdateSticker.
 */
package net.ku.sm.activity.view.talk

import com.google.gson.reflect.TypeToken
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.api.SmApi
import net.ku.sm.data.refreshStickerCache
import net.ku.sm.util.DownloadHelper
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.util.updateEmojiRegexStr
import net.ku.sm.util.updateStickerRegexStr
import net.ku.sm.value.SMCacheFile
import net.ku.sm.value.SMKey
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import okhttp3.Request
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object StickerHelper {

    private val mListener = mutableListOf<OnStickerListener>()

    /**
     * Set while a check is in flight so repeated calls return at once; it is cleared when the
     * speed-test callback ends.
     */
    private val downloadCheckLock = AtomicBoolean(false)

    /**
     * App-internal files directory; extracted packages live under its SMCacheFile.Sticker.origin
     * subfolder.
     */
    private var resRootDir: String = SmApp.appContext.filesDir.path

    fun checkAndUpdateEmojiConfig() {

        if(downloadCheckLock.get())
            return

        downloadCheckLock.set(true)

        SmApi.speedTestDownAPI().then{ api ->

            if(api.isNullOrEmpty()) {

                // With no reachable base URL, the failure is reported to the master, the lock is
                // released and nothing is downloaded.
                SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("checkAndUpdateEmojiConfig fail"))

                downloadCheckLock.set(false)

                return@then
            }

            // flowEnd runs synchronously, so the lock is released only after the download task has
            // been queued, not after it completes.
            handlerIfHaveRemoteConfig(api) {

                downloadStickerFile()
            }

            downloadCheckLock.set(false)
        }
    }

    private fun handlerIfHaveRemoteConfig(api: String, flowEnd: () -> Unit) {

        val configUrl = api.mergePath("resourceVersion/sm/emoji/").mergePath("emojiConfig.json")

        // Starts from the stored config so that a failed fetch still lets the download step run
        // with cached data.
        var configData = SMKey.EmojiConfig.spString.readEmojiConfigData()

        try {
            val call = MxOkHttp.client.newCall(
                Request.Builder()
                    .url(configUrl)
                    .build()
            )

            // configData is replaced only when the fetch and parse both succeed; any exception
            // leaves the stored value in place.
            configData = call.execute().use { response ->
                if (!response.isSuccessful)
                    throw Exception("LoadEmojiConfig Failure code: ${response.code}")

                val json = response.body?.string() ?: throw Exception("EmojiConfig body is null")

                val remoteConfigData = json.readEmojiConfigData()
                    ?: throw Exception("EmojiConfig parse Failure")

                // Only a changed config is written to preferences and triggers a rebuild of the
                // regex strings; an identical one is just returned.
                if (remoteConfigData != configData) {

                    SMKey.EmojiConfig.put2Sp(json)

                    updateEmojiRegexStr()
                    updateStickerRegexStr()
                }

                remoteConfigData
            }

        } catch (t: Throwable) {

            SmApp.logger.error("checkAndUpdateEmojiConfig fail: ", t)
        }

        // The download step runs only when a config came from the server or from preferences; with
        // neither, nothing is queued.
        if (configData != null) flowEnd()
    }

    // Parses the stored or downloaded emoji config, logging and returning null when it is not valid
    private fun String.readEmojiConfigData(): EmojiConfigData? =
        try {
            gson.fromJson<EmojiConfigData>(toValidJson(true), object : TypeToken<EmojiConfigData>() {}.type)
        } catch (e: Throwable) {
            SmApp.logger.warn(e.message.toString())
            null
        }

    /**
     * Builds a group task from the stored DownApiUrl base and the external download directory,
     * with a retry interval of 30000L and at most 20 retries. The file list is read lazily from
     * the stored config through getDownloadPaths.
     */
    private fun downloadStickerFile() {
        // Start download StickerFile

        val downloadTask = DownloadHelper
            .DownloadGroupTask(
                SMKey.DownApiUrl.spString,
                getDownloadPath(),
                object : DownloadHelper.DownloadGroupListener {

                    override fun getDownloadPaths(): List<String> {

                            val configData = SMKey.EmojiConfig.spString.readEmojiConfigData() ?: return emptyList()
                            return getEmojiDownloadList(configData)
                        }

                    override fun success(file: File, finish: Boolean) {

                        SmApp.logger.info("SMResource Emoji zip download success fileName: "+file.name+" isFinish: "+finish)
                        // Start unzip
                        try {
                            // The prefix is the text before the first underscore, e.g. "abc_3.zip"
                            // gives "abc", so it extracts into <root>/<sticker origin>/abc.
                            val name = file.name.split("_")[0]

                            val path = resRootDir.mergePath(SMCacheFile.Sticker.origin).mergePath(name)

                            // unZip empties the prefix folder first, so older versions are
                            // removed. It reopens the zip by name from the download directory.
                            unZip(path, file.name)

                            // Deletion is skipped if extraction throws, because the catch below
                            // only logs the error.
                            file.delete()

                            // An unreadable or absent EmojiFiles value starts a new empty
                            // LinkedHashMap.
                            val fileMap: MutableMap<String, String> = try {
                                gson.fromJson<MutableMap<String, String>>(
                                    SMKey.EmojiFiles.spString.toValidJson(true),
                                    object : TypeToken<Map<String, String>>() {}.type
                                )
                            } catch (e: Throwable) {
                                SmApp.logger.warn(e.message.toString())
                                null
                            } ?: LinkedHashMap()

                            SmApp.logger.info("SMResource Emoji save path m: "+fileMap.size+", path: "+path+", name: "+file.name)

                            // Maps the prefix to the folder named after the zip without its
                            // extension, e.g. "abc" to ".../abc/abc_3". getEmojiDownloadList
                            // checks this same prefix_version folder.
                            fileMap[name] = path.mergePath(file.nameWithoutExtension)

                            val json = try {
                                gson.toJson(fileMap)
                            } catch (e: Throwable) {
                                SmApp.logger.warn(e.message.toString())
                                ""
                            }

                            SMKey.EmojiFiles.put2Sp(json)

                        }catch (ex: Throwable) {
                            SmApp.logger.error("SMResource Emoji zip unzip Exception:{}", ex)
                        }

                        // The cache refresh happens once, when the group reports finish, whether
                        // the last file succeeded or failed.
                        if (finish) refreshStickerCache()
                    }

                    override fun failure(fileName: String, finish: Boolean, t: Throwable) {
                        SmApp.logger.info("SMResource Emoji zip download fileName: $fileName isFinish: $finish\n fail: {}", t)
                        if(finish) refreshStickerCache()
                    }
                })
            .retryTime(30000L)
            .maxRetryCount(20)
            .setSpeedTestFunc {
                // The same speed test is used to pick a base URL for retries, here called with
                // 10000L.
                SmApi.speedTestDownAPI(10000L)
            }

        DownloadHelper.addTask(downloadTask)
    }

    private fun getEmojiDownloadList(configData: EmojiConfigData): List<String> {

        val configs = configData.allEmojiTypeInfos

        val mutableList = mutableListOf<String>()

        // distinct drops duplicate type entries so that each package is queued at most once.
        configs.distinct().forEach { versionData ->

            val prefix = versionData.prefix
            val version = versionData.version

            val configFile = File(resRootDir.mergePath(SMCacheFile.Sticker.origin).mergePath(prefix))

            // A missing prefix folder is created and its package queued. An existing one is
            // skipped only if it holds a non-empty subfolder such as "abc_3" for prefix "abc" and
            // version 3.
            if(!configFile.isDirectory || !configFile.exists())
                configFile.mkdirs()
            else if(!configFile.listFiles()?.firstOrNull { it.isDirectory && it.name == "${prefix}_$version" }?.listFiles().isNullOrEmpty()) {
                return@forEach
            }

            // The path is relative; DownloadGroupTask supplies the base URL.
            mutableList.add("resourceVersion/sm/emoji/".mergePath("${prefix}_$version.zip"))
        }

        return mutableList
    }

    private fun getDownloadPath(): String {
        val downloadPath = SMKey.DownloadPath.value
        val path = SmApp.appContext.getExternalFilesDir(downloadPath)?.absolutePath
        // getExternalFilesDir returns null when shared storage is unavailable; the path is then
        // built by hand from the process name.
        return path ?: "/storage/emulated/0/Android/data/${SmApp.appContext.applicationInfo.processName}/files/$downloadPath"
    }

    /**
     * Synchronized on the object so that extractions from separate download callbacks run one at a
     * time.
     */
    @Synchronized
    @Throws(ZipException::class)
    private fun unZip(unZipPath: String, fileName: String) {

        val file = File(getDownloadPath(), fileName)

        SmApp.logger.debug("SMResource zip dir:{}", file.absolutePath)
        SmApp.logger.debug("SMResource first un zip dir:{}", unZipPath)

        deleteRes(unZipPath)

        unZip(file, unZipPath)
    }

    @Throws(ZipException::class)
    private fun unZip(file: File?, destPath: String?) {
        if (file == null || !file.exists()) throw ZipException("SMResource UnZipError #1")

        val zipFile = ZipFile(file)

        if (!zipFile.isValidZipFile) throw ZipException("SMResource UnZipError #2")

        if (destPath.isNullOrEmpty()) throw ZipException("SMResource UnZipError #3")

        val destDir = File(destPath)

        if (destDir.isDirectory && !destDir.exists()) {
            if (!destDir.mkdir()) throw ZipException("SMResource UnZipError #4")
        }

        zipFile.extractAll(destPath)
    }

    private fun deleteRes(path: String) {
        deleteRes(File(path))
    }

    /**
     * Deletes every entry inside dir but keeps dir itself; each child directory is emptied first
     * and then removed, and each deletion result is logged.
     */
    private fun deleteRes(dir: File) {
        if (dir.isDirectory && dir.exists()) {
            val files = dir.listFiles()
            files?.forEach { file ->
                if (file.exists()) {
                    if (file.isDirectory) {
                        deleteRes(file)
                    }
                    val fn = file.name
                    val isDeleted = file.deleteRecursively()
                    SmApp.logger.info("SMResource deleteRes fn:{} del:{}", fn, isDeleted)
                }
            }
        }
    }

    fun registerListener(l: OnStickerListener) {
        mListener.add(l)
    }

    fun unRegisterListener(l: OnStickerListener) {
        mListener.remove(l)
    }

    /**
     * Calls updateSticker on each registered listener in registration order; release removes them
     * all.
     */
    fun callUpdateSticker() {
        mListener.forEach {
            it.updateSticker()
        }
    }

    fun release() {
        mListener.clear()
    }
}
