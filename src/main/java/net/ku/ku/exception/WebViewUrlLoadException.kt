/*
 * Runtime exception for a failed WebView load, carrying the error code, failing URL and an
 * optional web domain, with its message passed through Fortify.validMsg.
 */
package net.ku.ku.exception

import net.ku.ku.util.fortify.Fortify

class WebViewUrlLoadException(msg: String, var errorCode: Int, var failingUrl: String) : RuntimeException(Fortify.validMsg(msg)) {
    var webDomain: String? = null

    constructor(msg: String, errorCode: Int, failingUrl: String,  webDomain: String?) : this(msg, errorCode, failingUrl){
        this.webDomain = webDomain
    }
}
