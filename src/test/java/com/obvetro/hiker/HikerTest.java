package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elevation.ElevationServer;

/**
 * The harness: Hiker starts as on a phone (LoggingService really bound, GpsStatus allowed), with
 * the elevation stand-in answering on loopback for a few known points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HikerTest {
	private static ElevationServer elevation;

	/** Runs before Robolectric creates the application, so DestUtilities reads this URL. */
	@BeforeClass
	public static void startElevationService() throws IOException {
		if (elevation == null) {
			File csv = File.createTempFile("elevations", ".csv");
			csv.deleteOnExit();
			FileWriter out = new FileWriter(csv);
			out.write("46.8529,-121.7604,4392.0\n47.6062,-122.3321,52.5\n");
			out.close();
			elevation = ElevationServer.start(0, csv);
			System.setProperty("hiker.elevation.url", elevation.getUrl());
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected Hiker hiker() {
		return (Hiker) RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	protected ShadowGpsLocationManager gps() {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		return Shadow.extract(lm);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Location fix(double lat, double lon, double alt, long time) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAltitude(alt);
		loc.setAccuracy(8);
		loc.setTime(time);
		// Robolectric paces fixes by elapsed time, as the phone does.
		loc.setElapsedRealtimeNanos(time * 1000000L);
		return loc;
	}

	private final long began = System.currentTimeMillis() - 600000;

	/** A fix secs seconds after the test's start, ten minutes back. */
	protected Location fixAfter(double lat, double lon, double alt, int secs) {
		return fix(lat, lon, alt, began + secs * 1000L);
	}

	/** A fix from the GPS provider, with the provider switched on. */
	protected void sendFix(Location loc) {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps().simulateLocation(loc);
		idle();
	}

	protected <T extends Activity> T start(Class<T> activity, Intent intent) {
		idle();
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(context(), activity));
	}

	/** The intent from last started, checked to be for the given activity. */
	protected static Intent started(Activity from, Class<? extends Activity> activity) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity from last started, checked to be the given one, set up. */
	protected <T extends Activity> T startFrom(Activity from, Class<T> activity) {
		return start(activity, started(from, activity));
	}

	/**
	 * A tab's activity as HikerTabs hosts it: from its spec's intent, with HikerTabs as parent, as
	 * LocalActivityManager would do on a phone.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startTab(String tag) {
		HikerTabs tabs = start(HikerTabs.class);
		TabHost host = tabs.getTabHost();
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<Activity> tab = Robolectric.buildActivity(
				(Class<Activity>) ReflectionHelpers.loadClass(getClass().getClassLoader(),
						intent.getComponent().getClassName()), intent);
		tab.create();
		ReflectionHelpers.setField(Activity.class, tab.get(), "mParent", tabs);
		tab.start().resume().visible();
		idle();
		return (T) tab.get();
	}

	/** HikerTabs started, with its menu item picked. */
	protected HikerTabs tabsMenu(int item) {
		HikerTabs tabs = start(HikerTabs.class);
		tabs.onOptionsItemSelected(new RoboMenuItem(item));
		idle();
		return tabs;
	}

	/** The activity's options menu as the phone shows it. */
	protected static Menu optionsMenu(Activity act) {
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onPrepareOptionsMenu(menu);
		return menu;
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert. */
	protected static void press(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	protected String string(int id) {
		return context().getString(id);
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected File positionsCsv() {
		return new File(context().getFilesDir(), "positions.csv");
	}

	protected void writePositions(String text) throws IOException {
		Files.writeString(positionsCsv().toPath(), text);
	}

	protected List<String> positions() throws IOException {
		return Files.readAllLines(positionsCsv().toPath());
	}

	private SensorManager sensors() {
		return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A sensor the phone has. */
	protected Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	protected void send(Sensor sensor, float... values) {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** A magnetometer reading of a phone lying flat and pointing to heading degrees. */
	protected void magnet(Sensor mag, double degrees) {
		double r = Math.toRadians(degrees);
		send(mag, (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40f);
	}

	/** The heading the compass view shows. */
	protected static float heading(CompassView view) {
		return ReflectionHelpers.getField(view, "orientation");
	}

	/** A canvas that keeps the texts, their colours, circles and turns drawn on it. */
	protected static class Drawn extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final Map<String, Integer> colours = new HashMap<String, Integer>();
		final Map<Integer, Float> circles = new HashMap<Integer, Float>();
		final List<Float> turns = new ArrayList<Float>();

		Drawn() {
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			colours.put(text, paint.getColor());
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			circles.put(paint.getColor(), radius);
		}

		@Override
		public void rotate(float degrees) {
			turns.add(degrees);
			super.rotate(degrees);
		}
	}

	protected static Drawn draw(View view) {
		Drawn drawn = new Drawn();
		view.draw(drawn);
		return drawn;
	}
}
