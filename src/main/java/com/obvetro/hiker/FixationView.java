package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.hiker.gps.GpsClient;
import com.obvetro.hiker.util.Units;

/**
 * Displays information obtained by a GpsServer to which it has been 
 * subscribed.
 * 
 */
public class FixationView extends View implements GpsClient {

	/**
	 * NO_LOCATION lies outside every valid latitude and longitude, so it marks "no fix yet".
	 * NO_ALTITUDE and NO_ACCURACY play the same role for altitude and accuracy.
	 */
	private float latitude = NO_LOCATION; // Kinda "off the scale"
	private float longitude = NO_LOCATION;
	private float altitude = NO_ALTITUDE;
	private float accuracy = NO_ACCURACY;

	private String STR_UNKNOWN;
	private String STR_LATITUDE;
	private String STR_LONGITUDE;
	private String STR_ALTITUDE;
	private String STR_ACCURACY;

	private Paint casePaint, lablPaint, dataPaint;
	private Units units;

	/**
	 * Display what ever location information we have.
	 * 
	 * @return A human readable representation of the altitude.
	 */
	private String formatAltitude() {
		// Exact float comparison works because the sentinel is only ever assigned, never computed.
		if ( altitude == NO_ALTITUDE ) return STR_UNKNOWN;
		return units.formatAltitude(altitude);
	}

	/**
	 * Display what ever location information we have.
	 * 
	 * @return A human readable representation of the latitude.
	 */
	private String formatLatitude(float lat) {
		if ( lat == NO_LOCATION ) return STR_UNKNOWN;
		return units.formatLatitude(lat);
	}

	/**
	 * Display what ever location information we have.
	 * 
	 * @return A human readable representation of the longitude.
	 */
	private String formatLongitude(float lon) {
		if ( lon == NO_LOCATION ) return STR_UNKNOWN;
		return units.formatLongitude(lon);
	}

	/**
	 * Display what ever location information we have.
	 * 
	 * @return A human readable representation of the accuracy.
	 */
	private String formatAccuracy() {
		if ( accuracy == NO_ACCURACY ) return STR_UNKNOWN;
		return units.formatAccuracy(accuracy);
	}

	/**
	 * Shared by all three constructors. Strings and paints must exist before the first onDraw.
	 */
	protected void initFixationView() {
		Resources r = getResources();
		STR_UNKNOWN = r.getString(R.string.units_UNKNOWN);
		STR_LATITUDE = r.getString(R.string.tech_term_latitude);
		STR_LONGITUDE = r.getString(R.string.tech_term_longitude);
		STR_ALTITUDE = r.getString(R.string.tech_term_altitude);
		STR_ACCURACY = r.getString(R.string.tech_term_accuracy);

		units = Hiker.getInstance().getUnits();
		setFocusable(true);

		lablPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
		        Paint.SUBPIXEL_TEXT_FLAG);
		dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
		        Paint.SUBPIXEL_TEXT_FLAG);
		casePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lablPaint.setColor(r.getColor(R.color.labl_paint));
		dataPaint.setColor(r.getColor(R.color.data_paint));
		casePaint.setColor(r.getColor(R.color.case_paint));
		// The case paint draws box outlines only, never filled boxes.
		casePaint.setStyle(Paint.Style.STROKE);
	}

	public FixationView(Context context) {
		super(context);
		initFixationView();
	}

	public FixationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFixationView();
	}

	public FixationView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		initFixationView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measure(widthMeasureSpec);
		int height = measure(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Determines one dimension of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The size of the view, honoring constraints from measureSpec
	 */
	private int measure(int measureSpec) {
		// UNSPECIFIED gives 200. EXACTLY and AT_MOST both take the full size offered.
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each of the four boxes is half the view wide. All sizes derive from w and h. For a 400
		// by 300 view: w=200, h=150, x=10, label text 27, data text 39, lablY=47, dataY=96,
		// caseH=116. Box height follows the text sizes, not the view height.
		float w = getMeasuredWidth() * 0.5f;
		float h = getMeasuredHeight() * 0.5f;
		float x = w * 0.05f;
		lablPaint.setTextSize(h * 0.18f);
		dataPaint.setTextSize(h * 0.26f);
		casePaint.setStrokeWidth(w * 0.008f);
		float lablX = x * 2f;
		float lablY = x * 2f + lablPaint.getTextSize();
		float dataY = lablY + x + dataPaint.getTextSize();
		float caseH = dataY + x * 2f;
		// Each box is w wide and caseH high; top left first.
		canvas.drawRect(x, x, w - x, caseH- x, casePaint);
		canvas.drawText(STR_LATITUDE, lablX, lablY, lablPaint);
		canvas.drawText(formatLatitude(latitude), lablX, dataY, dataPaint);

		// Top right
		canvas.save();
		canvas.translate(w, 0);
		canvas.drawRect(x, x, w - x, caseH- x, casePaint);
		canvas.drawText(STR_LONGITUDE, lablX, lablY, lablPaint);
		canvas.drawText(formatLongitude(longitude), lablX, dataY, dataPaint);
		canvas.restore();

		// Bottom left
		canvas.save();
		canvas.translate(0, caseH);
		canvas.drawRect(x, x, w - x, caseH- x, casePaint);
		canvas.drawText(STR_ALTITUDE, lablX, lablY, lablPaint);
		canvas.drawText(formatAltitude(), lablX, dataY, dataPaint);
		canvas.restore();

		// Bottom right
		canvas.save();
		canvas.translate(w, caseH);
		canvas.drawRect(x, x, w - x, caseH- x, casePaint);
		canvas.drawText(STR_ACCURACY, lablX, lablY, lablPaint);
		canvas.drawText(formatAccuracy(), lablX, dataY, dataPaint);
		canvas.restore();
	}

	// GpsClient implementation

	public void setBearingAndDistanceTo(float bearing, float distance) {
		// A FixationView doesn't show this.
	}

	public void setAltitude(float altitude, float climbRate) {
		this.altitude = altitude; // no display of climbRate
	}

	public void setBearingAndSpeed(float bearing, float speed) {
		// A FixationView doesn't show this.
	}

	/**
	 * Set the location to be displayed. Only GPS fixes are shown.
	 */
	public void setLocation(Location location) {
		// Only GPS fixes update the display. Locations from other providers are ignored.
		if ( location.getProvider().equals(LocationManager.GPS_PROVIDER) ) {
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			// A fix without altitude or accuracy resets that field to its sentinel, so an older
			// value is not shown.
			altitude = (float) (location.hasAltitude() ?
					location.getAltitude() : NO_ALTITUDE);
			accuracy = location.hasAccuracy() ?
					location.getAccuracy() : NO_ACCURACY;
			invalidate();
		}	
	}
}
