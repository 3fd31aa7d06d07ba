/*
 * Covers saving the current fix under a name through SavePositionActivity, and sending it through
 * a share chooser, both from the HikerTabs menu. compassShown opens the Compass tab before each
 * test, sendFix with fixAfter feeds positions, and positions() reads back the saved file. A saved
 * line is name,altitude,latitude,longitude, with commas removed from the name. Without a fix, or
 * with a blank name, only alerts appear.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.obvetro.hiker.gps.DestUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6 and 7: save the current position under a name, and send it. */
public class PositionTest extends HikerTest {

	/** HikerTabs opens on the Compass tab, whose views keep GPS listening. */
	@Before
	public void compassShown() {
		startTab("Compass");
	}

	private SavePositionActivity openSave() {
		return startFrom(tabsMenu(HikerTabs.MENU_SAVE_POSN), SavePositionActivity.class);
	}

	@Test
	public void saveTwoNamedPositions() throws IOException {
		// Nulls DestUtilities' static destWords so the suggestion words are built afresh for this
		// test.
		ReflectionHelpers.setStaticField(DestUtilities.class, "destWords", null);
		sendFix(fixAfter(45.3311, -121.7113, 1800, 1));
		SavePositionActivity save = openSave();
		assertEquals("45.33110°", text(save, R.id.latitude_text));
		assertEquals("-121.71130°", text(save, R.id.longitude_text));
		assertEquals("5970 ft", text(save, R.id.altitude_text));
		assertEquals("26 ft", text(save, R.id.accuracy_text));
		MultiAutoCompleteTextView name = save.findViewById(R.id.name_text);
		ListAdapter words = name.getAdapter();
		List<String> suggested = new ArrayList<String>();
		for (int i = 0; i < words.getCount(); i++) {
			suggested.add((String) words.getItem(i));
		}
		// The suggestions are common place words followed by words from the peak names, each word
		// only once.
		assertEquals(List.of("Camp", "Trailhead", "Car", "Lake", "Summit", "Spring", "Junction",
				"Viewpoint", "Mount", "Hood", "Jefferson", "South", "Sister", "Bachelor", "Adams",
				"Saint", "Helens"), suggested);

		name.setText("Camp Hood");
		// A fix that arrives while the screen is open updates it, and the save uses this newer
		// position.
		sendFix(fixAfter(45.34, -121.7, 1800, 2));
		assertEquals("45.34000°", text(save, R.id.latitude_text));
		save.findViewById(R.id.ok_button).performClick();
		assertTrue(save.isFinishing());

		save = openSave();
		((TextView) save.findViewById(R.id.name_text)).setText("Car, lower lot");
		// The comma typed in "Car, lower lot" is dropped when it is saved, as the check below
		// shows.
		save.findViewById(R.id.ok_button).performClick();

		List<String> lines = positions();
		assertEquals(2, lines.size());
		// The altitude is only checked to be 18xx with a fraction.
		assertTrue(lines.get(0), lines.get(0).matches("Camp Hood,18\\d\\d\\.\\d+,45\\.34,-121\\.7"));
		assertTrue(lines.get(1), lines.get(1).matches("Car lower lot,18\\d\\d\\.\\d+,45\\.34,-121\\.7"));
	}

	@Test
	public void sendTheLatestFix() {
		sendFix(fixAfter(45.3311, -121.7113, 1800, 1));
		sendFix(fixAfter(45.34, -121.7, 1800, 2));
		// Send position opens a chooser that wraps an ACTION_SEND plain-text intent.
		Intent chooser = shadowOf(tabsMenu(HikerTabs.MENU_SEND_POSN)).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send position with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text uses the latest fix, not the first, and ends with a map link at zoom 14.
		assertEquals("Position: \nLatitude 45.34000°\nLongitude -121.70000°\nAltitude 5970 ft\n"
				+ "http://maps.google.com/?ll=45.34,-121.7&z=14\n",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void alertsWithoutFixOrName() {
		HikerTabs tabs = tabsMenu(HikerTabs.MENU_SAVE_POSN);
		// With no fix, Save position starts nothing and shows a No position alert; Send position
		// does the same, with its summary text as the message.
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertEquals("No position", shadowOf(alert()).getTitle().toString());
		alert().dismiss();
		tabs.onOptionsItemSelected(new RoboMenuItem(HikerTabs.MENU_SEND_POSN));
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertEquals(string(R.string.alert_sumry_no_position), shadowOf(alert()).getMessage());

		sendFix(fixAfter(45.3311, -121.7113, 1800, 1));
		SavePositionActivity save = openSave();
		((TextView) save.findViewById(R.id.name_text)).setText("  ");
		// A name made only of spaces counts as no name: an alert shows, the screen stays open and
		// no positions file is written.
		save.findViewById(R.id.ok_button).performClick();
		assertEquals("No name", shadowOf(alert()).getTitle().toString());
		assertFalse(save.isFinishing());
		assertFalse(positionsCsv().exists());
	}
}
