/*
 * Resolves server addresses, and lets one system property redirect all of them. getUrl builds
 * {server}/{key name} or returns the caller's fallback. redirect keeps a full address's path and
 * query and replaces everything before the path. The singleton holds only the application context.
 */
package com.selmefen.sdk;

import android.content.Context;
import android.net.Uri;

/**
 * The SDK's server addresses by key. Each caller passes its own address as the fallback; the
 * system property "selmefen.server", when set, points every address at that server instead:
 * {server}/{key}, and for the fixed addresses the SDK fetches, {server}{their path}.
 */
class Url {

    /**
     * The server addresses the SDK calls.
     */
    enum UrlKey {
        abs, eula, appinfo, smartwall, video, icon, push
    }

    static final String SERVER_PROPERTY = "selmefen.server";

    private static Url instance;

    private final Context context;

    private Url(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the first caller's context
     * is the one kept.
     */
    static synchronized Url getInstance(Context context) {
        if (instance == null) {
            instance = new Url(context);
        }
        return instance;
    }

    static Url initialize(Context context) {
        return getInstance(context);
    }

    static String getUrl(UrlKey key, String fallback) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property means no override. Example: with the property set to S, the
        // key video gives S/video.
        if (server == null || server.isEmpty()) {
            return fallback;
        }
        return server + "/" + key.name();
    }

    /**
     * The fixed address itself, or the same path on the set server.
     */
    static String redirect(String address) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return address;
        }
        Uri uri = Uri.parse(address);
        String query = uri.getEncodedQuery();
        // Example: an address with path /a/b and query x=1 becomes S/a/b?x=1, and the original
        // scheme, host and port are dropped.
        return server + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }
}
