/*
 * Drives the Compass tab through a whole session. With GPS off it warns, and the waypoint panel
 * shows dashes. Four fixes then fill in speed, distance, altitude and climb to a destination set
 * in the preferences. Magnetometer readings turn the compass by the raw heading, the calibration
 * table and the magnetic declination at the last fix.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.obvetro.hiker.comp.CalUtilities;

import org.junit.Test;

import java.util.List;

/** Job 2: the Compass tab turns with the sensors and shows speed, distance, altitude and climb. */
public class CompassTest extends HikerTest {

	@Test
	public void sensorsTurnCompassAndFixesFillWaypoint() {
		prefs().edit()
				.putString(Preferences.PREF_UNITS, "meters")
				.putString(Preferences.PREF_DEST_STR, "Mount Rainier,4392.0,46.8529,-121.7604")
				.commit();
		hiker().updateFromPreferences();
		float[] table = CalUtilities.getEmptyTable();
		// A raw 30.5 reads halfway between these two entries, so it gains 3. A raw −120.25 falls
		// where the table is zero.
		table[210] = 2f;
		table[211] = 4f;
		hiker().getCompassServer().setCalibrationTable(table);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		CompassActivity tab = startTab("Compass");
		assertEquals(string(R.string.alert_title_gps_not_on), shadowOf(alert()).getTitle());
		CompassView compass = tab.findViewById(R.id.compass);
		WaypointView waypoint = tab.findViewById(R.id.waypoint);
		assertEquals(List.of("Speed", "--", "Distance To next", "--", "Altitude", "--",
				"Climb To next", "--"), draw(waypoint).texts);

		Location last = null;
		for (int i = 0; i < 4; i++) {
			// Each fix is 0.001 degrees further north, about 111 m, and comes 20 s after the last,
			// which gives 20.0 km/h.
			last = fixAfter(46.80 + i * 0.001, -121.70, 1500 + 10 * i, 20 * i);
			sendFix(last);
		}
		gps().sendGpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX, null);
		float declination = new GeomagneticField(46.803f, -121.70f, (float) last.getAltitude(),
				System.currentTimeMillis()).getDeclination();

		send(acc, 0f, 0f, SensorManager.GRAVITY_EARTH);
		// A single reading already gives the full corrected heading.
		magnet(mag, 30.5);
		assertEquals(30.5f + 3f + declination, heading(compass), 0.01f);
		for (int i = 0; i < 30; i++) {
			magnet(mag, -120.25);
		}
		assertEquals(-120.25f + declination, heading(compass), 0.01f);

		// Climb To next is the destination's 4392 m less the shown 1534 m.
		assertEquals(List.of("Speed", "20.0 km/h", "Distance To next", "7.21 km", "Altitude",
				"1534 m", "Climb To next", "2858 m"), draw(waypoint).texts);
	}
}
