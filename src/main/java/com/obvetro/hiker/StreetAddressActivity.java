/*
 * Looks up a typed address with the platform Geocoder and saves the result as a destination.
 * doFind disables saving, asks for up to five matches and takes the first. If that match has
 * coordinates, doFind rewrites the field with its address lines, shows the coordinates and any
 * altitude from DestUtilities, builds the location and re-enables saving. doSave stores that
 * location under the field's text and closes.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.util.Units;

import java.io.IOException;
import java.util.List;

public class StreetAddressActivity extends Activity {

	private EditText addrText;
	private TextView latText;
	private TextView lonText;
	private TextView altText;
	private Button saveButton;

	/**
	 * Built by the last successful lookup and read by doSave.
	 */
	private Location location;
	private Units units;
	
	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		units = Hiker.getInstance().getUnits();

		setContentView(R.layout.geocode);
		
		addrText = (EditText) findViewById(R.id.address_text);
		latText = (TextView) findViewById(R.id.latitude_text);
		lonText = (TextView) findViewById(R.id.longitude_text);
		altText = (TextView) findViewById(R.id.altitude_text);
		saveButton = (Button) findViewById(R.id.save_button);
	}

	// ------------------------------------------------------------------------
	// callback methods
	// ------------------------------------------------------------------------

	public void doFind(View view) {
		String address = addrText.getText().toString().trim();
		if (address.length() < 1) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_no_address, R.string.alert_sumry_no_address);
			addrText.requestFocus();
		} else {
			// Save waits for this lookup to succeed, so an earlier result is never saved under the
			// new text.
			saveButton.setEnabled(false);
			Geocoder geocoder = new Geocoder(this);
			List<Address> addresses;
			try {
				// Runs synchronously on the calling thread; up to 5 matches are asked for, but
				// only the first is used.
				addresses = geocoder.getFromLocationName(address, 5);
			}
			catch (IOException e) {
				// A lookup failure is logged and shown as no location found.
				Hiker.logStackTrace("Error geocoding address", e);
				Hiker.getInstance().showAlert(this, R.string.alert_title_no_geo_loc, R.string.alert_sumry_no_geo_loc);
				return;
			}
			// The geocoder answers null or an empty list when nothing matches.
			if (addresses == null || addresses.size() < 1) {
				Hiker.getInstance().showAlert(this, R.string.alert_title_no_geo_loc, R.string.alert_sumry_no_geo_loc);
			} else {
				// Take the first address returned.
				Address addr = addresses.get(0);
				if (addr.hasLatitude() && addr.hasLongitude()) {
					String name = "";
					// The address lines become the name: "10 Main St," and "Springfield, IL" give
					// "10 Main St Springfield IL" after trimming and comma removal. With no lines
					// the maximum index is -1 and the name is empty.
					for (int i = 0; i <= addr.getMaxAddressLineIndex(); ++i) {
						name = name + addr.getAddressLine(i) + " ";
					}
					name = name.trim().replaceAll(",", "");
					int ns = name.length();
					addrText.setText(name);
					// Puts the caret after the new text so the name can be edited straight away.
					addrText.setSelection(ns, ns);
					addrText.requestFocus();
					double lat =  addr.getLatitude();
					double lon = addr.getLongitude();
					double alt = DestUtilities.getAltitude(lat, lon);
					latText.setText(units.formatLatitude(lat));
					lonText.setText(units.formatLongitude(lon));
					// Tagged with the map-tap provider, the same as positions chosen on the map.
					location = new Location(DestUtilities.PROVIDER_MAP_TAP);
					location.setLatitude(lat);
					location.setLongitude(lon);
					// An altitude of exactly zero is taken as unknown: the field is cleared and the
					// new location is left without one.
					altText.setText("");
					if (alt != 0.0) {
						altText.setText(units.formatAltitude(alt));
						location.setAltitude(alt);
					} 
					saveButton.setEnabled(true);
				} else {
					// A first match without coordinates fails the lookup; later matches are not
					// tried.
					Hiker.getInstance().showAlert(this, R.string.alert_title_no_geo_loc, 
							R.string.alert_sumry_no_geo_loc);
				}
			}
		}
	}

	public void doSave(View view) {
		// The text may have been edited since the lookup, but the location saved is still the one
		// found.
		String name = addrText.getText().toString();
		if (name.trim().length() < 1) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_no_name, R.string.alert_sumry_no_name);
			addrText.requestFocus();
		} else {
			DestUtilities.savePosition(name, location, this);
			finish();
		}
	}

	public void doCancel(View view) {
		finish();
	}

}
