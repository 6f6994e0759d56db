/*
 * Tests PlistDataExtractor.getPlistData against the stub server. In the first test, a config whose
 * second news ad entry is cut out clears the stored ad 2 title and URL, while ad 1 is still read.
 * In the second, an activity with no external cache directory makes the download report failure.
 * Each test passes a listener that sets an AtomicBoolean, and Wait.until runs the main looper
 * until it flips.
 */
package com.norsaria.kulturegeek.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norsaria.kulturegeek.Wait;
import com.norsaria.kulturegeek.parameters.ParametersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The config's parsing where it departs from the served plist: an ad the config drops; no storage to save it in. */
@RunWith(RobolectricTestRunner.class)
public class PlistDataExtractorTest {

	@Test
	public void anAdTheConfigNoLongerListsIsCleared() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ParametersManager parameters = ParametersManager.getInstance(activity);
		// Stale values are stored first, so the empty strings asserted below prove they were
		// overwritten.
		parameters.setNewsAd2Title("Old ad");
		parameters.setNewsAd2URL("http://store.example/apps/details?id=old");
		String served = new String(StubServer.resource("Constants_Android.plist"), StandardCharsets.UTF_8);
		// (?s) lets the dot cross newlines, and the lazy .*? stops at the first </dict> after the
		// key, so only the News_Ads2 dictionary is removed.
		String withoutAd2 = served.replaceAll("(?s)<key>News_Ads2</key>\\s*<dict>.*?</dict>", "");
		StubServer.start().setConfigPlist(withoutAd2.getBytes(StandardCharsets.UTF_8));

		AtomicBoolean terminated = new AtomicBoolean();
		PlistDataExtractor.getPlistData(activity, new PlistDataExtractor.GetPlistDataListener() {
			public void getPlistDataTerminated() {
				terminated.set(true);
			}

			public void getPlistDataFailed() {
			}
		});
		// Fails the test after 10 s if the listener never reports the end.
		Wait.until(terminated::get);
		assertEquals("", parameters.getNewsAd2Title());
		assertEquals("", parameters.getNewsAd2URL());
		assertEquals("Notes Plus", parameters.getNewsAd1Title());
	}

	@Test
	public void withoutExternalStorageTheDownloadFails() {
		Activity activity = Robolectric.buildActivity(NoExternalStorage.class).setup().get();
		AtomicBoolean failed = new AtomicBoolean();
		PlistDataExtractor.getPlistData(activity, new PlistDataExtractor.GetPlistDataListener() {
			public void getPlistDataTerminated() {
			}

			public void getPlistDataFailed() {
				failed.set(true);
			}
		});
		Wait.until(failed::get);
	}

	/** As with the external storage unmounted. */
	public static class NoExternalStorage extends Activity {
		/**
		 * A null external cache directory leaves the download nowhere to save the file, so
		 * getPlistDataFailed is the expected callback.
		 */
		@Override
		public File getExternalCacheDir() {
			return null;
		}
	}
}
