/*
 * Drives each ad network end to end through CMSMain: start() serves one network's configuration
 * and launches the recording app screen, then each test waits for that screen's availability
 * callbacks and shows every ad type the network offers by its action ID. The helpers share one
 * action numbering across all configurations: 10 start interstitial, 11 banner, 12 interstitial,
 * 13 rewarded video, 14 native. Full-screen ads are checked by the show call's return and then by
 * the displayed and hidden callbacks. Tests differ only in which helpers they call, since not
 * every network offers every type.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.runFor;
import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.lanmevan.models.ads.CMSAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Each network provider, from its options in a configuration served by the CMS, through CMSMain. */
@RunWith(RobolectricTestRunner.class)
public class CMSNetworkProvidersTest extends CMSAppTestBase {

	/**
	 * The configuration is served before the launch, so it is already in place when the app screen
	 * starts reading its options.
	 */
	private void start(String config) throws Exception {
		serve(config);
		launch(true, false);
	}

	/**
	 * The show call must return true at once; display and hide then arrive as callbacks, so the
	 * main looper is run until each is recorded, displayed first.
	 */
	private void showFullScreen(String id, BooleanSupplier show) {
		assertTrue("show " + id, show.getAsBoolean());
		waitFor("displayed " + id, () -> app.saw("displayed:" + id));
		waitFor("hidden " + id, () -> app.saw("hidden:" + id));
	}

	private void startInterstitial() {
		// The start interstitial is ready only once the screen has recorded its availability
		// callback, so nothing is shown before then.
		waitFor("start interstitial", () -> app.saw("startAvailable:10"));
		showFullScreen("10", () -> CMSMain.showStartInterstitialForActionID(app, "10"));
	}

	private void interstitial() {
		// The recording screen gets no availability callback for a plain interstitial, so
		// readiness is polled through CMSMain instead.
		waitFor("interstitial ready", () -> CMSMain.isADreadyForActionID(app, "12"));
		showFullScreen("12", () -> CMSMain.showInterstitialForActionID(app, "12"));
	}

	private void rewardVideo() {
		waitFor("video", () -> app.saw("videoAvailable:13"));
		showFullScreen("13", () -> CMSMain.showVideoRewardlForActionID(app, "13"));
		// The reward must already be recorded by the time the hidden callback arrives, so no
		// further wait is made.
		assertTrue(app.saw("rewarded:13"));
	}

	private ArrayList<CMSAd> nativeAds(int count) {
		waitFor("native", () -> app.saw("nativeAvailable:14"));
		ArrayList<CMSAd> ads = CMSMain.getNativeAdsForActionID(app, "14");
		// The count is the network's batch size, 3 for Facebook and 2 for AppLovin here; a
		// mismatch fails before any ad is read.
		assertEquals(count, ads.size());
		return ads;
	}

	@Test
	public void adMob() throws Exception {
		start("admob.xml");
		startInterstitial();
		waitFor("banner", () -> app.saw("bannerAvailable:11"));
		ViewGroup banner = CMSMain.bannerViewForActionID(app, "11");
		// The banner view handed back is the network's own view class, which shows which provider
		// served action 11.
		assertTrue(banner instanceof com.google.android.gms.ads.AdView);
		interstitial();
		rewardVideo();
	}

	@Test
	public void facebook() throws Exception {
		start("facebook.xml");
		startInterstitial();
		waitFor("banner", () -> app.saw("bannerAvailable:11"));
		assertTrue(CMSMain.bannerViewForActionID(app, "11") instanceof com.facebook.ads.AdView);
		interstitial();
		ArrayList<CMSAd> ads = nativeAds(3);
		// Index 1 is the second ad of the batch, so its ID and icon link both carry the 2.
		assertEquals("fb-native-2", ads.get(1).getAdID());
		assertEquals("fb-native ad 2", ads.get(1).getName());
		assertEquals("Install", ads.get(1).getCallToAction());
		assertEquals("http://ads.facebook.invalid/fb-native-2/icon.png", ads.get(1).iconLink());
		View view = new View(app);
		ads.get(1).registerViewForInteraction(app, view);
		// Registering must attach a click listener to the given view, or taps would reach no ad.
		assertTrue(view.hasOnClickListeners());
	}

	@Test
	public void appLovin() throws Exception {
		start("applovin.xml");
		startInterstitial();
		interstitial();
		rewardVideo();
		ArrayList<CMSAd> ads = nativeAds(2);
		// The name is the SDK key followed by a running count, so the first native ad made by this
		// SDK instance is "ad 1".
		assertEquals("applovin-key ad 1", ads.get(0).getName());
		assertEquals("http://ads.applovin.invalid/1/icon.png", ads.get(0).iconLink());
		View view = new View(app);
		ads.get(0).registerViewForInteraction(app, view);
		// The click opens the ad's click target as an activity, which Robolectric keeps as the
		// next started activity.
		view.performClick();
		assertEquals("http://ads.applovin.invalid/1/click", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void chartboost() throws Exception {
		start("chartboost.xml");
		startInterstitial();
		interstitial();
		rewardVideo();
		// The SDK caches a displayed location again, so a later show plays once more.
		app.calls.clear();
		// A second of looper time lets the re-cache started by each display finish before the ads
		// are shown again.
		runFor(1000);
		interstitial();
		// Shown directly rather than through rewardVideo, which would first wait for a new
		// videoAvailable entry.
		showFullScreen("13", () -> CMSMain.showVideoRewardlForActionID(app, "13"));
		assertTrue(app.saw("rewarded:13"));
	}

	@Test
	public void adColony() throws Exception {
		start("adcolony.xml");
		startInterstitial();
		interstitial();
		rewardVideo();
	}

	@Test
	public void unityAds() throws Exception {
		// Only the interstitial and the rewarded video are checked for this network.
		start("unity.xml");
		interstitial();
		rewardVideo();
	}
}
