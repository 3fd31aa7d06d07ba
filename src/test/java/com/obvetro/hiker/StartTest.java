/*
 * Checks that the launcher intent resolves to HikerTabs, and that starting it creates the Hiker
 * singleton along with a logging service. Its tab host must hold Compass, Map and Satellites, each
 * hosting its own activity, with Compass current. The options menu must list five items in a fixed
 * order.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the launcher starts with the Hiker application, its tabs and its menu. */
public class StartTest extends HikerTest {

	@Test
	public void launcherStartsTabsAndMenu() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		ResolveInfo launcher = context().getPackageManager().resolveActivity(main, 0);
		assertEquals(HikerTabs.class.getName(), launcher.activityInfo.name);

		HikerTabs tabs = start(HikerTabs.class);
		// hiker() and Hiker.getInstance() must be the very same object.
		assertSame(hiker(), Hiker.getInstance());
		assertNotNull(hiker().getLoggingService());

		ShadowTabHost host = shadowOf(tabs.getTabHost());
		String[] tags = { "Compass", "Map", "Satellites" };
		Class<?>[] hosted = { CompassActivity.class, MainMapActivity.class,
				SatellitesActivity.class };
		for (int i = 0; i < tags.length; i++) {
			ShadowTabSpec spec = shadowOf(host.getSpecByTag(tags[i]));
			assertEquals(tags[i], spec.getIndicatorLabel());
			// Each tab's content is an intent naming the hosted activity class.
			assertEquals(hosted[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		// Compass is the tab shown first.
		assertEquals("Compass", host.getCurrentTabSpec().getTag());

		Menu menu = optionsMenu(tabs);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			items.add(menu.getItem(i).getTitle().toString());
		}
		assertEquals(List.of("Destinations", "Logging", "Send position", "Save position",
				"Settings"), items);
	}
}
