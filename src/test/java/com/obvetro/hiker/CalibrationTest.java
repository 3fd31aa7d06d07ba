/*
 * Checks compass calibration end to end: a simulated phone turns steadily while its magnetometer
 * reads five times the sine of the true heading off, and the table the calibration screen writes
 * must remove that error in the Compass tab. The field actual carries the true heading across turn
 * calls within a test, so each run goes on from where the last one stopped. written fails the test
 * when no table can be read back. A second run must give nearly the same table, and a run that
 * ends in the insufficient-data alert must leave the stored table untouched.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;

import com.obvetro.hiker.comp.CalUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 3: calibrating the compass from the Compass tab's menu. */
@Config(instrumentedPackages = "com.obvetro.hiker.comp")
public class CalibrationTest extends HikerTest {
	private Sensor acc;
	private Sensor mag;
	private double actual;

	@Before
	public void magnetometer() {
		acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/** Turns the phone clockwise, a sample every 23 ms; the sensed heading is off by 5 sin. */
	private void turn(int samples, double degreesPerSecond) {
		for (int i = 0; i < samples; i++) {
			// Each sample moves the clock 23 ms and the true heading by degreesPerSecond × 0.023.
			// At 240 °/s, 6001 samples span about 138 s, which is some 92 full turns.
			ShadowSystemClock.advanceBy(Duration.ofMillis(23));
			actual += degreesPerSecond * 0.023;
			magnet(mag, actual + 5 * Math.sin(Math.toRadians(actual)));
		}
	}

	private float[] written() {
		float[] table = CalUtilities.getEmptyTable();
		assertTrue(CalUtilities.readCalibrationTable(table, context()));
		return table;
	}

	private void click(CalibrationActivity cal, int button) {
		cal.findViewById(button).performClick();
		idle();
	}

	@Test
	public void turningWritesTableForCompass() {
		CompassActivity tab = startTab("Compass");
		shadowOf(tab).clickMenuItem(6);
		CalibrationActivity cal = startFrom(tab, CalibrationActivity.class);

		click(cal, R.id.start_button);
		turn(6001, 240);
		float[] table = written();
		// The error 5 sin(h) is +5 at 90, 0 at 180 and −5 at 270, and the written table must match
		// it at those points.
		assertEquals(5f, table[90], 0.3f);
		assertEquals(0f, table[180], 0.3f);
		assertEquals(-5f, table[270], 0.3f);
		assertArrayEquals(table, (float[]) ReflectionHelpers.getField(
				cal.findViewById(R.id.calibration), "table"), 0f);
		send(acc, 0f, 0f, 9.8f);
		for (int i = 0; i < 30; i++) {
			// The phone lies flat and gives thirty readings at a sensed 95 degrees. Once the
			// table's correction is applied, the compass must show the true 90.
			magnet(mag, 95);
		}
		assertEquals(90f, heading(tab.findViewById(R.id.compass)), 0.3f);

		click(cal, R.id.instr_button);
		Intent help = shadowOf(cal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://hikerapp.example/hiker/calibration.html", help.getDataString());
		click(cal, R.id.done_button);
		assertTrue(cal.isFinishing());
	}

	@Test
	public void secondRunAndPoorTurnsKeepTable() {
		CalibrationActivity cal = start(CalibrationActivity.class);
		click(cal, R.id.start_button);
		turn(6001, 240);
		float[] first = written();
		click(cal, R.id.stop_button);
		click(cal, R.id.start_button);
		// A second run at 250 °/s must build a table within 0.3 of the first.
		turn(6001, 250);
		float[] second = written();
		assertArrayEquals(first, second, 0.3f);
		click(cal, R.id.done_button);

		cal = start(CalibrationActivity.class);
		click(cal, R.id.start_button);
		// A turn at 100 °/s ends in the insufficient-data alert. The stored table must then match
		// the second run exactly.
		turn(6001, 100);
		assertEquals(string(R.string.alert_title_insuf_data), shadowOf(alert()).getTitle());
		assertArrayEquals(second, written(), 0f);
	}
}
