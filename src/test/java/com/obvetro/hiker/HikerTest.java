package com.obvetro.hiker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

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

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String string(int id) {
		return context().getString(id);
	}
}
