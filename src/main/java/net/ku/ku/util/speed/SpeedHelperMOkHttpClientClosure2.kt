/*
 * Lazy initializer that supplies the shared OkHttp client from MxOkHttp.
 */
package net.ku.ku.util.speed

import net.ku.ku.util.okhttp.MxOkHttp
import okhttp3.OkHttpClient

internal object SpeedHelperMOkHttpClientClosure2 : () -> OkHttpClient {
    override fun invoke() = MxOkHttp.client
}
