/*
 * Runs a self-refreshing ad container view. After a validation step, a java.util.Timer calls
 * getAd, which sends request parameters through HttpRequestTask on a background thread. The reply
 * goes either to VAST XML handling or to a JSON ad parsed by AdRequest. JSON ads become an
 * AbstractWebView banner or an MraidView, with the MRAID script fetched and cached first when
 * needed; VAST ads may download a video file before a VpaidLayout is added. Background threads
 * hand work back through the view's Handler, whose message codes change visibility, drop faded-out
 * views and add the info icon. Shared flags such as canFetchAd, isAdRequestInProgress,
 * lastAdFetchedTime and isWindowDetached gate fetching, while attach, detach, focus changes and
 * stopAd start or cancel the timer.
 */
package com.selmefen.sdk;

import static com.selmefen.sdk.AdListener.ErrorType.INTEGRATION;
import static com.selmefen.sdk.AdListener.ErrorType.INTERNAL;
import static com.selmefen.sdk.AdListener.ErrorType.NETWORK;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdView extends AdViewBase
{
    /**
     * Fallback listener for views built without one of their own. Each constructor wraps it in a
     * HandlerAdListener at construction time, so setAdListener affects only views constructed
     * afterwards.
     */
    private static AdListener adListener;
    private final Activity activity;
    /**
     * When true, getAd returns before any request, so the timer keeps ticking without fetching.
     */
    boolean debug = false;

    /**
     * Stays true until validation succeeds or the package constructor clears it. While true,
     * loadAd returns early and actionOnViewChanges neither starts nor cancels the timer.
     */
    boolean isAnyIssue = true;

    /**
     * Default refresh interval in seconds. Timers multiply it by 1000, and stopAbstractAd falls
     * back to it for a non-positive duration.
     */
    static final int REFRESH_AD = 45;

    /**
     * Current refresh period in seconds. It is both the timer period and the minimum gap getAd
     * enforces between replies; updateTimer replaces it only with a positive value.
     */
    int adRefreshTime = REFRESH_AD;

    private String placementType;

    /**
     * Set when a request starts and cleared in the request callback's finally block, so a timer
     * tick that arrives while a reply is pending returns without sending a second request.
     */
    boolean isAdRequestInProgress = false;

    /**
     * Time in milliseconds of the last reply, success or error. 0 means nothing has been fetched
     * yet, which makes the elapsed-time check in getAd pass at once.
     */
    long lastAdFetchedTime = 0;

    /**
     * Turned off while a video ad is being prepared or shown, on stopAd and on detach. getAd does
     * nothing while it is false.
     */
    boolean canFetchAd = true;

    /**
     * At most one timer is held; each place that creates one first checks for null or cancels the
     * old one.
     */
    private Timer timer;

    /**
     * Thread running the current HTTP request. actionOnViewChanges interrupts it when the view
     * stops being visible.
     */
    Thread adThread;

    /**
     * The last parsed JSON ad. Its size, type and refresh time drive resizing, measuring, touch
     * filtering and the choice between banner and rich-media loading.
     */
    private AdRequest banner360Parser;

    /**
     * Ad size in pixels as computed by resizeBanner; onMeasure, getAdWidth and getAdHeight report
     * these values.
     */
    private int width = 320, height = 50;

    /**
     * The same size in dp, handed to AbstractWebView when a banner is built.
     */
    private int widthDp = 320, heightDp = 50;

    Drawable bannerBgDrawable;

    /**
     * Children that were on screen when a new ad view was added. Message 2 removes them once the
     * new view's fade-in has been drawn.
     */
    private List<View> oldViews = new ArrayList<>();

    /**
     * Starts with the same value createAnimation compares against, so fade animations are on by
     * default.
     */
    protected String bannerAnimation = decodeString(1094, encodedStrings[7], encodedStrings[377]);
    /**
     * Static flag. The package constructor and the attach of a non-inline view set it true, and
     * that view's detach sets it false; isAdShowing reads it.
     */
    private static boolean adShowing;

    final String banner_type;
    final HandlerAdListener messageHandler;
    private AbstractWebView abstractWebView;
    private VpaidLayout vpaidLayout;
    private XmlParser xmlParser;
    /**
     * Set in parseVastAd and cleared in parseAd. It changes measuring, touch handling,
     * config-change resizing and whether the info icon is added.
     */
    private boolean isVastAd;//means, added layout is vpaidLayout

    private MraidView mraidView;
    /**
     * True for both public constructors and false for the package constructor. It decides the
     * close-button lookup, measuring, touch filtering and video file naming.
     */
    final boolean isInlineAd;
    private Url url;
    /**
     * Static, so a validation running for one instance makes loadAd return early on every instance
     * until that validation's callback clears the flag.
     */
    static boolean isValidationInProgress = false;
    /**
     * Records that loadAd was requested. The validation callback uses it to start loading once
     * validation finishes, and attach and focus events use it to decide whether to restart the
     * timer.
     */
    boolean isStartAdCalled = false;
    /**
     * Set on detach and cleared on attach. The loading methods check it first, so late callbacks
     * from request or download threads add no views to a detached view.
     */
    private boolean isWindowDetached = false;

    /**
     * VAST media URL saved while another video or AdActivity is showing. videoAdListener loads it
     * when a video completes and then clears it.
     */
    private String videoUrl;
    /**
     * Static list shared by all instances. Each attach adds this view's videoAdListener and each
     * detach removes one occurrence of it.
     */
    private static ArrayList<IVast.VideoAdListener> videoAdListeners = new ArrayList<>();
    private AdChoice adChoice;
    /**
     * Keeps message 0 from adding a second info icon. It is cleared whenever the current ad is
     * torn down, so the next ad gets its own icon.
     */
    private boolean wasAdInfoAdded = false;
    private boolean isIconReady = false;
    AdChoiceIcon adChoicesHelper;

    /**
     * Sends message 2 once the new ad's animation has been drawn, which removes the views listed
     * in oldViews.
     */
    AdViewBase.AnimationDrawListener animationDrawListener = new AdViewBase.AnimationDrawListener()
    {
        @Override
        public final void onAnimationDrawn()
        {
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Created during construction, so it runs on the thread that built the view; request and
     * download threads reach the UI through its messages and posts. Messages -4 and 8 hide the
     * view with GONE, 4 hides it with INVISIBLE, 0 shows it and may add the info icon, and 2 drops
     * old views.
     */
    Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -4:
                    setVisibility(GONE);
                    break;
                case 0:
                    setVisibility(VISIBLE);
                    // The icon is added only once per ad, and only after adChoiceListener has
                    // reported a loaded icon.
                    if (!wasAdInfoAdded && isIconReady)
                        addInfoIcon();
                    break;
                case 2:
                    removeOldViews();
                    break;
                case 4:
                    setVisibility(INVISIBLE);
                    break;
                case 8:
                    setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A view uses this listener only if it is set before that view is constructed.
     */
    public static void setAdListener(AdListener adListener)
    {
        AdView.adListener = adListener;
    }

    /**
     * Inline constructor; a non-null listener argument wins over the static one. init starts
     * validation, and if it throws, isAnyIssue stays true, loadAd stays inert and an integration
     * error is reported.
     */
    public AdView(Activity context, AdListener adListener)
    {
        super(context);
        AdLog.logInfo(decodeString(1716, encodedStrings[390], encodedStrings[4]) + DeviceInfo.getHashSalt());
        activity = context;
        isInlineAd = true;
        BaseAdManager.enableSDK(getContext());
        banner_type = decodeString(1050, encodedStrings[179], encodedStrings[136]);
        if (adListener != null)
            messageHandler = new HandlerAdListener(handler, adListener);
        else
            messageHandler = new HandlerAdListener(handler, AdView.adListener);

        try
        {
            url = Url.getInstance(getContext());
            init();
        } catch (Exception e)
        {
            isAnyIssue = true;
            messageHandler.onError(INTEGRATION, decodeString(1736, encodedStrings[50], encodedStrings[1093]));
            AdLog.logErrorException(decodeString(1126, encodedStrings[136], encodedStrings[198] - 1), e);
        }
    }

    /**
     * Layout-inflation constructor. The context is cast to Activity outside the try block, so
     * inflating from a non-Activity context throws. It always uses the static listener.
     */
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        AdLog.logInfo(decodeString(1513, encodedStrings[140], encodedStrings[4]) + DeviceInfo.getHashSalt());
        activity = (Activity) context;
        BaseAdManager.enableSDK(getContext());
        messageHandler = new HandlerAdListener(handler, adListener);
        isInlineAd = true;
        banner_type = decodeString(1050, encodedStrings[179], encodedStrings[136]);

        try
        {
            url = Url.getInstance(getContext());
            init();
        } catch (Exception e)
        {
            isAnyIssue = true;
            messageHandler.onError(INTEGRATION, decodeString(1736, encodedStrings[50], encodedStrings[1093]));
            AdLog.logErrorException(decodeString(1126, encodedStrings[136], encodedStrings[198] - 1), e);
        }
    }

    /**
     * Non-inline constructor. It skips validation, starts hidden and marks the ad as showing; the
     * info icon counts as ready at once if AdChoiceIcon already has it loaded.
     */
    AdView(Activity activity, String banner_type, HandlerAdListener messageHandler)
    {
        super(activity);
        adShowing = true;
        this.activity = activity;
        isTestMode = AdConfig.isTestMode();
        this.banner_type = banner_type;
        isInlineAd = false;
        isAnyIssue = false;
        this.messageHandler = messageHandler;
        adRefreshTime = REFRESH_AD;
        setVisibility(GONE);
        bannerBgDrawable = getBackground();
        setClickable(true);
        setFocusable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        adChoicesHelper = AdChoiceIcon.getInstance(activity, adChoiceListener);
        isIconReady = adChoicesHelper.isLoaded();
    }

    @Override
    protected final synchronized void init() throws Exception
    {
        // load hands this callback to Validation together with messageHandler, and onResult reacts
        // to the outcome.
        LoadCallback validationLoadCallback = new LoadCallback()
        {
            @Override
            public void onResult(boolean isError, Object result)
            {
                // The cast unboxes result, so the validation result must be a non-null Boolean.
                isValidationInProgress = false;
                Boolean validationResult = (Boolean) result;
                // On success the view is set up here rather than in the constructor, so a view
                // that fails validation is never made clickable or focusable.
                if (validationResult)
                {
                    isAnyIssue = false;
                    adChoicesHelper = AdChoiceIcon.getInstance(getContext(), adChoiceListener);
                    // Invisible initially
                    setVisibility(GONE);

                    bannerBgDrawable = getBackground();
                    setClickable(true);
                    setFocusable(true);
                    DeviceInfo.initialize();
                    setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    // Show EULA if it is not already accepted or not already showing
                    if (!BaseAdManager.isEulaAccepted(getContext()))
                    {
                        // The EULA screen is launched only when it is allowed and when neither it
                        // nor AdActivity is already on screen, so the two activities are not
                        // stacked.
                        if (BaseAdManager.canShowEula(getContext()) && !BaseAdManager.isEulaShowing() && !AdActivity.isShowing())
                        {
                            EulaActivityLauncher.show(getContext(), messageHandler);
                        }
                    } else
                    {
                        try
                        {
                            if (BaseAdManager.isEulaAccepted(getContext()))
                                new AppInfoSync(getContext()).load();
                        } catch (Exception e)
                        {
                            AdLog.logErrorException("Error while showing EULA: ", e);
                        }
                    }

                    // loadAd returns early while validation is in progress, so a request made
                    // during validation is replayed here once validation has passed.
                    if (isStartAdCalled)
                        loadAd();
                } else
                {
                    isAnyIssue = true;
                }
            }

            @Override
            public void load()
            {
                // Set before Validation runs, so loadAd calls arriving meanwhile return without
                // starting the timer.
                isValidationInProgress = true;
                Validation validation = new Validation(getContext(), this, messageHandler);
                validation.execute();
            }
        };

        validationLoadCallback.load();
    }

    @Override
    public final void loadAd()
    {
        try
        {
            // Set before the early returns, so a call made during validation is still picked up by
            // the validation callback.
            isStartAdCalled = true;
            if (isWindowDetached)
            {
                messageHandler.onError(INTEGRATION, decodeString(1293, encodedStrings[4], encodedStrings[198] - 1));
                return;
            }
            // While validation is running or has failed, the request is remembered through
            // isStartAdCalled but no timer starts.
            if (isAnyIssue || isValidationInProgress)
                return;

            canFetchAd = true;
            // A second loadAd call reuses the running timer. The first tick comes after one
            // second, then one every adRefreshTime seconds, e.g. every 45 s with the default.
            if (timer == null)
            {
                timer = new Timer();
                TimerTask timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        AdLog.logVerbose();
                        getAd();
                    }
                };
                // The period is fixed when the task is scheduled; a later change to adRefreshTime
                // takes effect only when updateTimer replaces the timer.
                timer.scheduleAtFixedRate(timerTask, 1000L, adRefreshTime * 1000L);
            }
        } catch (Exception e)
        {
            AdLog.logErrorException(decodeString(836, encodedStrings[28], encodedStrings[141]), e);
            messageHandler.onError(INTEGRATION, decodeString(encodedStrings[16], -encodedStrings[1169], encodedStrings[1093]));
        }
    }

    @Override
    public final void stopAd()
    {
        try
        {
            // Cleared first so that attach and focus events no longer restart the timer.
            isStartAdCalled = false;
            removeAd();
            handler.sendEmptyMessage(8);
            messageHandler.onAdClosed();
            // Resetting to 0 removes the elapsed-time throttle, so the first tick after the next
            // loadAd fetches straight away.
            lastAdFetchedTime = 0;
            canFetchAd = false;
        } catch (Exception e)
        {
            AdLog.logErrorException(decodeString(260, encodedStrings[28], encodedStrings[7]), e);
            messageHandler.onError(INTERNAL, decodeString(841, encodedStrings[36], encodedStrings[1093]));
        }
    }

    /**
     * Builds a new AbstractWebView banner from banner360Parser and replaces the previous ad, with
     * a fade when animations are on. With no parsed ad it clears and hides the view. Exceptions
     * are only logged, so the timer keeps running.
     */
    @Override
    protected final void loadBannerAd()
    {
        try
        {
            if (isWindowDetached)
            {
                AdLog.logWarning(decodeString(1424, encodedStrings[4], -encodedStrings[76]));
                return;
            }
            setBackGround();
            if (banner360Parser != null)
            {
                // An ad with neither HTML nor an image URL is rejected before the old ad is torn
                // down, so the current ad stays on screen.
                if (banner360Parser.getHtml().isEmpty() && banner360Parser.getImageUrl().isEmpty())
                {
                    AdLog.logWarning(decodeString(173, encodedStrings[61], encodedStrings[505]));
                    messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
                    return;
                }

                // The old ad is torn down before the new view is created. animateOldViews then
                // lists any children still present, for removal after the fade-in.
                destroyOldAd();

                abstractWebView = new AbstractWebView((Activity) getContext(), widthDp, heightDp, handler, banner360Parser, this);
                animateOldViews();

                Animation bannerAnimation = createAnimation(false);
                if (bannerAnimation != null)
                    abstractWebView.startAnimation(bannerAnimation);

                AdLog.logInfo(decodeString(497, -encodedStrings[240], encodedStrings[36]));
                messageHandler.onAdLoading();
                // Added after onAdLoading and after the old children were queued, so it is the
                // only child left once message 2 removes oldViews.
                addView(abstractWebView);
            } else
            {
                removeAllViews();
                AdLog.logInfo(decodeString(938, encodedStrings[505], encodedStrings[198] - 1));
                setVisibility(GONE);
            }
        } catch (Exception e)
        {
            AdLog.logWarningException(decodeString(1542, encodedStrings[67], encodedStrings[1093]), e);
        }
    }

    /**
     * Same flow as loadBannerAd but builds an MraidView, which also receives messageHandler.
     * parseAd and fetchJS reach it through the handler.
     */
    @Override
    protected final void loadRichMediaAd()
    {
        try
        {
            if (isWindowDetached)
            {
                AdLog.logWarning(decodeString(1424, encodedStrings[4], -encodedStrings[76]));
                return;
            }
            setBackGround();
            if (banner360Parser != null)
            {
                if (banner360Parser.getHtml().isEmpty() && banner360Parser.getImageUrl().isEmpty())
                {
                    AdLog.logWarning(decodeString(173, encodedStrings[61], encodedStrings[505]));
                    messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
                    return;
                }

                destroyOldAd();

                AdLog.logInfo(decodeString(188, encodedStrings[506], encodedStrings[609]));

                messageHandler.onAdLoading();

                mraidView = new MraidView(getContext(), this, banner360Parser, messageHandler);
                animateOldViews();

                Animation bannerAnimation = createAnimation(false);
                if (bannerAnimation != null)
                    mraidView.startAnimation(bannerAnimation);

                addView(mraidView);
            } else
            {
                removeAllViews();
                AdLog.logInfo(decodeString(938, encodedStrings[505], encodedStrings[198] - 1));
                setVisibility(GONE);
            }
        } catch (Exception e)
        {
            AdLog.logWarningException(decodeString(1542, encodedStrings[67], encodedStrings[1093]), e);
        }
    }

    /**
     * Clears the current ad ahead of a new one. It removes the close button, resets the info-icon
     * flag and detaches the VPAID, web, MRAID and info views; exceptions are logged and ignored.
     */
    private void destroyOldAd()
    {
        try
        {
            removeClose();

            wasAdInfoAdded=false;

            if (vpaidLayout != null)
            {
                detachViewFromParent(vpaidLayout);
                removeDetachedView(vpaidLayout, false);
                vpaidLayout = null;

                decodeString(decryptKey | 0x300, encodedStrings[1172], -encodedStrings[620]);
                AdLog.logVerbose();
            }

            // Web and MRAID views are torn down only once loaded. The VPAID layout is detached but
            // not destroyed. Each field is cleared once its view is detached, so a later teardown
            // does not detach a view that is no longer a child.
            if (abstractWebView != null && abstractWebView.isLoaded())
            {
                detachViewFromParent(abstractWebView);
                removeDetachedView(abstractWebView, false);
                abstractWebView.destroy();
                abstractWebView = null;
                decodeString(993, encodedStrings[377], -encodedStrings[620]);
                AdLog.logVerbose();
            }

            if (mraidView != null && mraidView.isLoaded())
            {
                detachViewFromParent(mraidView);
                removeDetachedView(mraidView, false);
                mraidView.destroy();
                mraidView = null;
                decodeString(150, -encodedStrings[681], -encodedStrings[620]);
                AdLog.logVerbose();
            }

            // The info view is always removed, since the next ad adds its own through message 0.
            if (adChoice != null)
            {
                detachViewFromParent(adChoice);
                removeDetachedView(adChoice, false);
                adChoice = null;
            }
        } catch (Exception e)
        {
            AdLog.logError(decodeString(1806, encodedStrings[1], encodedStrings[1093]), e);
        }
    }

    /**
     * Shows a VAST ad from a local file path or a remote URL. On success it returns with fetching
     * switched off. When there is nothing to show, or setup throws, it re-enables fetching and
     * calls getAd at once.
     */
    private void loadVastAd(final String url)
    {
        try
        {
            if (isWindowDetached)
            {
                AdLog.logWarning(decodeString(1424, encodedStrings[4], -encodedStrings[76]));
                return;
            }
            // When another video or AdActivity is on screen, the URL is parked in videoUrl, and
            // videoAdListener loads it when that video completes.
            if (VpaidLayout.isVideoPlaying || AdActivity.isShowing())
            {
                videoUrl = url;
                decodeString(1015, encodedStrings[124], encodedStrings[124] - 3);
                AdLog.logVerbose();
                return;
            }

            setBackGround();
            if (xmlParser != null)
            {
                canFetchAd = false;
                // Width is the full screen width. Height is the player height plus the content bar
                // height when the content bar value is positive, e.g. player 250 with bar height
                // 40 gives 290 before resizeBanner scales it.
                int adWidth = AdRequest.getScreenWidth(getContext());
                XmlParser.Creative creative = (XmlParser.Creative) xmlParser.getCreatives().get(decodeString(1009, encodedStrings[259], encodedStrings[5]));
                XmlParser.AdParamsParser adParamsParser = creative.getAdParams();
                int adHeight = adParamsParser.getPlayerHeight();
                if(adParamsParser.getContentBar() > 0)
                    adHeight += adParamsParser.getContentBarHeight();
                new StringBuilder().append(decodeString(1596, encodedStrings[116], encodedStrings[259])).append(adHeight);
                AdLog.logVerbose();
                resizeBanner(adWidth, adHeight);
                destroyOldAd();

                AdLog.logInfo(decodeString(1139, encodedStrings[61], -encodedStrings[76]));
                vpaidLayout = new VpaidLayout((Activity) getContext(), xmlParser, handler, Uri.parse(url), this,null, messageHandler);
                // Both messages are queued, not run. When this method runs on the handler's own
                // thread, they are handled after it returns, by which time animateOldViews has
                // filled oldViews and vpaidLayout has been added.
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(2);
                // Full width, with the pixel height just computed by resizeBanner, pinned to the
                // bottom and centred horizontally.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, 0, 0, 0);
                vpaidLayout.setPadding(0, 0, 0, 0);
                vpaidLayout.setLayoutParams(lp);
                animateOldViews();
                addView(vpaidLayout);
                AdLog.logInfo(decodeString(1660, encodedStrings[1223], -encodedStrings[1296]));
                messageHandler.onAdLoading();
                vpaidLayout.startAd();
                // Returning here on success keeps the getAd call at the end for the empty and
                // failure paths only.
                return;
            } else
            {
                removeAllViews();
                AdLog.logInfo(decodeString(572, 32, 53));
                setVisibility(GONE);
                canFetchAd = true;
            }
        } catch (Exception e)
        {
            // Clears the VAST flag so measuring and touch handling treat the view as a normal
            // banner again.
            isVastAd = false;
            AdLog.logError(decodeString(120, encodedStrings[61], encodedStrings[141]), e);
            canFetchAd = true;
        }
        getAd();
    }

    /**
     * Timer entry point, run on timer threads. It checks, in order, that fetching is allowed, that
     * no video or AdActivity is showing, that the SDK is enabled, that no request is pending, that
     * the view is attached, and that enough time has passed since the last reply. Only then does
     * it start a request, and only when the network is available.
     */
    @Override
    protected final synchronized void getAd()
    {
        if (!canFetchAd || debug)
        {
            decodeString(916, encodedStrings[1602], encodedStrings[198] - 1);
            AdLog.logVerbose();
            return;
        }
        if (VpaidLayout.isVideoPlaying || AdActivity.isShowing())
        {
            decodeString(1613, encodedStrings[538], encodedStrings[198] - 1);
            AdLog.logVerbose();
            return;
        }
        if (!BaseAdManager.isSDKEnabled(getContext()))
        {
            messageHandler.onError(INTEGRATION, decodeString(decryptKey | 0x202, encodedStrings[4], encodedStrings[124]));
            return;
        }

        if (isAdRequestInProgress)
        {
            decodeString(1175, encodedStrings[1542], encodedStrings[1542] - 3);
            AdLog.logVerbose();
            return;
        }

        if (isWindowDetached)
        {
            AdLog.logWarning(decodeString(decryptKey | 0x403, encodedStrings[505], encodedStrings[198] - 1));
            return;
        }

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastAdFetchedTime;
        // Whole seconds since the last reply. With the default 45 s, a reply 30 s ago makes it
        // return, while 45 s or more lets it proceed. With lastAdFetchedTime 0 the difference is
        // the whole clock value, so the first fetch passes.
        long timeInSeconds = diff/1000;
        if(timeInSeconds < adRefreshTime)
        {
            new StringBuilder().append(decodeString(1371, encodedStrings[198] - 1, encodedStrings[198] - 1)).append(timeInSeconds);
            AdLog.logVerbose();
            return;
        }

        synchronized (this)
        {
            // load builds the POST parameters and runs HttpRequestTask on adThread. The task is
            // given this callback, and its reply is handled in onResult.
            LoadCallback requestCallback = new LoadCallback(){

                private static final byte[] encodedBytes = {7, 75, -22, 41, 15, 8, 2, -5, 15, 21, -12, 20, 9, -10, 26, -6,
                        14, 2, 14, 22, -12, 11, 3, 19, 1, 9, 27, -5, 7, 11, 4, 64, 18, 7, -43, -8, 14, 66, -44, -1, -2, 9,
                        2, 9, 18, 65, -46, -5, 9, 69, -51, 2, 20, -8, 7, 22, 4, -8, 75, -51, 2, 20, -8, 7, 22, 4, 8, 9, -4,
                        7, 69, -59, 15, -1, 8, -6, 7, 16, -6, 26, -14, 2, 16, 18, 6, 26, -12, 6, 9, 6, -3, 2, 20, -8, 7,
                        22, 4, -30, -1, 28, -4, 10, 12, 75, -58, 4, 75, -75, 20, 9, 5, 3, -6, 24, 8, 61, 6, -10, 15, -7, 7,
                        25, 1, 9, 16, 13, 2, 16, -7, 15, 8, 2, 15};
                private static int seed = 205;

                @Override
                public void load()
                {
                    try
                    {
                        isAdRequestInProgress = true;
                        final HashMap<String, Object> postUrlParams = new HashMap<>();
                        // The ad kind goes under a fixed key. A matching kind adds sub_type and,
                        // when both custom dimensions are at least 300 by 50, cWidth and cHeight;
                        // any other kind sends the placement id instead.
                        postUrlParams.put(decryptString(encodedBytes[32], 37, 50), banner_type);

                        if (banner_type.equals(decryptString(encodedBytes[21], encodedBytes[3], encodedBytes[3] & 0xf7)))
                        {
                            if (!bannerType.equals(decryptString(encodedBytes[21], encodedBytes[3], encodedBytes[3] & 0xf7)))
                                postUrlParams.put("sub_type", bannerType);
                            else
                                postUrlParams.put("sub_type", null);
                            // cWidth > 299 and cHeight > 49 is the same 300x50 minimum that
                            // resizeBanner tests with >=.
                            if (cWidth > 299 && cHeight > 49)
                            {
                                postUrlParams.put("cWidth", cWidth);
                                postUrlParams.put("cHeight", cHeight);
                            }

                        } else
                        {
                            postUrlParams.put("placement_id", AdConfig.getPlacementId());
                        }

                        postUrlParams.put("supports", DeviceInfo.buildCapabilityJson(getContext()));
                        if (isTestMode)
                        {
                            postUrlParams.put("sdk_test", 1);
                        }

                        // Url.getInstance is called for its effect before the static getUrl
                        // lookup, as in the constructors.
                        Url.getInstance(getContext());
                        String adUrl = Url.getUrl(Url.UrlKey.abs, decryptString(encodedBytes[102], encodedBytes[24] - 1, (encodedBytes[24] - 1) | 0x61));

                        // The request runs on its own thread so the timer thread returns at once;
                        // isAdRequestInProgress blocks overlapping requests until onResult.
                        HttpRequestTask httpRequestTask = new HttpRequestTask(getContext(), this, postUrlParams, adUrl, 0L, true);
                        if (isInlineAd())
                            adThread = new Thread(httpRequestTask, "banner360");
                        else
                            adThread = new Thread(httpRequestTask, "inlineBanner360");
                        adThread.start();
                    } catch (Exception e)
                    {
                        AdLog.logWarningException("Error in banner 360: ", e);
                    }
                }

                @Override
                public void onResult(boolean isError, Object response)
                {
                    String result = (String) response;
                    try
                    {
                        // Recorded for errors too, so a failed request also waits a full refresh
                        // period before getAd tries again.
                        lastAdFetchedTime = System.currentTimeMillis();
                        if (isError)
                        {
                            messageHandler.onError(NETWORK, "Network issue occurred.");
                            // Each failure path here restarts the timer with the current period,
                            // so the next attempt comes one full period later.
                            updateTimer(adRefreshTime);
                            return;
                        }
                        if (isInlineAd)
                            AdLog.logInfo("Inline 360 json: " + result);
                        else
                            AdLog.logInfo("360 json: " + result);

                        // A reply containing "<VAST" anywhere is treated as VAST XML and is never
                        // parsed as JSON.
                        if (result.contains("<VAST"))
                        {
                            parseVastAd(result);
                        }
                        else
                        {
                            JSONObject adObject = new JSONObject(result);
                            // A missing or null type field becomes an empty string, which leads to
                            // the no-type branch below.
                            final String adType = adObject.isNull(decryptString(encodedBytes[32], 37, 50)) ? "" : adObject.getString(decryptString(encodedBytes[32], 37, 50));
                            if (adType != null && !adType.equals(""))
                            {
                                // Only the listed types reach parseAd; any other value is reported
                                // as an internal error.
                                if (adType.equals(decryptString(-encodedBytes[50], 45, 35)) ||
                                        adType.equals(decryptString(-encodedBytes[50], 45, encodedBytes[5])) ||
                                        adType.equals(decryptString(-encodedBytes[97], -encodedBytes[46], 98)) ||
                                        adType.equals(decryptString(encodedBytes[21], -encodedBytes[34], seed >>> 1)) ||
                                        adType.equals(decryptString(-encodedBytes[97], -encodedBytes[46], 98)) ||
                                        adType.equals(decryptString(encodedBytes[24] - 1, -encodedBytes[38], 105)) ||
                                        adType.equals(decryptString(encodedBytes[6], encodedBytes[6] | 0x24, encodedBytes[24] - 1)) ||
                                        adType.equals(decryptString(encodedBytes[0], 32, 120)))
                                {
                                    parseAd(adObject, adType);
                                } else
                                {
                                    AdLog.logInfo("Invalid banner type in 360 json: " + adType);
                                    messageHandler.onError(INTERNAL, decryptString(-encodedBytes[34], encodedBytes[99], encodedBytes[26]));
                                    updateTimer(adRefreshTime);
                                }
                            } else
                            {
                                AdLog.logInfo("No banner type present in response.");
                                // Without a type, the reply is read as an error. An absent code
                                // becomes 0 and an absent message an empty string before both go
                                // to dispatchError.
                                int errorCode = adObject.isNull(decryptString(encodedBytes[24], encodedBytes[3] + 1, encodedBytes[3] + 1 - 2)) ? 0 : adObject.getInt(decryptString(encodedBytes[24], encodedBytes[3] + 1, encodedBytes[3] + 1 - 2));
                                String message = adObject.isNull(decryptString(encodedBytes[0], encodedBytes[3], encodedBytes[84])) ? "" : adObject.getString(decryptString(encodedBytes[0], encodedBytes[3], encodedBytes[84]));
                                messageHandler.dispatchError(errorCode, message);
                                updateTimer(adRefreshTime);
                            }
                        }
                    } catch (Exception e)
                    {
                        AdLog.logWarningException("Error occurred while parsing banner", e);
                        messageHandler.onError(INTERNAL, decryptString(-encodedBytes[34], encodedBytes[99], encodedBytes[26]));
                        updateTimer(adRefreshTime);
                    }
                    finally{
                        // Cleared on every path, including thrown exceptions, so the next tick can
                        // issue a request.
                        isAdRequestInProgress = false;
                    }
                }

                // Decodes an obfuscated string from encodedBytes
                private static String decryptString(int seedKey, int lengthKey, int offsetKey)
                {
                    // Builds 48 - lengthKey bytes. The first byte is 116 - seedKey, and each next
                    // one subtracts encodedBytes[index] and adds 7, reading forward from 124 -
                    // offsetKey, so changing one table entry changes every later byte of the
                    // strings that read it.
                    int count = 48 - lengthKey;
                    int value = 116 - seedKey;
                    int index = 124 - offsetKey;
                    byte[] charArray = new byte[count];
                    for (int i = 0; ; i++)
                    {
                        charArray[i] = (byte) value;
                        if (i == count - 1)
                            return new String(charArray, 0).intern();
                        value = value - encodedBytes[index] + 7;
                        index++;
                    }
                }
            };
            // Without a network, only an error is reported. lastAdFetchedTime is not updated, so
            // the next tick tries again without waiting for the throttle.
            if (HttpRequestTask.isNetworkAvailable(getContext()))
            {
                requestCallback.load();
            } else
            {
                messageHandler.onError(NETWORK, decodeString(265, encodedStrings[140], encodedStrings[4]));
            }
        }
    }

    /**
     * Parses VAST XML and picks the media file: the VPAID entry when present, otherwise the other
     * media-file entry. Depending on the file type, it either sends the file through downloadVideo
     * or posts loadVastAd with the URL directly; both paths turn fetching off.
     */
    final void parseVastAd(String adObject)
    {
        try
        {
            if (isWindowDetached)
            {
                AdLog.logWarning(decodeString(1424, encodedStrings[4], -encodedStrings[76]));
                return;
            }
            isVastAd = true;
            StringReader stringReader = new StringReader(adObject);
            xmlParser = new XmlParser(stringReader);
            XmlParser.Creative creative = (XmlParser.Creative) xmlParser.getCreatives().get(decodeString(1009, encodedStrings[259], encodedStrings[5]));
            HashMap mediaFiles = creative.getMediaFiles();
            HashMap linkMap;
            if(mediaFiles.containsKey(decodeString(1154, encodedStrings[1172], encodedStrings[1172]))){
                linkMap = (HashMap) creative.getMediaFiles().get(decodeString(1154, encodedStrings[1172], encodedStrings[1172]));
                AdLog.logInfo(decodeString(527, encodedStrings[171], encodedStrings[233] - 1));
                creative.setVpaidCreative(true);
            }else{
                linkMap = (HashMap) creative.getMediaFiles().get(decodeString(908, encodedStrings[40], encodedStrings[5]));
                creative.setVpaidCreative(false);
            }
            // A missing entry makes get return null and toString throw, and the generic catch
            // reports that as an internal error.
            final String mediaFileUrl = linkMap.get(decodeString(1338, encodedStrings[40], encodedStrings[609])).toString();
            String mediaFileType = linkMap.get(decodeString(1346, encodedStrings[65], encodedStrings[12])).toString();
            if (mediaFileUrl != null && !mediaFileUrl.equals(""))
            {
                // Only the one matching type goes through downloadVideo, and downloadVideo passes
                // VPAID creatives through without downloading.
                if (mediaFileType != null && (mediaFileType.equals(decodeString(1895, encodedStrings[141], encodedStrings[179]))))
                {
                    canFetchAd = false;
                    downloadVideo(mediaFileUrl,creative.isVpaidCreative());
                }
                else
                {
                    new StringBuilder().append(decodeString(329, -encodedStrings[681], encodedStrings[424])).append(mediaFileUrl);
                    AdLog.logVerbose();
                    // Posted so that loadVastAd runs on the handler's thread, since this method is
                    // reached from the request thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            canFetchAd = false;
                            loadVastAd(mediaFileUrl);
                        }
                    });
                }
            } else
            {
                AdLog.logError(decodeString(311, encodedStrings[12], encodedStrings[198] - 1) + mediaFileUrl);
            }
        } catch (XmlParser.VastException e)
        {
            // VastException carries its own code, so it is reported through dispatchError rather
            // than onError.
            messageHandler.dispatchError(e.getCode(), e.getMessage());
            AdLog.logError(e.getMessage());
        } catch (XmlParser.InvalidVastXML e)
        {
            messageHandler.onError(INTERNAL, e.getMessage());
            AdLog.logWarningException(decodeString(110, encodedStrings[141], encodedStrings[179]), e);
        } catch (Exception e)
        {
            messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
            AdLog.logWarningException(decodeString(110, encodedStrings[141], encodedStrings[179]), e);
        } catch (Throwable throwable)
        {
            messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
            AdLog.logError(decodeString(374, encodedStrings[183], encodedStrings[179]), throwable);
        }
    }

    /**
     * Parses a JSON ad into banner360Parser, sizes the view to it, posts the choice of loader to
     * the handler and restarts the timer with the ad's refresh time. On failure it reports an
     * error and restarts the timer with the current period.
     */
    @Override
    protected final void parseAd(JSONObject adObject, final String adType)
    {
        try
        {
            isVastAd = false;
            banner360Parser = null;
            banner360Parser = new AdRequest(getContext(), adObject, adType);
            banner360Parser.parse();

            // Resizing happens on the request thread before the loader is posted, so the pixel and
            // dp sizes are ready when the new view is built.
            resizeBanner(banner360Parser.getAdWidth(), banner360Parser.getAdHeight());

            handler.post(new Runnable()
            {
                private static final byte[] encodedBytes = {126, 0, 88, -26, -11, -2, -11, 4, 30, 1, -28, 4, -10, -12,
                        -75, 58, -4, -75, 75, -20, -9, -5, -3, 6, -24, -8, -61, -16, -13, -2, -16, 7, -15, -8, -2, -15};
                private static int seed = 123;

                @Override
                public void run()
                {
                    // Rich media must have one of two sub-types. When the ad needs the MRAID
                    // script and none is cached, fetchJS downloads it and then calls
                    // loadRichMediaAd. All other ad types go to loadBannerAd.
                    if (banner360Parser.getAdType().equals(decryptString(encodedBytes[1], encodedBytes[31], seed & 0xad).intern()))
                    {
                        if (banner360Parser.getSubType().equals(decryptString(23, encodedBytes[1], encodedBytes[7]).intern()) ||
                                banner360Parser.getSubType().equals(decryptString(21, encodedBytes[1], encodedBytes[7]).intern()))
                        {
                            if (banner360Parser.requiresMraidJs() && (DeviceInfo.getCachedMraidJs() == null
                                    || DeviceInfo.getCachedMraidJs().isEmpty()))
                            {
                                fetchJS();
                            } else
                            {
                                loadRichMediaAd();
                            }
                        } else
                        {
                            new StringBuilder("Invalid ad type for rich media: ").append(banner360Parser.getSubType());
                            AdLog.logVerbose();
                            messageHandler.onError(INTERNAL, decryptString(seed & 0x17, (seed & 0x17) - 2, encodedBytes[1]).intern());
                        }
                    } else
                    {
                        loadBannerAd();
                    }
                }

                // Decodes an obfuscated string from encodedBytes
                private static String decryptString(int offset, int length, int seedKey)
                {
                    // Builds length + 3 bytes. The first byte is seedKey + 73, and each next one
                    // adds encodedBytes[index] + 7, with index starting just after 26 - offset.
                    int value = seedKey + 73;
                    int index = 26 - offset;
                    int count = length + 3;
                    byte[] charArray = new byte[count];
                    for (int i = 0; ; i++)
                    {
                        index++;
                        charArray[i] = (byte) value;
                        if (i == count - 1)
                            return new String(charArray, 0);
                        value += encodedBytes[index] + 7;
                    }
                }
            });
            // Runs before the posted runnable, so the new period is already in place when the ad
            // appears. A refresh time of 0 or less keeps the current period.
            updateTimer(banner360Parser.getRefreshTime());
            return;
        } catch (IOException ioException)
        {
            AdLog.logWarning(decodeString(encodedStrings[918], encodedStrings[70], encodedStrings[4]) + ioException.getMessage());
            // For an IOException, the parser's own error code and message are dispatched.
            messageHandler.dispatchError(banner360Parser.getErrorCode(), banner360Parser.getErrorMessage());
        } catch (JSONException e)
        {
            AdLog.logErrorException(decodeString(1955, -encodedStrings[595], encodedStrings[241]), e);
            messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
        } catch (Exception e)
        {
            messageHandler.onError(INTERNAL, decodeString(1056, encodedStrings[183], encodedStrings[4]));
        }
        updateTimer(adRefreshTime);
    }

    /**
     * Replaces the running timer with one whose first tick comes after a full period, e.g. a
     * refresh time of 60 fires getAd at 60 s, 120 s and so on. While the view is detached it does
     * nothing, leaving any existing timer untouched.
     */
    @Override
    protected final void updateTimer(int timerTime)
    {
        if (isWindowDetached)
        {
            decodeString(1858, encodedStrings[67], encodedStrings[506]);
            AdLog.logVerbose();
            return;
        }

        if (timerTime > 0)
            adRefreshTime = timerTime;

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                AdLog.logVerbose();
                getAd();
            }
        };
        timer.scheduleAtFixedRate(timerTask, adRefreshTime * 1000L, adRefreshTime * 1000L);
        AdLog.logInfo(decodeString(352, encodedStrings[1602], encodedStrings[771]) + adRefreshTime);
    }

    // Overriding setVisibility in order to set Visibility in all child views of ad_view.
    @Override
    public final void setVisibility(int visibility)
    {
        // An unchanged visibility returns early, so children are updated only on an actual change.
        // Children are set before the view itself, under the same lock that getAd and
        // actionOnViewChanges use.
        int currentVisibility = super.getVisibility();
        if (currentVisibility == visibility)
        {
            return;
        }
        synchronized (this)
        {
            for (int i = 0, len = getChildCount(); i < len; i++)
            {
                View v = getChildAt(i);
                v.setVisibility(visibility);
            }
            super.setVisibility(visibility);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {

        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus starts the timer and losing focus cancels it, for non-inline views and for
        // inline views after loadAd.
        if (!isInlineAd || isStartAdCalled)
            actionOnViewChanges(hasWindowFocus);
        new StringBuilder().append(decodeString(675, encodedStrings[390], encodedStrings[65])).append(hasWindowFocus)
                .append(decodeString(695, encodedStrings[70], encodedStrings[2006])).append(isInlineAd);
        AdLog.logVerbose();
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers this view's video listener in the shared list on each attach; detach removes
        // it again.
        new StringBuilder().append(decodeString(135, encodedStrings[61], -encodedStrings[76])).append(videoAdListeners.add(videoAdListener));
        AdLog.logVerbose();
        isWindowDetached = false;
        // Detaching turned fetching off (removeAd); the refresh that loadAd started fetches again.
        if (isStartAdCalled)
            canFetchAd = true;
        new StringBuilder().append(decodeString(1097, encodedStrings[140], encodedStrings[65])).append(isInlineAd);
        AdLog.logVerbose();
        // Inline views resume only when loadAd was called; non-inline views always resume and mark
        // the ad as showing.
        if (isInlineAd)
        {
            if (isStartAdCalled)
                actionOnViewChanges(true);
        } else
        {
            adShowing = true;
            actionOnViewChanges(true);
        }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        // Set first so that request or download callbacks arriving later bail out. removeAd then
        // stops the timer and tears down the ad views before the superclass detach.
        isWindowDetached = true;
        new StringBuilder().append(decodeString(1923, encodedStrings[116], -encodedStrings[76])).append(removeVideoListener(videoAdListener));
        AdLog.logVerbose();
        new StringBuilder().append(decodeString(541, encodedStrings[506], encodedStrings[65])).append(isInlineAd);
        AdLog.logVerbose();
        if (!isInlineAd)
            adShowing = false;
        removeAd();
        super.onDetachedFromWindow();
    }

    /**
     * Stops fetching, cancels the timer, hides the view and removes and destroys each ad view
     * still held. Used on detach and by stopAd.
     */
    private void removeAd()
    {
        try
        {
            wasAdInfoAdded = false;
            canFetchAd = false;
            actionOnViewChanges(false);
            handler.sendEmptyMessage(8);

            if (abstractWebView != null)
            {
                removeView(abstractWebView);
                abstractWebView.removeAllViews();
                abstractWebView.destroy();
                AdLog.logInfo(decodeString(1940, encodedStrings[61], encodedStrings[198] - 1));
            }
            if (mraidView != null)
            {
                removeView(mraidView);
                mraidView.removeAllViews();
                mraidView.destroy();
                AdLog.logInfo(decodeString(1940, encodedStrings[61], encodedStrings[198] - 1));
            }
            if (vpaidLayout != null)
            {
                removeView(vpaidLayout);
                vpaidLayout.removeAllViews();
                AdLog.logInfo(decodeString(1579, encodedStrings[116], encodedStrings[233] - 1));
            }

            if(adChoice != null)
            {
                removeView(adChoice);
                adChoice.removeAllViews();
            }

        } catch (Exception e)
        {
            AdLog.logError(decodeString(219, encodedStrings[532], encodedStrings[198] - 1), e);
        }
    }

    /**
     * Starts the timer when visible and none exists; when not visible, it cancels the timer,
     * interrupts the request thread and drops the drawing cache. It does nothing while isAnyIssue
     * is set, and it holds the view's lock.
     */
    private void actionOnViewChanges(boolean visible)
    {
        synchronized (this)
        {
            try
            {
                if (isAnyIssue)
                    return;

                if (visible)
                {
                    if (timer == null)
                    {
                        timer = new Timer();
                        TimerTask timerTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                AdLog.logVerbose();
                                getAd();
                            }
                        };
                        // lastAdFetchedTime comes from the same clock and is normally in the past,
                        // so the delay is negative and clamped to 0. getAd's own elapsed-time
                        // check then decides whether this first tick fetches.
                        long delay = lastAdFetchedTime - System.currentTimeMillis();
                        if(delay < 0)
                            delay = 0;
                        timer.scheduleAtFixedRate(timerTask, delay, adRefreshTime * 1000L);
                    }
                } else
                {
                    if (timer != null)
                    {
                        timer.cancel();
                        timer = null;
                        AdLog.logInfo(decodeString(782, -encodedStrings[620], encodedStrings[198] - 1));
                        // The request thread is interrupted only when a timer was running.
                        if(adThread != null && adThread.isAlive())
                            adThread.interrupt();
                    }
                    destroyDrawingCache();
                }

            } catch (Exception e)
            {
                AdLog.logErrorException(decodeString(2007, encodedStrings[1172], encodedStrings[1093]), e);
            }
        }
    }

    /**
     * For VAST ads and the two ad types tested here, inline views honour the parent's spec clamped
     * to the computed size, and non-inline views measure normally. All other ads are measured at
     * exactly the computed width and height, whatever the parent offers.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isVastAd ||(banner360Parser != null && (banner360Parser.getAdType().equals(decodeString(1013, encodedStrings[55], encodedStrings[198] - 1)) ||
                banner360Parser.getAdType().equals(decodeString(1092, encodedStrings[55], encodedStrings[198] - 1)))))
        {
            if (isInlineAd())
            {
                // These locals shadow the fields, so clamping affects only this measurement and
                // the fields keep the resizeBanner result. Example: a computed 640x100 under an
                // AT_MOST width of 600 measures 600x100.
                int desiredWidth = width, desiredHeight = height,
                        width=desiredWidth, height=desiredHeight;
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                if (widthMode == MeasureSpec.EXACTLY)
                {
                    // Must be this size
                    width = widthSize;
                } else if (widthMode == MeasureSpec.AT_MOST)
                {
                    // Can be this big at most
                    width = Math.min(desiredWidth, widthSize);
                } else
                {
                    // Be whatever you want
                    width = desiredWidth;
                }

                // Measure Height
                if (heightMode == MeasureSpec.EXACTLY)
                {
                    // Must be this size
                    height = heightSize;
                } else if (heightMode == MeasureSpec.AT_MOST)
                {
                    // Can't be bigger than...
                    height = Math.min(desiredHeight, heightSize);
                } else
                {
                    // Be whatever you want
                    height = desiredHeight;
                }

                // Children are measured exactly at the final size before it is recorded.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                setMeasuredDimension(width, height);
            } else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else
        {
            // Example: after resizeBanner sets 600x93, the view is 600x93 even under an
            // UNSPECIFIED or larger parent spec.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Turns a requested ad size in dp into the pixel and dp sizes stored in width, height, widthDp
     * and heightDp, capping it to any custom dimensions and to the screen while keeping the aspect
     * ratio.
     */
    @Override
    protected final void resizeBanner(int bannerWidth, int bannerHeight)
    {
        Resources resourceManager = getContext().getResources();
        DisplayMetrics displayMetrics = resourceManager.getDisplayMetrics();
        float pixelDensity = displayMetrics.density;

        // When custom dimensions of at least 300x50 are set, they cap the request, e.g. 728x90
        // with cWidth 320 and cHeight 50 becomes 320x50.
        if (cWidth >= 300 && cHeight >= 50)
        {
            decodeString(419, encodedStrings[506], encodedStrings[469]);
            AdLog.logVerbose();
            if (bannerWidth > cWidth)
                bannerWidth = cWidth;
            if (bannerHeight > cHeight)
                bannerHeight = cHeight;
        }
        // Widths under 300 jump to 320 and heights under 50 to 50, so 250x40 becomes 320x50; a
        // width from 300 to 319 is kept.
        if (bannerWidth < 300)
            bannerWidth = 320;
        if (bannerHeight < 50)
            bannerHeight = 50;

        new StringBuilder().append(decodeString(1844, encodedStrings[171], encodedStrings[12])).append(displayMetrics.widthPixels)
                .append(decodeString(decryptKey | 0x433, encodedStrings[171], encodedStrings[2006])).append(bannerWidth);
        AdLog.logVerbose();
        new StringBuilder().append(decodeString(245, encodedStrings[61], encodedStrings[12])).append(displayMetrics.heightPixels)
                .append(decodeString(821, encodedStrings[61], encodedStrings[2006])).append(bannerHeight);
        AdLog.logVerbose();
        // dp to pixels with rounding: 50 dp at density 2.625 is 131.25 + 0.5 = 131.75, stored as
        // 131.
        height = (int) ((bannerHeight * pixelDensity) + 0.5f);
        heightDp = bannerHeight;

        width = (int) ((bannerWidth * pixelDensity) + 0.5f);
        widthDp = bannerWidth;

        int widthPixel = width;
        int heightPixel = height;

        // With custom dimensions, the width is capped to the screen width. Otherwise the cap
        // applies only to non-VAST ads that are not one of the two special types. The height is
        // always capped to the screen height.
        if (cWidth >= 300 && cHeight >= 50)
        {
            if (displayMetrics.widthPixels < width)
                widthPixel = displayMetrics.widthPixels;
        } else if (!isVastAd && (banner360Parser == null || !banner360Parser.getAdType().equals(decodeString(1013, encodedStrings[55], encodedStrings[198] - 1))
                && !banner360Parser.getAdType().equals(decodeString(1092, encodedStrings[55], encodedStrings[198] - 1)))
                && displayMetrics.widthPixels < width)
        {
            widthPixel = displayMetrics.widthPixels;
        }

        if (displayMetrics.heightPixels < height)
            heightPixel = displayMetrics.heightPixels;

        // Example at density 2: 320x50 dp is 640x100 px. On a 600 px wide screen, widthPixel is
        // 600, heightRatio 1.0 and widthRatio about 1.067, so the width branch gives 600x93 px and
        // 300x46 dp, keeping the aspect ratio.
        float heightRatio = (float) height / heightPixel;
        float widthRatio = (float) width / widthPixel;
        // Decide whether to resize according to height or width
        if (heightRatio > widthRatio)
        {

            // Height-limited case: 800x2000 px on a 1600 px high screen gives heightRatio 1.25
            // over widthRatio 1.0, so the width becomes 640 and the height 1600.
            width = (int) (width / heightRatio);
            height = heightPixel;
            widthDp = (int) (width / pixelDensity);
            heightDp = (int) (heightPixel / pixelDensity);

            new StringBuilder().append(decodeString(763, encodedStrings[7], encodedStrings[136])).append(heightRatio)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(widthRatio)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(width)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(height)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(widthDp)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(heightDp);
            AdLog.logVerbose();
        } else
        {
            width = widthPixel;
            height = (int) (height / widthRatio);
            widthDp = (int) (widthPixel / pixelDensity);
            heightDp = (int) (height / pixelDensity);

            new StringBuilder().append(decodeString(414, encodedStrings[28], encodedStrings[116])).append(heightRatio)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(widthRatio)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(width)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(height)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(widthDp)
                    .append(decodeString(450, encodedStrings[5], encodedStrings[1256])).append(heightDp);
            AdLog.logVerbose();
        }
    }

    /**
     * Run from message 2. It removes each queued old view and empties the list, so the same views
     * are not removed twice.
     */
    private void removeOldViews()
    {
        for (View v : oldViews)
            removeView(v);
        oldViews.clear();
    }

    /**
     * Restores the background captured at setup. setBackground exists from API 16, and older
     * releases use setBackgroundDrawable; failures are ignored.
     */
    private void setBackGround()
    {
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setBackground(bannerBgDrawable);
            else
                setBackgroundDrawable(bannerBgDrawable);
        }catch (Exception e){

        }
    }

    final String getBanner_type()
    {
        return banner_type;
    }

    final boolean isTestMode()
    {
        return isTestMode;
    }

    final int getAdRefreshTime()
    {
        return adRefreshTime;
    }

    final String getPlacementType()
    {
        return placementType;
    }

    @Override
    protected final int getAdWidth()
    {
        return width;
    }

    @Override
    protected final int getAdHeight()
    {
        return height;
    }

    /**
     * Uses the system display metrics and truncates instead of rounding as resizeBanner does: 50
     * dp at density 2.625 gives 131.25, returned as 131.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    /**
     * For non-inline VAST ads and the two special types, an ACTION_DOWN further above the screen
     * bottom than the ad's pixel height returns false and is not dispatched. Example: on a 1920 px
     * screen with a 300 px ad, a press at raw Y 1500 is 420 px from the bottom and is refused,
     * while one at 1700 (220 px) goes through.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (isInlineAd)
                    return super.dispatchTouchEvent(event);
                if (isVastAd || (banner360Parser != null && (banner360Parser.getAdType().equals(decodeString(1013, encodedStrings[55], encodedStrings[198] - 1)) ||
                        banner360Parser.getAdType().equals(decodeString(1092, encodedStrings[55], encodedStrings[198] - 1)))))
                {
                    // This local shadows the field; the ad's own pixel height is read through
                    // this.height below.
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int y = (int) event.getRawY();
                    int processHeight = this.height;
                    new StringBuilder().append(decodeString(450, encodedStrings[171], encodedStrings[124])).append(height)
                            .append(decodeString(1688, encodedStrings[70], encodedStrings[1256])).append(y)
                            .append(decodeString(1494, encodedStrings[183], encodedStrings[2006])).append(processHeight);
                    AdLog.logVerbose();
                    new StringBuilder().append(decodeString(604, encodedStrings[136], encodedStrings[469])).append(height - y);
                    AdLog.logVerbose();
                    if (height - y > processHeight)
                        return false;
                    new StringBuilder().append(decodeString(1469, encodedStrings[141], encodedStrings[469])).append(y)
                            .append(decodeString(306, encodedStrings[28], encodedStrings[2006])).append(processHeight);
                    AdLog.logVerbose();
                    return super.dispatchTouchEvent(event);
                }
            }
        } catch (Exception e)
        {
            AdLog.logError(decodeString(1075, encodedStrings[116], encodedStrings[12]), e);
        }
        return super.dispatchTouchEvent(event);
    }

    protected static boolean isAdShowing()
    {
        return adShowing;
    }

    public final HandlerAdListener getMessageHandler()
    {
        return messageHandler;
    }

    /**
     * Lists each current child in oldViews, but only when fade-out is enabled; with animations off
     * nothing is queued and the old children are left to destroyOldAd. The out animation only
     * decides whether to queue; it is not started here.
     */
    private void animateOldViews()
    {
        int totalViews = getChildCount();
        if (totalViews > 0)
        {
            Animation outAnimation = createAnimation(true);
            for (int i = 0; i < totalViews; i++)
            {
                if (outAnimation != null && getChildAt(i) != null)
                {
                    oldViews.add(getChildAt(i));
                }
            }
        }
    }

    /**
     * Returns a fade only when bannerAnimation still holds its initial value. The out fade goes
     * from opaque to clear in 700 ms, and the in fade from clear to opaque in 1200 ms; otherwise
     * it returns null and callers skip animating.
     */
    @Override
    protected final Animation createAnimation(boolean isOut)
    {
        Animation animation = null;
        if (isOut)
        {
            if (bannerAnimation != null && bannerAnimation.equals(decodeString(1094, encodedStrings[7], encodedStrings[377])))
            {
                animation = new AlphaAnimation(1.0f, 0.0f);

                animation.setDuration(700);// time for animation
            }
        } else
        {
            if (bannerAnimation != null && bannerAnimation.equals(decodeString(1094, encodedStrings[7], encodedStrings[377])))
            {
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1200);// time for animation
            }
        }
        return animation;
    }

    /**
     * Removes a finished ad view and sets the refresh period to duration seconds, or 45 when
     * duration is 0 or less. Setting lastAdFetchedTime to now makes getAd wait that full period
     * before the next fetch; the timer itself is not rescheduled here.
     */
    protected final void stopAbstractAd(View view, int duration)
    {
        try
        {
            new StringBuilder().append(decodeString(294, encodedStrings[112], encodedStrings[124])).append(duration);
            AdLog.logVerbose();
            if (duration <= 0)
                duration = REFRESH_AD;
            adRefreshTime = duration;
            lastAdFetchedTime = System.currentTimeMillis();
            removeClose();
            wasAdInfoAdded=false;
            if (view != null)
            {
                // Teardown runs only while the view still has a parent, so a second call for the
                // same view only resets the timing fields and the close button.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                {
                    parent.removeView(view);
                    handler.sendEmptyMessage(8);
                    if (abstractWebView != null)
                    {
                        abstractWebView.removeAllViews();
                        abstractWebView.destroy();
                        decodeString(1479, encodedStrings[61], encodedStrings[198] - 1);
                        AdLog.logVerbose();
                    }
                    if (mraidView != null)
                    {
                        mraidView.removeAllViews();
                        mraidView.destroy();
                        decodeString(1699, encodedStrings[116], encodedStrings[609]);
                        AdLog.logVerbose();
                    }
                    if (vpaidLayout != null)
                    {
                        vpaidLayout.removeAllViews();
                        decodeString(1579, encodedStrings[116], encodedStrings[233] - 1);
                        AdLog.logVerbose();
                    }
                    if(adChoice != null)
                    {
                        adChoice.removeAllViews();
                        decodeString(1353, encodedStrings[12], encodedStrings[198] - 1);
                        AdLog.logVerbose();
                    }
                }
            }
        } catch (Exception e)
        {
            AdLog.logErrorException(decodeString(617, encodedStrings[1223], encodedStrings[1093]), e);
        }
    }

    /**
     * VPAID creatives go straight to onResult with their URL, without a network check. Other
     * creatives are downloaded on the thread "abs_dwn_video" when a network is available, and the
     * local path is then posted to loadVastAd; without a network, only an error is reported.
     */
    private void downloadVideo(final String url, final boolean isVpaidCreative)
    {
        try
        {
            final LoadCallback<String> fileRequestCallback = new LoadCallback<String>()
            {
                String videoDirPath = "";

                @Override
                public void load()
                {
                    try
                    {
                        File dir = getContext().getFilesDir();
                        if (isInlineAd)
                        {
                            // Inline ads reuse their directory, and each video gets a file name
                            // with the current millis in it. The previous videos are deleted first.
                            File file = new File(dir, "apinline_video");
                            DeviceInfo.deleteRecursively(file);
                            if (file.exists() && file.isDirectory())
                                videoDirPath = file.getAbsolutePath();
                            else if (file.mkdirs())
                                videoDirPath = file.getAbsolutePath();
                        } else
                        {
                            // The existing directory is renamed to a sibling whose name ends in
                            // the current millis, that copy is deleted, and a fresh directory is
                            // created, so the fixed file name below starts clean.
                            File file = new File(dir, "ap_video");
                            if (file.exists() && file.isDirectory())
                            {
                                File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                                new StringBuilder("File renamed: ").append(file.renameTo(newFile));
                                AdLog.logVerbose();
                                DeviceInfo.deleteRecursively(newFile);
                                file.mkdirs();
                                videoDirPath = file.getAbsolutePath();
                            } else if (file.mkdirs())
                                videoDirPath = file.getAbsolutePath();
                        }

                        Thread thread = new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                try
                                {
                                    URL mediaUrl = new URL(url);
                                    URLConnection connection = mediaUrl.openConnection();
                                    // Connect and read timeouts are 7 s each. A timeout ends in
                                    // onResult(true, null) like any other failure.
                                    connection.setConnectTimeout(7000);
                                    connection.setReadTimeout(7000);
                                    connection.connect();

                                    // getting file length
                                    int lengthOfFile = connection.getContentLength();
                                    AdLog.logInfo("Content-length: " + lengthOfFile);

                                    InputStream input = connection.getInputStream();

                                    File videoFile = new File(videoDirPath, "ad_video.mp4");
                                    // Inline videos get a millisecond-stamped name, so each
                                    // download is a new file; non-inline ones reuse ad_video.mp4,
                                    // deleted first if present.
                                    if (isInlineAd())
                                        videoFile = new File(videoDirPath, "ad" + System.currentTimeMillis() + "video.mp4");

                                    try{
                                        if (videoFile.exists())
                                            videoFile.delete();

                                    }catch(Exception e){
                                        new StringBuilder("error in file deletion: ").append(e.getMessage());
                                        AdLog.logVerbose();
                                    }

                                    // Output stream to write file
                                    FileOutputStream output = new FileOutputStream(videoFile);
                                    byte data[] = new byte[1024];

                                    int count;
                                    // Copies in 1 KB chunks until read returns 0 or -1.
                                    while ((count = input.read(data)) > 0)
                                    {
                                        // writing data to file
                                        output.write(data, 0, count);
                                    }

                                    output.close();
                                    input.close();

                                    // Returning on success skips the failure callback below; each
                                    // failure path reaches onResult(true, null) exactly once.
                                    onResult(false, videoFile.getAbsolutePath());
                                    return;
                                } catch (SocketTimeoutException e)
                                {
                                    AdLog.logWarning("SocketTimeoutException Thrown: " + e.getMessage());
                                } catch (MalformedURLException e)
                                {
                                    AdLog.logWarning("MalformedURLException Thrown: " + e.getMessage());
                                } catch (IOException e)
                                {
                                    AdLog.logWarning("IOException Thrown: " + e.getMessage());
                                } catch (Exception e)
                                {
                                    AdLog.logWarning("Exception Thrown: " + e.getMessage());
                                }
                                onResult(true, null);
                            }
                        }, "abs_dwn_video");
                        thread.start();
                        return;
                    } catch (Exception e)
                    {
                        AdLog.logWarning("Exception Thrown: " + e.getMessage());
                    } catch (Throwable e)
                    {
                        AdLog.logWarning("Throwable: " + e.getMessage());
                    }

                    onResult(true, null);
                }

                @Override
                public void onResult(boolean error, final String videoPath)
                {
                    // On failure, fetching is re-enabled and getAd runs at once from the calling
                    // thread, subject to its usual checks.
                    if (error)
                    {
                        AdLog.logError("Not able to download video");
                        canFetchAd = true;
                        getAd();
                        return;
                    }
                    new StringBuilder("Video file: ").append(videoPath);
                    AdLog.logVerbose();
                    try
                    {
                        // Posted because loadVastAd works with views while this may run on the
                        // download thread.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadVastAd(videoPath);
                            }
                        });
                    } catch (Exception e)
                    {
                        AdLog.logErrorException("Error occurred while download video", e);
                        canFetchAd = true;
                    }
                }
            };
            if(isVpaidCreative){
                fileRequestCallback.onResult(false,url);
            }
            else if (HttpRequestTask.isNetworkAvailable(getContext()))
            {
                fileRequestCallback.load();
            } else
                messageHandler.onError(NETWORK, decodeString(265, encodedStrings[140], encodedStrings[4]));
        } catch (Exception e)
        {
            AdLog.logErrorException(decodeString(706, encodedStrings[112], encodedStrings[12]), e);
        }
    }

    /**
     * Registered in the shared videoAdListeners list while the view is attached. On-screen events
     * from sources 1 and 3 pause this view's VPAID ad. Completion events resume it if it is
     * unfinished, or load a URL deferred in videoUrl; for source 2, completion acts only for
     * non-inline views.
     */
    private IVast.VideoAdListener videoAdListener = new IVast.VideoAdListener()
    {
        @Override
        final void onVideoOnScreen(int source)
        {
            new StringBuilder("Video on screen: ").append(source);
            AdLog.logVerbose();
            switch (source)
            {
                case 1:
                    if(isVastAd && vpaidLayout != null)
                        vpaidLayout.pauseAd();
                    break;
                case 2:
                    break;
                case 3:
                    if(isVastAd && vpaidLayout != null)
                        vpaidLayout.pauseAd();
                    break;
                default:
                    break;
            }
        }

        @Override
        final void onVideoCompleted(int source)
        {
            new StringBuilder("Video completed: ").append(source);
            AdLog.logVerbose();
            switch (source)
            {
                case 1:
                    if(isVastAd)
                    {
                        if (vpaidLayout != null)
                        {
                            if (!vpaidLayout.isCompleted())
                                vpaidLayout.resumeAd();
                        }
                        else
                        {
                            // The deferred URL is cleared after loading, so a later completion
                            // does not load it a second time.
                            if (videoUrl != null && !videoUrl.isEmpty())
                            {
                                loadVastAd(videoUrl);
                                videoUrl = null;
                            }
                            else
                                AdLog.logVerbose();
                        }
                    }
                    break;
                case 2:
                    if(isVastAd && !isInlineAd)
                    {
                        if (vpaidLayout != null)
                        {
                            if (!vpaidLayout.isCompleted())
                                vpaidLayout.resumeAd();
                        }
                        else
                        {
                            if (videoUrl != null && !videoUrl.isEmpty())
                            {
                                AdLog.logVerbose();
                                loadVastAd(videoUrl);
                                videoUrl = null;
                            }
                            else
                                AdLog.logVerbose();
                        }
                    }
                    break;
                case 3:
                    if(isVastAd)
                    {
                        if (vpaidLayout != null)
                        {
                            if (!vpaidLayout.isCompleted())
                                vpaidLayout.resumeAd();
                        }
                        else
                        {
                            if (videoUrl != null && !videoUrl.isEmpty())
                            {
                                loadVastAd(videoUrl);
                                videoUrl = null;
                            }
                            else
                                AdLog.logVerbose();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * After a configuration change such as rotation, a loaded web or MRAID ad is resized from its
     * parsed size and laid out again; VAST ads are left alone. For the two special ad types, the
     * web view fills the container instead of taking the computed size.
     */
    @Override
    protected final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        try
        {
            if (isVastAd)
                return;
            if (abstractWebView != null && abstractWebView.isLoaded() && banner360Parser != null)
            {
                resizeBanner(banner360Parser.getAdWidth(), banner360Parser.getAdHeight());
                LayoutParams adLayoutParam = new LayoutParams(width, height);
                if (banner360Parser.getAdType().equals(decodeString(1013, encodedStrings[55], encodedStrings[198] - 1)) ||
                        banner360Parser.getAdType().equals(decodeString(1092, encodedStrings[55], encodedStrings[198] - 1)))
                    adLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                updateViewLayout(abstractWebView, adLayoutParam);
            } else if (mraidView != null && mraidView.isLoaded() && banner360Parser != null)
            {
                resizeBanner(banner360Parser.getAdWidth(), banner360Parser.getAdHeight());
                LayoutParams adLayoutParam = new LayoutParams(width, height);
                updateViewLayout(mraidView, adLayoutParam);
            }
        } catch (Exception e)
        {
            AdLog.logWarningException(decodeString(645, -encodedStrings[240], encodedStrings[1093]), e);
        }
    }

    /**
     * Downloads the MRAID script on a maximum-priority thread named "mraid" and caches it in
     * DeviceInfo. Each path, success or failure, posts loadRichMediaAd exactly once, so the ad
     * loads with or without the script.
     */
    private void fetchJS()
    {
        new LoadCallback()
        {
            @Override
            public void onResult(boolean error, Object result)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadRichMediaAd();
                    }
                });
            }

            @Override
            public void load()
            {
                try
                {
                    Thread thread = new Thread(new Runnable()
                    {
                        private static final byte[] encodedBytes = {80, -66, 49, -104, 1, 18, 15, 3, -1, -51, -8, 3, 53,
                                18, 3, 2, 6, 5, -16, 14, -59, 54, 11, 12, 1, 8, 1, -8, -55, 56, 15, 1, -59, 65, 8, -14, 11,
                                -2, 21, -65, -1, 63, 12};
                        private static int seed = 1;

                        @Override
                        public void run()
                        {
                            HttpURLConnection httpConn = null;
                            try
                            {
                                if (HttpRequestTask.isNetworkAvailable(getContext()))
                                {
                                    AdLog.logInfo("Getting mraid>>>>");

                                    // The address is built from the local byte table,
                                    // base64-decoded through DeviceInfo and passed through
                                    // Url.redirect.
                                    URL mraidJsUrl = new URL(Url.redirect(DeviceInfo.decodeBase64(decryptString(seed - 1, seed - 1, seed - 1).intern())));
                                    httpConn = (HttpURLConnection) mraidJsUrl.openConnection();
                                    httpConn.setRequestMethod(decryptString(seed, seed, seed).intern());
                                    // 15 s timeouts with caching off. Only HTTP 200 with a
                                    // non-empty body is cached.
                                    httpConn.setConnectTimeout(15000);
                                    httpConn.setReadTimeout(15000);
                                    httpConn.setUseCaches(false);
                                    httpConn.setDefaultUseCaches(false);
                                    httpConn.connect();
                                    int responseCode = httpConn.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK)
                                    {
                                        InputStream inputStream = httpConn.getInputStream();
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(inputStream));
                                        String line;
                                        StringBuilder response = new StringBuilder();
                                        while ((line = bufferedReader.readLine()) != null)
                                        {
                                            response.append(line);
                                            // readLine strips line endings, so each line gets "\n"
                                            // back; a body with at least one line therefore ends
                                            // with a newline.
                                            response.append("\n");
                                        }
                                        bufferedReader.close();
                                        inputStream.close();
                                        String jsResponse = response.toString();
                                        if (jsResponse != null && !jsResponse.isEmpty())
                                        {
                                            DeviceInfo.setCachedMraidJs(jsResponse);
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    loadRichMediaAd();
                                                }
                                            });
                                            return;
                                        }
                                        AdLog.logWarning("Invalid js file.");
                                    } else
                                    {
                                        AdLog.logInfo("Status Code: " + responseCode);
                                        AdLog.logInfo("HTTP Reason: " + httpConn.getResponseMessage());
                                    }
                                }
                            } catch (Exception e)
                            {
                                AdLog.logWarningException("Error in native mraid: ", e);
                            } finally
                            {
                                // Runs on every path, including the early return after a
                                // successful cache.
                                if (httpConn != null)
                                    httpConn.disconnect();
                            }
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadRichMediaAd();
                                }
                            });
                        }

                        // Decodes an obfuscated string from encodedBytes
                        private static String decryptString(int lengthKey, int offsetKey, int seedKey)
                        {
                            // Builds 38 - 35 * lengthKey bytes. The first byte is 104 - 33 *
                            // seedKey, and each next one adds encodedBytes[index] - 3, with index
                            // starting just after 5 - 2 * offsetKey.
                            int count = 38 - 35 * lengthKey;
                            int value = 104 - 33 * seedKey;
                            int index = 5 - 2 * offsetKey;
                            byte[] charArray = new byte[count];
                            for (int i = 0; ; i++)
                            {
                                charArray[i] = (byte) value;
                                index++;
                                if (i == count - 1)
                                    return new String(charArray, 0);
                                value += encodedBytes[index] - 3;
                            }
                        }
                    }, "mraid");
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                } catch (Exception e)
                {
                    AdLog.logWarningException("Error while getting mraid: ", e);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadRichMediaAd();
                        }
                    });
                }
            }
        }.load();
    }


    protected final boolean isInlineAd()
    {
        return isInlineAd;
    }

    /**
     * Inline close buttons are children of this view, while non-inline ones live in the activity's
     * content frame, so the lookup root differs. A missing root or button is only logged.
     */
    protected final void removeClose()
    {
        try
        {
            FrameLayout content;
            if (isInlineAd)
                content = AdView.this;
            else
                content = activity.findViewById(android.R.id.content);

            if (content == null)
            {
                decodeString(1905, encodedStrings[12], encodedStrings[1222]);
                AdLog.logVerbose();
                return;
            }

            ImageView imgClose = content.findViewById(getCloseButtonId());
            if (imgClose != null)
                content.removeView(imgClose);
            else
            {
                decodeString(decryptKey | 0x232, encodedStrings[377], encodedStrings[4]);
                AdLog.logVerbose();
            }
        } catch (Exception e)
        {
            AdLog.logError(decodeString(393, encodedStrings[1172], encodedStrings[771]), e);
        }
    }

    /**
     * Inline and non-inline views use different ids, so each finds its close button in its own
     * container.
     */
    protected final int getCloseButtonId()
    {
        if (isInlineAd)
            return 4397597;
        else
            return 439759797;
    }

    /**
     * Returns the shared list itself, so callers see and change the live registrations.
     */
    static ArrayList<IVast.VideoAdListener> getVideoAdListeners()
    {
        return videoAdListeners;
    }

    /**
     * Removes one occurrence and reports whether one was found; an exception gives false.
     */
    private boolean removeVideoListener(final IVast.VideoAdListener listener)
    {
        try
        {
            return (videoAdListeners.remove(listener));
        } catch (Exception e)
        {
            AdLog.logError(decodeString(464, encodedStrings[233], encodedStrings[1093]), e);
        }
        return false;
    }

    /**
     * Shared by the icon helper and each AdChoice view this class creates.
     */
    AdChoice.AdChoiceListener adChoiceListener = new AdChoice.AdChoiceListener(){
         int iconRequested=0;
        @Override
        public void onIconLoaded(boolean loaded) {
            // A loaded icon marks it ready, so the next message 0 adds the info icon.
            if(loaded)
                isIconReady = true;
           else
            {
               isIconReady = false;

                // A failed load requests a new icon load only once per listener. iconRequested is
                // never reset.
                if(iconRequested>0)
                    return;
                iconRequested=1;
                if(adChoicesHelper != null)
                    adChoicesHelper.load();
                else
                    AdChoiceIcon.getInstance(getContext(), this).load();
            }
        }

        @Override
        public void onClicked() {
            // Clicks are only logged.
            AdLog.logInfo("AdView info icon clicked");
        }
    };

    /**
     * Adds an AdChoice view at the bottom-left for non-VAST ads. wasAdInfoAdded is set before
     * adding, so a repeated message 0 cannot add a second icon, and it is reset if adding fails.
     * The method holds the view's lock.
     */
    private synchronized final void addInfoIcon()
    {
        if(isVastAd)
            return;

        wasAdInfoAdded=true;
        try
        {
            adChoice = new AdChoice(getContext(), adChoiceListener);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
           if (isVastAd)
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            else
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            adChoice.setLayoutParams(layoutParams);
            addView(adChoice);
            AdLog.logInfo(decodeString(1265, encodedStrings[171], encodedStrings[4]));
        }
        catch (Exception e)
        {
            wasAdInfoAdded=false;
            AdLog.logWarning(decodeString(encodedStrings[3], encodedStrings[67], encodedStrings[1093]));
        }
    }

    /**
     * Static base that is ORed with small constants to form some decodeString offsets.
     */
    private static int decryptKey = 204;

    // Decodes an obfuscated string from encodedStrings
    private static String decodeString(int offset, int length, int seed)
    {
        // Builds length + 1 bytes. The first byte is 118 - seed, and each next one adds
        // encodedStrings[index], with index starting at offset + 5. The bytes become a String with
        // high byte 0, which is then interned.
        int count = length + 1;
        int value = 118 - seed;
        int index = offset + 4;
        byte[] charArray = new byte[count];
        for (int i = 0; ; )
        {
            charArray[i] = (byte) value;
            if (++i == count)
                return new String(charArray, 0).intern();
            index++;
            value += encodedStrings[index];
        }
    }

    /**
     * Single table read by decodeString. Callers also pass its entries as offsets, lengths and
     * seeds, so changing any entry changes many strings.
     */
    private static final byte[] encodedStrings = {108, 38, 57, 73, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15,
            1, 3, -7, -69, 76, 3, -14, 3, 5, 5, -7, -71, 65, 3, -56, -12, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76,
            3, -8, -71, 70, 9, 3, -82, 77, 2, 3, -13, -69, 68, 1, 15, -19, 8, 3, 7, -69, 37, 8, -21, 11, -3, -5, -68,
            65, 3, -42, -26, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 65, 3, 0,
            5, 5, -7, -71, 73, 5, -8, 9, -79, 73, -6, 12, -1, -64, -15, 17, 1, -14, -15, 11, 18, 1, -51, 35, 3, -14, 3,
            -14, 11, 18, 1, -51, 35, -68, 69, 13, 0, -3, 3, 29, 10, 1, -15, 9, -9, 13, -82, 65, 3, 0, 1, -1, -42, -26,
            29, -8, -68, 82, -9, -6, 5, -72, 77, -8, -1, 5, -8, -65, 68, 1, 14, 1, -2, -3, 10, -20, -1, 13, 6, -71, 68,
            -3, 19, -19, -65, 73, 10, -83, 78, 7, -9, 0, 37, -17, 8, -5, -68, 54, 19, -4, 18, -87, 0, 65, 3, -68, 76, 3,
            -14, 3, 5, 5, -7, -71, 73, 5, -5, 11, -11, -8, 19, -15, -1, 35, -14, 19, -4, 18, -87, 79, -1, -42, 33, 15,
            -19, 2, 5, -3, -1, -30, 44, -3, -2, -22, 18, 5, -10, 11, 8, 5, 10, -3, -4, -11, 24, -89, 72, -3, 4, -2, 1,
            12, -58, -26, 1, -5, 1, -47, 35, 37, 6, -15, 13, -4, -9, 15, -84, 67, 12, -1, 0, -9, -2, 17, -11, 6, -1,
            -78, 78, 1, 5, -84, 70, 9, 6, -7, -10, -54, 33, -5, 1, 0, -7, 5, -7, -71, 33, 35, -42, -26, -12, 67, 9, -64,
            -12, 35, -68, 85, -3, -6, -76, 73, 10, -83, 73, 5, 8, -21, 11, -3, -5, -42, -26, 33, 7, -3, 13, -17, 13, 7,
            -89, 84, 5, -9, -11, -69, 83, 1, -2, -13, -4, 12, -4, 5, -7, -71, 19, 1, 12, -13, 14, -11, -72, 84, -11, 4,
            -8, -69, 67, 5, -7, 13, -7, -2, -1, -54, 16, -30, -15, 17, 1, -14, -15, 11, 18, 1, -51, 35, -16, 20, 10, -3,
            8, -22, 1, 10, -7, 19, 8, 2, 7, -17, -69, 67, 9, 3, 4, -14, -69, 69, 19, -21, 2, 11, 4, -11, 6, -1, 7, 7,
            -14, -43, -26, 50, -2, 1, -5, -2, -77, 87, -14, -5, 16, -12, -72, 65, 13, -10, -68, 72, -3, 4, -2, 1, 12,
            -84, 65, 17, -13, -69, 83, -14, 15, -70, 16, 15, -13, 0, 9, -78, 40, 29, 4, -2, 1, 12, -58, -26, 51, -21, 2,
            11, 4, -11, 6, -1, -78, 73, 5, -78, 68, 1, 7, -7, 15, -15, -15, 19, -5, 1, 10, -35, 29, 10, 1, -15, 9, -9,
            13, -56, -26, 3, -6, -16, 34, 31, 13, 0, -9, 13, -82, 65, 3, -68, 76, 3, -14, 3, 5, 5, -7, -71, 73, 5, -5,
            11, -11, -8, 19, -15, -1, 26, -15, 8, -5, -68, 35, 47, -13, -4, 19, -11, 13, -17, -55, -1, -42, 33, 15, -19,
            2, 5, -3, -1, -30, 44, -3, -2, -22, 18, 5, -10, 11, 8, -61, -26, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68, 35,
            -68, 78, 1, 5, -84, 76, 3, -14, 3, 1, -1, -54, -14, 54, -21, 18, 1, -52, 68, -3, 19, -19, -65, 73, 10, -83,
            78, 7, -9, 0, -62, 41, -3, -6, 8, -6, -1, -68, 65, 17, -13, -4, -39, -26, 45, 0, -3, 3, -82, 73, 5, -78, 83,
            1, -5, 1, 0, -7, 5, -7, -71, 33, 33, 17, 1, -2, -17, 2, 17, -84, 33, 35, 45, 0, -3, 3, -82, 73, 5, -78, 79,
            -1, -43, 44, -1, -8, 3, -2, 14, -3, -17, 19, -11, 6, -1, -43, 37, -7, 13, -7, -2, -1, -1, -23, 18, 5, -10,
            11, 8, -49, 41, -12, 18, -2, -48, 37, -7, 13, -7, -2, -1, -42, -12, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68,
            11, 8, -9, -2, 3, -14, 3, -14, 19, -5, 1, 10, -15, 7, -43, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -56,
            -12, 80, -4, -7, -4, 18, -14, -69, 69, 9, -13, 1, 10, -7, -69, 84, -5, -79, 82, -13, -2, 2, 4, 13, -17, -69,
            65, 3, 15, -69, -3, -44, -26, 36, -12, 6, -2, -15, 19, -4, 18, -87, 73, 10, -83, 78, 7, -9, 0, 33, 17, 1,
            -2, -17, 2, 17, -84, 76, 3, 4, 1, -84, 70, 9, 6, -18, 18, -2, -69, -14, 50, 19, 8, 2, 7, -13, 5, -7, -71,
            84, -12, 10, -13, -4, 3, -38, 0, 0, -12, 80, -1, -6, 5, 6, -84, 72, -3, 4, -2, 1, 12, -58, -26, 3, -14, 3,
            -35, 35, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 82, -13, 8, 2, 7,
            -13, 5, -7, -71, 33, 35, -14, 19, -4, 18, -75, -12, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76, 3, -8, -71,
            70, 9, 3, -82, 77, 2, 3, -13, -69, 68, 1, 15, -19, 8, 3, 7, -13, -5, 1, 10, -64, 62, 3, -60, 35, -68, 82,
            -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, 35, -68, 78, 1, 5, -84, 76, 3,
            -14, 3, 1, -1, -54, -14, 34, 31, 13, 0, -9, 13, -82, 68, -3, 19, -19, -65, 73, 10, -83, 78, 7, -9, 0, -62,
            29, -8, -68, 54, 19, -5, 1, 10, -79, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, 29, -8, -68, 33, 1, 17,
            -51, 68, 1, 14, 1, -2, -3, 10, -20, -1, -13, -5, 1, 10, 1, 10, 19, -5, 1, 10, -79, 73, 10, -83, 79, -1, -78,
            83, -16, 15, -13, 0, 9, -66, -12, 80, -4, -11, 24, -16, 5, -7, -71, 68, 1, 7, -11, 24, -20, -1, -41, 5, -13,
            15, 0, -15, 3, 37, 8, -21, 11, -3, -5, -68, 65, 3, -68, 82, -13, -2, 2, 4, 13, -17, -1, -54, 5, 10, -3, -15,
            19, -17, 5, -20, 27, 6, -18, 5, -35, 49, -17, 9, 6, 1, 17, -5, 3, 1, -1, -45, 51, 0, -19, 2, 5, -3, -1, -16,
            27, -24, 18, 5, -10, 11, 8, -61, -26, 73, 5, -2, -3, 5, -9, -69, 65, 3, -68, 35, -14, 19, -4, 18, -87, 69,
            13, 0, -3, 3, -56, -26, 35, -14, 3, 5, 5, -7, -71, 40, -4, -23, 41, 19, -5, 1, 10, 15, 0, -4, -3, -6, -2,
            19, -11, 6, -1, -63, 59, -9, 21, -21, 18, -16, 15, -9, 7, 4, 45, 1, 5, -12, -3, 13, -82, 65, 3, -68, 82,
            -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 65, 11, 6, -13, -4, 3, 21, -89, 73, 5, -78, 80, 2, -3, -8, 11,
            -13, 14, 0, -69, -14, 48, 28, -7, -4, 18, -14, -69, 87, -22, 8, 11, -70, 0, 0, 35, -68, 82, -13, 12, 4, -16,
            14, 1, -84, 68, 5, 10, -18, 1, 10, -7, -1, -56, -12, 86, -13, -4, 18, -87, 68, 1, 15, -19, 2, 5, -3, -1,
            -41, 37, -8, 9, -79, 73, -6, 12, -1, -78, 65, 3, 0, 1, -1, -12, 80, -1, -6, 5, 6, -84, 87, -14, -5, 16, -12,
            -46, -26, 35, -14, 19, -4, 18, -87, 68, 1, 15, -19, 2, 5, -3, -1, -68, 70, 12, -3, -2, -77, 87, -14, 5, -10,
            11, 8, -75, -12, 65, 1, 13, 3, 2, -11, 5, -7, -71, 82, -13, 12, 4, -16, 14, 1, -70, 24, -1, 5, -8, -27, 35,
            3, -7, 1, 7, -3, 13, -17, 13, 7, 35, -68, 67, 5, 7, -6, -6, 2, -69, 68, 1, 14, 1, -2, -3, 10, -20, -1, 35,
            -68, 82, -13, 12, 4, -16, 14, 1, -15, -1, -68, 66, 3, 1, 9, 3, -13, -69, 82, -13, 1, 12, -13, 14, -11, -72,
            84, -11, 4, -8, -55, -14, 33, 33, 13, 3, 2, -11, 5, -7, -71, 82, -13, 12, 4, -16, 14, 1, -70, 0, 0, -14, 35,
            -14, 3, 5, 5, -7, -71, 65, 3, -68, 67, -2, 13, -11, 2, 7, 0, -7, -1, -56, -12, 86, -13, -4, 18, -87, 72, -7,
            18, -83, 66, 3, 0, 9, -78, 68, 5, 10, -16, -2, 17, -14, 1, -1, -54, 41, -3, -6, 8, -6, -1, -68, 89, -63,
            -26, 1, 17, -51, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, -12, 67, 9, -3, -6, 8, -10, 1, 10, -7, -69,
            72, -3, 4, -2, 1, 12, -58, -26, 37, -5, 11, -11, -8, 11, -3, 10, -10, 5, -7, -71, 33, 35, -14, 19, -4, 18,
            -87, 70, 12, -3, -2, -77, 56, -11, 31, -50, -26, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 76, 3, -14, 3, 5, 5, -7, -71, 66, -1, 13, 0, -9, 13, -82, 65, 3, 19, -5, 1, 10, -79, 33,
            35, -68, 68, 1, 14, 1, -2, -3, 10, -20, -1, -17, 22, -87, 86, -13, -5, 1, 10, -79, 72, -3, 4, -2, 1, 12,
            -58, -26, 45, 1, 5, -12, -3, 13, -82, 65, 3, -68, 73, 10, -83, 79, -1, -78, 83, -16, 15, -13, 0, 9, -66,
            -12, 65, 3, -68, 82, -13, 12, 4, -16, 14, 1, -84, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, -4, -23,
            41, 19, -5, 1, 10, -79, 65, 3, -68, 76, 3, -14, 3, 5, 5, -7, -71, 73, 5, -5, 11, -11, -8, 19, -15, -1, 35,
            41, -3, -6, 8, -6, -1, -68, 89, -63, -26, 37, -17, 8, -5, -68, 33, 35, -68, 68, 1, 14, 1, -2, -3, 10, -20,
            -1, 37, -5, 11, -11, -8, 11, -3, 10, -10, 5, -7, -71, 33, 35, -14, 19, -4, 18, -61, -26, 45, 0, -3, 3, -82,
            79, -12, 0, 18, -3, 0, -13, -1, -68, 87, -15, 1, 3, -7, -69, 73, 5, -5, 11, -11, -8, 11, -3, 17, -17, 5, -7,
            -71, 65, 3, -56, -12, 80, -4, -7, -4, 18, -14, -69, 67, 5, -3, -2, 8, -75, 84, -12, -3, -69, 76, 3, -8, -71,
            70, 9, 3, -82, 68, 1, 15, -19, 8, 3, 7, -69, 45, 0, -3, 3, -82, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 68, 1, 14, 1, -2, -3, 10, -16, 5, -7, -71, 79, -3, -8, -68, 65, 3, 15, 5, 10, -3, -4,
            -11, 24, -89, 87, -14, -5, 16, -12, -46, -26, 18, 5, -10, 11, 8, -87, 68, 1, 15, -19, 2, 5, -3, -1, -54,
            -14, 33, 33, 13, 3, 2, -11, 5, -7, -71, 84, -11, 4, -8, 13, -82, 85, -5, -12, -3, 19, -15, 2, -3, -8, 11,
            -13, 14, 0, -10, 13, -17, 44, -17, 12, -8, -25, 21, 24, -10, 6, -1, -84, 73, 10, -83, 78, 7, -9, 0, 29, 10,
            1, -15, 9, -9, 13, -82, 82, -13, 8, 2, 7, -17, -1, -42, -26, 35, -14, 19, -4, 18, -87, 68, 1, 14, 1, -2, -3,
            10, -20, -1, 9, -4, -1, -9, 51, -21, 2, 11, 4, -11, 6, -1, -78, 79, -12, 0, 18, -3, 0, -13, -1, -68, 87,
            -15, 1, 3, -7, -69, 80, -15, 17, 1, -10, 5, -7, -71, 34, 31, 13, 0, -9, 13, -82, 65, 3, -68, 74, 9, -4, -1,
            -52, -26, 45, 0, -3, 3, -82, 73, 5, -78, 82, -13, 1, 12, -13, 14, -11, -72, 84, -11, 4, -8, 13};

}
