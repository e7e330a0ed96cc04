/*
 * The app-facing ad manager, through which every ad request is made. Each request goes through
 * fetch, which checks the SDK switch and the network, posts fixed app parameters as JSON on a new
 * thread and brings the answer back to the main thread. There, each caller's Answer decides what
 * to do: cache the ad, show a smartwall dialog, start AdActivity for a video, pin a shortcut or
 * post a notification. Errors at any step reach the app's listener through HandlerAdListener. The
 * constructor stores itself in the static field main, so that field points at the most recently
 * created instance.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad manager the app creates with its context: full-screen ads (smartwall and video, shown at
 * once or cached), the 360 banner at the bottom of an activity, icon ads and push ads.
 */
public class Main extends BaseAdManager {

    /** AdActivity's action for a full-screen video; EXTRA_VAST holds the VAST text. */
    static final String ACTION_VIDEO = "com.selmefen.sdk.VIDEO";
    /**
     * These are the extras of a video intent: the VAST text, and the session id under which
     * DeviceInfo holds the HandlerAdListener.
     */
    static final String EXTRA_VAST = "vast";
    static final String EXTRA_SESSION = "session";

    /** Banner types Main's full-screen AdViews send. */
    static final String BANNER_360 = "banner360";
    static final String BANNER_VIDEO = "video";

    /**
     * The notification channel is created on API 26 and later, under this id.
     */
    private static final String PUSH_CHANNEL = "selmefen_ads";
    private static final int PUSH_ID = 1;

    /**
     * Every constructor call assigns this field, so it points at the latest Main; it stays null
     * until one is created.
     */
    static Main main;

    /**
     * Every listener callback and every Answer runs through this main-thread handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one 360 banner is tracked, and a new banner removes the old one first.
     */
    private AdView banner360;

    /**
     * Handles an answer of Main's own addresses on the main thread.
     */
    private interface Answer {
        /**
         * May throw; fetch turns any exception thrown here into an INTERNAL error for the
         * listener.
         */
        void onAnswer(String body) throws Exception;
    }

    public Main(Context context) {
        super(context);
        // enableSDK runs before main is assigned, and fetch refuses every request while
        // isSDKEnabled is false.
        enableSDK(context);
        main = this;
    }

    /**
     * Start-up after the consent was answered: an accepted consent syncs the app info.
     */
    void startMain() {
        // Without an accepted consent, nothing is synced here.
        if (isEulaAccepted(context)) {
            new AppInfoSync(context).load();
        }
    }

    /**
     * Stores a fetched ad: a VAST answer as the video ad, anything else as the smartwall ad.
     */
    @Override
    protected void parseAdJson(String json) {
        try {
            // A plain substring test: any answer containing <VAST is treated as video, and
            // everything else as smartwall JSON.
            if (json.contains("<VAST")) {
                saveVideoJson(json, null);
            } else {
                saveJson(AdConfig.AdType.smartwall, json);
                // The smartwall flag is raised only after saveJson has returned, so if saving
                // throws, the flag stays unchanged.
                setSmartWallAd(true);
            }
        } catch (Exception e) {
            // A failure here is only logged and is not reported to any listener.
            AdLog.logErrorException("Ad not cached", e);
        }
    }

    /**
     * Fetches a smartwall or video ad, then caches it or shows it at once. Calls are spaced by the
     * next ad call times: a call before them sends nothing.
     */
    @Override
    public void startInterstitialAd(final AdConfig.AdType type, AdListener listener) {
        // Wrapping the listener on uiHandler means every listener call below reaches the app on
        // the main thread.
        final HandlerAdListener handler = new HandlerAdListener(uiHandler, listener);
        final boolean video = type == AdConfig.AdType.video;
        long now = System.currentTimeMillis();
        // There are two gates: every interstitial waits for the general next-call time, and a
        // video also waits for the video time. For example, after the general time but before the
        // video time, a smartwall request goes ahead, while a video request returns with no
        // callback.
        if (now < getNextAdCallTime(context) || (video && now < getNextVideoAdCallTime(context))) {
            AdLog.logInfo("Too early for another " + type + " ad");
            return;
        }
        // fetch returns false after reporting that the SDK is off or there is no network, and in
        // that case no call time moves.
        boolean sent = fetch(video ? Url.UrlKey.video : Url.UrlKey.smartwall, handler, new Answer() {
            @Override
            public void onAnswer(String body) throws Exception {
                // A video answer without VAST is the server's error.
                if (video && !body.contains("<VAST")) {
                    // The body is parsed as JSON with a code and a message. If both are missing,
                    // optInt gives 0 and optString gives an empty string, so dispatchError reports
                    // INTERNAL with "Error code 0".
                    JSONObject error = new JSONObject(body);
                    handler.dispatchError(error.optInt("code"), error.optString("message"));
                    return;
                }
                // With caching on, even a video is only stored and reported as cached, and
                // showCachedAd plays it later.
                if (AdConfig.isCachingEnabled()) {
                    parseAdJson(body);
                    handler.onAdCached(type);
                } else if (video) {
                    playVideo(body, handler);
                } else {
                    // Without caching, a smartwall answer goes to AppWallDialog at once, and
                    // handler receives its callbacks.
                    AppWallDialog.handleResponse(context, new JSONObject(body), handler);
                }
            }
        });
        // The call times move when the request is sent, not when it succeeds, so a failed request
        // still delays the next one.
        if (sent) {
            setNextAdCallTime(context);
            if (video) {
                setNextVideoAdCall();
            }
        }
    }

    /**
     * Shows the cached ad of this type once; a missing or expired one is NO_FILL.
     */
    @Override
    public void showCachedAd(AdConfig.AdType type, AdListener listener) throws Exception {
        HandlerAdListener handler = new HandlerAdListener(uiHandler, listener);
        // isAdAvilable decides whether a cached ad exists and is still fresh; a missing or expired
        // ad reports NO_FILL and removes nothing.
        if (!isAdAvilable(type)) {
            handler.onError(AdListener.ErrorType.NO_FILL, "No cached " + type + " ad");
            return;
        }
        if (type == AdConfig.AdType.video) {
            // The first element is the VAST text. The cache entry is deleted before playing, so
            // each cached video plays only once.
            String vast = getVideoAdJson()[0];
            deleteVideoJson();
            playVideo(vast, handler);
        } else {
            String json = getJson(type);
            // The entry is deleted and the smartwall flag cleared before parsing and showing, so
            // if either throws, the cache is already empty.
            deleteJson(type);
            setSmartWallAd(false);
            AppWallDialog.handleResponse(context, new JSONObject(json), handler);
        }
    }

    /**
     * Puts a full-width 360 banner at the bottom of the activity; it fetches its ads itself.
     */
    @Override
    public void start360BannerAd(Activity activity, AdListener listener) {
        // When it is too early, the method returns without any listener call.
        if (System.currentTimeMillis() < getNext360AdCallTime()) {
            AdLog.logInfo("Too early for another 360 banner");
            return;
        }
        // The time moves before the banner fetches anything, so every accepted call delays the
        // next one.
        setNext360AdCallTime();
        // Any earlier banner is taken off its parent before the new one is made.
        removeBanner360();
        banner360 = new AdView(activity, BANNER_360, new HandlerAdListener(uiHandler, listener));
        // The banner is added on top of the activity's content, full width and anchored at the
        // bottom centre.
        activity.addContentView(banner360, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void remove360BannerAd(Activity activity, AdListener listener) {
        // onAdClosed is reported even when no banner was showing.
        removeBanner360();
        new HandlerAdListener(uiHandler, listener).onAdClosed();
    }

    /**
     * Fetches an icon ad and asks the launcher to pin a shortcut with its icon that opens its link.
     */
    @Override
    public void startIconAd() {
        // The HandlerAdListener has no app listener, so errors are logged but reach no app
        // callback.
        fetch(Url.UrlKey.icon, new HandlerAdListener(uiHandler, null), new Answer() {
            @Override
            public void onAnswer(String body) throws Exception {
                JSONObject ad = new JSONObject(body);
                // getString throws when a field is missing, and fetch reports that as an invalid
                // answer.
                final String link = ad.getString("url");
                final String title = ad.getString("title");
                // The icon is downloaded separately; its load method does nothing here, and only
                // onResult acts.
                new BitmapDownloadTask(ad.getString("icon"), new LoadCallback<Bitmap>() {
                    @Override
                    public void load() {
                    }

                    @Override
                    public void onResult(boolean error, Bitmap icon) {
                        // Without an icon, no shortcut is requested and only a warning is logged.
                        if (error) {
                            AdLog.logWarning("Icon ad has no icon: " + link);
                            return;
                        }
                        pinShortcut(link, title, icon);
                    }
                }).execute();
            }
        });
    }

    /**
     * Fetches a push ad and posts a notification that opens its link.
     */
    @Override
    public void startPushAd() {
        // Push ads have no app listener either, so their failures are only logged.
        fetch(Url.UrlKey.push, new HandlerAdListener(uiHandler, null), new Answer() {
            @Override
            public void onAnswer(String body) throws Exception {
                JSONObject ad = new JSONObject(body);
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getString("url")));
                // API 23 and later also get FLAG_IMMUTABLE; from API 31 on, the platform refuses a
                // PendingIntent with neither mutability flag.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists does nothing harmful, so this runs on
                    // every push ad.
                    manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, PUSH_CHANNEL);
                } else {
                    builder = new Notification.Builder(context);
                }
                // A title is required, because getString throws when it is missing; the text may
                // be absent, and optString then makes it empty.
                builder.setSmallIcon(android.R.drawable.stat_notify_more)
                        .setContentTitle(ad.getString("title"))
                        .setContentText(ad.optString("text"))
                        .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
                        .setAutoCancel(true);
                // The fixed PUSH_ID means each new push ad replaces the previous notification
                // instead of stacking with it.
                manager.notify(PUSH_ID, builder.build());
            }
        });
    }

    /**
     * Posts Main's parameters to the address of key; the answer goes to answer on the main thread,
     * a failure to handler. Returns whether the request was sent.
     */
    private boolean fetch(Url.UrlKey key, final HandlerAdListener handler, final Answer answer) {
        // Order matters here: the SDK switch is checked first, so a disabled SDK reports
        // INTEGRATION even when there is no network.
        if (!isSDKEnabled(context)) {
            handler.onError(AdListener.ErrorType.INTEGRATION, "SDK is disabled");
            return false;
        }
        if (!HttpRequestTask.isNetworkAvailable(context)) {
            handler.onError(AdListener.ErrorType.NETWORK, "No network");
            return false;
        }
        // Every request sends the same AdConfig values; the key only chooses the address.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", AdConfig.getAppId());
        params.put("api_key", AdConfig.getApiKey());
        params.put("placement_id", AdConfig.getPlacementId());
        if (AdConfig.isTestMode()) {
            // This parameter is sent only in test mode, as the number 1.
            params.put("sdk_test", 1);
        }
        LoadCallback<String> callback = new LoadCallback<String>() {
            @Override
            public void load() {
            }

            @Override
            public void onResult(final boolean error, final String body) {
                // HttpRequestTask calls back on its worker thread, and posting moves both error
                // and answer handling to the main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error) {
                            // Every transport failure, including a status outside 2xx, is reported
                            // as NETWORK with the failure message.
                            handler.onError(AdListener.ErrorType.NETWORK, body);
                            return;
                        }
                        try {
                            answer.onAnswer(body);
                        } catch (Exception e) {
                            // The whole body is logged before the listener receives the generic
                            // INTERNAL error.
                            AdLog.logWarningException("Invalid answer: " + body, e);
                            handler.onError(AdListener.ErrorType.INTERNAL, "Invalid answer");
                        }
                    }
                });
            }
        };
        // Each request gets a new thread named after the key, with no delay and a JSON body;
        // Url.getUrl is given no fallback address.
        new Thread(new HttpRequestTask(context, callback, params, Url.getUrl(key, null), 0L, true), key.name()).start();
        return true;
    }

    /**
     * Starts AdActivity to play the VAST text full screen, telling the listener of handler.
     */
    private void playVideo(String vast, HandlerAdListener handler) {
        // The handler is registered under its session id before the activity starts, so AdActivity
        // can find it through the EXTRA_SESSION extra.
        DeviceInfo.putSession(handler.getSessionId(), handler);
        Intent intent = new Intent(context, AdActivity.class);
        intent.setAction(ACTION_VIDEO);
        // NEW_TASK lets the start work when context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_VAST, vast);
        intent.putExtra(EXTRA_SESSION, handler.getSessionId());
        context.startActivity(intent);
    }

    private void removeBanner360() {
        // A banner that was never added, or was already removed, has no parent and is simply
        // forgotten.
        if (banner360 != null && banner360.getParent() != null) {
            ((ViewGroup) banner360.getParent()).removeView(banner360);
        }
        banner360 = null;
    }

    private void pinShortcut(String link, String title, Bitmap icon) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // On API 26 and later the request goes through ShortcutManager. The link doubles as the
        // shortcut id, so the same link always asks for the same shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // A launcher that cannot pin gets no request, and no error is reported.
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                manager.requestPinShortcut(new ShortcutInfo.Builder(context, link).setShortLabel(title)
                        .setIcon(Icon.createWithBitmap(icon)).setIntent(open).build(), null);
            }
        } else {
            // Launchers before API 26 take the shortcut from this broadcast.
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            context.sendBroadcast(install);
        }
    }
}
