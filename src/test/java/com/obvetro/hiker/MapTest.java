/*
 * Exercises MainMapActivity's MapView. The map centres at zoom 16 on the latest fix, shows
 * destinations in overlay 1 and the current track log in overlay 2, toggles satellite view from
 * its menu, and opens TapPositionActivity for a tap well inside the view. startMap keeps the
 * MapView, and tap sends a down and an up event at one point and then lets the looper run.
 * savePoint taps the centre, starts the recorded intent by hand and confirms a name. A change of
 * the radius preference and a new log both update the overlays the activity already holds.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9 and 10: the Map tab, and saving a tapped map point. */
public class MapTest extends HikerTest {
	private MapView mapView;

	private MainMapActivity startMap() {
		MainMapActivity map = startTab("Map");
		mapView = (MapView) map.findViewById(R.id.map_view);
		return map;
	}

	private ItemizedOverlay<?> overlay(int i) {
		// The tests read destinations at index 1 and the track at index 2.
		return (ItemizedOverlay<?>) mapView.getOverlays().get(i);
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 80 ms after the down at the same point, so the pair reads as a short
		// tap; idle then runs what the tap posted.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void assertCentre(int latE6, int lonE6) {
		// Every centre check also expects zoom level 16.
		assertEquals(16, mapView.getZoomLevel());
		assertEquals(latE6, mapView.getMapCenter().getLatitudeE6());
		assertEquals(lonE6, mapView.getMapCenter().getLongitudeE6());
	}

	private static List<String> titles(ItemizedOverlay<?> over) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < over.size(); i++) {
			titles.add(over.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void mapShowsPeaksPositionsTrackAndFollowsFixes() throws Exception {
		// Two saved positions are written before the map starts, so they join the built-in peaks
		// in the destinations overlay.
		writePositions("Camp Muir,3100.0,46.8353,-121.7325\nParadise,1646.0,46.786,-121.7355\n");
		long now = System.currentTimeMillis();
		// This fix is two minutes old, yet the map still centres on it at start.
		sendFix(fix(46.875, -121.75, 3000, now - 120000));
		MainMapActivity map = startMap();
		assertCentre(46875000, -121750000);
		ItemizedOverlay<?> dests = overlay(1);
		TrackLogOverlay track = (TrackLogOverlay) overlay(2);
		// The four built-in peaks come first in this order, then the saved positions in file
		// order.
		assertEquals(List.of("Mount Rainier", "Mount Adams", "Glacier Peak", "Mount Saint Helens",
				"Camp Muir", "Paradise"), titles(dests));
		// Camp Muir's 3100 m shows as 10171 ft in the default feet units (3100 × 3.28084 ≈
		// 10170.6).
		assertEquals("10171 ft", dests.getItem(4).getSnippet());

		GeoPoint muir = dests.getItem(4).getPoint();
		Point at = mapView.getProjection().toPixels(muir, null);
		// A tap 3 px off the marker still focuses it, and once drawn the map shows only its title;
		// no activity is started, unlike a tap on open map.
		tap(at.x + 3, at.y - 3);
		assertEquals("Camp Muir", dests.getFocus().getTitle());
		assertEquals(List.of("Camp Muir"), draw(mapView).texts);
		assertNull(shadowOf(map).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Logging is started so the next two fixes are written to the log and reach the track
		// overlay.
		assertTrue(hiker().getLoggingService().startLogging());
		sendFix(fix(46.8125, -121.6875, 3000, now - 60000));
		sendFix(fix(46.75, -121.625, 3100, now));
		// The map recentres on each new fix.
		assertCentre(46750000, -121625000);
		assertEquals(2, track.size());
		assertEquals(46812500, track.getItem(0).getPoint().getLatitudeE6());
		assertEquals(-121625000, track.getItem(1).getPoint().getLongitudeE6());

		Menu menu = optionsMenu(map);
		// The map's menu has item 6 for the view toggle and item 7 for tracks, and no item 4.
		assertEquals("Satellite view", menu.findItem(6).getTitle().toString());
		assertNull(menu.findItem(4));
		shadowOf(map).clickMenuItem(6);
		assertTrue(mapView.isSatellite());
		// The title changes only after onPrepareOptionsMenu runs again, and then offers the other
		// view.
		map.onPrepareOptionsMenu(menu);
		assertEquals("Map view", menu.findItem(6).getTitle().toString());
		shadowOf(map).clickMenuItem(7);
		started(map, TracksActivity.class);

		prefs().edit()
				.putString(Preferences.PREF_DEST_RADIUS, "40200").commit();
		idle();
		assertEquals(List.of("Mount Rainier", "Camp Muir", "Paradise"), titles(dests));
		assertNull(dests.getFocus());
	}

	private void savePoint(MainMapActivity map, String geo, String lat, String lon, String alt,
			String name) {
		// A centre tap is far from every edge, so it opens TapPositionActivity.
		tap(mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		Intent intent = started(map, TapPositionActivity.class);
		// The tapped point reaches the activity as a geo: URI of the map centre.
		assertEquals(geo, intent.getDataString());
		// The test starts the activity itself with the recorded intent, since Robolectric only
		// records it.
		TapPositionActivity tapped = start(TapPositionActivity.class, intent);
		assertEquals(lat, text(tapped, R.id.latitude_text));
		assertEquals(lon, text(tapped, R.id.longitude_text));
		assertEquals(alt, text(tapped, R.id.altitude_text));
		((TextView) tapped.findViewById(R.id.name_text)).setText(name);
		// OK saves the point and finishes the activity.
		tapped.findViewById(R.id.ok_button).performClick();
		assertTrue(tapped.isFinishing());
	}

	@Test
	public void tapInsideMapSavesPointWithItsAltitude() throws Exception {
		MainMapActivity map = startMap();
		long now = System.currentTimeMillis();
		sendFix(fix(46.875, -121.75, 3000, now - 1000));
		assertCentre(46875000, -121750000);
		// A tap 4 px from the corner lies outside the inner area and opens nothing.
		tap(4, 4);
		assertNull(shadowOf(map).getNextStartedActivity());

		// The saved altitude differs from the fix's: 3000 m becomes 4392.0 m (14409 ft), and
		// below, 40 m becomes 52.5 m (172 ft).
		savePoint(map, "geo:46.875,-121.75", "46.87500°", "-121.75000°", "14409 ft", "High Camp");
		sendFix(fix(47.625, -122.375, 40, now));
		savePoint(map, "geo:47.625,-122.375", "47.62500°", "-122.37500°", "172 ft", "Car");
		// Lines are name,altitude,latitude,longitude, appended in save order.
		assertEquals(List.of("High Camp,4392.0,46.875,-121.75", "Car,52.5,47.625,-122.375"),
				positions());

		// After a pause and a resume, the two new points appear last in the destinations overlay.
		new Instrumentation().callActivityOnPause(map);
		new Instrumentation().callActivityOnResume(map);
		List<String> shown = titles(overlay(1));
		assertEquals(List.of("High Camp", "Car"), shown.subList(shown.size() - 2, shown.size()));
	}

	@Test
	public void onlyTapsAnEighthInFromEachEdgeOpen() {
		MainMapActivity map = startMap();
		sendFix(fix(46.875, -121.75, 3000, System.currentTimeMillis()));
		float w = mapView.getWidth();
		float h = mapView.getHeight();
		// Each row pairs a tap 2 px inside with a tap 2 px outside the line an eighth of the width
		// or height in from one edge; only the inner tap may open an activity.
		float[][] pairs = { { w / 8 + 2, h / 2, w / 8 - 2, h / 2 },
				{ w * 7 / 8 - 2, h / 2, w * 7 / 8 + 2, h / 2 },
				{ w / 2, h / 8 + 2, w / 2, h / 8 - 2 },
				{ w / 2, h * 7 / 8 - 2, w / 2, h * 7 / 8 + 2 } };
		for (float[] p : pairs) {
			tap(p[0], p[1]);
			assertNotNull(shadowOf(map).getNextStartedActivity());
			tap(p[2], p[3]);
			assertNull(shadowOf(map).getNextStartedActivity());
		}
	}

	@Test
	public void trackOverlayLoadsCurrentLogAndRestartsWithNewLog() {
		idle();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoggingService logging = hiker().getLoggingService();
		// Logging starts before the map opens, so the overlay must load the points already
		// written.
		logging.startLogging();
		long now = System.currentTimeMillis();
		sendFix(fix(46.8125, -121.6875, 3000, now - 60000));
		sendFix(fix(46.75, -121.625, 3100, now));
		startMap();
		TrackLogOverlay track = (TrackLogOverlay) overlay(2);
		assertEquals(2, track.size());
		Point at = mapView.getProjection().toPixels(track.getItem(1).getPoint(), null);
		tap(at.x, at.y);
		// Tapping the last track point focuses that item.
		assertEquals(track.getItem(1), track.getFocus());
		// newLog empties the open overlay and drops its focus without the map restarting.
		logging.newLog();
		assertEquals(0, track.size());
		assertNull(track.getFocus());
	}
}
