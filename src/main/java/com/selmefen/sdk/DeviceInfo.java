/*
 * Process-wide static state behind a private constructor. It holds volatile fields written by
 * setters and read from any thread, a ConcurrentHashMap from session id to HandlerAdListener, and
 * a salt fixed when the class loads. It also offers helpers: the capability JSON, an MD5 hex
 * formatter, Base64 decoding, JSON array reading, recursive file deletion and a manifest check for
 * activities. Only the auth state is written to storage, in private SharedPreferences; every other
 * value lasts only as long as the process.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and session state shared by the SDK: the ids that Validation collects, the cached
 * MRAID script, and the listeners that AdActivity looks up by session id.
 */
final class DeviceInfo {
    private static final String PREFS = "selmefen_device";
    private static final String AUTH_STATE = "auth_state";

    /**
     * A random UUID without its dashes, 32 hex characters, made anew at each process start, so it
     * never matches across restarts.
     */
    private static final String hashSalt = UUID.randomUUID().toString().replace("-", "");
    /**
     * This class only ever adds entries, so a registered listener stays reachable for the life of
     * the process.
     */
    private static final Map<String, HandlerAdListener> sessions = new ConcurrentHashMap<>();

    private static volatile String token;
    private static volatile boolean limitAdTracking;
    private static volatile String hashKey;
    private static volatile String deviceIdType;
    private static volatile String appKey;
    private static volatile int appId;
    private static volatile String apiKey;
    private static volatile String cachedMraidJs;
    private static volatile String httpAgent;

    private DeviceInfo() {
    }

    /**
     * A salt made once per process.
     */
    static String getHashSalt() {
        return hashSalt;
    }

    /**
     * Reads the device's HTTP user agent, which trackers are sent with.
     */
    static void initialize() {
        // If the property is unset, httpAgent stays null and getHttpAgent reads it again on each
        // call.
        httpAgent = System.getProperty("http.agent");
    }

    /**
     * The user agent that tracker requests carry.
     */
    static String getHttpAgent() {
        if (httpAgent == null) {
            initialize();
        }
        return httpAgent;
    }

    /**
     * The MRAID features this device supports, sent with every ad request.
     */
    static Object buildCapabilityJson(Context context) throws JSONException {
        // Telephony alone decides both sms and tel, so a device without it reports both as false,
        // while the other three features are always true.
        boolean telephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        JSONObject supports = new JSONObject();
        supports.put("sms", telephony);
        supports.put("tel", telephony);
        supports.put("calendar", true);
        supports.put("storePicture", true);
        supports.put("inlineVideo", true);
        return supports;
    }

    /**
     * The cached MRAID script; null until it was fetched.
     */
    static String getCachedMraidJs() {
        return cachedMraidJs;
    }

    static void setCachedMraidJs(String script) {
        cachedMraidJs = script;
    }

    static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory; the loop is then
        // skipped and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored; if one of them stays, the parent's delete
                // fails and false is returned.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    static String decodeBase64(String encoded) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The strings of the array under key; an empty array when the key is missing or null.
     */
    static String[] getJsonStringArray(String key, JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null; any other value
        // that is not an array makes getJSONArray throw.
        if (json.isNull(key)) {
            return new String[0];
        }
        JSONArray array = json.getJSONArray(key);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            // getString converts elements that are not strings, so 5 becomes "5".
            values[i] = array.getString(i);
        }
        return values;
    }

    static void putSession(String sessionId, HandlerAdListener handler) {
        sessions.put(sessionId, handler);
    }

    /**
     * The listener registered under sessionId, or null.
     */
    static HandlerAdListener getSession(String sessionId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key, and an
        // intent without the extra passes null.
        return sessionId == null ? null : sessions.get(sessionId);
    }

    static void storeAuthState(Context context, boolean state) {
        // commit writes synchronously and blocks the calling thread until the preference file is
        // stored.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(AUTH_STATE, state).commit();
    }

    /**
     * The advertising id.
     */
    static String getToken() {
        return token;
    }

    static void setToken(String token) {
        DeviceInfo.token = token;
    }

    /**
     * Whether ad tracking is limited.
     */
    static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    static void setLimitAdTrackingEnabled(boolean value) {
        limitAdTracking = value;
    }

    /**
     * Null while no advertising id is known; true when the id was reset to all zeros, which
     * a device answers once the user deleted it.
     */
    static Boolean isStoredTokenValid(Context context) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        // Removing every 0 and dash leaves an empty string only when the id has no other
        // character; "00-01" leaves "1" and gives false.
        return token.replace("0", "").replace("-", "").isEmpty();
    }

    static String getHashKey() {
        return hashKey;
    }

    static void setHashKey(String hashKey) {
        DeviceInfo.hashKey = hashKey;
    }

    /**
     * Where the device id that getHashKey hashes came from: IMEI, ADV, SERIAL or UUID.
     */
    static String getDeviceIdType() {
        return deviceIdType;
    }

    static void setDeviceIdType(String deviceIdType) {
        DeviceInfo.deviceIdType = deviceIdType;
    }

    /**
     * Zero-padded lowercase MD5 hex of the token.
     */
    static String hashFormatted(String token) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 makes the 16 digest bytes a positive number, and %032x restores the leading
            // zeros it would otherwise lose, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, md.digest(token.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            AdLog.logErrorException("Token hash failed", e);
            // A null token ends here too, since its NullPointerException is caught, so callers get
            // an empty string and never an exception.
            return "";
        }
    }

    static int getAppId() {
        return appId;
    }

    static void setAppId(int appId) {
        DeviceInfo.appId = appId;
    }

    static String getApiKey() {
        return apiKey;
    }

    static void setApiKey(String apiKey) {
        DeviceInfo.apiKey = apiKey;
    }

    static void setAppKey(String appKey) {
        DeviceInfo.appKey = appKey;
    }

    /**
     * Whether the app's manifest declares this activity.
     */
    static boolean hasActivity(Context context, Class<? extends Activity> activityClass) {
        try {
            // Only whether this call throws matters; the returned ActivityInfo is discarded.
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
