/*
 * Lists destinations and lets the user pick one to navigate to. onCreate builds the list behind an
 * ArrayAdapter. Database destinations are loaded only when a last known location exists; saved
 * positions are loaded in every case, and the list is sorted by distance when there is a location.
 * Tapping an entry opens a dialog showing altitude, plus distance and bearing or latitude and
 * longitude. Its go button sets the destination on the shared GpsServer, stores the encoded
 * destination in the default shared preferences, and closes the screen.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.Units;

import java.util.ArrayList;

public class DestinationsActivity extends Activity {

	private GpsServer gpsServer;
	private Units units;
	private ArrayList<Destination> destinations;
	/**
	 * May be null when there is no fix yet; showDetails asks again and caches any result here.
	 */
	private Location currLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destinations = new ArrayList<Destination>();
		gpsServer = Hiker.getInstance().getGpsServer();
		units = Hiker.getInstance().getUnits();
		currLocation = gpsServer.getLastKnownLocation();
		setContentView(R.layout.plainlist);
		ListView destView = (ListView) this.findViewById(R.id.list);
		// The adapter wraps the destinations list itself, so entries loaded further down show up
		// in the list view.
		ArrayAdapter<Destination> destAdapter = new ArrayAdapter<Destination>(
				this, R.layout.listitem, destinations);
		destView.setAdapter(destAdapter);
		destView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView< ?> parent, View v, int displayIndex, long id) {
				// displayIndex equals the index in destinations because the adapter shows the list
				// in its own order.
				showDetails(destinations.get(displayIndex));
			}

		});
		// first add database destinations, if we know where we are
		if (currLocation != null) {
			// Skipped without a location, so with no fix only the saved positions from
			// loadPositions appear.
			DestUtilities.loadDestinations(destinations, currLocation, this.getResources());
		} 
		DestUtilities.loadPositions(destinations, this);
		// sort by distance from the current location
		if (currLocation != null) {
			// Sorting runs after both loads so saved positions are ordered together with database
			// ones; without a location the list keeps load order.
			DestUtilities.sortByDistance(destinations, currLocation);
		} 
	}

	private void showDetails(final Destination destination) {
		Resources r = this.getResources();
		String altitude = r.getString(R.string.tech_term_altitude);
		String distance = r.getString(R.string.tech_term_distance);
		String bearingTo = r.getString(R.string.tech_term_bearing);
		String latitude = r.getString(R.string.tech_term_latitude);
		String longitude = r.getString(R.string.tech_term_longitude);
		String go = r.getString(R.string.button_go_to);
		String cancel = r.getString(R.string.button_cancel);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(destination.getName());
		Location location = destination.getLocation();
		String messg = altitude + " " + units.formatAltitude(location.getAltitude());
		// A fix may have arrived since onCreate.
		if (currLocation == null) {
			currLocation = gpsServer.getLastKnownLocation();
		}
		if (currLocation != null) {
			// Location.distanceTo returns metres and bearingTo degrees east of true north; units
			// formats both for display.
			messg =  messg + "\n" + distance + " " + units.formatDistance(currLocation.distanceTo(location));
			messg =  messg + "\n" + bearingTo + " " + units.formatBearing(
					currLocation.bearingTo(location));
		} else {
			// Without any fix, absolute coordinates are shown instead of distance and bearing.
			messg =  messg + "\n" + latitude + " " + units.formatLatitude(location.getLatitude());
			messg =  messg + "\n" + longitude + " " + units.formatLongitude(location.getLongitude());			
		}
		alert.setMessage(messg);
		alert.setPositiveButton(go, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				useDestination(destination);
			}
		});
		// A null listener just dismisses the dialog.
		alert.setNegativeButton(cancel, null);
		alert.show();
	}

	private void useDestination(Destination destination) {
		gpsServer.setDestination(destination);
		// get the shared preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// get an editor for them
		SharedPreferences.Editor prefsEd = prefs.edit();
		// add the destination string as an entry, and commit
		prefsEd.putString(Preferences.PREF_DEST_STR, DestUtilities.encode(destination));
		// commit writes synchronously, so the value is stored before finish closes the screen.
		prefsEd.commit();
		// done
		finish();
	}

}
