/*
 * Holds process-wide state for the live module and launches LiveActivity. startSM resets earlier
 * state through release(), then stores the login helper, locale, tablet flag and room data. It
 * then starts LiveActivity for a result, passing the transfer data and entrance type as extras.
 * The SmApp instance comes from a SingletonHolder and keeps the presenter reference, room data and
 * image host. The first updateImgHost call on an instance replays the image loads queued in
 * SmCache.
 */
package net.ku.sm

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.delay
import net.ku.ku.module.common.ComAAR
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.util.SingletonHolder
import net.ku.sm.activity.LiveActivity
import net.ku.sm.activity.LiveActivityPresenter
import net.ku.sm.activity.view.talk.StickerHelper
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.ui.transferDialog.BaseSMTransferData
import net.ku.sm.util.LocalizedContextWrapper
import net.ku.sm.util.login.BaseSMLoginUtil
import net.ku.sm.value.SMLocale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SmApp private constructor() {
    companion object {
        @JvmStatic
        val logger: Logger = LoggerFactory.getLogger(this::class.java)

        @JvmStatic
        val appContext by lazy {
            // Wraps the application context from ComAAR; it is built on first access and reused
            // afterwards.
            LocalizedContextWrapper(ComAAR.appContext())
        }

        /**
         * Volatile so that a locale written by startSM is visible to other threads; it stays TW
         * until startSM runs, and only startSM changes it.
         */
        @Volatile
        var appLocale = SMLocale.TW
            private set

        @JvmStatic
        var isTablet = false

        /**
         * Reset to false on every startSM call.
         */
        var isSMLogin = false

        private val smAppHolder = SingletonHolder(::SmApp)

        /**
         * Overload for callers without room data; it forwards null as roomData.
         */
        @JvmStatic
        @Synchronized
        fun startSM(activity: Activity, smLoginUtil: BaseSMLoginUtil, transferData: BaseSMTransferData, locale: SMLocale, entranceType: Int, resultCode: Int) = startSM(activity, smLoginUtil, transferData, locale, entranceType, null, resultCode)
        /**
         * 將美女室要顯示的場館、比賽名稱、時間及活動房間資訊加入參數
         */
        @JvmStatic
        @Synchronized
        fun startSM(activity: Activity, smLoginUtil: BaseSMLoginUtil, transferData: BaseSMTransferData, locale: SMLocale, entranceType: Int, roomData: RoomData?, resultCode: Int) {
            logger.debug("SmApp init versionName: 1.0.78")
            val intent = Intent()
            // release() runs before getInstance(), so the login helper and room data below are
            // stored only after the holder, SmCache, Repo and StickerHelper have been reset.
            release()
            getInstance().smLoginUtil = smLoginUtil
            isSMLogin = false
            appLocale = locale
            // Infix and binds tighter than >=, so the masked screen size is what gets compared:
            // large and xlarge screens count as tablets, while normal and small screens do not.
            isTablet = appContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
            getInstance().roomData = roomData
            intent.setClass(activity, LiveActivity::class.java)
            intent.putExtra("ARG_TRANSFER_DIALOG_KEY", transferData)
            intent.putExtra("ARG_ENTRANCE_TYPE_KEY", entranceType)
            activity.startActivityForResult(intent, resultCode)
        }

        @JvmStatic
        fun getInstance() : SmApp {
            return smAppHolder.getInstance()
        }

        val instance: SmApp
            /**
             * JvmName keeps this getter from clashing in Java with the static getInstance()
             * method; both return the same object.
             */
            @JvmName("instance") get() = getInstance()

        fun release() {
            smAppHolder.release()
            SmCache.clear()
            Repo.release()
            StickerHelper.release()
        }

        @JvmStatic
        val isBeautyRoomPagerEnable: Boolean = true
    }

    /**
     * 美女室要顯示的場館、比賽名稱、時間及活動房間資訊
     */
    data class RoomData(val teamA: String, val teamB: String, val gameTime: String, val isActivity: Boolean = false, val roomId: String = "")

    private val imgApi1st: AtomicReference<String> = AtomicReference("")
    private val isFirstSetImgApi1st: AtomicBoolean = AtomicBoolean(true)
    private val aLiveActivityPresenter: AtomicReference<LiveActivityPresenter?> = AtomicReference(null)

    var smLoginUtil: BaseSMLoginUtil? = null
    private var roomData: RoomData? = null

    fun updateLiveActivityPresenter(ref: LiveActivityPresenter) {
        aLiveActivityPresenter.set(ref)
    }

    /**
     * Returns null until updateLiveActivityPresenter has been called on this instance.
     */
    fun liveActivityPresenter() = aLiveActivityPresenter.get()

    // 美女室要顯示的場館、比賽名稱、時間及活動房間資訊
    fun getRoomData(): RoomData? = roomData

    @Synchronized
    /**
     * 設定所有 glide loading 的 img api host
     * 並在第一次設定時 delay 重送先前被擋下的 glide request
     */
    fun updateImgHost(host: String) {
        imgApi1st.set(host)
        // compareAndSet lets only the first call on this instance replay the queued requests;
        // later calls just update the host.
        if (isFirstSetImgApi1st.compareAndSet(true, false)) {
            SmCache.imgApiGlideBlockUrl()
                .run {
                    logger.debug("isNotEmpty:" + this.isNotEmpty())
                    if (this.isNotEmpty()) {
                        // The queue is copied and then cleared before the asynchronous replay, so
                        // each queued request is replayed once, from the copy.
                        val urls = this.toList()
                        this.clear()
                        // Replays the loads in order, 50 ms apart, and skips entries whose
                        // getDelayLoadData() is null; a failing load is logged, its delay is
                        // skipped and the loop continues.
                        PromiseD.of {
                            urls.forEach {
                                try {
                                    it.getDelayLoadData()?.invoke()
                                    delay(50)
                                } catch (e: Throwable) {
                                    logger.warn("resume gilde load " + it.url.url() + " error!", e)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * True until the first updateImgHost call; imgHost returns the initial value until then.
     */
    fun isFirstSetImgHost() = isFirstSetImgApi1st.get()
    fun imgHost() = imgApi1st.get()

    /**
     * Drops the room data so that getRoomData returns null; startSM also replaces it on every
     * launch.
     */
    fun clearRoomData() {
        roomData = null
    }
}
