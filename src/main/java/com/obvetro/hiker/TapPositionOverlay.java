/*
 * Map overlay that turns a tap in the central part of the map into an edit request for that point,
 * starting TapPositionActivity with a geo URI. Taps near the edges are left to other handlers.
 */
package com.obvetro.hiker;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class TapPositionOverlay extends Overlay {

	private MapActivity mapActivity;

	// ------------------------------------------------------------------------
	// lifecycle methods
	// ------------------------------------------------------------------------

	public TapPositionOverlay(MapActivity mapActivity) {
		super();
		this.mapActivity = mapActivity;
	}

	@Override
	public boolean onTap(GeoPoint gp, MapView view) {
		if (inTapRect(gp, view)) {
			// Microdegrees to degrees: 51500000 becomes 51.5.
			double lat = gp.getLatitudeE6() / 1000000.0;
			double lon = gp.getLongitudeE6() / 1000000.0;
			// TapPositionActivity reads latitude and longitude back by splitting this URI on the
			// comma.
			Intent modifyDestIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("geo:" + lat + "," + lon),
					mapActivity, TapPositionActivity.class);
			mapActivity.startActivity(modifyDestIntent);
			view.invalidate();
			// Returning true consumes the tap; returning false lets the map pass it on.
			return true;
		}
		return false;
	}
	
	// ------------------------------------------------------------------------
	// tool methods
	// ------------------------------------------------------------------------

	private boolean inTapRect(GeoPoint gp, MapView view) {
		Projection pro = view.getProjection();
		// Converts the tapped point to screen pixels for the bounds test.
		Point scr = pro.toPixels(gp, null);
		float w = view.getMeasuredWidth();
		float h = view.getMeasuredHeight();
		// An eighth of the width and of the height is left out on each side. A 480 by 800 view
		// accepts x 60..420 and y 100..700.
		RectF r = new RectF(w / 8.0f, h / 8.0f, w - w / 8.0f, h - h / 8.0f);
		return r.contains(scr.x, scr.y);
	}

}
