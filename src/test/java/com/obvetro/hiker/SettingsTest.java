/*
 * Opens Settings from the Compass tab's menu and changes each preference, checking where it lands.
 * Units and destination radius take effect at once. The GPS interval, log interval and calibration
 * flag are checked after Settings finishes and its result reaches HikerTabs. Private fields of the
 * logging service and compass server are read by reflection to confirm the values.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 4: Settings from the menu, applied as units and radius change and on return. */
public class SettingsTest extends HikerTest {

	@Test
	public void settingsReachTheirUsers() {
		// Hiker applied the GPS interval at start, with no screen yet asking for fixes.
		assertTrue(gps().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		sendFix(fix(45.3311, -121.7113, 1800, System.currentTimeMillis()));
		CompassActivity compass = startTab("Compass");
		MainMapActivity map = startTab("Map");
		MapView mapView = map.findViewById(R.id.map_view);
		DestinationsOverlay peaks = (DestinationsOverlay) mapView.getOverlays().get(1);
		// Six destinations show at the default radius.
		assertEquals(6, peaks.size());

		// The menu goes through the tab's parent HikerTabs, so the started activity is read from
		// the parent's shadow.
		HikerTabs tabs = ReflectionHelpers.getField(compass, "mParent");
		compass.onOptionsItemSelected(new RoboMenuItem(HikerTabs.MENU_SETTINGS));
		IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());
		Preferences settings = start(Preferences.class, started.intent);

		ListPreference units = (ListPreference) settings.findPreference(Preferences.PREF_UNITS);
		assertEquals("feet", units.getValue());
		// Feet is the default: 1000 m reads 3281 ft.
		assertEquals("3281 ft", hiker().getUnits().formatAltitude(1000));
		units.setValue("meters");
		idle();
		assertEquals("1000 m", hiker().getUnits().formatAltitude(1000));

		((ListPreference) settings.findPreference(Preferences.PREF_DEST_RADIUS)).setValue("16100");
		idle();
		// A radius of 16100 leaves only Mount Hood.
		assertEquals(1, peaks.size());
		assertEquals("Mount Hood", peaks.getItem(0).getTitle());

		((ListPreference) settings.findPreference(Preferences.PREF_GPS_INTERVAL)).setValue("5000");
		((ListPreference) settings.findPreference(Preferences.PREF_LOG_INTERVAL)).setValue("10000");
		CheckBoxPreference calibr =
				(CheckBoxPreference) settings.findPreference(Preferences.PREF_USE_CALIBR);
		assertTrue(calibr.isChecked());
		calibr.setChecked(false);
		settings.finish();
		// The remaining checks follow delivery of RESULT_OK to HikerTabs.
		shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();

		List<Long> intervals = new ArrayList<Long>();
		for (LocationRequest request : gps().getLocationRequests(LocationManager.GPS_PROVIDER)) {
			intervals.add(request.getIntervalMillis());
		}
		// The 5000 ms request must be present and the earlier 1000 ms one gone.
		assertTrue(intervals.toString(), intervals.contains(5000L) && !intervals.contains(1000L));
		assertEquals(10000L, (long) ReflectionHelpers.getField(hiker().getLoggingService(),
				"interval"));
		assertFalse(ReflectionHelpers.getField(hiker().getCompassServer(), "useCalibration"));
	}
}
