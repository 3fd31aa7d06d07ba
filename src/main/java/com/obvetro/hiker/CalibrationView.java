package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.hiker.comp.CalUtilities;
import com.obvetro.hiker.comp.CompassClient;

/*
 * CalibrationView Displays a modified compass, while calibrating, and,
 * then, a calibration curve.
 */
public class CalibrationView extends View implements CompassClient {
	// local paints
	private Paint curvPaint;
	private Paint gridPaint;
	private Paint scatPaint;
	// case paint, reused for border, compass and letters
	private Paint casePaint;
	// values
	private static final String[] cardStrings = { "N", "E", "S", "W" };
	// state
	private float orientation;
	// state - calibration data
	private int[] begData;
	private int[] endData;
	private float[] actual;
	private float[] sensed;
	private float[] table;

	// API
	
	// Don't show calibration curve, just (simple) compass
	public void showOnlyCompass() {
		// A null table is the only signal onDraw uses to draw the compass rather than the curve.
		table = null;
	}
	
	// Show calibration curve calculated to date
	public void showCalibrationCurve(int[] posBegData, int[] posEndData,
			float[] posActual, float[] posSensed, float[] table) {
		// The arrays are stored as given, not copied. Later changes the caller makes to them
		// appear on the next redraw.
		this.begData = posBegData;
		this.endData = posEndData;
		this.actual = posActual;
		this.sensed = posSensed;
		this.table = table;
		invalidate(); 
	}

	// CompassClient interface
	public void setOrientation(float orientation, boolean rightSideUp) {
		this.orientation = orientation;
		invalidate();
	}

	// Lifecycle 
	public CalibrationView(Context context) {
		super(context);
		initCalibrationView();
	}

	public CalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCalibrationView();
	}

	public CalibrationView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initCalibrationView();
	}

	protected void initCalibrationView() {
		setFocusable(true);
		Resources r = this.getResources();
		casePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		curvPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		casePaint.setColor(r.getColor(R.color.case_paint));
		gridPaint.setColor(r.getColor(R.color.grid_paint));
		scatPaint.setColor(r.getColor(R.color.scat_paint));
		curvPaint.setColor(r.getColor(R.color.curv_paint));
		
		casePaint.setTextAlign(Paint.Align.CENTER);
		// *** may want to make some of these configurable, and they might be font-specific
		casePaint.setStyle(Paint.Style.STROKE);
		curvPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(2.0F);
		scatPaint.setStrokeWidth(2.0F);
		curvPaint.setStrokeWidth(3.0F);
		
		// get calibration table from file, if present;
		// if it can't be read, fall back to an empty table.
		table = CalUtilities.getEmptyTable();
		// The table is filled in place. If reading fails, it is replaced with a fresh empty table.
		// Either way it is non-null, so the view starts out showing the curve, not the compass.
		if (! CalUtilities.readCalibrationTable(table, this.getContext())) {
			table = CalUtilities.getEmptyTable();			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measure(widthMeasureSpec);
		int h = measure(heightMeasureSpec);
		// The view is always square, sized to the smaller of the two measured sides.
		int m = Math.min(w, h);
		setMeasuredDimension(m, m);
	}

	private int measure(int measureSpec) {
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED carries no usable size, so 200 px is used. EXACTLY and AT_MOST both take the
		// given size.
		if (mode == MeasureSpec.UNSPECIFIED) {
			result = 200;
		} else {
			result = size;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (table == null) {
			drawCompass(canvas);
		} else {
			drawCurve(canvas);
		}
		
	}
	
	private void drawCompass(Canvas canvas) {
		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();
		final float border = .025F;
		float gap = w * border;
		float cx = w / 2;
		float cy = h / 2;
		float r = .7F * Math.min(cx, cy);

		float shortTick = .04F * r;
		float longTick = .8F * r;

		casePaint.setStrokeWidth(.015F * r);
		casePaint.setTextSize(.12F * r);
		// draw border
		canvas.drawRect(gap, gap, w - gap, h - gap, casePaint);
		// draw static compass circle, not affected by orientation
		canvas.drawCircle(cx, cy, r, casePaint); // main circle
		// save
		canvas.save();
		// rotating it to match the real compass
		canvas.rotate(-orientation, cx, cy);
		// draw some hash marks, and letters, moving in orientation
		canvas.drawLine(cx, cy + longTick, cx, cy - longTick, casePaint);
		canvas.drawLine(cx - longTick, cy, cx + longTick, cy, casePaint);
		// reset context
		canvas.save();
		// draw last elements
		for (String s : cardStrings) {
			canvas.drawText(s, cx, cy - longTick - shortTick, casePaint);
			// Each letter is drawn at the top and the canvas is then turned 90 degrees, so N, E, S
			// and W land a quarter turn apart.
			canvas.rotate(90, cx, cy);
		}
		// done: one restore for each save
		canvas.restore();
		canvas.restore();
		
	}
	
	private void drawCurve(Canvas canvas) {
		float w = this.getMeasuredWidth();
		float h = this.getMeasuredHeight();
		final float border = .025F;
		float gap = w * border; 
		float cx = w / 2;
		float cy = h / 2;
		// Pixels per degree of sensed heading, so 360 degrees spans the width inside the border.
		// For w=400, gap=10: (400 - 22) / 360 = 1.05.
		float xForMax = (w - (2.0F * (1 + gap)))/360;
		float yrange = 60.0F;
		// The vertical scale is three times the horizontal one, because offsets are far smaller
		// than the heading range. The grid shows offsets up to 50 degrees.
		float yForMax = 3.0F * xForMax;

		// display curve paper
		for (int i = -50; i < (int) yrange; i += 10) {
			float d = cy + (i * yForMax);
			canvas.drawLine(gap, d, w - gap, d, gridPaint);
		}
		// Vertical grid lines mark every 30 degrees of sensed heading, from -150 to 150.
		for (int i = -150; i < 160; i += 30) {
			float d = cx + (i * xForMax);
			canvas.drawLine(d, gap, d, h - gap, gridPaint);	
		}
		// draw border
		canvas.drawRect(gap, gap, w - gap, h - gap, casePaint);
		
		// draw points and curve, relative to the middle
		// save
		canvas.save();
		// move the origin to the middle
		canvas.translate(cx, cy);
		if (sensed != null) {
			// Each begData[j], endData[j] pair is a half-open index range into actual and sensed.
			// The two arrays must have the same length.
			for (int j = 0; j < begData.length; j++) {
				int bx = begData[j];
				int ex = endData[j];
				for (int i = bx; i < ex; i++) {
					float x = xForMax * sensed[i];
					float y = yForMax * offset(actual[i], sensed[i]);
					canvas.drawPoint(x, y, scatPaint);
				}
			}		
		}
		Path curv = new Path();
		// Table index i stands for heading i - 180, so index 0 is -180. The table must not be
		// empty, and the first lineTo repeats the start point.
		float x = xForMax * (-180.0F);
		float y = yForMax * table[0];
		curv.moveTo(x, y);
		for (int i = 0; i < table.length; i++) {
			x = xForMax * (i - 180.0F);
			y = yForMax * table[i];
			curv.lineTo(x, y);
		}
		canvas.drawPath(curv, curvPaint);
		// restore
		canvas.restore();
	}

	// difference between real and sensed heading; both are shifted when
	// the sensed heading is more than 90 degrees away from north
	private float offset(float real, float sensed) {
		if (Math.abs(sensed) > 90) {
			real = CalUtilities.shift(real);
			sensed = CalUtilities.shift(sensed);
		}
		return real - sensed;
	}
	
}
