package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** Job 12: the Satellites tab. */
public class SatellitesTest extends HikerTest {

	private static MapTest.Drawn draw(View view) {
		MapTest.Drawn drawn = new MapTest.Drawn();
		view.draw(drawn);
		return drawn;
	}

	private int colour(int id) {
		return context().getColor(id);
	}

	@Test
	public void skyPlotAndFixPanelFollowGpsAndCompass() {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(acc);
		sensors.addSensor(mag);
		SatellitesActivity sats = startTab("Satellites");
		View sky = sats.findViewById(R.id.satellites);
		View panel = sats.findViewById(R.id.fixation);

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0f, 0f, 9.81f }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] { -20f, 0f, -40f }).build());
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
		sendFix(MapTest.gpsFix(46.875, -121.75, 3000, now - 1000));
		Location second = MapTest.gpsFix(46.8125, -121.6875, 3100, now);
		second.setAccuracy(12);
		sendFix(second);

		MapTest.Drawn plot = draw(sky);
		assertEquals(List.of(-90f, 90f, 90f, 90f, 90f, 270f, 135f, 45f), plot.turns);
		assertEquals(colour(R.color.sats_not_in_fix), (int) plot.colours.get("2"));
		assertEquals(colour(R.color.sats_with_ephemeris), (int) plot.colours.get("19"));
		assertEquals(colour(R.color.sats_no_ephemeris), (int) plot.colours.get("7"));
		assertEquals(0.35f * sky.getMeasuredWidth() / 30 * 12,
				plot.circles.get(colour(R.color.sats_accuracy)), 0.01f);

		assertEquals(List.of("Latitude", "46.81250°", "Longitude", "-121.68750°", "Altitude",
				"10068 ft", "Accuracy", "39 ft"), draw(panel).texts);
		shadowOf(panel).clearWasInvalidated();
		PreferenceManager.getDefaultSharedPreferences(sats).edit()
				.putString(Preferences.PREF_UNITS, "meters").commit();
		idle();
		assertTrue(shadowOf(panel).wasInvalidated());
		assertEquals(List.of("Latitude", "46.81250°", "Longitude", "-121.68750°", "Altitude",
				"3069 m", "Accuracy", "12 m"), draw(panel).texts);
	}
}
