/*
 * Decodes nine peaks with DestUtilities.decode, runs testDestinations on them and reads
 * test_peaks.csv from the app's external files directory. The expected file is a line of 60 stars
 * followed by each close pair on consecutive lines. Mount Scott with Scott Knob and Shasta Top
 * with Mount Shasta qualify; Pelican Butte and Pelican Knob, 0.0013° of latitude or about 145 m
 * apart, do not.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 15: peaks under 100 m apart written to test_peaks.csv. */
public class PeakCheckTest extends HikerTest {

	@Test
	public void closePairsWrittenToTestPeaks() throws Exception {
		String[] peaks = { "Mount Hood,3429,45.3736,-121.696", "Mount Scott,2721,42.9228,-122.016",
				"Mount Shasta,4322,41.4092,-122.1949", "Pelican Butte,2451,42.506,-122.1424",
				"Scott Knob,2715,42.923,-122.0165", "Brown Mountain,2256,42.3658,-122.265",
				"Shasta Top,4320,41.4095,-122.1945", "Pelican Knob,2440,42.5073,-122.1424",
				"Mount McLoughlin,2894,42.4451,-122.3133" };
		ArrayList<Destination> dests = new ArrayList<Destination>();
		for (String peak : peaks) {
			dests.add(DestUtilities.decode(peak));
		}
		DestUtilities.testDestinations(dests);

		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.obvetro.hiker/files/test_peaks.csv").toPath());
		// Altitudes come back as doubles, such as 2721.0, and within the Shasta pair Shasta Top is
		// written before Mount Shasta although it was listed later.
		assertEquals(List.of("*".repeat(60),
				"Mount Scott,2721.0,42.9228,-122.016", "Scott Knob,2715.0,42.923,-122.0165",
				"Shasta Top,4320.0,41.4095,-122.1945", "Mount Shasta,4322.0,41.4092,-122.1949"),
				lines);
	}
}
