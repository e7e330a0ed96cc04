package com.selmefen.sdk;

import android.content.Context;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequest {
    AdRequest(Context context, JSONObject json) { }
    void parse() throws IOException, JSONException { }
    int getAdWidth() { return 0; }
    int getAdHeight() { return 0; }
    String getAdType() { return ""; }
    String getSubType() { return ""; }
    boolean requiresMraidJs() { return false; }
    int getRefreshTime() { return 0; }
    int getErrorCode() { return 0; }
    String getErrorMessage() { return ""; }
    String getHtml() { return ""; }
    String getImageUrl() { return ""; }
    static int getScreenWidth(Context context) { return 0; }
}
