/*
 * Carries a slider captcha: the slider and background as strings, plus the background size.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

/**
 * The class carries MaskTag with isSpecial true, and the two image strings carry their own
 * MaskTag, but the size fields do not.
 */
@MaskTag(isSpecial = true)
public class GetSliderCaptchaImageResp {

    @SerializedName("Slider")
    @MaskTag
    private String Slider = null;

    @SerializedName("Background")
    @MaskTag
    private String Background = null;

    /**
     * Boxed Integer, so a missing size stays null rather than 0; callers must check for null
     * before unboxing.
     */
    @SerializedName("BackgroundWidth")
    private Integer BackgroundWidth = null;

    @SerializedName("BackgroundHeight")
    private Integer BackgroundHeight = null;

    public String getSlider() {
        return Slider;
    }

    public String getBackground() {
        return Background;
    }

    public Integer getBackgroundWidth() {
        return BackgroundWidth;
    }

    public Integer getBackgroundHeight() {
        return BackgroundHeight;
    }
}
