/*
 * Slider captcha check body with a device ID, slider X position, scaling ratio and a track of
 * integers. It has no SerializedName annotations, so Gson uses the field names as JSON keys.
 */
package net.ku.ku.data.api.request;

import java.util.ArrayList;

public class CheckSliderCaptchaReq {
    private int SliderX;
    private ArrayList<Integer> Track;
    private String DeviceID;
    private float ScalingRatio;

    public CheckSliderCaptchaReq(String deviceID, int sliderX, float scalingRatio, ArrayList<Integer> track) {
        DeviceID = deviceID;
        SliderX = sliderX;
        ScalingRatio = scalingRatio;
        Track = track;
    }
}
