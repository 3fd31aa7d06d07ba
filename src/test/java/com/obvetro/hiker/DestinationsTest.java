/*
 * Checks the destination picker. It is fed by two saved positions written to positions.csv, and by
 * peaks once a fix exists. Items are listed nearest first. Tapping one opens an alert with its
 * altitude, and then its distance and bearing, or its coordinates when there is no fix. Accepting
 * stores the choice as the destination preference. After that, the Compass tab's waypoint distance
 * and pointer follow new fixes toward it.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Job 5: pick a destination among nearby peaks and saved positions; the compass points to it. */
public class DestinationsTest extends HikerTest {

	private DestinationsActivity openDestinations() throws IOException {
		writePositions("Lake Camp,1500.0,45.32,-121.7\nCar,900.0,45.2,-121.9\n");
		return startFrom(tabsMenu(HikerTabs.MENU_PICK_DEST), DestinationsActivity.class);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static String tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The tapped row's view is the one the adapter builds, and the text returned is the
		// message of the alert that opens.
		list.performItemClick(adapter.getView(position, null, list), position, position);
		idle();
		return shadowOf(alert()).getMessage().toString();
	}

	@Test
	public void nearestFirstAndGoTo() throws IOException {
		sendFix(fix(45.3311, -121.7113, 1800, System.currentTimeMillis()));
		DestinationsActivity dests = openDestinations();
		ListView list = dests.findViewById(R.id.list);
		assertEquals(List.of("Lake Camp", "Mount Hood", "Car", "Mount Jefferson", "Mount Adams",
				"Mount Saint Helens", "South Sister", "Mount Bachelor"), names(list));

		// Units default to imperial here, so 3429 m shows as 11250 ft.
		assertEquals("Altitude 11250 ft\nDistance 3.03 mi\nBearing 14°", tap(list, 1));
		assertEquals("Mount Hood", shadowOf(alert()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dests.isFinishing());
		// Stored as name, altitude, latitude, longitude.
		assertEquals("Mount Hood,3429.0,45.3736,-121.6959",
				prefs().getString(Preferences.PREF_DEST_STR, null));

		CompassActivity compass = startTab("Compass");
		Location here = fix(45.35, -121.75, 2000, System.currentTimeMillis() + 5000);
		Location hood = fix(45.3736, -121.6959, 0, 0);
		float distance = here.distanceTo(hood);
		float bearing = here.bearingTo(hood);
		sendFix(here);
		// Both views must agree with Location's own distance and bearing to within 0.5.
		float shown = ReflectionHelpers.getField(compass.findViewById(R.id.waypoint), "distance");
		assertEquals(distance, shown, 0.5);
		float pointer = ReflectionHelpers.getField(compass.findViewById(R.id.compass), "bearingTo");
		assertEquals(bearing, pointer, 0.5);
	}

	@Test
	public void withoutAFixPositionsOnlyWithCoordinates() throws IOException {
		DestinationsActivity dests = openDestinations();
		ListView list = dests.findViewById(R.id.list);
		// Without a fix only saved positions are listed, and no peaks.
		assertEquals(List.of("Lake Camp", "Car"), names(list));
		assertEquals("Altitude 2953 ft\nLatitude 45.20000°\nLongitude -121.90000°", tap(list, 1));

		sendFix(fix(45.3311, -121.7113, 1800, System.currentTimeMillis()));
		// Lake Camp lies less than a mile away, so its distance is given in whole yards. Its 1500
		// m shows as 4921 ft.
		assertEquals("Altitude 4921 ft\nDistance 1661 yd\nBearing 144°", tap(list, 0));
	}
}
