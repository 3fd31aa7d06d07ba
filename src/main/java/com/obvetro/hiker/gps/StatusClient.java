/*
 * Receives satellite lists and fix accuracy from GpsServer.
 */
package com.obvetro.hiker.gps;

import android.location.GpsSatellite;

public interface StatusClient {
	void setSatellites(GpsSatellite[] sats);
	void setAccuracy(float accuracy);
}
