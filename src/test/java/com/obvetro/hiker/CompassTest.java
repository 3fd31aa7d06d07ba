package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.obvetro.hiker.comp.CalUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 2: the Compass tab turns with the sensors and shows speed, distance, altitude and climb. */
public class CompassTest extends HikerTest {

	/** Shared with CalibrationTest and CompassRulesTest: a sensor the phone has. */
	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
	}

	static void send(Sensor sensor, float... values) {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** A magnetometer reading of a phone lying flat and pointing to heading degrees. */
	static void magnet(Sensor mag, double degrees) {
		double r = Math.toRadians(degrees);
		send(mag, (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40f);
	}

	private static final long START = System.currentTimeMillis() - 600000;

	/** A fix taken secs seconds into the walk: Robolectric hands on only fixes apart in elapsed time. */
	static Location walk(double lat, double lon, double alt, int secs) {
		Location loc = fix(lat, lon, alt, START + secs * 1000L);
		loc.setElapsedRealtimeNanos(secs * 1000000000L);
		return loc;
	}

	static float heading(CompassView view) {
		return ReflectionHelpers.getField(view, "orientation");
	}

	static List<String> texts(WaypointView view) {
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void sensorsTurnCompassAndFixesFillWaypoint() {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString(Preferences.PREF_UNITS, "meters")
				.putString(Preferences.PREF_DEST_STR, "Mount Rainier,4392.0,46.8529,-121.7604")
				.commit();
		hiker().updateFromPreferences();
		float[] table = CalUtilities.getEmptyTable();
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
				"Climb To next", "--"), texts(waypoint));

		Location last = null;
		for (int i = 0; i < 4; i++) {
			last = walk(46.80 + i * 0.001, -121.70, 1500 + 10 * i, 20 * i);
			sendFix(last);
		}
		gps().sendGpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX, null);
		float declination = new GeomagneticField(46.803f, -121.70f, (float) last.getAltitude(),
				System.currentTimeMillis()).getDeclination();

		send(acc, 0f, 0f, SensorManager.GRAVITY_EARTH);
		magnet(mag, 30.5);
		assertEquals(30.5f + 3f + declination, heading(compass), 0.01f);
		for (int i = 0; i < 30; i++) {
			magnet(mag, -120.25);
		}
		assertEquals(-120.25f + declination, heading(compass), 0.01f);

		assertEquals(List.of("Speed", "20.0 km/h", "Distance To next", "7.21 km", "Altitude",
				"1534 m", "Climb To next", "2858 m"), texts(waypoint));
	}
}
