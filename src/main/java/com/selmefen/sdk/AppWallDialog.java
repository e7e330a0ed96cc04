/*
 * Takes an ad-wall server response, stores the wall page address and its tracking addresses in
 * static fields, and launches AdActivity with an app-wall action and a session id. A dialog built
 * on that activity then loads the page into a WebView and shows itself only when the page first
 * finishes loading. The static fields are the only link between handleResponse and the
 * constructor, so handleResponse must run first. Impression trackers fire when the page first
 * finishes, and click trackers fire when a link is first followed; each field is cleared after
 * use. Load errors, followed links, cancelling and the page's close call each dismiss the dialog
 * and finish the hosting activity.
 */
package com.selmefen.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog showing the app wall in a WebView.
 */
final class AppWallDialog extends Dialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * These are static, so they are shared by every instance. handleResponse writes them, and the
     * constructor and web client read them. clickUrl and impressionUrl become "" when their JSON
     * key is null, so the emptiness checks below skip sending them.
     */
    private static String url, clickUrl, impressionUrl;
    /**
     * These arrays come from DeviceInfo.getJsonStringArray. Each is set to null after its list has
     * been handed to loadUrls once.
     */
    private static String[] clickUrls, impressionUrls;
    /**
     * The hosting activity, which is finished whenever the dialog closes. It is also the context
     * for network checks and the ad-choice logo.
     */
    private final AdActivity activity;
    /**
     * This may be null. Both the error path and the first page finish dismiss it before the wall
     * shows.
     */
    private final ProgressDialog progressDialog;

    /**
     * The page's script can call this object's annotated methods under the name passed to
     * addJavascriptInterface. triggerEvent ignores its message.
     */
    Object jsBridge = new Object() {

        @JavascriptInterface
        public void triggerEvent(String message) {
        }

        @JavascriptInterface
        public void closewin() {
            try {
                // Any failure from dismiss is swallowed so that finishing the activity still
                // happens.
                dismiss();
            } catch (Exception ex) {
            }
            activity.finish();
        }
    };
    /**
     * This is set only when AdChoiceIcon reports its icon as loaded, inside the UI-thread runnable
     * posted from onPageFinished.
     */
    AdChoice adChoice; // ad choice icon view
    // Ad Logo listener for interaction with Ad logo
    private AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener() {

        // Info icon clicked callback
        @Override
        public void onClicked() {
            // Clicking only logs. The listener does no navigation of its own.
            AdLog.logInfo("Appwall Info icon clicked");
        }

        @Override
        public void onIconLoaded(boolean loaded) {
        }

    };

    /**
     * This is kept from the constructor argument. The web client callbacks reach the same listener
     * through the captured handler parameter.
     */
    private HandlerAdListener responseHandler;

    protected AppWallDialog(final AdActivity act, ProgressDialog progressDlg, final HandlerAdListener handler) throws NullPointerException {

        // The constructor only builds the layout and starts loading url. show() is deferred to
        // onPageFinished, so a page that never finishes never appears.
        super(act);

        activity = act;
        progressDialog = progressDlg;

        responseHandler = handler;

        if (act == null) {
            throw new NullPointerException(decodeString(27, 213, -encodedStrings[3]));
        }

        if (url == null && url.isEmpty()) {
            throw new NullPointerException(decodeString(26, 186, -encodedStrings[3]));
        }

        //no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //to remove background of dialog
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Cancelable with back key, but not by touching outside
        setCancelable(true);
        // The back key cancels the dialog, which reaches onCancel below.
        setCanceledOnTouchOutside(false);

        //Handling to dismiss the dialog
        setOnCancelListener(this);
        // The dialog is its own cancel and dismiss listener, so every close path ends by finishing
        // the activity.
        setOnDismissListener(this);

        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        // This is a 7 dp margin converted to pixels. For example, a density of 2.0 gives (int)14.0
        // = 14 px on each side.
        int padding = (int) (7 * logicalDensity);


        //To create layout to show webview
        final RelativeLayout layout = new RelativeLayout(act);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(padding, padding, padding, padding);
        lparams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        //add centre rule
        lparams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        // The container spans the full width, wraps its height and is centred on both axes inside
        // the transparent window.
        layout.setLayoutParams(lparams);

        WebView webView = new WebView(act);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        // This registers the bridge under a name built by decodeString. Page script can only call
        // closewin and triggerEvent through it.
        webView.addJavascriptInterface(jsBridge, decodeString(encodedStrings[251], 290, -encodedStrings[3]));
        webView.getSettings().setAllowFileAccess(false);
        // setAllowContentAccess exists only from API 11, so it is guarded by that version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The two file-URL access settings exist only from API 16, which is why they are
            // guarded separately.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // This table is read only by the decodeString of this anonymous client, not by the
            // outer one.
            private static final byte[] encodedData = {0, -67, -98, -99, 30, 1, -28, 4, -10, -12, -75, 58, -4, -75, 75, -20, -9, -5, -3, 6, -24, -8, -61};
            private static int decodeKey = 57;

            // Decodes a string from encodedData
            private static String decodeString(int lengthKey, int valueKey, int offsetKey) {
                byte[] data = encodedData;
                // The first byte is 73 - 3*valueKey, and the length is 20 - 3*lengthKey. For
                // example, lengthKey 2 gives 14 bytes. Every later byte is the previous one plus
                // the table byte plus 7, reading from index 2*offsetKey + 4.
                int value = 73 - 3 * valueKey;
                int index = 0;
                int decodeIndex = 2 * offsetKey;
                decodeIndex += 4;
                int length = 20 - 3 * lengthKey;
                byte[] strArray = new byte[length];
                // Because length is lowered to the last index and index is compared before
                // incrementing, exactly the original length bytes are written.
                length--;

                while (true) {
                    strArray[index] = (byte) value;
                    if (index++ == length) {
                        // The high-byte String constructor with 0 turns each byte into a char from
                        // 0 to 255.
                        return new String(strArray, 0);
                    }
                    value = value + data[decodeIndex] + 7;
                    decodeIndex++;
                }
            }

            // This is the older four-argument error callback. It closes the progress dialog and
            // this dialog, logs the code and reports an INTERNAL error to the handler.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dismiss();
                    AdLog.logError("Error occurred while loading AppWall: code " + errorCode + ", desc: " + description);
                    byte first = encodedData[0];
                    handler.onError(AdListener.ErrorType.INTERNAL, decodeString(first, first, first).intern());
                } catch (Throwable ex) {
                    // still log the error if reporting it failed
                    AdLog.logError("Error occurred while loading AppWall: code " + errorCode + ", desc: " + description);
                }
                // This sits outside the try, so the activity finishes even when reporting the
                // error threw.
                activity.finish();
            }

            // Runs on every page finish, but the isShowing guard limits showing, tracker dispatch,
            // logo setup and onAdLoaded to the first finish.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!isShowing()) {
                        show();

                        // To load impression URL
                        if (impressionUrl != null && !impressionUrl.isEmpty()) {
                            // The single impression URL is fetched with a GET when the wall first
                            // appears, then cleared so a second page finish cannot send it again.
                            loadUrls(false, impressionUrl);
                            // Clearing the static field also stops any later dialog from sending
                            // this impression until handleResponse sets it again.
                            impressionUrl = null;
                        } else {
                            // the message is built but only an empty log call remains
                            AppWallDialog.decodeString(encodedStrings[34], 409, -encodedStrings[412]);
                            AdLog.logPlaceholder();
                        }

                        // To load impression URLs
                        if (impressionUrls != null && impressionUrls.length > 0) {
                            // The impression URL list is sent as a POST when the wall first appears,
                            // then cleared for the same reason.
                            loadUrls(true, impressionUrls);
                            impressionUrls = null;
                        } else {
                            AppWallDialog.decodeString(encodedStrings[70], 324, -encodedStrings[412]);
                            AdLog.logPlaceholder();
                        }

                        // Add Ad Logo when Ad is loaded
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Ignore logo view if not loaded
                                    if (AdChoiceIcon.getInstance(activity,
                                            adChoiceListener).isLoaded()) {
                                        // Create Ad Logo View
                                        adChoice = new AdChoice(activity, adChoiceListener);
                                        // Set params for ad logo view
                                        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        // The logo is pinned to the top-left corner of the same
                                        // container as the WebView.
                                        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                                                RelativeLayout.TRUE);
                                        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                                                RelativeLayout.TRUE);
                                        adChoice.setLayoutParams(logoParams);
                                        // Add Ad logo view to layout
                                        layout.addView(adChoice);
                                    }
                                } catch (Exception ex) {
                                    AdLog.logWarning(AppWallDialog.decodeString(encodedStrings[381], encodedStrings[16], encodedStrings[328]));
                                }
                            }
                        });

                        // This is reported only after show() and tracker dispatch. An exception
                        // earlier in this block skips it.
                        handler.onAdLoaded();
                    }
                } catch (Exception ex) {
                    // Any failure while first showing closes the dialog and finishes the activity
                    // without telling the handler.
                    try {
                        dismiss();
                    } catch (Exception exp) {
                    }
                    activity.finish();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    new StringBuilder("SmartWall Url: ").append(url);
                    AdLog.logPlaceholder();
                    // Every link the page navigates to is opened outside the WebView through
                    // ActivityLauncher. The trackers then fire, and the dialog closes.
                    ActivityLauncher.openUrl(activity.getApplicationContext(), url);
                    //To load click URL
                    if (clickUrl != null && !clickUrl.isEmpty()) {
                        // The click trackers fire on the first link the user opens.
                        loadUrls(false, clickUrl);
                        clickUrl = null;
                    } else {
                        AppWallDialog.decodeString(encodedStrings[12], 146, encodedStrings[155]);
                        AdLog.logPlaceholder();
                    }

                    //To load click URLs
                    if (clickUrls != null && clickUrls.length > 0) {
                        loadUrls(true, clickUrls);
                        clickUrls = null;
                    } else {
                        AppWallDialog.decodeString(encodedStrings[12], seed & 0x3be, encodedStrings[78]);
                        AdLog.logPlaceholder();
                    }
                    try {
                        dismiss();
                    } catch (Exception ex) {
                    }
                    // Returning true stops the WebView from loading the link itself.
                    activity.finish();
                    return true;
                } catch (Exception ex) {
                    AdLog.logWarningException("error: " + url, ex);
                    // If opening the link throws, returning false lets the WebView load it in
                    // place, and the dialog stays open.
                    return false;
                }
            }

        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        );
        layout.addView(webView);

        setContentView(layout);
        webView.loadUrl(url);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            // Cancelling, such as with the back key, closes the dialog and the hosting activity
            // together.
            dismiss();
        } catch (Exception ex) {
        }
        activity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            dismiss();
        } catch (Exception ex) {
        }
        // This finishes the activity whenever the dialog goes away, including after the dismiss
        // calls made elsewhere in this class.
        activity.finish();
    }

    protected static void handleResponse(Context context, JSONObject response, HandlerAdListener handler) {
        try {
            // A null status counts as 0 and a null message as "". Only status 200 with the
            // expected message enters the success path. For example, a 404 goes straight to
            // handler.dispatchError(404, message).
            int code = response.isNull(decodeString(encodedStrings[7], 296, encodedStrings[111])) ?
                    0
                    :
                    response.getInt(decodeString(encodedStrings[7], 296, encodedStrings[111]));
            String message = response.isNull(decodeString(encodedStrings[251], 420, -encodedStrings[55])) ?
                    ""
                    :
                    response.getString(decodeString(encodedStrings[251], 420, -encodedStrings[55]));
            if (code == 200 && message.equals(decodeString(encodedStrings[251], encodedStrings[31], -encodedStrings[68]))) {
                // getString throws JSONException when the key is missing. That lands in the catch
                // below as an INTERNAL error, and the activity is not started.
                url = response.getString(decodeString(encodedStrings[5], 426, encodedStrings[386]));
                clickUrls = DeviceInfo.getJsonStringArray(decodeString(encodedStrings[72], encodedStrings[72] | 0x111, encodedStrings[31] - 1), response);
                impressionUrls = DeviceInfo.getJsonStringArray(decodeString(encodedStrings[34], encodedStrings[9], encodedStrings[155]), response);
                clickUrl = response.isNull(decodeString(encodedStrings[7], encodedStrings[7] | 0x13b, encodedStrings[31] - 1)) ?
                        ""
                        :
                        response.getString(decodeString(encodedStrings[7], encodedStrings[7] | 0x13b, encodedStrings[31] - 1));
                impressionUrl = response.isNull(decodeString(encodedStrings[122], 364, encodedStrings[155])) ?
                        ""
                        :
                        response.getString(decodeString(encodedStrings[122], 364, encodedStrings[155]));
                // With an empty url no activity starts, but the auth flag below is still stored.
                if (url != null && !url.isEmpty()) {
                    // The next ad call time is set only when a launch is attempted.
                    BaseAdManager.setNextAdCallTime(context);
                    Intent i = new Intent(context, AdActivity.class);
                    // NEW_TASK is needed because context need not be an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    i.setAction(getAppWallAction());
                    i.putExtra(decodeString(encodedStrings[7], encodedStrings[7] | 0x170, seed & 0x151), decodeString(encodedStrings[16], encodedStrings[16] | 0x118, -encodedStrings[3]));
                    // The handler is registered under its session id, and the same id travels as
                    // an extra so the launched activity can look it up.
                    DeviceInfo.putSession(handler.getSessionId(), handler);
                    i.putExtra(getSessionIdKey(), handler.getSessionId());
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        // A missing AdActivity is only logged, and the handler is not told.
                        AdLog.logError(AdActivity.class.getSimpleName() + decodeString(encodedStrings[121], 241, encodedStrings[16]));
                    }
                }
                // The auth state is stored only when that key is present and non-null.
                if (response.isNull(decodeString(encodedStrings[7], 440, encodedStrings[140]))) {
                    return;
                }
                DeviceInfo.storeAuthState(context, response.getBoolean(decodeString(encodedStrings[7], 440, encodedStrings[140])));
            } else
                handler.dispatchError(code, message);
        } catch (JSONException e) {
            AdLog.logErrorException(decodeString(encodedStrings[276], 44, encodedStrings[328]), e);
            handler.onError(AdListener.ErrorType.INTERNAL, decodeString(encodedStrings[135], 341, -encodedStrings[412]));
        } catch (Exception e) {
            // Failures other than JSON errors are only logged, and the handler receives no
            // callback.
            AdLog.logErrorException(decodeString(-encodedStrings[69], -encodedStrings[69] | 66, encodedStrings[328]), e);
        }
    }

    /**
     * The action of the app-wall intent, by which AdActivity tells it apart.
     */
    static String getAppWallAction() {
        // decodeString interns its result, so every call returns the same String instance.
        return decodeString(encodedStrings[122], encodedStrings[24], encodedStrings[24] - 1);
    }

    /**
     * The key of that intent's session-id extra.
     */
    static String getSessionIdKey() {
        // This key carries the session id registered with DeviceInfo.putSession in handleResponse.
        return decodeString(encodedStrings[27], encodedStrings[328], encodedStrings[1] + 1);
    }

    /**
     * Synchronized on the dialog instance. Test mode sends nothing, and a null or empty array only
     * logs. A POST hands every URL to one UrlFetcher on a new thread, while a GET fetches only
     * urls[0]. With no network the URLs are dropped, and since callers clear the fields, they are
     * not retried.
     */
    private synchronized void loadUrls(boolean usePostRequest, final String... urls) {
        try {
            if (AdConfig.isTestMode()) {
                AdLog.logInfo(decodeString(encodedStrings[364] + 1, 377, -encodedStrings[3]));
            } else if (urls == null || urls.length == 0) {
                AdLog.logInfo(decodeString(encodedStrings[377], 301, -encodedStrings[3]));
            } else {
                // the message is built but only an empty log call remains
                new StringBuilder().append(decodeString(encodedStrings[81], 360, -encodedStrings[149])).append(urls.toString());
                AdLog.logPlaceholder();
                if (usePostRequest) {
                    if (HttpRequestTask.isNetworkAvailable(activity)) {
                        UrlFetcher urlFetcherPost = new UrlFetcher(DeviceInfo.getHttpAgent(), urls);
                        new Thread(urlFetcherPost, decodeString(encodedStrings[87], encodedStrings[87] | 0x1b4, seed & 0x151)).start();
                    } else
                        AdLog.logError(decodeString(28, 117, -encodedStrings[412]));
                } else {
                    // This callback is passed to UrlFetcher so the fetch result comes back to
                    // onResult.
                    LoadCallback trackerCallback = new LoadCallback() {
                        @Override
                        public void load() {
                            //fetch the first url on a background thread
                            UrlFetcher urlFetcherGet = new UrlFetcher(DeviceInfo.getHttpAgent(), urls[0], this);
                            // The request runs on its own thread named "appwall_imp", off the UI
                            // thread that calls loadUrls.
                            new Thread(urlFetcherGet, "appwall_imp").start();
                        }

                        @Override
                        public void onResult(boolean error, Object obj) {
                            // The cast assumes UrlFetcher delivers a String, or null.
                            String result = (String) obj;
                            AdLog.logInfo("Appwall Result: " + result);
                        }
                    };

                    if (HttpRequestTask.isNetworkAvailable(activity)) {
                        trackerCallback.load();
                    } else {
                        AdLog.logError(decodeString(28, 117, -encodedStrings[412]));
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged as warnings and never reach onPageFinished or
            // shouldOverrideUrlLoading.
            AdLog.logWarningException(decodeString(encodedStrings[42], 428, -encodedStrings[3]), ex);
        }
    }

    /**
     * This table is read by the outer decodeString.
     */
    private static final byte[] encodedStrings = {124, 75, 69, -33, 46, 1, -2, 4, -81, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 66, 4, 1, 6, 6, -6, -70, 74, 6, -7, 10, -78, 74, -5, 13, 0, -63, -2, 11, 2, -14, 10, -8, 14, 46, 1, -2, 4, -81, 74, 6, -77, 34, 48, 1, -24, 11, 12, 1, -75, 75, 10, -3, 0, -51, -25, 16, 1, 8, -21, 12, 1, -10, 4, 35, -17, 1, 3, 15, 1, 10, -2, -5, 9, -11, 4, 4, -3, 3, 13, 0, 46, 1, -2, 4, -81, 74, 6, -77, 34, 48, 1, -24, 11, 12, 1, -75, 83, -12, 15, -2, 0, 0, 6, -13, -42, -25, 38, 7, -14, 14, -3, -8, 16, -83, 68, 13, 0, 1, -8, -1, 18, -10, 7, 0, -77, 79, 2, 6, -83, 71, 10, 7, -6, -9, -53, 10, -2, -5, 9, -74, 67, 4, -3, 3, 13, 0, -77, 86, -2, -5, -75, 79, 8, -8, 1, 42, -2, -5, 9, -74, 67, 4, -3, 3, 13, 0, -77, 86, -2, -5, -75, 79, 8, -8, 1, 48, 1, -24, 11, 12, 1, -75, 86, -2, -5, -75, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8, -8, 1, -61, 35, 18, -10, -5, 7, 12, 6, -88, 83, -12, 2, -69, 68, -1, 14, -77, 79, 2, 6, -83, 67, 4, -68, 79, 8, -8, 1, -61, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 23, 5, 4, -16, 4, 4, -3, 3, 13, 0, 48, 1, 8, -21, 12, 1, 2, -18, 20, 2, -1, 48, 1, 8, -21, 12, 1, -75, 81, -14, 18, -16, 13, 7, -82, 79, 8, -8, 1, 5, 4, 6, -2, -5, 37, 4, -13, 4, -3, 3, 13, 0, -77, 86, -2, -5, -75, 79, 8, -8, 1, 38, 9, -20, 12, -2, -4, -67, 66, 4, -67, 83, -12, -1, 3, 5, 14, -16, 0, -53, 30, -5, -49, -25, 10, -2, -5, 9, -11, 23, -2, -5, 4, 17, 6, -8, -10, 36, -67, 74, 6, -77, 85, -14, 15, 2, -83, 78, 3, -10, 2, -54, -13, 52, 19, 10, -9, 6, 6, -6, -70, 74, -1, 8, 2, 4, -12, 0, -41, 37, 4, -79, 86, -2, -5, -75, 79, 8, -8, 1, -7, 15, 1, -17, 7, -1, -2, -5, 48, 1, 8, -21, 12, 1, -75, 70, 14, 1, -2, 4, 2, 5, -4, 7, 0, 16, 1, 8, -21, 12, 1, -12, 11, 5, 4};
    /**
     * seed is used as a bit mask in some decodeString argument expressions.
     */
    private static int seed = 231;

    // Decodes a string from encodedStrings
    private static String decodeString(int length, int offset, int value) {
        // The first char is value + 32, and the string has length + 2 chars. Each later char is
        // the previous one plus data[offset + 4 + i] minus 1. For example, length 3 gives 5 chars
        // and reads 4 table bytes.
        value += 32;
        offset += 4;
        int index = 0;
        byte[] data = encodedStrings;
        length += 2;
        byte[] strArray = new byte[length];

        while (true) {
            strArray[index] = (byte) value;
            // The pre-increment stops the loop right after the last slot is filled.
            if (++index == length) {
                return new String(strArray, 0).intern();
            }
            // The sum is an int but is stored as a byte above, so it wraps modulo 256 before
            // becoming a char from 0 to 255.
            value = value + data[offset] - 1;
            offset++;
        }
    }
}
