/*
 * Pairs a name with a Location. Equality uses the name and the latitude, longitude and altitude
 * but ignores the provider. Because of this, a saved position can be matched again after it is
 * reloaded from file.
 */
package com.obvetro.hiker.gps;

import android.location.Location;

public class Destination {
	private String name;
	private Location location;

	public Destination(String name, Location location) {
		this.name = name;
		this.location = location;
	}
	public String getName() {
		return name;
	}
	public Location getLocation() {
		return location;
	}
	@Override
	public String toString() {
		return name;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		} else if(obj == this) {
			return true;
		} else if(obj.getClass() == getClass()) {
			Destination dest = (Destination)obj;
			return name.equals(dest.getName())
				&& equal(location, dest.getLocation());
		} else return false;
	}
	/**
	 * Equal destinations have equal names, so the name's hash keeps hashCode in step with equals.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	/**
	 * Exact double comparison holds after an encode/decode round trip, because Double's string
	 * form parses back to the same value.
	 */
	private boolean equal(Location loc1, Location loc2) {
		return loc1.getLatitude() == loc2.getLatitude()
			&& loc1.getLongitude() == loc2.getLongitude()
			&& loc1.getAltitude() == loc2.getAltitude();
	}
}
