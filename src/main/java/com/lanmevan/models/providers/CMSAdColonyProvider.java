/*
 * Shows AdColony interstitial and rewarded video ads for the provider framework and tracks their
 * readiness through a message loop. AdColony availability changes, and a one-time status poll
 * after a restart, are posted as CMSAdColonyMessage objects to CMSAdColonyMessageHandler. This
 * instance registers with that handler in its constructor, so it receives those messages back and
 * updates readiness for every ad type recorded by load. Ad start and finish callbacks report
 * display and close, and a successful rewarded view posts a "reward" main message;
 * unregisterReceiver detaches the instance from the handler and from the AdColony listeners.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lanmevan.CMSMain;
import com.lanmevan.helpers.messages.CMSAdColonyMessageHandler;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.models.message.CMSAdColonyMessage;
import com.lanmevan.models.message.CMSMainMessage;

import java.util.ArrayList;

public class CMSAdColonyProvider extends CMSProvider 
		implements AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener, CMSObserver {

	/**
	 * Ad types whose load passed the option check; every entry gets the same ready flag when a
	 * status arrives for the zone in option "33". Calling load twice for one type adds a
	 * duplicate, which just sets the same flag again.
	 */
	ArrayList<Integer> forAdtypes = new ArrayList<Integer>();
	
	public CMSAdColonyProvider(){
		// Registered with the shared handler, so any availability message posted to it, including
		// those this instance posts, comes back through receiveNotification.
		CMSAdColonyMessageHandler.getInstance().register(this);
	}
	
	@Override
	public void load(Context mContext, int forAdType) {
		super.load(mContext, forAdType);
		// When option "32" or "33" is empty, the type is neither recorded nor marked loaded, so it
		// never receives readiness updates.
		if(getOptionValue("32").length() == 0 || getOptionValue("33").length() == 0)
			return;
		
		forAdtypes.add(forAdType);
		setLoadedForAdType(forAdType, true);
	}

	public void configureAllAdColony(Context mContext,final String[] allZones)
	{
		if(mContext == null || allZones == null)
			return;

		// The option "32" value and the full zone list go to AdColony.configure; the casts here
		// and below mean mContext must be an Activity.
		AdColony.configure((Activity)mContext, "version:1.0,store:google" ,getOptionValue("32"), allZones);
		AdColony.addV4VCListener(this);

		AdColony.addAdAvailabilityListener(this);
		
		AdColony.resume((Activity)mContext);
		
		// After a restart, the current status of each zone is read once, about one second later.
		// It is posted in the same message form as an availability change, so readiness is set
		// without waiting for an AdColony callback.
		if(CMSMain.cmsRestarted)
		{
			new CountDownTimer(1000, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					for (int i = 0; i < allZones.length; i++) {
						CMSAdColonyMessage message = new CMSAdColonyMessage();
						message.setZoneId(allZones[i]);
						message.setStatus(AdColony.statusForZone(allZones[i]).equalsIgnoreCase("active"));
						CMSAdColonyMessageHandler.getInstance().postNotification(message);
					}
				}	
			}.start();
		}

	}

	@Override
	public void pause() {
		super.pause();
		AdColony.pause();
	}

	@Override
	public void resume(Context mContext) {
		super.resume(mContext);
		AdColony.resume((Activity) mContext);
	}


	@Override
	public void showInterstitial(Context mContext, String actionId) {
		super.showInterstitial(mContext,actionId);
		
		// All three show methods make the same option check as load, so a missing option turns
		// each of them into a no-op.
		if(getOptionValue("32").length() == 0 || getOptionValue("33").length() == 0)
			return;

		if(mContext == null)
			return;

		// Any exception here is caught, and the call returns without showing; this includes a
		// ClassCastException when mContext is not an Activity.
		try {


			AdColony.resume((Activity) mContext);

			// Option "33" is used as the zone for both video and rewarded ads, the same zone that
			// receiveNotification compares against.
			AdColonyVideoAd videoAd = new AdColonyVideoAd(getOptionValue("33")).withListener(this);
			videoAd.show();


		}

		catch (Exception e)
		{ }
	}

	@Override
	public void showStartInterstitial(Context mContext, String actionId) {
		super.showStartInterstitial(mContext,actionId);

		if(getOptionValue("32").length() == 0 || getOptionValue("33").length() == 0)
			return;

		if(mContext == null)
			return;

		try {


			AdColony.resume((Activity) mContext);

			AdColonyVideoAd videoAd = new AdColonyVideoAd(getOptionValue("33")).withListener(this);
			videoAd.show();


		}

		catch (Exception e)
		{ }
	}

	@Override
	public void showVideoReward(Context mContext, String actionID) {
		super.showVideoReward(mContext,actionID);

		if(getOptionValue("32").length() == 0 || getOptionValue("33").length() == 0)
			return;

		if(mContext == null)
			return;

		try {

			AdColony.resume((Activity) mContext);
			
			AdColonyV4VCAd v4vcAd = new AdColonyV4VCAd(getOptionValue("33")).withListener(this);
			v4vcAd.show();


		}

		catch (Exception e)
		{ }
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean avail, String zone_id) {
		CMSAdColonyMessage message = new CMSAdColonyMessage();
		message.setZoneId(zone_id);
		message.setStatus(avail);
		CMSAdColonyMessageHandler.getInstance().postNotification(message);
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// The end of a show attempt is reported as the full-screen close, and its start, below, as
		// the display.
		fullScreenADclosedForActionID();
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		fullScreenADdisplayedForActionID();
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// Only a successful reward posts the "reward" message; an unsuccessful one is dropped.
		if(reward.success())
		{
			CMSMainMessage mainMessage = new CMSMainMessage();
			mainMessage.setMessage("reward");
			CMSMainMessageHandler.getInstance().postNotification(mainMessage);
		}
	}

	/**
	 * Undoes the constructor's registration and the two listeners added in configureAllAdColony.
	 */
	public void unregisterReceiver()
	{
		CMSAdColonyMessageHandler.getInstance().unregister(this);
		
		AdColony.removeAdAvailabilityListener(this);
		AdColony.removeV4VCListener(this);
	}
	@Override
	public void receiveNotification(Object msg) {
		if(msg instanceof CMSAdColonyMessage)
		{
			CMSAdColonyMessage message = (CMSAdColonyMessage)msg;
			
			// Only messages for the zone in option "33" change readiness; statuses for the other
			// configured zones are ignored. For example, an "active" status for that zone sets
			// every type in forAdtypes ready.
			if(message.getZoneId().equalsIgnoreCase(getOptionValue("33")))
			{
				for(int j=0;j<forAdtypes.size();j++)
					setIsReadyForAdType(forAdtypes.get(j), message.getStatus());
			}

		}
	}

}
