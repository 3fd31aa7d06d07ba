package com.obvetro.hiker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.obvetro.hiker.comp.CompassServer;
import com.obvetro.hiker.gps.GpsServer;

public class CompassActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	// attributes - constants
	// Menu options
	private static final int MENU_CALIBRATION = 6;
	/**
	 * This request code must match the one tested in onActivityResult. MENU_CALIBRATION is only
	 * the menu item id.
	 */
	private static final int DO_CALIBRATION = 1;

	// attributes - view
	private CompassView compassView;
	private WaypointView waypointView;
	// attributes - models
	private CompassServer compassServer;
	private GpsServer gpsServer;

	// Lifecycle (Activity)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass);
		// attach views
		compassView = (CompassView) findViewById(R.id.compass);
		waypointView = (WaypointView) findViewById(R.id.waypoint);
		// find servers
		compassServer = Hiker.getInstance().getCompassServer();
		gpsServer = Hiker.getInstance().getGpsServer();

		// listen for events on preferences that affect the CompassActivity
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	// Lifecycle (Activity)
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only PREF_UNITS is handled. Other preference keys are ignored here.
		if (key.equals(Preferences.PREF_UNITS)) {
			// units preference has changed, update Units, repaint display
			Hiker.getInstance().getUnits().setMetric(
					Preferences.useMeters(prefs));
			waypointView.invalidate();
		} // else, no-op
	}

	// Lifecycle (Activity)
	@Override
	protected void onStart() {
		super.onStart();
		// Clients are added in onStart and removed in onStop, so the views receive sensor and GPS
		// updates only while visible.
		compassServer.addClient(compassView);
		gpsServer.addClient(compassView);
		gpsServer.addClient(waypointView);
	}

	// Lifecycle (Activity)
	@Override
	protected void onResume() {
		super.onResume();
		// alert user if gps is not on
		if (!gpsServer.isGpsEnabled()) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_gps_not_on,
					R.string.alert_sumry_gps_not_on);
		}
	}

	// Lifecycle (Activity)
	@Override
	protected void onStop() {
		gpsServer.removeClient(waypointView);
		gpsServer.removeClient(compassView);
		compassServer.removeClient(compassView);
		super.onStop();
	}

	// Lifecycle (Activity)
	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// Lifecycle (Activity)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu options
		menu.add(0, MENU_CALIBRATION, 0, R.string.act_name_calibration)
				.setIcon(R.drawable.ic_menu_compass);
		return true;
	}

	// Lifecycle (Activity)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the calibration item reports the selection as handled.
		boolean result = false;
		switch (item.getItemId()) {
		// user selected to calibrate
		case MENU_CALIBRATION:
			// The request code lets onActivityResult recognize the return from calibration.
			startActivityForResult(new Intent(this, CalibrationActivity.class), DO_CALIBRATION);
			result = true;
			break;
		}
		return result;
	}

	// Callbacks (Activity)
	// reload the preferences on return from calibration
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DO_CALIBRATION:
			// called on return from CalibrationActivity
			Hiker.getInstance().updateFromPreferences();
			break;
		}
	}

}
