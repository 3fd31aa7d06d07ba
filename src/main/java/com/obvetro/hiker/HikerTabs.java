/*
 * Hosts the app's three main screens as tabs and owns the options menu they share. onCreate adds
 * each tab as an Activity launched by Intent and then restyles the tab labels in fixTabWidget.
 * Menu selections either start another Activity or, for saving and sending, first require a latest
 * location from the GpsServer. Returning from the settings screen makes Hiker reload every
 * preference-driven setting.
 */
package com.obvetro.hiker;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.Units;

/**
 * This is the central configuration point for the Activities which comprise
 * the "tabs" in Hiker. Also handles menu items which appear in every tab.
 */
public class HikerTabs extends TabActivity {

	/**
	 * Request code that onActivityResult matches to recognise a return from the settings screen.
	 */
	private static final int SHOW_SETTINGS = 1;

    /**
     * Menu ids count up from Menu.FIRST, and MENU_LAST equals the highest of them; ids are
     * separate from the display order given in onCreateOptionsMenu.
     */
    public static final int MENU_SETTINGS = Menu.FIRST;
    public static final int MENU_PICK_DEST = Menu.FIRST + 1;
    public static final int MENU_SAVE_POSN = Menu.FIRST + 2;
    public static final int MENU_SEND_POSN = Menu.FIRST + 3;
    public static final int MENU_LOG_TRACK = Menu.FIRST + 4;
    public static final int MENU_LAST = MENU_LOG_TRACK;

	private TabHost tabHost;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tabhost);
        tabHost = getTabHost();
        Resources res = getResources();
        // Tabs appear in the order added, and setCurrentTab(0) opens the compass tab first.
        this.addTab(res.getString(R.string.act_name_compass), 
        		CompassActivity.class);
        this.addTab(res.getString(R.string.act_name_map), 
        		MainMapActivity.class);
        this.addTab(res.getString(R.string.act_name_satellites), 
        		SatellitesActivity.class);
        // Runs after every tab is added because it walks the widget's existing child views.
        fixTabWidget(tabHost.getTabWidget());
        tabHost.setCurrentTab(0);
    }

	/**
	 * The same name serves as the tab's tag and its visible label; the tab's content is an
	 * Activity started from an Intent.
	 */
	private void addTab(String name, Class activity) {
        tabHost.addTab(tabHost.newTabSpec(name)
    	        .setIndicator(name)
    	        .setContent(new Intent(this, activity)));		
	}

    // Add menu options in document order, as per their mnemonics.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The fourth argument sets display order: settings has the lowest id but order 7, so it is
		// listed last, after destinations at order 3.
		super.onCreateOptionsMenu(menu);
        Resources res = getResources();
        menu.add(0, MENU_PICK_DEST, 3, R.string.act_name_destinations)
        	.setIcon(R.drawable.ic_menu_myplaces);
        menu.add(0, MENU_LOG_TRACK, 4, R.string.act_name_logging)
            .setIcon(R.drawable.ic_menu_compose);
        menu.add(0, MENU_SEND_POSN, 5, R.string.act_name_send_position)
            .setIcon(R.drawable.ic_menu_send);
        menu.add(0, MENU_SAVE_POSN, 6, R.string.act_name_save_position)
            .setIcon(R.drawable.ic_menu_mylocation);
        menu.add(0, MENU_SETTINGS, 7, R.string.act_name_settings)
        	.setIcon(R.drawable.ic_menu_preferences);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Any id not handled below leaves result false, reporting the event as not consumed.
        boolean result = true;
        switch (item.getItemId()) {
        case MENU_SETTINGS:
        	startActivityForResult(new Intent(this, Preferences.class),
        			SHOW_SETTINGS);
        	break;
        case MENU_PICK_DEST:
        	startActivity(new Intent(this, DestinationsActivity.class));
        	break;
        case MENU_LOG_TRACK:
            startActivity(new Intent(this, LoggingActivity.class));
        	break;
        case MENU_SAVE_POSN:
        	savePosition();
        	break;
        case MENU_SEND_POSN:
        	sendPosition();
        	break;
        default:
            result = false;
       }
       return result;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result code is not checked, so any return from settings reloads units, GPS interval,
    	// destination, calibration, destination radius and, if the service is bound, the logging
    	// interval from the stored preferences.
    	super.onActivityResult(requestCode, resultCode, data);
    	if ( requestCode == SHOW_SETTINGS )
    		Hiker.getInstance().updateFromPreferences();
    }

	/**
	 * Allow the user to send the current position somewhere.
	 */
	private void sendPosition() {
		GpsServer gpsServer =
			Hiker.getInstance().getGpsServer();
		Location location = gpsServer.getLatestLocation();
		// With no latest fix there is nothing to send, so the user gets an alert instead.
		if ( location == null ) {
			Hiker.getInstance().showAlert(this, 
					R.string.alert_title_no_position, 
					R.string.alert_sumry_no_position);
		} else {
			Resources res = getResources();
	        Units units = Hiker.getInstance().getUnits();
			String lat = units.formatLatitude(location.getLatitude());
			String lon = units.formatLongitude(location.getLongitude());
			String alt = units.formatAltitude(location.getAltitude());
			// The message lists localized labels with unit-formatted values, then a map link built
			// from the raw decimal degrees, so the link is the same whatever units the user chose.
			StringBuilder plain = new StringBuilder();
			plain.append(res.getString(R.string.tech_term_position));
			plain.append(": \n");
			plain.append(res.getString(R.string.tech_term_latitude));
			plain.append(" ");
			plain.append(lat);
			plain.append("\n");
			plain.append(res.getString(R.string.tech_term_longitude));
			plain.append(" ");
			plain.append(lon);
			plain.append("\n");
			plain.append(res.getString(R.string.tech_term_altitude));
			plain.append(" ");
			plain.append(alt);
			plain.append("\nhttp://maps.google.com/?ll=");
			plain.append(location.getLatitude());
			plain.append(",");
			plain.append(location.getLongitude());
			plain.append("&z=14\n");
			// ACTION_SEND with type text/plain goes through a chooser so the user picks which app
			// receives the text.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, plain.toString());
			Intent chooseAp = Intent.createChooser(send, 
					res.getString(R.string.send_position_with));
			startActivity(chooseAp);
		}
	}

	/**
	 * Initiate saving the current position by the user.
	 */
	private void savePosition() {
		GpsServer gpsServer =
			Hiker.getInstance().getGpsServer();
		Location location = gpsServer.getLatestLocation();
		// The save screen is only started once a latest location exists; no location is passed to
		// it in the Intent.
		if ( location == null ) {
			Hiker.getInstance().showAlert(this, 
					R.string.alert_title_no_position, 
					R.string.alert_sumry_no_position);
		} else {
			startActivity(new Intent(this, SavePositionActivity.class));
		}
	}


    /**
     * Reduce the height of the tab labels, and set the text color according to
     * whether or not the tab is highlighted.
     * 
     * @param tabWidget
     */
    private void fixTabWidget(TabWidget tabWidget) {
		Resources res = getResources();
		// The tab text colour state list is read from XML; if parsing throws, csl stays null, the
		// error is logged and only the heights are changed.
		XmlResourceParser xpp = res.getXml(R.color.tabtext);
		ColorStateList csl = null;
		try {
			csl = ColorStateList.createFromXml(res, xpp);
		} catch ( Exception e ) {
			Hiker.logStackTrace("Error reading color state list", e);
		}
		// The parser is closed whether or not parsing succeeded.
		xpp.close();
		int count = tabWidget.getChildCount();
		for ( int i = 0; i < count; i++ ) {
			View view = tabWidget.getChildAt(i);
			ViewGroup.LayoutParams parms = view.getLayoutParams();
			// Integer division halves each tab's height, so 65 becomes 32.
			parms.height = parms.height / 2;
			// The colour goes on the tab view's second child, and only when that child exists and
			// is a TextView; other tab layouts keep their default colour.
			if ( csl != null && view instanceof ViewGroup ) {
				ViewGroup vg = (ViewGroup)view;
				if ( vg.getChildCount() > 1 ) {
					view = vg.getChildAt(1);
					if ( view instanceof TextView ) {
						TextView tv = (TextView)view;
						tv.setTextColor(csl);
					}
				}
			}
		}
	}
}
