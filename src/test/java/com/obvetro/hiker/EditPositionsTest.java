/*
 * Checks editing saved positions from the Satellites tab's menu. The list comes nearest first, and
 * the edit screen shows one position in display units. A blank name is refused with an alert, and
 * a new name replaces the old one in place in positions.csv. Deletion asks first and happens only
 * on the positive button. The same intent reopens the list after each edit.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 13: editing saved positions from the Satellites tab. */
public class EditPositionsTest extends HikerTest {
	private static final String PARADISE = "Paradise,1646.0,46.786,-121.7355";
	private static final String CAR = "Car,52.5,47.625,-122.375";

	/**
	 * Reads the text of each laid-out row and checks it against shown. It then taps the row at
	 * item and returns the edit screen that the tap started.
	 */
	private EditPositionActivity edit(Intent intent, List<String> shown, int item) {
		PositionsActivity list = start(PositionsActivity.class, intent);
		ListView view = (ListView) list.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			names.add(((TextView) view.getChildAt(i)).getText().toString());
		}
		assertEquals(shown, names);
		view.performItemClick(view.getChildAt(item), item, item);
		return startFrom(list, EditPositionActivity.class);
	}

	@Test
	public void positionsNearestFirstRenamedAndDeleted() throws Exception {
		writePositions(PARADISE + "\nCamp #2,3100.0,46.8353,-121.7325\n" + CAR + "\n");
		// A fix close to Camp #2 puts it first in the list, though it is second in the file.
		sendFix(fix(46.85, -121.73, 3000, System.currentTimeMillis()));
		SatellitesActivity sats = startTab("Satellites");
		shadowOf(sats).clickMenuItem(6);
		Intent intent = started(sats, PositionsActivity.class);

		EditPositionActivity edit = edit(intent, List.of("Camp #2", "Paradise", "Car"), 0);
		assertEquals("Camp #2", text(edit, R.id.name_text));
		assertEquals("46.83530°", text(edit, R.id.latitude_text));
		assertEquals("-121.73250°", text(edit, R.id.longitude_text));
		// 3100 m shown in whole feet.
		assertEquals("10171 ft", text(edit, R.id.altitude_text));
		((TextView) edit.findViewById(R.id.name_text)).setText("  ");
		edit.findViewById(R.id.ok_button).performClick();
		assertEquals(string(R.string.alert_sumry_no_name),
				shadowOf(alert()).getMessage().toString());
		assertFalse(edit.isFinishing());
		((TextView) edit.findViewById(R.id.name_text)).setText("Muir Hut");
		edit.findViewById(R.id.ok_button).performClick();
		assertTrue(edit.isFinishing());
		// The file keeps its own order, with the renamed line in Camp #2's place.
		assertEquals(List.of(PARADISE, "Muir Hut,3100.0,46.8353,-121.7325", CAR),
				positions());

		// Item 1 is now Paradise, the position to delete.
		edit = edit(intent, List.of("Muir Hut", "Paradise", "Car"), 1);
		edit.findViewById(R.id.delete_button).performClick();
		assertEquals(string(R.string.alert_sumry_del_position),
				shadowOf(alert()).getMessage().toString());
		// The negative button leaves the file with three lines and the screen open.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(edit.isFinishing());
		assertEquals(3, positions().size());
		edit.findViewById(R.id.delete_button).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals(List.of("Muir Hut,3100.0,46.8353,-121.7325", CAR), positions());
	}
}
