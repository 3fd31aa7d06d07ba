// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between GeoPoints and view pixels with Web Mercator: the world is 256 * 2^zoom pixels
 * wide and high, and the map centre sits in the middle of the view. It always uses the view's
 * current zoom and centre. Longitudes take the nearer way round the world from the centre.
 */
public class Projection {
    /** Latitude where Web Mercator's square world ends. */
    private static final double MAX_LAT = 85.05112878;
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    static double worldSize(int zoom) {
        return 256.0 * (1L << zoom);
    }

    /** Longitude in degrees to a fraction of the world's width, 0 at -180. */
    static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    /** Latitude in degrees to a fraction of the world's height, 0 at the top. */
    static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The point's pixel in the view, written into out, or into a new Point when out is null. */
    public Point toPixels(GeoPoint in, Point out) {
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        double dx = (mercatorX(in.getLongitudeE6() / 1E6) - mercatorX(c.getLongitudeE6() / 1E6));
        dx -= Math.round(dx);
        double dy = mercatorY(in.getLatitudeE6() / 1E6) - mercatorY(c.getLatitudeE6() / 1E6);
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(mapView.mapWidth() / 2.0 + dx * world);
        out.y = (int) Math.round(mapView.mapHeight() / 2.0 + dy * world);
        return out;
    }

    /** The GeoPoint under a pixel of the view. */
    public GeoPoint fromPixels(int x, int y) {
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        double fx = mercatorX(c.getLongitudeE6() / 1E6) + (x - mapView.mapWidth() / 2.0) / world;
        double fy = mercatorY(c.getLatitudeE6() / 1E6) + (y - mapView.mapHeight() / 2.0) / world;
        fx -= Math.floor(fx);
        fy = Math.max(0.0, Math.min(1.0, fy));
        double lon = fx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fy))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
