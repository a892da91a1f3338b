/*
 * Wraps an AppLovin native ad in the CMSAd model so callers read its id, title, call-to-action and
 * creative links like any other ad. setSdkKey and setNativeAd must run before
 * registerViewForInteraction, which does nothing while the native ad, view or Activity is null;
 * once they are set, it reports an impression through the SDK postback service and sends clicks to
 * the SDK's click target.
 */
package com.lanmevan.models.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

public class CMSAdAppLovin extends CMSAd {

	private String sdkKey;
	private AppLovinNativeAd mNativeAd;

	/**
	 * Set only in the postback success callback, so registrations made before a success, or after
	 * a failed postback, dispatch the impression again.
	 */
	private boolean impresionSubmited = false;

	public void setSdkKey(String sdkKey) {
		this.sdkKey = sdkKey;
	}

	public void setNativeAd(AppLovinNativeAd nativeAd) {
		this.mNativeAd = nativeAd;

		setAdID(String.valueOf(mNativeAd.getAdId()));
		setName(mNativeAd.getTitle());
		setCallToAction(mNativeAd.getCtaText());
		// Missing or empty URLs add no creative; calling setNativeAd again appends more creatives
		// to the base lists.
		if (mNativeAd.getIconUrl() != null && mNativeAd.getIconUrl().length() >0) {
			addCreative(new CMSCreative(mNativeAd.getIconUrl()), "icon");
		}
		if (mNativeAd.getImageUrl() != null && mNativeAd.getImageUrl().length() >0) {
			addCreative(new CMSCreative(mNativeAd.getImageUrl()), "splashH");
		}
	}

	@Override
	public void registerViewForInteraction(final Activity context,
			View mViewGroup) {
		if (mNativeAd != null && mViewGroup != null && context != null) {
			if (!impresionSubmited) {
				AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey,new AppLovinSdkSettings(),context);
				 if (sdk != null) {
				     String impressionUrl = mNativeAd.getImpressionTrackingUrl();
				     sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, new AppLovinPostbackListener()
				     {
				         @Override
				         public void onPostbackSuccess(final String postbackUrl)
				         {
				        	 //Impresion enviada
				        	 impresionSubmited = true;
				         }
				
				         @Override
				         public void onPostbackFailure(final String postbackUrl, final int errorCode)
				         {
				         }
				     });
				 }
			}
			mViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mNativeAd != null && context != null)
						mNativeAd.launchClickTarget(context);
				}
			});
		}
	}
}
