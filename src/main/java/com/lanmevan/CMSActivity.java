/*
 * Gives ordinary activities the CMSMain lifecycle hookup. It hands itself to CMSMain.resume on
 * every resume and calls CMSMain.pause on every pause. Every CMSMainInterface callback is empty,
 * so a subclass overrides only the ad events it cares about. The class is abstract, so it is only
 * used through subclasses.
 */
package com.lanmevan;

import android.app.Activity;
import android.os.Bundle;

public abstract class CMSActivity extends Activity implements CMSMain.CMSMainInterface{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The activity is passed twice: once as the host activity and once as the CMSMainInterface
		// that receives the callbacks declared below.
		CMSMain.resume(this,this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs after super.onPause, mirroring the resume call, so CMSMain sees one pause for each
		// resume of this activity.
		CMSMain.pause(this);
	}

	/************************************************************************
	 * 							CMSMain interface							*
	 ************************************************************************/

	@Override
	public void optionsReady(){}

	/**
	 * Each callback gets the action id string of the ad slot it concerns; the default is a no-op.
	 */
	@Override
	public void bannerAvaiableForActionID(String actionId){}

	@Override
	public void startInterstitialAvaiableForActionID(String actionId){}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionId){}

	@Override
	public void bannerUnavaibleForActionID(String actionId){}
	
	@Override
	public void takeoverADhiddenForActionID(String actionId){}

	@Override
	public void takeoverADdisplayedForActionID(String actionId){}

	@Override
	public void nativeAvaiableForActionID(String actionId){}

	@Override
	public void nativeUnavaiableForActionID(String actionId){}

	@Override
	public void videoRewardedAvaiableForActionID(String actionId){}

	@Override
	public void videoRewardedForActionID(String actionId){}

	@Override
	public void videoRewardedUnavaiableForActionID(String actionId){}

}
