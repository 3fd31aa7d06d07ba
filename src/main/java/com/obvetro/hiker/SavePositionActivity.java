/*
 * Shows the current GPS fix and saves it as a destination under an entered name. onCreate takes
 * the latest location from the shared GPS server and fills the coordinate fields. Between onStart
 * and onStop the activity is registered as a GPS client, and each setLocation replaces the fix and
 * refreshes the fields. doSave refuses a blank name or a missing fix; otherwise it stores the fix
 * through DestUtilities and closes.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.GpsClient;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.DeadSimpleTokenizer;
import com.obvetro.hiker.util.Units;

public class SavePositionActivity extends Activity implements GpsClient {
	
	private GpsServer gpsServer;

	private TextView latText;
	private TextView lonText;
	private TextView altText;
	private TextView accText;
	private MultiAutoCompleteTextView nameText;

	/**
	 * Fix to be saved; null until one is known, which doSave checks.
	 */
	private Location position;
	private Units units;
	
	/**
	 * Text shown in any field whose value is not known.
	 */
	private String unknown;
	
	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		unknown = this.getResources().getString(R.string.units_UNKNOWN);

		gpsServer = Hiker.getInstance().getGpsServer();
		units = Hiker.getInstance().getUnits();

		setContentView(R.layout.editposition);
		
		nameText = (MultiAutoCompleteTextView) findViewById(R.id.name_text);
		latText = (TextView) findViewById(R.id.latitude_text);
		lonText = (TextView) findViewById(R.id.longitude_text);
		altText = (TextView) findViewById(R.id.altitude_text);
		accText = (TextView) findViewById(R.id.accuracy_text);
		
		// Nothing has been saved yet, so the shared layout's delete button is hidden.
		findViewById(R.id.delete_button).setVisibility(View.GONE);

		// May be null before any fix; updateDetails then shows unknown in all four fields.
		position = gpsServer.getLatestLocation();
		updateDetails();
		// Suggestions come from the starting fix, and the tokenizer lets the field complete each
		// token rather than the whole text.
		String[] words = DestUtilities.getDestWords(position, this.getResources());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
		        android.R.layout.simple_dropdown_item_1line, words);
		nameText.setAdapter(adapter);
		nameText.setTokenizer(new DeadSimpleTokenizer());
	}

	// ------------------------------------------------------------------------
	// callback methods
	// ------------------------------------------------------------------------

	public void doSave(View view) {
		String name = nameText.getText().toString();
		// A name of only spaces counts as empty, but the untrimmed text is what gets saved.
		if (name.trim().length() < 1) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_no_name, R.string.alert_sumry_no_name);
			nameText.requestFocus();
		} else if (position == null) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_no_position, R.string.alert_sumry_no_position);
		} else {
			DestUtilities.savePosition(name, position, this);
			finish();
		}
	}

	public void doCancel(View view) {
		finish();
	}
	
	// ------------------------------------------------------------------------
	// inner methods
	// ------------------------------------------------------------------------

	private void updateDetails() {
		// Each field stays unknown unless the fix has that value, so altitude or accuracy can read
		// unknown while latitude and longitude are shown.
		String lat = unknown;
		String lon = unknown;
		String alt = unknown;
		String acc = unknown;
		if (position != null) {
			lat = units.formatLatitude(position.getLatitude());
			lon = units.formatLongitude(position.getLongitude());
			if (position.hasAltitude()) {
				alt = units.formatAltitude(position.getAltitude());
			}
			if (position.hasAccuracy()) {
				acc = units.formatAccuracy(position.getAccuracy());
			}
		}
		latText.setText(lat);
		lonText.setText(lon);
		altText.setText(alt);
		accText.setText(acc);
	}

	// ------------------------------------------------------------------------
	// implementation of GpsClient
	// ------------------------------------------------------------------------

	public void setBearingAndSpeed(float bearingDegrees, float speedMps) {
		// Do nothing.
	}

	public void setAltitude(float altitude, float climbTo) {
		// Do nothing.
	}

	public void setBearingAndDistanceTo(float bearingToDegrees,	float distanceToMetres) {
		// Do nothing.
	}

	/**
	 * A newer fix replaces the one that will be saved; the suggestion words built in onCreate are
	 * kept.
	 */
	public void setLocation(Location latestLocation) {
		position = latestLocation;
		updateDetails();
	}
	
	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeClient in onStop, so updates are taken only while the activity is
		// started.
		gpsServer.addClient(this);
	}

	@Override
	protected void onStop() {
		gpsServer.removeClient(this);
		super.onStop();
	}

}
