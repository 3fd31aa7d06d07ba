package com.obvetro.hiker;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The phone's part for GpsStatus, which an app targeting 30 or less may use: Robolectric's shadow
 * refuses the listeners at SDK 35 and never fills the status that getGpsStatus reads.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	private final Set<GpsStatus.Listener> statusListeners = new LinkedHashSet<GpsStatus.Listener>();
	private GnssStatus lastStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(lastStatus, 0);
	}

	/**
	 * Delivers a GPS_EVENT_* to the listeners; a satellite status event carries the new status.
	 */
	public void sendGpsEvent(int event, GnssStatus status) {
		if (status != null) {
			lastStatus = status;
		}
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(statusListeners)) {
			listener.onGpsStatusChanged(event);
		}
	}
}
