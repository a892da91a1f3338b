/*
 * Base class for ad providers that holds per-provider options, a weight, and a loaded and ready
 * status for each ad type. Subclasses override load, the show methods, addBanner and nativeAd,
 * whose defaults do nothing, return an empty layout or return null. Status changes go through
 * setIsReadyForAdType, which for every type but interstitial also posts a CMSProviderReadyMessage.
 * Full-screen events are posted to CMSMainMessageHandler as "show" and "close".
 */
package com.lanmevan.models.providers;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSProviderReadyMessageHandler;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.ads.CMSAdTypeStatus;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.models.message.CMSProviderReadyMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class CMSProvider
{
	private String providerId;
	private HashMap<String, String> options;
	/**
	 * Keyed by ad type constant. Types not added in the constructor have no entry, so queries
	 * return false and setters ignore them.
	 */
	private SparseArray<CMSAdTypeStatus> actionTypeStatus = new SparseArray<>();
	/**
	 * Shared with the Facebook start interstitial, whose timeout, error and load callbacks each
	 * report only while it is false.
	 */
	private boolean alreadySubmitStatusForStartAction = false;
	private int weight = 0;

	public CMSProvider()
	{
		options = new HashMap<>();
		actionTypeStatus.put(CMSConstants.BANNER_TYPE, new CMSAdTypeStatus(false, false));
		actionTypeStatus.put(CMSConstants.INTERSTITIAL_TYPE, new CMSAdTypeStatus(false, false));
		actionTypeStatus.put(CMSConstants.VIDEO_REWARD_TYPE, new CMSAdTypeStatus(false, false));
		actionTypeStatus.put(CMSConstants.NATIVE_TYPE, new CMSAdTypeStatus(false, false));
		actionTypeStatus.put(CMSConstants.START_INTERSTITIAL_TYPE, new CMSAdTypeStatus(false, false));
	}

	// ustaw id provydera
	public void setProviderID(String providerId)
	{
		this.providerId = providerId;
	}

	// to add banner to view
	public ViewGroup addBanner(Context mContext, String actionID)
	{
		// An empty layout gives callers a non-null view when a provider has no banner.
		return new RelativeLayout(mContext);
	}

	// return native ads array
	public ArrayList<CMSAd> nativeAd(Context mContext, String actionId)
	{
		return null;
	}

	// water fall load
	public void load(Context mContext, int forAdType)
	{
	}

	// for resume/pause
	public void pause()
	{
	}

	public void resume(Context mContext)
	{
	}

	public void showStartInterstitial(Context mContext, String actionID)
	{
	}

	public void showInterstitial(Context mContext, String actionID)
	{

	}

	public void showVideoReward(Context mContext, String actionID)
	{

	}

	public void putOption(String option, String value)
	{
		options.put(option, value);
	}

	String getOptionValue(String option)
	{
		// A missing key gives "", so callers test length() == 0 to mean the option is not set.
		return options.get(option) != null ? options.get(option) : "";
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public boolean isReadyForAdType(int forAdType)
	{
		return actionTypeStatus != null ? (actionTypeStatus.get(forAdType) != null ? actionTypeStatus.get(forAdType).isReady() : false) : false;
	}

	public void setIsReadyForAdType(int forAdType, boolean isReady)
	{
		if (actionTypeStatus != null)
		{
			if (actionTypeStatus.get(forAdType) != null)
			{
				actionTypeStatus.get(forAdType).setIsReady(isReady);

				// Interstitial readiness is stored silently. Any other type posts a message with
				// this provider's id, even when the value did not change.
				if (forAdType != CMSConstants.INTERSTITIAL_TYPE)
				{
					CMSProviderReadyMessage message = new CMSProviderReadyMessage();
					message.setProviderId(providerId);
					message.setForActionType(forAdType);

					CMSProviderReadyMessageHandler.getInstance().postNotification(message);
				}
			}
		}
	}

	public boolean isLoadedForAdType(int forAdType)
	{
		return actionTypeStatus != null ? (actionTypeStatus.get(forAdType) != null ? actionTypeStatus.get(forAdType).isLoaded() : false) : false;
	}

	public void setLoadedForAdType(int forAdType, boolean isLoaded)
	{
		if (actionTypeStatus != null)
		{
			if (actionTypeStatus.get(forAdType) != null)
			{
				actionTypeStatus.get(forAdType).setIsLoaded(isLoaded);
			}
		}
	}

	// when Full Screen add closed
	public void fullScreenADclosedForActionID()
	{
		// The Facebook and Unity providers call this from their dismissal and finish callbacks.
		CMSMainMessage mainMessage = new CMSMainMessage();
		mainMessage.setMessage("close");

		CMSMainMessageHandler.getInstance().postNotification(mainMessage);
	}

	// when Full Screen add is visible
	public void fullScreenADdisplayedForActionID()
	{
		CMSMainMessage mainMessage = new CMSMainMessage();
		mainMessage.setMessage("show");

		CMSMainMessageHandler.getInstance().postNotification(mainMessage);
	}

	public boolean isAlreadySubmitStatusForStartAction()
	{
		return alreadySubmitStatusForStartAction;
	}

	public void setAlreadySubmitStatusForStartAction(boolean alreadySubmitStatusForStartAction)
	{
		this.alreadySubmitStatusForStartAction = alreadySubmitStatusForStartAction;
	}

	public void clear()
	{
		if (actionTypeStatus != null)
		{
			// Entries are removed, not reset, so afterwards every status query returns false and
			// the setters do nothing. The provider id, weight and submit flag are kept.
			actionTypeStatus.clear();
		}

		if (options != null)
		{
			options.clear();
		}
	}
}
