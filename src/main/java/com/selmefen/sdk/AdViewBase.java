/*
 * Abstract FrameLayout base for ad views that declares the loading lifecycle as abstract methods
 * and holds shared configuration: requested size, placement type, banner type and entry/exit
 * animation. The three string setters compare their input against names rebuilt by decodeString,
 * store the input when it matches, and otherwise log an error and store a default name.
 * createAnimation turns the stored animation name into a fade or slide animation for showing or
 * hiding a banner. The public and package constants give callers and subclasses fixed names, sizes
 * and event codes.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Only configuration storage, validation and animation building live here; the subclass supplies
 * all ad fetching, parsing, sizing and timing.
 */
abstract class AdViewBase extends FrameLayout {

	/**
	 * Public name constants for callers; the setters below compare against decoded strings rather
	 * than reading these constants.
	 */
	public static final String BANNER_TYPE_MEDIUM_RECTANGLE = "medium_rectangle";

	public static final String BANNER_TYPE_RICH_MEDIA = "rich_media";

	public static final String BANNER_TYPE_VIDEO = "video";

	public static final String BANNER_TYPE_IN_APP_AD = "inappad";

	public static final String BANNER_TYPE_ABSTRACT_LARGE = "ABL";

	public static final String BANNER_TYPE_ABSTRACT_SMALL = "ABS";

	public static final String PLACEMENT_TYPE_INLINE = "inline";

	public static final String PLACEMENT_TYPE_INTERSTITIAL = "interstitial";

	public static final String ANIMATION_TYPE_LEFT_TO_RIGHT = "left_to_right";

	public static final String ANIMATION_TYPE_TOP_DOWN = "top_down";

	public static final String ANIMATION_TYPE_FADE = "fade";

	public abstract void loadAd();

	protected abstract void init() throws Exception;

	protected abstract void parseAd(JSONObject result, String fileName);

	protected abstract void loadRichMediaAd();

	protected abstract void loadBannerAd();

	protected abstract void getAd();

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();

	public abstract void stopAd();

	protected abstract void resizeBanner(int width, int height);

	protected abstract void updateTimer(int height);

	static final String AD_TYPE_BAU = "BAU";
	
	static final String AD_TYPE_BACM = "BACM";

	static final String AD_TYPE_BACC = "BACC";

	protected static final String BANNER_TYPE_IMAGE = "image";

	protected static final String BANNER_TYPE_TEXT = "text";

	static final int TEXT_COLOR_DEFAULT = -1;

	static final int BACKGROUND_COLOR_DEFAULT = 0;

	/**
	 * Size pairs: tablet 728 by 90, mobile 320 by 50, medium rectangle 300 by 250; no unit is
	 * applied in this class.
	 */
	static final int BANNER_WIDTH_TABLET = 728;

	static final int BANNER_WIDTH_MOBILE = 320;

	static final int BANNER_HEIGHT_TABLET = 90;

	static final int BANNER_HEIGHT_MOBILE = 50;

	static final int BANNER_MEDIUM_RECTANGLE_WIDTH = 300;

	static final int BANNER_MEDIUM_RECTANGLE_HEIGHT = 250;

	static final int REFRESH_AD = 30;

	protected static final int EVENT_BANNER_IMPRESSION = 14;

	protected static final int EVENT_BANNER_CLICK = 13;

	protected static final int EVENT_BANNER_ERROR = 89;

	/**
	 * Same decode call as the fallback in setPlacementType, so a new view starts in the fallback
	 * placement; bannerType below likewise starts at setBannerType's fallback.
	 */
	protected String placementType = decodeString(33, stringData[196], stringData[27]);

	protected String bannerType = decodeString(stringSeed & 0x70, -stringData[59], stringData[27]);

	protected int cWidth;

	protected int cHeight;

	/**
	 * Read once when the instance is constructed; a later change to AdConfig does not reach this
	 * field.
	 */
	protected boolean isTestMode = AdConfig.isTestMode();

	/**
	 * Null until setBannerAnimation runs, in which case createAnimation returns null.
	 */
	protected String bannerAnimation;

	/**
	 * Read by decodeString starting at index 222 - offset, and several entries also serve as
	 * call-site arguments, so an edit can change several strings at once.
	 */
	private static final byte[] stringData = { 101, 125, -103, 100, 8, 0, -13, 22, -20, 6, 17, -18, 10, 3, 0, -11, -17,
			-14, 1, 12, -4, 8, 72, -86, 15, 6, -15, 13, 47, 27, 9, 2, -4, -11, 9, 15, -18, 14, 3, -16, 20, -12, 8, -4,
			8, 16, -18, 5, -3, 13, -5, 3, -17, -14, 1, 12, -4, 8, 72, -65, 2, -12, 1, 10, -12, 83, -83, -4, 10, 12, 44,
			27, -4, -5, 16, -12, 0, 0, 12, -10, 12, 9, -10, 6, 0, 18, -4, -10, -7, 10, -17, -14, 1, 12, -4, 8, 72, -71,
			4, -3, 3, 0, -11, 59, 27, -36, -7, 22, -10, 4, 6, 69, -64, -12, 6, -3, 13, -18, 12, -5, 2, 79, -83, -4, 10,
			12, 44, 27, 2, -1, 1, -36, -7, 22, -10, 4, 6, 69, -65, 2, -12, 1, 10, -12, 83, -83, -4, 10, 12, 44, 27, 0,
			-9, 14, 6, 0, -9, -4, 14, -14, 1, 16, -2, 0, -16, 6, -2, 0, -36, -7, 22, -10, 4, 6, 69, -79, 5, 12, -1, -1,
			-7, 9, -8, -5, 85, -83, -4, 10, 12, 70, -69, -8, -2, 83, -81, 10, 7, -4, 73, -76, 9, 2, -4, 9, 40, 27, 10,
			7, -4, 10, -13, 9, 2, -4, 9, -4, 3, 4, -4, 10, 2, -19, 2, -1, -9 };

	/**
	 * Used masked at call sites: 170 & 0x70 is 32 and 170 & 0x77 is 34; setBannerType also passes
	 * the raw 170 as an offset.
	 */
	private static int stringSeed = 170;

	
	/**
	 * The constructors only pass through to FrameLayout; all fields take their initial values from
	 * the field initializers.
	 */
	protected AdViewBase(Context context) {
		super(context);
	}

	public AdViewBase(Activity context) {
		super(context);
	}

	public AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the width of the ad view.
	 * 
	 * @param width
	 *            Width of the desired ad view.
	 */
	public void setWidth(final int width) {
		// No validation: zero or negative widths are stored as given.
		AdLog.logInfo(decodeString(24, 206, 35) + width);
		this.cWidth = width;
	}

	/**
	 * Sets the height of the ad view.
	 * 
	 * @param height
	 *            Height of the desired ad view.
	 */
	public void setHeight(final int height) {
		AdLog.logInfo(decodeString(stringData[7] + 1, 132, 35) + height);
		this.cHeight = height;
	}

	/**
	 * Sets the type of animation used to display banner ads. Unsupported values fall back to the default animation.
	 * 
	 * @param bannerAnimation
	 *            Animation type to use.
	 */
	public void setBannerAnimation(final String bannerAnimation) {
		// Accepts a value equal to one decoded name, a value ending with a second, or a value
		// equal to a third; null or anything else logs an error and stores the first name.
		if (bannerAnimation == null
				|| (!bannerAnimation.equals(decodeString(35, 57, stringData[45]))
						&& !bannerAnimation.endsWith(decodeString(stringData[29] - 1, (stringData[29] - 1) | 0xc0, stringData[12]))
						&& !bannerAnimation.equals(decodeString(31, 139, stringData[31])))) {
			AdLog.logError(decodeString(stringData[24], 117, stringData[70] + 1) + bannerAnimation);
			this.bannerAnimation = decodeString(35, 57, stringData[45]);
		} else {
			this.bannerAnimation = bannerAnimation;
		}
	}

	/**
	 * Sets the AdViewBase to a particular placement type. Unsupported values fall back to the default placement type.
	 * 
	 * @param placementType
	 *            Placement type to use.
	 */
	public void setPlacementType(final String placementType) {
		// Two decoded placement names are accepted; null or any other value logs an error and
		// falls back to the same name as the field's default.
		if (placementType == null || (!placementType.equals(decodeString(33, stringData[196], stringData[27]))
				&& !placementType.equals(decodeString(stringData[29], 150, stringData[27])))) {
			AdLog.logError(decodeString(stringData[5], stringData[5] | 0x36, stringData[70] + 1) + placementType);
			this.placementType = decodeString(33, stringData[196], stringData[27]);
		} else {
			this.placementType = placementType;
		}
	}

	/**
	 * Sets the AdViewBase to a particular banner type. Unsupported values fall back to the default banner type.
	 * 
	 * @param bannerType
	 *            Banner type to use.
	 */
	public void setBannerType(final String bannerType) {
		// Six decoded banner names are accepted; null or any other value is logged as an error and
		// replaced by the field's default name.
		if (bannerType != null
				&& (bannerType.equals(decodeString(stringSeed & 0x70, -stringData[59], stringData[27]))
						|| bannerType.equals(decodeString(stringData[7] + 1, 192, stringData[30]))
						|| bannerType.equals(decodeString(29, stringData[45], stringData[98]))
						|| bannerType.equals(decodeString(-stringData[105], -stringData[97], 53))
						|| bannerType.equals(decodeString(-stringData[105], stringData[103], 53))
						|| bannerType.equals(decodeString(stringSeed & 0x77, stringData[111], stringData[5])))) {
			AdLog.logInfo(decodeString(stringData[85], stringSeed, 35) + bannerType);
			this.bannerType = bannerType;
		} else {
			AdLog.logError(decodeString(stringData[85], stringData[85] | 0x49, (stringData[85] | 0x49) >>> 1) + bannerType);
			this.bannerType = decodeString(stringSeed & 0x70, -stringData[59], stringData[27]);
		}
	}

	/**
	 * out true builds the hide animation and false the show animation; the result is null when
	 * bannerAnimation is null or equals none of the three compared names.
	 */
	protected Animation createAnimation(final boolean out) {
		Animation animation = null;
		if (out) {
			if (bannerAnimation != null && bannerAnimation.equals(decodeString(35, 57, stringData[45]))) {
				// Fades out over 700 ms but in over 1200 ms, which is slower than the 900 ms
				// slides.
				animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(700);
			} else if (bannerAnimation != null
					&& bannerAnimation.equals(decodeString(stringData[29] - 1, (stringData[29] - 1) | 0xc0, stringData[12]))) {
				// X moves from 0 to 1.0 of the view's own width, sliding it out to the right with
				// acceleration.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null && bannerAnimation.equals(decodeString(31, 139, stringData[31]))) {
				// Y moves from 0 to 1.0 of its own height, sliding the view downward out of place.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			}
		} else {
			if (bannerAnimation != null && bannerAnimation.equals(decodeString(35, 57, stringData[45]))) {
				animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(1200);
			} else if (bannerAnimation != null
					&& bannerAnimation.equals(decodeString(stringData[29] - 1, (stringData[29] - 1) | 0xc0, stringData[12]))) {
				// Enters from one width to the left, the mirror of the exit slide, so the banner
				// travels left to right across both phases.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null && bannerAnimation.equals(decodeString(31, 139, stringData[31]))) {
				// Enters from one height above its final position.
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(900);
				animation.setInterpolator(new AccelerateInterpolator());
			}
		}
		return animation;
	}

	/**
	 * Produces 39 - length bytes: the first byte is 118 - start, and each next byte is the
	 * previous one minus the table entry plus 1, reading consecutive entries from 222 - offset.
	 * For example, setWidth passes length 24 and offset 206, giving 15 bytes built from entries 16
	 * through 29. Each byte becomes one char with a high byte of zero, and the result is interned.
	 */
	private static String decodeString(int length, int offset, int start) {
		int position = 0;
		int last = 39 - length;
		int index = 222 - offset;
		byte[] data = stringData;
		int value = 118 - start;
		byte[] out = new byte[last];
		last--;
		int previous = 0;
		int delta = 0;
		int state;
		if (data == null) {
			previous = value;
			delta = index;
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state != 0) {
				out[position] = (byte) value;
				if (position++ == last) {
					return new String(out, 0).intern();
				}
				previous = value;
				delta = data[index];
				state = 0;
				continue;
			}
			index++;
			value = previous + -delta + 1;
			state = 1;
		}
	}

	interface AdViewCallback {

		void onCallback();

	}

	interface AnimationDrawListener {

		void onAnimationDrawn();

	}

}
