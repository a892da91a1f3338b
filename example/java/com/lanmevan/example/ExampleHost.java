package com.lanmevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanmevan.CMSInterstitialActivity;
import com.lanmevan.stubs.CMSServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Runs the example under Robolectric, the host, for 20 s of the app's clock, with the CMS server
 * stand-in serving example/data. A screen that the library starts is opened as Android would
 * open it, and closed with back a moment later, as a user would. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		CMSServer server = new CMSServer(new File("example/data"));
		server.start();
		try {
			ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
			CMSInterstitialActivity open = null;
			int closeAt = 0;
			for (int step = 0; step < 400; step++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(5);
				Intent started = shadowOf(app).getNextStartedActivity();
				if (started != null && started.getComponent() != null) {
					System.out.println("Android opens " + started.getComponent().getShortClassName() + " with "
							+ started.getStringExtra("cmsFileName"));
					open = Robolectric.buildActivity(CMSInterstitialActivity.class, started).setup().get();
					closeAt = step + 40;
				}
				if (open != null && step == closeAt) {
					System.out.println("the user presses back");
					open.onBackPressed();
					open = null;
				}
			}
		} finally {
			server.stop();
		}
	}
}
