/*
 * Picks the activity for an ad link by its URI scheme, compared case-insensitively, and starts it
 * from the given context. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start
 * one, so the flag is added only then. Any failure, a null URL included, is logged as a warning
 * and swallowed, so callers never see an exception.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad's link: web links in BrowserActivity, other schemes (market:, tel: ...) in the
 * app that handles them.
 */
class ActivityLauncher {

    static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent;
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                intent = new Intent(context, BrowserActivity.class).setData(uri);
            else
                intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // No app for the link, or no link: the click opens nothing.
            AdLog.logWarningException("Could not open " + url, e);
        }
    }
}
