package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;
import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfo {
    static String getHashSalt() { return null; }
    static void initialize() { }
    static Object buildCapabilityJson(Context context) { return null; }
    static String getCachedRegion() { return null; }
    static void setCachedRegion(String script) { }
    static void deleteRecursively(File file) { }
    static String decodeBase64(String encoded) { return null; }
    static String[] getJsonStringArray(String key, JSONObject json) throws JSONException { return null; }
    static void putSession(String sessionId, HandlerAdListener handler) { }
    static void storeAuthState(Context context, boolean state) { }
    static String getCarrierName() { return null; }
    static String getToken() { return null; }
    static void setToken(String token) { }
    static boolean isInitialized() { return false; }
    static void setInitialized(boolean value) { }
    static Boolean isStoredTokenValid(Context context) { return null; }
    static String getHashKey() { return null; }
    static void setHashKey(String hashKey) { }
    static String getUserAgent() { return null; }
    static void setUserAgent(String userAgent) { }
    static String hashFormatted(String token) { return null; }
    static int getNonce() { return 0; }
    static void setNonce(int nonce) { }
    static String getUserId() { return null; }
    static void setUserId(String userId) { }
    static boolean hasActivity(Context context, Class<? extends Activity> activityClass) { return false; }
    static void setAppKey(String appKey) { }
}
