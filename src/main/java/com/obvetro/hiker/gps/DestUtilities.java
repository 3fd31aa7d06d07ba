/*
 * Loads, filters and stores named destinations as comma-separated lines of name, altitude,
 * latitude and longitude. Peak lists bundled as raw resources are read into a static cache that
 * keeps only entries within destRadius plus 80500 m of an origin. Callers then take from that
 * cache the entries within destRadius. loadDestinations rebuilds the cache when the origin moves
 * more than 80500 m from the one it was built around, and setDestRadius drops it. User-saved
 * positions live in a private app file: savePosition appends to it, and editPosition and
 * deletePosition rewrite it in full from what loadPositions reads. Helpers sort by distance, fetch
 * an altitude over HTTP and dump close pairs of peaks for checking.
 */
package com.obvetro.hiker.gps;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Environment;

import com.obvetro.hiker.Hiker;
import com.obvetro.hiker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is static, so the cache fields below are shared by every caller in the process.
 */
public class DestUtilities {
	/**
	 * Location provider indicating the destination came from the saved positions file.
	 */
	public static final String PROVIDER_POSITIONS = "PosnFile";

	/**
	 * Location provider indicating the destination came from the list of destinations.
	 */
	public static final String PROVIDER_DESTINATIONS = "DestFile";
	
	/**
	 * Location provider indicating the destination was gathered by tapping on the map.
	 */
	public static final String PROVIDER_MAP_TAP = "MapTap";
	
	/**
	 * Distance for roaming around in meters
	 */
	private static final double ROAM_DISTANCE = 50 * 1610;
	
	/**
	 * Origin the current loadedDests cache was built around; loadDestinations measures new origins
	 * against it.
	 */
	private static Location origLocation = null;
	/**
	 * Radius in meters that a destination must be strictly inside to be returned; it starts at
	 * ROAM_DISTANCE, 80500.
	 */
	private static double destRadius = ROAM_DISTANCE;
	/**
	 * Null means nothing is loaded, which forces the next loadDestinations or getDestWords call to
	 * read all resources.
	 */
	private static ArrayList<Destination> loadedDests = null;
	/**
	 * Built on the first getDestWords call and returned unchanged after that.
	 */
	private static String[] destWords = null;
	
	public static void setDestRadius(double radiusInMeters) {
		destRadius  = radiusInMeters;
		// The cache was filtered with the old radius plus ROAM_DISTANCE, so a larger radius could
		// need entries that were left out.
		loadedDests = null;
	}
	
	/**
	 * The three numbers are taken from the end of the line, so "Peak,x,3000.0,45.1,-121.7" gives
	 * name "Peak", altitude 3000.0, latitude 45.1 and longitude -121.7. With three or fewer fields
	 * the coordinates are left unset. A non-numeric field throws NumberFormatException.
	 */
	public static Destination decode(String line) {
		String[] parts = line.split(",");
		String name = parts[0];
		Location loc = new Location(PROVIDER_DESTINATIONS);
		if(parts.length > 3) {
			loc.setAltitude(Double.parseDouble(parts[parts.length - 3]));
			loc.setLatitude(Double.parseDouble(parts[parts.length - 2]));
			loc.setLongitude(Double.parseDouble(parts[parts.length - 1]));
		}
		return new Destination(name, loc);
	}
	
	public static String encode(Destination dest) {
		// decode takes the name from the first field only, so commas are removed to keep the line
		// parseable; "Mt, Hood" is written as "Mt Hood".
		String name = dest.getName().replaceAll(",", "");
		Location loc = dest.getLocation();
		return name + "," + loc.getAltitude() + "," + loc.getLatitude() + "," + loc.getLongitude();
	}
	
	/**
	 * Appends to dests, without clearing it. The cache holds points within destRadius +
	 * ROAM_DISTANCE of origLocation, so after a move of up to ROAM_DISTANCE it still contains
	 * every point within destRadius of the new origin. A longer move forces a reload centred on
	 * origLoc.
	 */
	public static void loadDestinations(ArrayList<Destination> dests, Location origLoc, Resources resources) {
		// The null test comes first, so origLocation, which is null before the first load, is
		// never passed to distanceTo.
		if(loadedDests == null || origLoc.distanceTo(origLocation) > ROAM_DISTANCE) {
			origLocation = origLoc;
			loadFromRawFiles(origLoc, resources);
		}
		for(Destination dest : loadedDests) {
			if(origLoc.distanceTo(dest.getLocation()) < destRadius) {
				dests.add(dest);
			}
		}
	}
	
	/**
	 * Raw resources read, in this order, on every reload; each holds one encoded destination per
	 * line.
	 */
	private static final int[] destRefs = new int[] {
		R.raw.ak_peaks, R.raw.az_peaks, R.raw.ca_peaks, R.raw.co_peaks, R.raw.hi_peaks,
		R.raw.id_peaks, R.raw.mt_peaks, R.raw.nm_peaks, R.raw.nv_peaks, R.raw.or_peaks,
		R.raw.ut_peaks, R.raw.wa_peaks, R.raw.wy_peaks
	};
	
	/**
	 * A fresh list replaces the cache before filling. A resource that fails to read is logged and
	 * the remaining ones still load.
	 */
	private static void loadFromRawFiles(Location origLoc, Resources resources) {
		loadedDests = new ArrayList<Destination>();
		for(int destRef : destRefs) {
			loadFromRawFile(loadedDests, origLoc, resources, destRef);
		}
	}
	
	private static void loadFromRawFile(ArrayList<Destination> dests, Location origLoc, Resources resources, int rawDests) {
		BufferedReader br = null;
		try {
			    br = new BufferedReader(new InputStreamReader(resources.openRawResource(rawDests)));
			    String line;
			    // With the default radius this is 80500 + 80500 = 161000 m.
			    double roamDist = destRadius + ROAM_DISTANCE;
			    while ((line = br.readLine()) != null) {
			        Destination dest = decode(line);
					if (origLoc.distanceTo(dest.getLocation()) < roamDist) {
						dests.add(dest);
					}
			    }
			    br.close();
		} catch(IOException ex) {
			Hiker.logStackTrace("Error reading destinations resource", ex);
		}
		
	}
	
	/**
	 * Combines the fixed autocomplete array with each space-separated word of the cached names
	 * within destRadius of origLoc, skipping words already present; "Mount Hood" and "Mount Adams"
	 * add "Mount", "Hood" and "Adams". An existing cache is used as is, even if it was built
	 * around another origin.
	 */
	public static String[] getDestWords(Location origLoc, Resources resources) {
		if(destWords != null) {
			return destWords;
		}
		ArrayList<String> dw = new ArrayList<String>();
		dw.addAll(Arrays.asList(resources.getStringArray(R.array.position_name_auto_complete)));
		if(loadedDests == null) {
			origLocation = origLoc;
			loadFromRawFiles(origLoc, resources);
		}
		for(Destination dest : loadedDests) {
			if(origLoc.distanceTo(dest.getLocation()) < destRadius) {
				String[] names = dest.getName().split(" ");
				for(String name : names) {
					if(!dw.contains(name)) {
						dw.add(name);
					}
				}
			}
		}
		// Once stored, this array is returned on later calls whatever origLoc is passed.
		destWords = dw.toArray(new String[] {});
		return destWords;
	}
	
	private static final String POSITIONS_FILE = "positions.csv";
	/**
	 * Appends one encoded line to the private positions file, creating the file if needed. Only a
	 * failure to open reaches the catch, because PrintWriter records write errors instead of
	 * throwing them.
	 */
	public static boolean savePosition(String posn, Location loc, Context context) {
		posn = posn.replaceAll(",", "");
		boolean success = true;
		try {
		    FileOutputStream fos = context.openFileOutput(POSITIONS_FILE, Context.MODE_APPEND);
		    PrintWriter out = new PrintWriter(fos);
		    Destination dest = new Destination(posn, loc);
		    out.println(encode(dest));
		    out.close();
		} catch(IOException ex) {
			success = false;
			Hiker.logStackTrace("Error writing positions file", ex);
		}
		return success;
	}
	
	/**
	 * Returns false without writing if the file cannot be read, including when it does not exist.
	 * Every entry equal to dest is replaced by newPosn with dest's location. Equality ignores the
	 * provider, so a dest from any source can match.
	 */
	public static boolean editPosition(String newPosn, Destination dest, Context context) {
		ArrayList<Destination> posns = new ArrayList<Destination>();
		if(!loadPositions(posns, context)) {
			return false;
		}
		Destination newDest = new Destination(newPosn, dest.getLocation());
	    boolean success = true;
		try {
		    // MODE_PRIVATE truncates the file, so the loop must write back every entry, not just
		    // the changed one.
		    FileOutputStream fos = context.openFileOutput(POSITIONS_FILE, Context.MODE_PRIVATE);
		    PrintWriter out = new PrintWriter(fos);
		    for(Destination d : posns) {
		    	if(d.equals(dest)) {
		    		// replace
		    		out.println(encode(newDest));
		    	} else {
		    		// copy
		    		out.println(encode(d));
		    	}
		    }
		    out.close();
		} catch(IOException ex) {
			success = false;
			Hiker.logStackTrace("Error editing positions file", ex);
		}
		return success;
	}
	
	/**
	 * Follows the same full rewrite as editPosition but omits every entry equal to dest, so all
	 * copies with the same name and coordinates go.
	 */
	public static boolean deletePosition(Destination dest, Context context) {
		ArrayList<Destination> posns = new ArrayList<Destination>();
		if(!loadPositions(posns, context)) {
			return false;
		}
		boolean success = true;
		try {
		    FileOutputStream fos = context.openFileOutput(POSITIONS_FILE, Context.MODE_PRIVATE);
		    PrintWriter out = new PrintWriter(fos);
		    for(Destination d : posns) {
		    	if(!d.equals(dest)) {
		    		// copy
		    		out.println(encode(d));
		    	}
		    }
		    out.close();
		} catch(IOException ex) {
			success = false;
			Hiker.logStackTrace("Error editing positions file", ex);
		}
		return success;
	}
	
	/**
	 * The provider is set to PROVIDER_POSITIONS so callers can tell saved positions from resource
	 * destinations. Returns false when the file is missing or unreadable; after a read error,
	 * posns may already hold some entries.
	 */
	public static boolean loadPositions(ArrayList<Destination> posns, Context context) {
		try {
			FileInputStream fis = context.openFileInput(POSITIONS_FILE);
		    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
		    String line;
		    while ((line = br.readLine()) != null) {
				Destination p = decode(line);
				p.getLocation().setProvider(PROVIDER_POSITIONS);
				posns.add(p);
		    }
		    br.close();
		} catch(FileNotFoundException ex) {
			// No positions saved yet; reported quietly
			return false;
		} catch(IOException ex) {
			Hiker.logStackTrace("Error reading positions file", ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Sorts in place, nearest to origLoc first.
	 */
	public static void sortByDistance(ArrayList<Destination> dests, Location origLoc) {
		DistanceComparator dc = new DistanceComparator(origLoc);
		Collections.sort(dests, dc);
	}
	
	static class DistanceComparator implements Comparator<Destination> {
		private Location origLoc;
		public DistanceComparator(Location origLoc) {
			this.origLoc = origLoc;
		}
		
		@Override
		public int compare(Destination o1, Destination o2) {
			// The difference in meters is rounded, so 100.2 m and 100.6 m give round(-0.4) = 0 and
			// compare as equal.
			return Math.round(origLoc.distanceTo(o1.getLocation()) - origLoc.distanceTo(o2.getLocation()));
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj.getClass().equals(getClass());
		}
	}
	
	/**
	 * The hiker.elevation.url system property can replace this base; the coordinates and a sensor
	 * flag are appended to it.
	 */
	private static final String ALT_URL = System.getProperty("hiker.elevation.url", "http://maps.googleapis.com/maps/api/elevation/xml?locations=");
	/**
	 * Only a value with a decimal point matches, optionally negative; an integer such as 250 does
	 * not.
	 */
	private static final Pattern XML_ALT_PATTERN = Pattern.compile(".*<elevation>(\\-?\\d+\\.\\d+)</elevation>.*");
	/**
	 * Returns the number from the first response line that matches XML_ALT_PATTERN. It returns 0
	 * when no line matches or the request fails, so 0 also stands for failure.
	 */
	public static double getAltitude(double lat, double lon) {
		try {
			URL alt = new URL(ALT_URL + lat + "," + lon + "&sensor=false");
			BufferedReader br = new BufferedReader(new InputStreamReader(alt.openStream()));
			try {
				Matcher m;
				String line;
				while((line = br.readLine()) != null) {
					m = XML_ALT_PATTERN.matcher(line);
					if(m.matches()) {
						String rslt = m.group(1);
						double altitude = Double.parseDouble(rslt);
						return altitude;
					}
				}
			} finally {
				// Runs even when the loop returns early, so the stream is closed on every path
				// after opening.
				br.close();
			}
		} catch(IOException ex) {
			Hiker.logStackTrace("Error looking up altitude", ex);
		}
		return 0;
	}
	
	/**
	 * Sorts dests in place by distance from a fixed point and writes to test_peaks.csv on external
	 * storage every adjacent pair, in that order, lying under 100 m apart, below a line of
	 * asterisks. Only pairs that end up next to each other are checked, and a peak close to both
	 * neighbours is written twice.
	 */
	public static void testDestinations(ArrayList<Destination> dests) {
		try {
			Location ccs = new Location(PROVIDER_DESTINATIONS);
			ccs.setAltitude(0);
			ccs.setLatitude(42.43);
			ccs.setLongitude(-122.04);
			sortByDistance(dests, ccs);
			PrintWriter pw = null;
			File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.obvetro.hiker/files/");
			dir.mkdirs();
			File scan = new File(dir, "test_peaks.csv");
			pw = new PrintWriter(new FileWriter(scan));
			pw.println("************************************************************");
			Destination lastDest = null;
			for(Destination dest : dests) {
				if(lastDest != null) {
					if(lastDest.getLocation().distanceTo(dest.getLocation()) < 100) {
						pw.println(encode(lastDest));
						pw.println(encode(dest));
					}
				}
				lastDest = dest;
			}
			pw.close();
		} catch(IOException ex) {
			Hiker.logStackTrace(ex);
		}
	}
}
