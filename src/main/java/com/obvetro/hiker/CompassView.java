package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.hiker.comp.CompassClient;
import com.obvetro.hiker.gps.GpsClient;

/*
 * CompassView Displays a compass for heading usage.
 */
public class CompassView extends View implements CompassClient, GpsClient {
	// state
	private float orientation;
	private float lastReading; // last compass sample
	// flip for right side up, upside down
	private boolean rightSideUp = true;

	// compass painters
	private Paint cardPaint;
	private Paint numbPaint;
	private Paint markPaint;
	private Paint casePaint;
	private Paint bearPaint;

	// values
	private static final String[] cardStrings = { "N", "E", "S", "W" };

	// re-usable values; NO_BEARING means no bearing known
	private float bearingTo = NO_BEARING;
	/**
	 * NO_BEARING lies outside any valid degree value, so it marks a bearing that is not yet known.
	 * onDraw compares against it exactly.
	 */
	private float bearing = NO_BEARING;

	// CompassClient interface
	public void setOrientation(float orientation, boolean rightSideUp) {
		this.orientation = orientation;
		this.rightSideUp = rightSideUp;
		// Redraws happen only when the heading moves more than 0.25 degree from the last drawn
		// reading. A change of rightSideUp alone does not trigger a redraw.
		if ((Math.abs(orientation - lastReading)) > .25) {
			// only have work to do, if change is material to user
			lastReading = orientation;
			invalidate();
		}
	}

	// GpsClient interface
	public void setBearingAndDistanceTo(float bearingTo, float distanceTo) {
		// No invalidate here. A new bearing appears at the next orientation-driven redraw.
		this.bearingTo = bearingTo;
	}

	// GpsClient interface
	public void setBearingAndSpeed(float bearing, float speed) {
		this.bearing = bearing;
	}

	// GpsClient interface
	public void setAltitude(float altitude, float climbTo) {
	}

	// GpsClient interface
	public void setLocation(Location location) {
	}

	// Lifecycle
	public CompassView(Context context) {
		super(context);
		initCompassView();
	}

	// Lifecycle
	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCompassView();
	}

	// Lifecycle
	public CompassView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initCompassView();
	}

	// Lifecycle
	protected void initCompassView() {
		setFocusable(true);
		Resources r = this.getResources();
		cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		numbPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		casePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cardPaint.setColor(r.getColor(R.color.card_paint));
		numbPaint.setColor(r.getColor(R.color.numb_paint));
		markPaint.setColor(r.getColor(R.color.mark_paint));
		casePaint.setColor(r.getColor(R.color.case_paint));
		cardPaint.setTextAlign(Paint.Align.CENTER);
		numbPaint.setTextAlign(Paint.Align.CENTER);
		// *** may want to make some of these configurable, and they might be
		// font-specific
		casePaint.setStyle(Paint.Style.STROKE);
	}

	// Lifecycle
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measure(widthMeasureSpec);
		int h = measure(heightMeasureSpec);
		int m = Math.min(w, h);
		setMeasuredDimension(m, m);
	}

	// Lifecycle
	private int measure(int measureSpec) {
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = size;
		}
		return result;
	}

	// Lifecycle
	@Override
	protected void onDraw(Canvas canvas) {
		final float multiplier = .6F;
		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();
		float gap = w * .025F;
		float cx = w / 2;
		float cy = h / 2;
		// The radius is 60% of half the side. For a 400 px view, r = 120, longTick = 14.4 and text
		// size = 31.2.
		float r = multiplier * Math.min(cx, cy);
		float longTick = .12F * r;
		float mediumTick = .09F * r;
		float shortTick = .06F * r;
		float cardDst = .16F * r;
		float guideLine = .85F * r;
		cardPaint.setTextSize(.26F * r);
		numbPaint.setTextSize(.26F * r);
		markPaint.setStrokeWidth(.025F * r);
		casePaint.setStrokeWidth(.015F * r);
		// calculate orientation change based on orientation and
		// rightSideUp
		float delta;
		// Upside down, the ring turns the other way. The per-tick step below is mirrored to match.
		if (rightSideUp) {
			delta = -orientation;
		} else {
			delta = orientation;
		}
		// draw border
		canvas.drawRect(gap, gap, w - gap, h - gap, casePaint);
		canvas.drawLine(cx, cy + guideLine, cx, cy - guideLine, casePaint);
		canvas.drawLine(cx - guideLine, cy, cx + guideLine, cy, casePaint);
		// Number slip ring
		canvas.save();
		canvas.rotate(delta, cx, cy);

		// draw ticks and numbers
		for (int az = 0; az < 360; az += 5) {
			if ((az % 30) == 0) {
				canvas.drawLine(cx, cy - r + longTick, cx, cy - r - longTick,
						markPaint);
			} else if ((az % 10) == 0) {
				// medium tick (every 10 degrees only, at present)
				canvas.drawLine(cx, cy - r + mediumTick, cx, cy - r
						- mediumTick, markPaint);
			} else {
				// short tick
				canvas.drawLine(cx, cy - r + shortTick, cx, cy - r - shortTick,
						markPaint);
			}
			if ((az % 90) == 0) {
				// letters.
				cardPaint.setTextScaleX((az == 270) ? .8F : 1.0F);
				String string = cardStrings[az / 90];
				canvas.drawText(string, cx, cy - r - cardDst, cardPaint);
			} else if ((az % 30) == 0) {
				// numbers in 10s of degrees displayed at each 30 degrees
				String string = String.valueOf(az / 10);
				canvas.drawText(string, cx, cy - r - cardDst, numbPaint);
			}
			canvas.rotate(rightSideUp ? 5.0F : -5F, cx, cy);
		}
		// reset context
		canvas.restore();
		// draw BearingTo and Bearing if we have them, to draw heading
		Resources r1 = getResources();
		if (bearingTo != NO_BEARING) {
			canvas.save();
			// move to center
			canvas.translate(cx, cy);
			// rotate to bearingTo value, taking the current compass
			// rotation (and right side up or upside down) into account
			canvas.rotate((rightSideUp ? 1 : -1) * bearingTo + delta);
			// translate outward, near circumference
			canvas.translate(0F, 0F - r + 2 * longTick);
			// draw
			Path pod = new Path();
			pod.moveTo(0F, 0F - longTick);
			pod.lineTo(0F + shortTick, 0F);
			pod.lineTo(0F, 0F + longTick);
			pod.lineTo(0F - shortTick, 0F);
			pod.lineTo(0F, 0F - longTick);
			bearPaint.setColor(r1.getColor(R.color.comp_bearingTo));
			canvas.drawPath(pod, bearPaint);
			canvas.restore();
		}
		// same for Bearing, off bearingTo, if present
		if (bearing != NO_BEARING) {
			canvas.save();
			// move to center
			canvas.translate(cx, cy);
			// rotate to bearing value
			canvas.rotate((rightSideUp ? 1 : -1) * bearing + delta);
			// translate outward, near circumference
			canvas.translate(0F, 0F - r + longTick);
			// draw
			Path pod = new Path();
			pod.moveTo(0F, 0F);
			pod.lineTo(0F + shortTick, 0F + 2 * longTick);
			pod.lineTo(0F - shortTick, 0F + 2 * longTick);
			pod.lineTo(0F, 0F);
			bearPaint.setColor(r1.getColor(R.color.comp_bearing));
			canvas.drawPath(pod, bearPaint);
			canvas.restore();
		}
	}
}
