// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the GPS provider and draws the last fix as a small circle. Runnables given to
 * runOnFirstFix run once, on the thread that delivers the first fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context context;
    private final MapView mapView;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private final Paint paint = new Paint();
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
    }

    /** Asks the GPS provider for every update. */
    public boolean enableMyLocation() {
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        return true;
    }

    public void disableMyLocation() {
        locationManager().removeUpdates(this);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Keeps the fix, runs the first-fix runnables once, and redraws the map. */
    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
        List<Runnable> pending = new ArrayList<Runnable>(firstFixRunnables);
        firstFixRunnables.clear();
        for (Runnable r : pending) {
            r.run();
        }
        mapView.postInvalidate();
    }

    /** Runs r now and returns true if a fix is known; otherwise keeps it for the first fix. */
    public boolean runOnFirstFix(Runnable r) {
        if (lastFix != null) {
            r.run();
            return true;
        }
        firstFixRunnables.add(r);
        return false;
    }

    public Location getLastFix() {
        return lastFix;
    }

    /** The last fix in microdegrees, or null. */
    public GeoPoint getMyLocation() {
        if (lastFix == null) {
            return null;
        }
        return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        GeoPoint me = getMyLocation();
        if (!shadow && me != null) {
            Point p = mapView.getProjection().toPixels(me, null);
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
