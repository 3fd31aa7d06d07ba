// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. MapView draws every overlay twice, first with shadow true, then
 * with shadow false, and offers taps to them from the last added to the first.
 */
public abstract class Overlay {

    public Overlay() {
    }

    /** Draws nothing by default. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap is consumed; by default it is not. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
