package com.lanmevan.example;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanmevan.CMSActivity;
import com.lanmevan.CMSMain;
import com.lanmevan.models.ads.CMSAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host app's part: starts the CMS with the bundled configuration and house ads, prints every
 * callback, and shows each ad as it becomes available.
 */
public class ExampleActivity extends CMSActivity {
	/** The bundled configuration's interstitial actions: a network's and the house's. */
	private final List<String> interstitials = new ArrayList<>(Arrays.asList("3", "7"));
	private LinearLayout layout;
	private boolean fullScreenOpen = false;
	private String videoAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CMSMain.startCMS(false, true);
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
	}

	private void print(String callback, String actionId) {
		System.out.println("callback " + callback + " for action " + actionId);
		showNextFullScreenAd();
	}

	/** One full-screen ad at a time: a waiting reward video, else an interstitial that is ready. */
	private void showNextFullScreenAd() {
		if (fullScreenOpen) {
			return;
		}
		if (videoAction != null) {
			fullScreenOpen = CMSMain.showVideoRewardlForActionID(this, videoAction);
			System.out.println("  showVideoRewardlForActionID(" + videoAction + ") -> " + fullScreenOpen);
			videoAction = null;
			return;
		}
		// interstitials have no availability callback: the app asks whether one is ready
		for (String actionId : interstitials) {
			if (CMSMain.isADreadyForActionID(this, actionId)) {
				interstitials.remove(actionId);
				fullScreenOpen = CMSMain.showInterstitialForActionID(this, actionId);
				System.out.println("  showInterstitialForActionID(" + actionId + ") -> " + fullScreenOpen);
				return;
			}
		}
	}

	@Override
	public void optionsReady() {
		System.out.println("callback optionsReady; field 1 of option 1 = "
				+ CMSMain.valueOfFieldForOptionID(this, "1", "1"));
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionId) {
		System.out.println("callback startInterstitialAvaiable for action " + actionId);
		fullScreenOpen = CMSMain.showStartInterstitialForActionID(this, actionId);
		System.out.println("  showStartInterstitialForActionID(" + actionId + ") -> " + fullScreenOpen);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionId) {
		print("startInterstitialUnavaiable", actionId);
	}

	@Override
	public void bannerAvaiableForActionID(String actionId) {
		print("bannerAvaiable", actionId);
		ViewGroup banner = CMSMain.bannerViewForActionID(this, actionId);
		if (banner != null && banner.getParent() == null) {
			layout.addView(banner);
			System.out.println("  added banner " + banner.getClass().getName());
		}
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId) {
		print("bannerUnavaible", actionId);
	}

	@Override
	public void videoRewardedAvaiableForActionID(String actionId) {
		videoAction = actionId;
		print("videoRewardedAvaiable", actionId);
	}

	@Override
	public void videoRewardedUnavaiableForActionID(String actionId) {
		print("videoRewardedUnavaiable", actionId);
	}

	@Override
	public void videoRewardedForActionID(String actionId) {
		print("videoRewarded", actionId);
	}

	@Override
	public void nativeAvaiableForActionID(String actionId) {
		print("nativeAvaiable", actionId);
		for (CMSAd ad : CMSMain.getNativeAdsForActionID(this, actionId)) {
			System.out.println("  native ad " + ad.getAdID() + ": " + ad.getName() + " [" + ad.getCallToAction() + "] icon " + ad.iconLink());
		}
	}

	@Override
	public void nativeUnavaiableForActionID(String actionId) {
		print("nativeUnavaiable", actionId);
	}

	@Override
	public void takeoverADdisplayedForActionID(String actionId) {
		print("takeoverADdisplayed", actionId);
	}

	@Override
	public void takeoverADhiddenForActionID(String actionId) {
		System.out.println("callback takeoverADhidden for action " + actionId);
		fullScreenOpen = false;
		// CMSMain counts the ad as open until this callback returns: the next show waits a turn
		layout.post(this::showNextFullScreenAd);
	}
}
