// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. There is no animation: animateTo jumps to the point.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Sets the zoom, kept within 1..21, and returns the zoom now in use. */
    public int setZoom(int zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
        mapView.invalidate();
        return mapView.getZoomLevel();
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            mapView.setMapCenter(point);
            mapView.invalidate();
        }
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /**
     * Picks the largest zoom at which spans of this size around the current centre fit in the
     * view (256x256 when the view has no size yet). Zero spans fit at every zoom, giving 21.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        double centerLat = mapView.getMapCenter().getLatitudeE6() / 1E6;
        double halfLat = Math.abs(latSpanE6) / 2E6;
        double lonFraction = Math.abs(lonSpanE6) / 1E6 / 360.0;
        double latFraction = Math.abs(Projection.mercatorY(centerLat + halfLat)
                - Projection.mercatorY(centerLat - halfLat));
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM) {
            double world = Projection.worldSize(zoom);
            if (lonFraction * world <= mapView.mapWidth()
                    && latFraction * world <= mapView.mapHeight()) {
                break;
            }
            zoom--;
        }
        setZoom(zoom);
    }
}
