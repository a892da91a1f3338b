/*
 * Loads and shows AdMob interstitial, start interstitial, banner and rewarded video ads, all from
 * the ad unit id in option "40", and reports readiness per ad type through setIsReadyForAdType.
 * load dispatches to one loader per type. Each loader builds its ad object and a listener, and the
 * listeners set readiness and report display and close. The start interstitial and banner loaders
 * also start a Timer that marks their type not ready if no result arrives in time. Rewarded video
 * readiness makes a round trip: its listener posts a Boolean to CMSAdMobRewardMessageHandler, and
 * this instance, registered in its constructor, receives it in receiveNotification.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSAdMobRewardMessageHandler;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.models.message.CMSMainMessage;

import java.util.Timer;
import java.util.TimerTask;

public class CMSAdMobProvider extends CMSProvider implements CMSObserver {

	/**
	 * Each is replaced by a new object whenever its loader runs; the show methods return without
	 * doing anything while they are null.
	 */
	private InterstitialAd startInterstitialAd, interstitialAd;
	private AdView adView;
	/**
	 * Set only by loadRewardVideo; while it is null, showVideoReward does nothing.
	 */
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Timeout timers for the start interstitial and banner loads. Each loader cancels the previous
	 * timer, and the listeners cancel it once a load result arrives.
	 */
	private Timer startActionLoad, bannerLoad;

	public CMSAdMobProvider(){
		CMSAdMobRewardMessageHandler.getInstance().register(this);
	}

	@Override
	public void load(Context mContext, int forAdType) {
		super.load(mContext, forAdType);

		if(forAdType == CMSConstants.INTERSTITIAL_TYPE)
		{
			//interstitial
			loadInterstitial(mContext);
		}
		else if(forAdType == CMSConstants.BANNER_TYPE)
		{
			//banner
			loadBanner(mContext);
		}
		else if(forAdType == CMSConstants.START_INTERSTITIAL_TYPE)
		{
			//start interstitial
			loadStartInterstitial(mContext);
		}
		else if(forAdType == CMSConstants.VIDEO_REWARD_TYPE)
		{
			//reward video
			loadRewardVideo(mContext);
		}

		// Every type is marked loaded, even an unknown type or one whose option "40" is empty; in
		// that case it is only left not ready.
		setLoadedForAdType(forAdType, true);

	}

	private void loadRewardVideo(Context mContext) {
		// An empty option "40" marks the type not ready without building any ad, and the other
		// three loaders do the same for their own type.
		if(getOptionValue("40").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, false);
		}
		else
		{
			final AdRequest adRequest = new AdRequest.Builder()
					.build();

			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
			mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoAdLoaded() {
					// Readiness is not set here directly. It is posted as a Boolean, which
					// receiveNotification turns into the rewarded video flag.
					CMSAdMobRewardMessageHandler.getInstance().postNotification(true);
				}

				@Override
				public void onRewardedVideoAdOpened() {
					fullScreenADdisplayedForActionID();
					
				}

				@Override
				public void onRewardedVideoStarted() {

				}

				@Override
				public void onRewardedVideoAdClosed() {
					fullScreenADclosedForActionID();
					// Reloads right after closing, with the same request, so the next rewarded
					// video can become ready. The ready flag keeps its last posted value until
					// this load reports.
					mRewardedVideoAd.loadAd(getOptionValue("40"), adRequest);
				}

				@Override
				public void onRewarded(RewardItem rewardItem) {
					// Posted on every onRewarded callback; it is the same "reward" message that
					// the AdColony provider sends.
					CMSMainMessage mainMessage = new CMSMainMessage();
					mainMessage.setMessage("reward");
					CMSMainMessageHandler.getInstance().postNotification(mainMessage);
				}

				@Override
				public void onRewardedVideoAdLeftApplication() {

				}

				@Override
				public void onRewardedVideoAdFailedToLoad(int i) {
					CMSAdMobRewardMessageHandler.getInstance().postNotification(false);
				}
			});
			
			mRewardedVideoAd.loadAd(getOptionValue("40"), adRequest);

		}	
	}

	private void loadStartInterstitial(Context mContext) {
		if(getOptionValue("40").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
		}
		else
		{
			if(mContext == null)
				return;
			
			// Cancelling the old timer keeps a timeout from an earlier call from reporting on this
			// load.
			if(startActionLoad != null)
			{
				startActionLoad.cancel();
				startActionLoad = null;
			}
			startActionLoad = new Timer();
	    	final TimerTask startLoadTask = new TimerTask() {

	    		@Override
	    		public void run() {
	    			// The isAlreadySubmitStatusForStartAction flag lets only the first of timeout,
	    			// loaded and failed report a status. For example, if the load outlasts
	    			// CMS_START_ACTION_LOAD_TIME, this task reports not ready and sets the flag,
	    			// so a later onAdLoaded leaves the type not ready.
	    			if(!isAlreadySubmitStatusForStartAction())
	    			{
	    				setAlreadySubmitStatusForStartAction(true);
	    				setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
	    			}
	    		}
	    	};
	    	
			
	    	startInterstitialAd = new InterstitialAd(mContext.getApplicationContext());
	    	startInterstitialAd.setAdUnitId(getOptionValue("40"));
	    	
	    	final AdRequest adRequest = new AdRequest.Builder()
	    	.build();

	    	startInterstitialAd.setAdListener(new AdListener() {
	    		@Override
	    		public void onAdLoaded() {
	    			super.onAdLoaded();
	    			if(!isAlreadySubmitStatusForStartAction())
	    			{
	    				setAlreadySubmitStatusForStartAction(true);
	    				setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
	    			}


	    			// Once a result has arrived, the timeout is cancelled and can no longer report
	    			// not ready.
	    			if(startActionLoad != null)
	    			{
	    				startActionLoad.cancel();
	    				startActionLoad = null;
	    			}
	    		}

	    		@Override
	    		public void onAdClosed() {
	    			
	    			// Unlike the interstitial, closing starts no new load; another start
	    			// interstitial needs another load call.
	    			fullScreenADclosedForActionID();

	    		}
	    		@Override 
	    		public void onAdOpened() {
	    			super.onAdOpened();
	    			
	    			fullScreenADdisplayedForActionID();
	    		}
	    		@Override
	    		public void onAdFailedToLoad(int errorCode) {
	    			super.onAdFailedToLoad(errorCode);
	    			
	    			if(startActionLoad != null)
	    			{
	    				startActionLoad.cancel();
	    				startActionLoad = null;
	    			}

	    			if(!isAlreadySubmitStatusForStartAction())
	    			{
	    				setAlreadySubmitStatusForStartAction(true);
	    				setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
	    			}
	    		}
	    		@Override
	    		public void onAdLeftApplication() {
	    			super.onAdLeftApplication();
	    			
	    		}
	    	});
	    	// The timeout is scheduled right after the load request, with the delay
	    	// CMS_START_ACTION_LOAD_TIME.
	    	startInterstitialAd.loadAd(adRequest);
	    	if(startActionLoad != null && startLoadTask != null)
	    		startActionLoad.schedule(startLoadTask, CMSConstants.CMS_START_ACTION_LOAD_TIME);
		}
	}

	private void loadInterstitial(Context mContext)
	{
		if(getOptionValue("40").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
		}
		else
		{
			if(mContext == null)
				return;

			interstitialAd = new InterstitialAd(mContext.getApplicationContext());
			interstitialAd.setAdUnitId(getOptionValue("40"));

			final AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.setAdListener(new AdListener() {
				// Counts failures other than code 2 for this listener. Each loadInterstitial call
				// brings a new listener, so the count starts again at zero.
				int numberOfFailed = 0;
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();


					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
				}

				@Override
				public void onAdClosed() {
					fullScreenADclosedForActionID();
					numberOfFailed = 0;
					// Reloads after each close and clears the failure count, so the next round
					// gets its full set of retries.
					interstitialAd.loadAd(adRequest);

				}
				
				@Override 
	    		public void onAdOpened() {
	    			super.onAdOpened();
	    			fullScreenADdisplayedForActionID();
	    		}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
					// Error code 2 retries at once, without counting and with no limit. Other
					// codes retry while the count stays under 5: failures one to four each reload
					// and the fifth stops, which makes one initial load plus four retries.
					if(errorCode == 2)
					{
						if(interstitialAd != null && adRequest != null)
						{
							interstitialAd.loadAd(adRequest);

						}
					}
					else
					{
						numberOfFailed++;
						if(numberOfFailed < 5)
						{
							if(interstitialAd != null && adRequest != null)
							{
								interstitialAd.loadAd(adRequest);

							}
						}
					}

				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();

				}
			});
			interstitialAd.loadAd(adRequest);

		}
	}

	private void loadBanner(Context mContext) {
		if(getOptionValue("40").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
		}
		else
		{
			if(mContext == null)
				return;

			if(bannerLoad != null)
			{
				bannerLoad.cancel();
				bannerLoad = null;
			}
			// The banner timeout only sets not ready. There is no submitted-status flag here, so
			// an onAdLoaded that arrives after the timeout still sets the banner ready.
			bannerLoad = new Timer();
	    	final TimerTask bannerLoadTask = new TimerTask() {

	    		@Override
	    		public void run() {
	    			setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
	    		}
	    	};


			// The view of an earlier load is destroyed, so its listener changes nothing any more.
			if(adView != null)
				adView.destroy();
			adView = new AdView(mContext.getApplicationContext());
			adView.setAdUnitId(getOptionValue("40"));
			adView.setAdSize(AdSize.SMART_BANNER);
			
			if(adView != null)
			{
				adView.setVisibility(View.VISIBLE);

				final AdRequest adRequest = new AdRequest.Builder()
				.build();

				// The same request is kept for onAdClosed, which reloads this view.
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

						if(bannerLoad != null)
		    			{
		    				bannerLoad.cancel();
		    				bannerLoad = null;
		    			}
						setIsReadyForAdType(CMSConstants.BANNER_TYPE, true);

					}

					@Override
					public void onAdClosed() {
						// Closing marks the banner not ready and reloads the same view; onAdLoaded
						// then sets it ready again.
						setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
						adView.loadAd(adRequest);
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						
						if(bannerLoad != null)
		    			{
		    				bannerLoad.cancel();
		    				bannerLoad = null;
		    			}
						setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);

					}
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}
				});
			}
			
			if(bannerLoad != null && bannerLoadTask != null)
	    		bannerLoad.schedule(bannerLoadTask, CMSConstants.CMS_BANNER_LOAD_TIME);
		}
	}
	
	@Override
	public ViewGroup addBanner(Context mContext, String actionID) {
		// mContext must be an Activity, and a finishing Activity gets no banner.
		if(mContext == null || ((Activity)mContext).isFinishing())
			return null;

		if(adView != null)
		{
			// A banner that is already attached is detached from its old parent and hidden. After
			// about 500 ms, the view held in adView at that moment is made visible.
			if(adView.getParent() != null)
			{
				((ViewGroup) adView.getParent()).removeView(adView);
				adView.setVisibility(View.INVISIBLE);
				new CountDownTimer(500, 250) {

					@Override
					public void onTick(long millisUntilFinished) {

					}
					
					@Override
					public void onFinish() {
						adView.setVisibility(View.VISIBLE);

					}
				}.start();
			}
			// If the banner is not ready, loadBanner destroys this view and builds a new one. The
			// view returned below is then the new, still loading one.
			if(!isReadyForAdType(CMSConstants.BANNER_TYPE))
				loadBanner(mContext);
			
			return adView;
		}
		else
		{
			// Without a view, a load starts and null is returned; a later call returns the view
			// once it has been built.
			setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
			loadBanner(mContext);
		}
		return null;
	}
	
	@Override
	public void showInterstitial(Context mContext, String actionId) {
		super.showInterstitial(mContext,actionId);
		if(interstitialAd == null)
			return;
		if(interstitialAd.isLoaded())
		{
			// Clearing readiness before show keeps the type not ready until the reload in
			// onAdClosed succeeds.
			setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
			interstitialAd.show();
		}
		else
			loadInterstitial(mContext);
	}

	@Override
	public void showStartInterstitial(Context mContext, String actionID) {
		super.showStartInterstitial(mContext, actionID);
		if(startInterstitialAd == null)
			return;
		if(startInterstitialAd.isLoaded())
		{
			// Showing changes no readiness flag and triggers no reload.
			startInterstitialAd.show();
		}
	}

	@Override
	public void showVideoReward(Context mContext, String actionID) {
		super.showVideoReward(mContext, actionID);

		if(mRewardedVideoAd == null)
			return;
		if(mRewardedVideoAd.isLoaded())
		{
			mRewardedVideoAd.show();
		}
	}

	public void unregisterReceiver()
	{
		// Only the handler registration is removed; the ad objects and their listeners stay in
		// place.
		CMSAdMobRewardMessageHandler.getInstance().unregister(this);
	}

	@Override
	public void receiveNotification(Object msg) {
		if(msg instanceof Boolean)
		{
			// Receives the Booleans posted by the rewarded video listener; messages of any other
			// type are ignored.
			setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE,(boolean)msg);
		}
	}

}
