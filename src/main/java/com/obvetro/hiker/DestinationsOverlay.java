/*
 * Shows saved and computed destinations as map markers and draws a text label beside whichever
 * marker has focus. refreshDestinations rebuilds the Destination list from the GpsServer's last
 * known location and the stored positions, then calls populate, which makes ItemizedOverlay ask
 * size and createItem for every entry. createItem turns each Destination into an OverlayItem
 * holding its name and formatted altitude, and draw reads that title back for the focused item.
 */
package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obvetro.hiker.gps.DestUtilities;
import com.obvetro.hiker.gps.Destination;
import com.obvetro.hiker.gps.GpsServer;
import com.obvetro.hiker.util.Units;

import java.util.ArrayList;

/**
 * An ItemizedOverlay that can handle a list of Destinations.
 */
public class DestinationsOverlay extends ItemizedOverlay<OverlayItem> {

	private Resources resources;
	private Context context;
	private Units units;
	private Paint paint = new Paint();
	/**
	 * Backs size and createItem; it is replaced, not modified, on every refresh.
	 */
	private ArrayList<Destination> destinations;

	public DestinationsOverlay(Resources resources, Context context) {
		super(boundCenter(resources.getDrawable(R.drawable.waypoint)));
		this.resources = resources;
		this.context = context;
		this.units = Hiker.getInstance().getUnits();
		fixPaint();
		// Loads the list at once so the overlay already has items before it is first drawn.
		refreshDestinations();
	}

	/**
	 * Fix the appearance of my labels.
	 */
	private void fixPaint() {
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(20);
	}

	/**
	 * Populate the overlay with Destinations based on
	 * GpsServer.getLastKnownLocation() and the saved positions.
	 */
	public void refreshDestinations() {
		GpsServer gpsServer = Hiker.getInstance().getGpsServer();
		Location here = gpsServer.getLastKnownLocation();
		destinations = new ArrayList<Destination>();
		// Computed destinations need a reference location, so with no known fix only the saved
		// positions from loadPositions are listed.
		if ( here != null ) DestUtilities.loadDestinations(destinations, here,
				resources);
		DestUtilities.loadPositions(destinations, context);
		// Clears the focus index before populate, since that index pointed into the old list.
		setLastFocusedIndex(-1);
		populate();
	}

	protected boolean onTap(int index) {
		return true;
	}

	protected OverlayItem createItem(int i) {
		Destination data = destinations.get(i);
		Location pos = data.getLocation();
		// GeoPoint takes integer microdegrees, and intValue truncates the scaled value, so 12.5
		// degrees becomes 12500000.
		Double lat = pos.getLatitude() * 1.0E6;
		Double lng = pos.getLongitude() * 1.0E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
		String description = data.getName();
		String subject = units.formatAltitude(pos.getAltitude());
		return new OverlayItem(point, description, subject);
	}

	public int size() {
		return destinations.size();
	}

	@Override 
	public void draw(Canvas canvas, MapView mapView, boolean shadow) { 
		// The label is drawn only on the non-shadow pass, so it appears once, above the markers.
		if ( !shadow ) { 
			// Standard display 
			super.draw(canvas, mapView, shadow); 
			// Bobble label for any focused item 
			OverlayItem focusItem = getFocus(); 
			if ( focusItem != null ) {     
				String description = focusItem.getTitle();
				Point focusPoint = new Point(); 
				mapView.getProjection()
					.toPixels(focusItem.getPoint(), focusPoint); 
				float ascent = paint.getFontMetrics().ascent;   
				float descent = paint.getFontMetrics().descent;   
				float width = paint.measureText(description);
				// Paint reports ascent as a negative number, so both offsets move the text below
				// and to the right of the marker point; with an ascent of -20, top is 8.4 pixels
				// down and left is 16 pixels across.
				float top = focusPoint.y - 0.42f * ascent;
				float left = focusPoint.x - 0.80f * ascent;
				// The background box spans the measured text width from ascent to descent and is
				// painted before the text, reusing one Paint by switching its colour.
				paint.setColor(resources.getColor(R.color.maps_text_back));
				canvas.drawRect(left, top + ascent, left + width, top + descent,
						paint);
				paint.setColor(resources.getColor(R.color.maps_text_fore));
				canvas.drawText(description, left, top, paint);
			} 
		} 
	} 
}
