/*
 * Builds contexts with a replaced configuration; wrapFontScale pins font scale at 1.0 so sp-sized
 * text ignores the system font size setting.
 */
package net.ku.ku.util;

import android.content.Context;
import android.content.res.Configuration;

public class KuConfigurationWrapper {

    private KuConfigurationWrapper() {
    }

    public static Context wrapConfiguration(Context context, Configuration conf) {
        return context.createConfigurationContext(conf);
    }

    public static Context wrapFontScale(Context context) {
        final Configuration conf = context.getResources().getConfiguration();
        conf.fontScale = 1.0f;
        return wrapConfiguration(context, conf);
    }
}
