/*
 * Map overlay that shows logged track points as markers joined by a line, with the time and
 * altitude of the focused point drawn beside it. When built from a log file it is a fixed
 * snapshot. When built without a file it reads the logging service's current text and registers as
 * a client, so append adds points and newLog clears them. Every change to the list is followed by
 * setLastFocusedIndex(-1) and populate, which make the map layer read the items again through size
 * and createItem(int).
 */
package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.obvetro.hiker.util.LogUtilities;
import com.obvetro.hiker.util.Units;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class TrackLogOverlay extends ItemizedOverlay<OverlayItem> implements LogClient {

	/**
	 * Short time format for marker titles, in the default locale.
	 */
	private static final DateFormat TRACK_TIME= DateFormat.getTimeInstance(DateFormat.SHORT);

	/**
	 * One item per decoded log line, in log order; the track line joins them in this order.
	 */
	private ArrayList<OverlayItem> logItems;
	private Paint textPaint;
	private Paint trackPaint;

	private Context context;
	private Resources resources;
	private Units units;
	private LoggingService loggingService;

	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	public TrackLogOverlay(Resources resources, Context context) {
		this(resources, context, null);
	}

	public TrackLogOverlay(Resources resources, Context context, File file) {
		// boundCenter centres the marker image on each point.
		super(boundCenter(resources.getDrawable(R.drawable.trackpoint)));
		textPaint = new Paint();
		trackPaint = new Paint();
		logItems = new ArrayList<OverlayItem>();
		this.resources = resources;
		this.context = context;
		units = Hiker.getInstance().getUnits();
		loggingService = Hiker.getInstance().getLoggingService();
		fixPaint();
		loadLogItems(file);
		// A focus reset and populate must follow every change to logItems, before the map draws
		// the list.
		setLastFocusedIndex(-1);
		populate();
		// Only if going to be updated do we need to be registered as a client.
		if (file == null) {
			loggingService.addClient(this);
		}
	}

	// ------------------------------------------------------------------------
	// implementation of LogClient
	// ------------------------------------------------------------------------

	public void append(String line) {
		// A line that fails to decode is logged and skipped; points already shown remain.
		try {
			logItems.add(createItem(line));
			setLastFocusedIndex(-1);
			populate();
		}
		catch (ParseException e) {
			Hiker.logError("Error parsing log append", e);
		}
	}

	public void newLog() {
		// A fresh list replaces the old one, so all points disappear from the map.
		logItems = new ArrayList<OverlayItem>();
		setLastFocusedIndex(-1);
		populate();
	}

	// ------------------------------------------------------------------------
	// public accessor methods
	// ------------------------------------------------------------------------
	
	public int size() {
		// Count given to the map layer; it must match the list so that createItem(int) stays in
		// range.
		return logItems.size();
	}

	// ------------------------------------------------------------------------
	// inner methods
	// ------------------------------------------------------------------------

	private void fixPaint() {
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(20);
		trackPaint.setAntiAlias(true);
		trackPaint.setColor(resources.getColor(R.color.maps_track_line));
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(2);
	}

	private void loadLogItems(File file) {
		logItems = new ArrayList<OverlayItem>();
		String text;
		if (file != null) {
			text = LogUtilities.readLogFile(file);
		} else {
			text = loggingService.getLogText();
		}
		try {
			BufferedReader logReader = new BufferedReader(new StringReader(text));
			String line;
			// A line that fails to decode stops loading: points read before it are kept and the
			// rest are dropped.
			while ((line = logReader.readLine()) != null) {
				logItems.add(createItem(line));
			}
			logReader.close();
		} catch (ParseException e) {
			Hiker.logError("Error parsing log entries", e);
		} catch (IOException e) {
			Hiker.logStackTrace("Error reading log entries", e);
		}
	}
	
	// ------------------------------------------------------------------------
	// implementation of create item
	// ------------------------------------------------------------------------

	@Override
	protected OverlayItem createItem(int i) {
		return logItems.get(i);
	}

	// ------------------------------------------------------------------------
	// inner methods not part of Maps API
	// ------------------------------------------------------------------------

	private OverlayItem createItem(String line) throws ParseException {
		Location loc = LogUtilities.decode(line);
		// Degrees to integer microdegrees: 51.5 becomes 51500000, and intValue drops any fraction.
		Double lat = loc.getLatitude() * 1E6;
		Double lon = loc.getLongitude() * 1E6;
		GeoPoint p = new GeoPoint(lat.intValue(), lon.intValue());
		// drawFocus joins this time title and the altitude snippet with a space.
		String title = TRACK_TIME.format(new Date(loc.getTime()));
		String snippet = units.formatAltitude(loc.getAltitude());
		return new OverlayItem(p, title, snippet);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		// Track, markers and focus label are all drawn in the non-shadow pass only.
		if (!shadow) {
			// The track must be drawn before the items
			if (size() > 1) {
				drawTrack(canvas, mapView);
			}
			super.draw(canvas, mapView, shadow);
			// The focus must be drawn after the super call
			OverlayItem focus = this.getFocus();
			if (focus != null) {
				drawFocus(focus, canvas, mapView);
			}
		}
	}

	public void drawTrack(Canvas canvas, MapView mapView) {
		Projection p = mapView.getProjection();
		Path path = new Path();
		Point pxPnt = new Point();
		// Points are projected again on every draw, so the line follows panning and zooming.
		OverlayItem item = getItem(0);
		p.toPixels(item.getPoint(), pxPnt);
		path.moveTo(pxPnt.x, pxPnt.y);
		for (int i = 1; i < size(); ++i) {
			item = getItem(i);
			p.toPixels(item.getPoint(), pxPnt);
			path.lineTo(pxPnt.x, pxPnt.y);
		}
		canvas.drawPath(path, trackPaint);
	}

	public void drawFocus(OverlayItem focus, Canvas canvas, MapView mapView) {
		String focusText = focus.getTitle() + " " + focus.getSnippet();
		Point focusPt = new Point();
		Projection p = mapView.getProjection();
		p.toPixels(focus.getPoint(), focusPt);
		// Draw a rectangle behind the text instead of a bubble
		float ascent = textPaint.getFontMetrics().ascent;
		float descent = textPaint.getFontMetrics().descent;
		float tw = textPaint.measureText(focusText);
		// Ascent is negative, so the text starts 0.8 ascent heights right of the point, with its
		// baseline 0.42 ascent heights below it. The backing rectangle spans from baseline plus
		// ascent to baseline plus descent.
		float l = focusPt.x - 0.8f * ascent;
		float t = focusPt.y - 0.42f * ascent;
		float r = l + tw;
		float b = t + descent;
		// One paint draws both the rectangle and the text, so its colour is set just before each.
		textPaint.setColor(resources.getColor(R.color.maps_text_back));
		canvas.drawRect(l, t + ascent, r, b, textPaint);
		textPaint.setColor(resources.getColor(R.color.maps_text_fore));
		canvas.drawText(focusText, l, t, textPaint);
	}

}
