package com.obvetro.hiker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvetro.hiker.comp.CompassServer;
import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.Units;

/**
 * An Application object that will live throughout the application's
 * lifetime. Holds singletons and utility methods.
 */
public class Hiker extends Application implements ServiceConnection {

	private static final String LOG_TAG = "Hiker";
	/**
	 * Assigned in onCreate. getInstance() returns null before that.
	 */
	private static Hiker instance;
	private Units units;
	private GpsServer gpsServer;
	private SensorManager sensorMan;
	private LocationManager locationMan;
	private CompassServer compassServer;
	private LoggingService loggingService = null;

	/**
	 * @return This singleton.
	 */
	public static Hiker getInstance() {
		return instance;
	}

	/**
	 * @return This singleton.
	 */
	public Units getUnits() {
		return units;
	}

	/**
	 * @return This singleton.
	 */
	public CompassServer getCompassServer() {
		return compassServer;
	}

	/**
	 * @return This singleton.
	 */
	public GpsServer getGpsServer() {
		return gpsServer;
	}

	/**
	 * @return This singleton.
	 */
	public LoggingService getLoggingService() {
		return loggingService;
	}
	
    /**
     * Show a simple alert dialog with a single button.
     * 
     * @param context  The context of the alert dialog
     * @param title    The title as resource id
     * @param message  The message as resource id
     */
    public void showAlert(Context context, int title, int message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.button_ok, null);
		alert.show();
    }

	@Override
	public final void onCreate() {
		super.onCreate();
		// The instance is set first so objects built afterwards can call getInstance(). units,
		// gpsServer and compassServer must all exist before updateFromPreferences() uses them.
		instance = this;
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		locationMan = (LocationManager) getSystemService(LOCATION_SERVICE);
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(this);
		units = new Units(Preferences.useMeters(prefs), getResources());
		gpsServer = new GpsServer(locationMan, Preferences.gpsMillis(prefs));
		compassServer = new CompassServer(sensorMan, locationMan, this);
		Intent intent = new Intent(this, LoggingService.class);
		// Binding completes asynchronously. loggingService stays null until onServiceConnected, so
		// the call below skips the logging interval at startup.
		bindService(intent, this,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
		updateFromPreferences();
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();		
	}

	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
		// Reloads the unit strings from resources after a configuration change such as a new
		// locale.
		units.loadStrings(getResources());
	}

	// ServiceConnection interface

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast holds only for the LogBinder returned by LoggingService.
		loggingService = ((LoggingService.LogBinder)service).getService();
	}

	public void onServiceDisconnected(ComponentName className) {
		loggingService = null;
	}

	/**
	 * Reload anything the preferences might have changed.
	 */
	public void updateFromPreferences() {
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(this);
		units.setMetric(Preferences.useMeters(prefs));
		gpsServer.setInterval(Preferences.gpsMillis(prefs));
		gpsServer.setDestination(Preferences.getDestination(prefs));
		compassServer.setUseCalibration(Preferences.useCalibration(prefs));
        DestUtilities.setDestRadius(Preferences.getDestRadius(prefs));
        // Skipped while the logging service is not connected.
        if ( loggingService != null )
    		loggingService.setInterval(Preferences.logMillis(prefs));
	}

	/**
	 * A single place to log errors.
	 * 
	 * @param msg A description of the error.
	 */
	public static void logError(String msg) {
		Log.e(Hiker.LOG_TAG, msg);
	}

	/**
	 * A single place to log errors.
	 * 
	 * @param msg A description of the error.
	 * @param e A Throwable containing the details.
	 */
	public static void logError(String msg, Throwable e) {
		// Logs only the exception message. Use logStackTrace for the full trace.
		Log.e(Hiker.LOG_TAG, msg + ": " + e.getMessage());
	}

	/**
	 * A single place to log stack traces.
	 * 
	 * @param msg A description of the error.
	 * @param e A Throwable containing the details.
	 */
	public static void logStackTrace(String msg, Throwable e) {
		Log.e(Hiker.LOG_TAG, msg, e);
	}

	/**
	 * A single place to log stack traces.
	 * 
	 * @param e A Throwable containing the details.
	 */
	public static void logStackTrace(Throwable e) {
		Log.e(Hiker.LOG_TAG, e.getMessage(), e);
	}
}
