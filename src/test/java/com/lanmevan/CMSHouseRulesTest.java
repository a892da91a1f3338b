/*
 * Checks the rules under the house ads one at a time: each test prepares preferences, installed
 * packages or the served files before launch, then checks which ads come through, which creatives
 * are fetched, how the banner rotates, and that a gzipped answer is read.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.runFor;
import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanmevan.models.ads.CMSAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

/** The rules the house ads rest on: filters, the creative cache, banner rotation, a gzip answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMSHouseRulesTest extends CMSAppTestBase {

	@Test
	public void adsForAnotherCountryAnInstalledAppOrAnotherOsAreLeftOut() throws Exception {
		// Country and installed package are set before launch, so the first parse of the options
		// already sees them.
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		context.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).edit()
				.putString("com.cms.kovacnica.country", "US").commit();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(context.getPackageManager()).installPackage(installed);
		serve("house-filters.xml");
		launch(true, true);
		waitFor("native", () -> app.saw("nativeAvailable:14"));
		ArrayList<String> ids = new ArrayList<>();
		for (CMSAd ad : CMSMain.getNativeAdsForActionID(app, "14")) {
			ids.add(ad.getAdID());
		}
		// 302 is for DE, 303's app is installed, 304 needs a newer OS, 305 an older one
		Collections.sort(ids);
		assertEquals("[301, 306]", ids.toString());
	}

	@Test
	public void aCreativeOfTheSameLengthIsReusedFromTheAppsFiles() throws Exception {
		serve(null);
		launch(false, true);
		waitFor("house banner", () -> app.saw("bannerAvailable:6"));
		// Overwrites the downloaded icon with known text before a second launch.
		File icon = new File(app.getFilesDir(), "201icon0.png");
		Files.write(icon.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

		CMSTestSupport.resetCMS();
		launch(false, true);
		waitFor("house banner", () -> app.saw("bannerAvailable:6"));
		// The icon is requested on both launches, yet the file written above is left untouched.
		assertEquals(2, Collections.frequency(server.requests(), "/creatives/icon-red.png"));
		assertEquals("kept", new String(Files.readAllBytes(icon.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void theBannerShowsEachAdOncePerSessionThenReportsUnavailable() throws Exception {
		serve(null);
		launch(false, true);
		waitFor("house banner", () -> app.saw("bannerAvailable:6"));
		// Asking for the view starts the rotation; after 5 s the second ad's icon is fetched,
		// after 5 s more no ad is left and the banner reports unavailable.
		CMSMain.bannerViewForActionID(app, "6");
		runFor(5000);
		waitFor("second banner", () -> server.requests().contains("/creatives/icon-blue.png"));
		runFor(5000);
		waitFor("unavailable", () -> app.saw("bannerUnavailable:6"));
	}

	@Test
	public void aStartAdWhoseCreativesAllFailIsReportedUnavailable() throws Exception {
		serve("house.xml");
		// Deleting both splash images makes every creative download for the start ad fail.
		new File(data.getRoot(), "creatives/splash-v.png").delete();
		new File(data.getRoot(), "creatives/splash-h.png").delete();
		launch(true, true);
		waitFor("start unavailable", () -> app.saw("startUnavailable:10"));
	}

	@Test
	public void aGzipAnswerIsUnpacked() throws Exception {
		// No plain config is served, so the options can only come from this gzipped file and must
		// be unpacked to read Served and to cache the text.
		serve(null);
		try (InputStream in = getClass().getResourceAsStream("/config/house.xml");
			 OutputStream out = new GZIPOutputStream(Files.newOutputStream(
					 new File(data.getRoot(), "com.lanmevan/getOptions.xml.gz").toPath()))) {
			in.transferTo(out);
		}
		launch(true, true);
		assertEquals("Served", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		assertTrue(app.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE)
				.getString("/cms/getOptions", "").contains("Red Puzzle"));
	}
}
