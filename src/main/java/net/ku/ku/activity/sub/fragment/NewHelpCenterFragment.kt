/*
 * Shows a bundled help page from the app's assets in a KWebView and clicks its default tab once
 * per view creation. onCreateView raises isFirstEntry and builds the web view through initView.
 * The WebViewClient keeps every link inside the same view and, on the first finished load, runs
 * the tab script and clears the flag. onResume registers this fragment as the swipe-refresh scroll
 * callback and sets the action bar title, and onStop removes that callback.
 */
package net.ku.ku.activity.sub.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.base.BaseFragment
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.webview.KWebView

class NewHelpCenterFragment : BaseFragment(), View.OnClickListener, MainSwipeRefreshLayout.CanChildScrollUpCallback {

    companion object {
        fun newInstance(): NewHelpCenterFragment {
            return NewHelpCenterFragment()
        }
    }

    private var webView: KWebView? = null
    /**
     * Raised in onCreateView and cleared in onPageFinished, so later pages loaded in the same view
     * do not repeat the tab click; a recreated view raises it again.
     */
    private var isFirstEntry = false

    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates()
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isFirstEntry = true
        val root = inflater.inflate(R.layout.fragment_common_webview, container, false)
        initView(root)
        return root
    }

    private fun initView(view: View) {
        webView = view.findViewById(R.id.webView)
        // Settings are applied before loadUrl at the end of this method, so the first page already
        // runs with JavaScript on and no cache.
        webView?.initSettings(AppApplication.applicationContext, true)
        webView?.setJavaScriptEnabled(true)
        webView?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // 修改Layer Type為Hardware Layer
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView?.setWebViewClient(object : WebViewClient() {
            // Loads every requested URL in this same WebView and returns true, so navigation never
            // leaves it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 一進入到幫助中心時，點擊預設的頁籤( $(".btn_helpSelect_T").click() )
                if (isFirstEntry) {
                    // Runs through evaluateJavascript, so the page's own script must already
                    // define the selector and click handler when the load finishes.
                    view.evaluateJavascript("javascript:$(\".btn_helpSelect_T\").click()", null)
                    isFirstEntry = false
                }
            }
        })

        // Resolves to the asset file android_asset/Html/Help/help01.html under the file scheme.
        val uri = Uri.Builder()
                .scheme("file")
                .appendPath("android_asset")
                .appendPath("Html")
                .appendPath("Help")
                .appendPath("help01.html")
                .build()

        webView?.loadUrl(uri.toString())
    }

    override fun onDetach() {
        super.onDetach()

        // Clears the page and stops any load still running once the fragment leaves its activity.
        webView?.loadUrl("")
        webView?.stopLoading()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onStop, so the callback is only registered while this
        // fragment is visible.
        MainSwipeRefreshLayout.setCanChildScrollUpCallback(this)
        if (baseListener != null) {
            baseListener?.updateActionBar(R.string.main_faqs)
        }
    }

    override fun onStop() {
        super.onStop()
        MainSwipeRefreshLayout.removeCanChildScrollUpCallback()
    }

    /**
     * Returns true unconditionally for as long as the callback is registered.
     */
    override fun canSwipeRefreshChildScrollUp() = true

    override fun onClick(v: View) {

    }
}
