package com.obvetro.hiker.util;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.obvetro.hiker.Hiker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for track logs: files on external storage holding one
 * "time,latitude,longitude,altitude" line per fix.
 */
public class LogUtilities {
	private static final String LOG_PREFIX = "track_";
	private static final String LOG_SUFFIX = ".csv";
	/**
	 * The start time in a log file name, e.g. track_20240131_154500.csv. Locale.US keeps the
	 * digits ASCII whatever the phone's language.
	 */
	private static final SimpleDateFormat FILEDATE = new SimpleDateFormat(
			"yyyyMMdd_HHmmss", Locale.US);

	/**
	 * The logs folder beside the app's other files on external storage, created if missing.
	 */
	public static File getLogDir() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.obvetro.hiker/files/logs");
		dir.mkdirs();
		return dir;
	}

	/**
	 * A file named by the current date and time. It is created by the first append.
	 */
	public static File newLogFile() {
		return new File(getLogDir(), LOG_PREFIX + FILEDATE.format(new Date()) + LOG_SUFFIX);
	}

	/**
	 * The log files, oldest first, since names sort by date. Empty when there are none.
	 */
	public static File[] getTrackFiles() {
		File[] files = getLogDir().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return isLogName(name);
			}
		});
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/**
	 * The start date and time read from the file name, in the default locale's format; the file
	 * name itself if it holds no date.
	 */
	public static String getTrackDate(File file) {
		String name = file.getName();
		if (isLogName(name)) {
			String stamp = name.substring(LOG_PREFIX.length(), name.length() - LOG_SUFFIX.length());
			try {
				return DateFormat.getDateTimeInstance().format(FILEDATE.parse(stamp));
			} catch (ParseException e) {
				Hiker.logError("Log file name without a date: " + name);
			}
		}
		return name;
	}

	/**
	 * The whole file, each line ending in "\n"; "" if it cannot be read.
	 */
	public static String readLogFile(File file) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
		} catch (FileNotFoundException e) {
			// Common case: a new log has no file until its first fix.
			return "";
		} catch (IOException e) {
			Hiker.logStackTrace("Error reading log file", e);
			return "";
		}
		return text.toString();
	}

	/**
	 * Appends the encoded location as one line. Returns false when file is null or writing fails.
	 */
	public static boolean appendLocation(File file, Location loc) {
		if (file == null) {
			return false;
		}
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(encode(loc) + "\n");
			writer.close();
			return true;
		} catch (IOException e) {
			Hiker.logStackTrace("Error writing log file", e);
			return false;
		}
	}

	/**
	 * "time,latitude,longitude,altitude" with the time in milliseconds. Double.toString keeps every
	 * digit, so decode gives back the same values.
	 */
	public static String encode(Location loc) {
		return loc.getTime() + "," + loc.getLatitude() + "," + loc.getLongitude() + ","
				+ loc.getAltitude();
	}

	/**
	 * Reads a line written by encode into a GPS location.
	 *
	 * @throws ParseException If the line has not four fields or one is not a number.
	 */
	public static Location decode(String line) throws ParseException {
		String[] parts = line.split(",");
		if (parts.length != 4) {
			throw new ParseException("Not time,latitude,longitude,altitude: " + line, 0);
		}
		try {
			Location loc = new Location(LocationManager.GPS_PROVIDER);
			loc.setTime(Long.parseLong(parts[0]));
			loc.setLatitude(Double.parseDouble(parts[1]));
			loc.setLongitude(Double.parseDouble(parts[2]));
			loc.setAltitude(Double.parseDouble(parts[3]));
			return loc;
		} catch (NumberFormatException e) {
			throw new ParseException("Bad number in log line: " + line, 0);
		}
	}

	/**
	 * True unless external storage is mounted for reading and writing.
	 */
	public static boolean mediaNotReady() {
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static boolean isLogName(String name) {
		return name.startsWith(LOG_PREFIX) && name.endsWith(LOG_SUFFIX);
	}
}
