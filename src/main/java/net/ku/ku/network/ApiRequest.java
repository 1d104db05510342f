/*
 * Describes one API call (a numeric URL id, an optional request body and token, a cache strategy
 * and a cache lifetime) and derives string keys from it. Every shorter constructor funnels into
 * the five-argument one, defaulting the token to null, the strategy to CACHE and the lifetime to
 * CACHEEXPIREMILLISEC (1000 ms).
 */
package net.ku.ku.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.ku.ku.module.common.crypto.KeyStoreHelper;
import net.ku.ku.value.ApiFailure;

public class ApiRequest<T> {

    private static final Gson gson = new GsonBuilder().create();
    private static final String REQTIIME = "REQTIIME_";
    private static final int CACHEEXPIREMILLISEC = 1000;
    public int strategy;
    public final String token;
    public final int urlID;
    public final T requestObj;
    public final long cacheExpireMilliSec;
    public long requestMilliSec;

    public ApiRequest(int urlID) {
        this(urlID, null, null, Strategy.CACHE, CACHEEXPIREMILLISEC);
    }

    public ApiRequest(int urlID, T requestObj) {
        this(urlID, requestObj, null, Strategy.CACHE, CACHEEXPIREMILLISEC);
    }

    public ApiRequest(int urlID, T requestObj, String token) {
        this(urlID, requestObj, token, Strategy.CACHE, CACHEEXPIREMILLISEC);
    }

    public ApiRequest(int urlID, T requestObj, String token, int strategy) {
        this(urlID, requestObj, token, strategy, CACHEEXPIREMILLISEC);
    }

    public ApiRequest(int urlID, T requestObj, int strategy, long cacheExpireOnceClick) {
        this(urlID, requestObj, null, strategy, cacheExpireOnceClick);
    }

    public ApiRequest(int urlID, T requestObj, String token, int strategy, long cacheExpireOnceClick) {
        this.urlID = urlID;
        this.requestObj = requestObj;
        this.token = token;
        this.strategy = strategy;
        this.cacheExpireMilliSec = cacheExpireOnceClick;
    }

    /**
     * Hashes urlID, token and the Gson JSON of requestObj joined with no separator, with null
     * parts becoming empty. With urlID 7, no token and no body, the MD5 input is just "7". When
     * ApiFailure knows the id, its code and a colon are prefixed to the hash.
     */
    public String keyVal() {
        String tokenOrEmpty = (token == null) ? "" : token;
        String requestJson = (requestObj == null) ? "" : gson.toJson(requestObj);
        String md5 = KeyStoreHelper.toMD5(String.valueOf(urlID) + tokenOrEmpty + requestJson);
        String key = null;
        ApiFailure api = ApiFailure.getEnum(urlID);
        if(api != null) {
            key = api.getCode() + ":" + md5;
        } else {
            key = md5;
        }
        return key;
    }

    /**
     * Same key with the REQTIIME_ prefix, giving a separate key derived from the same request.
     */
    public String reqkeyVal() {
        return REQTIIME + keyVal();
    }

    /**
     * Source-only constants for the strategy field; the int field itself accepts any value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Strategy {
        int NOCACHE = 100;
        int CACHE = 200;
        int NOCACHE_delyWithPreRequest = 300;
    }
}
