/*
 * Sends a device token as DeviceID; with no SerializedName, the JSON key follows Gson's naming
 * policy.
 */
package net.ku.ku.data.api.request;

public class GetSliderCaptchaImageReq {

    public GetSliderCaptchaImageReq(String deviceToken) {
        DeviceID = deviceToken;
    }

    private String DeviceID;
}
