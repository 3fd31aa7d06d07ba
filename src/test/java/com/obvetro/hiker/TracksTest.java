/*
 * Writes three track logs, plus a file that is not a track, on storage marked as mounted. From the
 * Map tab it checks that the track list shows only the logs, oldest first, by start time. Opening
 * the middle row frames that track on the map, and a tap on its third point focuses a marker
 * labelled with time and altitude. The Delete track menu entry asks first, removes the file only
 * when confirmed, and the list drops it after a resume. The helpers write logs, render list rows
 * as plain text and find menu items by title.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obvetro.hiker.util.LogUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 11: saved tracks listed by date, one framed on its map with a labelled point, deleted. */
public class TracksTest extends HikerTest {
	/**
	 * Latitude, longitude and altitude in metres; the box spans 46.85 to 46.87 and -121.76 to
	 * -121.73.
	 */
	private static final double[][] TRACK = { { 46.85, -121.76, 1500 }, { 46.86, -121.74, 1600 },
			{ 46.87, -121.75, 1700 }, { 46.855, -121.73, 1650 } };

	private static File writeLog(String stamp) throws Exception {
		File file = new File(LogUtilities.getLogDir(), "track_" + stamp + ".csv");
		// Parsed in the default time zone, so the first fix carries the name's clock time. The
		// next fixes follow two minutes apart, which puts the third at 15:49 in the 15:45 log.
		long time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(stamp).getTime();
		for (double[] p : TRACK) {
			assertTrue(LogUtilities.appendLocation(file, fix(p[0], p[1], p[2], time)));
			time += 120000;
		}
		return file;
	}

	/**
	 * Each row is built by the adapter as the list would show it; a row that is not a TextView
	 * fails the cast.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(plain(((TextView) list.getAdapter().getView(i, null, list)).getText()));
		}
		return rows;
	}

	/** Newer JDKs put a narrow no-break space before AM/PM. */
	private static String plain(CharSequence text) {
		return text.toString().replace('\u202f', ' ');
	}

	/**
	 * Throws AssertionError when no item has exactly this title.
	 */
	private static MenuItem item(Activity act, String title) {
		Menu menu = optionsMenu(act);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void tracksListedShownAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeLog("20240702_083000");
		File middle = writeLog("20240131_154500");
		writeLog("20231015_070500");
		// Not named like a track log, so the list must leave it out.
		new File(LogUtilities.getLogDir(), "notes.txt").createNewFile();

		MainMapActivity map = startTab("Map");
		map.onOptionsItemSelected(item(map, "Saved tracks"));
		ActivityController<TracksActivity> tracks = Robolectric.buildActivity(TracksActivity.class,
				started(map, TracksActivity.class)).setup();
		ListView list = tracks.get().findViewById(R.id.list);
		assertEquals(List.of("Oct 15, 2023, 7:05:00 AM", "Jan 31, 2024, 3:45:00 PM",
				"Jul 2, 2024, 8:30:00 AM"), rows(list));

		shadowOf(list).performItemClick(1);
		TrackMapActivity track = startFrom(tracks.get(), TrackMapActivity.class);
		assertEquals("Jan 31, 2024, 3:45:00 PM", plain(track.getTitle()));
		MapView view = track.findViewById(R.id.map_view);
		// The centre is the middle of the box: (46.85 + 46.87) / 2 = 46.86 and (-121.76 - 121.73)
		// / 2 = -121.745. The delta of 1 allows for the double-to-microdegree cast.
		assertEquals(46860000, view.getMapCenter().getLatitudeE6(), 1);
		assertEquals(-121745000, view.getMapCenter().getLongitudeE6(), 1);
		Point px = new Point();
		// maxX can start at 0 because each x is asserted non-negative before it is used.
		int minX = Integer.MAX_VALUE, maxX = 0;
		for (double[] p : TRACK) {
			view.getProjection().toPixels(new GeoPoint((int) (p[0] * 1E6), (int) (p[1] * 1E6)), px);
			assertTrue(px.toString(), px.x >= 0 && px.x < view.getWidth() && px.y >= 0 && px.y < view.getHeight());
			minX = Math.min(minX, px.x);
			maxX = Math.max(maxX, px.x);
		}
		// A spread wider than a quarter of the view shows that the map was zoomed to the track,
		// not just centred on it.
		assertTrue(maxX - minX > view.getWidth() / 4);

		// The third TRACK point; a down and an up at its pixel make MapView offer the release to
		// the overlays.
		view.getProjection().toPixels(new GeoPoint(46870000, -121750000), px);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px.x, px.y, 0));
		draw(view);
		// Index 1 of the overlay list is expected to be the track overlay.
		OverlayItem focus = ((TrackLogOverlay) view.getOverlays().get(1)).getFocus();
		assertEquals("3:49 PM", plain(focus.getTitle()));
		// 1700 m in feet: 1700 × 3.2808 ≈ 5577.
		assertEquals("5577 ft", focus.getSnippet());

		track.onOptionsItemSelected(item(track, "Delete track"));
		// Cancelling must keep both the file and the page.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(middle.exists());
		assertFalse(track.isFinishing());
		track.onOptionsItemSelected(item(track, "Delete track"));
		assertEquals(string(R.string.alert_sumry_delete_log), shadowOf(alert()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(middle.exists());
		assertTrue(track.isFinishing());
		// The list shows the deletion only after the activity resumes.
		tracks.pause().resume();
		assertEquals(List.of("Oct 15, 2023, 7:05:00 AM", "Jul 2, 2024, 8:30:00 AM"), rows(list));
	}
}
