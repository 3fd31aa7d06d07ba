/*
 * Checks the Satellites tab's sky plot and fix panel against fake sensor and GNSS input.
 * Accelerometer and magnetometer readings feed the compass, a GnssStatus sent through
 * ShadowGpsLocationManager supplies three satellites, and two fixes supply position and accuracy.
 * The test records the drawing calls and checks the rotations, satellite colours, accuracy circle
 * and panel text, and that a change of units redraws the panel.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.view.View;

import org.junit.Test;

import java.util.List;

/** Job 12: the Satellites tab. */
public class SatellitesTest extends HikerTest {

	private int colour(int id) {
		return context().getColor(id);
	}

	@Test
	public void skyPlotAndFixPanelFollowGpsAndCompass() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		SatellitesActivity sats = startTab("Satellites");
		View sky = sats.findViewById(R.id.satellites);
		View panel = sats.findViewById(R.id.fixation);

		send(acc, 0f, 0f, 9.81f);
		send(mag, -20f, 0f, -40f);
		// Each satellite gives its svid, C/N0, elevation and azimuth, then the ephemeris, almanac
		// and used-in-fix flags.
		GnssStatus status = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20f, 10f, 270f, true, true, false,
						false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 19, 35f, 60f, 45f, true, true, true,
						false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 28f, 30f, 135f, false, true, true,
						false, 0f, false, 0f)
				.build();
		gps().sendGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS, status);
		long now = System.currentTimeMillis();
		sendFix(fix(46.875, -121.75, 3000, now - 1000));
		Location second = fix(46.8125, -121.6875, 3100, now);
		second.setAccuracy(12);
		sendFix(second);

		Drawn plot = draw(sky);
		assertEquals(List.of(-90f, 90f, 90f, 90f, 90f, 270f, 135f, 45f), plot.turns);
		// Colour follows those flags: 2 has an ephemeris but is not in the fix, 19 has both, and 7
		// lacks an ephemeris.
		assertEquals(colour(R.color.sats_not_in_fix), (int) plot.colours.get("2"));
		assertEquals(colour(R.color.sats_with_ephemeris), (int) plot.colours.get("19"));
		assertEquals(colour(R.color.sats_no_ephemeris), (int) plot.colours.get("7"));
		// The radius is 0.35 of the measured width per 30 of accuracy, times 12; a 300 px width
		// gives 0.35 × 300 / 30 × 12 = 42 px.
		assertEquals(0.35f * sky.getMeasuredWidth() / 30 * 12,
				plot.circles.get(colour(R.color.sats_accuracy)), 0.01f);

		assertEquals(List.of("Latitude", "46.81250°", "Longitude", "-121.68750°", "Altitude",
				"10068 ft", "Accuracy", "39 ft"), draw(panel).texts);
		// Clearing the flag first proves that the units change itself triggers the redraw.
		shadowOf(panel).clearWasInvalidated();
		prefs().edit()
				.putString(Preferences.PREF_UNITS, "meters").commit();
		idle();
		assertTrue(shadowOf(panel).wasInvalidated());
		assertEquals(List.of("Latitude", "46.81250°", "Longitude", "-121.68750°", "Altitude",
				"3069 m", "Accuracy", "12 m"), draw(panel).texts);
	}
}
