package net.ku.ku.activity.main

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp

/**
 * get slider captcha image data
 */
internal class SliderCaptchaImageAction(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<GetSliderCaptchaImageResp>
) : () -> Unit {
    /**
     * Skipped silently when no activity is attached; the response data is handed over as received.
     */
    override fun invoke() {
        presenter.activity()?.getSliderCaptchaImage(resp.data)
    }
}
