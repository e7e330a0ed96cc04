/*
 * Shows an end-user licence consent dialog for an AdActivity, builds its whole view tree in code,
 * and reports the user's choice. A button click goes through finishOptin, which dismisses the
 * dialog and records the result. On Android 6.0 and later it may also ask the activity to request
 * missing permissions. It then calls load, which posts the result and device identifiers to the
 * eula URL on a worker thread and continues startup. The server reply returns through onResult,
 * which on a decline updates a show counter and back-off time in shared preferences, then finishes
 * the activity unless the requestSent flag marks a pending permission request. Keys, colours, log
 * text and other literals are built at run time by decrypt from the static delta table.
 */
package com.selmefen.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own show, dismiss, cancel and click listener and as the LoadCallback of the HTTP
 * request, so load and onResult both run against this same instance and share result and
 * requestSent.
 */
final class EulaDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener, LoadCallback {

    /**
     * Host activity; it is finished on cancel, after an answer on releases before Android 6.0,
     * after the server reply, or when building the view fails.
     */
    final AdActivity activity;
    /**
     * Taken from AdConfig at construction and may be null, in which case neither showingEula nor
     * optinResult is reported.
     */
    private EulaListener listener;
    /**
     * Supplies the title, button and checkbox labels, the HTML body and the optin mode; mode 200
     * makes the checkbox both visible and required for accepting.
     */
    private EulaActivityLauncher texts;
    private Button acceptButton;
    private Button declineButton;
    private CheckBox optinCheckBox;
    private WebView webView;
    /**
     * Starts with the same decrypt arguments as the decline value in finishOptin, so a dialog that
     * is never answered is treated as declined by load and onResult.
     */
    private String result = decrypt(462, encodedTable[92], encodedTable[0]);

    // set once the activity has been asked to handle missing permissions
    boolean requestSent = false;

    public EulaDialog(AdActivity activity) {
        // Holo minimum-width dialog theme; the window title is removed below and replaced by the
        // custom title bar.
        super(activity, android.R.style.Theme_Holo_Dialog_MinWidth);

        this.activity = activity;
        this.listener = AdConfig.getEulaListener();
        texts = EulaActivityLauncher.create(activity, null);

        AdLog.logInfo(decrypt(-encodedTable[153], encodedTable[220], encodedTable[351]));

        // Any failure while building the view finishes the activity, and the dialog is left
        // without content.
        try {
            setOnShowListener(this);
            setOnDismissListener(this);
            setOnCancelListener(this);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            // requestFeature must run before setContentView at the end of this block, or the
            // window rejects it.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Converts dp to pixels: at a density of 2.0 the 50 dp title bar is 100 px tall and
            // each 10 dp button margin is 20 px.
            final float scale = activity.getResources().getDisplayMetrics().density;

            RelativeLayout rootLayout = new RelativeLayout(activity);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout titleBar = new LinearLayout(activity);
            // Ids 10, 11 and 12 exist so the RelativeLayout rules below can anchor the checkbox
            // and WebView to these views.
            titleBar.setId(10);

            RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * scale));
            titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            titleBar.setLayoutParams(titleBarParams);
            titleBar.setBackgroundColor(Color.DKGRAY);

            TextView titleTextView = new TextView(activity);

            LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextParams.gravity = Gravity.CENTER;
            titleTextView.setLayoutParams(titleTextParams);
            titleTextView.setText(texts.getTitle());
            // setTextAppearance(int) exists from API 23 on; older releases need the Context
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(android.R.style.TextAppearance_DialogWindowTitle);
            } else {
                titleTextView.setTextAppearance(activity, android.R.style.TextAppearance_DialogWindowTitle);
            }
            titleTextView.setTextColor(Color.parseColor(decrypt(encodedTable[566], encodedTable[6], -encodedTable[153])));
            titleTextView.setGravity(Gravity.CENTER);

            titleBar.addView(titleTextView);

            LinearLayout buttonBar = new LinearLayout(activity);
            buttonBar.setId(11);

            buttonBar.setBackgroundColor(Color.DKGRAY);
            RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            buttonBar.setLayoutParams(buttonBarParams);

            declineButton = new Button(activity);
            declineButton.setAllCaps(false);
            // Both buttons have weight 2.0, so they split the bar width equally.
            LinearLayout.LayoutParams declineButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            declineButtonParams.setMargins(
                    (int) (10 * scale),
                    (int) (10 * scale),
                    (int) (10 * scale),
                    (int) (10 * scale));
            declineButton.setLayoutParams(declineButtonParams);
            declineButton.setText(texts.getDeclineText());
            declineButton.setOnClickListener(this);
            declineButton.setTextColor(Color.WHITE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.DKGRAY);
            gradientDrawable.setStroke((int) (2 * scale), Color.parseColor(decrypt(517, encodedTable[6], -encodedTable[153])));
            // setBackground exists from API 16 on; older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                declineButton.setBackground(gradientDrawable);
            } else {
                declineButton.setBackgroundDrawable(gradientDrawable);
            }

            acceptButton = new Button(activity);
            LinearLayout.LayoutParams acceptButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            acceptButtonParams.setMargins(
                    (int) (10 * scale),
                    (int) (10 * scale),
                    (int) (10 * scale),
                    (int) (10 * scale));
            acceptButton.setLayoutParams(acceptButtonParams);
            acceptButton.setText(texts.getAcceptText());
            acceptButton.setAllCaps(false);
            // The accept button is filled with the same decoded colour that outlines the decline
            // button.
            acceptButton.setBackgroundColor(Color.parseColor(decrypt(517, encodedTable[6], -encodedTable[153])));
            acceptButton.setTextColor(Color.WHITE);
            acceptButton.setOnClickListener(this);

            buttonBar.addView(declineButton);
            buttonBar.addView(acceptButton);

            optinCheckBox = new CheckBox(activity);
            optinCheckBox.setId(12);

            RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxParams.addRule(RelativeLayout.ABOVE, buttonBar.getId());
            optinCheckBox.setLayoutParams(checkBoxParams);
            optinCheckBox.setText(texts.getCheckboxText());
            optinCheckBox.setChecked(false);
            optinCheckBox.setTextColor(Color.parseColor(decrypt(seed | 0x166, encodedTable[6], -encodedTable[153])));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                optinCheckBox.setTextAppearance(android.R.style.TextAppearance_Small);
            } else {
                optinCheckBox.setTextAppearance(this.activity, android.R.style.TextAppearance_Small);
            }
            optinCheckBox.setBackgroundColor(Color.DKGRAY);
            // In any mode other than 200 the checkbox is gone, and onClick then accepts without
            // looking at it.
            if (texts.getOptinMode() != 200) {
                optinCheckBox.setVisibility(View.GONE);
            }
            // Clicks on the checkbox reach onClick but match neither button, so nothing happens;
            // only its checked state is read when accept is pressed.
            optinCheckBox.setOnClickListener(this);

            webView = new WebView(activity);
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The WebView fills the space between the top title bar and the checkbox, which itself
            // sits above the bottom button bar.
            webViewParams.addRule(RelativeLayout.ABOVE, optinCheckBox.getId());
            webViewParams.addRule(RelativeLayout.BELOW, titleBar.getId());
            webView.setLayoutParams(webViewParams);
            webView.getSettings().setDefaultTextEncodingName(decrypt(130, encodedTable[601], encodedTable[601] - 3));
            // File, content and file-URL access are turned off; the content and file-URL setters
            // are guarded by the API levels in which they exist.
            webView.getSettings().setAllowFileAccess(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setAllowContentAccess(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            webView.setWebChromeClient(new WebChromeClient());
            // Link taps in the page go to OptinWebViewClient instead of navigating inside the
            // dialog.
            webView.setWebViewClient(new OptinWebViewClient());

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Loads the HTML from texts with no base URL, passing a decoded MIME type and the same
            // decoded text encoding set above.
            webView.loadDataWithBaseURL(null, texts.getHtml(), decrypt(497, encodedTable[28], encodedTable[300]),
                    decrypt(130, encodedTable[601], encodedTable[601] - 3), null);
            rootLayout.addView(titleBar);
            rootLayout.addView(buttonBar);
            rootLayout.addView(optinCheckBox);
            rootLayout.addView(webView);

            // Child order matters only for drawing; placement comes from the RelativeLayout rules.
            setContentView(rootLayout);
        } catch (Exception e) {
            this.activity.finish();
        }
    }

    /**
     * Accepting in optin mode 200 with the box unchecked shows a toast and returns, leaving the
     * dialog open; otherwise accept or decline ends the optin, and any other view is ignored.
     */
    public final void onClick(View v) {

        if (v == this.acceptButton) {
            if (this.texts.getOptinMode() == 200 && !this.optinCheckBox.isChecked()) {
                Toast.makeText(this.activity, decrypt(encodedTable[92], -encodedTable[153], encodedTable[553]), Toast.LENGTH_SHORT).show();
                return;
            }

            this.finishOptin(true);
        } else {
            if (v == this.declineButton) {
                this.finishOptin(false);
            }
        }

    }

    /**
     * Ends the dialog, records the choice and runs load; the listener hears the answer last, even
     * when an earlier step threw, because both catch blocks fall through to it.
     */
    private void finishOptin(boolean accepted) {
        try {
            dismiss();

            // Before Android 6.0 the activity moves to the back and finishes at once; from 6.0 on
            // it stays alive so it can still handle a permission request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AdActivity.setTaskMoved(activity.moveTaskToBack(false));
                activity.finish();
            }

            Main.setEulaShowing(false);

            if (accepted) {
                result = decrypt(377, encodedTable[92], encodedTable[266] - 1);
                // Only an accept stores the optin preference through Main.
                Main.setOptinDialogPref(activity);
            } else {
                result = decrypt(462, encodedTable[92], encodedTable[0]);
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // On a decline, two decoded permission names are removed from the missing set,
                    // so they are not part of any later request.
                    if (!accepted) {
                        Validation.getMissingPermissions().remove(decrypt(115, encodedTable[282], -encodedTable[404]));
                        Validation.getMissingPermissions().remove(decrypt(encodedTable[11], encodedTable[282], encodedTable[136]));
                    } else {
                        decrypt(231, encodedTable[578], encodedTable[342]);
                        AdLog.logPlaceholder();
                    }

                    // requestSent keeps the permission message from being sent twice; once it is
                    // set, load skips continueStartup and onResult leaves the activity running.
                    if (!requestSent) {
                        if (Validation.getMissingPermissions() != null && Validation.getMissingPermissions().size() > 0) {
                            // Message -111 asks the activity's handler to request the permissions
                            // that are still missing.
                            activity.handler.sendEmptyMessage(-111);
                            requestSent = true;
                        }
                    }
                }
            } catch (Exception e) {
                AdLog.logWarningException(decrypt(332, encodedTable[578], encodedTable[87]) , e);
            }

            // load runs only when every step above succeeded; a throw above skips both the request
            // and continueStartup.
            this.load();
        } catch (Exception e) {
            AdLog.logWarning(decrypt(344, encodedTable[578], encodedTable[266] - 1) + e.getMessage());
        }

        if (this.listener != null) {
            this.listener.optinResult(accepted);
        }

    }

    /**
     * Stops and destroys the WebView after dismissal and drops the reference, so a second call
     * skips these steps; any Throwable is logged and ignored.
     */
    public final void onDismiss(DialogInterface dialogInterface) {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }

            webView = null;
        } catch (Throwable t) {
            AdLog.logErrorIgnored(decrypt(seed - 2, encodedTable[578], -encodedTable[108]), t);
        }
    }

    /**
     * A back press cancels the dialog: the activity finishes and the showing flag clears, but
     * finishOptin never runs, so no result is posted and the listener gets no optinResult.
     */
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
        Main.setEulaShowing(false);
    }

    /**
     * The listener is told each time the dialog becomes visible, before any answer.
     */
    public final void onShow(DialogInterface dialogInterface) {
        if (this.listener != null) {
            this.listener.showingEula();
        }
    }

    /**
     * Sends the EULA result to the server and continues startup.
     */
    @Override
    public final void load() {
        // Parameters are built in order: result, hash salt, one of two identifier branches, then
        // app id.
        try {
            final Map<String, String> params = new HashMap<String, String>();
            params.put(decrypt(416, encodedTable[340], encodedTable[266] - 1), this.result);
            params.put(decrypt(seed | 0x20, encodedTable[311], encodedTable[109]), DeviceInfo.getHashSalt());
            String token;
            // Device hash key and device id type are sent only after acceptance and when
            // setImeiInMd5 returns true. Otherwise a hashed token is sent instead.
            if (result != null && result.equals(decrypt(377, encodedTable[92], encodedTable[266] - 1))
                    && new Validation.InfoData(this.activity).setImeiInMd5()) {
                // This key is shared with the token branch, so the server sees the same field
                // either way; here it carries the device hash key.
                params.put(decrypt(encodedTable[342], encodedTable[342] | 0x41, encodedTable[266]), DeviceInfo.getHashKey() + "");
                params.put(decrypt(seed | 0x144, encodedTable[56], encodedTable[173]), DeviceInfo.getDeviceIdType());
            } else if ((token = DeviceInfo.getToken()) != null && !token.equals("")) {
                params.put(decrypt(encodedTable[342], encodedTable[342] | 0x41, encodedTable[266]), DeviceInfo.hashFormatted(token));
                // In the token branch, a fixed decoded id type replaces the device's own, and the
                // limit-ad-tracking flag is added.
                params.put(decrypt(seed | 0x144, encodedTable[56], encodedTable[173]), decrypt(176, -encodedTable[108], encodedTable[4]));
                params.put(decrypt(563, encodedTable[282], encodedTable[266] - 1), DeviceInfo.isLimitAdTrackingEnabled() + "");
            } else {
                // With neither identifier available, this throw skips the request and
                // continueStartup, and only the NullPointerException catch below logs it.
                throw new NullPointerException(decrypt(412, -encodedTable[108], -encodedTable[296]));
            }
            params.put(decrypt(174, encodedTable[282], encodedTable[266] - 1), DeviceInfo.getAppId() + "");
            AdLog.logInfo(result + decrypt(encodedTable[278], encodedTable[11], -encodedTable[153]) + params);

            Url.initialize(this.activity);
            // Url is initialized with the activity before the eula URL is looked up.
            final String eulaURL = Url.getUrl(Url.UrlKey.eula, decrypt(373, encodedTable[96] + 1, encodedTable[344]));

            // The request runs on its own named thread with this dialog as callback; with no
            // network no request is created, so nothing from this call reaches onResult.
            if (HttpRequestTask.isNetworkAvailable(this.activity)) {
                final HttpRequestTask request = new HttpRequestTask(activity, this, params, eulaURL, 0L, false);
                new Thread(request, decrypt(encodedTable[8], encodedTable[92], encodedTable[0])).start();
            } else {
                AdLog.logError(decrypt(559, -encodedTable[419], encodedTable[344]));
            }

            // With a permission request pending on 6.0 or later, startup waits; otherwise
            // continueStartup runs at once, whether or not a request could be sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestSent) {
                decrypt(296, -encodedTable[419], -encodedTable[419] + 2);
                AdLog.logPlaceholder();
            } else {
                continueStartup(this.activity);
            }
        } catch (NullPointerException e) {
            AdLog.logErrorException(decrypt(285, encodedTable[300], encodedTable[11]), e);
        }
        catch (Exception t) {
            AdLog.logErrorException(decrypt(628, encodedTable[578], encodedTable[213]), t);
        }
    }

    /**
     * Startup continues through Main when it exists, and otherwise through an app info sync, but
     * only after the EULA has been accepted. AdActivity calls it once the permission answer came.
     */
    static void continueStartup(AdActivity activity) {
        // Main.main takes priority; the sync runs only when there is no Main and the accepted flag
        // is stored, so a decline with no Main ends startup here.
        if (Main.main != null) {
            Main.main.startMain();
        } else if (BaseAdManager.isEulaAccepted(activity)) {
            (new AppInfoSync(activity.getApplicationContext())).load();
        }
    }

    /**
     * Handles the server response to the EULA request.
     *
     * @param error whether the request failed
     * @param data the response body, or the error message
     */
    @Override
    public final void onResult(boolean error, Object data) {
        // The payload is cast to String before any handling, so a non-String payload throws here,
        // outside the try block.
        String resp = (String) data;
        AdLog.logInfo(result + decrypt(126, encodedTable[11], encodedTable[11] | 0x2b) + resp);
        try {
            // Only a declined or never-answered result updates the re-show counters; an accept
            // goes straight to finishing the activity.
            if (result != null && result.equalsIgnoreCase(decrypt(462, encodedTable[92], encodedTable[0]))) {
                // The defaults of 3 shows and 7 days stay when the body is not JSON or a key is
                // missing or null.
                int maxShowCount = 3;
                int frequencyDays = 7;
                try {
                    JSONObject object = new JSONObject(resp);
                    maxShowCount = object.isNull(decrypt(encodedTable[161], encodedTable[524], -encodedTable[153])) ? 3 : object.getInt(decrypt(encodedTable[161], encodedTable[524], -encodedTable[153]));
                    frequencyDays = object.isNull(decrypt(389, -encodedTable[339], encodedTable[230])) ? 7 : object.getInt(decrypt(389, -encodedTable[339], encodedTable[230]));
                } catch (Exception e) {
                    AdLog.logErrorException(decrypt(170, encodedTable[266], encodedTable[592]), e);
                }

                SharedPreferences prefs = this.activity.getSharedPreferences(decrypt(340, encodedTable[51], encodedTable[300]), Context.MODE_PRIVATE);
                // The stored count plus one counts this decline; a missing count reads as 0.
                int showCount = prefs.getInt(decrypt(530, encodedTable[56], -encodedTable[419]), 0) + 1;
                long frequencyStartMillis = prefs.getLong(decrypt(encodedTable[136], -encodedTable[339], encodedTable[230]), 0L);
                long millisNow = System.currentTimeMillis();
                // Counting happens only after the stored back-off time has passed; its default of
                // 0 means the first decline always counts.
                if (millisNow > frequencyStartMillis) {
                    new StringBuilder().append(decrypt(seed | 0x160, encodedTable[220], encodedTable[300])).append(showCount);
                    AdLog.logPlaceholder();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Example: with a maximum of 3 and a stored count of 2, showCount is 3, so the
                    // count resets to 0 and the back-off ends 7 × 86,400,000 = 604,800,000 ms from
                    // now; with a stored count of 1, only 2 is saved.
                    if (showCount >= maxShowCount) {
                        editor.putInt(decrypt(530, encodedTable[56], -encodedTable[419]), 0);
                        // The day count times 86,400 is an int product before the long factor, so
                        // it stays exact up to 24,855 days.
                        long newFrequencyStartMillis = System.currentTimeMillis() + frequencyDays * 24 * 60 * 60 * 1000L;
                        editor.putLong(decrypt(encodedTable[136], -encodedTable[339], encodedTable[230]), newFrequencyStartMillis);
                        new StringBuilder().append(decrypt(489, encodedTable[266], encodedTable[230])).append(newFrequencyStartMillis);
                        AdLog.logPlaceholder();
                    } else {
                        editor.putInt(decrypt(530, encodedTable[56], -encodedTable[419]), showCount);
                    }
                    // The commit runs inside this append, so this line is where the edits are
                    // actually written.
                    new StringBuilder().append(decrypt(457, encodedTable[266], encodedTable[592])).append(editor.commit());
                    AdLog.logPlaceholder();
                } else {
                    // Inside the back-off window nothing is stored.
                    decrypt(438, encodedTable[578], encodedTable[351]);
                    AdLog.logPlaceholder();
                }
            }
        } catch (Exception e) {
            AdLog.logErrorException(decrypt(585, encodedTable[266], encodedTable[351]), e);
        }

        // Runs on the UI thread; the activity is finished unless a permission request is still
        // pending, in which case it stays for that flow.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (!requestSent) {
                        activity.finish();
                    }
                }
            }
        });
    }

    private final class OptinWebViewClient extends WebViewClient {
        private OptinWebViewClient() {
        }

        /**
         * Returning true keeps every link out of the WebView; each URL is handed to ACTION_VIEW in
         * a new task, and a bad URL or missing handler is ignored without notice.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(browserIntent);
            } catch (Exception e) {
            }
            return true;
        }
    }
    //decryption table
    private static final byte[] encodedTable = {49, 55, -16, 101, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1,
            19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 84, -13, 10, -9,
            6, 6, -6, -70, 80, 2, 5, -70, 61, 6, -77, 74, 6, -7, 10, 15,
            22, -16, -68, 70, 17, -8, -10, -64, 68, 13, 7, -6, 7, -14, 14, -81,
            70, 14, 1, -2, 4, 4, -20, 34, 5, 38, 7, -14, 14, -3, -8, 16,
            -83, 68, 13, 0, 1, -8, -1, 18, -10, 7, 0, -77, 79, 2, 6, -83,
            71, 10, 7, -6, -9, -53, 2, -1, 10, -2, 6, -8, -33, 45, 7, -6,
            7, -14, 14, 14, 1, 18, -14, 19, -1, 22, 15, -1, -11, 15, -2, 34,
            -1, 10, -2, 6, -8, -42, -25, -14, 20, -3, -68, 58, 13, -6, 0, 15,
            22, -16, 0, -67, 68, 6, -2, -1, 9, -48, -25, 2, 18, -12, -5, 3,
            -15, 26, -4, 9, 5, -15, 10, -8, 15, 1, 2, 5, -36, 39, 0, 15,
            22, -16, 0, -67, 38, 17, -8, -10, -32, 68, 13, 7, -6, 7, -14, 14,
            -55, -25, 49, -8, -10, -64, 79, -8, 20, -3, -83, 68, 6, -2, -1, 9,
            -74, 70, 10, -12, 2, 11, -6, 0, 18, -16, 10, 7, 36, 19, -16, 14,
            3, -10, 11, -13, 14, -81, 42, -4, -35, 79, 2, 6, -83, 71, 10, 7,
            -6, -9, -53, -8, 20, -3, -14, 17, -8, -10, 3, 6, -2, -1, 9, 2,
            5, -42, 38, 13, 1, -3, 4, -56, -10, 1, 51, 16, -6, -58, 52, 9,
            10, -1, 6, -1, -10, -57, 54, 13, -1, -61, 65, 2, 5, -10, 6, -62,
            17, -8, -10, -32, 4, 10, 2, 2, -31, 22, 5, -7, 46, 1, -2, 4,
            -81, 88, -14, 2, 4, -6, -68, 83, -12, 13, 5, -15, 15, 2, -10, 6,
            -6, -70, 71, 10, 4, -81, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0,
            38, -7, 10, -78, 69, 2, 8, -10, 25, -19, 0, 40, -8, 1, -27, 32,
            -5, 6, 7, -14, 14, -44, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80,
            -11, 1, 19, -2, 1, -12, 0, -67, 88, -14, 2, 4, -6, -68, 84, -13,
            10, -9, 6, 6, -6, -70, 80, 2, 5, -70, 61, 6, -77, 74, 6, -7,
            10, 49, -8, -10, -24, 30, 8, 5, -10, 14, -81, 66, 3, 1, 3, 12,
            5, -14, 0, -41, -25, 84, 2, -18, 18, 3, -10, 6, -6, -70, 81, -10,
            14, -4, -3, 11, 1, -9, 7, 0, -77, 69, 6, -7, 12, 4, -7, -14,
            8, 12, -16, 14, 2, -9, 7, 0, 4, 19, 16, 1, -38, 28, 15, 22,
            -16, -68, 70, 17, -8, -10, -64, 75, 10, -3, 0, -77, 70, 14, 1, -2,
            4, 46, 1, -2, 4, -81, 74, 6, -77, 38, 17, -8, -10, -32, 69, 6,
            11, -5, -3, 11, 1, -68, 0, -13, -24, 12, 69, -2, 20, -18, -64, 84,
            -13, 10, 7, -57, -25, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4,
            -3, 11, 1, -9, 7, 0, -63, 26, -1, 16, 12, -29, 3, 1, 13, 7,
            -6, 7, 0, 36, 1, 1, 1, 1, 1, 29, -6, -3, 19, -13, -68, 84,
            -13, 8, -6, -1, 18, -83, 85, -11, -2, -68, 68, 6, -2, -1, 9, -8,
            14, 10, 37, 30, 20, -18, -38, -25, 38, 11, -2, -3, -10, 25, -88, 49,
            35, -8, 14, -20, 3, 23, -88, 7, -5, 53, 18, 14, -4, 7, 13, 7,
            -6, 7, -14, 14, -8, 20, -3, -46, 49, -8, -10, -29, 38, -2, -1, 9,
            5, -7, 5, 2, 5, -20, 11, 6, 14, -9, 15, -2, -5, -4, -53, 67,
            -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 37, -12, -3, 4, 28,
            -14, -7, 8, 0, -8, 27, -11, 2, -18, 20, -14};

    /**
     * Mixed into several decrypt arguments by subtraction or bitwise OR; the shown code never
     * changes it, and decrypt's own seed parameter hides it inside that method.
     */
    private static int seed = 153;

    /**
     * Decodes a string from the table.
     *
     * @param start the table is read from index 632 - start on
     * @param seed the first character, less 32
     * @param end 55 less the length of the result
     * @return the decoded string
     */
    private static String decrypt(int start, int seed, int end) {
        byte[] table = encodedTable;
        int value = seed + 32; // current character
        // start chooses the first delta read: start 130 begins at index 502.
        int index = 632 - start; // next table position
        // end sets the length: end 50 gives 5 characters built from 4 deltas, while end 55 or more
        // leaves no room for the first character and throws.
        int lastIndex = 55 - end;
        byte returnArr[] = new byte[lastIndex];
        lastIndex--;
        for (int i = 0; ; i++) {
            // Each value keeps only its low 8 bits; the String(byte[], int) constructor uses 0 as
            // the high byte, so every character lies in 0 to 255.
            returnArr[i] = (byte) value;
            // On the last index the string is interned, so equal results are the same object,
            // although callers compare with equals.
            if (i == lastIndex)
                return (new String(returnArr, 0)).intern();
            // each character is the previous one plus the table delta, less one
            value = value + table[index++] - 1;
        }
    }
}
