/*
 * Loads and shows Facebook Audience Network interstitial, start interstitial, banner and native
 * ads, keeping each loaded object in a field that the show methods, addBanner and nativeAd later
 * hand out. load sends each type to its own loader, and each loader needs option "120" or only
 * marks its type not ready. Readiness is reported through setIsReadyForAdType from the SDK
 * callbacks. Banner, native and start interstitial loads also arm a Timer that marks the type not
 * ready if no callback cancels it first. The interstitial has no timer and retries failed loads
 * instead.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.lanmevan.R;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.ads.CMSAdFacebook;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CMSFacebookAdsProvider extends CMSProvider
{
	private AdView adView;
	/**
	 * Cleared at the start of each native load and filled by onAdsLoaded; nativeAd returns this
	 * same list, so callers see it change.
	 */
	private ArrayList<CMSAd> mNativeAds = new ArrayList<>();
	private InterstitialAd interstitialAd;
	private InterstitialAd startInterstitialAd;
	/**
	 * Defaults to 10 and is replaced by option "143" when that is set and not "0"; a later load
	 * without the option keeps the last value.
	 */
	private int numberOfNativeAdToLoad = 10;
	/**
	 * Each timer guards one pending load: non-null means a timeout is armed, and a callback
	 * cancels and nulls it once a result arrives.
	 */
	private Timer nativeLoad;
	private Timer bannerLoad;
	private Timer startActionLoad;

	@Override
	public void load(Context mContext, int forAdType)
	{
		super.load(mContext, forAdType);

		if (forAdType == CMSConstants.INTERSTITIAL_TYPE)
		{
			loadInterstitial(mContext);
			// The type is marked loaded as soon as the request starts, whatever its outcome and
			// even when option "120" is empty.
			setLoadedForAdType(forAdType, true);
		}
		else if (forAdType == CMSConstants.START_INTERSTITIAL_TYPE)
		{
			loadStartInterstitial(mContext);
			setLoadedForAdType(forAdType, true);
		}
		else if (forAdType == CMSConstants.BANNER_TYPE)
		{
			loadBanner(mContext);
			setLoadedForAdType(forAdType, true);
		}
		else if (forAdType == CMSConstants.NATIVE_TYPE)
		{
			loadNativeAd(mContext);
			setLoadedForAdType(forAdType, true);
		}
	}

	private void loadNativeAd(Context mContext)
	{
		// With no option "120" nothing is requested and the previous ads stay in the list.
		if (getOptionValue("120").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
		}
		else if (mContext != null)
		{
			mNativeAds.clear();

			// An earlier timeout is cancelled so it cannot mark this new load not ready.
			if (nativeLoad != null)
			{
				nativeLoad.cancel();
				nativeLoad = null;
			}

			nativeLoad = new Timer();

			final TimerTask nativeTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's own thread after CMS_NATIVE_LOAD_TIME; a later
					// onAdsLoaded can still set the type ready again.
					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
				}
			};

			// For example "5" gives 5, while "abc" throws on parsing and falls back to 10.
			if (getOptionValue("143").length() != 0 && !getOptionValue("143").equalsIgnoreCase("0"))
			{
				try
				{
					numberOfNativeAdToLoad = Integer.valueOf(getOptionValue("143"));
				}
				catch (Exception e)
				{
					numberOfNativeAdToLoad = 10;
				}
			}

			final NativeAdsManager manager = new NativeAdsManager(mContext, getOptionValue("120"), numberOfNativeAdToLoad);

			manager.setListener(new NativeAdsManager.Listener()
			{
				@Override
				public void onAdsLoaded()
				{
					NativeAd mNativeAd = manager.nextNativeAd();
					ArrayList<String> adsIds = new ArrayList<>();

					// Stops at the first null, a repeated id or the count limit; with a limit of 3
					// and ads A, B, A the loop ends at the second A with two ads.
					while (mNativeAd != null && !adsIds.contains(mNativeAd.getId()) && mNativeAds.size() < numberOfNativeAdToLoad)
					{
						adsIds.add(mNativeAd.getId());

						CMSAdFacebook cmsAdFacebook = new CMSAdFacebook();
						cmsAdFacebook.setNativeAd(mNativeAd);
						mNativeAds.add(cmsAdFacebook);

						mNativeAd = manager.nextNativeAd();
					}

					if (nativeLoad != null)
					{
						nativeLoad.cancel();
						nativeLoad = null;
					}

					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
				}

				@Override
				public void onAdError(AdError adError)
				{
					if (nativeLoad != null)
					{
						nativeLoad.cancel();
						nativeLoad = null;
					}

					setIsReadyForAdType(CMSConstants.NATIVE_TYPE, false);
				}
			});

			manager.loadAds();

			// If a callback ran during loadAds and already nulled the timer, no timeout is
			// scheduled.
			if (nativeLoad != null)
			{
				if (nativeTimerTask != null)
				{
					nativeLoad.schedule(nativeTimerTask, CMSConstants.CMS_NATIVE_LOAD_TIME);
				}
			}

		}

	}

	/**
	 * The timeout, onError and onAdLoaded all check the shared submit flag, so only the first of
	 * them reports readiness. Nothing in this class clears the flag.
	 */
	private void loadStartInterstitial(Context mContext)
	{
		if (getOptionValue("120").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
		}
		else if (mContext != null)
		{
			if (startActionLoad != null)
			{
				startActionLoad.cancel();
				startActionLoad = null;
			}

			startActionLoad = new Timer();

			final TimerTask startLoadTask = new TimerTask()
			{
				@Override
				public void run()
				{
					if (!isAlreadySubmitStatusForStartAction())
					{
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					}
				}
			};

			// option "120" is passed as the placement here, as in every loader.
			startInterstitialAd = new InterstitialAd(mContext, getOptionValue("120"));

			startInterstitialAd.setAdListener(new InterstitialAdListener()
			{
				@Override
				public void onInterstitialDisplayed(Ad ad)
				{
					fullScreenADdisplayedForActionID();
				}

				@Override
				public void onInterstitialDismissed(Ad ad)
				{
					fullScreenADclosedForActionID();
				}

				@Override
				public void onError(Ad ad, AdError adError)
				{

					if (startActionLoad != null)
					{
						startActionLoad.cancel();
						startActionLoad = null;
					}

					if (!isAlreadySubmitStatusForStartAction())
					{
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					}

				}

				@Override
				public void onAdLoaded(Ad ad)
				{

					if (!isAlreadySubmitStatusForStartAction())
					{
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, true);
					}

					if (startActionLoad != null)
					{
						startActionLoad.cancel();
						startActionLoad = null;
					}

				}

				@Override
				public void onAdClicked(Ad ad)
				{
				}

				@Override
				public void onLoggingImpression(Ad ad)
				{
				}
			});

			startInterstitialAd.loadAd();

			if (startActionLoad != null)
			{
				if (startLoadTask != null)
				{
					startActionLoad.schedule(startLoadTask, CMSConstants.CMS_START_ACTION_LOAD_TIME);
				}
			}
		}
	}

	/**
	 * Unlike the other loaders, this one has no timeout: readiness changes only through the
	 * listener, which reloads after dismissal and after most errors.
	 */
	private void loadInterstitial(Context mContext)
	{
		if (getOptionValue("120").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
		}
		else if (mContext != null)
		{
			interstitialAd = new InterstitialAd(mContext, getOptionValue("120"));
			interstitialAd.setAdListener(new InterstitialAdListener()
			{
				// Belongs to this listener, so each loadInterstitial call starts counting from 0;
				// only a dismissal resets it, not a successful load.
				int numberOfFailed = 0;

				@Override
				public void onInterstitialDisplayed(Ad ad)
				{
					fullScreenADdisplayedForActionID();
				}

				@Override
				public void onInterstitialDismissed(Ad ad)
				{
					if (interstitialAd != null)
					{
						// Starts loading the next ad as soon as the shown one is dismissed.
						interstitialAd.loadAd();
					}
					numberOfFailed = 0;
					fullScreenADclosedForActionID();
				}

				@Override
				public void onError(Ad ad, AdError adError)
				{
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);

					// Code 1000 retries without counting. Other errors raise the count: at counts
					// 1 to 4 the ad is reloaded, and at 5 the test fails, so retries stop until a
					// dismissal or a new loadInterstitial.
					if ((adError != null) && (adError.getErrorCode() == 1000))
					{
						if (interstitialAd != null)
						{
							interstitialAd.loadAd();
						}

					}
					else
					{
						numberOfFailed++;

						if (numberOfFailed < 5)
						{
							if (interstitialAd != null)
							{
								interstitialAd.loadAd();
							}

						}
					}
				}

				@Override
				public void onAdLoaded(Ad ad)
				{
					setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, true);
				}

				@Override
				public void onAdClicked(Ad ad)
				{

				}

				@Override
				public void onLoggingImpression(Ad ad)
				{

				}
			});

			interstitialAd.loadAd();
		}

	}

	private void loadBanner(Context mContext)
	{
		if (getOptionValue("120").length() == 0)
		{
			setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
		}
		else if (mContext != null)
		{
			if (bannerLoad != null)
			{
				bannerLoad.cancel();
				bannerLoad = null;
			}

			bannerLoad = new Timer();

			final TimerTask bannerLoadTask = new TimerTask()
			{
				@Override
				public void run()
				{
					setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
				}
			};

			// The view of an earlier load is destroyed, so its listener changes nothing any more.
			if (adView != null)
			{
				adView.destroy();
			}

			// The isTablet resource picks the 90-high banner, otherwise the 50-high one.
			if (mContext.getResources().getBoolean(R.bool.isTablet))
			{
				adView = new AdView(mContext.getApplicationContext(), getOptionValue("120"), AdSize.BANNER_HEIGHT_90);
			}
			else
			{
				adView = new AdView(mContext.getApplicationContext(), getOptionValue("120"), AdSize.BANNER_HEIGHT_50);
			}

			adView.setAdListener(new AdListener()
			{
				@Override
				public void onError(Ad ad, AdError adError)
				{
					if (bannerLoad != null)
					{
						bannerLoad.cancel();
						bannerLoad = null;
					}

					setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
				}

				@Override
				public void onAdLoaded(Ad ad)
				{
					if (bannerLoad != null)
					{
						bannerLoad.cancel();
						bannerLoad = null;
					}

					setIsReadyForAdType(CMSConstants.BANNER_TYPE, true);
				}

				@Override
				public void onAdClicked(Ad ad)
				{
					// A click marks the banner not ready and reloads the same view; no timeout is
					// armed for this reload.
					setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
					adView.loadAd();
				}

				@Override
				public void onLoggingImpression(Ad ad)
				{

				}
			});

			adView.loadAd();

			if (bannerLoad != null)
			{
				if (bannerLoadTask != null)
				{
					bannerLoad.schedule(bannerLoadTask, CMSConstants.CMS_BANNER_LOAD_TIME);
				}
			}

		}

	}

	@Override
	public ArrayList<CMSAd> nativeAd(Context mContext, String actionId)
	{
		// Returns the field itself, which is empty while a native load is in progress.
		return mNativeAds;
	}

	@Override
	public void showInterstitial(Context mContext, String actionId)
	{
		super.showInterstitial(mContext, actionId);

		if (interstitialAd != null && interstitialAd.isAdLoaded())
		{
			// Marked not ready before showing; it becomes ready again only when the reload after
			// dismissal succeeds.
			setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE, false);
			interstitialAd.show();
		}

	}

	@Override
	public void showStartInterstitial(Context mContext, String actionId)
	{
		super.showStartInterstitial(mContext, actionId);

		if (startInterstitialAd != null && startInterstitialAd.isAdLoaded())
		{
			// Nothing reloads the start interstitial after it is shown.
			startInterstitialAd.show();
		}
	}

	@Override
	public ViewGroup addBanner(Context mContext, String actionID)
	{
		// mContext must be an Activity or the cast throws; a finishing Activity gets null and no
		// load starts.
		if (!((Activity) mContext).isFinishing())
		{
			if (adView != null)
			{
				// An Android view can have only one parent, so it is detached before the caller
				// adds it again.
				if (adView.getParent() != null)
				{
					((ViewGroup) adView.getParent()).removeView(adView);
				}

				// jezeli reklama nie jest gotowa, to ja od razu zaladuj
				if (!isReadyForAdType(CMSConstants.BANNER_TYPE))
				{
					// loadBanner replaces the field, so the return below hands out the new view,
					// not the one just detached.
					loadBanner(mContext);
				}

				return adView;
			}
			else
			{
				// wiadomosc do main messages
				setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);

				loadBanner(mContext);
			}
		}

		// After the load started above, the caller gets null and receives a banner only on a later
		// call.
		return null;
	}
}
