/*
 * Turns the web page's requests for new windows into new sub-tab fragments, and also handles
 * fullscreen video, window closing, load progress, console output and JS alerts for one fragment.
 * onCreateWindow either passes the window message straight to newTab, or, for two game types,
 * gives the page a temporary WebView whose first navigation is caught and reopened by URL through
 * newTab. newTab builds the next NewWebViewFragment, registers it with the activity, puts back
 * lost redirect cookies and adds it in a fragment transaction. Once that transaction has run, the
 * original window message is bound to the new tab's view. mCustomView and mCustomViewCallback hold
 * the fullscreen state that onShowCustomView sets and onHideCustomView clears.
 */
package net.ku.ku.activity.webView.fragment

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URL
import java.util.Locale
import net.ku.ku.R
import net.ku.ku.activity.webView.NewWebViewActivity
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Constant
import net.ku.ku.value.Game

/**
 * Holds the owning fragment and its KWebView wrapper; every callback reads or changes state on the
 * fragment or its activity.
 */
class NewWebViewFragmentSetWebChromeClientClosure(
    private val fragment: NewWebViewFragment,
    private val wrapper: KWebView) : WebChromeClient() {
    /**
     * Always returns true, so WebView expects the window to be supplied through resultMsg; when
     * resultMsg is null nothing is created.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        Constant.LOGGER.debug("onCreateWindow isDialog:$isDialog, isUserGesture:$isUserGesture")
        if (resultMsg != null) {
            when (fragment.currentGame) {
                Game.TS_Sport, Game.NBBSport -> {
                    val context = fragment.context
                    if (context == null) {
                        newTab(resultMsg)
                    } else {
                        // The temporary view is never shown: its first navigation is cancelled and
                        // reopened as a real tab by URL, after which the view is destroyed.
                        val newView = WebView(context)
                        newView.webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                return checkUrl(url)
                            }

                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                return checkUrl(request?.url?.toString())
                            }

                            private fun checkUrl(url: String?): Boolean {
                                Constant.LOGGER.debug("onCreateWindow to getUrl $url")

                                fragment.newWebViewActivity?.let { activity ->
                                    url?.lowercase(Locale.getDefault())?.let { lowercaseUrl ->
                                        if (lowercaseUrl.contains("/checksm/3?door=1") ||
                                            lowercaseUrl.split("?")[0].endsWith("/bbview/livebroadcast.aspx")) {
                                            // 補顯示 sm
                                            KuDialogHelper.checkAndGoSM(activity, 2, url, fragment.currentGame) {
                                                doNewTeb(url)
                                                true
                                            }
                                            // Returns true on every path, so the temporary view
                                            // itself never loads the URL.
                                            return true
                                        }
                                    }
                                }

                                doNewTeb(url)
                                return true
                            }

                            private fun doNewTeb(url: String?) {
                                newTab(url = url)
                                // Destroyed only once the URL has been handed to newTab.
                                newView.destroy()
                            }
                        }

                        (resultMsg.obj as WebView.WebViewTransport).webView = newView
                        // Hands the transport, which now holds newView, back to WebView; it must
                        // come after the view is set on the transport.
                        resultMsg.sendToTarget()
                    }
                }

                else -> newTab(resultMsg)
            }
        }

        return true
    }

    /**
     * Called with either a window message, whose page is then bound to the new tab's view, or a
     * URL that the new tab loads. Returns true in every case, including when no tab is created.
     */
    fun newTab(resultMsg: Message? = null, url: String? = null): Boolean {
        if (fragment.currentGame == Game.NBBSport) {
            // Tells the NBBSport page it is hidden before the new tab covers it.
            fragment.kWebView?.evaluateJavascriptCompat("javascript:DataAdapter.PageVisibility.onHidden()", null)
        }

        val activity = fragment.newWebViewActivity
        // While recordMemberAllFailure is set, a URL under recordMemberApi shows the block
        // redirect and opens no tab.
        if (activity != null && activity.recordMemberAllFailure.get() && url != null && url.startsWith(activity.recordMemberApi)) {
            activity.showBlockMemberRedirect()
            return true
        }

        // The new tab sits one index past this fragment. If the activity already has a tab there,
        // nothing is added and resultMsg is never sent.
        val subTabIndex = fragment.subFragmentIndex + 1

        activity?.getTab(subTabIndex)?.let {
            return true
        }

        Constant.LOGGER.debug("currentGame:${fragment.currentGame} , kWebView?.url:${fragment.kWebView?.url}")

        var isCloseWindow = false
        // For a close-window game whose view has no URL yet, the tab goes to index 0 and is added
        // without animation. For example, subFragmentIndex 0 gives subTabIndex 1, but in this case
        // newSubTabIndex is 0 and the sub-tab flag passed to newInstance is false.
        if (fragment.isCloseWindowGame(fragment.currentGame) && fragment.kWebView?.url.isNullOrEmpty()) {
            isCloseWindow = true
        }

        val newSubTabIndex =
            if (isCloseWindow) {
                0
            } else {
                subTabIndex
            }

        // A null URL is passed as "", which is the window-message case.
        val newTabFragment = NewWebViewFragment.newInstance(fragment.currentGame, fragment.indexTag,
            newSubTabIndex > 0, newSubTabIndex, url.orEmpty(), fragment.isFromOtherGame)

        activity?.setTab(newSubTabIndex, newTabFragment)

        if (activity != null) {
            // When compareCookies rejects the cookie now stored for the mobile redirect URL, the
            // saved redirect cookie is split on ";" and each part is set on that URL's host. For
            // example "a=1; b=2" becomes "a=1" and " b=2".
            val currentCookie = CookieManager.getInstance().getCookie(activity.getMobileRedirectUrl())
            if (!fragment.compareCookies(currentCookie ?: "")) {
                Constant.LOGGER.debug("cookie lost, current cookie: ${CookieManager.getInstance().getCookie(activity.getMobileRedirectUrl())}")
                // cookie 有遺失 cookie 進去
                if (activity.getMobileRedirectUrl().isNotEmpty() && activity.getKuRedirectCookie().isNotEmpty()) {
                    URL(activity.getMobileRedirectUrl()).host?.let { domain ->
                        Constant.LOGGER.debug("reset cookies at domain: $domain, cookie: ${activity.getKuRedirectCookie()}")
                        val cookieArray: List<String> = activity.getKuRedirectCookie().split(";")
                        cookieArray.forEach { cookie ->
                            CookieManager.getInstance().setCookie(domain, cookie)
                        }
                    }
                }
            }
        }
        // Flushes on every call, so cookie changes are saved before the new tab loads.
        CookieManager.getInstance().flush()

        // URL 為空，代表為 call js 建立新網頁 不做動畫
        if (activity != null) {
            // commit throws IllegalStateException once the activity has saved its state; the catch
            // then repeats the add with commitAllowingStateLoss.
            try {
                if (isCloseWindow) {
                    activity.supportFragmentManager.beginTransaction()
                        .add(R.id.flWebViewGame, newTabFragment, "TAG_FRAGMENT_SUBTAB$newSubTabIndex")
                        // 需要確定 sub tab 放入 backStack 後 and before commit，才可以 sendCreateWindow2Target
                        .runOnCommit {
                        Constant.LOGGER.debug("tab count:${fragment.newWebViewActivity?.supportFragmentManager?.backStackEntryCount}")
                        // Only a tab made from a window message gets that message. If either
                        // fragment has no kWebView at this point, the message is never sent.
                        if (url == null && resultMsg != null) {
                            fragment.kWebView?.let { preTab ->
                                newTabFragment.kWebView?.let { newTab ->
                                    preTab.sendCreateWindow2Target(resultMsg, newTab)
                                }
                            }
                        }
                    }.commit()
                } else {
                    // An ordinary sub-tab slides in from the right and slides out to the right.
                    activity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_right
                        )
                        .add(R.id.flWebViewGame, newTabFragment, "TAG_FRAGMENT_SUBTAB$newSubTabIndex")
                        // 需要確定 sub tab 放入 backStack 後 and before commit，才可以 sendCreateWindow2Target
                        .runOnCommit {
                            Constant.LOGGER.debug("tab count:${fragment.newWebViewActivity?.supportFragmentManager?.backStackEntryCount}")
                            if (url == null && resultMsg != null) {
                                fragment.kWebView?.let { preTab ->
                                    newTabFragment.kWebView?.let { newTab ->
                                        preTab.sendCreateWindow2Target(resultMsg, newTab)
                                    }
                                }
                            }
                        }.commit()
                }
            } catch (ex: IllegalStateException) {
                Constant.LOGGER.debug("Fragment may called onSaveInstanceState.", ex)

                // This fallback uses the slide animations even in the close-window case.
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                    )
                    .add(R.id.flWebViewGame, newTabFragment, "TAG_FRAGMENT_SUBTAB$newSubTabIndex")
                    // 需要確定 sub tab 放入 backStack 後 and before commit，才可以 sendCreateWindow2Target
                    .runOnCommit {
                        Constant.LOGGER.debug("tab count:${fragment.newWebViewActivity?.supportFragmentManager?.backStackEntryCount}")
                        if (url == null && resultMsg != null) {
                            fragment.kWebView?.let { preTab ->
                                newTabFragment.kWebView?.let { newTab ->
                                    preTab.sendCreateWindow2Target(resultMsg, newTab)
                                }
                            }
                        }
                    }.commitAllowingStateLoss()
            }
        }

        return true
    }

    override fun getDefaultVideoPoster(): Bitmap {
        // A blank 10×10 ARGB_8888 bitmap is used as the video poster.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    /**
     * Non-null while a fullscreen custom view is shown; onHideCustomView returns early when it is
     * null.
     */
    var mCustomView: View? = null
    var mCustomViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Constant.LOGGER.debug("onShowCustomView")

        // If a custom view is already shown, the incoming callback is told at once that its view
        // is hidden.
        if (mCustomView != null) {
            callback?.onCustomViewHidden()
        }

        fragment.isFullscreen = true

        mCustomView = view

        // The view is added to the fragment's container only when it has no parent, since a view
        // can have only one parent.
        if (mCustomView?.parent == null) {
            fragment.flWebViewGameFragment.addView(mCustomView)
        } else {
            Constant.LOGGER.warn("custom view already has a parent!?")
        }

        // Frees orientation in fullscreen for the main NBBSport fragment; onHideCustomView forces
        // portrait again.
        if (fragment.currentGame === Game.NBBSport && !fragment.isSubFragment) {
            fragment.setActivityOrientation("onShowCustomView", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        mCustomViewCallback = callback

        fragment.doSubFragmentFullScreen()
    }

    override fun onHideCustomView() {
        Constant.LOGGER.debug("onHideCustomView")

        // Runs before the null check, so the wrapper is made visible even when no custom view was
        // shown.
        wrapper.visibility = View.VISIBLE

        if (mCustomView == null) return

        fragment.isFullscreen = false

        mCustomView?.visibility = View.GONE
        fragment.flWebViewGameFragment.removeView(mCustomView)
        // Tells WebView the view is gone before the reference is cleared.
        mCustomViewCallback?.onCustomViewHidden()
        mCustomView = null

        // On a KuPeople URL, leaving fullscreen also backs out of the fragment; otherwise only the
        // sub-fragment fullscreen layout is undone.
        if (fragment.isKuPeopleUrl(wrapper.url)) {
            fragment.onBackPressed()
        } else {
            fragment.undoSubFragmentFullScreen()
        }

        if (fragment.currentGame === Game.NBBSport && !fragment.isSubFragment) {
            fragment.setActivityOrientation(
                "onHideCustomView",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        wrapper.clearFocus()
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        Constant.LOGGER.debug("fragment window is close")

        val activity: NewWebViewActivity? = fragment.newWebViewActivity
        // Takes the orientation of the previous tab, if there is one, before this fragment
        // finishes.
        activity?.getTab(fragment.subFragmentIndex - 1)?.let {
            Constant.LOGGER.debug("onBackpress, fragment.isPortait: {}", it.orientation)
            fragment.setActivityOrientation("onBackPressed", it.orientation)
        }
        fragment.finishView("onCloseWindow")
    }

    /**
     * 更新加載進度
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        fragment.progressBar.progress = newProgress
        // The bar stays visible until the fragment reports loadingFinished, whatever the progress
        // value.
        fragment.progressBar.visibility = if (fragment.loadingFinished) View.GONE else View.VISIBLE

        // For PMLive the loading overlay closes once any page other than about:blank reaches 50%.
        if (fragment.currentGame === Game.PMLive && view?.url != "about:blank" && newProgress >= 50) {
            fragment.setLoadingStatus(NewWebViewFragment.LoadingType.Close)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Constant.LOGGER.debug("onConsoleMessage: ${consoleMessage?.message() ?: "is null"}")
        // Returning true marks the message as handled, so only this debug log records it.
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // Returns true and shows its own non-cancelable dialog, so the page waits until the
        // dialog's listener confirms the result.
        KuDialogHelper.showAndBlock(message?.let { DialogMessage(fragment, it) }) { activity ->
            SimpleMessageDialog(activity).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setListener {
                    Constant.LOGGER.debug("onJsAlert url: $url")
                    // For URLs that isClearHistory accepts, the fragment is closed before the
                    // alert is confirmed.
                    if (fragment.isClearHistory(url)) {
                        fragment.finishView("onJsAlert")
                    }
                    result?.confirm()
                    dismiss()
                }
            }
        }
        return true
    }
}
