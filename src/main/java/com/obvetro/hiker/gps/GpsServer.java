/*
 * Listens to the GPS provider while at least one location or status client is registered. Each fix
 * goes out to GpsClients as bearing and distance to the current destination, smoothed
 * geoid-corrected altitude and climb remaining, the fix itself, and bearing and speed over enough
 * travel. Satellite status events go to StatusClients, and the first fix triggers a declination
 * update on the compass server. countClients starts or stops registration whenever either list
 * changes, and the listening flag keeps start and stop from running twice.
 */
package com.obvetro.hiker.gps;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obvetro.hiker.Hiker;
import com.obvetro.hiker.util.RacingAverage;

import java.util.LinkedList;
import java.util.List;

public class GpsServer implements LocationListener, GpsStatus.Listener {
	/**
	 * Minimum distance (meters) before reporting new location
	 */
	private static final float MIN_DIST = 0;
	/**
	 * Minimum distance (meters) for distance to use for bearing
	 */
	private static final float MIN_BEARING_DIST = 100f;
	
	private LocationManager locationMan;
	private Destination destination = null;
	private Location latestLocation = null;
	/**
	 * Update interval in milliseconds passed to requestLocationUpdates; the constructor value
	 * replaces this default.
	 */
	private long interval = 1000l;
	private boolean listening = false;
	
	private List<GpsClient> clients = new LinkedList<GpsClient>();
	private List<StatusClient> statusClients = new LinkedList<StatusClient>();
	/**
	 * Smooths altitude before it reaches clients and is written back into the fix.
	 */
	private RacingAverage altitudeAvg = new RacingAverage(5);
	private RacingAverage speedAvg = new RacingAverage(5);
	/**
	 * Recent fixes, newest first, kept until one lies far enough from the newest to give a
	 * movement bearing.
	 */
	private List<Location> bearingQueue = new LinkedList<Location>();
	/**
	 * Scratch list reused by updateClients to collect the fixes to drop from bearingQueue.
	 */
	private List<Location> deletables = new LinkedList<Location>();
	
	public GpsServer(LocationManager locMan, long millis) {
		this.locationMan = locMan;
		interval = millis;
	}
	
	public Location getLatestLocation() {
		if(latestLocation != null) {
			long locTime = latestLocation.getTime();
			long currTime = System.currentTimeMillis();
			// A fix more than 3600000 ms old by its own timestamp is dropped, so
			// getLastKnownLocation falls back to the LocationManager.
			if(currTime - locTime > 60 * 60 * 1000) {
				latestLocation = null;
			}
		}
		return latestLocation;
	}
	
	/**
	 * Returns the most recent suitable location or null if none. Checks
	 * first for latest used location. If expired, checks GPS, then if not
	 * found checks Network. If not found returns null.
	 */
	public Location getLastKnownLocation() {
		Location loc = getLatestLocation();
		if(loc == null) {
			loc = locationMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if(loc == null) {
			loc = locationMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return loc;
	}
	
	/**
	 * Re-registering is needed for the new interval to reach LocationManager. With no clients
	 * nothing is registered, and the next client starts listening at the new interval.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
		if(listening) {
			stopListening();
			startListening();
		}
	}
	
	public void setDestination(Destination dest) {
		destination = dest;
	}
	
	public void addClient(GpsClient client) {
		// A duplicate add is ignored; the first client of either kind starts listening.
		if(!clients.contains(client)) {
			clients.add(client);
			countClients();
		}
	}
	
	public boolean hasClient(GpsClient client) {
		return clients.contains(client);
	}
	
	/**
	 * Removing the last client of either kind stops listening.
	 */
	public void removeClient(GpsClient client) {
		clients.remove(client);
		countClients();
	}
	
	public void addStatusClient(StatusClient client) {
		statusClients.add(client);
		countClients();
	}
	
	public void removeStatusClient(StatusClient client) {
		statusClients.remove(client);
		countClients();
	}
	
	public boolean isGpsEnabled() {
		return locationMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	// * This section is the LocationListener interface **************
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
    @Override
    public void onLocationChanged(Location location) {
        updateClients(location);
    }
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	// * This section is the GpsStatus.Listener interface ************
	@Override
	public void onGpsStatusChanged(int event) {
		updateStatusClients(event);
	}
	// ***************************************************************

	// **************************************************************
	private void countClients() {
		int numClients = clients.size() + statusClients.size();
		if(numClients == 0) {
			if(listening) {
				stopListening();
			}
		} else {
			if(!listening) {
				startListening();
			}
		}
	}
	
	private void startListening() {
		locationMan.requestLocationUpdates(
			LocationManager.GPS_PROVIDER, interval, MIN_DIST, this);
		locationMan.addGpsStatusListener(this);
		listening = true;
	}
	
	private void stopListening() {
		locationMan.removeGpsStatusListener(this);
		locationMan.removeUpdates(this);
		listening = false;
	}

	private void updateStatusClients(int event) {
		if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			GpsStatus status = locationMan.getGpsStatus(null);
			List<GpsSatellite> sats = new LinkedList<GpsSatellite>();
			for(GpsSatellite sat : status.getSatellites()) {
				sats.add(sat);
			}
			for(StatusClient statusClient : statusClients) {
				// Each status client gets its own array built from the same satellite list.
				statusClient.setSatellites(sats.toArray(new GpsSatellite[] {}));
			}
		} else if(event == GpsStatus.GPS_EVENT_FIRST_FIX) {
			Hiker.getInstance().getCompassServer().updateDeclination();
		}
	}

	/**
	 * Without a destination, clients get NO_BEARING and NO_DISTANCE first. Without altitude in the
	 * fix, they get NO_ALTITUDE for both altitude values.
	 */
	private void updateClients(Location loc) {
		float bearing = GpsClient.NO_BEARING;
		float distance = GpsClient.NO_DISTANCE;
		if(destination != null) {
			Location dl = destination.getLocation();
			bearing = loc.bearingTo(dl);
			distance = loc.distanceTo(dl);
		}
		for(GpsClient client : clients) {
			client.setBearingAndDistanceTo(bearing, distance);
		}
		// Altitude code
		float altitudeRemaining = GpsClient.NO_ALTITUDE;
		// Clients see "no altitude" when the fix has none.
		float altitude = GpsClient.NO_ALTITUDE;
		if(loc.hasAltitude()) {
			altitude = (float)loc.getAltitude();
			// Subtract the geoid height from the GPS altitude
			altitude -= GeoidHeights.getHeight(loc.getLatitude(), loc.getLongitude());
			// The smoothed value is written back into loc, so clients and latestLocation see the
			// averaged altitude, not the raw one.
			altitude = altitudeAvg.average(altitude);
			loc.setAltitude(altitude);
			if(destination != null) {
				// Positive when the destination is higher: a destination at 2500 and a current
				// altitude of 2300 give 200.
				altitudeRemaining =
					(float)destination.getLocation().getAltitude() - altitude;
			}
		}
		latestLocation = loc;
		for(GpsClient client : clients) {
			client.setAltitude(altitude, altitudeRemaining);
			client.setLocation(loc);
		}
		float minBearingDist = MIN_BEARING_DIST;
		if(loc.hasAccuracy()) {
			float acc = loc.getAccuracy();
			for(StatusClient client : statusClients) {
				client.setAccuracy(acc);
			}
			// The travel needed scales with accuracy: 10 m accuracy needs more than 50 m. Without
			// accuracy, 100 m is used.
			minBearingDist = acc * 5;
		}
		// Walks newest to oldest; the newest is 0 m away and never qualifies. With queue [new, a
		// at 30 m, b at 60 m, c] and a 50 m threshold, b gives bearing and speed, and b and c are
		// removed. That leaves only fixes still within the threshold.
		bearingQueue.add(0, loc);
		deletables.clear();
		boolean allowThis = false;
		for(Location oldLoc : bearingQueue) {
			if(!allowThis) {
				float dist = oldLoc.distanceTo(loc);
				if(dist > minBearingDist) {
					bearing = oldLoc.bearingTo(loc);
					float speed = speedAvg.average(getSpeed(oldLoc, loc));
					allowThis = true;
					for(GpsClient client : clients) {
						client.setBearingAndSpeed(bearing, speed);
					}
				}
			}
			if(allowThis) {
				deletables.add(oldLoc);
			}
		}
		bearingQueue.removeAll(deletables);
	}
	
	/**
	 * Distance over the absolute time gap in seconds: 120 m over 60000 ms gives 2. Equal
	 * timestamps give Infinity, or NaN when the distance is also 0.
	 */
	public float getSpeed(Location loc1, Location loc2) {
		float dist = loc1.distanceTo(loc2);
		float time = Math.abs(loc1.getTime() - loc2.getTime());
		time /= 1000f;
		return dist / time;
	}

}
