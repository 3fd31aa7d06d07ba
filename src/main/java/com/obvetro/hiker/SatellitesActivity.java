/*
 * Shows satellite status and current fix information, feeding both views from the shared compass
 * and GPS servers. The views are registered in onStart and removed in onStop in reverse order, so
 * they receive updates only while the activity is visible. A preference listener, registered in
 * onCreate and removed in onDestroy, switches units when the units setting changes and redraws the
 * fix view. The menu replaces the send-position item with a street address search and adds a
 * position editor.
 */
package com.obvetro.hiker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.obvetro.hiker.comp.CompassServer;
import com.obvetro.hiker.gps.GpsServer;

public class SatellitesActivity extends Activity implements OnSharedPreferenceChangeListener {
    private static final int MENU_EDIT_POSITIONS = Menu.FIRST + 5;
    private static final int MENU_STREET_ADDRESS = MENU_EDIT_POSITIONS + 1;
    
    private GpsServer gpsServer;
    private CompassServer compassServer;
    private SatellitesView satellitesView;
    private FixationView fixationView;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.satellites);
        satellitesView = (SatellitesView) findViewById(R.id.satellites);
        fixationView = (FixationView) findViewById(R.id.fixation);
        compassServer = Hiker.getInstance().getCompassServer();
        gpsServer = Hiker.getInstance().getGpsServer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(Preferences.PREF_UNITS)) {
            // Updates the Units object held by Hiker, then redraws the fix view; the satellites
            // view is not redrawn here.
            Hiker.getInstance().getUnits().setMetric(Preferences.useMeters(prefs));
            fixationView.invalidate();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // satellitesView listens to both the compass and GPS status, while fixationView gets
        // location updates.
        compassServer.addClient(satellitesView);
        gpsServer.addStatusClient(satellitesView);
        gpsServer.addClient(fixationView);
    }
    
    @Override
    protected void onStop() {
        gpsServer.removeClient(fixationView);
        gpsServer.removeStatusClient(satellitesView);
        compassServer.removeClient(satellitesView);
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Removing the listener keeps the preferences from holding and calling this destroyed
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The send-position item is replaced by the street address search, which takes its place in the order
        int lastOrder = menu.findItem(HikerTabs.MENU_SEND_POSN).getOrder();
        menu.removeItem(HikerTabs.MENU_SEND_POSN);
        MenuItem item;
        item = menu.add(0, MENU_STREET_ADDRESS, lastOrder, R.string.act_name_street_address);
        item.setIcon(R.drawable.ic_menu_goto);
        // Order 0 puts the edit-positions item ahead of the other items.
        item = menu.add(0, MENU_EDIT_POSITIONS, 0, R.string.act_name_edit_positions);
        item.setIcon(R.drawable.ic_menu_edit);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids return false so the caller can process them.
        super.onOptionsItemSelected(item);
        boolean value = true;
        switch(item.getItemId()) {
        case MENU_STREET_ADDRESS:
            startActivity(new Intent(this, StreetAddressActivity.class));
            break;
        case MENU_EDIT_POSITIONS:
            startActivity(new Intent(this, PositionsActivity.class));
            break;
        default:
            value = false;
            break;
        }
        return value;
    }
    
}
