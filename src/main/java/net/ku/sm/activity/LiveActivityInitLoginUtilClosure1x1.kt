/*
 * Handles login callbacks for LiveActivity. On success it updates shared caches, then inside one
 * PromiseD block checks the API, fetches first info, starts the rs services, signals loginDone,
 * and pushes results to the UI through presenter.activityCall; image and member host checks are
 * awaited last. The other callbacks show a failure message, finish the activity, or show the
 * message dialog when no leave message is showing.
 */
package net.ku.sm.activity

import android.view.View
import android.widget.TextView
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.StickerHelper
import net.ku.sm.api.SmApi
import net.ku.sm.api.req.CoinType
import net.ku.sm.data.ProjectSite
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.util.json.gson
import net.ku.sm.util.login.BaseSMLoginUtil
import net.ku.sm.util.login.OnSmLoginListener
import net.ku.sm.util.login.SmInfo
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.value.SMApiCode

class LiveActivityInitLoginUtilClosure1x1 internal constructor(
    private val smLoginUtil: BaseSMLoginUtil,
    private val activity: LiveActivity,
    private val entranceType:Int
):OnSmLoginListener{
    override fun loginSuccess(smInfo: SmInfo, loginDone: () -> Unit) {
        // Set before any network check, and this class does not reset it when a later step fails.
        SmApp.isSMLogin = true
        /** 更新快取資料 */
        SmCache.accountInfo = smInfo.accountInfo
        // Overwrites the type on the shared FreePoint enum entry, so every later use of that entry
        // sees this account's value.
        CoinType.FreePoint.type = smInfo.accountInfo.freeCoinType
        SmCache.smHosts(smInfo.smHosts)

        smLoginUtil.logger.warn("accountInfo:${smInfo.accountInfo} smHosts:${SmCache.smHosts()}")
        //testApi, 確認網路狀況, 速度跟是否有效
        PromiseD.of {
            // Both host speed tests are started here but awaited only at the end, after first info
            // and UI setup.
            val imgApiSpeedTest = SmApi.speedTestImgAPI()
            val memberApiSpeedTest = SmApi.speedTestMemberAPI()
            val speed = SmApi.speedTest().await().getOrNull()
            // A null result ends the block through return@of, so first info is never requested and
            // loginDone is never called.
            if(speed==null){
                activity.presenter.activityCall {
                    activity.showMsg(R.string.sm_error_noAppApi, true)
                }
                return@of
            }
            val resp = activity.presenter.getFirstInfo(smInfo, entranceType)
                .then {
                    when (it) {
                        is SmApi.SmApiResult.ApiSuccess -> {
                            // Only the SAC0 code passes the response through; other codes are
                            // logged to the master as serialized JSON and become null, as does any
                            // non-success result.
                            if (SMApiCode.SAC0 == SMApiCode.getEnum(it.r.error)) {
                                it.r
                            } else {
                                val respJson=try {
                                    gson.toJson(it.r)
                                }catch (e:Throwable){
                                    SmApp.logger.warn(e.message.toString())
                                    ""
                                }
                                smLoginUtil.onEvent2Master(SmMasterEvent.SmWriteErrorLog2M("GetFirstInfo fail : $respJson"))
                                null
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }
            val firstInfo = resp.await().getOrNull()
            if (firstInfo == null) {
                activity.presenter.activityCall {
                    activity.showMsg(R.string.sm_error_appApi_firstFail, true)
                }
                return@of
            }
            // The rs settings are reset from first info before the rs event is registered and both
            // rs services start.
            Repo.resetRsSetting(firstInfo.e, firstInfo.st)

            //註冊 rs
            val test = smInfo.accountInfo.testProject
            activity.registerRsEvent(test)
            Repo.startRs()
            Repo.startCRs()
            smLoginUtil.logger.info("end startRs")

            // Called after rs has started but before applyFirstInfo runs on the UI.
            loginDone()

            activity.presenter.activityCall {  activity.applyFirstInfo(firstInfo) }

            //刷新會員額度
            activity.presenter.refreshDepositPoint()

            activity.presenter.activityCall {
                // Reads the cached account again inside the UI call, so a null cache skips the
                // version label but still updates the member window.
                SmCache.accountInfo?.let {
                    if (it.projectSite == ProjectSite.Alpha) {
                        activity.findViewById<TextView>(R.id.sm_tv_version_name).let { versionTxt ->
                            versionTxt.text = "1.0.78"
                            versionTxt.visibility = View.VISIBLE
                        }
                    }
                }

                activity.memberWindow.updateView()
            }

            StickerHelper.checkAndUpdateEmojiConfig()

            val imgHost = imgApiSpeedTest.await().getOrNull()
            val memberHost = memberApiSpeedTest.await().getOrNull()
            if (memberHost == null) {
                smLoginUtil.logger.warn("no memberApi")
            }
            // The missing image host message appears only outside production; in every case a null
            // host leaves the image host unchanged.
            if (smLoginUtil.isProduction().not()) {
                activity.presenter.activityCall {
                    if (imgHost == null) {
                        activity.showMsg(R.string.sm_error_noImgApi, false)
                    }
                }
            }
            if (imgHost != null) {
                SmApp.instance.updateImgHost(imgHost)
            } else {
                smLoginUtil.logger.warn("no imgApi")
            }
        }
    }

    override fun loginFail(message: String) {
        activity.showMsg(message, true)
    }

    override fun closeSM() {
        activity.finish()
    }

    override fun checkAndShowMessage() {
        // Uses the login util from SmApp, which may be null; a null or false result both show the
        // dialog, so only true suppresses it.
        val smLoginUtil = SmApp.instance.smLoginUtil
        val leaveMsgIsShow = smLoginUtil?.leaveMsgIsShow()
        this.smLoginUtil.logger.error("checkAndShowMessage leaveMsgIsShow: $leaveMsgIsShow")
        if (leaveMsgIsShow != true) {
            activity.smMsgDialog?.let {
                it.checkAndShow()
            }
        }
    }
}
