/*
 * Records the last five WebView navigation events and reports redirect checks, load errors and SSL
 * errors through Report.addApiFailureLog. Each navigation callback pushes a tagged entry such as
 * "onPageStarted#<url>" into a fixed five-slot history. It then submits a background job that, for
 * URLs CmdHelper.isTestRedirect accepts, logs the previous URL's resolved addresses along with the
 * whole history. Error callbacks report the error code and failing URL directly. The SSL path also
 * runs a handshake test on a background job and cancels the handler there.
 */
package net.ku.ku.util.webview;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Arrays;

import kotlin.Pair;

import net.ku.ku.base.BaseModel;
import net.ku.ku.exception.WebViewUrlLoadException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.CmdHelper;
import net.ku.ku.util.Report;
import net.ku.ku.util.fortify.Fortify;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Constant;

public class SysWebViewClientDelegate {
    /**
     * Five-slot history, oldest at index 0 and newest at index 4. Slots stay null until five
     * events have been pushed.
     */
    String[] urls = new String[5];
    BaseModel baseModel = new BaseModel();

    public SysWebViewClientDelegate() {
    }

    public void shouldOverrideUrlLoading(WebView view, String url) {
        push("shouldOverrideUrlLoading#" + url);

        // The redirect check and address lookup run on the JobManager service, not in the WebView
        // callback. By the time the job runs, later pushes may already have shifted the history it
        // reads.
        JobManager.INSTANCE.getService().submit(() -> {
            if (CmdHelper.isTestRedirect(url)) {
                String preUrl = this.getPreUrl();
                // getPreUrl returns "" when the second-newest slot is empty. In that case only the
                // "testRedirect " prefix is logged, with no address lookup.
                String ip = preUrl.isEmpty() ? "testRedirect " : "testRedirect " + CmdHelper.getAllIpByName(preUrl);
                Report.addApiFailureLog("testRedirect", new WebViewUrlLoadException(ip, -1, this.getUrls()));
            }
        });
    }

    public void shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null) {
            return;
        }

        Uri uri = request.getUrl();
        // A request with no URL is recorded as an empty entry ("shouldOverrideUrlLoading#"), so
        // the history still advances.
        String url = uri == null ? "" : uri.toString();
        push("shouldOverrideUrlLoading#" + url);

        final String tempUrl = url;
        JobManager.INSTANCE.getService().submit(() -> {
            if (CmdHelper.isTestRedirect(tempUrl)){
                String preUrl = this.getPreUrl();
                String ip = preUrl.isEmpty() ? "testRedirect " : "testRedirect " + CmdHelper.getAllIpByName(preUrl);
                Report.addApiFailureLog("testRedirect", new WebViewUrlLoadException(ip, -1, this.getUrls()));
            }
        });
    }

    public void onPageStarted(String url) {
        if (url == null) {
            url = "";
        }

        push("onPageStarted#" + url);

        String tempUrl = url;
        JobManager.INSTANCE.getService().submit(() -> {
            if (CmdHelper.isTestRedirect(tempUrl)) {
                String preUrl = this.getPreUrl();
                String ip = preUrl.isEmpty() ? "testRedirect " : "testRedirect " + CmdHelper.getAllIpByName(preUrl);
                Report.addApiFailureLog("testRedirect", new WebViewUrlLoadException(Fortify.validMsg(ip), -1, this.getUrls()));
            }
        });
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Report.addApiFailureLog("WebviewUrlloadException", new WebViewUrlLoadException("Web load url error.", errorCode, failingUrl));
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
        if (request == null) {
            return;
        }

        Uri uri = request.getUrl();
        String url = uri == null ? "" : uri.toString();
        url = url.toLowerCase();
        // -99 stands for the error code when no WebResourceError object is given.
        int errorCode = e == null ? -99 : e.getErrorCode();
        Report.addApiFailureLog("WebviewUrlloadException", new WebViewUrlLoadException("Web load url error.", errorCode, url));
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String url = error == null ? "null" : error.getUrl();
        // Appends the whole history after a ';', so the log shows the steps that led to the SSL
        // failure.
        url = url + ";" + this.getUrls();
        int primaryError = error == null ? -99 : error.getPrimaryError();
        Report.addApiFailureLog("WebviewUrlloadException", new WebViewUrlLoadException("Web load url error(ssl).", primaryError, url));

        JobManager.INSTANCE.getService().execute(new Runnable() {
            @Override
            public void run() {
                Pair<Boolean, String> result = MxOkHttp.INSTANCE.testHandshake(error.getUrl());
                Constant.LOGGER.debug("testHandshake:{} {}", result.getFirst(), result.getSecond());
                handler.cancel();

            }
        });
    }

    protected String getUrl() {
        try {
            String url = this.urls[this.urls.length - 1];
            return url == null ? "" : url;
        } catch (Throwable e) {
            return "";
        }
    }

    protected String getPreUrl() {
        try {
            String url = this.urls[this.urls.length - 2];
            if (url == null) {
                return "";
            } else {
                int index = url.indexOf("#");
                return -1 != index ? url.substring(index + 1) : url;
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Works on a snapshot copy and joins every slot with a trailing comma. Empty slots appear as
     * the text "null", e.g. "null,null,null,a,b,".
     */
    public String getUrls() {
        String[] temp = Arrays.copyOf(this.urls, this.urls.length);
        StringBuilder sb = new StringBuilder();
        String[] copy = temp;
        int count = temp.length;

        for(int i = 0; i < count; ++i) {
            String url = copy[i];
            sb.append(url);
            sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Shifts every entry one slot toward index 0, dropping the oldest, and writes the new entry at
     * index 4. It is synchronized so that pushes from different callbacks do not interleave their
     * shifts.
     */
    private synchronized void push(String url) {
        int len = this.urls.length - 1;

        for(int i = 0; i < len; ++i) {
            this.urls[i] = this.urls[i + 1];
        }

        this.urls[len] = url;
    }

    /**
     * True only once all five slots hold an entry.
     */
    boolean test() {
        String[] all = this.urls;
        int count = all.length;

        for(int i = 0; i < count; ++i) {
            String url = all[i];
            if (url == null) {
                return false;
            }
        }

        return true;
    }
}
