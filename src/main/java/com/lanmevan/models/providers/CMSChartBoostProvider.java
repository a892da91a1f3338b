/*
 * Adapts the Chartboost SDK to the CMSProvider contract for interstitial, start interstitial and
 * rewarded-video ads. Locations "Default", "Startup" and "GItem Store" stand for those three ad
 * types. The shared delegate does not set readiness itself: it posts a CMSChartBoostMessage to
 * CMSChartBoostMessageHandler, and receiveNotification on this registered observer applies the
 * status. A start-load Timer competes with those messages, and the already-submitted flag makes
 * only the first start status count.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSChartBoostMessageHandler;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.models.message.CMSChartBoostMessage;
import com.lanmevan.models.message.CMSMainMessage;

import java.util.Timer;
import java.util.TimerTask;

public class CMSChartBoostProvider extends CMSProvider implements CMSObserver {
	/**
	 * Timeout for the "Startup" cache; the delegate cancels it when a Startup cache succeeds or
	 * fails.
	 */
	private Timer startActionLoad;
	/**
	 * Installed by every load call; it maps SDK callbacks to posted messages or to the full-screen
	 * shown and closed hooks.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		
		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}
		
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			CMSChartBoostMessage message = new CMSChartBoostMessage();
			// The comparison ignores case, and any location other than "Startup" counts as an
			// ordinary interstitial.
			if (location.equalsIgnoreCase("Startup")) {
				message.setForAdType(CMSConstants.START_INTERSTITIAL_TYPE);
			}else {
				message.setForAdType(CMSConstants.INTERSTITIAL_TYPE);
			}
			message.setStatus(true);
			// Stopping the timer here keeps the timeout from reporting not-ready after the real
			// status.
			if (location.equalsIgnoreCase("Startup") && startActionLoad != null) {
				startActionLoad.cancel();
				startActionLoad = null;
			}
			CMSChartBoostMessageHandler.getInstance().postNotification(message);
		}
		
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			CMSChartBoostMessage message = new CMSChartBoostMessage();
			if (location.equalsIgnoreCase("Startup")) {
				message.setForAdType(CMSConstants.START_INTERSTITIAL_TYPE);
			}else {
				message.setForAdType(CMSConstants.INTERSTITIAL_TYPE);
			}
			
			message.setStatus(false);
			if (location.equalsIgnoreCase("Startup") && startActionLoad != null) {
				startActionLoad.cancel();
				startActionLoad = null;
			}
			CMSChartBoostMessageHandler.getInstance().postNotification(message);
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			// The close hook fires here; didDismissInterstitial leaves it alone.
			fullScreenADclosedForActionID();
		}
		
		@Override
		public void didClickInterstitial(String location) {
		}
		
		@Override
		public void didDisplayInterstitial(String location) {
			fullScreenADdisplayedForActionID();
		}
		
		@Override
		public void didCacheRewardedVideo(String location) {
			super.didCacheRewardedVideo(location);
			CMSChartBoostMessage message = new CMSChartBoostMessage();
			message.setForAdType(CMSConstants.VIDEO_REWARD_TYPE);
			message.setStatus(true);
			CMSChartBoostMessageHandler.getInstance().postNotification(message);
		}
		
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			super.didCompleteRewardedVideo(location, reward);
			CMSMainMessage mainMessage = new CMSMainMessage();
			// Posted on completion whatever the reward amount is.
			mainMessage.setMessage("reward");
			CMSMainMessageHandler.getInstance().postNotification(mainMessage);
		}
		
		@Override
		public void didClickRewardedVideo(String location) {
			super.didClickRewardedVideo(location);
		}
		
		@Override
		public void didCloseRewardedVideo(String location) {
			super.didCloseRewardedVideo(location);
			fullScreenADclosedForActionID();
		}
		
		@Override
		public void didDisplayRewardedVideo(String location) {
			super.didDisplayRewardedVideo(location);
			fullScreenADdisplayedForActionID();
		}
		
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			super.didFailToLoadRewardedVideo(location, error);
			CMSChartBoostMessage message = new CMSChartBoostMessage();
			message.setForAdType(CMSConstants.VIDEO_REWARD_TYPE);
			message.setStatus(false);
			CMSChartBoostMessageHandler.getInstance().postNotification(message);
		}
	};
	
	public CMSChartBoostProvider() {
		super();
		// Registration lasts until unregisterReceiver is called.
		CMSChartBoostMessageHandler.getInstance().register(this);
	}
	
	@Override
	public void load(Context mContext, int forAdType) {
		super.load(mContext, forAdType);
		
		// If either option is empty, the method returns before the type is marked loaded, and no
		// caching starts.
		if (getOptionValue("90").length() == 0 || getOptionValue("91").length() == 0) {
			return;
		}

		// Configure Chartboost
		Chartboost.startWithAppId((Activity) mContext, getOptionValue("90"), getOptionValue("91"));
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate((Activity) mContext);
		Chartboost.onStart((Activity) mContext);
		Chartboost.onResume((Activity) mContext);
		
		if (forAdType == CMSConstants.INTERSTITIAL_TYPE) {
			Chartboost.cacheInterstitial("Default");
		}else if (forAdType == CMSConstants.START_INTERSTITIAL_TYPE) {
			Chartboost.cacheInterstitial("Startup");
			// Cancels an earlier timeout so it cannot report a stale result for this cache.
			if (startActionLoad != null) {
				startActionLoad.cancel();
				startActionLoad = null;
			}
			startActionLoad = new Timer();
			
			// Reports the start ad as not ready if nothing is cached before the timeout
			TimerTask startLoadTask = new TimerTask() {
				public void run() {
					if (isAlreadySubmitStatusForStartAction() == false) {
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					}
				}
			};
			
			// The timer is created after the cache request. If that request's status was already
			// applied, the flag turns the timeout into a no-op.
			if (startActionLoad != null && startLoadTask != null) {
				startActionLoad.schedule(startLoadTask, CMSConstants.CMS_START_ACTION_LOAD_TIME);
			}
		}else if (forAdType == CMSConstants.VIDEO_REWARD_TYPE) {
			Chartboost.cacheRewardedVideo("GItem Store");
		}
		
		// Marks the type loaded right after the request, before any delegate result.
		setLoadedForAdType(forAdType, true);
	}
	
	public void unregisterReceiver() {
		CMSChartBoostMessageHandler.getInstance().unregister(this);
	}
	
	@Override
	public void showStartInterstitial(Context mContext, String actionId) {
		super.showStartInterstitial(mContext, actionId);
		if (mContext != null) {
			// Runs the lifecycle calls again with the showing activity before the interstitial is
			// shown.
			Chartboost.onCreate((Activity) mContext);
			Chartboost.onStart((Activity) mContext);
			Chartboost.onResume((Activity) mContext);
			 Chartboost.showInterstitial("Startup");
		}
	}
	
	@Override
	public void showInterstitial(Context mContext, String actionId) {
		super.showInterstitial(mContext, actionId);
		if (mContext != null) {
			Chartboost.onCreate((Activity) mContext);
			Chartboost.onStart((Activity) mContext);
			Chartboost.onResume((Activity) mContext);
			 Chartboost.showInterstitial("Default");
		}
	}

	@Override
	public void receiveNotification(Object msg) {
		if (msg instanceof CMSChartBoostMessage) {
			CMSChartBoostMessage message = (CMSChartBoostMessage) msg;
			// For the start type, only the first status counts; other types accept every message,
			// so a later failure can overwrite an earlier success.
			if (message.getForAdType() == CMSConstants.START_INTERSTITIAL_TYPE) {
				if (isAlreadySubmitStatusForStartAction() == false) {
					setAlreadySubmitStatusForStartAction(true);
					setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, message.getStatus());
				}
			}else {
				setIsReadyForAdType(message.getForAdType(), message.getStatus());
			}
		}
	}

	@Override
	public void showVideoReward(Context mContext, String actionID) {
		super.showVideoReward(mContext, actionID);
		// Unlike the other show methods, this does not check the context for null before casting
		// it.
		Chartboost.onCreate((Activity) mContext);
		Chartboost.onStart((Activity) mContext);
		Chartboost.onResume((Activity) mContext);
		Chartboost.showRewardedVideo("GItem Store");
	};
}
