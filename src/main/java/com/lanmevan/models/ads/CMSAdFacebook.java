/*
 * Adapts a Facebook NativeAd to the CMSAd model by copying its id, title, call-to-action, icon and
 * cover image, and passes view registration and the AdChoices view to that ad.
 */
package com.lanmevan.models.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public class CMSAdFacebook extends CMSAd {
	
	private NativeAd mNativeAd;
	
	public void setNativeAd(NativeAd nativeAd){
		this.mNativeAd = nativeAd;
		
		setAdID(mNativeAd.getId());
		setName(mNativeAd.getAdTitle());
		setCallToAction(mNativeAd.getAdCallToAction());
		if (mNativeAd.getAdIcon() != null){
			addCreative(new CMSCreative(mNativeAd.getAdIcon().getUrl()),"icon");
		}			
		if (mNativeAd.getAdCoverImage() != null){
			addCreative(new CMSCreative(mNativeAd.getAdCoverImage().getUrl()),"splashH");
		}
	}
	
	@Override
	public void registerViewForInteraction(Activity context, View mViewGroup) {
		if (mNativeAd != null){
			// The Activity is unused here; unlike the base class, no click listener is set, as the
			// view is handed to the SDK.
			mNativeAd.registerViewForInteraction(mViewGroup);
		}	
	}

	@Override
	public View mustIncludeView(Context context) {
		if (mNativeAd != null){
			return new AdChoicesView(context, mNativeAd, true);
		}
		return null;
	}
	
	
	
}
