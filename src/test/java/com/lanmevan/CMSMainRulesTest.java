/*
 * Checks CMSMain's public rules through the recording app screen and, for provider picking, on
 * actions built by hand. Each test starts the CMS from the bundled file or a served configuration,
 * then drives shows, pauses, resumes, resets and memory trims while watching the recorded
 * callbacks, toasts and return values.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.runFor;
import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.widget.FrameLayout;

import com.lanmevan.CMSTestSupport.RecordingActivity;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.models.actions.CMSAction;
import com.lanmevan.models.message.CMSMainMessage;
import com.lanmevan.models.providers.CMSAdMobProvider;
import com.lanmevan.models.providers.CMSProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** CMSMain's rules: remote configuration, start and full-screen ads, readiness, removed ads, pause and resume, memory trim. */
@RunWith(RobolectricTestRunner.class)
public class CMSMainRulesTest extends CMSAppTestBase {

	/**
	 * A null config means the bundled file and no server; otherwise the config is served and
	 * fetched. Cross promotion is always off.
	 */
	private void start(String config) throws Exception {
		if (config != null) {
			serve(config);
		}
		launch(config != null, false);
	}

	/**
	 * Keeps the same options source across the reset, so only what the CMS stored survives it.
	 */
	private void restart() throws Exception {
		boolean fromServer = CMSMain.fromServer;
		CMSTestSupport.resetCMS();
		launch(fromServer, false);
	}

	/**
	 * Reads and then clears the latest toast, so the next check cannot pass on an older one.
	 */
	private static void assertErrorToast() {
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("CMS ERROR"));
		ShadowToast.reset();
	}

	@Test
	public void unknownIdsGiveNullOrFalseAndTheErrorToast() throws Exception {
		start(null);
		// An unknown option id and an unknown field id both give null.
		assertNull(CMSMain.valueOfFieldForOptionID(app, "9", "1"));
		assertErrorToast();
		assertNull(CMSMain.valueOfFieldForOptionID(app, "1", "9"));
		assertErrorToast();
		assertFalse(CMSMain.showInterstitialForActionID(app, "99"));
		assertErrorToast();
		// action 2 is a banner
		assertFalse(CMSMain.showInterstitialForActionID(app, "2"));
		assertErrorToast();
		assertFalse(CMSMain.showVideoRewardlForActionID(app, "2"));
		assertErrorToast();
		assertFalse(CMSMain.showStartInterstitialForActionID(app, "2"));
		assertErrorToast();
		assertTrue(CMSMain.getNativeAdsForActionID(app, "2").isEmpty());
		assertErrorToast();
		assertNull(CMSMain.bannerViewForActionID(app, "5"));
		assertErrorToast();
		assertFalse(CMSMain.isADreadyForActionID(app, "99"));
		assertErrorToast();
	}

	@Test
	public void isADreadyBeforeAndAfterTheOptionsLoad() {
		CMSMain.startCMS(false, false);
		// Built but not set up, so no resume has started the CMS for this screen.
		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).get();
		// no instance yet: the call starts the CMS for this screen
		assertFalse(CMSMain.isADreadyForActionID(screen, "3"));
		assertFalse(CMSMain.isADreadyForActionID(screen, "3"));
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(screen, "3"));
		assertTrue(screen.saw("optionsReady"));
	}

	@Test
	public void theFireListDecidesWhichCallsShow() throws Exception {
		start("rules.xml");
		List<Integer> shown = new ArrayList<>();
		// Each call waits for readiness and, after a show, for one more hidden, so the numbers
		// count attempts; the served fire list lets only calls 2, 5, 7 and 10 show.
		for (int call = 1; call <= 10; call++) {
			waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "20"));
			if (CMSMain.showInterstitialForActionID(app, "20")) {
				shown.add(call);
				int hidden = Collections.frequency(app.calls, "hidden:20");
				waitFor("hidden", () -> Collections.frequency(app.calls, "hidden:20") > hidden);
			}
		}
		assertEquals("[2, 5, 7, 10]", shown.toString());
	}

	@Test
	public void aShowWhileAnotherFullScreenAdIsOpenGoesAheadOnTheSecondTry() throws Exception {
		start(null);
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "3"));
		waitFor("video", () -> app.saw("videoAvailable:4"));
		assertTrue(CMSMain.showInterstitialForActionID(app, "3"));
		// While the interstitial is open, the first video show is refused and the second goes
		// ahead.
		assertFalse(CMSMain.showVideoRewardlForActionID(app, "4"));
		assertTrue(CMSMain.showVideoRewardlForActionID(app, "4"));
		waitFor("both closed", () -> app.calls.stream().filter(c -> c.startsWith("hidden:")).count() == 2);
		assertTrue(app.calls.stream().anyMatch(c -> c.startsWith("rewarded:")));
		// "close" cleared the open ad: the next show goes ahead on its first try
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "3"));
		assertTrue(CMSMain.showInterstitialForActionID(app, "3"));
	}

	/**
	 * Registers a provider under its id with a weight and with readiness for type 2, the type
	 * interstitialAction sets.
	 */
	private static CMSProvider provider(CMSAction action, String id, int weight, boolean ready) {
		CMSProvider provider = new CMSProvider();
		provider.setProviderID(id);
		provider.setWeight(weight);
		provider.setIsReadyForAdType(2, ready);
		action.putProvider(id, provider);
		return provider;
	}

	private static CMSAction interstitialAction(int order) {
		CMSAction action = new CMSAction();
		action.setType(2);
		action.setOrder(order);
		return action;
	}

	@Test
	public void ordersPickProvidersByWeightWaterfallAndRoundRobin() {
		// Order 0 picks at random by weight: b, with weight 1 of 4, expects about 100 of 400 picks
		// and is accepted between 50 and 150.
		CMSAction weighted = interstitialAction(0);
		provider(weighted, "a", 3, true);
		CMSProvider light = provider(weighted, "b", 1, true);
		int lightPicks = 0;
		for (int i = 0; i < 400; i++) {
			if (weighted.nextAddProvider() == light) {
				lightPicks++;
			}
		}
		assertTrue("light picked " + lightPicks + " of 400", lightPicks > 50 && lightPicks < 150);

		// Order 1: a, not ready, is passed over for b; once a is ready it is picked.
		CMSAction waterfall = interstitialAction(1);
		CMSProvider first = provider(waterfall, "a", 3, false);
		CMSProvider second = provider(waterfall, "b", 1, true);
		assertSame(second, waterfall.nextAddProvider());
		first.setIsReadyForAdType(2, true);
		assertSame(first, waterfall.nextAddProvider());

		// Order 2 alternates between ready providers whatever their weight and skips one that is
		// not ready.
		CMSAction roundRobin = interstitialAction(2);
		CMSProvider one = provider(roundRobin, "a", 2, true);
		CMSProvider two = provider(roundRobin, "b", 1, true);
		assertSame(one, roundRobin.nextAddProvider());
		assertSame(two, roundRobin.nextAddProvider());
		assertSame(one, roundRobin.nextAddProvider());
		two.setIsReadyForAdType(2, false);
		assertSame(one, roundRobin.nextAddProvider());
	}

	@Test
	public void theStartInterstitialShowsOncePerStart() {
		CMSMain.startCMS(false, false);
		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		waitFor("start", () -> screen.saw("startAvailable:1"));
		assertTrue(CMSMain.showStartInterstitialForActionID(screen, "1"));
		waitFor("hidden", () -> screen.saw("hidden:1"));
		// Once hidden, the start ad is refused for the rest of this start.
		assertFalse(CMSMain.showStartInterstitialForActionID(screen, "1"));
	}

	@Test
	public void afterTheLoadingScreenIsHiddenAnAdMobStartAdIsNotShown() {
		// Hiding the loading screen before the start makes start action 1 report unavailable.
		CMSMain.loadingHidden();
		CMSMain.startCMS(false, false);
		RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		waitFor("start", () -> screen.saw("startUnavailable:1"));
		assertFalse(CMSMain.showStartInterstitialForActionID(screen, "1"));

		// an AdMob start ad that becomes ready once the loading screen is gone does not count
		List<String> posted = new ArrayList<>();
		// Records each message word CMSMain would receive.
		CMSMainMessageHandler.getInstance().register(msg -> posted.add(((CMSMainMessage) msg).getMessage()));
		CMSAction start = new CMSAction();
		start.setType(6);
		start.setActionID(screen, "60");
		CMSAdMobProvider adMob = new CMSAdMobProvider();
		adMob.setProviderID("606");
		start.putProvider("606", adMob);
		// A ready AdMob start provider posts only the not-ready word, since the loading screen is
		// already hidden.
		adMob.setIsReadyForAdType(6, true);
		assertEquals("[startInterstitialUNReady]", posted.toString());
		// Puts back the loading state that loadingHidden changed at the top of this test.
		CMSMain.loadingStarted();
	}

	@Test
	public void removedAdsStayRemovedButAdsThatCantBeDisabledStillShow() throws Exception {
		start("rules.xml");
		waitFor("banner", () -> app.saw("bannerAvailable:21"));
		waitFor("video", () -> app.saw("videoAvailable:22"));
		// removeADS reports unavailable for banner 21, native 23 and video 24 at once, while video
		// 22 stays available and still shows.
		CMSMain.removeADS();
		assertTrue(app.saw("bannerUnavailable:21"));
		assertTrue(app.saw("nativeUnavailable:23"));
		assertTrue(app.saw("videoUnavailable:24"));
		assertFalse(app.saw("videoUnavailable:22"));
		assertTrue(CMSMain.adsRemoved());
		assertNull(CMSMain.bannerViewForActionID(app, "21"));
		assertFalse(CMSMain.showInterstitialForActionID(app, "20"));
		assertTrue(CMSMain.showVideoRewardlForActionID(app, "22"));
		waitFor("hidden", () -> app.saw("hidden:22"));

		// The removal survives a reset: banner and native go unavailable again, video 22 stays
		// available, and interstitial 20 never becomes ready.
		restart();
		assertTrue(CMSMain.adsRemoved());
		waitFor("banner", () -> app.saw("bannerUnavailable:21"));
		waitFor("native", () -> app.saw("nativeUnavailable:23"));
		waitFor("video", () -> app.saw("videoAvailable:22"));
		assertFalse(CMSMain.isADreadyForActionID(app, "20"));
	}

	@Test
	public void pauseStopsTheProvidersAndAResumeAnnouncesTheCallbacksAgain() throws Exception {
		serve(null);
		launch(false, true);
		waitFor("house banner", () -> app.saw("bannerAvailable:6"));
		FrameLayout layout = new FrameLayout(app);
		layout.addView(CMSMain.bannerViewForActionID(app, "6"));
		// Pausing detaches the banner from its parent and stops its rotation: 6 s pass without the
		// next icon being fetched.
		controller.pause();
		assertEquals(0, layout.getChildCount());
		runFor(6000);
		assertFalse(server.requests().contains("/creatives/icon-blue.png"));

		app.calls.clear();
		// optionsReady comes again between 200 and 300 ms after the resume, followed by the
		// availability callbacks.
		controller.resume();
		runFor(200);
		assertFalse(app.saw("optionsReady"));
		runFor(100);
		assertTrue(app.saw("optionsReady"));
		assertTrue(app.saw("bannerAvailable:6"));
		assertTrue(app.saw("bannerAvailable:2"));
	}

	@Test
	public void aParseThatEndsWhilePausedLoadsTheAdsAtTheResume() {
		CMSMain.startCMS(false, false);
		app = Robolectric.buildActivity(RecordingActivity.class).create().start().get();
		// Resume and then an immediate pause, so the options parse ends while the screen is
		// paused.
		CMSMain.resume(app, app);
		CMSMain.pause(app);
		waitFor("optionsReady", () -> app.saw("optionsReady"));
		// Even 4 s after optionsReady no ads are loaded; they wait for the next resume.
		runFor(4000);
		assertFalse(app.saw("startAvailable:1"));
		CMSMain.resume(app, app);
		waitFor("start", () -> app.saw("startAvailable:1"));
		waitFor("banner", () -> app.saw("bannerAvailable:2"));
	}

	@Test
	public void trimmingMemoryClearsTheCMSAndTheNextResumeBuildsItAnew() throws Exception {
		start(null);
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "3"));
		Object callbacksController = ReflectionHelpers.getField(app.getApplication(), "mCallbacksController");
		List<?> callbacks = ReflectionHelpers.getField(callbacksController, "mComponentCallbacks");
		// Counts the component callbacks registered with the application, read from private fields
		// by reflection, to compare after the rebuild.
		int registered = callbacks.size();
		// Trimming with TRIM_MEMORY_UI_HIDDEN drops the CMS: options read null and cmsRestarted is
		// set.
		app.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertNull(CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		assertTrue(CMSMain.cmsRestarted);

		app.calls.clear();
		// A pause and resume rebuild the CMS from the bundled file, with its options and ads as
		// before.
		controller.pause().resume();
		waitFor("optionsReady", () -> app.saw("optionsReady"));
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "3"));
		waitFor("banner", () -> app.saw("bannerAvailable:2"));
		// the dropped CMS no longer listens to the application
		assertEquals(registered, callbacks.size());
	}
}
