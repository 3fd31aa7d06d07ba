/*
 * Saves a position tapped on the map. The intent data carries latitude and longitude, which are
 * shown with any altitude from DestUtilities and wrapped in a Location. doSave stores that
 * location under the entered name. The position-editing layout is reused with its accuracy row and
 * delete button hidden.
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
import com.obvetro.hiker.util.DeadSimpleTokenizer;
import com.obvetro.hiker.util.Units;

public class TapPositionActivity extends Activity {

	private MultiAutoCompleteTextView nameText;
	private Location location;
	
	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Units units = Hiker.getInstance().getUnits();

		setContentView(R.layout.editposition);
		
		nameText = (MultiAutoCompleteTextView) findViewById(R.id.name_text);
		TextView latText = (TextView) findViewById(R.id.latitude_text);
		TextView lonText = (TextView) findViewById(R.id.longitude_text);
		TextView altText = (TextView) findViewById(R.id.altitude_text);
		findViewById(R.id.accuracy_row).setVisibility(View.GONE);
		findViewById(R.id.delete_button).setVisibility(View.GONE);

		// The data has the form geo:lat,lon, so "geo:51.5,-0.12" gives the tokens "51.5" and
		// "-0.12"; a missing comma or a non-numeric part throws.
		String spec = getIntent().getData().getSchemeSpecificPart();
		String[] tokens = spec.split(",");
		double lat = Double.parseDouble(tokens[0]);
		double lon = Double.parseDouble(tokens[1]);
		double alt = DestUtilities.getAltitude(lat, lon);

		latText.setText(units.formatLatitude(lat));
		lonText.setText(units.formatLongitude(lon));
		
		location = new Location(DestUtilities.PROVIDER_MAP_TAP);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Zero altitude is treated as unknown: the field keeps its layout text and the location
		// gets no altitude.
		if (alt != 0.0) {
			altText.setText(units.formatAltitude(alt));
			location.setAltitude(alt);
		} 
		
		// Suggestions come from the tapped location; the tokenizer completes each token
		// separately.
		String[] words = DestUtilities.getDestWords(location, this.getResources());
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
		// A blank name is refused, focus returns to the field and the activity stays open.
		if (name.trim().length() < 1) {
			Hiker.getInstance().showAlert(this, R.string.alert_title_no_name, R.string.alert_sumry_no_name);
			nameText.requestFocus();
		} else {
			DestUtilities.savePosition(name, location, this);
			finish();
		}
	}

	public void doCancel(View view) {
		finish();
	}

}
