package com.lanmevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmevan.helpers.messages.CMSAdColonyMessageHandler;
import com.lanmevan.helpers.messages.CMSAdMobRewardMessageHandler;
import com.lanmevan.helpers.messages.CMSChartBoostMessageHandler;
import com.lanmevan.helpers.messages.CMSMainMessageHandler;
import com.lanmevan.helpers.messages.CMSProviderReadyMessageHandler;
import com.lanmevan.helpers.messages.CMSUnityMessageHandler;

import com.lanmevan.stubs.CMSServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Test helpers: a fresh CMS for each test, waiting on the main looper, and a recording app screen. */
public final class CMSTestSupport {

	private CMSTestSupport() {
	}

	/** The library keeps its state in statics; each test starts as a new app process would. */
	public static void resetCMS() throws Exception {
		setStatic(CMSMain.class, "mInstance", null);
		for (Class<?> handler : new Class<?>[] {CMSMainMessageHandler.class, CMSProviderReadyMessageHandler.class,
				CMSAdMobRewardMessageHandler.class, CMSChartBoostMessageHandler.class, CMSAdColonyMessageHandler.class,
				CMSUnityMessageHandler.class}) {
			setStatic(handler, "sInstance", null);
		}
		CMSMain.fromServer = false;
		CMSMain.hasCrossPromotion = false;
		CMSMain.loadingHidden = false;
		CMSMain.cmsRestarted = false;
		CMSMain.unityVideoRewardIsPlaying = false;
		CMSMain.defaultUnityZone = null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Starts the CMS server stand-in on a data folder that holds the test resources under server/
	 * (creatives, this app's ads script); the test resource config/&lt;config&gt; becomes this app's
	 * options document (none when null).
	 */
	public static CMSServer serve(File data, String config) throws Exception {
		Path served = Paths.get(CMSTestSupport.class.getResource("/server").toURI());
		try (Stream<Path> files = Files.walk(served)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = data.toPath().resolve(served.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		File app = new File(data, "com.lanmevan");
		if (config != null) {
			try (InputStream in = CMSTestSupport.class.getResourceAsStream("/config/" + config)) {
				Files.copy(in, new File(app, "getOptions.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		CMSServer server = new CMSServer(data);
		server.start();
		return server;
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for the given time on its clock. */
	public static void runFor(long millis) {
		for (long ran = 0; ran < millis; ran += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** An app screen that records every CMSMain callback as "name:actionId". */
	public static class RecordingActivity extends CMSActivity {
		public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

		public boolean saw(String call) {
			return calls.contains(call);
		}

		@Override
		public void optionsReady() {
			calls.add("optionsReady");
		}

		@Override
		public void bannerAvaiableForActionID(String actionId) {
			calls.add("bannerAvailable:" + actionId);
		}

		@Override
		public void bannerUnavaibleForActionID(String actionId) {
			calls.add("bannerUnavailable:" + actionId);
		}

		@Override
		public void startInterstitialAvaiableForActionID(String actionId) {
			calls.add("startAvailable:" + actionId);
		}

		@Override
		public void startInterstitialUnavaiableForActionID(String actionId) {
			calls.add("startUnavailable:" + actionId);
		}

		@Override
		public void takeoverADhiddenForActionID(String actionId) {
			calls.add("hidden:" + actionId);
		}

		@Override
		public void takeoverADdisplayedForActionID(String actionId) {
			calls.add("displayed:" + actionId);
		}

		@Override
		public void nativeAvaiableForActionID(String actionId) {
			calls.add("nativeAvailable:" + actionId);
		}

		@Override
		public void nativeUnavaiableForActionID(String actionId) {
			calls.add("nativeUnavailable:" + actionId);
		}

		@Override
		public void videoRewardedAvaiableForActionID(String actionId) {
			calls.add("videoAvailable:" + actionId);
		}

		@Override
		public void videoRewardedForActionID(String actionId) {
			calls.add("rewarded:" + actionId);
		}

		@Override
		public void videoRewardedUnavaiableForActionID(String actionId) {
			calls.add("videoUnavailable:" + actionId);
		}
	}
}
