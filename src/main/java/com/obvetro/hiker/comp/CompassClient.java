package com.obvetro.hiker.comp;

/**
 * Fed by CompassServer on magnetometer events. faceUp is true when the averaged accelerometer z
 * value is positive.
 */
public interface CompassClient {

	/**
	 * 
	 * @param degrees
	 *            The current heading in degrees. Zero is due north, 90 is due
	 *            East, -90 is due west, and -180 is due south (either way).
	 */
	public void setOrientation(float degrees, boolean faceUp);
}
