/*
 * Drives the house ads end to end. Each test serves a configuration, launches the recording app
 * screen, and then waits on what the app saw in its callbacks, on the server's request log or on
 * the CMS preference file. Views and screens are clicked, closed or built the way a user and
 * Android would handle them.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.runFor;
import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevan.customComponents.CMSAutoResizeTextView;
import com.lanmevan.customComponents.CMSBanner;
import com.lanmevan.customComponents.CMSInterstitialCloseButton;
import com.lanmevan.models.ads.CMSAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.util.ArrayList;

/** The CMS server and the house ads it serves: options, banners, start ads and interstitials, their screen, native ads, clicks and the country. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMSHouseAdsTest extends CMSAppTestBase {

	/**
	 * Cross promotion is always on here; fromServer chooses between server options and the bundled
	 * file.
	 */
	private void start(String config, boolean fromServer) throws Exception {
		serve(config);
		launch(fromServer, true);
	}

	/**
	 * Preference file the tests read for cached options, recorded clicks and the stored country.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
	}

	/**
	 * waitFor polls until the exact path appears in the server's request log.
	 */
	private void waitForRequest(String path) {
		waitFor("request " + path, () -> server.requests().contains(path));
	}

	/**
	 * Title is the text of the banner's first auto-resize child; null when there is none.
	 */
	private static String title(CMSBanner banner) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i) instanceof CMSAutoResizeTextView) {
				return ((TextView) banner.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void optionsComeFromTheServerAreCachedAndFallBackToTheBundledFile() throws Exception {
		start("house.xml", true);
		assertEquals("Served", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		// Options fetched from the server are cached as text under their request path.
		assertTrue(prefs().getString("/cms/getOptions", "").contains("Red Puzzle"));
		// the ads section of the options feeds the house providers
		waitFor("house banner", () -> app.saw("bannerAvailable:11"));

		server.stop();
		server = null;
		// offline, the cached options are read, and without them the bundled file
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be put back later in this test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// With no active network the CMS is offline and must use the cache or the bundled file.
		network.setActiveNetworkInfo(null);
		CMSTestSupport.resetCMS();
		launch(true, true);
		assertEquals("Served", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		CMSTestSupport.resetCMS();
		// Clearing the preferences removes the cached options, so only the bundled file is left.
		prefs().edit().clear().commit();
		launch(true, true);
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(app, "1", "1"));

		// Online again but with the server stopped and nothing cached, the bundled value is still
		// the one read.
		network.setActiveNetworkInfo(online);
		CMSTestSupport.resetCMS();
		launch(true, true);
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
	}

	@Test
	public void bundledConfigurationTakesTheHouseAdsFromTheAdsScriptAndSwitchesBanners() throws Exception {
		// No options are served: the bundled file and its ads script supply the house ads.
		start(null, false);
		waitFor("house banner", () -> app.saw("bannerAvailable:6"));
		CMSBanner banner = (CMSBanner) CMSMain.bannerViewForActionID(app, "6");
		assertEquals("Red Banner", title(banner));
		// The icon is the banner's second child, and its image comes from the downloaded file
		// checked next.
		ImageView icon = (ImageView) banner.getChildAt(1);
		assertNotNull(icon.getDrawable());
		assertTrue(new File(app.getFilesDir(), "201icon0.png").isFile());
		// a banner drawn again holds only its new button, icon and title
		banner.drawBanner(app, 2f, "Red Banner", new File(app.getFilesDir(), "201icon0.png").getPath(), "", "201", "OPEN");
		assertEquals(3, banner.getChildCount());

		// option 186: the next ad after 5 s
		runFor(1000);
		// One second in, the first ad is still shown; the switch comes later.
		assertEquals("Red Banner", title(banner));
		waitFor("next banner", () -> "Blue Banner".equals(title(banner)));

		// A click must fire the ad's pixel, open its link with ACTION_VIEW and record the ad id
		// among the clicks.
		banner.performClick();
		waitForRequest("/pixel/202");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://cms.sampleco.example/go/202", opened.getDataString());
		assertTrue(prefs().getString("com.cms.kovacnica.alladdclick", "").contains("202"));
	}

	/**
	 * Takes the screen start the library asked for, checks its action id and image file extras,
	 * and builds the screen from that intent as Android would.
	 */
	private CMSInterstitialActivity interstitialScreen(String actionId) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CMSInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(actionId, intent.getStringExtra("cmsActionId"));
		assertTrue(intent.getStringExtra("cmsFileName").contains("splashV"));
		return Robolectric.buildActivity(CMSInterstitialActivity.class, intent).setup().get();
	}

	@Test
	public void houseInterstitialsOpenTheInterstitialScreen() throws Exception {
		start("house.xml", true);
		waitFor("start interstitial", () -> app.saw("startAvailable:10"));
		// show returns true and reports displayed before the screen exists at all.
		assertTrue(CMSMain.showStartInterstitialForActionID(app, "10"));
		assertTrue(app.saw("displayed:10"));
		CMSInterstitialActivity screen = interstitialScreen("10");
		ViewGroup container = screen.findViewById(R.id.containerR);
		View close = container.getChildAt(container.getChildCount() - 1);
		assertTrue(close instanceof CMSInterstitialCloseButton);
		((CMSInterstitialCloseButton) close).setRadius(60);
		runFor(100);
		assertEquals(120, close.getWidth());
		close.performClick();
		waitFor("hidden", () -> app.saw("hidden:10"));
		waitFor("closed", screen::isFinishing);

		// Readiness of action 12 is polled, since no callback for it is awaited here.
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "12"));
		assertTrue(CMSMain.showInterstitialForActionID(app, "12"));
		screen = interstitialScreen("12");
		screen.onBackPressed();
		waitFor("hidden", () -> app.saw("hidden:12"));
	}

	@Test
	public void aTapOnTheInterstitialScreenOpensTheAd() throws Exception {
		start("house.xml", true);
		waitFor("start interstitial", () -> app.saw("startAvailable:10"));
		CMSMain.showStartInterstitialForActionID(app, "10");
		CMSInterstitialActivity screen = interstitialScreen("10");
		// A tap finishes the screen at once and opens the ad's link; the campaign number is cut
		// out of the link to check its pixel and its click record.
		screen.findViewById(R.id.imageView).performClick();
		assertTrue(screen.isFinishing());
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertTrue(opened.getDataString().startsWith("http://cms.sampleco.example/go/"));
		String campaign = opened.getDataString().replaceAll(".*/go/(\\d+).*", "$1");
		waitForRequest("/pixel/" + campaign);
		assertTrue(prefs().getString("com.cms.kovacnica.alladdclick", "").contains(campaign));
		waitFor("hidden", () -> app.saw("hidden:10"));
	}

	@Test
	public void aMissingImageClosesTheInterstitialScreenAtOnce() throws Exception {
		start("house.xml", true);
		Intent intent = new Intent(app, CMSInterstitialActivity.class)
				.putExtra("cmsFileName", new File(app.getFilesDir(), "missing.png").getPath())
				.putExtra("cmsActionId", "12");
		// Only create is run: the missing image file makes the screen finish there, and hidden is
		// reported with action 0 rather than 12.
		CMSInterstitialActivity screen = Robolectric.buildActivity(CMSInterstitialActivity.class, intent).create().get();
		assertTrue(screen.isFinishing());
		waitFor("hidden", () -> app.saw("hidden:0"));
	}

	@Test
	public void houseNativeAdsOpenTheirLinkAndLeaveTheRotationOnceClicked() throws Exception {
		start("house.xml", true);
		waitFor("native", () -> app.saw("nativeAvailable:14"));
		ArrayList<CMSAd> ads = CMSMain.getNativeAdsForActionID(app, "14");
		assertEquals(2, ads.size());
		CMSAd red = ads.get(0);
		assertEquals("Red Puzzle", red.getName());
		assertEquals("http://cms.sampleco.example/creatives/icon-red.png", red.iconLink());
		View view = new View(app);
		// Clicking the registered view opens the link with placement, creative and ad added as
		// query values, then fires the pixel.
		red.registerViewForInteraction(app, view);
		view.performClick();
		assertEquals("http://cms.sampleco.example/go/101?placement=native&creative=11&ad=101",
				shadowOf(app).getNextStartedActivity().getDataString());
		waitForRequest("/pixel/101");
		// A clicked native ad leaves the list on the next fetch, so only 102 remains.
		ads = CMSMain.getNativeAdsForActionID(app, "14");
		assertEquals(1, ads.size());
		assertEquals("102", ads.get(0).getAdID());
	}

	@Test
	public void withNoSimCountryTheIpCountryIsStoredAndFiltersTheHouseAds() throws Exception {
		serve("house-filters.xml");
		// The country code comes from the server; it is stored once the request to /xml/ has been
		// made.
		server.setCountryCode("US");
		launch(true, true);
		waitFor("country", () -> "US".equals(prefs().getString("com.cms.kovacnica.country", null)));
		assertTrue(server.requests().contains("/xml/"));

		// On the next launch the stored country filters the native ads: 301 is kept, 302 is
		// dropped.
		CMSTestSupport.resetCMS();
		launch(true, true);
		waitFor("native", () -> app.saw("nativeAvailable:14"));
		ArrayList<CMSAd> ads = CMSMain.getNativeAdsForActionID(app, "14");
		ArrayList<String> ids = new ArrayList<>();
		for (CMSAd ad : ads) {
			ids.add(ad.getAdID());
		}
		assertTrue(ids.contains("301"));
		assertTrue(!ids.contains("302"));
	}
}
