/*
 * Serves interstitials and rewarded videos through Unity Ads, both from a single zone chosen by
 * returnVideoZoneForThisProvider. load initializes the SDK with option "151", and its ready and
 * error callbacks post CMSUnityMessage status messages on CMSUnityMessageHandler. The constructor
 * registers this provider there, and receiveNotification turns matching messages into readiness
 * for both types. The static CMSMain.unityVideoRewardIsPlaying, set by the show methods, tells the
 * finish callback whether a completed view posts a "reward" message. unregisterReceiver undoes the
 * registration.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.lanmevan.CMSMain;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.helpers.messages.CMSUnityMessageHandler;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.models.message.CMSUnityMessage;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.placement.Placement;

import java.util.ArrayList;

public class CMSUnityAdsProvider extends CMSProvider implements CMSObserver
{
	public CMSUnityAdsProvider()
	{
		CMSUnityMessageHandler.getInstance().register(this);
	}

	@Override
	public void load(Context mContext, int forAdType)
	{
		super.load(mContext, forAdType);

		if (getOptionValue("151").length() == 0)
		{
			// Without option "151" the type is marked not ready and its loaded flag is not set.
			setIsReadyForAdType(forAdType, false);
		}
		else
		{
			if (forAdType == CMSConstants.VIDEO_REWARD_TYPE || forAdType == CMSConstants.INTERSTITIAL_TYPE)
			{
				// mContext must be an Activity or the cast throws; other ad types skip
				// initialization but are still marked loaded below.
				UnityAds.initialize((Activity) mContext, getOptionValue("151"), new IUnityAdsListener()
				{
					@Override
					public void onUnityAdsReady(String s)
					{
						// The first ready callback stores the SDK's default placement in the
						// static field, which zone selection uses when option "176" is empty.
						if (CMSMain.defaultUnityZone == null)
						{
							CMSMain.defaultUnityZone = Placement.getDefaultPlacement();
						}

						CMSUnityMessage message = new CMSUnityMessage();
						message.setZoneID(s);
						message.setStatus(true);
						CMSUnityMessageHandler.getInstance().postNotification(message);

					}

					@Override
					public void onUnityAdsStart(String s)
					{
						fullScreenADdisplayedForActionID();
					}

					@Override
					public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
					{
						// The reward is posted only for a completed view started by
						// showVideoReward, because showInterstitial clears the flag. Every finish
						// state posts "close".
						if (finishState == UnityAds.FinishState.COMPLETED)
						{
							if (CMSMain.unityVideoRewardIsPlaying)
							{
								CMSMainMessage mainMessage = new CMSMainMessage();
								mainMessage.setMessage("reward");

								CMSMainMessageHandler.getInstance().postNotification(mainMessage);
							}
						}

						fullScreenADclosedForActionID();
					}

					@Override
					public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s)
					{
						CMSUnityMessage message = new CMSUnityMessage();
						message.setZoneID(s);
						message.setStatus(false);
						CMSUnityMessageHandler.getInstance().postNotification(message);
					}
				});
			}

			setLoadedForAdType(forAdType, true);
		}
	}

	public void configureAllPlacemnet(final ArrayList<String> mPlacement)
	{
		if (CMSMain.cmsRestarted)
		{
			// Runs once after about one second (1000 ms total, ticks every 500 ms are ignored),
			// and only when CMSMain.cmsRestarted is set.
			CountDownTimer timer = new CountDownTimer(1000, 500)
			{
				@Override
				public void onTick(long l)
				{
				}

				@Override
				public void onFinish()
				{
					// Reposts the SDK's current readiness for each given placement, then for the
					// default placement.
					for (int i = 0; i < mPlacement.size(); i++)
					{
						CMSUnityMessage message = new CMSUnityMessage();
						message.setZoneID(mPlacement.get(i));
						message.setStatus(UnityAds.isReady(mPlacement.get(i)));
						CMSUnityMessageHandler.getInstance().postNotification(message);
					}

					if (Placement.getDefaultPlacement() != null)
					{
						CMSUnityMessage message = new CMSUnityMessage();
						message.setZoneID(Placement.getDefaultPlacement());
						message.setStatus(UnityAds.isReady());
						CMSUnityMessageHandler.getInstance().postNotification(message);
					}
				}
			};

			timer.start();
		}

	}

	public void unregisterReceiver()
	{
		CMSUnityMessageHandler.getInstance().unregister(this);
	}

	@Override
	public void showInterstitial(Context mContext, String actionId)
	{
		super.showInterstitial(mContext, actionId);

		if (getOptionValue("151").length() != 0 && mContext != null)
		{
			try
			{
				String videoZoneID = returnVideoZoneForThisProvider();

				if (UnityAds.isReady(videoZoneID))
				{
					CMSMain.unityVideoRewardIsPlaying = false;
					UnityAds.show((Activity) mContext, videoZoneID);

				}
				else
				{
					// Posting false for the zone leads receiveNotification to mark both
					// interstitial and video reward not ready.
					CMSUnityMessage message = new CMSUnityMessage();
					message.setZoneID(returnVideoZoneForThisProvider());
					message.setStatus(false);
					CMSUnityMessageHandler.getInstance().postNotification(message);
				}
			}
			catch (Exception e)
			{
			}
		}

	}

	@Override
	public void showVideoReward(Context mContext, String actionID)
	{
		super.showVideoReward(mContext, actionID);

		if (getOptionValue("151").length() != 0 && mContext != null)
		{
			try
			{
				String videoRewardZoneID = returnVideoZoneForThisProvider();

				if (UnityAds.isReady(videoRewardZoneID))
				{
					// true here makes a completed view post a reward in onUnityAdsFinish.
					CMSMain.unityVideoRewardIsPlaying = true;
					UnityAds.show((Activity) mContext, videoRewardZoneID);

				}
				else
				{
					CMSUnityMessage message = new CMSUnityMessage();
					message.setZoneID(returnVideoZoneForThisProvider());
					message.setStatus(false);
					CMSUnityMessageHandler.getInstance().postNotification(message);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private String returnVideoZoneForThisProvider()
	{
		String videoRewardZoneID;

		// Example: with option "176" set to "video" the zone is "video". When it is empty, the
		// stored default placement is used, or "rewardedVideoZone" if none was stored yet.
		if (getOptionValue("176").length() == 0)
		{
			videoRewardZoneID = CMSMain.defaultUnityZone != null ? CMSMain.defaultUnityZone : "rewardedVideoZone";
		}
		else
		{
			videoRewardZoneID = getOptionValue("176");
		}

		return videoRewardZoneID;
	}

	@Override
	public void receiveNotification(final Object msg)
	{
		if (msg instanceof CMSUnityMessage)
		{
			CMSUnityMessage message = (CMSUnityMessage) msg;

			// The zone match ignores case, and messages for other zones are ignored. Both types
			// share one zone, so they always get the same status.
			if (returnVideoZoneForThisProvider().equalsIgnoreCase(message.getZoneID()))
			{
				setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, message.getStatus());
				setIsReadyForAdType(CMSConstants.VIDEO_REWARD_TYPE, message.getStatus());
			}

		}
	}
}
