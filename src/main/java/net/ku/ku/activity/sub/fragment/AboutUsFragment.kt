/*
 * Shows the about-us page in a KWebView. The page URL is built from the stored web domain and
 * token and the cached account ID. While resumed, the page registers itself as the swipe-refresh
 * scroll callback and reports that it can scroll up; it removes itself in onStop.
 */
package net.ku.ku.activity.sub.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Key

/**
 * The about-us page of the member site (Home/AboutUs through the mobile redirect), opened from the
 * login menu (KU_INDEX_ABOUT) and from the main shell.
 */
class AboutUsFragment : BaseFragment(), MainSwipeRefreshLayout.CanChildScrollUpCallback {

    companion object {
        fun getInstance(): AboutUsFragment {
            return AboutUsFragment()
        }
    }

    private var webView: KWebView? = null

    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_common_webview, container, false)
        webView = root.findViewById(R.id.webView)
        webView?.initSettings(AppApplication.applicationContext, true)
        webView?.setJavaScriptEnabled(true)
        // Every link loads in this same WebView, and returning true stops the system from handling
        // it elsewhere.
        webView?.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        })
        // Arguments are positional and must match the placeholders in url_mobile_redirect: domain,
        // "Home", "AboutUs", token, an empty value and the account ID.
        webView?.loadUrl(
            String.format(
                getString(R.string.url_mobile_redirect),
                MxSharedPreferences.getSpString(context, Key.WebDomain.toString()),
                "Home",
                "AboutUs",
                MxSharedPreferences.getSpString(context, Key.Token.toString()),
                "",
                KuCache.getInstance().accountID
            )
        )
        return root
    }

    override fun onResume() {
        super.onResume()
        // The callback is set on each resume and removed in onStop.
        MainSwipeRefreshLayout.setCanChildScrollUpCallback(this)
        baseListener?.updateActionBar(R.string.main_about)
    }

    override fun onStop() {
        super.onStop()
        MainSwipeRefreshLayout.removeCanChildScrollUpCallback()
    }

    /**
     * Always true, so the refresh layout treats the page as still able to scroll up.
     */
    override fun canSwipeRefreshChildScrollUp() = true
}
