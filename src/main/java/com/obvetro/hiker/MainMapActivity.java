/*
 * Shows a map with tap, destination, track log and current-position overlays and keeps it centred
 * on the user. On creation it centres at a fixed zoom on the GPS server's last known location if
 * there is one, then again on the position overlay's first fix, and after that on every location
 * change. Location tracking runs only between onResume and onPause. A preference listener rebuilds
 * the destination overlay when the destination radius changes, and the menu swaps the
 * send-position item for the log viewer and adds a map/satellite toggle.
 */
package com.obvetro.hiker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.obvetro.hiker.gps.DestUtilities;

import java.util.List;

public class MainMapActivity extends MapActivity implements OnSharedPreferenceChangeListener {
    private static final int MENU_MAP_MODE = Menu.FIRST + 5;
    private static final int MENU_VIEW_LOG = MENU_MAP_MODE + 1;
    /**
     * Zoom level applied both when centring on the last known location and on the first fix.
     */
    private static final int INITIAL_ZOOM = 16;
    
    private MapView mapView;
    private MapController controller;
    private Overlay tapOver;
    private DestinationsOverlay destOver;
    private TrackLogOverlay logOver;
    private MyLocationOverlay posOver;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.map);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setBuiltInZoomControls(true);
        controller = mapView.getController();
        tapOver = new TapPositionOverlay(this);
        destOver = new DestinationsOverlay(getResources(), this);
        logOver = new TrackLogOverlay(getResources(), this);
        // Subclassed so every location update also pans the map, not just the position marker.
        posOver = new MyLocationOverlay(this, mapView) {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                centerOnMe(location);
            }
        };
        
        // Overlays are drawn in list order, so the current position is painted over the track and
        // the destinations.
        List<Overlay> overs = mapView.getOverlays();
        overs.add(tapOver);
        overs.add(destOver);
        overs.add(logOver);
        overs.add(posOver);
        
        
        // Centring on the last known location gives an immediate view; the first-fix callback
        // below moves it again once a live fix arrives.
        Location last = Hiker.getInstance().getGpsServer().getLastKnownLocation();
        if (last != null) {
            controller.setZoom(INITIAL_ZOOM);
            centerOnMe(last);
            mapView.preLoad();
        }
        // centerOnMe skips a null location, so a missing fix here leaves the map where it is.
        posOver.runOnFirstFix(new Runnable() {
            public void run() {
                controller.setZoom(INITIAL_ZOOM);
                centerOnMe(posOver.getLastFix());
                mapView.preLoad();
            }
        });
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(Preferences.PREF_DEST_RADIUS)) {
            // The default matches the one in Preferences.getDestRadius; a non-numeric stored value
            // makes parseDouble throw.
            double radius = Double.parseDouble(prefs.getString(key, "161000"));
            DestUtilities.setDestRadius(radius);
            destOver.refreshDestinations();
            mapView.invalidate();
        }
    }

    /**
     * MapActivity requires this; returning true reports that the map shows route information.
     */
    protected boolean isRouteDisplayed() {
        return true;
    }

    protected boolean isLocationDisplayed() {
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the activity is in front; onPause turns them off again.
        posOver.enableMyLocation();
        // Destinations are reloaded on each resume so the overlay reflects what is stored at that
        // moment.
        destOver.refreshDestinations();
        mapView.invalidate();
    }
    
    @Override
    public void onPause() {
        posOver.disableMyLocation();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Detaches the track overlay and the preference listener so the logging service and the
        // preferences stop feeding, and holding, this destroyed activity.
        Hiker.getInstance().getLoggingService().removeClient(logOver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The send-position item is replaced by the log viewer, which takes its place in the order
        int lastOrder = menu.findItem(HikerTabs.MENU_SEND_POSN).getOrder();
        menu.removeItem(HikerTabs.MENU_SEND_POSN);
        menu.add(0, MENU_VIEW_LOG, lastOrder, R.string.act_name_view_logs).setIcon(R.drawable.ic_menu_view);
        // Order 0 places the map-mode item ahead of the other items.
        menu.add(0, MENU_MAP_MODE, 0, R.string.menu_map_view).setIcon(R.drawable.ic_menu_mapmode);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item;
        item = menu.findItem(MENU_MAP_MODE);
        // The title names the mode the item switches to: in satellite view it offers the map view,
        // and the reverse.
        item.setTitle(mapView.isSatellite() ? R.string.menu_map_view : R.string.menu_sat_view);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids return false so the caller can process them.
        super.onOptionsItemSelected(item);
        boolean value = true;
        switch(item.getItemId()) {
        case MENU_VIEW_LOG:
            startActivity(new Intent(this, TracksActivity.class));
            break;
        case MENU_MAP_MODE:  // Alternate map modes
            mapView.setSatellite(!mapView.isSatellite());
            break;
        default:
            value = false;
            break;
        }
        return value;
    }
    
    private void centerOnMe(Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // GeoPoint takes integer microdegrees, so 45.1234567 becomes 45123456. The cast
            // truncates toward zero.
            GeoPoint newCenter = new GeoPoint((int) (lat * 1000000),
                    (int) (lng * 1000000));
            // animateTo pans smoothly to the new centre rather than jumping.
            controller.animateTo(newCenter);
        }
    }
}
