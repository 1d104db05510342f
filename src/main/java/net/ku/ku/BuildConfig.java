package net.ku.ku;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obestseed.ku.id";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "idProduction";
    public static final int VERSION_CODE = 100279;
    public static final String VERSION_NAME = "1.0.279";
    // Field from product flavor: idProduction
    public static final String FLAVOR_locate = "id";
    public static final boolean feature_enable_lg  = false;
    public static final boolean feature_enable_ts  = false;

    // site number
    public static final int flavor_siteNum = 20;
    // 目前的 Build Type.
    public static final String flavor_uat = "uat";
    public static final String flavor_alpha = "alpha";
    public static final String flavor_production = "production";
    // release Type
    public static final String FLAVOR_releaseType = "production";

    // 各語系
    public static final String flavor_id = "id";
    public static final String flavor_cn = "cn";
    public static final String flavor_vi = "vi";
    public static final String flavor_th = "th";
}
