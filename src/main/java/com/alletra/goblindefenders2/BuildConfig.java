package com.alletra.goblindefenders2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.viber.defenders";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "viber";
    public static final int VERSION_CODE = 170601;
    public static final String VERSION_NAME = "1.8.033";
    public static final String APPSFLYER_KEY = "YOUR_APPSFLYER_KEY";
    public static final boolean IS_DISTRIBUTION = true;
    public static final long OBB_SIZE = 74425565L;
    public static final String APPODEAL_APIKEY = "YOUR_APPODEAL_APP_KEY";
    public static final String CUEBIQ_APP_KEY = "YOUR_CUEBIQ_APP_KEY";
    public static final String FYBER_APPID = "";
    public static final String FYBER_TOKEN = "";
    public static final String YA_METRICA_APIKEY = "YOUR_YANDEX_METRICA_API_KEY";
}
