/*
 * Serves as its own LoadCallback: load gathers the package name, version name and hash key into a
 * parameter map and posts them to the appinfo address on a new thread named "appinfo", and
 * onResult only logs the outcome. The address and network checks run on the caller's thread, and
 * either one failing returns before any thread starts.
 */
package com.selmefen.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's information (package, version, device hash) to the app-info address once the
 * consent was accepted.
 */
class AppInfoSync implements LoadCallback<String> {

    private final Context context;

    AppInfoSync(Context context) {
        this.context = context;
    }

    /**
     * Posts the app info on a thread of its own; with no address or no network nothing is sent.
     */
    @Override
    public void load() {
        String url = Url.getUrl(Url.UrlKey.appinfo, null);
        if (url == null) {
            AdLog.logInfo("No app info address, sync skipped");
            return;
        }
        if (!HttpRequestTask.isNetworkAvailable(context)) {
            AdLog.logError("No network, app info sync skipped");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", context.getPackageName());
        try {
            // When the version cannot be read, the key is left out of the map and the sync still
            // goes ahead.
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            AdLog.logWarningException("App version unknown", e);
        }
        // Whatever DeviceInfo holds is sent, which is null if no hash key was ever set.
        params.put("hash_key", DeviceInfo.getHashKey());
        new Thread(new HttpRequestTask(context, this, params, url, 0L, false), "appinfo").start();
    }

    @Override
    public void onResult(boolean error, String result) {
        AdLog.logInfo("App info sync " + (error ? "failed: " : "done: ") + result);
    }
}
