/*
 * Wraps the JSON answer for one ad and fills its fields only when parse is called; until then
 * every getter returns its default of an empty string or zero. parse looks for error_code first,
 * so an error answer never reaches the size fields. Width and height are required; everything else
 * is read with opt accessors that fall back to empty, 0 or false. The context passed to the
 * constructor is not kept.
 */
package com.selmefen.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON ad: its HTML or image URL and click link, its size in dp, sub type, refresh time
 * and whether it needs the MRAID script. The ad's type is the one AdView already checked.
 */
class AdRequest {
    private final JSONObject json;
    private final String adType;
    private String html = "";
    private String imageUrl = "";
    private String clickUrl = "";
    private String subType = "";
    private int adWidth;
    private int adHeight;
    private int refreshTime;
    private boolean mraidJs;
    private int errorCode;
    private String errorMessage = "";

    AdRequest(Context context, JSONObject json, String adType) {
        this.json = json;
        this.adType = adType;
    }

    /**
     * An answer with an error code throws IOException and keeps the code and message; a size
     * that is missing or not a number throws JSONException.
     */
    void parse() throws IOException, JSONException {
        if (json.has("error_code")) {
            // optInt gives 0 when the code is not a number, and the exception then reads "Ad error
            // 0" followed by the message.
            errorCode = json.optInt("error_code");
            errorMessage = json.optString("error_message");
            throw new IOException("Ad error " + errorCode + ": " + errorMessage);
        }
        // getInt also accepts numeric strings, so "320" parses and "wide" throws; if height fails,
        // the width has already been stored.
        adWidth = json.getInt("width");
        adHeight = json.getInt("height");
        html = json.optString("html");
        imageUrl = json.optString("image_url");
        clickUrl = json.optString("click_url");
        subType = json.optString("sub_type");
        refreshTime = json.optInt("refresh_time");
        mraidJs = json.optBoolean("mraid_js");
    }

    int getAdWidth() {
        return adWidth;
    }

    int getAdHeight() {
        return adHeight;
    }

    String getAdType() {
        return adType;
    }

    String getSubType() {
        return subType;
    }

    boolean requiresMraidJs() {
        return mraidJs;
    }

    /**
     * In seconds; 0 when the ad has none.
     */
    int getRefreshTime() {
        return refreshTime;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    String getHtml() {
        return html;
    }

    String getImageUrl() {
        return imageUrl;
    }

    /**
     * Where a click on an image ad leads.
     */
    String getClickUrl() {
        return clickUrl;
    }

    /**
     * The screen width in dp, as resizeBanner takes it.
     */
    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncated: 1080 px at density 2.625 is 411.4, which gives 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
