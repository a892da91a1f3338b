/*
 * Loads a remote ad and options configuration in the background and drives ad providers for each
 * configured action, reporting their state to the host through CMSMainInterface. resume() goes
 * through getInstance, which builds the singleton, registers it with CMSMainMessageHandler and
 * runs WorkTaskParser. On a successful parse the host gets optionsReady, the start-interstitial
 * action is loaded first, and loadAllAction runs when that action reports back or when a fallback
 * timer expires. Provider messages reach receiveNotification and become interface callbacks on the
 * UI thread. Full-screen show calls share openFullScreenAdActionId, and hiding the app UI tears
 * state down so the next resume rebuilds it.
 */
package com.lanmevan;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.helpers.CMSHelperFunctions;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSObserver;
import com.lanmevan.models.actions.CMSAction;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.models.providers.CMSAdColonyProvider;
import com.lanmevan.models.providers.CMSAdMobProvider;
import com.lanmevan.models.providers.CMSAppLovinProvider;
import com.lanmevan.models.providers.CMSChartBoostProvider;
import com.lanmevan.models.providers.CMSProvider;
import com.lanmevan.models.providers.CMSUnityAdsProvider;
import com.lanmevan.models.providers.CMSWBAdsProvider;
import com.lanmevan.models.providers.CMSWCrossPromotionForceProvider;
import com.lanmevan.models.providers.CMSWCrossPromotionProvider;
import com.lanmevan.parsers.CMSCountryParser;
import com.lanmevan.parsers.CMSGetOptionParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/*
 * This is main indah CMS class here youll find all methods that you need for integrating indah CMS in your project
 *  
 */
public class CMSMain implements CMSObserver{

	/**
	 * Shared instance read by every static method; getInstance replaces it once
	 * cmsShouldRefreshCMS is set, and WorkTaskParser drops it when a failed parse has no parser
	 * context.
	 */
	private static CMSMain mInstance = null;
	/**
	 * Holds the persisted ad-removal flag, which adsRemoved() re-reads on each call.
	 */
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor sharedEditor;
	/**
	 * Owns the actions map, app options and downloaded ad lists; most public methods do nothing
	 * until its isSuccesLoad() is true.
	 */
	private CMSGetOptionParser cmsParser;
	/**
	 * Replaced on every resume, so callbacks go to the most recently resumed host.
	 */
	private CMSMainInterface mCMSMainInterface;
	/**
	 * When true, loadProviderForAppStartAction does not load an AdMob start interstitial and marks
	 * it not ready instead.
	 */
	public static boolean loadingHidden = false;
	public static boolean hasCrossPromotion = false;
	/**
	 * When false, the web and cross-promotion providers need their ads fetched by WorkTaskGetAds
	 * before their ad lists can be set.
	 */
	public static boolean fromServer = false;
	/**
	 * Set to true by the trim-memory callback when state is torn down.
	 */
	public static boolean cmsRestarted = false;
	public static boolean unityVideoRewardIsPlaying = false;
	public static String defaultUnityZone = null;
	/**
	 * Makes loadAllAction run at most once per instance; a rebuilt instance starts with it false.
	 */
	private boolean loadAllActionStarted = false;
	/**
	 * Fallback timer started after a successful parse while not paused; null means that start was
	 * skipped, which the resume replay in getInstance checks.
	 */
	private CountDownTimer appStartCountDownTimer;
	/**
	 * Caps the missing-configuration toast at three showings, for counter values 0, 1 and 2.
	 */
	private int unknowIdentityDialogShowCounter = 0;
	/**
	 * Overwritten in the constructor; while it equals "WW" ignoring case, loading a web provider
	 * for the start action also starts WorkTaskGetCountry.
	 */
	private String simCountry = "WW";
	/**
	 * Set by the trim-memory callback; the next getInstance discards this instance and builds a
	 * new one.
	 */
	private boolean cmsShouldRefreshCMS = false;
	/**
	 * While true, a finished parse starts no provider loading, the fallback timer skips
	 * loadAllAction, and the failed-parse retry timer restarts instead of parsing.
	 */
	private boolean cmsPaused = false;
	/**
	 * Limits start interstitials to one successful show per instance; reset when the UI is hidden.
	 */
	private boolean startInterstitialShowed = false;
	/**
	 * Cached copy of the persisted flag; when true, actions whose isCanDisable() is true are not
	 * shown or loaded.
	 */
	private boolean adRemoved = false;
	
	/*
	 * Sets whether CMS data comes from the server and whether cross promotion is enabled
	 */
	public static void startCMS(boolean dataFromServer,boolean crossPromotion) {
		// Only stores the flags; the loading methods read fromServer when they run, so it must be
		// set before the first resume triggers them.
		fromServer = dataFromServer;
		hasCrossPromotion = crossPromotion;
	}
	
	/*
	 * Call when the Activity using indah CMS resumes
	 */
	public static void resume(Context mContext,CMSMainInterface mInterface) {
		// Either builds a new instance and starts parsing, or rebinds the interface and context
		// and replays ad availability after 250 ms.
		getInstance(mContext, mInterface);
		if(mInstance != null) {
			// Clearing the flag lets pending timers and later parse results start provider loading
			// again.
			mInstance.cmsPaused = false;
		}
			
	}
	
	/*
	 * Call when the Activity using indah CMS pauses
	 */
	public static void pause(Context mContext) {
		// The flag is set even before the configuration loads, but providers are paused only after
		// a successful parse.
		if(mInstance != null) {
			mInstance.cmsPaused = true;
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				 Iterator<Entry<String, CMSAction>> iterator = mInstance.cmsParser.getActions().entrySet().iterator();
					while(iterator.hasNext()) {
						Map.Entry<String,CMSAction> action = iterator.next();
						Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
				        while(iteratorProvider.hasNext() ) {
				        		Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
				        		provider.getValue().pause();
				        }
				}
			}
		}
		
	}
	
	/*
	 * indah CMS is able to return app field value from the indah CMS configuration file for a specific app
	 * This method will search for field value in Options array that is defined for specific app
	 * With this Apps Creator will be able to configure all required options for some app 
	 * This will allow developer to create "remote configuration" for some App without releasing  new version
	 * 
    @param mContext            app context
    @param idOption            id option name in CMS
    @param idField             id field name in CMS
    */
	public static String valueOfFieldForOptionID(Context mContext,String idOption,String idField) {
		// Returns null when there is no instance yet or when the parser has no such option or
		// field; the lookup runs even if the parse has not succeeded.
		String value = null;
		if(mInstance != null) {
			if(mInstance.cmsParser != null ) {
				value = mInstance.cmsParser.getFieldForAppOption(idOption, idField);
				// The error toast appears only when checkFromGooglePlay returns false.
				if(value == null && !CMSHelperFunctions.checkFromGooglePlay(mContext)) {
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresne podatke za idOption i/ili idField!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// With no instance, the context doubles as the interface and resume starts the parse;
			// this call still returns null, and later calls can succeed.
			resume(mContext, (CMSMainInterface) mContext);
		}
		return value;
	}
	
	/*
	 * This method is used for identify if the ad of some action is loaded and ready for displaying
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static boolean isADreadyForActionID(Context mContext,String actionId) {
		// Reports false until the parse succeeds and for unknown ids; readiness comes from
		// action.adTypeReady(), and the ad-removal flag is not consulted here.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					return action.adTypeReady();
				} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za Interstitial!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		
		return false;
	}
	
	/*
	 * This method is used for displaying Video Reward Advertising for specific app context by some actionID
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static boolean showVideoRewardlForActionID(Context mContext,String actionId) {
		// Returns true only when the action exists, has the video reward type, is not blocked by
		// ad removal, and its showVideoReward returns true.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					if(action.getType() == CMSConstants.VIDEO_REWARD_TYPE) {
						boolean result = false;
						// A removed-ads state still allows actions whose isCanDisable() is false.
						if(mInstance.adRemoved == false || action.isCanDisable() == false) {
							// The id is marked before showing so "show", "reward" and "close"
							// messages arriving during the show are reported for it; a failed show
							// clears the mark.
							if(mInstance.openFullScreenAdActionId == null) {
								mInstance.openFullScreenAdActionId = actionId;
								result = action.showVideoReward(mContext,actionId);
								if(result == false) {
									mInstance.openFullScreenAdActionId = null;
								}
							} else {
								// another full screen ad is marked as open; show anyway on the second attempt
								mInstance.openFullScreenAdTryCounter++;
								// Example: with a stale mark, the first call raises the counter to
								// 1 and returns false; the second raises it to 2, which is above
								// 1, so it resets to 0, takes over the mark and shows.
								if(mInstance.openFullScreenAdTryCounter > 1) {
									mInstance.openFullScreenAdTryCounter = 0;
									mInstance.openFullScreenAdActionId = actionId;
									result = action.showVideoReward(mContext,actionId);
									if(result == false) {
										mInstance.openFullScreenAdActionId = null;
									}
								}
							}
						}
						// False here also covers a blocked or refused show, without any toast.
						return result;
					} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
							Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova akcija nije tipa VIDEO_REWARD!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
					}
				}  else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za VIDEO_REWARD!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		return false;
	}
	
	/*
	 * This method is used for displaying Interstitial Advertising for specific app context by some actionID
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static boolean showInterstitialForActionID(Context mContext,String actionId) {
		// Same flow as showVideoRewardlForActionID, but for the interstitial type and
		// action.showInterstitial.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					if(action.getType() == CMSConstants.INTERSTITIAL_TYPE) {
						boolean result = false;
						if(mInstance.adRemoved == false || action.isCanDisable() == false) {
							if(mInstance.openFullScreenAdActionId == null) {
								mInstance.openFullScreenAdActionId = actionId;
								result = action.showInterstitial(mContext,actionId);
								if(result == false) {
									mInstance.openFullScreenAdActionId = null;
								}
							} else {
								// The counter is shared with video rewards, so a blocked video
								// attempt counts toward overriding the mark here.
								mInstance.openFullScreenAdTryCounter++;
								if(mInstance.openFullScreenAdTryCounter > 1) {
									mInstance.openFullScreenAdTryCounter = 0;
									mInstance.openFullScreenAdActionId = actionId;
									result = action.showInterstitial(mContext,actionId);
									if(result == false) {
										mInstance.openFullScreenAdActionId = null;
									}
								}
							}
						}
						return result;
					} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
							Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova akcija nije tipa INTERSTITIAL!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
					}
				}  else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za Interstitial!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		return false;
	}
	
	/*
	 * This method is used for displaying Start Interstitial Advertising for specific app context by some actionID
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static boolean showStartInterstitialForActionID(Context mContext,String actionId) {
		// Unlike the other full-screen calls there is no second-attempt override: an open mark or
		// an earlier successful start show makes it return false.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					if(action.getType() == CMSConstants.START_INTERSTITIAL_TYPE) {
						boolean result = false;
						if((mInstance.adRemoved == false || action.isCanDisable() == false) && mInstance.startInterstitialShowed == false && mInstance.openFullScreenAdActionId == null) {
							mInstance.openFullScreenAdActionId = actionId;
							result = action.showStartInterstitial(mContext,actionId);
							if(result == false) {
								mInstance.openFullScreenAdActionId = null;
							} else {
								// Set only on success; it then suppresses further start-ready
								// callbacks in receiveNotification.
								mInstance.startInterstitialShowed = true;
							}
						}
						return result;
					} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
							Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova akcija nije tipa START INTERSTITIAL!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
					}
				}  else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za START Interstitial!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		return false;
	}
	
	/*
	 * This method is used for displaying Native Advertising for specific app context by some actionID
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static ArrayList<CMSAd> getNativeAdsForActionID(Context mContext,String actionId) {
		// Never returns null: every unavailable case falls through to a new empty list, while the
		// available case returns what action.nativeAdds gives.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					if(action.getType() == CMSConstants.NATIVE_TYPE) {
						if(mInstance.adRemoved == false || action.isCanDisable() == false) {
							return action.nativeAdds(mContext,actionId);
						}
					} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
							Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova akcija nije tipa NATIVE!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
					}
				}  else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za NATIVE!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		return new ArrayList<CMSAd>();
	}
	
	/*
	 * This method is used for displaying Banner Advertising for specific app context by some actionID
	 * 
    @param mContext            app context
    @param actionId            id action name in CMS
    */
	public static ViewGroup bannerViewForActionID(Context mContext,String actionId) {
		// Returns null for every unavailable case, including ads removed for a disablable action.
		if(mInstance != null) {
			if(mInstance.cmsParser != null && mInstance.cmsParser.isSuccesLoad()) {
				CMSAction action = mInstance.cmsParser.getActions().get(actionId);
				if(action != null) {
					if(action.getType() == CMSConstants.BANNER_TYPE) {
						if(mInstance.adRemoved == false || action.isCanDisable() == false) {
							return action.addBanner(mContext,actionId);
						}
					} else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
							Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova akcija nije tipa BANNER!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
					}
				}  else if(!CMSHelperFunctions.checkFromGooglePlay(mContext)){
						Toast.makeText(mContext, Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Uneli ste pogresan action ID za Banner!<br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			resume(mContext, (CMSMainInterface) mContext);
		}
		return null;
	}
	
	/*
	 * Removes advertising for all actions that can be disabled
	 */
	public static void removeADS() {
		// With no instance nothing happens, so the flag is neither cached nor persisted.
		if(mInstance != null) {
			mInstance.adRemoved = true;
			// commit() writes the flag synchronously so it survives later rebuilds.
			mInstance.sharedEditor.putBoolean("com.cms.kovacnica.remads", true).commit();
			// Hosts hear only about disablable native, banner and video reward actions;
			// interstitial types get no callback here and are refused by the show methods instead.
			if(mInstance.cmsParser != null && mInstance.mCMSMainInterface != null) {
				Iterator<Entry<String, CMSAction>> iterator = mInstance.cmsParser.getActions().entrySet().iterator();
					while(iterator.hasNext()) {
						Map.Entry<String,CMSAction> action = iterator.next();
						if(action.getValue().isCanDisable() == true) {
							switch (action.getValue().getType()) {
							case CMSConstants.NATIVE_TYPE:
							{
								mInstance.mCMSMainInterface.nativeUnavaiableForActionID(action.getKey());
								break;
							}
							case CMSConstants.BANNER_TYPE:
							{
								mInstance.mCMSMainInterface.bannerUnavaibleForActionID(action.getKey());
								break;
							}
							case CMSConstants.VIDEO_REWARD_TYPE:
							{
								mInstance.mCMSMainInterface.videoRewardedUnavaiableForActionID(action.getKey());
								break;
							}
								
							default:
								break;
							}
						}
					}
				
			}
		}
	}

	/*
	 * Returns whether ads were removed, as stored in shared preferences
	 */
	public static boolean adsRemoved() {
		// Re-reads the stored flag and refreshes the cached field, so a removal committed earlier
		// applies to a rebuilt instance; with no instance it returns false.
		if(mInstance != null ) {
			mInstance.adRemoved = mInstance.sharedPref.getBoolean("com.cms.kovacnica.remads", false);
			return mInstance.adRemoved;
		} else {
			return false;
		}
	}
	
	/*
	 * Call this method when u show loading screen i.e. loading apk
	 */
	public static void loadingStarted() {
		// Lets loadProviderForAppStartAction load an AdMob start interstitial again.
		loadingHidden = false;
	}
	
	/*
	 * Call this method when u hide loading screen i.e. loading apk
	 */
	public static void loadingHidden() {
		// Only the first start-interstitial action is examined, because of the break after its
		// providers.
		loadingHidden = true;
		if(mInstance != null && mInstance.cmsParser != null) {
			Iterator<Entry<String, CMSAction>> iterator = mInstance.cmsParser.getActions().entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<String,CMSAction> action = iterator.next();
			        if(action.getValue().getType() == CMSConstants.START_INTERSTITIAL_TYPE) {
			        		Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
					        while(iteratorProvider.hasNext() ) {
					        		Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
					        		// An AdMob start interstitial already loaded and not yet
					        		// submitted is marked submitted and not ready, so it is not
					        		// shown once the loading screen is gone.
					        		if(provider.getValue() instanceof CMSAdMobProvider && provider.getValue().isLoadedForAdType(CMSConstants.START_INTERSTITIAL_TYPE) && !provider.getValue().isAlreadySubmitStatusForStartAction()) {
					        			provider.getValue().setAlreadySubmitStatusForStartAction(true);
					        			provider.getValue().setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
					        		}
					        }
					        break;
			        	}
			}
		}
	}
	
	/*
	 * Forwards messages from the ad providers to the CMSMainInterface on the UI thread
	 */
	public  void receiveNotification(Object message){
		
		// Non-CMSMainMessage objects are ignored, and messages are dropped unless the parser
		// context is an Activity, which supplies runOnUiThread.
		if( message instanceof CMSMainMessage ) 
        { 
			final CMSMainMessage mMainMessage = (CMSMainMessage)message; 
			if(mInstance != null && mInstance.mCMSMainInterface != null && mInstance.cmsParser != null && mInstance.cmsParser.getContext() != null && mInstance.cmsParser.getContext() instanceof Activity) {
				((Activity)mInstance.cmsParser.getContext()).runOnUiThread(new Runnable() {
					public void run() {
						final String actionId = mMainMessage.getForActionId();
						// A close resets the try counter, reports the marked id or "0", and clears
						// the mark so the next full-screen call can show.
						if(mMainMessage.getMessage().equalsIgnoreCase("close")) {
							openFullScreenAdTryCounter = 0;
							if(openFullScreenAdActionId != null) {
								mInstance.mCMSMainInterface.takeoverADhiddenForActionID(openFullScreenAdActionId);
								openFullScreenAdActionId = null;
							} else {
								mInstance.mCMSMainInterface.takeoverADhiddenForActionID("0");
							}
						} else if(mMainMessage.getMessage().equalsIgnoreCase("reward")) {
							// The mark is kept here; only "close" clears it.
							if(openFullScreenAdActionId != null) {
								mInstance.mCMSMainInterface.videoRewardedForActionID(openFullScreenAdActionId);
							} else {
								mInstance.mCMSMainInterface.videoRewardedForActionID("0");
							}
						} else if(mMainMessage.getMessage().equalsIgnoreCase("show")) {
							if(openFullScreenAdActionId != null) {
								mInstance.mCMSMainInterface.takeoverADdisplayedForActionID(openFullScreenAdActionId);
							} else {
								mInstance.mCMSMainInterface.takeoverADdisplayedForActionID("0");
							}
						} else if(mMainMessage.getMessage().equalsIgnoreCase("bannerReady")) {
							// Availability is forwarded only if ads are not removed or the parser
							// reports the action cannot be disabled; adsRemoved() re-reads the
							// stored flag each time.
							if(CMSMain.adsRemoved() == false || (mInstance.cmsParser != null && mInstance.cmsParser.canActionDisabled(actionId) == false))
								mInstance.mCMSMainInterface.bannerAvaiableForActionID(actionId);
						} else if(mMainMessage.getMessage().equalsIgnoreCase("bannerNotReady")) {
							// Unavailability is always forwarded, whatever the ad-removal state.
							mInstance.mCMSMainInterface.bannerUnavaibleForActionID(actionId);
						} else if(mMainMessage.getMessage().equalsIgnoreCase("vieorReady")) {
							if(CMSMain.adsRemoved() == false || (mInstance.cmsParser != null && mInstance.cmsParser.canActionDisabled(actionId) == false))
								mInstance.mCMSMainInterface.videoRewardedAvaiableForActionID(actionId);
						} else if(mMainMessage.getMessage().equalsIgnoreCase("videorUNReady")) {
							mInstance.mCMSMainInterface.videoRewardedUnavaiableForActionID(actionId);
						} else if(mMainMessage.getMessage().equalsIgnoreCase("startInterstitialReady")) {
								// After a start interstitial has shown, later ready messages are
								// not forwarded.
								if(startInterstitialShowed == false && (CMSMain.adsRemoved() == false || (mInstance.cmsParser != null && mInstance.cmsParser.canActionDisabled(actionId) == false)))
									mInstance.mCMSMainInterface.startInterstitialAvaiableForActionID(actionId);
								// The start action's outcome triggers loading of all other
								// actions; loadAllActionStarted keeps this to one run.
								if(mInstance != null && mInstance.cmsParser != null && mInstance.cmsParser.getContext() != null)
									mInstance.loadAllAction(mInstance.cmsParser.getContext());
						} else if(mMainMessage.getMessage().equalsIgnoreCase("startInterstitialUNReady")) {
							mInstance.mCMSMainInterface.startInterstitialUnavaiableForActionID(actionId);
							if(mInstance.cmsParser != null && mInstance.cmsParser.getContext() != null) {
								mInstance.loadAllAction(mInstance.cmsParser.getContext());
							}
						} else if(mMainMessage.getMessage().equalsIgnoreCase("startInterstitialProvLoad")) {
							// Loads the start action again, taking the next provider from
							// action.nextAddProvider(), unless a start interstitial already
							// showed.
							if(startInterstitialShowed == false && mInstance != null && mInstance.cmsParser != null && mInstance.cmsParser.getContext() != null) {
								mInstance.loadProviderForAppStartAction(mInstance.cmsParser.getContext());
							}
						} else if(mMainMessage.getMessage().equalsIgnoreCase("nativeADAVail")) {
							// Same ad-removal filter as the banner and video availability
							// messages.
							if(CMSMain.adsRemoved() == false || (mInstance.cmsParser != null && mInstance.cmsParser.canActionDisabled(actionId) == false))
								mInstance.mCMSMainInterface.nativeAvaiableForActionID(actionId);
						} else if(mMainMessage.getMessage().equalsIgnoreCase("nativeADunAVail")) {
							mInstance.mCMSMainInterface.nativeUnavaiableForActionID(actionId);
						}
					}
				});
			}
			
        } 
	}
	
	/**
	 * Callbacks routed through receiveNotification arrive on the UI thread; "0" stands for no
	 * specific action, such as when no action of a type exists.
	 */
	public interface CMSMainInterface {
		public void optionsReady();
		public void takeoverADhiddenForActionID(String actionID);
		public void takeoverADdisplayedForActionID(String actionID);
		public void videoRewardedForActionID(String actionID);
		public void bannerAvaiableForActionID(String actionID);
		public void bannerUnavaibleForActionID(String actionID);
		public void videoRewardedAvaiableForActionID(String actionID);
		public void videoRewardedUnavaiableForActionID(String actionID);
		public void startInterstitialAvaiableForActionID(String actionID);
		public void startInterstitialUnavaiableForActionID(String actionID);
		public void nativeAvaiableForActionID(String actionID);
		public void nativeUnavaiableForActionID(String actionID);
	}
	
	/**
	 * Called from resume and from the public methods when no instance exists.
	 */
	private static void getInstance(Context context,CMSMainInterface mInterface) {
		// After a trim, the old instance's timer is cancelled and it is unregistered so it gets no
		// more messages, then a fresh one is built below.
		if(mInstance != null && mInstance.cmsShouldRefreshCMS == true) {
			mInstance.cmsShouldRefreshCMS = false;
			if(mInstance.appStartCountDownTimer != null) {
				mInstance.appStartCountDownTimer.cancel();
				mInstance.appStartCountDownTimer = null;
			}
			CMSMainMessageHandler.getInstance().unregister(mInstance);
			mInstance = null;
		}
		if(mInstance == null) {
			mInstance = new CMSMain(context);
			mInstance.mCMSMainInterface = mInterface;
			// Registered before the parse starts so provider messages are received from the first
			// load on.
			CMSMainMessageHandler.getInstance().register(mInstance);
			mInstance.loadAllActionStarted = false;
			mInstance.cmsParser = new CMSGetOptionParser(context);
			// mInstance is already assigned, so adsRemoved() reads the stored flag rather than
			// returning false for a missing instance.
			mInstance.cmsParser.setAdRemoved(adsRemoved());
			// getOptions does its work in doInBackground, off the main thread.
			mInstance.new WorkTaskParser().execute();
		} else {
			// An existing instance keeps its loaded state; only the interface and context are
			// rebound.
			mInstance.mCMSMainInterface = mInterface;
			if(mInstance.cmsParser != null) {
				mInstance.cmsParser.setContext(context);
				// With a 250 ms duration and 250 ms interval, only onFinish does any work, after
				// 250 ms.
				new CountDownTimer(250,250) {
					public void onTick(long millisUntilFinished) {
						
					}
					
					public void onFinish() {
						// Replay is skipped when the new context is not an Activity or the
						// Activity is finishing.
						if(mInstance != null && context != null && context instanceof Activity && ((Activity)context).isFinishing() == false && mInstance.mCMSMainInterface != null) {
							// A finished parse with no fallback timer means its post-execute ran
							// while paused, so it is run again here to start loading; otherwise
							// only optionsReady is repeated.
							if(mInstance.cmsParser.isSuccesLoad()) {
								// A parse that finished while paused started no loading; it starts now.
								if(mInstance.appStartCountDownTimer == null)
									mInstance.new WorkTaskParser().onPostExecute(1);
								else
									mInstance.mCMSMainInterface.optionsReady(); 
							}
							// Ready actions are reported available; others are reported
							// unavailable only if actionLoaded() is true, so actions never tried
							// get no callback.
							Iterator<Entry<String, CMSAction>> iterator = mInstance.cmsParser.getActions().entrySet().iterator();
							while(iterator.hasNext()) {
								Map.Entry<String,CMSAction> action = iterator.next();
								if(action.getValue().adTypeReady() && (adsRemoved() == false || action.getValue().isCanDisable() == false)) {
									if(action.getValue().getType() == CMSConstants.BANNER_TYPE) {
										mInstance.mCMSMainInterface.bannerAvaiableForActionID(action.getKey());
									} else if(action.getValue().getType() == CMSConstants.NATIVE_TYPE){
										mInstance.mCMSMainInterface.nativeAvaiableForActionID(action.getKey());
									} else if(action.getValue().getType() == CMSConstants.VIDEO_REWARD_TYPE){
										mInstance.mCMSMainInterface.videoRewardedAvaiableForActionID(action.getKey());
									}
								} else {
									if(action.getValue().getType() == CMSConstants.BANNER_TYPE && action.getValue().actionLoaded()) {
										mInstance.mCMSMainInterface.bannerUnavaibleForActionID(action.getKey());
									} else if(action.getValue().getType() == CMSConstants.NATIVE_TYPE && action.getValue().actionLoaded()){
										mInstance.mCMSMainInterface.nativeUnavaiableForActionID(action.getKey());
									} else if(action.getValue().getType() == CMSConstants.VIDEO_REWARD_TYPE && action.getValue().actionLoaded()){
										mInstance.mCMSMainInterface.videoRewardedUnavaiableForActionID(action.getKey());
									}
								}
								// Providers are resumed with the new context after the callbacks.
								Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
						        while(iteratorProvider.hasNext() ) {
						        		Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
						        		if(provider.getValue() != null) {
						        			provider.getValue().resume(context);
						        		}
						        }
							}
						} 
					}
				}.start();
			}
		}
	}
	
	/**
	 * Result 1 means the parse succeeded and 0 means it failed; onPostExecute then either starts
	 * loading or schedules a retry.
	 */
	private class WorkTaskParser extends AsyncTask<Integer , Integer , Integer> {
		@Override
        protected Integer doInBackground(Integer... params) {
            cmsParser.getOptions();
            return ((cmsParser.isSuccesLoad() == true) ? 1 : 0);
        }
		
		@Override
        protected void onPostExecute(Integer result) {
            // Fires when the parser has a context but the configuration holds no actions and no
            // options.
            if(cmsParser != null && cmsParser.getContext() != null && cmsParser.getNumberOfActions() == 0 &&  cmsParser.getNumberOfAppOption() == 0 && unknowIdentityDialogShowCounter < 3) {
            		unknowIdentityDialogShowCounter++;
            		if(!CMSHelperFunctions.checkFromGooglePlay(cmsParser.getContext())) {
            			Toast.makeText(cmsParser.getContext(), Html.fromHtml("<big><b>CMS ERROR!</b></big><br /><br />Ova app ne postoji u CMS-u <br /> ili nema actions i/ili options  <br /> ili ni jedan izvor nije vratio podatke (server, kes, fajl) <br /><br />Proverite u CMS konzoli i pokusajte ponovo!"), Toast.LENGTH_LONG).show();
            		}
            }
            // getInstance also calls this directly with 1 to start loading that was skipped while
            // paused.
            if(result == 1) {
            		if(mCMSMainInterface != null) {
            			mCMSMainInterface.optionsReady();
            		}
            		// The start action loads first; the timer runs loadAllAction after
            		// CMS_LOAD_ALL_ACTION_TIME in case the start action never reports, unless
            		// loadAllAction already cancelled it.
            		if(!cmsPaused && cmsParser != null && cmsParser.getContext() != null) {
                		loadProviderForAppStartAction(cmsParser.getContext());
                		appStartCountDownTimer = new CountDownTimer(CMSConstants.CMS_LOAD_ALL_ACTION_TIME,1000) {
        					public void onTick(long millisUntilFinished) {
        						
        					}
        					
        					public void onFinish() {
        						if(!cmsPaused && cmsParser != null && cmsParser.getContext() != null) 
        							loadAllAction(cmsParser.getContext());
        					}
        				}.start();
                	}
            }  else {
            		if(cmsParser != null && cmsParser.getContext() != null) {
            			// A failed parse is retried every 3500 ms for as long as the Activity is
            			// not finishing; while paused, the timer waits another 3500 ms. When there
            			// is no parser context, the singleton is dropped instead, and the next call
            			// rebuilds it.
            			new CountDownTimer(3500,500) {
        					public void onTick(long millisUntilFinished) {
        						
        					}
        					
        					public void onFinish() {
        						// start() restarts this same timer, so a paused app keeps polling
        						// without parsing.
        						if(!cmsPaused && cmsParser.getContext() != null && cmsParser.getContext() instanceof  Activity && ((Activity)cmsParser.getContext()).isFinishing() == false)
        							new WorkTaskParser().execute();
        						else if(cmsPaused)
        							start();
        					}
        				}.start();
            		} else {
            			// The next public call or resume finds no instance and rebuilds it.
            			mInstance = null;
            		}
            }
        }
	}
	
	/**
	 * Handles only the first start-interstitial action; with none, removed or without providers,
	 * it reports unavailable and moves straight to loadAllAction.
	 */
	private void loadProviderForAppStartAction(Context mContext) {
		if(cmsParser != null) {
			boolean startActionFound = false;
		    	Iterator<Entry<String, CMSAction>> iterator = cmsParser.getActions().entrySet().iterator();
	        while(iterator.hasNext() ) {
	        	Map.Entry<String,CMSAction> action = iterator.next();
		        	if(action.getValue().getType() == CMSConstants.START_INTERSTITIAL_TYPE) {
		        		startActionFound = true;
		        		if(this.adRemoved == true && action.getValue().isCanDisable() == true) {
		        			if(mCMSMainInterface != null) {
		        				mCMSMainInterface.startInterstitialUnavaiableForActionID(action.getKey());
		        			}
		        			loadAllAction(mContext);
		        			return;
		        		}
		        		if(action.getValue().getProviders().size() == 0) {
		        			if(mCMSMainInterface != null) {
		        				mCMSMainInterface.startInterstitialUnavaiableForActionID(action.getKey());
		        			}
		        			loadAllAction(mContext);
		        			return;
		        		}
		        		// At most one provider is loaded per call; a later
		        		// "startInterstitialProvLoad" message calls this again.
		        		CMSProvider provider = action.getValue().nextAddProvider();
		        		// A provider already loaded for this type is left as is and nothing else
		        		// happens in this call.
		        		if(provider != null && (provider.isLoadedForAdType(action.getValue().getType()) == false)) {
		        			// After the loading screen is hidden, an AdMob start ad is recorded as
		        			// loaded but not ready, and the method returns without loading.
		        			if(provider instanceof CMSAdMobProvider && loadingHidden == true) {
		        				provider.setAlreadySubmitStatusForStartAction(true);
		        				provider.setLoadedForAdType(CMSConstants.START_INTERSTITIAL_TYPE,true);
		        				provider.setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
		        				return;
		        			} else {
		        				if(provider instanceof CMSWBAdsProvider || provider instanceof CMSWCrossPromotionProvider || provider instanceof CMSWCrossPromotionForceProvider) {
		        					if(simCountry.equalsIgnoreCase("WW")) {
		        						new WorkTaskGetCountry().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        					}
		        					// Without server data the force cross-promotion provider is
		        					// skipped the same way.
		        					if(fromServer == false && provider instanceof CMSWCrossPromotionForceProvider) {
		        						provider.setAlreadySubmitStatusForStartAction(true);
				        				provider.setLoadedForAdType(CMSConstants.START_INTERSTITIAL_TYPE,true);
				        				provider.setIsReadyForAdType(CMSConstants.START_INTERSTITIAL_TYPE, false);
				        				return;
		        					}
		        					// Ads are fetched first with a parameter, so WorkTaskGetAds
		        					// returns 1 and calls this method again once they arrive.
		        					if(fromServer == false && cmsParser.getAdsStatus() == false) {
		        						new WorkTaskGetAds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1);
		        						return;
		        					} else {
		        						if(provider instanceof CMSWBAdsProvider) {
			        						((CMSWBAdsProvider)provider).setAds(cmsParser.getWbAds());
			        					} else if(provider instanceof CMSWCrossPromotionProvider){
			        						((CMSWCrossPromotionProvider)provider).setAds(cmsParser.getCrossPromotionAds());
			        					} else {
			        						((CMSWCrossPromotionForceProvider)provider).setAds(cmsParser.getCrossPromotionForceAds());
			        					}
		        					}
		        				}
		        				// The load result comes back through messages handled by
		        				// receiveNotification.
		        				provider.load(mContext,action.getValue().getType());
		        			}
		        		}
		        		break;
		        }
	        }
	        if(!startActionFound) {
	    			if(mCMSMainInterface != null) {
	    				mCMSMainInterface.startInterstitialUnavaiableForActionID("0");
	    			}
	        		loadAllAction(mContext);
	    		}
		}
	}
	
	/**
	 * With no network, nothing happens and the guard stays false, so a later trigger can try
	 * again.
	 */
	private void loadAllAction(Context mContext) {
		if(mContext != null && CMSHelperFunctions.isNetworkAvailable(mContext) && !loadAllActionStarted) {
			loadAllActionStarted = true;
			// Cancelling the fallback timer keeps it from calling again after this run.
			if(appStartCountDownTimer != null) 
				appStartCountDownTimer.cancel();
			boolean bannerFound = false;
			boolean nativeFound = false;
			boolean videoFound = false;
			boolean isAdColonyConfigure = false;
			boolean isUnityAdsConfigure = false;
			boolean shouldGetAds = false;
			if(cmsParser != null && mContext != null) {
		        	Iterator<Entry<String, CMSAction>> iterator = cmsParser.getActions().entrySet().iterator();
		        while(iterator.hasNext() ) {
		        	Map.Entry<String,CMSAction> action = iterator.next();
		        	// Start interstitials are handled only by loadProviderForAppStartAction.
		        	if(action.getValue().getType() != CMSConstants.START_INTERSTITIAL_TYPE) {
		        		if(action.getValue().getType() == CMSConstants.BANNER_TYPE) {
		        			bannerFound = true;
		        		} else if(action.getValue().getType() == CMSConstants.NATIVE_TYPE) {
		        			nativeFound = true;
		        		} else if(action.getValue().getType() == CMSConstants.VIDEO_REWARD_TYPE) {
		        			videoFound = true;
		        		}
		        		// Actions with providers that are not blocked by ad removal get every
		        		// provider loaded that is not already loaded for the action type.
		        		if(action.getValue().getProviders().size() > 0 && !(this.adRemoved == true && action.getValue().isCanDisable() == true)) {
				        	Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
				        while(iteratorProvider.hasNext() ) {
				        	Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
				        	if((provider.getValue() instanceof CMSWBAdsProvider || provider.getValue() instanceof CMSWCrossPromotionProvider || provider.getValue() instanceof CMSWCrossPromotionForceProvider)) {
				        			// Web and cross-promotion providers wait for the ads download;
				        			// one fetch after the loop serves all of them.
				        			if(fromServer == false && cmsParser.getAdsStatus() ==  false) {
				        				shouldGetAds = true;
			        			} else {
			        				if(provider.getValue() instanceof CMSWBAdsProvider) {
				        				((CMSWBAdsProvider)provider.getValue()).setAds(cmsParser.getWbAds());
			        				} else if(provider.getValue() instanceof CMSWCrossPromotionProvider){
			        					((CMSWCrossPromotionProvider)provider.getValue()).setAds(cmsParser.getCrossPromotionAds());
			        				} else {
			        					((CMSWCrossPromotionForceProvider)provider.getValue()).setAds(cmsParser.getCrossPromotionForceAds());
			        				}
			        				if((provider.getValue().isLoadedForAdType(action.getValue().getType()) == false)) {
		        						provider.getValue().load(mContext,action.getValue().getType());
		        					} 
			        			}
				        	} else {
			        			if(provider.getValue().isLoadedForAdType(action.getValue().getType()) == false) {
			        				// AdColony and Unity are configured once per run with all
			        				// zones and placements, before the first such provider loads.
			        				if(provider.getValue() instanceof CMSAdColonyProvider && isAdColonyConfigure == false) {
			        					isAdColonyConfigure = true;
			        					((CMSAdColonyProvider)provider.getValue()).configureAllAdColony(mContext,cmsParser.getAllAdColonyVideoZone());
			        				} 
			        				if(provider.getValue() instanceof CMSUnityAdsProvider && isUnityAdsConfigure == false) {
			        					isUnityAdsConfigure = true;
			        					((CMSUnityAdsProvider)provider.getValue()).configureAllPlacemnet((cmsParser.getAllUnityPlacement()));
			        				}
			        				provider.getValue().load(mContext,action.getValue().getType());
			        			}
		        			} 
				        }
		        		} else {
		        			// Actions with no providers or blocked by ad removal are reported
		        			// unavailable at once.
		        			if(mCMSMainInterface != null) {
		        				if(action.getValue().getType() == CMSConstants.BANNER_TYPE) {
			        				mCMSMainInterface.bannerUnavaibleForActionID(action.getKey());
			        			} else if(action.getValue().getType() == CMSConstants.NATIVE_TYPE){
			        				mCMSMainInterface.nativeUnavaiableForActionID(action.getKey());
			        			} else if(action.getValue().getType() == CMSConstants.VIDEO_REWARD_TYPE){
			        				mCMSMainInterface.videoRewardedUnavaiableForActionID(action.getKey());
			        			}
		        			}
		        		}
		        	}
		        }
		        // Each type with no configured action is reported unavailable with id "0".
		        if(!bannerFound && mCMSMainInterface != null) {
					mCMSMainInterface.bannerUnavaibleForActionID("0");
				}
		        if(!nativeFound && mCMSMainInterface != null) {
		        		mCMSMainInterface.nativeUnavaiableForActionID("0");
		        }
		        if(!videoFound && mCMSMainInterface != null) {
		        		mCMSMainInterface.videoRewardedUnavaiableForActionID("0");
		        }
		        if(shouldGetAds) {
		        		// No parameter is passed, so a successful fetch returns 2 and loads the
		        		// web providers of all non-start actions.
		        		new WorkTaskGetAds().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        }
			}
		}
	}
	
	/**
	 * The memory callback is registered only for an Activity context, since it needs the
	 * Application.
	 */
	public CMSMain(Context context) {
		openFullScreenAdActionId = null;
		simCountry = CMSHelperFunctions.getSimCountry(context);
		this.sharedPref = context.getSharedPreferences("com.cms.kovacnica",Context.MODE_PRIVATE);
		this.sharedEditor = sharedPref.edit();
		if(context instanceof Activity) {
			final Application application = ((Activity)context).getApplication();
			application.registerComponentCallbacks(new ComponentCallbacks2() {
				public void onConfigurationChanged(Configuration newConfig) {
					
				}
				public void onLowMemory() {
					
				}
				// TRIM_MEMORY_UI_HIDDEN means the app's UI went to the background. Receivers and
				// provider state are released, and the instance is flagged so the next resume
				// builds a fresh one, which registers its own callbacks; these are removed.
				// startInterstitialShowed is reset so a start ad can show again.
				public void onTrimMemory(int level) {
					if(level == TRIM_MEMORY_UI_HIDDEN) {
						// Receivers are unregistered for the listed provider classes; every
						// provider and action is then cleared.
						if(mInstance != null && cmsParser != null) {
							Iterator<Entry<String, CMSAction>> iterator = cmsParser.getActions().entrySet().iterator();
							while(iterator.hasNext()) {
								Map.Entry<String,CMSAction> action = iterator.next();
								action.getValue().unregisterReceiver();
						        Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
						        while(iteratorProvider.hasNext() ) {
						        		Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
						        		if(provider.getValue() != null) {
						        			if(provider.getValue() instanceof CMSChartBoostProvider) {
						        				((CMSChartBoostProvider)provider.getValue()).unregisterReceiver();
						        			} else if(provider.getValue() instanceof CMSUnityAdsProvider) {
						        				((CMSUnityAdsProvider)provider.getValue()).unregisterReceiver();
						        			} else if(provider.getValue() instanceof CMSAppLovinProvider) {
						        				((CMSAppLovinProvider)provider.getValue()).unregisterReceiver();
						        			} else if(provider.getValue() instanceof CMSAdMobProvider) {
						        				((CMSAdMobProvider)provider.getValue()).unregisterReceiver();
						        			} else if(provider.getValue() instanceof CMSAdColonyProvider) {
						        				((CMSAdColonyProvider)provider.getValue()).unregisterReceiver();
						        			}
						        			provider.getValue().clear();
						        		}
						        }
						        action.getValue().clear();
							}
							cmsParser.clearAll();
						}
						// Marking the instance for refresh makes the next resume build a new one
						// that registers its own callbacks, so this one unregisters itself.
						startInterstitialShowed = false;
						cmsRestarted = true;
						cmsShouldRefreshCMS = true;
						application.unregisterComponentCallbacks(this);
					}
				}
			});
		}
	}
	
	/**
	 * Results: -1 when the parser has no context, 0 when the fetch failed, 1 on success with a
	 * parameter, 2 on success without one; for example, executeOnExecutor with 1 gives 1.
	 */
	private class WorkTaskGetAds extends AsyncTask<Integer , Integer , Integer> {
		@Override
        protected Integer doInBackground(Integer... params) {
			if(cmsParser != null && cmsParser.getContext() != null) {
				cmsParser.getAds();
				return ((cmsParser.getAdsStatus() == true) ? ((params.length > 0) ? 1 : 2) : 0);
			}
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(cmsParser != null && cmsParser.getContext() != null) {
            		// A result of 0 or -1 leaves providers unloaded, with no retry.
            		if(result == 1) {
                		loadProviderForAppStartAction(cmsParser.getContext());
                	} else if(result == 2) {
                		Iterator<Entry<String, CMSAction>> iterator = cmsParser.getActions().entrySet().iterator();
    				while(iterator.hasNext()) {
    					Map.Entry<String,CMSAction> action = iterator.next();
    					// Start actions and actions blocked by ad removal are skipped, as in
    					// loadAllAction.
    					if(action.getValue().getType() != CMSConstants.START_INTERSTITIAL_TYPE && !(adRemoved == true && action.getValue().isCanDisable() == true)) {
    						Iterator<Entry<String, CMSProvider>> iteratorProvider = action.getValue().getProviders().entrySet().iterator();
    				        while(iteratorProvider.hasNext() ) {
    				        		Map.Entry<String,CMSProvider> provider = iteratorProvider.next();
    				        		if((provider.getValue() instanceof CMSWBAdsProvider || provider.getValue() instanceof CMSWCrossPromotionProvider || provider.getValue() instanceof CMSWCrossPromotionForceProvider)) {
    				        			if(provider.getValue() instanceof CMSWBAdsProvider) {
    				        				((CMSWBAdsProvider)provider.getValue()).setAds(cmsParser.getWbAds());
    				        			} else if(provider.getValue() instanceof CMSWCrossPromotionProvider){
    				        				((CMSWCrossPromotionProvider)provider.getValue()).setAds(cmsParser.getCrossPromotionAds());
    				        			} else {
    				        				((CMSWCrossPromotionForceProvider)provider.getValue()).setAds(cmsParser.getCrossPromotionForceAds());
    				        			}
    				        			// A provider already loaded for the type is not reloaded.
    				        			if(!provider.getValue().isLoadedForAdType(action.getValue().getType())) {
    				        				provider.getValue().load(cmsParser.getContext(),action.getValue().getType());
    				        			}
    				        		}
    				     	}
    					}
    				}
                	}
            }
        }
    }
	
	/**
	 * getIpCountry runs in the background; the returned value only says whether the parser had a
	 * context.
	 */
	private class WorkTaskGetCountry extends AsyncTask<Integer , Integer , Integer> {
		CMSCountryParser mCMSCountryParser;
		@Override
        protected Integer doInBackground(Integer... params) {
			if(cmsParser != null && cmsParser.getContext() != null) {
				mCMSCountryParser= new CMSCountryParser(cmsParser.getContext());
				mCMSCountryParser.getIpCountry();
				return 1;
			}
            return 0;
        }
	}
	
	/**
	 * Counts full-screen calls refused because another ad is marked open; reset on "close" and
	 * when an override succeeds.
	 */
	private int openFullScreenAdTryCounter = 0;
	/**
	 * Action id of the full-screen ad treated as on screen; receiveNotification reports "show",
	 * "reward" and "close" for it, and null means none is marked.
	 */
	private String openFullScreenAdActionId = null;
}
