/*
 * Lazily creates one shared holder for two Gson instances: a default one and one with HTML
 * escaping disabled.
 */
package net.ku.ku.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@Deprecated
public class KuGsonUtil {

    private static Gson defaultGson;
    private static Gson customGson;
    private static KuGsonUtil mInstance = null;

    private KuGsonUtil() {
        defaultGson = new Gson();
        customGson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public static KuGsonUtil getInstance() {
        if (mInstance == null) {
            mInstance = new KuGsonUtil();
        }
        return mInstance;
    }

    public Gson getDefaultGson() {
        return defaultGson;
    }

    public Gson getCustomGson()
    {
        return customGson;
    }

}
