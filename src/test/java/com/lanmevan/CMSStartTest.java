/*
 * Checks startup without a served configuration: launching the recording screen reads the bundled
 * options, and the actions then load with the start interstitial first. It also checks that
 * screens built on the AppCompat and FragmentActivity base classes reach CMSMain and receive
 * optionsReady.
 */
package com.lanmevan;

import static com.lanmevan.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's screen resumes, the bundled configuration is read and the actions load. */
@RunWith(RobolectricTestRunner.class)
public class CMSStartTest extends CMSAppTestBase {

	@Test
	public void bundledConfigurationIsReadWhenTheScreenResumes() {
		launch(false, false);
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(app, "1", "1"));
		// A field ID missing from the option gives null rather than a default value.
		assertNull(CMSMain.valueOfFieldForOptionID(app, "1", "9"));

		// the start interstitial (action 1) loads first, then the others
		waitFor("start interstitial", () -> app.saw("startAvailable:1"));
		waitFor("banner", () -> app.saw("bannerAvailable:2"));
		waitFor("native", () -> app.saw("nativeAvailable:5"));
		waitFor("video", () -> app.saw("videoAvailable:4"));
		waitFor("interstitial", () -> CMSMain.isADreadyForActionID(app, "3"));
		// Both entries are present after the waits above, so indexOf never gives -1 here and the
		// comparison checks order alone.
		assertTrue(app.calls.indexOf("startAvailable:1") < app.calls.indexOf("bannerAvailable:2"));
	}

	public static class CompatActivity extends CMSAppCompatActivity {
		/**
		 * Set by optionsReady and polled by the test.
		 */
		boolean ready;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// An AppCompat activity needs an AppCompat theme in place before super.onCreate, or it
			// throws.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
			super.onCreate(savedInstanceState);
		}

		@Override
		public void optionsReady() {
			ready = true;
		}
	}

	public static class FragmentScreen extends CMSFragmentActivity {
		boolean ready;

		@Override
		public void optionsReady() {
			ready = true;
		}
	}

	@Test
	public void appCompatAndFragmentScreensReachCMSMain() throws Exception {
		CompatActivity compat = Robolectric.buildActivity(CompatActivity.class).setup().get();
		waitFor("AppCompat optionsReady", () -> compat.ready);
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(compat, "1", "1"));

		// Clears the static CMS state left by the first screen, so the second screen starts a new
		// CMS instead of reusing the first one.
		CMSTestSupport.resetCMS();
		FragmentScreen fragment = Robolectric.buildActivity(FragmentScreen.class).setup().get();
		waitFor("FragmentActivity optionsReady", () -> fragment.ready);
		assertEquals("Welcome", CMSMain.valueOfFieldForOptionID(fragment, "1", "1"));
	}
}
