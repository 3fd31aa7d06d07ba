/*
 * Drives LoggingActivity, opened from the tabs menu, through Start, Stop and New, and checks the
 * track file against the fixes sent. openLogging sets the storage state before the activity starts
 * and keeps its views. sendAt derives each fix's latitude from its time, so every written line can
 * be matched to the fix that made it. lines reads the file named in the filename view. The tests
 * show that a fix is written only once enough fix time has passed since the last written one, that
 * Stop halts writing, and that nothing starts while storage is unmounted.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.obvetro.hiker.util.LogUtilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 8: logging a track from the Logging menu item; the log interval throttle. */
public class LoggingTest extends HikerTest {
	private TextView text, name;
	private Button start, stop, newLog;

	private void openLogging(String storage) {
		ShadowEnvironment.setExternalStorageState(storage);
		LoggingActivity act = startFrom(tabsMenu(HikerTabs.MENU_LOG_TRACK), LoggingActivity.class);
		text = act.findViewById(R.id.log_text);
		name = act.findViewById(R.id.filename_text);
		start = act.findViewById(R.id.start_button);
		stop = act.findViewById(R.id.stop_button);
		newLog = act.findViewById(R.id.new_log_button);
	}

	private void sendAt(long time) {
		// The last six digits of the time, times 1E-7, nudge the latitude: a time ending in 060000
		// gives 46.85 + 0.006 = 46.856.
		sendFix(fix(46.85 + time % 1000000 / 1E7, -121.76, 3000, time));
	}

	private List<String> lines() throws Exception {
		return Files.readAllLines(new File(LogUtilities.getLogDir(), name.getText().toString()).toPath());
	}

	@Test
	public void startWritesFixesAtIntervalStopAndNewLog() throws Exception {
		openLogging(Environment.MEDIA_MOUNTED);
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		start.performClick();
		assertFalse(start.isEnabled());
		assertTrue(stop.isEnabled());
		String first = name.getText().toString();
		// The file name carries the start date and time to the second.
		assertTrue(first, first.matches("track_\\d{8}_\\d{6}\\.csv"));

		long t = System.currentTimeMillis();
		// A fix 30 s after the last written one is dropped, while gaps of 60 s and 65 s are
		// written, so the default interval is above 30 s and at most 60 s.
		for (long dt : new long[] { 0, 30000, 60000, 90000, 125000 }) {
			sendAt(t + dt);
		}
		List<String> lines = lines();
		long[] written = { t, t + 60000, t + 125000 };
		assertEquals(written.length, lines.size());
		for (int i = 0; i < written.length; i++) {
			long w = written[i];
			// Each line begins time,latitude,longitude, with the latitude as Java prints the
			// double; the altitude that follows is not checked.
			assertTrue(lines.get(i), lines.get(i).startsWith(w + "," + (46.85 + w % 1000000 / 1E7) + ",-121.76,"));
		}
		// The on-screen log shows the same lines, each ending in a newline.
		assertEquals(String.join("\n", lines) + "\n", text.getText().toString());

		stop.performClick();
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		// A fix after Stop adds no line.
		sendAt(t + 300000);
		assertEquals(3, lines().size());

		// Log files are named by the second: New comes in a later one, as on a phone.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			Thread.sleep(20);
		}
		newLog.performClick();
		// New clears the shown log and picks a new file name.
		assertEquals("", text.getText().toString());
		assertNotEquals(first, name.getText().toString());
		start.performClick();
		sendAt(t + 310000);
		assertEquals(1, lines().size());
		assertEquals(lines().get(0) + "\n", text.getText().toString());
		// The first file stays on disk beside the new one.
		assertEquals(2, LogUtilities.getTrackFiles().length);
	}

	@Test
	public void nothingStartsWithoutStorage() {
		openLogging(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, Start and New both do nothing, leaving no file name, no log text
		// and no track file.
		start.performClick();
		newLog.performClick();
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		assertEquals("", name.getText().toString());
		sendAt(System.currentTimeMillis());
		assertEquals("", text.getText().toString());
		assertEquals(0, LogUtilities.getTrackFiles().length);
	}

	@Test
	public void intervalFromSettingsThrottlesByFixTime() throws Exception {
		openLogging(Environment.MEDIA_MOUNTED);
		// The interval is stored as a string of milliseconds; updateFromPreferences then applies
		// it to the running app.
		prefs().edit()
				.putString(Preferences.PREF_LOG_INTERVAL, "10000").commit();
		hiker().updateFromPreferences();
		start.performClick();
		long t = System.currentTimeMillis();
		// With a 10 s interval, the fixes 9 s after a written one are dropped and the rest are
		// written, at 0, 10000 and 20000; a gap equal to the interval is enough.
		for (long dt : new long[] { 0, 9000, 10000, 19000, 20000 }) {
			sendAt(t + dt);
		}
		assertEquals(3, lines().size());
		assertTrue(lines().get(2).startsWith((t + 20000) + ","));

		stop.performClick();
		// After Stop and Start, a fix only 5 s after the last written one is still written, so
		// restarting resets the throttle.
		start.performClick();
		sendAt(t + 25000);
		assertEquals(4, lines().size());
		assertTrue(lines().get(3).startsWith((t + 25000) + ","));
	}
}
