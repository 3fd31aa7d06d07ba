/*
 * Lets the user rename or delete one stored position passed in as the launching Intent's data URI.
 * onCreate decodes that URI's scheme-specific part into a Destination, shows its name and
 * coordinates and offers earlier words as name completions. doSave, doCancel and maybeDelete take
 * a View, the signature of click handlers; save and delete both hand the same Destination back to
 * DestUtilities and then close the activity.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;
import com.obvetro.hiker.util.DeadSimpleTokenizer;
import com.obvetro.hiker.util.Units;

/**
 * An Activity that allows editing of a named positions which has
 * previously been saved, using DestUtilities.
 */
public class EditPositionActivity extends Activity {

	private MultiAutoCompleteTextView nameText;
	private TextView latText;
	private TextView lonText;
	private TextView altText;

	private Units units;
	private Destination position;
	/**
	 * Localized text shown in place of the altitude when the position has none.
	 */
	private String unknown;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		unknown = getResources().getString(R.string.units_UNKNOWN);
		units = Hiker.getInstance().getUnits();
		setContentView(R.layout.editposition);
		nameText = (MultiAutoCompleteTextView) findViewById(R.id.name_text);
		latText = (TextView) findViewById(R.id.latitude_text);
		lonText = (TextView) findViewById(R.id.longitude_text);
		altText = (TextView) findViewById(R.id.altitude_text);
		View row = findViewById(R.id.accuracy_row);
		// The accuracy row of the layout is hidden; only name, latitude, longitude and altitude
		// are filled in.
		row.setVisibility(View.GONE);
		Uri uri = getIntent().getData();
		String post = uri.getSchemeSpecificPart();
		// The whole position, name included, is carried in the URI's scheme-specific part and
		// rebuilt here.
		position = DestUtilities.decode(post);
		// In case we want to send it somewhere...
		position.getLocation().setProvider(DestUtilities.PROVIDER_POSITIONS);
		updateDetails();

		// Fill in previously used words
		String[] words = DestUtilities.getDestWords(position.getLocation(),
				getResources());
		ArrayAdapter<String> nameAdapt = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, words);
		nameText.setAdapter(nameAdapt);
		nameText.setTokenizer(new DeadSimpleTokenizer());
	}

	public void doSave(View view) {
		String name = nameText.getText().toString();
		// A blank or all-space name such as "  " trims to length 0, so the user is warned and kept
		// on the name field instead of saving.
		if (name.trim().length() < 1) {
			Hiker.getInstance().showAlert(this, 
					R.string.alert_title_no_name, 
					R.string.alert_sumry_no_name);
			nameText.requestFocus();
		} else {
			// Saves under the typed name as entered, untrimmed, then closes the screen.
			DestUtilities.editPosition(name, position, this);
			finish();
		}
	}

	public void doCancel(View view) {
		finish();
	}

	/**
	 * Deletion waits for confirmation: only the OK button calls doDelete, and Cancel has no
	 * listener, so it just dismisses the dialog.
	 */
	public void maybeDelete(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.alert_title_del_position);
		alert.setMessage(R.string.alert_sumry_del_position);
		alert.setPositiveButton(R.string.button_ok, new
				DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doDelete(position);
			}
		});
		alert.setNegativeButton(R.string.button_cancel, null);
		alert.show();
	}

	private void doDelete(Destination position) {
		DestUtilities.deletePosition(position, this);
		finish();
	}

	private void updateDetails() {
		Location loc = position.getLocation();
		String lat = units.formatLatitude(loc.getLatitude());
		String lon = units.formatLongitude(loc.getLongitude());
		String alt = unknown;
		// Altitude falls back to the unknown text when the Location has none, while latitude and
		// longitude are always formatted.
		if ( loc.hasAltitude() ) alt = units.formatAltitude(loc.getAltitude());
		nameText.setText(position.getName());
		latText.setText(lat);
		lonText.setText(lon);
		altText.setText(alt);
	}
}
