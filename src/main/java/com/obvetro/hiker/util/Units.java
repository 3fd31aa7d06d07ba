package com.obvetro.hiker.util;

import android.content.res.Resources;

import com.obvetro.hiker.R;

import java.text.DecimalFormat;

/**
 * Formats positions, altitudes, distances, speeds and bearings for display, in metric or imperial
 * units. Values come in as metres, metres per second and degrees.
 */
public class Units {
	private static final double METERS_PER_FOOT = 0.3048;
	private static final double METERS_PER_YARD = 0.9144;
	private static final double METERS_PER_MILE = 1609.344;
	private static final double METERS_PER_KM = 1000;
	private static final double SECONDS_PER_HOUR = 3600;

	private static final DecimalFormat degreesFormat = new DecimalFormat("0.00000");
	private static final DecimalFormat wholeFormat = new DecimalFormat("0");
	private static final DecimalFormat longFormat = new DecimalFormat("0.00");
	private static final DecimalFormat speedFormat = new DecimalFormat("0.0");

	private boolean metric;
	private String strDegrees;
	private String strFeet;
	private String strYards;
	private String strMiles;
	private String strMph;
	private String strMeters;
	private String strKm;
	private String strKph;

	public Units(boolean metric, Resources res) {
		this.metric = metric;
		loadStrings(res);
	}

	public void setMetric(boolean metric) {
		this.metric = metric;
	}

	/**
	 * Reads the unit names, again after a locale change.
	 */
	public void loadStrings(Resources res) {
		strDegrees = res.getString(R.string.units_degrees);
		strFeet = res.getString(R.string.units_feet);
		strYards = res.getString(R.string.units_yards);
		strMiles = res.getString(R.string.units_miles);
		strMph = res.getString(R.string.units_mph);
		strMeters = res.getString(R.string.units_meters);
		strKm = res.getString(R.string.units_km);
		strKph = res.getString(R.string.units_kph);
	}

	public String formatLatitude(double lat) {
		return degreesFormat.format(lat) + strDegrees;
	}

	public String formatLongitude(double lon) {
		return degreesFormat.format(lon) + strDegrees;
	}

	/**
	 * Whole feet or metres.
	 */
	public String formatAltitude(double meters) {
		if (metric) {
			return wholeFormat.format(meters) + " " + strMeters;
		}
		return wholeFormat.format(meters / METERS_PER_FOOT) + " " + strFeet;
	}

	/**
	 * Whole feet or metres.
	 */
	public String formatAccuracy(float meters) {
		return formatAltitude(meters);
	}

	/**
	 * Whole yards below one mile, else miles; whole metres below one kilometre, else kilometres.
	 */
	public String formatDistance(float meters) {
		if (metric) {
			if (meters < METERS_PER_KM) {
				return wholeFormat.format(meters) + " " + strMeters;
			}
			return longFormat.format(meters / METERS_PER_KM) + " " + strKm;
		}
		if (meters < METERS_PER_MILE) {
			return wholeFormat.format(meters / METERS_PER_YARD) + " " + strYards;
		}
		return longFormat.format(meters / METERS_PER_MILE) + " " + strMiles;
	}

	/**
	 * Miles or kilometres per hour, from metres per second.
	 */
	public String formatSpeed(float metersPerSecond) {
		double perHour = metersPerSecond * SECONDS_PER_HOUR;
		if (metric) {
			return speedFormat.format(perHour / METERS_PER_KM) + " " + strKph;
		}
		return speedFormat.format(perHour / METERS_PER_MILE) + " " + strMph;
	}

	/**
	 * Whole degrees. A negative bearing, as Location.bearingTo gives, is shown from 0 to 360:
	 * -90 gives 270.
	 */
	public String formatBearing(float bearing) {
		if (bearing < 0) {
			bearing += 360;
		}
		return wholeFormat.format(bearing) + strDegrees;
	}
}
