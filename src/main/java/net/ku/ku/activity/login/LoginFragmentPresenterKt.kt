/*
 * Runs the login screen's network work: member sign-in, fetching and checking slider captchas, and
 * loading important news before login. Each method first captures the wrapper's session, calls an
 * API helper built on the shared BaseModel instances, and then hands results to the fragment on
 * the main thread through runOnMainThreadInLifecycle with that session. Results arrive as a pair
 * whose first slot is the error response and whose second is the success response, as the sign-in
 * pipe's Pair<ErrorResp, MemberSignInResp> shows. Each slot is checked on its own. memberSignIn
 * chains its steps on JobManager.service: a UI step, a cache clear with the sign-in call, a result
 * handler, then failure and completion handlers.
 */
package net.ku.ku.activity.login

import androidx.core.util.Pair
import java.util.Locale
import java.util.concurrent.Callable
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.fragment.LoginFragmentKt
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.BulletinLoginReq
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.MemberSignInResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

class LoginFragmentPresenterKt(fragmentKt: LoginFragmentKt) : FragmentPresenter<LoginFragmentKt>(fragmentKt) {
    val baseModel: BaseModel = BaseModel()
    /**
     * A second model built on MxOkHttp.clientByLong; only apiAuthorize receives it, as its third
     * argument.
     */
    val baseModel4TP: BaseModel = BaseModel(MxOkHttp.clientByLong)
    /**
     * Read once when the presenter is built and shared by the API helpers below.
     */
    val languageCode: String = AppApplication.applicationContext.getString(R.string.LanguageCode)
    var hasQuicklogin: Boolean = false

    val apiAuthorize = BasePresenter.ApiAuthorize(baseModel, languageCode, baseModel4TP)

    val apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, languageCode)

    val apiVerify = BasePresenter.ApiVerify(baseModel, languageCode)

    val apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)

    /**
     * signMode takes one of the SignMode constants and is passed to the result handler together
     * with isQuicklogin and the original request.
     */
    fun memberSignIn(memberSignInReq: MemberSignInReq, isQuicklogin: Boolean, signMode: Int) {
        // Captured before any async work, so later main-thread callbacks are tied to the session
        // that was current when the call started.
        val session = wrapper.session

        val jobExecutor = DefaultDeferredManager(JobManager.service)

        // This step always returns RESOLVED, so the chain moves on to the sign-in call unless the
        // UI hand-off throws.
        jobExecutor.`when`(Callable<Promise.State> {
            runOnMainThreadInLifecycle(LoginFragmentPresenterMemberSignInClosure1x1)
            Promise.State.RESOLVED
        }).then(
            DonePipe<Promise.State, Pair<ErrorResp, MemberSignInResp>, Throwable, Void> {
                // The cache is cleared before the request, so data from a previous account is not
                // kept in KuCache while this sign-in runs.
                KuCache.getInstance().clear()
                val signInPromise = apiAuthorize.ApiMemberSignIn(memberSignInReq)
                signInPromise
            }).then(LoginFragmentPresenterMemberSignInClosure3(signMode, this, isQuicklogin, memberSignInReq))
            .fail {
                // A thrown error or rejection in any earlier step lands here and is handed to the
                // main thread with the quick-login flag and the request.
                runOnMainThreadInLifecycle(LoginFragmentPresenterMemberSignInClosure4x1(it, isQuicklogin, this, memberSignInReq), session)
            }.always { state, _, _ ->
                Constant.LOGGER.debug("state name:{} value:{}", state.name, state.ordinal)
                // always runs after either done or fail. Only RESOLVED does any work; PENDING and
                // REJECTED are left empty.
                when (state) {
                    Promise.State.PENDING -> {
                    }

                    Promise.State.RESOLVED -> {
                        // The preference cleanup is chained with runOnMainThreadAlways, separate
                        // from the session-gated closure before it.
                        runOnMainThreadInLifecycle(LoginFragmentPresenterMemberSignInClosure5x1(this), session).runOnMainThreadAlways {
                            // If no LoginActivity is attached, the reset is skipped.
                            val activity = getAttachContext<LoginActivity?>()
                            if (activity != null) {
                                // Reset the quick-login lock counters of the signed-in account
                                val sharedPreferences =
                                    MxSharedPreferences.wrapper(
                                        activity,
                                        KuCache.getInstance().accountID.lowercase(Locale.getDefault()),
                                    ).sharedPreferences

                                // The preference file is keyed by the lowercased account ID, so
                                // only the signed-in account's lock counters and error times are
                                // removed; apply() writes in the background.
                                sharedPreferences.edit()
                                    .remove("PATTERNLOCKCHECKCOUNTDOWN")
                                    .remove("SIMPLELOCKCHECKCOUNTDOWN")
                                    .remove(Key.QuickLogin_PatternLock_ErrorTime.toString())
                                    .remove(Key.QuickLogin_SimpleLock_ErrorTime.toString())
                                    .apply()
                            }
                        }
                    }

                    Promise.State.REJECTED -> {
                    }
                }
            }
    }


    /**
     * Both pair slots are tested independently, so a result that fills both would report a failure
     * and then a success message.
     */
    fun checkSliderCaptcha(req: CheckSliderCaptchaReq) {
        val session = wrapper.session
        apiVerify.ApiCheckSliderCaptcha(req)
            .done { r ->
                if (r.first != null) {
                    runOnMainThreadInLifecycle({
                        fragment()?.checkSliderCaptchaFailure()
                    }, session)
                }

                if (r.second != null) {
                    val result = r.second
                    runOnMainThreadInLifecycle({
                        fragment()?.checkSliderCaptcha(result.data.message)
                    }, session)
                }
            }.fail {
                // Network failures go to KuHelper.onTaskFailure directly and are not gated by the
                // captured session.
                KuHelper.onTaskFailure(ApiFailure.ApiCheckSliderCaptcha, it, fragment())
            }
    }

    /**
     * isLoginError is forwarded only to the success closure; the error closure gets just the error
     * response.
     */
    fun getSliderCaptchaImage(req: GetSliderCaptchaImageReq?, isLoginError: Boolean) {
        val session = wrapper.session

        apiVerify.ApiGetSliderCaptchaImage(req)
            .done { r ->
                if (r.first != null) {
                    runOnMainThreadInLifecycle(LoginFragmentPresenterGetSliderCaptchaImageClosure1x1x1(this, r.first), session)
                }

                if (r.second != null) {
                    runOnMainThreadInLifecycle(LoginFragmentPresenterGetSliderCaptchaImageClosure1x2x1(this, r.second, isLoginError), session)
                }

            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetSliderCaptchaImage, it, fragment())
            }
    }

    /**
     * Unlike getSliderCaptchaImage, this variant passes the whole pair to both closures and routes
     * failures through a session-gated main-thread closure instead of KuHelper.
     */
    fun getSliderCaptchaImageOnly(req: GetSliderCaptchaImageReq) {
        val session = wrapper.session

        apiVerify.ApiGetSliderCaptchaImage(req)
            .done { r ->
                if (r.first != null) {
                    runOnMainThreadInLifecycle(LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure1x1(this, r), session)
                }

                if (r.second != null) {
                    runOnMainThreadInLifecycle(LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure1x2(this, r), session)
                }
            }.fail {
                runOnMainThreadInLifecycle(LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure2x1(this, it), session)
            }
    }

    /**
     * The sign-in request is passed back to the fragment with the captcha message, so the fragment
     * can continue the sign-in after a successful check.
     */
    fun checkSliderCaptchaOnly(req: CheckSliderCaptchaReq?, memberSignInReq: MemberSignInReq) {
        val session = wrapper.session

        apiVerify.ApiCheckSliderCaptcha(req)
            .done { r ->
                if (r.first != null) {
                    runOnMainThreadInLifecycle({
                        fragment()?.checkSliderCaptchaOnlyFailure()
                    }, session)
                }

                if (r.second != null) {
                    val result = r.second
                    runOnMainThreadInLifecycle({
                        fragment()?.checkSliderCaptchaOnly(result.data.message, memberSignInReq)
                    }, session)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckSliderCaptcha, it, fragment())
            }
    }

    fun getImportantNewsWithoutLogin() {
        val session = wrapper.session
        // Reads the language code again, shadowing the field of the same name.
        val languageCode = AppApplication.applicationContext.getString(R.string.LanguageCode)
        val bulletinLoginReq = BulletinLoginReq(languageCode)
        apiAnnouncement.ApiGetImportantNewsWithoutLogin(bulletinLoginReq)
            .done {
                if (it.first != null) {
                    // An error result is only logged; the fragment is not told.
                    Constant.LOGGER.debug("ApiGetImportantNewsWithoutLogin errorCode:{},msg:{}", it.first.Error.code, it.first.Error.message)
                }
                if (it.second != null) {
                    val result = it.second
                    runOnMainThreadInLifecycle({
                        fragment()?.showAnnouncementNews(result)
                    }, session)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetImportantNewsWithoutLogin, it, fragment())
            }

    }
    /**
     * Integer codes for the signMode argument of memberSignIn, numbered 1 to 5.
     */
    interface SignMode {
        companion object {
            const val TYPE_LOGIN: Int = 1
            const val PATTERN_LOCK: Int = 2
            const val EASY_PASSWORD: Int = 3
            const val SECURITY_PHONE: Int = 4
            const val SLIDER_CAPTCHA: Int = 5
        }
    }
}
