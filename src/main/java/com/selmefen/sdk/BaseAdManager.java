package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * BaseAdManager class is responsible for caching (saving and retrieve json) ad. It also takes care of controlling
 * the frequency ad calls.
 */
abstract class BaseAdManager {

    private static final String AD_CACHING = "cache_pref";

    /** The app context. */
    protected static Context context;
    /**
     * Static, so the flag is shared by all managers in the process.
     */
    private static boolean isEulaShowing = false;

    /**
     * Source table for decodeString. Every preference file name, key and log text in this class is
     * read from fixed offsets here, so editing or reordering any entry renames those files and
     * keys and leaves values already stored under the old names unreachable.
     */
    private static final byte[] bytes = new byte[]{
            109, 103, -25, -123, 12, -1, -10, 32, -26, 12, -17, -2, 29, -10, -11, 0, -16, 9,
            11, 32, -34, 0, -2, -11, -4, 15, 1, -23, -19, 4, 84, -69, -16, 9, 11, 65, -67, -5, 3, 2, -8, 75, -69, -9,
            13, -1, -10, 7, 1, -35, -18, 86, -73, 5, 68, -67, -5, 7, -13, 7, 2, 1, 54, -29, -4, 4, -11, 84, -65, -3, 68,
            -84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -9, 13, -1, -10, 7, 1, 15, -7, 43, -69, -9, 13, -1, -10, 7, 1, 42,
            26, -3, -18, 23, -10, 5, -51, 21, -2, -11, -4, 11, -6, 1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1,
            -3, 7, 69, -69, -9, 13, -1, -10, 3, -5, 7, 71, -83, 15, -7, 13, 5, -1, -10, 16, -2, -3, 5, -4, 2, -11, 0,
            -33, -4, 84, -79, -6, 1, 84, -69, -9, 13, -1, -10, 7, 1, -23, -19, 4, 84, -54, -19, 5, -1, -10, 79, -65, -3,
            68, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, -23, -19, 4, 84, -51, -26, 12, -17, -2, 84,
            -55, -10, -11, 0, 76, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 26, -3, -11, -1, -4, -1, 19,
            -17, -2, -11, 11, 11, -4, 8, -30, -2, -5, 3, 69, -69, -19, 8, 7, -9, 13, 1, 42, 26, 13, 5, -1, -10, 16, -22,
            3, 6, 1, -13, 0, 9, -13, 63, -3, 6, -47, -2, -3, 5, -4, 2, -11, 0, -1, 19, -17, -2, 32, -21, -4, 8, 15, -7,
            27, -34, 13, -1, -13, -44, 1, -6, 15, -19, 4, 84, -67, 2, -13, 78, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9,
            0, 62, -23, -19, 4, 84, -34, -31, -13, 0, 9, -13, 82, -19, -3, 6, 16, -65, -3, 68, -67, 2, -11, 0, 76, -84,
            11, -4, 8, 43, 26, -3, -9, -1, -1, 32, -21, -4, 8, 9, -19, 4, 47, -48, 9, 11, 30, -37, 3, 2, -8, 9, -19, 4,
            21, -2, -3, 5, -4, 2, -11, 0, 15, -7, 6, -41, 13, -1, -10, 7, 1, 2, -2, -5, 3, 6, -17, -2, 13, -1, 11, -4,
            8, -26, 21, -18, -1, -33, -7, 7, -15, 11, -5, 7, 71, -74, -9, 4, 1, 52, 26
    };
    /**
     * Offsets are derived from this value: 141 | 0x30 = 189, 141 - 5 = 136 and 141 | 0x52 = 223.
     * Changing it moves all three lookups.
     */
    private static int bytesIndex = 141;

    // BOTTOM BANNER = 12
    // TOP BANNER = 10
    protected static int PLACEMENT_BOTTOM = 12;
    protected static int PLACEMENT_TOP = 10;


    /**
     * The null check runs before the store. Because context is static, each new instance replaces
     * it for every instance and for the static helpers that read the field.
     */
    protected BaseAdManager(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException(decodeString(285, bytes[44], bytes[17]));
        }
        this.context = context;
    }

    protected static void setEulaShowing(boolean showing) {
        isEulaShowing = showing;
    }

    protected static boolean isEulaShowing() {
        return isEulaShowing;
    }

    /**
     * Parses the ad json.
     *
     * @param json the json
     */
    protected abstract void parseAdJson(String json);

    /**
     * Starts an icon ad.
     */
    abstract public void startIconAd();

    /**
     * Start interstitial ad.
     *
     * @param type    the ad type
     * @param listener Ad event listender
     */
    abstract public void startInterstitialAd(AdConfig.AdType type, AdListener listener);

    /**
     * Start360 ad.
     *
     * @param listener the listener
     */
    abstract public void start360BannerAd(Activity context, AdListener listener);

    /**
     * Remove360 ad.
     *
     * @param listener the listener
     */
    abstract public void remove360BannerAd(Activity context, AdListener listener);

    /**
     * Start push notification ad
     */
    abstract public void startPushAd();

    /**
     * Show cached ad.
     *
     * @param type     the ad type
     * @param listener Ad event listener
     */
    abstract public void showCachedAd(AdConfig.AdType type, AdListener listener) throws Exception;

    /**
     * Checks if is sDK enabled.
     *
     * @param c the c
     * @return true, if is sDK enabled
     */
    public static boolean isSDKEnabled(Context c) {
        try {
            // The result is false when no value is stored or when anything throws, so the SDK
            // stays off until enableSDK writes a value.
            SharedPreferences prefs = c.getSharedPreferences(decodeString(278, bytes[12], 57), Context.MODE_PRIVATE);
            if (prefs != null) {
                if (prefs.contains(decodeString(368, bytes[284], -bytes[2]))) {
                    return prefs.getBoolean(decodeString(368, bytes[284], -bytes[2]), false);
                }
            }

        } catch (Exception e) {
            AdLog.logErrorException(decodeString(100, bytes[15], bytes[18]), e);

        }
        return false;
    }

    /**
     * Enable sdk.
     */
    protected static void enableSDK(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(decodeString(278, bytes[12], 57), Context.MODE_PRIVATE);
        // Writes true only when no value exists, so a stored false from enableSDK(c, false) is
        // kept.
        if (prefs == null || !prefs.contains(decodeString(368, bytes[284], -bytes[2]))) {
            enableSDK(c, true);
        }
    }

    /**
     * Enable/Disable sdk.
     */
    public static void enableSDK(Context c, boolean enabled) {
        try {
            SharedPreferences prefs = c.getSharedPreferences(decodeString(278, bytes[12], 57), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(decodeString(368, bytes[284], -bytes[2]), enabled);
            // commit() writes synchronously.
            ed.commit();
            AdLog.logInfo(decodeString(-bytes[137], bytes[101] + 1, -bytes[2]) + enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the json.
     *
     * @param type the type
     * @param json the json
     * @return true, if successful
     * @throws Exception the exception
     * @throws NullPointerException             the null pointer exception
     */
    protected boolean saveJson(AdConfig.AdType type, String json) throws Exception {
        // The ad JSON and its expiry share this file. The expiry key is a fixed prefix plus the
        // type name, so type.toString() must stay stable or cached entries can no longer be found.
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(type.toString(), json);
        long time = System.currentTimeMillis();
        // The expiry is now + 7,200,000 ms (2 hours). isAdAvilable compares against this value.
        time += 2 * 60 * 60 * 1000;
        ed.putLong(decodeString(386, -bytes[152], 58) + type, time);
        // Both values go in one commit, and its result is returned.
        return ed.commit();
    }

    /**
     * Sets the json.
     *
     * @param json the json
     * @return true, if successful
     * @throws Exception the exception
     * @throws NullPointerException             the null pointer exception
     */
    protected boolean saveVideoJson(String json, String videoUrl) throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(AdConfig.AdType.video.toString(), json);
        // The video URL has its own key, and deleteVideoJson removes it together with the JSON.
        ed.putString(decodeString(246, bytes[12] - 1, (bytes[12] - 1) | 0x20), videoUrl);
        long time = System.currentTimeMillis();
        time += 2 * 60 * 60 * 1000;
        // Uses the same expiry key form as saveJson, so isAdAvilable(video) checks this entry.
        ed.putLong(decodeString(386, -bytes[152], 58) + AdConfig.AdType.video.toString(), time);
        return ed.commit();
    }

    /**
     * Gets the json.
     *
     * @param type the type
     * @return the json
     * @throws NullPointerException the null pointer exception
     */
    protected String getJson(AdConfig.AdType type) throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        // Returns null when nothing is cached for the type.
        return prefs.getString(type.toString(), null);
    }

    /**
     * Gets the json.
     *
     * @return the video json
     * @throws NullPointerException the null pointer exception
     */
    protected String[] getVideoAdJson() throws Exception {

        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        // Index 0 holds the JSON and index 1 the URL. Either may be null.
        String[] adData = new String[2];
        adData[0] = prefs.getString(AdConfig.AdType.video.toString(), null);
        adData[1] = prefs.getString(decodeString(246, bytes[12] - 1, (bytes[12] - 1) | 0x20), null);
        return adData;
    }

    /**
     * Deletes the json for given ad type if exists in SharedPreferences
     *
     * @param type the type
     * @throws NullPointerException the null pointer exception
     */
    protected void deleteJson(AdConfig.AdType type) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(type.toString());
        // The expiry is removed with the JSON, so no stale expiry is left behind.
        ed.remove(decodeString(386, -bytes[152], 58) + type.toString());
        new StringBuilder().append(decodeString(393, -bytes[255], -bytes[6])).append(type)
                .append(decodeString(218, -bytes[49], bytes[15])).append(ed.commit());
        AdLog.logDebug();

    }

    /**
     * Delete video json.
     *
     * @throws Exception the exception
     */
    protected void deleteVideoJson() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(AdConfig.AdType.video.toString());
        ed.remove(decodeString(246, bytes[12] - 1, (bytes[12] - 1) | 0x20));
        ed.remove(decodeString(386, -bytes[152], 58) + AdConfig.AdType.video.toString());
        ed.commit();

    }

    /**
     * Sets the smartwall ad flag.
     *
     * @param smartWall whether the cached ad is a smartwall
     */
    protected void setSmartWallAd(boolean smartWall) throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(decodeString(bytes[15], bytes[15] | 0x18, (bytes[15] | 0x18) | 0x22), smartWall);
        ed.commit();
    }

    protected boolean isSmartwallAd() throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
        return prefs.getBoolean(decodeString(bytes[15], bytes[15] | 0x18, (bytes[15] | 0x18) | 0x22), false);
    }

    /**
     * Check is the cached ad available and it is not old.
     * It removes ad if not from shared preference that is older than 2 hour
     *
     * @param type the type
     * @return true, if is ad avilable
     * @throws NullPointerException the null pointer exception
     * @throws Exception            the exception
     */
    protected boolean isAdAvilable(AdConfig.AdType type) throws NullPointerException, Exception {
        // With caching disabled, the method returns false and leaves stored entries untouched.
        if (AdConfig.isCachingEnabled()) {
            SharedPreferences prefs = context.getSharedPreferences(decodeString(377, bytes[284], -bytes[375]), Context.MODE_PRIVATE);
            String json = prefs.getString(type.toString(), null);
            // A missing expiry reads as 0, so JSON without one counts as expired.
            long time = prefs.getLong(decodeString(386, -bytes[152], 58) + type, 0);

            // An empty string counts as no ad and is not deleted.
            if (json != null && !json.equals("")) {
                // The comparison is strict, so an entry is already expired at its exact expiry
                // millisecond.
                if (time > System.currentTimeMillis()) {
                    return true;
                }

                // An expired entry is deleted before false is returned, so the next call finds
                // nothing cached.
                AdLog.logWarning(decodeString(232, -bytes[255], bytes[17]) + type);
                switch (type) {
                    case smartwall:
                        // Smartwall JSON containing this marker also drops the cached video. In
                        // both branches the smartwall flag is cleared.
                        if (json.contains(decodeString(389, bytes[7], bytes[39]))) {
                            deleteJson(type);
                            deleteVideoJson();
                            setSmartWallAd(false);
                        } else {
                            deleteJson(type);
                            setSmartWallAd(false);

                        }
                        break;
                    case video:
                        // Video goes through deleteVideoJson so that the URL key is removed as
                        // well.
                        deleteVideoJson();
                        break;
                    default:
                        deleteJson(type);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Sets the next ad call time.
     *
     * @param c the new next ad call time
     */
    protected static void setNextAdCallTime(Context c) throws NullPointerException {
        SharedPreferences prefs = c.getSharedPreferences(decodeString(357, -bytes[2], bytes[409]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        long time = System.currentTimeMillis();
        // Stores now + 15,000 ms.
        time += 15000L;
        ed.putLong(decodeString(270, bytes[12] - 1, 57), time);
        ed.commit();
        AdLog.logInfo(decodeString(bytesIndex | 0x30, bytes[47], bytes[105] - 1) + new Date(time).toString());
    }

    /**
     * Gets the next ad call time.
     *
     * @param c the c
     * @return the next ad call time
     * @throws NullPointerException the null pointer exception
     */
    protected static long getNextAdCallTime(Context c) throws NullPointerException {
        SharedPreferences prefs = c.getSharedPreferences(decodeString(357, -bytes[2], bytes[409]), Context.MODE_PRIVATE);
        // Returns 0 when never set, which is earlier than any current time.
        return prefs.getLong(decodeString(270, bytes[12] - 1, 57), 0);
    }

    /**
     * Sets the next video ad call.
     */
    protected void setNextVideoAdCall() throws NullPointerException {
        SharedPreferences prefs = context.getSharedPreferences(
                decodeString(bytesIndex - 5, bytes[101] + 1, (bytes[101] + 1) | 0x24), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        long time = System.currentTimeMillis();
        // Stores now + 30,000 ms.
        time += 30000L;
        // This key is decoded with the same arguments as in setNextAdCallTime, so the two values
        // are kept apart only by the file name argument.
        ed.putLong(decodeString(270, bytes[12] - 1, 57), time);
        new StringBuilder().append(decodeString(162, bytes[17], bytes[105] - 1)).append(new Date(time).toString());
        AdLog.logDebug();
        ed.commit();

    }

    /**
     * Gets the next video ad call time.
     *
     * @param c the c
     * @return the next video ad call time
     * @throws NullPointerException the null pointer exception
     */
    protected long getNextVideoAdCallTime(Context c) throws NullPointerException {
        SharedPreferences prefs = c.getSharedPreferences(
                decodeString(bytesIndex - 5, bytes[101] + 1, (bytes[101] + 1) | 0x24), Context.MODE_PRIVATE);
        return prefs.getLong(decodeString(270, bytes[12] - 1, 57), 0);
    }


    /**
     * Sets the optin dialog preference to true and stores the current token.
     *
     * @param c the context object
     */
    protected static void setOptinDialogPref(Context c) throws NullPointerException {
        SharedPreferences prefs = c.getSharedPreferences(decodeString(337, bytes[12] - 1, -bytes[289]), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(decodeString(bytes[4], -bytes[2], bytes[89]), true);
        // The token is stored so that canShowEula and isEulaAccepted can detect a later token
        // change.
        ed.putString(decodeString(95, -bytes[317], 39), DeviceInfo.getToken());
        // Stores the limit-ad-tracking state at the moment of opt-in.
        ed.putBoolean(decodeString(219, bytes[7], bytes[7] | 7), DeviceInfo.isLimitAdTrackingEnabled());
        ed.commit();
    }

    /**
     * Checks whether the eula dialog can be shown.
     *
     * @param c the c
     * @return true, if successful
     */
    protected static boolean canShowEula(Context c) throws NullPointerException {
        // The checks run in order. Limited ad tracking, a valid stored token, or a time before the
        // stored suppression time each return false. If no acceptance is stored, the result is
        // true. An acceptance with a differing token also returns true. Anything else returns
        // false.
        SharedPreferences prefs = c.getSharedPreferences(decodeString(337, bytes[12] - 1, -bytes[289]), Context.MODE_PRIVATE);
        String token = prefs.getString(decodeString(95, -bytes[317], 39), "");
        Boolean isValid = DeviceInfo.isStoredTokenValid(c);
        // A missing value reads as 0, which never suppresses the dialog.
        long time = prefs.getLong(decodeString(345, 24, bytes[409]), 0);
        if (DeviceInfo.isLimitAdTrackingEnabled()) {
            AdLog.logWarning(decodeString(59, bytes[4], -bytes[50]));
            return false;
        }

        if (isValid != null && isValid) {
            AdLog.logWarning(decodeString(148, -bytes[255], bytes[105]));
            return false;
        }

        if (System.currentTimeMillis() < time) {
            AdLog.logWarning(decodeString(bytes[101], bytes[25] - 1, bytes[105] - 1));
            return false;
        }

        if (!prefs.getBoolean(decodeString(bytes[4], -bytes[2], bytes[89]), false)) {
            return true;
        }

        // When either token is null or empty the comparison is skipped, and the method returns
        // false.
        if (token != null && !token.isEmpty()) {
            if (DeviceInfo.getToken() != null && !DeviceInfo.getToken().isEmpty()) {
                if (!token.equals(DeviceInfo.getToken())) {
                    AdLog.logWarning(decodeString(45, -bytes[255], bytes[47]));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check is the user accepted device optin eula dialog or not.
     *
     * @param c the context object
     * @return true, if the user accepted
     */
    protected static boolean isEulaAccepted(Context c) {
        // The first two checks match canShowEula, with no time check. A differing token returns
        // false here; otherwise the stored acceptance flag decides.
        SharedPreferences prefs = c.getSharedPreferences(decodeString(337, bytes[12] - 1, -bytes[289]), Context.MODE_PRIVATE);
        String token = prefs.getString(decodeString(95, -bytes[317], 39), "");
        Boolean isValid = DeviceInfo.isStoredTokenValid(c);
        if (DeviceInfo.isLimitAdTrackingEnabled()) {
            AdLog.logWarning(decodeString(59, bytes[4], -bytes[50]));
            return false;
        }

        if (isValid != null && isValid) {
            AdLog.logWarning(decodeString(148, -bytes[255], bytes[105]));
            return false;
        }

        if (token != null && !token.isEmpty()) {
            if (DeviceInfo.getToken() != null && !DeviceInfo.getToken().isEmpty()) {
                if (!token.equals(DeviceInfo.getToken())) {
                    AdLog.logWarning(decodeString(45, -bytes[255], bytes[47]));
                    return false;
                }
            }
        }
        return prefs.getBoolean(decodeString(bytes[4], -bytes[2], bytes[89]), false);

    }

    /*
     * Checks whether the eula was accepted, without any token checks.
     */
    protected static boolean wasEulaAccepted(Context c) {
        // Reads only the stored flag, ignoring initialization and token state.
        SharedPreferences prefs = c.getSharedPreferences(decodeString(337, bytes[12] - 1, -bytes[289]), Context.MODE_PRIVATE);
        return prefs.getBoolean(decodeString(bytes[4], -bytes[2], bytes[89]), false);
    }

    protected boolean setNext360AdCallTime() {
        boolean isSaved = false;
        try {
            // The static context is null until an instance is created. In that case, or on any
            // exception, the method returns false.
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(decodeString(254, 20, 40), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                long time = System.currentTimeMillis();
                // Stores now + 10,000 ms.
                time += 10000L;
                ed.putLong(decodeString(bytesIndex | 0x52, bytes[284], -bytes[2]), time);
                isSaved = ed.commit();
                AdLog.logInfo(decodeString(308, bytes[47], bytes[105] - 1) + new Date(time).toString());
            }
        } catch (Exception e) {
        }
        return isSaved;
    }

    protected long getNext360AdCallTime() {
        // Returns 0 when there is no context or no stored value.
        long time = 0;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(decodeString(254, 20, 40), Context.MODE_PRIVATE);
            if (prefs != null) {
                time = prefs.getLong(decodeString(bytesIndex | 0x52, bytes[284], -bytes[2]), 0);
            }
        }
        return time;
    }


    /*
	 * Description: This method decodes strings.
	 * @param index (Start index of string)
	 * @param length ( Value the decoded length is derived from: 37 - length)
	 * @param key ( key to decode the string)
	 * @return
	 */
    private static String decodeString(int index, int length, int key) {

        // Builds a string of 37 - length bytes. The first byte is key + 58, and each later byte is
        // the one before it minus the next table entry, starting at bytes[index + 4]. For example,
        // key 10 with entries 3 and -2 gives 68, 65, 67. Only length < 37 works, and the table
        // must hold len - 1 entries from that start, or indexing throws.
        int i = 0;
        index += 4;
        key += 58;
        byte[] a = bytes;
        int len = 37 - length;
        byte p[] = new byte[len];
        int prevKey = 0;
        int delta = 0;
        boolean run;
        if (a == null) {
            prevKey = key;
            delta = len;
            run = false;
        } else {
            run = true;
        }
        while (true) {
            if (run) {
                p[i++] = (byte) (key);
                if (i == len)
                    return (new String(p, 0)).intern();
                prevKey = key;
                delta = a[index];
                run = false;
                continue;
            }
            index++;
            key = prevKey + -delta;
            run = true;
        }
    }

}
