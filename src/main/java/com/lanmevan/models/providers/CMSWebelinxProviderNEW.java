/*
 * Serves banner, interstitial, start-interstitial and native ads from a list of ad records. It
 * downloads each chosen creative image into app-private storage and reuses that file when the
 * server reports the same content length. setAds filters the list once by the stored country; load
 * then reads per-subclass option values and calls setUpNextAd, which drops clicked ads, advances a
 * per-type rotating pointer to an ad not yet shown this session, and starts
 * WorkTaskLoadCreativeFromNet. That task fills the per-type link, file and tracking fields in the
 * background, then on the main thread either reports the type ready or retries with the next ad.
 * addBanner, showInterstitial and showStartInterstitial read those fields, while a Handler rotates
 * the banner every bannerSwitchTime ms and a Timer marks the banner not ready if no creative
 * arrives in time.
 */
package com.lanmevan.models.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.lanmevan.CMSInterstitialActivity;
import com.lanmevan.customComponents.CMSBanner;
import com.lanmevan.helpers.CMSConstants;
import com.lanmevan.models.ads.CMSAd;
import com.lanmevan.models.ads.CMSAdWebelinxAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses are told apart in load with instanceof, which picks the option keys that set the
 * banner rotation time and the native ad count; a subclass matching none of them keeps the
 * defaults.
 */
class CMSWebelinxProviderNEW extends CMSProvider {
	/**
	 * Absolute path of the app's internal files directory; openFileOutput writes creatives into
	 * that same directory, so joining this path with a cached file name gives that file's full
	 * path.
	 */
	private String cmsCacheFolderPath;
	/**
	 * The banner fields below are filled by downloadCreativeFromNetAndSetData on a background
	 * thread and read by createWebBanner on the main thread; they keep the last successful
	 * creative until the next one succeeds.
	 */
	private String cmsFileNameBanner;
	private String cmsLinkBanner;
	private String cmsCampainNameBanner;
	private String cmsCampainIdBanner;
	private String cmsCallToActionBanner;
	private String cmsTrackingPixelBanner;

	/**
	 * Interstitial fields; showInterstitial launches nothing while the link or file name is still
	 * null, which holds until the first successful download for this type.
	 */
	private String cmsFileNameInter;
	private String cmsLinkInter;
	private String cmsCampainIdInter;

	private String cmsTrackingPixelInter;

	/**
	 * Start-interstitial fields, kept apart from the interstitial ones so both kinds can be
	 * prepared at the same time.
	 */
	private String cmsFileNameSTARTInter;
	private String cmsLinkSTARTInter;
	private String cmsCampainIdSTARTInter;
	private String cmsTrackingPixelSTARTInter;

	/**
	 * Replaced by resume and addBanner and used for downloads and orientation checks, so the most
	 * recent context decides which splash orientation is fetched.
	 */
	Context mContext;
	private CMSBanner webBanner;
	private SharedPreferences.Editor sharedEditor;
	private SharedPreferences sharedPref;
	/**
	 * IDs chosen per ad type in this session; entries are only ever added, so once every ad of a
	 * type has been chosen, selection for that type keeps returning -1.
	 */
	private ArrayList<String> showedAdForBannerInThissSession = new ArrayList<String>();
	private ArrayList<String> showedAdForInterstitialInThissSession = new ArrayList<String>();
	private ArrayList<String> showedAdForSTARTInterstitialInThissSession = new ArrayList<String>();

	/**
	 * setAds stores the caller's list reference itself, so the removals made by setAds and
	 * removeClickedAdds also change that caller's list.
	 */
	private ArrayList<CMSAdWebelinxAd> mCMSAdWebelinxAd = new ArrayList<CMSAdWebelinxAd> ();

	/**
	 * Screen density, multiplied by 2 for screens over 9 inches and by 1.5 for 6 to 9 inches, then
	 * passed to CMSBanner for drawing.
	 */
	private float scale;

	/**
	 * -1 means no ad has been chosen yet, so the first candidate is index 0; the
	 * start-interstitial pointer begins at 0, so its first candidate is index 1 when there are two
	 * or more ads.
	 */
	private int adPointerForBanner = -1;
	private Handler mHandler = null;
	private Runnable mRunnable;
	/**
	 * Delay between banner rotations; load may replace it with an option value given in seconds.
	 */
	private int bannerSwitchTime = 10*1000;// miliseconds
	
	private int adPointerForInterstitial = -1;
	private int adPointerForSTARTInterstitial = 0;

	/**
	 * Number of list positions nativeAd scans, not the number of ads it returns.
	 */
	private int nativeAdsCount = 10;
	/**
	 * One-shot timeout that marks the banner not ready if no creative is ready in time; it is
	 * cancelled once a download succeeds or no ad is found.
	 */
	private Timer bannerLoad;

	/**
	 * The context must be an Activity, because the cast is used to read the display size; a plain
	 * Context throws ClassCastException.
	 */
	CMSWebelinxProviderNEW (Context mContext){
		this.mContext=mContext;
		DisplayMetrics metrics = new DisplayMetrics();
		(((Activity)this.mContext).getWindowManager().getDefaultDisplay()).getMetrics(metrics);
    	// Diagonal in inches from pixels and dpi. For example, 1080x1920 at 480 dpi gives
    	// sqrt(4852800)/480, about 4.59, so scale stays at the plain density.
    	double screenInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        scale = mContext.getResources().getDisplayMetrics().density;
        if (screenInches>9){
        	scale*=2;
        }else if (screenInches>=6){
        	scale =  (float) (scale*1.5);
    	}
		
		// One private preferences file holds the country, the clicked ad IDs and the creative
		// cache metadata used below.
		sharedPref = mContext.getSharedPreferences("com.cms.kovacnica",Context.MODE_PRIVATE);
		sharedEditor = sharedPref.edit();
		cmsCacheFolderPath = this.getFolderPath(mContext);		
	}
	/**
	 * Returns the same directory openFileOutput writes to, which is what lets cached file names be
	 * joined to it.
	 */
	private String getFolderPath(Context mContext){
		File file = new File(mContext.getFilesDir().toString());
		return file.getAbsolutePath();
	}

	public void setAds (ArrayList<CMSAdWebelinxAd> mCMSAd) {
		// Only the first non-empty list is accepted; later calls are ignored while any ad remains,
		// even if the new list differs.
		if (this.mCMSAdWebelinxAd.size()==0 && mCMSAd!= null && mCMSAd.size()>0){
			this.mCMSAdWebelinxAd=mCMSAd;
			CMSAdWebelinxAd mCmsAdWebelinxAd;
			// When no country is stored, every ad that has a location is kept, because
			// checkCountry returns true for a null country.
			String countryPom = sharedPref.getString("com.cms.kovacnica.country", null);
			int i = 0;
			// The index advances only when an ad is kept, because remove shifts the following ads
			// down one position.
			while (i<this.mCMSAdWebelinxAd.size()){
				mCmsAdWebelinxAd=this.mCMSAdWebelinxAd.get(i);
				if (checkCountry(countryPom,mCmsAdWebelinxAd.getLocation())){
					i++;
				} else {
					this.mCMSAdWebelinxAd.remove(i);
				}
			}
		}
	}
	private boolean checkCountry(String myCountry,String locations){
		// An ad without a location is always dropped, even when no country is stored.
		if (locations!=null){
			// contains checks the whole string, so WW anywhere in the locations, or a stored
			// country of WW, matches everything.
			if (locations.contains("WW") || myCountry == null || myCountry.equalsIgnoreCase("WW")){
				return true;
			}else{
				String[] separated;
				try{
					separated = locations.split(",");
				}
				catch (NullPointerException ex){
					return false;
				}
				// Entries are compared case-insensitively but not trimmed. For example, country rs
				// matches US,RS but not US, RS, since that entry is " RS".
				for (String separ:separated){
					if (separ.equalsIgnoreCase(myCountry)){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}	


	@Override
	public void load(Context mContext, int forAdType) {
		super.load(mContext, forAdType);
		if (forAdType == CMSConstants.BANNER_TYPE) {
			
			try {
				// Option values are seconds, so 15 becomes 15000 ms; an empty or 0 value keeps the
				// current time.
				if (this instanceof CMSWBAdsProvider && !getOptionValue("186").equalsIgnoreCase("") && !getOptionValue("186").equalsIgnoreCase("0")){
					bannerSwitchTime = Integer.valueOf(getOptionValue("186"))*1000;
				} else if (this instanceof CMSWCrossPromotionProvider && !getOptionValue("189").equalsIgnoreCase("") && !getOptionValue("189").equalsIgnoreCase("0")){
					bannerSwitchTime = Integer.valueOf(getOptionValue("189"))*1000;
				} else if (this instanceof CMSWCrossPromotionForceProvider && !getOptionValue("191").equalsIgnoreCase("") && !getOptionValue("191").equalsIgnoreCase("0")){
					bannerSwitchTime = Integer.valueOf(getOptionValue("191"))*1000;
				}
			} catch (NumberFormatException e){
				// A non-numeric option falls back to the default of ten seconds.
				bannerSwitchTime = 10*1000;// miliseconds
			}
			// The Handler binds to the calling thread's Looper, so banner loading must start on a
			// thread that has one, normally the main thread.
			mHandler = new Handler();
			// Reposts itself only while setUpNextAd returns true, so rotation stops the first time
			// it returns false; addBanner makes the first post.
			mRunnable = new Runnable() {
			    public void run() {
			    	if (mRunnable!=null && mHandler!=null){
				    	if (setUpNextAd(CMSConstants.BANNER_TYPE)) {			
				    		mHandler.postDelayed(mRunnable, bannerSwitchTime);
				    	}
			    	}
			    }
			};
			// Cancelling the earlier timer keeps a timeout left from a previous load from marking
			// the new banner not ready.
			if (bannerLoad!=null) {
				bannerLoad.cancel();
				bannerLoad = null;
			}
			bannerLoad = new Timer();
			// Runs on the Timer's own thread after CMS_BANNER_LOAD_TIME, unless onPostExecute or
			// setUpNextAd cancels it first.
			TimerTask bannerLoadTask = new TimerTask() {
				@Override
				public void run() {
					setIsReadyForAdType(CMSConstants.BANNER_TYPE, false);
				}
			};
			if (bannerLoad != null && bannerLoadTask != null) {
				bannerLoad.schedule(bannerLoadTask, CMSConstants.CMS_BANNER_LOAD_TIME);
			}
		} else if (forAdType == CMSConstants.NATIVE_TYPE){
			// Native count options are used as a plain count, so 5 means scanning the first five
			// ads.
			if (this instanceof CMSWBAdsProvider && !getOptionValue("183").equalsIgnoreCase("") && !getOptionValue("183").equalsIgnoreCase("0")){
				nativeAdsCount = Integer.valueOf(getOptionValue("183"));
			} else if (this instanceof CMSWCrossPromotionProvider && !getOptionValue("182").equalsIgnoreCase("") && !getOptionValue("182").equalsIgnoreCase("0")){
				nativeAdsCount = Integer.valueOf(getOptionValue("182"));
			} else if (this instanceof CMSWCrossPromotionForceProvider && !getOptionValue("184").equalsIgnoreCase("") && !getOptionValue("184").equalsIgnoreCase("0")){
				nativeAdsCount= Integer.valueOf(getOptionValue("184"));
			}
		}		
		// The loaded flag is set before selection, so it is true even when no ad of the type
		// exists.
		setLoadedForAdType(forAdType, true);
		this.setUpNextAd(forAdType);
	}
	
	@Override
	public void pause(){
		super.pause();
		// Stops banner rotation; only addBanner posts it again, so rotation resumes when the
		// banner is next requested.
		if (mHandler!=null) {	    	
			mHandler.removeCallbacks(mRunnable);
	    }
		// Detaching here lets the same view be added to a new layout later.
		if (webBanner!=null && webBanner.getParent() != null){		
			((ViewGroup) webBanner.getParent()).removeView(webBanner);
		}
	}
	
	@Override
	public void resume(Context mContext){		
		super.resume(mContext);
		// Keeps later downloads and banner clicks on the live context instead of the one that was
		// paused.
		this.mContext=mContext;
	}
	
	
	private void createWebBanner (){
		// The view is created once and afterwards cleared and redrawn, so a banner already on
		// screen shows the new creative in place.
		if (this.webBanner==null){
			this.webBanner = new CMSBanner (this.mContext,this.scale,this.cmsCampainNameBanner,this.cmsFileNameBanner,this.cmsLinkBanner,this.cmsCampainIdBanner,this.cmsCallToActionBanner);
		} else {
			this.webBanner.removeAllViews();
			this.webBanner.drawBanner(this.mContext, this.scale, this.cmsCampainNameBanner, this.cmsFileNameBanner, this.cmsLinkBanner,this.cmsCampainIdBanner,this.cmsCallToActionBanner);
		}
		// The tracking pixel is rebound each time, because it belongs to the currently selected
		// ad.
		this.webBanner.setClick(this.mContext,this.cmsTrackingPixelBanner);
	}
	
	/**
	 * Returns true when a creative download has started or the type is native, and false after
	 * reporting not ready when no ad can be shown. A start interstitial reports its status only
	 * once, guarded by isAlreadySubmitStatusForStartAction.
	 */
	private boolean setUpNextAd(final int type){
		// Clicked ads are removed first so they cannot be selected again.
		removeClickedAdds();

		if (mCMSAdWebelinxAd.size() == 0) {
			// With an empty list the banner timeout is cancelled, because not ready is reported
			// right here.
			if (type == CMSConstants.BANNER_TYPE && bannerLoad != null) {
				bannerLoad.cancel();
				bannerLoad = null;
			}
			if (type == CMSConstants.START_INTERSTITIAL_TYPE){
				if (!isAlreadySubmitStatusForStartAction()) {
					setAlreadySubmitStatusForStartAction(true);
					setIsReadyForAdType(type, false);
				}
			} else {
				setIsReadyForAdType(type, false);
			}
			return false;
		} else if (type!=CMSConstants.NATIVE_TYPE){
			int pomNextAdvert = setPointerIdForAdType(type);
			if (pomNextAdvert != -1) {
				// The chosen ad is recorded as shown before its creative downloads, so a failed
				// download still counts and the retry from onPostExecute moves on to another ad.
				if (pomNextAdvert > -1 && pomNextAdvert < mCMSAdWebelinxAd.size()) {
					// zupisi u listu pokazanih reklama u sesiji
					if (type == CMSConstants.BANNER_TYPE && !showedAdForBannerInThissSession.contains(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID())) {
						showedAdForBannerInThissSession.add(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID());
					} else if (type == CMSConstants.INTERSTITIAL_TYPE && !showedAdForInterstitialInThissSession.contains(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID())) {
						showedAdForInterstitialInThissSession.add(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID());
					} else if (type == CMSConstants.START_INTERSTITIAL_TYPE && !showedAdForSTARTInterstitialInThissSession.contains(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID())) {
						showedAdForSTARTInterstitialInThissSession.add(mCMSAdWebelinxAd.get(pomNextAdvert).getAdID());
					}
				}
				// The download runs on the shared thread pool; onPostExecute then reports
				// readiness or retries on the main thread.
				new WorkTaskLoadCreativeFromNet(pomNextAdvert,type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			} else {
				if (type == CMSConstants.START_INTERSTITIAL_TYPE){
					if (!isAlreadySubmitStatusForStartAction()) {
						setAlreadySubmitStatusForStartAction(true);
						setIsReadyForAdType(type, false);
					}
				} else {
					setIsReadyForAdType(type, false);
				}
				return false;
			}
		} else {
			// Native ads need no download, because nativeAd returns the ad records directly.
			setIsReadyForAdType(CMSConstants.NATIVE_TYPE, true);
			return true;
		}	
	}
	
	/**
	 * Advances the type's pointer to the next ad serving that type and returns it, or -1. For
	 * example, with 3 ads and a pointer of 0, the candidates are 1, 2, 0.
	 */
	private int setPointerIdForAdType(int adType){
		int pomId=0;
		boolean find=false;
		// Bounded by the list size, so each index is tried at most once per call before giving up.
		for (int i=0;i<mCMSAdWebelinxAd.size() && mCMSAdWebelinxAd.size()>0;i++){
			switch (adType){
				// The pointer wraps by modulo. For example, with 4 ads, pointer -1 gives 0 and
				// pointer 3 also gives 0.
				case CMSConstants.BANNER_TYPE: this.adPointerForBanner= ( this.adPointerForBanner+1 ) % mCMSAdWebelinxAd.size(); pomId=this.adPointerForBanner;break;
				case CMSConstants.INTERSTITIAL_TYPE: this.adPointerForInterstitial= ( this.adPointerForInterstitial+1 ) % mCMSAdWebelinxAd.size(); pomId=this.adPointerForInterstitial;break;
				case CMSConstants.START_INTERSTITIAL_TYPE: this.adPointerForSTARTInterstitial= ( this.adPointerForSTARTInterstitial+1 ) % mCMSAdWebelinxAd.size(); pomId=this.adPointerForSTARTInterstitial;break;
			}
			// Ads that do not serve this type are skipped and the search continues.
			if (pomId<mCMSAdWebelinxAd.size() && pomId>-1 && mCMSAdWebelinxAd.get(pomId).getForAdTypes().contains(adType)){
				// the first ad of this type decides; an ad already shown this session ends the search
				if ((adType!=CMSConstants.BANNER_TYPE || !showedAdForBannerInThissSession.contains(mCMSAdWebelinxAd.get(pomId).getAdID())) && (adType!=CMSConstants.INTERSTITIAL_TYPE || !showedAdForInterstitialInThissSession.contains(mCMSAdWebelinxAd.get(pomId).getAdID())) && (adType!=CMSConstants.START_INTERSTITIAL_TYPE || !showedAdForSTARTInterstitialInThissSession.contains(mCMSAdWebelinxAd.get(pomId).getAdID()))){
					find=true;
				}
				break;
			}
		}
		// Resetting to -1 makes the next search start again from index 0.
		if (!find){
			switch (adType){
				case CMSConstants.BANNER_TYPE: 
										this.adPointerForBanner=-1; break;
				case CMSConstants.INTERSTITIAL_TYPE: 
										adPointerForInterstitial=-1;
											break;
				case CMSConstants.START_INTERSTITIAL_TYPE: 
										adPointerForSTARTInterstitial=-1;
											break;
			}
		}
		// Types other than the three handled here return -1, even when an ad was found.
		switch (adType){
			case CMSConstants.BANNER_TYPE:return this.adPointerForBanner;
			case CMSConstants.INTERSTITIAL_TYPE:return this.adPointerForInterstitial;
			case CMSConstants.START_INTERSTITIAL_TYPE:return this.adPointerForSTARTInterstitial;
		}		
		return -1;
	}
	
	private void removeClickedAdds(){
		// Clicked IDs are stored separated by semicolons. For example, 12;40 removes the ads with
		// IDs 12 and 40, compared case-insensitively.
		String alladdclicks = sharedPref.getString("com.cms.kovacnica.alladdclick", "");
		if (alladdclicks.length()>0 && mCMSAdWebelinxAd.size()>0){
			String delimiter = ";";
			String [] tempalladdclicks = alladdclicks.split(delimiter);
			for (String tempalladdclick : tempalladdclicks)
			{
				// At most one ad is removed per stored ID; removal shifts the later ads, so an
				// existing pointer may now refer to a different ad.
				for (int j=0;j<mCMSAdWebelinxAd.size();j++){				
					if (tempalladdclick.equalsIgnoreCase(mCMSAdWebelinxAd.get(j).getAdID())){
						mCMSAdWebelinxAd.remove(j);
						break;
					}
				}				
			}
		}
	}
	
	private int downloadCreativeFromNetAndSetData(int adType,int pomNextAdvertToShow) {// returns 1 if the creative is ready to show, 0 otherwise
		int result =0;
		// An index beyond the list, or an ad that does not serve the type, returns 0 without any
		// network use.
		if (mCMSAdWebelinxAd.size() > pomNextAdvertToShow && mCMSAdWebelinxAd.get(pomNextAdvertToShow).getForAdTypes().contains(adType)) {

			String creativeType = "icon";
			String creativeID = "";
			try {
				String sufixForFilename = "";

				// Banners use the icon creative; both interstitial types use a splash chosen by
				// the current orientation.
				if (adType == CMSConstants.INTERSTITIAL_TYPE
					|| adType == CMSConstants.START_INTERSTITIAL_TYPE) {
					// Without a context the orientation cannot be read, so 0 is returned.
					if (mContext == null) {
						return result;
					}

					int orientation = mContext.getResources().getConfiguration()
						.orientation;
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						creativeType = "splashV";
					} else {
						creativeType = "splashH";
					}
				}
				// The cache key is ad ID plus creative type plus the creative's pointer. For
				// example, ad 77, splashV and pointer 2 give 77splashV2; keys prefixed with e. and
				// suf. hold that file's extension and suffix.
				String sharedKey = mCMSAdWebelinxAd
					.get(pomNextAdvertToShow).getAdID() + creativeType;
				String imageLink = null;
				switch (creativeType) {
					case "icon":
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForIcon().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForIcon().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForIcon());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).iconLink();
						} else {
							return result;
						}
						break;
					case "splashV":
						// Falls back to the horizontal creative when the ad has no vertical one;
						// splashH falls back the other way.
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForSplashV().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForSplashVertical().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForSplashV());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).splashVericalLink();
						} else if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForSplashH().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForSplashHorizontal().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForSplashH());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).splashHorizontalLink();
						} else {
							return result;
						}
						break;
					case "splashH":
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForSplashH().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForSplashHorizontal().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForSplashH());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).splashHorizontalLink();
						} else if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForSplashV().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForSplashVertical().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForSplashV());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).splashVericalLink();
						} else {
							return result;
						}
						break;
					case "custom1":
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForCustom1().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForCustomCreative1().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForCustom1());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).customCreative1link();
						} else {
							return result;
						}
						break;
					case "custom2":
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForCustom2().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForCustomCreative2().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForCustom2());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).customCreative2link();
						} else {
							return result;
						}
						break;
					case "gif":
						if (mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCreativesForGif().size() > 0) {
							creativeID = mCMSAdWebelinxAd.get(pomNextAdvertToShow).creativeForGif().getCreativeID();
							sufixForFilename = String.valueOf(mCMSAdWebelinxAd.get(pomNextAdvertToShow).getPointerForGif());
							imageLink = mCMSAdWebelinxAd.get(pomNextAdvertToShow).gifLink();
						} else {
							return result;
						}
						break;
				}
				// A null link leaves result at 0 and an empty link returns 0, so either way
				// onPostExecute tries the next ad.
				if (imageLink != null) {
					if (imageLink.length() == 0) {
						return result;
					}
					sharedKey += sufixForFilename;
					URL url = new URL(imageLink);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					// Timeouts of 6 s to connect and 10 s to read surface as IOException, which
					// also yields 0.
					urlConnection.setConnectTimeout(6*1000);
					urlConnection.setReadTimeout(10*1000);
					urlConnection.connect();
					if (urlConnection.getHeaderFields() != null) {
						List<String> values = urlConnection.getHeaderFields().get("content-Length");
						// A missing length header counts as 0, so with a server that never sends
						// one, every later check matches the stored 0 and reuses the first
						// download.
						String sLength = "0";
						if (values != null && !values.isEmpty()) {
							sLength = values.get(0);
							if (sLength == null) {
								sLength = "0";
							}
						}
						// On a match the response body is not read; the file name is rebuilt from
						// the stored suffix and extension, which default to 0 and .png.
						if (sharedPref.getString(sharedKey, "").equals(sLength)) {
							// same length as the cached file, reuse it
							String fileNamePom = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getAdID()
								+ creativeType + sharedPref.getString("suf." + sharedKey, "0")
								+ sharedPref.getString("e." + sharedKey, ".png");
							if (adType == CMSConstants.BANNER_TYPE) {
								cmsFileNameBanner = cmsCacheFolderPath + File.separator + fileNamePom;
							} else if (adType == CMSConstants.INTERSTITIAL_TYPE) {
								cmsFileNameInter = cmsCacheFolderPath + File.separator + fileNamePom;
							} else if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
								cmsFileNameSTARTInter = cmsCacheFolderPath + File.separator + fileNamePom;
							}
						} else {
							if (urlConnection != null && urlConnection.getContentType() != null) {
								// The extension is the text after the last slash of the content
								// type, so image/jpeg gives .jpeg; anything outside the four
								// listed types, such as image/webp, becomes .png.
								String ext = "." + urlConnection.getContentType().substring(urlConnection
									.getContentType().lastIndexOf('/') + 1, urlConnection.getContentType()
									.length());
								if (!Arrays.asList(".png", ".jpg", ".jpeg", ".gif").contains(ext.toLowerCase())) {
									ext = ".png";
								}
								String fileNamePom = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getAdID()
									+ creativeType + sufixForFilename + ext;
								if (adType == CMSConstants.BANNER_TYPE) {
									cmsFileNameBanner = cmsCacheFolderPath + File.separator + fileNamePom;
								} else if (adType == CMSConstants.INTERSTITIAL_TYPE) {
									cmsFileNameInter = cmsCacheFolderPath + File.separator + fileNamePom;
								} else if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
									cmsFileNameSTARTInter = cmsCacheFolderPath + File.separator + fileNamePom;
								}
								// openFileOutput writes with MODE_PRIVATE into the directory named
								// by cmsCacheFolderPath, replacing any older file of the same
								// name; both streams close when the block ends.
								try (FileOutputStream fileOutput = CMSWebelinxProviderNEW.this.mContext.
									openFileOutput(fileNamePom, Context.MODE_PRIVATE);
									InputStream inputStream = urlConnection.getInputStream()) {
									byte[] buffer = new byte[1024];
									int bufferLength;
									// read returns -1 at end of stream, which ends the copy.
									while ((bufferLength = inputStream.read(buffer)) > 0) {
										fileOutput.write(buffer, 0, bufferLength);
									}
								}
								// Metadata is committed only after the whole file has been
								// written; a failure while copying leaves the old entries, whose
								// length differed, so the next call downloads again.
								sharedEditor.putString("e." + sharedKey, ext);
								sharedEditor.putString("suf." + sharedKey, sufixForFilename);
								sharedEditor.putString(sharedKey, sLength);
								sharedEditor.commit();
							}
						}
						// Link, name, ID, pixel and call-to-action are set on both cache hits and
						// fresh downloads.
						if (adType == CMSConstants.BANNER_TYPE) {
							cmsLinkBanner = mCMSAdWebelinxAd.get(pomNextAdvertToShow)
								.getLinkWithParams(mContext, "banner", creativeID);
							cmsCampainNameBanner = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getName();
							cmsCampainIdBanner = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getAdID();
							cmsTrackingPixelBanner = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getTrackingPixel();
							cmsCallToActionBanner = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getCallToAction();
						} else if (adType == CMSConstants.INTERSTITIAL_TYPE) {
							cmsLinkInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow)
								.getLinkWithParams(mContext, "interstitial", creativeID);
							cmsCampainIdInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getAdID();
							cmsTrackingPixelInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getTrackingPixel();
						} else if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
							cmsLinkSTARTInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow)
								.getLinkWithParams(mContext, "startInterstitial", creativeID);
							cmsCampainIdSTARTInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getAdID();
							cmsTrackingPixelSTARTInter = mCMSAdWebelinxAd.get(pomNextAdvertToShow).getTrackingPixel();
						}

						result = 1;// creative ready
					}
				}
			} catch (MalformedURLException e) {
				// Network and URL failures, like the index and null errors below, yield 0, so
				// onPostExecute moves on to the next ad.
				e.printStackTrace();
				result = 0;
			} catch (IOException e) {
				e.printStackTrace();
				result = 0;
			} catch (IndexOutOfBoundsException e) {
				result = 0;
			} catch (NullPointerException e) {
				result = 0;
			}
		}
		return result;
	}
	
	@Override
	public ViewGroup addBanner(Context mContext,String actionID){
		// The caller's context replaces the stored one before the banner is built or redrawn with
		// it.
		this.mContext=mContext;
		this.createWebBanner();
		if (this.webBanner!=null){
			this.webBanner.setActionId(actionID);
			this.webBanner.setClick(mContext,this.cmsTrackingPixelBanner);
		}
		// Detached from any former parent so the caller can add the returned view to its own
		// layout.
		if (this.webBanner!=null && this.webBanner.getParent() != null){
			((ViewGroup)this.webBanner.getParent()).removeView(this.webBanner);
		}
		// Restarts the rotation delay from now, dropping any switch already pending.
		if (mHandler!=null) {
	        this.mHandler.removeCallbacks(mRunnable);
	        this.mHandler.postDelayed(mRunnable, bannerSwitchTime);
	    }
		return this.webBanner;
	}

	@Override
	public void showInterstitial(Context mContext,String actionID){
		super.showInterstitial(mContext,actionID);
		// Nothing is launched until a download for this type has succeeded at least once; after
		// that, the last prepared creative is shown.
		if (cmsLinkInter != null && cmsFileNameInter != null) {
			Intent dialogIntent = new Intent(mContext, CMSInterstitialActivity.class);
			dialogIntent.putExtra("cmsFileName", cmsFileNameInter);
			dialogIntent.putExtra("cmsCampainId", cmsCampainIdInter);
			dialogIntent.putExtra("cmsLink", cmsLinkInter);
			dialogIntent.putExtra("cmsActionId", actionID);
			dialogIntent.putExtra("cmsTrackingPixel",cmsTrackingPixelInter);
			mContext.startActivity(dialogIntent);		
			this.fullScreenADdisplayedForActionID();
		}
		// Readiness is cleared and the next ad is selected whether or not anything was shown.
		setIsReadyForAdType(CMSConstants.INTERSTITIAL_TYPE,false);
		setUpNextAd(CMSConstants.INTERSTITIAL_TYPE);
	}

	@Override
	public void showStartInterstitial(Context mContext,String actionID){
		super.showStartInterstitial(mContext,actionID);
		// Launches the same way as showInterstitial, but readiness is left unchanged and no next
		// ad is selected here.
		if (cmsLinkSTARTInter != null && cmsFileNameSTARTInter != null) {
			Intent dialogIntent = new Intent(mContext, CMSInterstitialActivity.class);
			dialogIntent.putExtra("cmsFileName", cmsFileNameSTARTInter);
			dialogIntent.putExtra("cmsCampainId", cmsCampainIdSTARTInter);
			dialogIntent.putExtra("cmsLink", cmsLinkSTARTInter);
			dialogIntent.putExtra("cmsActionId", actionID);
			dialogIntent.putExtra("cmsTrackingPixel",cmsTrackingPixelSTARTInter);
			mContext.startActivity(dialogIntent);
			this.fullScreenADdisplayedForActionID();
		}
	}
	@Override
	public ArrayList<CMSAd> nativeAd(Context mContext,String actionId){
		// Clicked ads are dropped before the scan, as in setUpNextAd.
		removeClickedAdds();
		int i=0;
		ArrayList<CMSAd> ads = new ArrayList<CMSAd>();
		try {
			// Only the first nativeAdsCount positions are scanned. For example, a count of 10 over
			// 15 ads, whose first ten include 4 native ones, returns 4 even if later ads are
			// native.
			while (i < nativeAdsCount && i<mCMSAdWebelinxAd.size()) {
				CMSAdWebelinxAd mCmsAdWebelinxAd = mCMSAdWebelinxAd.get(i);
				if (mCmsAdWebelinxAd.getForAdTypes().contains(CMSConstants.NATIVE_TYPE)) {
					ads.add(mCmsAdWebelinxAd);
				}
				i++;
			}
		}catch (Exception ex){
			// Any exception returns null rather than an empty list, so callers must check for
			// null.
			ads = null;
		}
		return ads;
	}

	/**
	 * Carries the chosen index and type from setUpNextAd to a background download; the results 1,
	 * 0 and -1 mean ready, try the next ad, and nothing to load.
	 */
	private class WorkTaskLoadCreativeFromNet extends AsyncTask<String, Integer, Integer> {// loads the creative of the ad at the given offset

			int currentAdIdOffset = -1;
			int adType = CMSConstants.BANNER_TYPE;

			WorkTaskLoadCreativeFromNet(int pomNextAdvertToShow,final int type) {
				currentAdIdOffset = pomNextAdvertToShow;
				adType = type;
			}

			/**
			 * Returns -1 without touching the network when no index was given.
			 */
			protected Integer doInBackground(String... param) {// if ad shoul be displayed return 1, return 0 if shuld be skiped
				if (currentAdIdOffset != -1) {
					return downloadCreativeFromNetAndSetData(adType,currentAdIdOffset);
				} else {
					return -1;
				}
			}

			protected void onPostExecute(Integer result) {
				if (result == 1) { // downloading of ad is correctly return 1
					if (adType == CMSConstants.BANNER_TYPE) {
						// Cancelling the timeout stops its task from later marking this now-ready
						// banner not ready.
						if (bannerLoad != null) {
							bannerLoad.cancel();
							bannerLoad = null;
						}
						// Redraws the banner from the fields just filled in the background.
						createWebBanner();
					}
					if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
						if (!isAlreadySubmitStatusForStartAction()) {
							setAlreadySubmitStatusForStartAction(true);
							setIsReadyForAdType(adType, true);
						}
					} else {
						setIsReadyForAdType(adType, true);
					}
				} else {
					// A failed creative retries selection; because the failed ad was already
					// recorded as shown, the retries end once selection returns -1.
					if (result == 0) {
						setUpNextAd(adType);
					} else { // result is -1 - no ad to load
						if (adType == CMSConstants.BANNER_TYPE && bannerLoad != null) {
							bannerLoad.cancel();
							bannerLoad = null;
						}
						if (adType == CMSConstants.START_INTERSTITIAL_TYPE) {
							if (!isAlreadySubmitStatusForStartAction()) {
								setAlreadySubmitStatusForStartAction(true);
								setIsReadyForAdType(adType, false);
							}
						} else {
							setIsReadyForAdType(adType, false);
						}
					}
				}
			}
		}

}
