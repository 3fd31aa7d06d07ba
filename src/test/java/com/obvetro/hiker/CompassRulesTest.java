/*
 * Unit checks of the rules the tabs rely on: angle wrapping, a least-squares fit and the stored
 * calibration table; how the compass server applies a table and averages headings; geoid heights
 * at fixed points; and when the GPS server first reports bearing and speed, and how it averages
 * speed and altitude. The compass and GPS checks drive the application's own servers through
 * registered clients that record what they are sent.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.location.Location;

import com.obvetro.hiker.comp.CalUtilities;
import com.obvetro.hiker.comp.CompassServer;
import com.obvetro.hiker.gps.GeoidHeights;
import com.obvetro.hiker.gps.GpsClient;
import com.obvetro.hiker.gps.GpsServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Rules under jobs 2 and 3: calibration maths, table interpolation, geoid, bearing and speed. */
public class CompassRulesTest extends HikerTest {

	@Test
	public void calibrationMaths() {
		// As these cases show, shift maps an angle into the range above 0 up to 360, so 0 becomes
		// 360 and 450 becomes 90. unShift maps into the range above −180 up to 180, so −180
		// becomes 180.
		assertEquals(270f, CalUtilities.shift(-90f), 0f);
		assertEquals(360f, CalUtilities.shift(0f), 0f);
		assertEquals(90f, CalUtilities.shift(450f), 0f);
		assertEquals(-90f, CalUtilities.unShift(270f), 0f);
		assertEquals(180f, CalUtilities.unShift(-180f), 0f);
		assertEquals(180f, CalUtilities.unShift(180f), 0f);
		// between is strict at both ends, so 180 and 360 themselves count as outside.
		assertTrue(CalUtilities.between(180f, 240f, 360f));
		assertFalse(CalUtilities.between(180f, 180f, 360f));
		assertFalse(CalUtilities.between(180f, 360f, 360f));
		// Only indices 1 to 3 are fitted. The points (1,3), (2,5) and (3,7) lie on y = 1 + 2x,
		// which gives intercept 1 and slope 2. The 9s at index 0 would spoil the fit if they were
		// counted.
		float[] fit = CalUtilities.regression(new float[] { 9, 1, 2, 3 },
				new float[] { 9, 3, 5, 7 }, 1, 4);
		assertArrayEquals(new float[] { 1f, 2f }, fit, 1e-5f);

		// Reading fails before any table has been written.
		assertFalse(CalUtilities.readCalibrationTable(new float[361], context()));
		float[] table = CalUtilities.getEmptyTable();
		table[0] = -1.25f;
		// The values at both ends must survive a write and a read with no rounding at all.
		table[360] = 3.5e-3f;
		assertTrue(CalUtilities.writeCalibrationTable(table, context()));
		float[] read = new float[361];
		assertTrue(CalUtilities.readCalibrationTable(read, context()));
		assertArrayEquals(table, read, 0f);
	}

	@Test
	public void tableInterpolatedOverLastThirtySamples() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		CompassServer server = hiker().getCompassServer();
		float[] table = new float[361];
		for (int i = 0; i < 361; i++) {
			table[i] = i / 10f;
		}
		server.setCalibrationTable(table);
		final float[] heading = new float[1];
		server.addClient((degrees, faceUp) -> heading[0] = degrees);
		send(acc, 0f, 0f, 9.8f);

		// Each expected heading is the raw one plus the table interpolated 180 degrees further on,
		// then wrapped. For example, 10.25 + 19.025 = 29.275. Likewise, 179.5 + 35.95 = 215.45,
		// which is shown as −144.55.
		double[] raw = { 10.25, 179.5, 45, -179.75 };
		float[] calibrated = { 29.275f, -144.55f, 67.5f, -179.725f };
		for (int h = 0; h < raw.length; h++) {
			for (int i = 0; i < 29; i++) {
				magnet(mag, raw[h]);
			}
			// After 29 readings the heading still lags the new value, and the 30th reading
			// completes it, so the mean covers thirty samples. The first heading is not checked
			// here, since there is no earlier value for it to lag behind.
			if (h > 0) {
				assertTrue(Math.abs(calibrated[h] - heading[0]) > 0.1f);
			}
			magnet(mag, raw[h]);
			assertEquals(calibrated[h], heading[0], 0.01f);
		}

		// With calibration off in the preferences, the raw heading is shown unchanged.
		prefs().edit()
				.putBoolean(Preferences.PREF_USE_CALIBR, false).commit();
		hiker().updateFromPreferences();
		for (int i = 0; i < 30; i++) {
			magnet(mag, 45);
		}
		assertEquals(45f, heading[0], 0.01f);
		// Turned to exactly north, tipped a little: azimuth 0 is a reading like any other.
		send(acc, 0f, 1f, 9.8f);
		for (int i = 0; i < 30; i++) {
			magnet(mag, 0);
		}
		assertEquals(0f, heading[0], 0.01f);
	}

	@Test
	public void geoidHeights() {
		// The second point falls between whole degrees and is checked with a looser tolerance. The
		// last two points are near the poles.
		assertEquals(-21.17f, GeoidHeights.getHeight(40, -120), 1e-4f);
		assertEquals(-20.5206f, GeoidHeights.getHeight(45.3, -122.7), 1e-3f);
		assertEquals(-1.13f, GeoidHeights.getHeight(85, -120), 1e-4f);
		assertEquals(-37.96f, GeoidHeights.getHeight(-85, -120), 1e-4f);
	}

	@Test
	public void bearingAndSpeedOnceFarEnough() {
		final List<float[]> sent = new ArrayList<float[]>();
		final float[] altitude = new float[1];
		GpsServer server = hiker().getGpsServer();
		server.addClient(new GpsClient() {
			public void setLocation(Location loc) {
			}

			public void setBearingAndDistanceTo(float bearing, float distance) {
			}

			public void setAltitude(float alt, float climbTo) {
				altitude[0] = alt;
			}

			public void setBearingAndSpeed(float bearing, float speed) {
				sent.add(new float[] { bearing, speed });
			}
		});
		// Offsets are metres east along latitude 40. Fixes come every 10 s and each one is 100 m
		// higher than the last.
		double[] east = { 0, 18, 36, 45, 105, 165 };
		Location[] fixes = new Location[east.length];
		double sum = 0;
		for (int i = 0; i < east.length; i++) {
			double lon = -120 + east[i] / 85394.0;
			fixes[i] = fixAfter(40, lon, 100 * (i + 1), 10 * i);
			if (i > 0) {
				sum += 100 * (i + 1) - GeoidHeights.getHeight(40, lon);
			}
			sendFix(fixes[i]);
			// No bearing or speed is sent for the first three fixes, which lie within 36 m of the
			// first. From the fix at 45 m on, one report is sent per fix.
			assertEquals(i < 3 ? 0 : i - 2, sent.size());
		}
		// 45 m in 30 s gives 1.5 m/s, and the next 60 m in 10 s gives 6 m/s.
		float first = fixes[0].distanceTo(fixes[3]) / 30;
		float fast = fixes[3].distanceTo(fixes[4]) / 10;
		assertEquals(first, server.getSpeed(fixes[3], fixes[0]), 0f);
		assertEquals(1.5f, first, 0.01f);
		assertEquals(6f, fast, 0.01f);
		// Due east is bearing 90. Each later speed is the mean of all speeds measured so far.
		assertEquals(90f, sent.get(0)[0], 0.01f);
		assertEquals(first, sent.get(0)[1], 1e-4f);
		assertEquals((first + fast) / 2, sent.get(1)[1], 1e-4f);
		assertEquals((first + 2 * fast) / 3, sent.get(2)[1], 1e-3f);
		// The altitude is the mean of the last five fixes measured above the geoid; the first fix
		// is left out.
		assertEquals(sum / 5, altitude[0], 1e-3f);
	}
}
