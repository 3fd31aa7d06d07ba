/*
 * Checks the track log's text form, its file listing and how TrackLogOverlay reads it.
 * LogUtilities.encode and decode must round-trip a fix's time, latitude, longitude and altitude
 * exactly, and decode must reject malformed lines with ParseException. getTrackFiles lists only
 * track_*.csv names in name order. A TrackLogOverlay built from a file stops at its first bad
 * line, while one fed by append skips bad lines. mount() runs before each test so external storage
 * reads as mounted.
 */
package com.obvetro.hiker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.location.Location;
import android.os.Environment;

import com.obvetro.hiker.util.LogUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;

/** Jobs 8, 9 and 11: the track log's lines, files and dates, and how a track overlay reads them. */
public class LogRulesTest extends HikerTest {

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void linesRoundTripAndMalformedLinesRefused() throws Exception {
		// The first fix has a negative latitude, an altitude below sea level and a millisecond
		// time; the second has tiny coordinates and time zero, so sign and precision must both
		// survive the text form.
		Location[] fixes = { fix(-33.8568, 151.2153, -12.5, 1706715900123L),
				fix(0.0001, -0.00002, 8848.86, 0) };
		for (Location loc : fixes) {
			Location back = LogUtilities.decode(LogUtilities.encode(loc));
			assertEquals(loc.getTime(), back.getTime());
			// A delta of 0 demands the very same double back, so the encoded text must carry
			// enough digits to parse to an identical value.
			assertEquals(loc.getLatitude(), back.getLatitude(), 0);
			assertEquals(loc.getLongitude(), back.getLongitude(), 0);
			assertEquals(loc.getAltitude(), back.getAltitude(), 0);
		}
		// Rejected cases are an empty line, too few or too many fields, a trailing empty field, a
		// non-numeric time, an empty longitude and a fractional time.
		for (String bad : new String[] { "", "1,2,3", "1,2,3,4,5", "1,2,3,", "x,46.8,-121.7,100",
				"1706715900123,46.8,,100", "1.5,46.8,-121.7,100" }) {
			try {
				LogUtilities.decode(bad);
				// fail is reached only if decode returns normally; ParseException is the one
				// exception caught.
				fail(bad);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void trackFilesAndDates() throws Exception {
		// Before any file exists the result is an empty array, not null.
		assertEquals(0, LogUtilities.getTrackFiles().length);
		File dir = LogUtilities.getLogDir();
		String[] names = { "track_20240131_154500.csv", "notes.csv", "track_old.csv",
				"track_20231231_235959.csv", "track_20240131_154500.txt" };
		for (String name : names) {
			new File(dir, name).createNewFile();
		}
		File[] files = LogUtilities.getTrackFiles();
		String[] listed = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			listed[i] = files[i].getName();
		}
		// Only names beginning track_ and ending .csv are listed, in ascending name order, so the
		// 2023 file precedes the 2024 one and track_old.csv sorts last; notes.csv and the .txt
		// file are left out.
		assertArrayEquals(new String[] { "track_20231231_235959.csv", "track_20240131_154500.csv",
				"track_old.csv" }, listed);
		// When no date can be read from a name, getTrackDate returns the whole file name.
		assertEquals("track_old.csv", LogUtilities.getTrackDate(files[2]));
		assertEquals("notes.csv", LogUtilities.getTrackDate(new File(dir, "notes.csv")));
		// A file that does not exist reads as empty text rather than throwing.
		assertEquals("", LogUtilities.readLogFile(new File(dir, "track_none.csv")));
	}

	@Test
	public void overlayStopsAtBadFileLineAndSkipsBadAppend() throws Exception {
		String a = LogUtilities.encode(fix(46.5, -121.25, 1500, 1000));
		String b = LogUtilities.encode(fix(46.6, -121.35, 1600, 2000));
		String c = LogUtilities.encode(fix(46.7, -121.45, 1700, 3000));
		File file = new File(LogUtilities.getLogDir(), "track_20240131_154500.csv");
		FileWriter out = new FileWriter(file);
		// The third line has only two fields, so loading stops there and c, written after it,
		// never becomes an item.
		out.write(a + "\n" + b + "\n46.8,-121.5\n" + c + "\n");
		out.close();
		TrackLogOverlay saved = new TrackLogOverlay(context().getResources(), context(), file);
		assertEquals(2, saved.size());
		// Points are held as E6 integers: 46.6 becomes 46600000.
		assertEquals(46600000, saved.getItem(1).getPoint().getLatitudeE6());

		idle();
		TrackLogOverlay live = new TrackLogOverlay(context().getResources(), context());
		live.append(a);
		// Unlike the file load, a bad appended line is skipped and later lines still add, so c
		// becomes item 1.
		live.append("garbage");
		live.append(c);
		assertEquals(2, live.size());
		assertEquals(46500000, live.getItem(0).getPoint().getLatitudeE6());
		assertEquals(-121450000, live.getItem(1).getPoint().getLongitudeE6());
	}
}
