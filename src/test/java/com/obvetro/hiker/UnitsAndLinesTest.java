/*
 * Checks the app's plain rules without opening any page. These cover how Units formats values in
 * feet-based and metric units, and how destination lines are decoded, encoded and sorted by
 * distance. They also cover how the positions file is saved, edited and deleted, how
 * DeadSimpleTokenizer splits names at spaces, and whether the Preferences getters match the
 * settings XML defaults. The dest helper builds a Destination from a fix with time 0.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;
import com.obvetro.hiker.util.DeadSimpleTokenizer;
import com.obvetro.hiker.util.Units;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules under jobs 4 to 7: units, destination lines, the positions file, name words, settings
 * defaults.
 */
public class UnitsAndLinesTest extends HikerTest {

	private static Destination dest(String name, double alt, double lat, double lon) {
		return new Destination(name, fix(lat, lon, alt, 0));
	}

	@Test
	public void unitsInBothSystems() {
		// false selects feet-based units, and setMetric(true) switches the same object. For
		// example, 1000 m gives 3281 ft, and 10 m/s gives 22.4 mph, or 36.0 km/h once metric.
		Units units = new Units(false, context().getResources());
		assertEquals("3281 ft", units.formatAltitude(1000));
		assertEquals("26 ft", units.formatAccuracy(8));
		assertEquals("1094 yd", units.formatDistance(1000));
		assertEquals("1.24 mi", units.formatDistance(2000));
		assertEquals("22.4 mph", units.formatSpeed(10));
		// A negative bearing is wrapped: -90 + 360 = 270.
		assertEquals("270°", units.formatBearing(-90));
		assertEquals("-33.50000°", units.formatLatitude(-33.5));
		units.setMetric(true);
		assertEquals("1000 m", units.formatAltitude(1000));
		assertEquals("999 m", units.formatDistance(999));
		assertEquals("2.00 km", units.formatDistance(2000));
		assertEquals("36.0 km/h", units.formatSpeed(10));
		assertEquals("45°", units.formatBearing(45));
	}

	@Test
	public void destinationLinesAndOrder() {
		Destination hood = DestUtilities.decode("Mount Hood,3429,45.3736,-121.6959");
		Location loc = hood.getLocation();
		assertEquals("Mount Hood", hood.getName());
		assertEquals(3429, loc.getAltitude(), 0);
		assertEquals(45.3736, loc.getLatitude(), 0);
		assertEquals(-121.6959, loc.getLongitude(), 0);
		assertEquals(DestUtilities.PROVIDER_DESTINATIONS, loc.getProvider());
		// An encode-decode round trip gives an equal Destination with an equal hash, so equals and
		// hashCode agree.
		assertEquals(hood, DestUtilities.decode(DestUtilities.encode(hood)));
		assertEquals(hood.hashCode(), DestUtilities.decode(DestUtilities.encode(hood)).hashCode());

		// Commas inside a name are dropped on encode, since the comma separates the fields.
		String line = DestUtilities.encode(dest("Camp, North", 1500.5, 45.32, -121.7));
		assertEquals("Camp North,1500.5,45.32,-121.7", line);
		assertEquals("Camp North", DestUtilities.decode(line).getName());
		// A line with only three fields is not read as name, latitude and longitude: latitude and
		// altitude both come out 0.
		Destination bare = DestUtilities.decode("Lonely,45.0,-121.0");
		assertEquals("Lonely", bare.getName());
		assertEquals(0, bare.getLocation().getLatitude(), 0);
		assertEquals(0, bare.getLocation().getAltitude(), 0);

		ArrayList<Destination> dests = new ArrayList<Destination>();
		dests.add(dest("Far", 0, 46.0, -121.7));
		dests.add(hood);
		dests.add(dest("Near", 0, 45.34, -121.7));
		dests.add(dest("Middle", 0, 45.5, -121.7));
		// From this fix the distances are about 1.3 km to Near, 4.9 km to Mount Hood, 19 km to
		// Middle and 74 km to Far. A Destination's toString gives its name.
		DestUtilities.sortByDistance(dests, fix(45.3311, -121.7113, 0, 0));
		assertEquals("[Near, Mount Hood, Middle, Far]", dests.toString());
	}

	@Test
	public void positionsFile() throws IOException {
		ArrayList<Destination> posns = new ArrayList<Destination>();
		Destination campA = dest("Camp", 1500.0, 45.32, -121.7);
		// With no positions file, load, edit and delete each return false, and none of them
		// creates the file.
		assertFalse(DestUtilities.loadPositions(posns, context()));
		assertFalse(DestUtilities.editPosition("Lake", campA, context()));
		assertFalse(DestUtilities.deletePosition(campA, context()));
		assertFalse(positionsCsv().exists());

		Destination campB = dest("Camp", 1600.0, 45.33, -121.71);
		assertTrue(DestUtilities.savePosition("Camp", campA.getLocation(), context()));
		// Saving the same name twice keeps two separate lines.
		assertTrue(DestUtilities.savePosition("Camp", campB.getLocation(), context()));
		assertTrue(DestUtilities.savePosition("Car, lot", fix(45.2, -121.9, 900, 0), context()));
		assertTrue(DestUtilities.loadPositions(posns, context()));
		assertEquals("[Camp, Camp, Car lot]", posns.toString());
		assertEquals(DestUtilities.PROVIDER_POSITIONS, posns.get(1).getLocation().getProvider());

		// posns.get(1) shares the name Camp with the first entry, yet only its line is renamed, so
		// the match goes beyond the name.
		assertTrue(DestUtilities.editPosition("Summit", posns.get(1), context()));
		assertEquals(List.of("Camp,1500.0,45.32,-121.7", "Summit,1600.0,45.33,-121.71",
				"Car lot,900.0,45.2,-121.9"), positions());
		// campA is not the loaded object, yet it still removes the line holding its values.
		assertTrue(DestUtilities.deletePosition(campA, context()));
		assertEquals(List.of("Summit,1600.0,45.33,-121.71", "Car lot,900.0,45.2,-121.9"),
				positions());
	}

	@Test
	public void nameWordsSplitAtSpaces() {
		DeadSimpleTokenizer words = new DeadSimpleTokenizer();
		// The word before the cursor starts just past the last space, at index 5 in "Camp Ho".
		assertEquals(5, words.findTokenStart("Camp Ho", 7));
		assertEquals(7, words.findTokenEnd("Camp Ho lake", 5));
		// A space is added only when the name does not already end with one.
		assertEquals("Hood ", words.terminateToken("Hood").toString());
		assertEquals("Hood ", words.terminateToken("Hood ").toString());
	}

	@Test
	public void settingsDefaults() {
		SharedPreferences prefs = prefs();
		// The first pass checks the getters' own fallbacks on empty settings, and the second
		// checks them after the XML defaults are written, so the two must agree.
		for (int pass = 0; pass < 2; pass++) {
			assertFalse(Preferences.useMeters(prefs));
			assertEquals(1000, Preferences.gpsMillis(prefs));
			assertEquals(60000, Preferences.logMillis(prefs));
			assertEquals(161000, Preferences.getDestRadius(prefs), 0);
			assertTrue(Preferences.useCalibration(prefs));
			assertNull(Preferences.getDestination(prefs));
			PreferenceManager.setDefaultValues(context(), R.xml.preferences, true);
		}
		prefs.edit().putString(Preferences.PREF_UNITS, "meters")
				.putString(Preferences.PREF_DEST_STR, "Mount Hood,3429.0,45.3736,-121.6959").commit();
		assertTrue(Preferences.useMeters(prefs));
		// Compared as parsed values, so 3429.0 in the settings equals 3429 in the line.
		assertEquals(DestUtilities.decode("Mount Hood,3429,45.3736,-121.6959"),
				Preferences.getDestination(prefs));
	}
}
