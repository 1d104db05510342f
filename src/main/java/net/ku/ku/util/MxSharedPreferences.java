package net.ku.ku.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.module.common.crypto.KeyStoreHelper;
import net.ku.ku.util.patternlock.QuickLoginLockHelper;
import net.ku.ku.value.Constant;

public class MxSharedPreferences {

    public static final String SHARED_PREFERENCES_NAME = "KU";

    /**
     * Maps a phone to its account id (pattern lock first, then the other lock type)
     * and returns a Wrapper for that account's SharedPreferences file.
     *
     * @param phone login phone, utf8 string;
     * @return a Wrapper around the SharedPreferences instance
     */
    public static Wrapper phone2AccId(String phone){
        // The pattern-lock mapping is checked first; the other lock type is consulted only when no
        // pattern-lock mapping file exists.
        Wrapper wrapper = phone2AccId(phone, "_pLock");
        // Without any mapping the phone itself is used as the account id, so the file name becomes
        // the SHA-1 of the phone.
        String spName = phone;
        if(wrapper == null){
            wrapper = phone2AccId(phone, "_sLock");
        }
        if(wrapper != null){
            spName = wrapper.spRawName;
        }
        // Logs only when a mapping changed the name; an unmapped phone logs nothing here.
        if(!phone.equals(spName)){
            Constant.LOGGER.debug("Map phone:{} to acc:{}", phone, spName);
        }
        return wrapper(AppApplication.applicationContext, spName);
    }

    /**
     * Maps a phone to its account id through the phone mapping file of the given lock type.
     *
     * @param phone login phone, utf8 string;
     * @param suffix lock type
     * @return a Wrapper around the SharedPreferences instance, or null when no mapping exists
     */
    public static Wrapper phone2AccId(String phone, String suffix){
        // Stays null unless the mapping file exists and yields non-null content, which makes the
        // method return null.
        String spName = null;
        {
            QuickLoginLockHelper pmf = new QuickLoginLockHelper(AppApplication.applicationContext);
            String r = null;
            if(pmf.havePhoneMappingFile(phone, suffix)){
                r = pmf.getPhoneMappingContent(phone, suffix);
            }
            // Also logs when r is null, i.e. when no mapping file was found.
            if (!phone.equals(r)){
                Constant.LOGGER.debug("Map phone:{} to acc:{}", phone, r);
            }
            if (r != null){
                spName = r;
            }
        }
        // The mapped content is an account id, not a file name, so it is hashed again inside
        // wrapper.
        return spName != null ? wrapper(AppApplication.applicationContext, spName) : null;
    }

    /**
     * Gets a Wrapper around the SharedPreferences file whose name is the SHA-1 of accId.
     *
     * @param context unused; the application context is used.
     * @param accId login accId, utf8 string;
     * @return a Wrapper around the SharedPreferences instance
     */
    public static Wrapper wrapper(Context context, String accId){
        return wrapper(context, accId, false);
    }

    /**
     * With isSpName true the value is used verbatim as the file name; otherwise its SHA-1 is.
     * spRawName always keeps the unhashed value.
     */
    public static Wrapper wrapper(Context context, String value, boolean isSpName){
        String spName = isSpName ? value : KeyStoreHelper.toSha1(value);
        // The passed context is ignored; the application context is used so the wrapper never
        // holds an Activity.
        return new Wrapper(AppApplication.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE), value);
    }

    public static void remove(Context context, String key){
        getSp(context).edit().remove(key).apply();
    }

    public static void putSpInt(Context context, String key, int value){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putSpBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putSpString(Context context, String key, String value){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores the count under key itself and each item under key_0, key_1 and so on; e.g. two items
     * write key=2, key_0, key_1. A shorter list later leaves stale higher-index entries behind.
     */
    public static void putSpStringList(Context context, String key, List<String> values){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putInt(key, values.size());
        for(int i=0;i<values.size();i++){
            editor.putString(key+"_"+i, values.get(i));
        }
        editor.apply();
    }

    public static void putSpLong(Context context, String key, long value){
        SharedPreferences.Editor editor = getSp(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getSpInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static int getSpInt(Context context, String key, int defaultValue) {
        return getSp(context).getInt(key, defaultValue);
    }

    public static boolean getSpBoolean(Context context, String key) {
        // Unset booleans read as true here, unlike the overload that takes a default.
        return getSp(context).getBoolean(key, true);
    }

    public static boolean getSpBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static String getSpString(Context context, String key) {
        // Missing strings read as an empty string, never null.
        return getSp(context).getString(key, "");
    }

    public static long getSpLong(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    private static SharedPreferences getSp(Context context){
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static class Wrapper {
        public final SharedPreferences sharedPreferences;
        public final SharedPreferences.Editor editor;
        public final String spRawName;

        /**
         * A single editor is created up front and shared; callers must call apply or commit on it
         * themselves.
         */
        Wrapper(SharedPreferences sharedPreferences, String spRawName) {
            this.sharedPreferences = sharedPreferences;
            this.editor = sharedPreferences.edit();
            this.spRawName = spRawName;
        }
    }
}
