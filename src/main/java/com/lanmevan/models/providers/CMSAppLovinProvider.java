/*
 * Adapts the AppLovin SDK to the CMSProvider contract for interstitial, start interstitial, native
 * and rewarded-video ads. load takes the SDK key from option "205", runs the loader for the
 * requested type and marks that type loaded. Each loader reports readiness through
 * setIsReadyForAdType from SDK callbacks and keeps the result in a field that the show methods
 * read: currentAd, currentStartAd, mNativeAds or mAppLovinIncentivizedInterstitial. So a show
 * method only works after the matching load has run. Start and native loads race a Timer against
 * the SDK callback, and whichever finishes first cancels or outruns the other.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.ads.CMSAdAppLovin;
import com.lanmevan.models.message.CMSMainMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMSAppLovinProvider extends CMSProvider {
	/**
	 * A new dialog is created on every showInterstitial or showStartInterstitial call, so
	 * unregisterReceiver can only dismiss the most recent one.
	 */
	private AppLovinInterstitialAdDialog interstitialAdDialog;
	/**
	 * Filled by the interstitial load callback and never cleared; showInterstitial clears only the
	 * readiness flag and then starts a new load, which replaces this ad.
	 */
	private AppLovinAd currentAd;
	/**
	 * Stays null unless option "205" is non-empty, and is passed to every AppLovinSdk.getInstance
	 * call, so load must run before any show for the configured key to apply.
	 */
	private String sdkKey = null;
	private AppLovinSdkSettings settings = new AppLovinSdkSettings();
	private AppLovinAdVideoPlaybackListener mAppLovinAdVideoPlaybackListener;
	private AppLovinAdDisplayListener mAppLovinAdDisplayListener;
	private AppLovinAdLoadListener mAppLovinAdLoadIncentivizedInterstitialListener;
	private AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;
	/**
	 * Timeout timer for the start-interstitial load; either SDK callback cancels it and sets it
	 * back to null.
	 */
	private Timer startActionLoad;
	private AppLovinAd currentStartAd;
	/**
	 * Defaults to 10, and loadNativeAd may override it from option "207".
	 */
	private int numberOfNativeAdToLoad = 10;
	private Timer nativeLoad;
	/**
	 * The same list object is returned by nativeAd; each native load clears it and the load
	 * callback refills it.
	 */
	private ArrayList<CMSAd> mNativeAds = new ArrayList<CMSAd>();
	// Interstitial loads that failed in a row, kept across the retries' listeners.
	private int numberOfFailed = 0;
	
	@Override
	public void load(Context mContext, int forAdType) {
		super.load(mContext, forAdType);
		// If the option is empty, sdkKey keeps its earlier value, which starts out null.
		if (getOptionValue("205").length() > 0) {
			sdkKey = getOptionValue("205");
		}
		
		if (forAdType == CMSConstants.INTERSTITIAL_TYPE) {
			loadInterstitial(mContext);
		}else if (forAdType == CMSConstants.NATIVE_TYPE) {
			loadNativeAd(mContext);
		}else if (forAdType == CMSConstants.START_INTERSTITIAL_TYPE) {
			loadStartInterstitial(mContext);
		}else if (forAdType == CMSConstants.VIDEO_REWARD_TYPE) {
			loadRewardVideo(mContext);
		}
		// Marks the type loaded as soon as the request is dispatched, before any callback, and
		// also for types no branch handles; readiness is tracked separately.
		setLoadedForAdType(forAdType, true);
	}
	
	/**
	 * All three listeners must exist before preload runs, because the load listener is also reused
	 * by adHidden to fetch the next video.
	 */
	private void loadRewardVideo(Context mContext){
		
		mAppLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener()
		{
		    @Override
		    public void videoPlaybackBegan(AppLovinAd ad) {
		    	
		    }

		    @Override
		    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched)
		    {
		        // The reward message is posted only on a full watch; a partial view posts nothing.
		        if (fullyWatched) {
		        	CMSMainMessage mainMessage = new CMSMainMessage();
					mainMessage.setMessage("reward");
					CMSMainMessageHandler.getInstance().postNotification(mainMessage);
		        }
		    }
		};
		
		mAppLovinAdDisplayListener = new AppLovinAdDisplayListener() 
		{
		    @Override
		    public void adDisplayed(AppLovinAd ad) 
		    {
		    	fullScreenADdisplayedForActionID();
		    }

		    @Override
		    public void adHidden(AppLovinAd ad) 
		    {
		    	fullScreenADclosedForActionID();
		    	// Preloads the next video once the current one closes, so the readiness flag can
		    	// turn true again after showVideoReward cleared it.
		    	mAppLovinIncentivizedInterstitial.preload(mAppLovinAdLoadIncentivizedInterstitialListener);
		    }
		};
		

		
		mAppLovinAdLoadIncentivizedInterstitialListener = new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, true);
			}
			
			@Override
			public void failedToReceiveAd(int errorCode) {
				setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
			}
		};
		
		
		mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(sdkKey, settings, mContext));
		mAppLovinIncentivizedInterstitial.preload(mAppLovinAdLoadIncentivizedInterstitialListener);
	}
	
	private void loadStartInterstitial(Context mContext){
		// A context that is not an Activity loads nothing and reports no status, so readiness
		// stays at whatever it was before.
		if (mContext != null && mContext instanceof Activity) {
			// Cancels any earlier timeout so it cannot report a stale result for this new load.
			if (startActionLoad != null) {
				startActionLoad.cancel();
				startActionLoad = null;
			}
			startActionLoad = new Timer();
			
			// Reports the start ad as not ready if nothing arrives before the timeout
			TimerTask startLoadTask = new TimerTask() {
				public void run() {
					if (isAlreadySubmitStatusForStartAction() == false) {
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					}
				}
			};
			
			AppLovinSdk sdk =  AppLovinSdk.getInstance(sdkKey, settings, mContext);
			sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				
				@Override
				public void adReceived(AppLovinAd ad) {
					if (startActionLoad != null) {
						startActionLoad.cancel();
						startActionLoad = null;
					}
					
					if (ad != null) {
						currentStartAd = ad;
						// The already-submitted flag lets only the first of timeout, success or
						// failure report. Example: if the timeout fires first, not-ready is
						// reported, and a late ad is still stored in currentStartAd without
						// changing readiness.
						if (isAlreadySubmitStatusForStartAction() == false) {
							setAlreadySubmitStatusForStartAction(true);
							setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
						}
					}
				}
				
				@Override
				public void failedToReceiveAd(int errorCode) {
					if (startActionLoad != null) {
						startActionLoad.cancel();
						startActionLoad = null;
					}
					if (isAlreadySubmitStatusForStartAction() == false) {
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					}
				}
			});
			
			// If a callback already ran, it set startActionLoad to null, so no timeout is
			// scheduled.
			if (startActionLoad != null && startLoadTask != null) {
				startActionLoad.schedule(startLoadTask, CMSConstants.CMS_START_ACTION_LOAD_TIME);
			}
		}
	}
	
	private void loadInterstitial(final Context mContext){
		// Only an Activity context starts a load; any other context leaves interstitial readiness
		// unchanged.
		if (mContext != null && mContext instanceof Activity) {
			
			AppLovinSdk sdk =  AppLovinSdk.getInstance(sdkKey, settings, mContext);
			sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd ad) {
					if (ad != null) {
						// Keep the ad until it is shown
						currentAd = ad;
						setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
						numberOfFailed = 0;
					}
				}
				
				@Override
				public void failedToReceiveAd(int errorCode) {
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
					// These two codes retry without touching numberOfFailed, so they never count
					// toward the limit below.
					if (errorCode == -102 || errorCode == -103) {
						// Try to load once more.
						loadInterstitial(mContext);
					}else {
						// Example: with other error codes, the fifth failure in a row raises the
						// count to 5 and stops, giving five attempts in total. A received ad
						// resets the count to 0.
						numberOfFailed++;
						if (numberOfFailed < 5) {
							loadInterstitial(mContext);
						}
					}
				}
			});
	
		}
		
	}
	
	private void loadNativeAd(final Context mContext){
		if (mContext != null) {
			// Clearing first keeps ads from the previous batch out of the list this load fills.
			mNativeAds.clear();
			if (nativeLoad != null) {
				nativeLoad.cancel();
				nativeLoad = null;
			}
			nativeLoad = new Timer();
			
			TimerTask nativeTimerTask = new TimerTask() {
				public void run() {
					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
				}
			};
			
			// Option "207" is used only when it is non-empty and not "0". For example, "5" gives
			// 5, "abc" fails to parse and gives 10, and "0" keeps the current value.
			if (getOptionValue("207").length() != 0 && getOptionValue("207").equalsIgnoreCase("0") == false) {
				try {
					numberOfNativeAdToLoad = Integer.valueOf(getOptionValue("207"));
				} catch (Exception e) {
					numberOfNativeAdToLoad = 10;
				}
			}
			
			AppLovinSdk sdk =  AppLovinSdk.getInstance(sdkKey, settings, mContext);
			sdk.getNativeAdService().loadNativeAds(numberOfNativeAdToLoad, new AppLovinNativeAdLoadListener() {
				
				@Override
				public void onNativeAdsLoaded(List nativeAdList) {
					for (Object nativeAd : nativeAdList) {
						// Keeps the list at the requested count even if the SDK returns more ads.
						if (mNativeAds.size() >= numberOfNativeAdToLoad) {
							break;
						}
						CMSAdAppLovin mCmsAdAppLovin = new CMSAdAppLovin();
						mCmsAdAppLovin.setSdkKey(sdkKey);
						mCmsAdAppLovin.setNativeAd((AppLovinNativeAd) nativeAd);
						mNativeAds.add(mCmsAdAppLovin);
					}
					
					if (nativeLoad != null) {
						nativeLoad.cancel();
						nativeLoad = null;
					}
					
					// Reports ready even when the SDK delivered an empty list.
					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
				}
				
				@Override
				public void onNativeAdsFailedToLoad(int errorCode) {
					if (nativeLoad != null) {
						nativeLoad.cancel();
						nativeLoad = null;
					}
					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
				}
			});
			
			if (nativeLoad != null && nativeTimerTask != null) {
				nativeLoad.schedule(nativeTimerTask, CMSConstants.CMS_NATIVE_LOAD_TIME);
			}
		}
	}
	
	@Override
	public void showInterstitial(Context mContext, String actionId) {
		super.showInterstitial(mContext, actionId);
		// Casts the context to Activity, so a context of any other type throws here.
		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, mContext), (Activity) mContext);
		interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adHidden(AppLovinAd ad) {
				fullScreenADclosedForActionID();
			}
			
			@Override
			public void adDisplayed(AppLovinAd ad) {
				fullScreenADdisplayedForActionID();
			}
		});
		// Shows nothing unless an interstitial load has delivered an ad.
		if (interstitialAdDialog != null && currentAd != null) {
			// Clears readiness before showing, so callers cannot show again until the reload below
			// reports a new ad.
			setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
			// When option "206" is set, its value is passed as the second argument to
			// showAndRender.
			if (getOptionValue("206").length() > 0) {
				interstitialAdDialog.showAndRender(currentAd,getOptionValue("206"));
			}else {
				interstitialAdDialog.showAndRender(currentAd);
			}
			// Starts the next load right away; its callback replaces currentAd and sets readiness
			// again.
			loadInterstitial(mContext);
		}
		
	}
	
	@Override
	public void showStartInterstitial(Context mContext, String actionId) {
		super.showStartInterstitial(mContext, actionId);
		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey, settings, mContext), (Activity) mContext);
		interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adHidden(AppLovinAd ad) {
				fullScreenADclosedForActionID();
			}
			
			@Override
			public void adDisplayed(AppLovinAd ad) {
				fullScreenADdisplayedForActionID();
			}
		});
		// Unlike showInterstitial, this leaves start readiness unchanged and starts no reload, so
		// the same ad can be shown again.
		if (interstitialAdDialog != null && currentStartAd != null) {
			if (getOptionValue("206").length() > 0) {
				interstitialAdDialog.showAndRender(currentStartAd,getOptionValue("206"));
			}else {
				interstitialAdDialog.showAndRender(currentStartAd);
			}
		}
		
	}

	@Override
	public ArrayList<CMSAd> nativeAd(Context mContext, String actionId) {
		// Returns the live list, not a copy, so a later native load empties it under the caller.
		return mNativeAds;
	}

	@Override
	public void showVideoReward(Context mContext, String actionID) {
		// mAppLovinIncentivizedInterstitial is created only in loadRewardVideo, so a
		// VIDEO_REWARD_TYPE load must come before this call; no reward listener is passed.
		if (mAppLovinIncentivizedInterstitial.isAdReadyToDisplay() && mAppLovinAdVideoPlaybackListener != null && mAppLovinAdDisplayListener != null) {
			if (mContext instanceof Activity) {
				// Readiness becomes true again only after adHidden preloads a new video and its
				// load callback succeeds.
				setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
				mAppLovinIncentivizedInterstitial.show((Activity) mContext,null,mAppLovinAdVideoPlaybackListener,mAppLovinAdDisplayListener);
				
			}
		}
	};
	
	public void unregisterReceiver() {
		// Only a dialog that is still showing is dismissed; nothing else is released.
		if (interstitialAdDialog != null && interstitialAdDialog.isShowing()) {
			interstitialAdDialog.dismiss();
		}
	}

	
}
