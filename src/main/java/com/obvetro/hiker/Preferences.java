/*
 * Names the preference keys and reads each setting with its default; the activity itself only
 * shows the preference screen built from the XML resource. Numeric settings are stored as strings,
 * so their readers parse them and throw NumberFormatException on a non-numeric value.
 */
package com.obvetro.hiker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;

public class Preferences extends PreferenceActivity {
    public static final String PREF_UNITS = "PREF_UNITS";
    public static final String PREF_GPS_INTERVAL = "PREF_GPS_INTERVAL";
    public static final String PREF_LOG_INTERVAL = "PREF_LOG_INTERVAL";
    public static final String PREF_DEST_RADIUS = "PREF_DEST_RADIUS";
    public static final String PREF_USE_CALIBR = "PREF_USE_CALIBR";
    public static final String PREF_DEST_STR = "PREF_DEST_STR";
    
    public static boolean useMeters(SharedPreferences prefs) {
        // Anything other than exactly "meters", including a missing value, means feet.
        return prefs.getString(PREF_UNITS, "feet").equals("meters");
    }
    
    public static long gpsMillis(SharedPreferences prefs) {
        return Long.parseLong(prefs.getString(PREF_GPS_INTERVAL, "1000"));
    }
    
    public static long logMillis(SharedPreferences prefs) {
        // Defaults to 60000 ms between logged fixes.
        return Long.parseLong(prefs.getString(PREF_LOG_INTERVAL, "60000"));
    }
    
    public static boolean useCalibration(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_USE_CALIBR, true); 
    }
    
    public static Destination getDestination(SharedPreferences prefs) {
        Destination dest = null;
        // Returns null when no destination is stored; otherwise the stored string is decoded.
        String encDest = prefs.getString(PREF_DEST_STR, null);
        if (encDest != null) {
            dest = DestUtilities.decode(encDest);
        }
        return dest;
    }
    
    public static double getDestRadius(SharedPreferences prefs) {
        return Double.parseDouble(prefs.getString(PREF_DEST_RADIUS, "161000"));
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.preferences);
    }
    
}
