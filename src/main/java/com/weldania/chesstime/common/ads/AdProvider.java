/*
 * Defines the ad or analytics provider that activities call for banners, interstitials, consent
 * and lifecycle events. Every hook here is a no-op or default, so subclasses override only what
 * they use. One shared instance is created lazily by getInstance. It picks the concrete class by
 * name through reflection, depending on whether the install is the pro version, then initializes
 * it once.
 */
package com.weldania.chesstime.common.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.weldania.chesstime.activity.BaseActivity;
import com.weldania.chesstime.common.AppUtils;
import com.weldania.chesstime.hooks.ActivityHook;
import com.weldania.chesstime.hooks.DefaultActivityHook;

import java.util.Map;

/**
 * Implementation will vary depending on the derived version.
 */
public abstract class AdProvider {

	public static AdProvider instance;
	
	public abstract void loadAd(Context context, Map rewardData);


	/**
	 * Holds the class lock for the whole check, create and initialize sequence, so concurrent
	 * callers get one instance and initialize runs only in the call that created it.
	 */
	public static AdProvider getInstance(Context context) {
		synchronized (AdProvider.class) {
			if (instance == null) {
				try {
					// the pro version loads a different provider class
					if (AppUtils.isProVersion(context)) {
						instance = (AdProvider) Class.forName("com.renrotra.chesstime.analytics.AnalyticsReporter").newInstance();
					} else {
						instance = (AdProvider) Class.forName("com.weldania.chesstime.common.ads.AdAdmanager").newInstance();						
					}
					
					
				} catch (Exception e) {
					AppUtils.logError("Error creating admanager: " + e.getMessage());
					e.printStackTrace();
				}
				
				instance.initialize(context);
			}

			return instance;
		}
	}

	public void initialize(Context context) {
		
	}

	public String getAdTag() {
		return "";
	}

	public void showInterstitial() {
	}

	public abstract String getProviderName();



	public void onActivityStart(Activity activity) {
	}

	public void onActivityResume(BaseActivity c) {
	}

	public void onActivityStop(BaseActivity c) {
	}

	public void onActivityPause() {
	}

	public void onActivityDestroy() {
	}

	public void onBackPressed(BaseActivity c) {
	}

	public void attachBanner(BaseActivity activity, LinearLayout container) {
	}

	public void hideBanner(BaseActivity activity) {
	}

	public void attachConsent(BaseActivity activity) {
	}

	public ActivityHook createConsentPolicy() {
		return new DefaultActivityHook();
	}

	public String getAdUnitId() {
		return null;
	}
}
