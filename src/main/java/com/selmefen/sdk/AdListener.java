package com.selmefen.sdk;

/**
 * Ad lifecycle callbacks. Failures arrive through onError as an ErrorType plus a free-text
 * description.
 */
public interface AdListener {

	/**
	 * Types of errors reported through onError.
	 */
	enum ErrorType {

		/**
		 * Represents an error caused due to invalid integration.
		 */
		INTEGRATION,

		/**
		 * Represents an internal error in the SDK.
		 */
		INTERNAL,

		/**
		 * Represents when no ad is available.
		 */
		NO_FILL,

		/**
		 * Represents network connectivity issues.
		 */
		NETWORK,

		/**
		 * Represents a missing permission.
		 */
		PERMISSION_DENIED

	}

	void onError(AdListener.ErrorType error, String description);

	void onAdCached(AdConfig.AdType adType);

	void onAdLoading();

	void onAdLoaded();

	void onAdClicked();

	void onAdExpanded();

	void onAdClosed();

}
