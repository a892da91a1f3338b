package com.lanmevan;

import static com.lanmevan.CMSTestSupport.waitFor;

import com.lanmevan.CMSTestSupport.RecordingActivity;
import com.lanmevan.stubs.CMSServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A test that starts the CMS from an app screen, with the CMS server stand-in when it serves one. */
public abstract class CMSAppTestBase {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	protected CMSServer server;
	protected ActivityController<RecordingActivity> controller;
	protected RecordingActivity app;

	@Before
	public void resetTheCMS() throws Exception {
		CMSTestSupport.resetCMS();
	}

	@After
	public void stopTheServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Serves the test resource config/&lt;config&gt; as this app's options (none when null). */
	protected void serve(String config) throws Exception {
		server = CMSTestSupport.serve(data.getRoot(), config);
	}

	/** Starts the CMS and an app screen, and waits for optionsReady. */
	protected void launch(boolean fromServer, boolean crossPromotion) {
		CMSMain.startCMS(fromServer, crossPromotion);
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		app = controller.get();
		waitFor("optionsReady", () -> app.saw("optionsReady"));
	}
}
