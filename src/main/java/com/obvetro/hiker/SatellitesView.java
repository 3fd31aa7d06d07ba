/*
 * Draws a square sky plot of GPS satellites: a frame, three range rings, a crosshair and N/E/S/W
 * labels turned with the compass heading, each satellite as a bar and number on the outer ring at
 * its azimuth, and a circle sized by fix accuracy. The compass calls setOrientation and the GPS
 * status side calls setAccuracy and setSatellites; each stores its value and may request a redraw.
 * onDraw reads only these stored fields, so the calls may arrive in any order.
 */
package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.hiker.comp.CompassClient;
import com.obvetro.hiker.gps.StatusClient;

public class SatellitesView extends View implements CompassClient, StatusClient {
	/**
	 * Latest heading in degrees; onDraw turns the rose by its negative when rightSideUp.
	 */
	private float orientation;
	/**
	 * Metres; the circle radius is r2/30 per metre, so the starting 1000 draws far beyond the view
	 * until a real value arrives.
	 */
	private float accuracy = 1000.0f;
	/**
	 * Heading at the last redraw request, used to skip redraws for small turns.
	 */
	private float lastReading;
	
	/**
	 * When false, every rotation in onDraw changes sign, which mirrors the plot.
	 */
	private boolean rightSideUp = true;
	private static final String [] cardStrings = new String [] {"N", "E", "S", "W"};
	private GpsSatellite [] satellites = new GpsSatellite [0];
	private Paint satsPaint;
	private Paint casePaint;
	private Paint accuPaint;
	
	public SatellitesView(Context context) {
		super(context);
		initSatellitesView();
	}

	public SatellitesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSatellitesView();
	}

	public SatellitesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSatellitesView();
	}
	
	// ------------------------------------------------------------------------
	// public interface
	// ------------------------------------------------------------------------

	public void setOrientation(float orientationDegrees, boolean rightSideUp) {
		this.orientation = orientationDegrees;
		this.rightSideUp = rightSideUp;
		// The heading is always stored, but a redraw is requested only after it moves more than
		// 0.25 degrees from lastReading: from 10.0, a reading of 10.2 waits and 10.3 redraws.
		if (Math.abs(orientationDegrees - lastReading) > 0.25f) {
			lastReading = orientationDegrees;
			this.invalidate();
		}
	}
	
	public void setAccuracy(float metres) {
		accuracy = metres;
		this.invalidate();
	}
	
	public void setSatellites(GpsSatellite [] satellites) {
		this.satellites = satellites;
		this.invalidate();
	}
	
	// ------------------------------------------------------------------------
	// tool methods
	// ------------------------------------------------------------------------

	protected void initSatellitesView() {
		setFocusable(true); // make ourself focusable
		
		Resources r = this.getResources();
		
		satsPaint = new Paint (Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		casePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		accuPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		satsPaint.setColor(r.getColor(R.color.sats_paint));
		casePaint.setColor(r.getColor(R.color.case_paint));
		accuPaint.setColor(r.getColor(R.color.sats_accuracy));
		satsPaint.setTextAlign(Paint.Align.CENTER);
		casePaint.setTextAlign(Paint.Align.CENTER);
		casePaint.setStyle(Paint.Style.STROKE);
		accuPaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// The view is a square that fills as much space as possible.
		int drawWidth = measure(widthMeasureSpec);
		int drawHeight = measure(heightMeasureSpec);
		// With an exact width of 480 and at most 800 in height, the square is 480 on each side.
		int d = Math.min(drawWidth, drawHeight);
		setMeasuredDimension(d, d);
	}
	
	private int measure(int measureSpec) {
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY and AT_MOST both return the offered size.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			return 200;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			return specSize;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes scale from the square: at 480 pixels r is 240, the outer ring r2 is 168, the
		// crosshair arm s is about 134 and text is about 20 high.
		float xPad = 0.025f * getMeasuredWidth();
		float w = getMeasuredWidth();
		float h = getMeasuredHeight();
		float cx = 0.5f * w;
		float cy = 0.5f * h;
		float r = 0.5f * Math.min(w, h);
		float r2 = 0.70f * r;
		float dy1 = 0.04f * r2;
		float s = 0.80f * r2;
		float hc = r2 / 30.0f;
		float ha = r2 / 30.0f;
		
		accuPaint.setStrokeWidth(0.015f * r2);
		casePaint.setStrokeWidth(0.015f * r2);		
		satsPaint.setStrokeWidth(0.05f * r2);
		casePaint.setTextSize(0.12f * r2);
		satsPaint.setTextSize(0.12f * r2);
		
		canvas.drawRect(xPad, xPad, w - xPad, h - xPad, casePaint);
		
		canvas.drawCircle(cx, cy, r2, casePaint);
		canvas.drawCircle(cx, cy, 0.666f * r2, casePaint);
		canvas.drawCircle(cx, cy, 0.333f * r2, casePaint);
		
		// At a heading of 90 the canvas turns 90 degrees anticlockwise, so N is drawn on the left.
		float drawOrientation = orientation * (rightSideUp ? -1 : 1);
		canvas.save();
		canvas.rotate(drawOrientation, cx, cy);
		canvas.drawLine(cx, cy + s, cx, cy - s, casePaint);
		canvas.drawLine(cx - s, cy, cx + s, cy, casePaint);
		// This inner save and the restore after the label loop undo the quarter turns, leaving
		// only the heading rotation for the satellites.
		canvas.save();
		// Each label is drawn at the top before a quarter turn, so N, E, S and W land at top,
		// right, bottom and left.
		for (int i = 0; i < 4; ++i) {
			canvas.drawText(cardStrings[i], cx, cy - s - dy1, casePaint);
			canvas.rotate(rightSideUp ? 90.0f : -90.0f, cx, cy);
		}
		canvas.restore();
		
		Resources resources = this.getResources();
		for (GpsSatellite sat: satellites) {
			float azimuth = sat.getAzimuth();
			String prn = String.valueOf(sat.getPrn());
			// At r2/30 per unit of signal-to-noise, an SNR of 30 reaches from the outer ring to
			// the centre.
			float h1 = hc * sat.getSnr();
			if (sat.usedInFix()) {
				if (sat.hasEphemeris()) {
					satsPaint.setColor(resources.getColor(R.color.sats_with_ephemeris));
				} else {
					satsPaint.setColor(resources.getColor(R.color.sats_no_ephemeris));
				}
			} else {
				satsPaint.setColor(resources.getColor(R.color.sats_not_in_fix));
			}
			canvas.save();
			// Azimuth turns on top of the heading rotation, so at heading 0 a satellite at azimuth
			// 90 sits right of centre.
			canvas.rotate(rightSideUp ? azimuth : -azimuth, cx, cy);
			canvas.drawLine(cx, cy - r2, cx, cy - r2 + h1, satsPaint);
			canvas.drawText(prn, cx, cy - r2 - dy1, satsPaint);
			canvas.restore();
		}
		
		canvas.drawCircle(cx, cy, ha * accuracy, accuPaint);
		
		// Matches the save made before the heading rotation.
		canvas.restore();
	}
}
