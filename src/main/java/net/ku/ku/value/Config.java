package net.ku.ku.value;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import net.ku.ku.util.NetworkStatus;

/**
 * Process-wide state of the session, and the device facts sent with requests.
 */
public class Config {
    /** A member is signed in. */
    public static boolean KU_LOGIN = false;
    /** The token is taken as valid; cleared when the app returns from the background signed out. */
    public static boolean TOKEN_STATUS = false;
    /** Cleared at the first network loss that KuNetworkUtil reports. */
    public static boolean KU_NETWORK_STATUS = true;
    /** The floating ad was closed; it stays hidden until the process ends. */
    public static boolean AV_CLOSE = false;
    /** Time of the member's last authenticated request (ms). */
    public static long KU_OPERATING_TIME = 0L;

    private Config() {
    }

    public static boolean isConnected() {
        return NetworkStatus.INSTANCE.isConnected(false);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL == null ? "unknown" : Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /** Device header value, e.g. "Android-Google-Pixel 7". */
    public static String getDeviceType() {
        return "Android-" + getManufacturer() + "-" + getModel();
    }

    /** Device part of the user agent's KInfo, e.g. "Google_Pixel 7". */
    public static String getDeviceTypeForService() {
        return getManufacturer() + "_" + getModel();
    }

    public static String getSysUserAgent() {
        String agent = System.getProperty(Constant.HTTPAGENT);
        return agent == null ? "" : agent;
    }

    /** The WebView's user agent, or "" when no WebView can be had. */
    public static String getWebUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            Constant.LOGGER.warn("getWebUserAgent error.", t);
            return "";
        }
    }
}
