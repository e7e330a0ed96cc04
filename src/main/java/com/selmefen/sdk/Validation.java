/*
 * Runs the SDK's integration checks on an AsyncTask worker thread and reports each failure to a
 * message handler and to an optional error dialog. doInBackground calls runChecks, which checks
 * the app id, API key, advertising id, permissions, required activities and a device-id hash. Each
 * failure is sent through publishProgress as an error-type name plus a message. onProgressUpdate
 * runs on the main thread, passes each pair to the handler and adds it as a numbered line to the
 * error summary. onPostExecute loads session state on success, hands the result to the listener
 * and may show one alert listing the errors. The dialog, the permission-launch flag and the
 * missing-permission list are static, so every instance shares them.
 */
package com.selmefen.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Progress values are always two strings, an ErrorType name and a message. The String task
 * parameters are ignored.
 */
final class Validation extends AsyncTask<String, String, Boolean> implements NotificationConstants {
    /**
     * Static, so a later task that finds an earlier task's dialog still showing logs instead of
     * stacking a second one.
     */
    private static AlertDialog dialog;
    /**
     * Set once and never reset in this class, so the permission activity is started at most once
     * per process. It is set before the list is checked, so a run that finds nothing missing still
     * uses up the launch.
     */
    private static boolean dialogShown = false;
    /**
     * Stays null until the first run on Android M or later. Each such run builds a new list rather
     * than clearing the old one, so a caller holding an earlier reference keeps the earlier
     * contents.
     */
    private static List<String> missingPermissions;
    private final Context context;
    private final LoadCallback<Boolean> listener;
    /**
     * Only written on the main thread, in onProgressUpdate, and read in onPostExecute, so it needs
     * no locking.
     */
    private final StringBuilder messages;
    private final HandlerAdListener handler;
    /**
     * Pre-incremented when a message is added, so the first message is numbered 1.
     */
    private int errorCount = 0;

    public Validation(Context context, LoadCallback<Boolean> asyncTaskCompleteListener, HandlerAdListener messageHandler) {
        this.context = context;
        this.listener = asyncTaskCompleteListener;
        this.messages = new StringBuilder();
        handler = messageHandler;
    }

    /**
     * Every check still runs after a failure, so one pass reports all problems. An unexpected
     * exception stops the remaining checks but returns whatever passed held at that point.
     */
    private Boolean runChecks() {
        Boolean passed = true;
        try {

            // Example: a stored id of 42 fails the test and is replaced by the AdConfig id. If
            // that id is 250 it passes, and 250 is written back below.
            int appId = DeviceInfo.getAppId();
            // Any stored app id below 100, including 0 and negatives, counts as unset. The AdConfig
            // app id is then tried and must pass the same test.
            if (appId == 0 || appId < 100) {
                appId = AdConfig.getAppId();
            }
            if (appId == 0 || appId < 100) {
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(150, -encodedStrings[14], encodedStrings[930] - 1));
                passed = false;
            }

            String apiKey = DeviceInfo.getApiKey();
            // A null or empty stored API key falls back to the AdConfig one, which must pass the
            // same test.
            if (apiKey == null || apiKey.isEmpty()) {
                apiKey = AdConfig.getApiKey();
            }
            if (apiKey == null || apiKey.isEmpty()) {
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(915, encodedStrings[141] - 1, encodedStrings[930] - 1));
                passed = false;
            }

            // Both values are written back even when they failed, so later readers see the
            // fallback result rather than the stale stored one.
            DeviceInfo.setAppId(appId);
            DeviceInfo.setApiKey(apiKey);

            try {
                // The platform requires this call off the main thread, and doInBackground provides
                // that. It may block while it contacts Google Play services.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adId = adInfo.getId();
                boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                // Token and tracking flag are stored before the emptiness test, because the
                // permission branch below and InfoData.getImei read them back from DeviceInfo.
                DeviceInfo.setToken(adId);
                DeviceInfo.setLimitAdTrackingEnabled(isLAT);
                new StringBuilder().append(decodeString(302, encodedStrings[152], encodedStrings[4] + 1)).append(adId);
                AdLog.log();
                new StringBuilder().append(decodeString(seed | 0x31d, encodedStrings[132], encodedStrings[4] + 1)).append(isLAT);
                AdLog.log();
                // A fetch that throws is reported with the same message as a null or empty id, so
                // the handler cannot tell the two cases apart.
                if (adId == null || adId.isEmpty()) {
                    publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(551, -encodedStrings[14], encodedStrings[4] + 1));
                    passed = false;
                }
            } catch (Exception e) {
                int shift = -encodedStrings[255];
                AdLog.logWarningException(decodeString(104, shift, shift - 2), e);
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(551, -encodedStrings[14], encodedStrings[4] + 1));
                passed = false;
            }
            // Six permission names are looked up in one pass. Only the first two fail the check on
            // every Android version. The other four are handled differently on each side of the
            // version test below.
            boolean primaryGranted = hasPermission(context, decodeString(encodedStrings[101], encodedStrings[141] - 1, encodedStrings[41]));
            boolean secondaryGranted = hasPermission(context, decodeString(857, -encodedStrings[45], encodedStrings[41]));
            boolean eulaLegacyGranted = hasPermission(context, decodeString(941, 57, encodedStrings[41]));
            boolean setupGranted = hasPermission(context, decodeString(173, -encodedStrings[45], encodedStrings[41]));
            boolean setupLegacyGranted = hasPermission(context, decodeString(581, -encodedStrings[476], encodedStrings[41]));
            boolean eulaGranted = hasPermission(context, decodeString(660, 61, encodedStrings[41]));
            if (!primaryGranted) {
                passed = false;
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(446, encodedStrings[39], encodedStrings[41]));
            }
            if (!secondaryGranted) {
                passed = false;
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(768, encodedStrings[0], encodedStrings[41]));
            }
            // From M onward, the four remaining permissions never fail the check; missing ones are
            // collected for a runtime request instead. Below M, only two of them are checked, and
            // each missing one fails.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                missingPermissions = new ArrayList<>();

                // A null result is treated as not valid. When the stored token is valid, nothing
                // is collected and the list stays empty.
                Boolean tokenValid = DeviceInfo.isStoredTokenValid(context);
                if (tokenValid != null && tokenValid) {
                    decodeString(seed | 0x28c, encodedStrings[152] - 1, encodedStrings[930]);
                    AdLog.log();
                } else {
                    // This reads the limit-ad-tracking flag just stored above, or the earlier
                    // stored value if the advertising-id fetch threw.
                    if (!DeviceInfo.isLimitAdTrackingEnabled()) {
                        if (!setupLegacyGranted) {
                            missingPermissions.add(decodeString(581, -encodedStrings[476], encodedStrings[41]));
                        }
                        if (!setupGranted) {
                            missingPermissions.add(decodeString(173, -encodedStrings[45], encodedStrings[41]));
                        }
                    }
                    // The second pair is collected when either EULA condition holds, but the
                    // launch below also needs canShowEula to be false. So when canShowEula is
                    // true, this run never launches the activity and does not consume the flag.
                    if (Main.canShowEula(context) || Main.isEulaAccepted(context)) {
                        if (!eulaLegacyGranted) {
                            missingPermissions.add(decodeString(941, 57, encodedStrings[41]));
                        }
                        if (!eulaGranted) {
                            missingPermissions.add(decodeString(660, 61, encodedStrings[41]));
                        }
                    }

                    if (!Main.canShowEula(context) && !Validation.dialogShown) {
                        Validation.dialogShown = true;
                        // The launch is skipped when nothing is missing or when AdActivity is
                        // already active.
                        if (missingPermissions.size() > 0 && !AdActivity.isActive()) {
                            Intent intent = new Intent(context, AdActivity.class);
                            intent.setAction(getPermissionAction());
                            // NEW_TASK is needed because context may not be an Activity, and
                            // Android refuses to start an activity from a non-Activity context
                            // without it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The handler is stored under its session id before the intent is
                            // sent, and the same id goes into the intent extra, which pairs the
                            // started activity with this handler.
                            DeviceInfo.putSession(handler.getSessionId(), handler);
                            intent.putExtra(getSessionIdKey(), handler.getSessionId());
                            context.startActivity(intent);
                        }
                    }
                }
            }
            else {
                if (!eulaLegacyGranted) {
                    passed = false;
                    publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(361, encodedStrings[23], encodedStrings[41]));
                }
                if (!setupLegacyGranted) {
                    passed = false;
                    publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(211, encodedStrings[55], encodedStrings[41]));
                }
            }

            // Both activities must be declared for the app. Each message is the class's simple
            // name followed by a fixed suffix.
            if (!DeviceInfo.hasActivity(context, AdActivity.class)) {
                passed = false;
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), AdActivity.class.getSimpleName() + decodeString(621, encodedStrings[108], encodedStrings[81]));
            }
            if (!DeviceInfo.hasActivity(context, BrowserActivity.class)) {
                passed = false;
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), BrowserActivity.class.getSimpleName() + decodeString(621, encodedStrings[108], encodedStrings[81]));
            }

            // On success this stores the hash key and app key in DeviceInfo. False means no usable
            // device id was found.
            InfoData info = new InfoData(context);
            if (!info.setImeiInMd5()) {
                publishProgress(AdListener.ErrorType.INTEGRATION.toString(), decodeString(319, 49, -encodedStrings[255]));
                passed = false;
            }
        } catch (Exception ex) {
            byte shift = encodedStrings[55];
            AdLog.logErrorException(decodeString(shift, shift | 0x3c, encodedStrings[930] - 1), ex);
        }
        return passed;
    }

    /**
     * Uses checkSelfPermission from M onward and checkCallingOrSelfPermission before. Any
     * exception is logged with the permission name and returns false, so an error reads the same
     * as a denial.
     */
    static boolean hasPermission(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            AdLog.logErrorIgnored(permission, ex);
        }
        return false;
    }
    /**
     * Returns the shared static list itself, not a copy. It is null until a run on M or later has
     * happened.
     */
    public static List<String> getMissingPermissions(){
        return missingPermissions;
    }

    /**
     * The action of the permission-request intent, by which AdActivity tells it apart.
     */
    static String getPermissionAction() {
        return decodeString(61, encodedStrings[81], encodedStrings[55]);
    }

    /**
     * The key of that intent's session-id extra.
     */
    static String getSessionIdKey() {
        return decodeString(574, encodedStrings[330], encodedStrings[7]);
    }

    /**
     * values[0] must name an ErrorType constant, and values[1] is the message. The handler is
     * called first, so if it throws, the append is skipped and that message is missing from the
     * dialog, though the error is still logged.
     */
    @Override
    protected final void onProgressUpdate(String... values) {
        try {
            if (values != null) {
                handler.onError(AdListener.ErrorType.valueOf(values[0]), values[1]);
                messages.append(++errorCount + decodeString(encodedStrings[926], 90, 54) + values[1] + decodeString(encodedStrings[323], 91, seed + 4));
            }
        } catch (Exception ex) {
            AdLog.logErrorIgnored(decodeString(encodedStrings[132] + 1, 59, 43), ex);
        }
    }

    /**
     * runChecks never returns null, because passed starts true and is only ever set to false, so
     * unboxing result is safe here. The listener always gets false as its first argument and the
     * check result as its second.
     */
    @Override
    protected final void onPostExecute(Boolean result) {
        try {
            if(result){
                new SessionStore(context);
                SessionStore.loadState(context);
            }
            if (listener != null) {
                listener.onResult(false, result);
            }
            // A dialog is considered only when AdConfig allows it and at least one error was
            // recorded.
            if (AdConfig.isShowErrorDialog() && messages.length() > 0) {
                if(dialog != null && dialog.isShowing()) {
                    int shift = -encodedStrings[56];
                    decodeString(523, shift, shift & 0xeb);
                    AdLog.log();
                }
                else {
                    String message = messages.toString();
                    // An AlertDialog needs an Activity window, so with any other context only a
                    // warning is logged and the static reference is cleared.
                    if (context instanceof Activity) {
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
                        int shift = -encodedStrings[56];
                        errorDialog.setTitle(decodeString(975, shift, shift & 0xef));
                        errorDialog.setMessage(message);
                        errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        errorDialog.setCancelable(true);
                        errorDialog.setPositiveButton(decodeString(encodedStrings[323], encodedStrings[9], encodedStrings[926] - 1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                        // The dismiss listener is only set on API levels above JELLY_BEAN. The
                        // other two listeners are set on all versions.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        // The shown dialog is kept in the static field, so the isShowing check
                        // above can find it on the next task.
                        dialog = errorDialog.show();
                    } else {
                        AdLog.logWarning(decodeString(690, 61, encodedStrings[4] + 1));
                        dialog = null;
                    }
                }
            }
        } catch (Exception ex) {
            AdLog.logErrorIgnored(decodeString(720, 61, encodedStrings[930] - 1), ex);
        }
    }

    /**
     * Runs on the AsyncTask worker thread, so every blocking check in runChecks stays off the main
     * thread.
     */
    @Override
    protected final Boolean doInBackground(String... params) {
        return runChecks();
    }

    /**
     * Derives a device id through a chain of fallback sources, then stores its MD5 and SHA-1 hex
     * digests in DeviceInfo.
     */
    public static class InfoData {
        private final Context context;
        /**
         * getImei returns the string built from this table when it hits an error, and setImeiInMd5
         * treats that string like an empty id.
         */
        private static final byte[] markerData = {101, 125, -103, 100, -10, -13, 16, -16, -2, 0};
        private static int markerSeed = 202;

        public InfoData(Context con) {
            this.context = con;
        }

        @SuppressWarnings("unused")
        private static class DeviceUuid {
            protected UUID uuid;
            private static final byte[] keyData = {26, -105, 50, 117, -11, 12, -12, 5, 8, 7, 7, -8, 7};
            private static int keySeed = 46;

            @SuppressLint("CommitPrefEdits")
            public DeviceUuid(Context context) {
                if (uuid == null) {
                    synchronized (DeviceUuid.class) {
                        if (uuid == null) {
                            final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                            final String id = prefs.getString("device_id", null);

                            if (id != null) {
                                uuid = UUID.fromString(id);
                            } else {
                                final String androidId = Settings.Secure.getString(context.getContentResolver(), decodeKey(0, 0, 0).intern());
                                try {
                                    if (!"9774d56d682e549c".equals(androidId)) {
                                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                    } else {
                                        uuid = UUID.randomUUID();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    // Every Java platform must support UTF-8, so this branch is
                                    // not expected to run.
                                    throw new RuntimeException(e);
                                }
                                // commit writes synchronously, so the id is on disk before the
                                // constructor returns.
                                prefs.edit().putString("device_id", uuid.toString()).commit();
                            }
                        }
                    }
                }
            }

            public final UUID getUuid() {
                return uuid;
            }

            // Rebuilds a fixed 10-character string from the delta table; the arguments are ignored.
            private static String decodeKey(int index, int lengthBase, int start) {
                // keyData is a final, initialised array, so the null branch is never taken. The
                // start value is written first. Each later byte is the previous byte minus
                // keyData[offset] plus 2, with offset running from 4 to 12, which gives nine
                // deltas for the ten bytes.
                byte[] data = keyData;
                int pos = 0;
                int value = 97;
                int offset = 3;
                byte[] array = new byte[10];
                int previous = 0;
                byte delta = 0;
                int write;
                if (data == null) {
                    previous = 3;
                    delta = 97;
                    write = 0;
                } else {
                    write = 1;
                }
                while (true) {
                    if (write != 0) {
                        array[pos] = (byte) value;
                        if (++pos == 10) {
                            return new String(array, 0);
                        }
                        previous = value;
                        offset++;
                        delta = data[offset];
                        write = 0;
                        continue;
                    }
                    value = previous + -delta + 2;
                    write = 1;
                }
            }
        }

        /**
         * Sources are tried in order: the telephony device id when READ_PHONE_STATE is granted,
         * then the stored advertising token, then a system property read by reflection, then the
         * persisted UUID. DeviceIdType is set as each fallback is tried, so it names the last
         * source attempted. For example, an empty token records ADV and is then overwritten with
         * SERIAL.
         */
        @SuppressLint("HardwareIds")
        private String getImei() {
            try {
                String imeiKey = null;
                if (Validation.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        imeiKey = telephonyManager.getDeviceId();
                    } catch (SecurityException ex) {
                        // From Android 10 only privileged apps may read it: the fallbacks below take over.
                    }
                }
                if (imeiKey == null || imeiKey.isEmpty()) {
                    imeiKey = DeviceInfo.getToken();
                    DeviceInfo.setDeviceIdType("ADV");
                    if (imeiKey == null || imeiKey.isEmpty()) {
                        // This lookup goes through reflection. If it throws, control jumps to the
                        // outer catch and returns the error marker, so the UUID step is never
                        // reached.
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class);
                        imeiKey = (String) get.invoke(c, "ro.serialno");
                        DeviceInfo.setDeviceIdType("SERIAL");
                    }
                    if (imeiKey == null || imeiKey.isEmpty()) {
                        imeiKey = new DeviceUuid(context).getUuid().toString();
                        DeviceInfo.setDeviceIdType("UUID");
                    }
                } else {
                    DeviceInfo.setDeviceIdType("IMEI");
                }
                return imeiKey;
            } catch (Exception ex) {
                AdLog.logErrorIgnored("Error i getImei", ex);
                byte shift = markerData[9];
                return decodeMarker(shift, shift, shift).intern();
            }
        }

        /**
         * Returns false for a null or empty id or for the error marker. Otherwise it stores both
         * digests and returns true.
         */
        public boolean setImeiInMd5() {
            String imeiUniqueId;
            try {
                imeiUniqueId = getImei();
                byte shift = markerData[9];
                if (imeiUniqueId == null || imeiUniqueId.equals("") || imeiUniqueId.equals(decodeMarker(shift, shift, shift).intern())) {
                    AdLog.logInfo("Can not get device unique id.");
                    return false;
                }
                // Hash key: zero-padded lowercase MD5 hex of the device id.
                final MessageDigest md = MessageDigest.getInstance("MD5");
                final byte[] databytes = imeiUniqueId.getBytes();
                md.update(databytes, 0, imeiUniqueId.length());
                // %032x restores the leading zeros that BigInteger drops, so the key is always 32
                // characters.
                DeviceInfo.setHashKey(String.format("%032x", new BigInteger(1, md.digest())));

                // App key: SHA-1 hex of the same device id.
                final MessageDigest digest = MessageDigest.getInstance("SHA-1");
                final byte[] dataBytes = imeiUniqueId.getBytes();
                digest.update(dataBytes, 0, imeiUniqueId.length());
                // The SHA-1 hex is not padded. A digest starting with bytes 00 0f yields a string
                // starting with f and only 37 characters long instead of 40.
                DeviceInfo.setAppKey(new BigInteger(1, digest.digest()).toString(16));
            } catch (final NoSuchAlgorithmException e) {
                AdLog.logErrorIgnored(new StringBuilder("Error occurred while converting details to md5.").append(e.getMessage()).toString());
                return false;
            } catch (Exception e) {
                AdLog.logErrorException("Imei md5 error", e);
                AdLog.logErrorIgnored("Error occurred while converting details to md5.");
                return false;
            }
            return true;
        }

        // Rebuilds an obfuscated string from the delta table.
        private static String decodeMarker(int index, int lengthBase, int start) {
            // Length is 3*lengthBase+7 and the first byte is 105-2*start. Each next byte is the
            // previous byte minus markerData[offset] minus 5, with offset starting at 2*index+4.
            // With the zero arguments used above, that gives 7 bytes using the deltas at indices 4
            // through 9.
            byte[] data = markerData;
            int length = 3 * lengthBase;
            length += 7;
            int offset = 2 * index;
            offset += 4;
            int value = 105 - 2 * start;
            int pos = 0;
            byte[] array = new byte[length];
            int previous = 0;
            int delta = 0;
            int write;
            if (data == null) {
                previous = length;
                delta = offset;
                write = 0;
            } else {
                write = 1;
            }
            while (true) {
                if (write != 0) {
                    array[pos++] = (byte) value;
                    if (pos == length) {
                        return new String(array, 0);
                    }
                    previous = value;
                    delta = data[offset];
                    write = 0;
                    continue;
                }
                offset++;
                value = previous + -delta - 5;
                write = 1;
            }
        }
    }
    /**
     * Several decodeString calls take their arguments from entries of this table, so editing one
     * entry can change both the text of some strings and the arguments of other calls.
     */
    private static final byte[] encodedStrings = { 2, -120, -113, -100, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4, -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, -25, 29, -9, 25, -25, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -10, 14, -4, -3, 11, 1, -9, 7, 0, -14, 15, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 81, 6, -18, 11, -2, 11, -10, -23, 35, -2, -7, 12, -12, 15, 1, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 71, 0, 16, -16, 6, 2, 6, -6, -70, 66, 4, 19, -16, 14, 3, -10, 11, -13, 14, -81, 74, -4, 42, 7, -14, 14, -12, 0, -67, 66, 16, 1, -6, -4, -67, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -24, 4, 6, -8, 27, -18, 4, -11, -1, 20, -10, 7, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 36, 19, -16, 14, 3, -10, 11, -13, 9, -7, 10, 7, -83, 74, -4, -41, -25, 31, 14, -77, 79, 2, 6, -83, 84, 2, -18, 18, 3, -83, 52, -14, 8, -30, -11, 83, -12, 13, 5, -11, 10, -12, 0, -67, 74, 6, -7, 10, -78, 79, 2, 6, -83, 71, 10, 7, -6, -9, -53, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28, -14, -7, 8, 0, -8, 27, -11, 2, -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -51, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 46, 1, -2, 4, -81, 69, 6, -7, 12, 4, -7, -70, 66, 12, 7, -12, -3, 4, 22, -88, 84, -10, 8, 9, -13, 6, -6, -56, 36, 19, -16, 14, 3, -10, 11, -9, 6, -6, -70, 42, -4, -35, 79, 2, 6, -83, 71, 10, 7, -6, -9, -2, 11, 2, -14, 10, -8, 14, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 26, -1, 16, 12, -29, 3, 1, 13, 7, -6, 7, 0, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2, 0, 14, -12, 10, -10, 3, -68, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -53, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 80, 0, -29, 32, 5, 2, -46, 52, -18, -1, 19, 0, -14, -2, 1, -32, 80, 2, 5, -70, 67, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, -36, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, 36, -67, 80, 2, 5, -83, 80, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, -67, 27, -25, 42, 7, -14, 14, -12, 0, -67, 34, 16, -6, -40, 44, 27, 21, -88, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -53, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28, -14, -7, 8, 0, -8, 27, -11, 2, -18, 20, -14, 41, 10, -1, 6, -1, -10, -71, 52, -14, 8, -42, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3, -15 };
    /**
     * Combined with | or + into some decodeString index arguments, so changing it changes which
     * strings those calls produce.
     */
    private static int seed = 98;

    // Rebuilds an obfuscated string from the delta table.
    private static String decodeString(int index, int lengthBase, int start) {
        // Length is 92-lengthBase, so lengthBase must be below 91 for the first write to fit. The
        // first byte is 112-start. Each next byte is the previous byte plus a table entry minus 1,
        // reading entries index+4 onward. A call reads length-1 entries, so index+length+2 must
        // stay inside the table. The table is final and non-null, so the null branch never runs.
        // The result is interned.
        int value = 112 - start;
        int length = 92 - lengthBase;
        byte[] data = encodedStrings;
        index += 4;
        int step = 0;
        byte[] array = new byte[length];
        int previous = 0;
        int delta = 0;
        int write;
        if (data == null) {
            previous = index;
            delta = length;
            write = 0;
        } else {
            write = 1;
        }
        while (true) {
            if (write != 0) {
                array[step++] = (byte) value;
                if (step == length) {
                    return new String(array, 0).intern();
                }
                previous = value;
                delta = encodedStrings[index];
                write = 0;
                continue;
            }
            index++;
            value = previous + delta - 1;
            write = 1;
        }
    }
}
