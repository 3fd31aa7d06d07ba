/*
 * Callback interface that GpsServer drives on each fix. The constants are sentinels outside real
 * ranges: 400 exceeds any bearing, and -1 is below any distance or speed.
 */
package com.obvetro.hiker.gps;

import android.location.Location;

public interface GpsClient {
	public static final float NO_BEARING = 400;
	public static final float NO_LOCATION = 400;
	public static final float NO_ACCURACY = Float.MAX_VALUE;
	public static final float NO_ALTITUDE = Float.MAX_VALUE;
	public static final float NO_DISTANCE = -1;
	public static final float NO_SPEED = -1;
	public void setLocation(Location loc);
	public void setBearingAndDistanceTo(float bearing, float distance);
	public void setAltitude(float altitude, float climbTo);
	public void setBearingAndSpeed(float bearing, float speed);
}
