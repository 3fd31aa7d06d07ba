// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of activities that show a MapView.
 */
public abstract class MapActivity extends Activity {

    /** Whether the map shows route information (the real add-on reports it to Google). */
    protected abstract boolean isRouteDisplayed();

    /** Whether the map shows the device's location. */
    protected boolean isLocationDisplayed() {
        return false;
    }
}
