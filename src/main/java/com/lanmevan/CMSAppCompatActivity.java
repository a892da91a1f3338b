/*
 * Same CMSMain lifecycle hookup as CMSActivity, but built on the support library's
 * AppCompatActivity and not abstract. Each resume passes the activity to CMSMain as both host and
 * callback listener. Each pause calls CMSMain.pause. All ad callbacks default to doing nothing.
 */
package com.lanmevan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CMSAppCompatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same object serves as the context and as the CMSMainInterface, so callbacks land
		// back on this activity or its overrides.
		CMSMain.resume(this, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the resume call above; a subclass overriding onPause must keep calling super
		// so CMSMain is told.
		CMSMain.pause(this);
	}

	/************************************************************************
	 * 							CMSMain interface							*
	 ************************************************************************/

	@Override
	public void optionsReady(){}

	/**
	 * The callbacks are empty defaults keyed by action id; override only the ones needed.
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
