/*
 * Checks the rules network providers keep, in two ways: through the CMS with a served
 * configuration, and by building providers directly on a recording screen. provider() sets a
 * provider's ID and options and subscribes to the shared ready-message handler, so each readiness
 * report for that ID lands in the reports list together with the provider's readiness at that
 * moment. network() takes the device offline or back online by swapping the active network info in
 * Robolectric's ConnectivityManager shadow. The looper helpers then let loads, reloads and
 * timeouts play out.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.runFor;
import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmevan.CMSTestSupport.RecordingActivity;
import com.lanmevan.helpers.messages.CMSProviderReadyMessageHandler;
import com.lanmevan.models.message.CMSProviderReadyMessage;
import com.lanmevan.models.providers.CMSAdMobProvider;
import com.lanmevan.models.providers.CMSAppLovinProvider;
import com.lanmevan.models.providers.CMSFacebookAdsProvider;
import com.lanmevan.models.providers.CMSProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the network providers rest on: required options, failed loads, reloads, start-ad timeouts. */
@RunWith(RobolectricTestRunner.class)
public class CMSProviderRulesTest extends CMSAppTestBase {
	/** A screen for the providers that are loaded directly, without the CMS. */
	private RecordingActivity host;
	/** Readiness reports, as "providerId:type:ready". */
	private final List<String> reports = new ArrayList<>();
	/**
	 * Captured the first time network() runs, so network(true) can put back the info that
	 * network(false) replaced with null.
	 */
	private NetworkInfo connectedNetwork;

	@Before
	public void buildTheHost() {
		host = Robolectric.buildActivity(RecordingActivity.class).get();
	}

	/**
	 * Options come as key/value pairs, so ("120", "fb-banner") becomes one putOption("120",
	 * "fb-banner"); an odd count throws on the last key.
	 */
	private CMSProvider provider(CMSProvider provider, String id, String... options) {
		provider.setProviderID(id);
		for (int i = 0; i < options.length; i += 2) {
			provider.putOption(options[i], options[i + 1]);
		}
		CMSProviderReadyMessageHandler.getInstance().register(msg -> {
			CMSProviderReadyMessage message = (CMSProviderReadyMessage) msg;
			// The handler is shared by every provider, so messages for other provider IDs are
			// skipped.
			if (id.equals(message.getProviderId())) {
				// Readiness is read when the message arrives, so "fb:1:false" means the provider
				// was not ready at the moment it reported.
				reports.add(id + ":" + message.getForActionType() + ":" + provider.isReadyForAdType(message.getForActionType()));
			}
		});
		return provider;
	}

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectedNetwork == null) {
			connectedNetwork = cm.getActiveNetworkInfo();
		}
		// A null active network is how the providers see being offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? connectedNetwork : null);
	}

	@Test
	public void anEmptyRequiredOptionLeavesTheTypeUnavailable() throws Exception {
		serve("empty-options.xml");
		launch(true, false);
		waitFor("start", () -> app.saw("startUnavailable:10"));
		waitFor("banner", () -> app.saw("bannerUnavailable:11"));
		waitFor("video", () -> app.saw("videoUnavailable:13"));
		waitFor("native", () -> app.saw("nativeUnavailable:14"));
		// Action 12 has no unavailable callback on the recording screen, so its state is asked of
		// CMSMain directly.
		assertFalse(CMSMain.isADreadyForActionID(app, "12"));
	}

	@Test
	public void aLoadWithNoNetworkReportsTheTypeUnavailable() {
		CMSProvider facebook = provider(new CMSFacebookAdsProvider(), "fb", "120", "fb-banner");
		CMSProvider appLovin = provider(new CMSAppLovinProvider(), "al", "205", "key");
		network(false);
		facebook.load(host, 1);
		appLovin.load(host, 4);
		waitFor("reports", () -> reports.contains("fb:1:false") && reports.contains("al:4:false"));
		// The failed load still counts as loaded, even though the provider reported the type as
		// not ready.
		assertTrue(facebook.isLoadedForAdType(1));
	}

	@Test
	public void anInterstitialThatFailedForWantOfNetworkReloadsUntilItArrives() {
		CMSProvider adMob = provider(new CMSAdMobProvider(), "am", "40", "unit");
		CMSProvider facebook = provider(new CMSFacebookAdsProvider(), "fb", "120", "fb-interstitial");
		network(false);
		adMob.load(host, 2);
		facebook.load(host, 2);
		runFor(500);
		// Half a second offline must leave both interstitials unready.
		assertFalse(adMob.isReadyForAdType(2) || facebook.isReadyForAdType(2));
		network(true);
		// No further load call is made, so readiness here shows that each provider reloads by
		// itself once the network returns.
		waitFor("reloaded", () -> adMob.isReadyForAdType(2) && facebook.isReadyForAdType(2));
	}

	@Test
	public void onlyTheFirstOfLoadedFailedAndTimedOutReportsAStartAd() throws Exception {
		CMSProvider adMob = provider(new CMSAdMobProvider(), "am", "40", "unit");
		adMob.load(host, 6);
		// the answer waits on the main looper while the 7 s watchdog runs out
		Thread.sleep(7500);
		// Running the looper afterwards delivers the answer that was queued during the sleep.
		runFor(500);
		assertTrue(reports.contains("am:6:false"));
		assertFalse(adMob.isReadyForAdType(6));
		// Exactly one report means only the first outcome, the timeout, was reported, and the
		// later answer added none.
		assertTrue(reports.size() == 1);
	}
}
