/*
 * Drives the street-address page from the Satellites tab, with Robolectric routing Geocoder
 * lookups to PhoneGeocoder so the test sets each answer. The find helper types an address and
 * presses Find. When given an alert string, it checks that alert's message and that Save stays
 * disabled. The test walks through blank input, empty, null and failed lookups, then a hit, and
 * ends by saving the hit as a position line.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 14: finding a street address and saving it as a position. */
@Config(shadows = StreetAddressTest.PhoneGeocoder.class)
public class StreetAddressTest extends HikerTest {

	/** The phone's geocoding service, answering with the addresses the test sets, or failing. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Static so the test and the shadow share it. Both the starting empty list and null end in
		 * the no-location alert.
		 */
		static List<Address> answer = new ArrayList<Address>();
		/**
		 * When true, the lookup reports an error through the listener instead of giving an answer.
		 */
		static boolean offline;

		/**
		 * Stands in for the listener form of getFromLocationName; the name, limit and bounding box
		 * are ignored.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double lowerLeftLat,
				double lowerLeftLon, double upperRightLat, double upperRightLon,
				Geocoder.GeocodeListener listener) {
			if (offline) {
				listener.onError("offline");
			} else {
				listener.onGeocode(answer);
			}
		}
	}

	private static Address address(double lat, double lon, String... lines) {
		Address addr = new Address(Locale.US);
		for (int i = 0; i < lines.length; i++) {
			addr.setAddressLine(i, lines[i]);
		}
		addr.setLatitude(lat);
		addr.setLongitude(lon);
		return addr;
	}

	/**
	 * An alert of 0 means no alert or Save state is checked, as for a successful find.
	 */
	private void find(StreetAddressActivity find, String address, int alert) {
		((TextView) find.findViewById(R.id.address_text)).setText(address);
		find.findViewById(R.id.find_button).performClick();
		if (alert != 0) {
			assertEquals(string(alert), shadowOf(alert()).getMessage().toString());
			assertFalse(find.findViewById(R.id.save_button).isEnabled());
		}
	}

	@Test
	public void foundAddressSavedAsPosition() throws Exception {
		SatellitesActivity sats = startTab("Satellites");
		shadowOf(sats).clickMenuItem(7);
		StreetAddressActivity find = startFrom(sats, StreetAddressActivity.class);

		find(find, "   ", R.string.alert_sumry_no_address);
		find(find, "1 Nowhere Lane", R.string.alert_sumry_no_geo_loc);
		PhoneGeocoder.answer = null;
		find(find, "2 Nowhere Lane", R.string.alert_sumry_no_geo_loc);
		PhoneGeocoder.answer = List.of(
				address(46.786, -121.7355, "Paradise Inn", "98398 Paradise Rd E, Ashford, WA"),
				address(47.6062, -122.3321, "Seattle, WA"));
		// Only the first of the two answered addresses fills the page: its lines are joined with
		// spaces and their commas are dropped.
		find(find, "paradise inn", 0);
		assertEquals("Paradise Inn 98398 Paradise Rd E Ashford WA", text(find, R.id.address_text));
		assertEquals("46.78600°", text(find, R.id.latitude_text));
		assertEquals("-121.73550°", text(find, R.id.longitude_text));
		// The saved altitude of 4392.0 m shown in feet: 4392 × 3.2808 ≈ 14409.
		assertEquals("14409 ft", text(find, R.id.altitude_text));
		PhoneGeocoder.offline = true;
		find(find, "Seattle", R.string.alert_sumry_no_geo_loc);
		PhoneGeocoder.offline = false;
		// A fresh hit is needed because the failed search just before left Save disabled.
		find(find, "paradise inn", 0);
		find.findViewById(R.id.save_button).performClick();
		assertTrue(find.isFinishing());
		assertEquals(List.of("Paradise Inn 98398 Paradise Rd E Ashford WA,4392.0,46.786,-121.7355"),
				positions());
	}
}
