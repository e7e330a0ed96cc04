/*
 * Builds a small semi-transparent white badge that switches between a collapsed state showing only
 * an icon and an expanded state showing a text label beside the same icon. Tapping the collapsed
 * state expands it and schedules an automatic collapse eight seconds later. Tapping the expanded
 * state collapses it, opens a ChoiceDialog and then notifies the listener. The dialog shows a
 * header, a dismiss button and a WebView that holds either content fetched by the shared
 * AdChoiceIcon or a decoded URL, and any link tapped in it is handed to an ACTION_VIEW intent.
 * Every user-visible string is rebuilt at run time from a byte table by decodeString or
 * decodeDialogString, and every size comes from the AdChoiceIcon instance.
 */
package com.selmefen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The badge registers itself as click listener on both child containers, so one onClick method
 * handles both states by comparing the clicked view by identity.
 */
final class AdChoice extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept because onClick casts it to Activity to build the dialog and LinkWebViewClient starts
	 * activities through it; with a non-Activity context the cast throws, and the catch in onClick
	 * logs it.
	 */
	private Context context;
	/**
	 * May be null; onClick checks it before calling onClicked.
	 */
	private AdChoiceListener listener;
	/**
	 * Shared with the inner dialog, which reads its fetched content; the badge reads dimensions,
	 * the corner radius, the load flag and the bitmap from it.
	 */
	private AdChoiceIcon helper;

	/**
	 * Exactly one of these two containers is visible at a time: the constructor hides
	 * expandedView, and onClick and collapseRunnable swap the two.
	 */
	private LinearLayout collapsedView;
	private LinearLayout expandedView;

	public AdChoice(Context context, AdChoiceListener listener) throws NullPointerException {
		super(context);
		AdLog.logInfo(decodeString(stringData[21], -stringData[40], stringData[47]));
		this.context = context;
		this.listener = listener;

		// Passes a null listener, so this badge is not registered for the icon's load result here.
		helper = AdChoiceIcon.getInstance(context, null);

		setBackgroundColor(Color.WHITE);
		// The expand path replaces this background with a drawable, which is why both collapse
		// paths restore the white colour and the 0.7 alpha.
		setAlpha(0.7F);

		collapsedView = new LinearLayout(context);

		collapsedView.setBackgroundColor(Color.WHITE);
		collapsedView.setAlpha(0.7F);
		// The collapsed container is a square whose side is getMargin; the icon inside is inset by
		// the stroke width on all four sides.
		LinearLayout.LayoutParams collapseParams = new LinearLayout.LayoutParams(helper.getMargin(), helper.getMargin());
		collapsedView.setLayoutParams(collapseParams);

		ImageView adCollapseIcon = new ImageView(context);
		LinearLayout.LayoutParams adCollapseIconParams = new LinearLayout.LayoutParams(helper.getSize(false),
				helper.getSize(false));
		adCollapseIconParams.setMargins(helper.getStrokeWidth(), helper.getStrokeWidth(), helper.getStrokeWidth(),
				helper.getStrokeWidth());
		adCollapseIcon.setLayoutParams(adCollapseIconParams);
		adCollapseIcon.setBackgroundColor(Color.TRANSPARENT);

		// The bitmap is applied only if the icon has already loaded when the badge is built;
		// otherwise the ImageView stays empty, because nothing here sets it later.
		if (helper != null) {
			if (helper.isLoaded())
				adCollapseIcon.setImageBitmap(helper.getBitmap());
		}

		collapsedView.addView(adCollapseIcon);

		expandedView = new LinearLayout(context);
		expandedView.setBackgroundColor(Color.WHITE);
		expandedView.setAlpha(0.7F);
		// The expanded container is sized getWidth by getHeight, independent of the label's
		// measured width.
		LinearLayout.LayoutParams expandedParams = new LinearLayout.LayoutParams(helper.getWidth(), helper.getHeight());

		expandedView.setLayoutParams(expandedParams);

		TextView adChoiceExpandedAdText = new TextView(context);

		LinearLayout.LayoutParams adChoiceExpandedAdTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adChoiceExpandedAdTextParams.leftMargin = helper.getGap();
		adChoiceExpandedAdTextParams.bottomMargin = helper.getSpacing();
		adChoiceExpandedAdTextParams.rightMargin = helper.getInset();
		adChoiceExpandedAdText.setLayoutParams(adChoiceExpandedAdTextParams);
		adChoiceExpandedAdText.setMaxEms(50);
		// The label text comes from decodeString and is shown at 11sp in black.
		adChoiceExpandedAdText.setText(decodeString(stringData[22], -stringData[46], stringData[21]));
		adChoiceExpandedAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
		adChoiceExpandedAdText.setTextColor(Color.BLACK);

		ImageView adChoiceExpandedIcon = new ImageView(context);
		LinearLayout.LayoutParams adChoiceExpandedIconParams = new LinearLayout.LayoutParams(helper.getSize(true),
				helper.getSize(true));
		// The expanded icon uses the hairline width for its vertical margins and the stroke width
		// on its right only, so it sits flush to the label on the left.
		adChoiceExpandedIconParams.topMargin = helper.getHairlineWidth();
		adChoiceExpandedIconParams.bottomMargin = helper.getHairlineWidth();
		adChoiceExpandedIconParams.rightMargin = helper.getStrokeWidth();
		adChoiceExpandedIcon.setLayoutParams(adChoiceExpandedIconParams);
		adChoiceExpandedIcon.setBackgroundColor(Color.TRANSPARENT);

		if (helper != null) {
			if (helper.isLoaded())
				adChoiceExpandedIcon.setImageBitmap(helper.getBitmap());
		}

		expandedView.addView(adChoiceExpandedAdText);
		expandedView.addView(adChoiceExpandedIcon);

		// Starts collapsed; only a click on collapsedView makes the expanded container visible.
		expandedView.setVisibility(View.GONE);

		collapsedView.setOnClickListener(this);
		expandedView.setOnClickListener(this);

		// LinearLayout defaults to horizontal orientation, and because one child is always GONE,
		// the badge wraps only the visible state.
		this.addView(collapsedView);
		this.addView(expandedView);
	}

	public void onClick(View v) {
		try {
			if (v == collapsedView) {

				AdLog.logInfo(decodeString(stringData[47], stringData[15], stringData[76]));
				// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
				// bottom-left, so only the bottom-left corner is rounded, by getIconPadding.
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setShape(GradientDrawable.RECTANGLE);
				gradientDrawable.setColor(Color.WHITE);
				gradientDrawable.setCornerRadii(
						new float[] { 0, 0, 0, 0, 0, 0, helper.getIconPadding(), helper.getIconPadding() });

				// setBackground exists from API 16; older releases need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					expandedView.setBackground(gradientDrawable);
					// The badge itself gets the same drawable, so its corner matches the expanded
					// container while expanded.
					setBackground(gradientDrawable);
				} else {
					expandedView.setBackgroundDrawable(gradientDrawable);
					setBackgroundDrawable(gradientDrawable);
				}

				expandedView.setVisibility(View.VISIBLE);
				collapsedView.setVisibility(View.GONE);

				// Collapse again automatically after eight seconds
				getHandler().postDelayed(collapseRunnable, 8000L);
			} else if (v == expandedView) {
				// Manual collapse does the same reset as collapseRunnable, then opens the dialog.
				AdLog.logInfo(decodeString(-stringData[6], stringData[61] + 1, stringData[22]));
				// Removes any pending auto-collapse. getHandler returns null while the view is
				// detached, and the exception that follows is caught below.
				getHandler().removeCallbacks(collapseRunnable);
				expandedView.setVisibility(View.GONE);
				setBackgroundColor(Color.WHITE);
				setAlpha(0.7F);
				collapsedView.setVisibility(View.VISIBLE);
				// The dialog is built and shown before the listener is called, so onClicked runs
				// with the dialog already on screen.
				ChoiceDialog choiceDialog = new ChoiceDialog((Activity) context);
				choiceDialog.show();
				if (listener != null) {
					listener.onClicked();
				}
			}
		} catch (Exception e) {
			// Any failure in either branch, such as the Activity cast or a colour string that
			// parseColor rejects in the dialog constructor, is only logged; the badge may be left
			// in whatever state it had reached. stringSeed & 0x70 is 172 & 0x70 = 32 here.
			AdLog.logWarningException(decodeString(-stringData[49], stringSeed & 0x70, stringData[24]), e);
		}
	}

	/**
	 * Rebuilds a string of length + 9 bytes: the first byte is 83 - 2 * start, and each following
	 * byte is the previous one minus the table entry minus 4, with entries read from index offset
	 * + 5 upward. For example, start 10 gives a first byte of 63; if the next entry read were -5,
	 * the next byte would be 63 + 5 - 4 = 64. The result is interned, and each byte becomes one
	 * char with a high byte of zero.
	 */
	private static String decodeString(int length, int offset, int start) {
		byte[] data = AdChoice.stringData;
		length += 9;
		int position = 0;
		offset += 4;
		int value = 83 - 2 * start;
		byte[] out = new byte[length];
		length--;
		int previous = 0;
		int delta = 0;
		int state;
		if (data == null) {
			previous = offset;
			delta = value;
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state != 0) {
				offset++;
				out[position] = (byte) value;
				// Stops after writing position length, which is the original length + 8, so length
				// must be at least -8 for the array to be allocated.
				if (position++ == length) {
					return new String(out, 0).intern();
				}
				previous = value;
				delta = data[offset];
				state = 0;
				continue;
			}
			value = previous + -delta - 4;
			state = 1;
		}
	}

	/**
	 * Read by decodeString, and several entries are also used as call-site arguments, so changing
	 * any entry can change more than one decoded string.
	 */
	private static final byte[] stringData = { 36, -66, -94, -69, -41, 4, -13, 75, -77, 2, -16, -3, 74, -71, -13, -1,
			2, -12, 2, -3, -51, 9, 0, -23, 7, -9, 3, 67, -77, -9, 4, -13, 75, -77, 2, -16, -3, -55, 17, -6, -15, -8, 7,
			-10, -3, 74, -83, 8, -4, -22, -1, -4, 9, -3, 64, -77, -9, 74, -72, -1, -4, 61, -71, -13, -1, 2, -12, -25,
			-11, -12, 10, -9, 3, 67, -84, -6, 5, -17, 17, -6, -26, 85, -84, -3, -1, -1, 2, -26, -39, 29, -41, -11, 2, 2,
			-6, -18 };
	private static int stringSeed = 172;

	/**
	 * Non-static inner class, so it reads the outer badge's helper and context directly.
	 */
	final class ChoiceDialog extends Dialog {

		private final Activity activity;

		private static final byte[] dialogStringData = { 22, 61, 120, 47, 24, 11, 28, -4, 29, 9, 10, -3, -14, 22, -4,
				30, 7, -58, 68, 23, 4, 10, 52, 14, 15, -3, 46, 11, 11, 11, 11, 11, 48, 17, -4, 24, -2, 25, 12, -60, 32,
				42, 29, -3, 10, -57, 44, 46, 29, -6, 24, 13, 0, 21, 1, 16, 4, -60, 77, 34, -78, 44, 51, 20, 9, 16, 9, 0,
				23, 11, 7, -43, 0, 11, 63, 12, 21, -2, 26, -55, 62, 19, 20, 9, 16, 9, 0, -47, 64, 23, 9, -51, 61, 26,
				-54, 69, 16, 1, 12, 30, -63, 69, 23, 4, 10 };
		private static int dialogStringSeed = 158;

		protected ChoiceDialog(final Activity activity) {
			// The Holo minimum-width dialog theme sizes the window; the content below fills it.
			super(activity, android.R.style.Theme_Holo_Dialog_MinWidth);
			this.activity = activity;
			// Tapping outside does not close the dialog, but the back key does, because it stays
			// cancelable.
			setCanceledOnTouchOutside(false);
			setCancelable(true);
			// requestFeature must be called before setContentView at the end of this constructor;
			// Android throws if the order is reversed.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			// Decoded up front but used only when the helper has no fetched content.
			final String url = decodeDialogString(dialogStringData[74], dialogStringData[52], dialogStringData[38]);

			// Converts dp to pixels; at density 2.0 the 50dp header is 100 px tall.
			float scale = activity.getResources().getDisplayMetrics().density;

			final RelativeLayout adChoiceDialogRelativeLayout = new RelativeLayout(activity);
			adChoiceDialogRelativeLayout.setLayoutParams(
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LinearLayout adChoiceHeaderLinearLayout = new LinearLayout(activity);
			// The header and footer ids let the RelativeLayout rules on the WebView refer to them,
			// so the WebView fills the space between the two bars.
			adChoiceHeaderLinearLayout.setId(10);
			RelativeLayout.LayoutParams adChoiceHeaderLinearLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (50 * scale));
			adChoiceHeaderLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			adChoiceHeaderLinearLayout.setLayoutParams(adChoiceHeaderLinearLayoutParams);
			adChoiceHeaderLinearLayout.setBackgroundColor(Color.DKGRAY);

			TextView adChoiceHeaderTextView = new TextView(activity);
			LinearLayout.LayoutParams adChoiceHeaderTextViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adChoiceHeaderTextViewParams.gravity = Gravity.CENTER;
			adChoiceHeaderTextView.setLayoutParams(adChoiceHeaderTextViewParams);
			adChoiceHeaderTextView.setText(
					decodeDialogString(dialogStringData[6] - 1, dialogStringData[54], -dialogStringData[71]));

			// setTextAppearance(int) exists from API 23; older releases need the overload that
			// takes a Context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				adChoiceHeaderTextView.setTextAppearance(android.R.style.TextAppearance_DialogWindowTitle);
			} else {
				adChoiceHeaderTextView.setTextAppearance(activity, android.R.style.TextAppearance_DialogWindowTitle);
			}

			// parseColor throws IllegalArgumentException for an unrecognised string, which escapes
			// the constructor to the catch in onClick.
			adChoiceHeaderTextView.setTextColor(Color.parseColor(
					decodeDialogString(dialogStringData[53], dialogStringData[53] | 0xa, 81)));
			adChoiceHeaderTextView.setGravity(Gravity.CENTER);
			adChoiceHeaderLinearLayout.addView(adChoiceHeaderTextView);

			LinearLayout adChoiceFooterLinearLayout = new LinearLayout(activity);
			adChoiceFooterLinearLayout.setId(11);
			adChoiceFooterLinearLayout.setBackgroundColor(Color.DKGRAY);
			RelativeLayout.LayoutParams adChoiceFooterLinearLayoutParams = new RelativeLayout.LayoutParams
					(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adChoiceFooterLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adChoiceFooterLinearLayout.setLayoutParams(adChoiceFooterLinearLayoutParams);
			Button dismissButton = new Button(activity);
			dismissButton.setAllCaps(false);
			LinearLayout.LayoutParams dismissButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 30dp horizontal and 10dp vertical margins around the full-width dismiss button.
			dismissButtonParams.setMargins((int) (30 * scale), (int) (10 * scale), (int) (30 * scale), (int) (10 * scale));
			dismissButton.setLayoutParams(dismissButtonParams);
			dismissButton.setText(decodeDialogString(dialogStringData[33], dialogStringData[59] - 1,
					(dialogStringData[59] - 1) | 0x10));
			dismissButton.setTextColor(Color.WHITE);
			dismissButton.setBackgroundColor(Color.parseColor(
					decodeDialogString(-dialogStringData[54], (-dialogStringData[54]) & 0x1f, 81)));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				dismissButton.setTextAppearance(android.R.style.TextAppearance_Medium);
			} else {
				dismissButton.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			}

			adChoiceFooterLinearLayout.addView(dismissButton);

			final WebView webView = new WebView(activity);

			// Software rendering on KitKat
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
					.MATCH_PARENT);
			// ABOVE and BELOW together pin the WebView between the footer and the header, whatever
			// order the views are added in.
			webViewParams.addRule(RelativeLayout.ABOVE, adChoiceFooterLinearLayout.getId());
			webViewParams.addRule(RelativeLayout.BELOW, adChoiceHeaderLinearLayout.getId());
			webView.setLayoutParams(webViewParams);

			// Uses the same decode arguments as the encoding passed to loadDataWithBaseURL below.
			webView.getSettings().setDefaultTextEncodingName(
					decodeDialogString(dialogStringData[20] + 1, dialogStringData[59] - 1, dialogStringData[59] - 3));
			// File and content access are turned off, and file-URL cross access as well on API 16
			// and later, where those setters exist.
			webView.getSettings().setAllowFileAccess(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setAllowContentAccess(false);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowFileAccessFromFileURLs(false);
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}

			webView.setWebChromeClient(new WebChromeClient());
			// Any navigation inside the page is redirected by LinkWebViewClient instead of loading
			// in this WebView.
			webView.setWebViewClient(new LinkWebViewClient());
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Fetched content takes precedence over the URL; both null and empty content fall
			// through to loadUrl.
			if (helper.getFetchedContent() != null && !helper.getFetchedContent().isEmpty()) {
				String data = helper.getFetchedContent();
				// A null base URL and a null history URL are passed; the MIME type and encoding
				// come from decodeDialogString.
				webView.loadDataWithBaseURL(null, data,
						decodeDialogString(dialogStringData[9], dialogStringData[8], dialogStringData[52]),
						decodeDialogString(dialogStringData[20] + 1, dialogStringData[59] - 1,
								dialogStringData[59] - 3), null);
			} else {
				webView.loadUrl(url);
			}

			adChoiceDialogRelativeLayout.addView(adChoiceHeaderLinearLayout);
			adChoiceDialogRelativeLayout.addView(adChoiceFooterLinearLayout);
			// Added last, so the WebView draws above the two bars if they ever overlap.
			adChoiceDialogRelativeLayout.addView(webView);

			dismissButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ChoiceDialog.this.dismiss();
				}
			});

			setContentView(adChoiceDialogRelativeLayout);
		}

		/**
		 * Builds a string of 38 - lengthKey bytes: the first byte is 116 - start, and each
		 * following byte is the previous one plus the table entry minus 11, reading from index
		 * offset + 5 upward. For example, lengthKey 30 gives 8 bytes; lengthKey must stay below 38
		 * or the array is empty or negative and the first write fails.
		 */
		private static String decodeDialogString(int offset, int lengthKey, int start) {
			byte[] data = dialogStringData;
			int value = 116 - start;
			offset += 4;
			int position = 0;
			int length;
			byte[] out = new byte[length = 38 - lengthKey];
			int previous = 0;
			int delta = 0;
			int state;
			if (data == null) {
				previous = offset;
				delta = length;
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state != 0) {
					out[position++] = (byte) value;
					if (position == length) {
						return new String(out, 0).intern();
					}
					previous = value;
					offset++;
					delta = data[offset];
					state = 0;
					continue;
				}
				value = previous + delta - 11;
				state = 1;
			}
		}

		/**
		 * Returns true for every URL, so the WebView never navigates itself; each link is offered
		 * to the system as ACTION_VIEW, and a failure to start an activity is swallowed, leaving
		 * the page unchanged.
		 */
		private final class LinkWebViewClient extends WebViewClient {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK is required when starting an activity from a non-Activity context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} catch (Exception e) {
				}
				return true;
			}
		}
	}

	/**
	 * Posted with an 8000 ms delay when the badge expands; it performs the visual reset of the
	 * manual collapse without opening the dialog or calling the listener.
	 */
	Runnable collapseRunnable = new Runnable() {
		public void run() {
			expandedView.setVisibility(View.GONE);
			setBackgroundColor(Color.WHITE);
			setAlpha(0.7F);
			collapsedView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Callbacks from the badge and its icon. AdChoiceIcon reports its load result through
	 * onIconLoaded; onClicked fires after the dialog is shown.
	 */
	interface AdChoiceListener {

		void onIconLoaded(boolean loaded);

		void onClicked();
	}

}
