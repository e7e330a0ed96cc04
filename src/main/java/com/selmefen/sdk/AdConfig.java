/*
 * Holds the app's ad settings in static fields with plain setters and getters, so one value
 * applies to the whole process and the last call wins. Nothing is checked or given a default
 * beyond Java's own: the app id is 0, the strings and the EULA listener are null, and the flags
 * are false until set.
 */
package com.selmefen.sdk;

/**
 * What the app sets before it creates an AdView or Main.
 */
public class AdConfig {

    /**
     * Full-screen ad kinds. The names double as preference keys.
     */
    public enum AdType {
        /**
         * Lower-case constants, since their names serve as keys; renaming one changes its key.
         */
        video, smartwall
    }

    private static int appId;
    private static String apiKey;
    private static String placementId;
    private static boolean testMode;
    private static boolean cachingEnabled;
    private static boolean showErrorDialog;
    private static EulaListener eulaListener;

    public static void setAppId(int appId) {
        AdConfig.appId = appId;
    }

    public static int getAppId() {
        return appId;
    }

    public static void setApiKey(String apiKey) {
        AdConfig.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setPlacementId(String placementId) {
        AdConfig.placementId = placementId;
    }

    public static String getPlacementId() {
        return placementId;
    }

    public static void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setCachingEnabled(boolean cachingEnabled) {
        AdConfig.cachingEnabled = cachingEnabled;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setShowErrorDialog(boolean showErrorDialog) {
        AdConfig.showErrorDialog = showErrorDialog;
    }

    public static boolean isShowErrorDialog() {
        return showErrorDialog;
    }

    public static void setEulaListener(EulaListener eulaListener) {
        AdConfig.eulaListener = eulaListener;
    }

    public static EulaListener getEulaListener() {
        return eulaListener;
    }
}
