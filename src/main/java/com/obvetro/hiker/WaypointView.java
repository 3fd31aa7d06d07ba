/*
 * Draws speed, distance to the next destination, altitude and climb or descent to it as large text
 * in a two-by-two grid of outlined boxes. As a GpsClient it receives values through the set
 * methods, which store them and call invalidate so onDraw repaints. Each value shows the unknown
 * string until its first update. All formatting goes through the Units object fetched once at
 * construction. Sizes are recomputed from the measured size on every draw, so the layout scales
 * with the view.
 */
package com.obvetro.hiker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.hiker.gps.GpsClient;
import com.obvetro.hiker.util.Units;

import java.text.DecimalFormat;

/**
 * Displays current speed, altitude, and distance traveled with large text.
 */

public class WaypointView extends View implements GpsClient
{
	private static final DecimalFormat milesFormat = new DecimalFormat("0.00");
	private static final DecimalFormat mphFormat = new DecimalFormat("0.0");
	
	// Strings for static messages.
    private String STR_UNKNOWN;
    private String STR_DESCENT;
    private String STR_CLIMB;
    private String STR_SPEED;
    private String STR_DISTANCE;
    private String STR_ALTITUDE;
    private String STR_TO_NEXT;

    /**
     * Taken from the Hiker singleton in initWaypointView, so the unit choice stays fixed for the
     * life of the view.
     */
    private Units units;
	
	// These are used to format the screen.
    private Paint lablPaint;
	private Paint dataPaint;
	private Paint casePaint;
	
	// NO_SPEED, NO_DISTANCE and NO_ALTITUDE mark values not yet known.
    private float speed    = NO_SPEED;
    private float distance = NO_DISTANCE;
	/**
	 * Altitude and climb can be negative, so they use NO_ALTITUDE as "unknown"; speed and
	 * distance use NO_SPEED and NO_DISTANCE.
	 */
	private float altitude = NO_ALTITUDE;
	private float climb    = NO_ALTITUDE;
	
	/**
	 * Each constructor, whether called from code or from layout inflation, ends in
	 * initWaypointView, so strings, units and paints exist before any draw.
	 */
	public WaypointView(Context context)
	{
		super(context);
		initWaypointView();
	}

	public WaypointView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initWaypointView();
	}

	public WaypointView(Context context, AttributeSet ats, int defaultStyle)
	{
		super(context, ats, defaultStyle);
		initWaypointView();
	}

	/**
	 * The view keeps only the distance, shown in the top-right box.
	 */
	public void setBearingAndDistanceTo(float bearingTo, float distanceTo)
	{
		distance = distanceTo;
		invalidate();
	}
	/**
	 * climbTo is signed; its sign picks the climb or descent label when drawn.
	 */
	public void setAltitude(float altitude, float climbTo)
	{
		this.altitude = altitude;
		climb         = climbTo;
		invalidate();
	}
	public void setBearingAndSpeed(float bearing, float speed)
	{
		this.speed = speed;
		invalidate();
	}
	public void setLocation(Location location)
	{
	}
    
    private String formatSpeed()
    {
        // Falls back to the unknown string until a speed arrives; the distance, altitude and climb
        // formatters follow the same pattern with their own markers.
        String retVal = STR_UNKNOWN;
        if (speed != NO_SPEED)
        {
            retVal = units.formatSpeed(speed);
        }
        return retVal;
    }
    
    private String formatDistance()
    {
        String retVal = STR_UNKNOWN;
        if (distance != NO_DISTANCE)
        {
            retVal = units.formatDistance(distance);
        }
        return retVal;
    }
    
    private String formatAltitude()
    {
    	String retval = STR_UNKNOWN;
    	if (altitude != NO_ALTITUDE)
    	{
    		retval = units.formatAltitude(altitude);
    	}
    	return retval;
    }
    
    private String climbOrDescent()
    {
    	// Zero and positive values take the climb label. The sign lives only in the label, because
    	// formatClimb shows the absolute value. Example: a climb of -12 gives the descent label
    	// and formats 12.
    	return climb < 0 ? STR_DESCENT : STR_CLIMB;
    }

    private String formatClimb()
    {
    	String retval = STR_UNKNOWN;
    	if (climb != NO_ALTITUDE)
    	{
    		retval = units.formatAltitude(Math.abs(climb));
    	}
    	return retval;
    }
    
	protected void initWaypointView()
	{
        Resources res = getResources();
        STR_UNKNOWN   = res.getString(R.string.units_UNKNOWN);
        STR_DESCENT   = res.getString(R.string.tech_term_descent);
        STR_CLIMB     = res.getString(R.string.tech_term_climb);
        STR_SPEED     = res.getString(R.string.tech_term_speed);
        STR_DISTANCE  = res.getString(R.string.tech_term_distance);
        STR_ALTITUDE  = res.getString(R.string.tech_term_altitude);
        STR_TO_NEXT   = res.getString(R.string.tech_term_to_next);

		units = Hiker.getInstance().getUnits();
		setFocusable(true);
		lablPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		casePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lablPaint.setColor(res.getColor(R.color.labl_paint));
		dataPaint.setColor(res.getColor(R.color.data_paint));
		casePaint.setColor(res.getColor(R.color.case_paint));
		// Stroke style makes the case paint draw box outlines instead of filled rectangles.
		casePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) 
	{
		int w = measure(wMeasureSpec);
		int h = measure(hMeasureSpec);
		setMeasuredDimension(w,h);
	}
	private int measure(int spec)
	{
		int result = 0;
		int mode = MeasureSpec.getMode(spec);
		int size = MeasureSpec.getSize(spec);
		// With no constraint from the parent the view asks for 200 pixels; with an exact or
		// at-most limit it takes the whole size offered.
		if (mode == MeasureSpec.UNSPECIFIED)
		{
			result = 200;
		}
		else
		{
			result = size;
		}
		return result;
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// w and h are half the measured size, one grid cell each; p is a padding of 5% of the cell
		// width, and the text sizes scale with the cell height.
		float w = getMeasuredWidth() * 0.5f;
		float h= getMeasuredHeight() * 0.5f;
		float p = w*0.05f;
		lablPaint.setTextSize(h * 0.18f);
		dataPaint.setTextSize(h * 0.26f);
		casePaint.setStrokeWidth(w * 0.008f);
		float textX;
		float labY;
		float datY;
		textX = 2 * p;
		labY  = 2 * p + lablPaint.getTextSize();
		datY  = labY + p + dataPaint.getTextSize();
		// The cell height is replaced by one built from the text stack. Example: a 400 by 600 view
		// gives w 200, h 300, p 10, label size 54, data size 78, labY 74 and datY 162. That makes
		// a cell height of 182, so the second row starts at 182, not 300.
		h = datY + 2 * p;
		canvas.drawRect(p, p, w - p, h - p, casePaint);
		
		canvas.drawText(STR_SPEED,textX,labY,lablPaint);
		canvas.drawText(formatSpeed(),textX,datY,dataPaint);
		
		// Each later cell translates the canvas and reuses the same local coordinates; restore
		// undoes the translation before the next cell.
		canvas.save();
		canvas.translate(w,0);
		canvas.drawRect(p, p, w - p, h - p, casePaint);
		canvas.drawText(STR_DISTANCE + " " + STR_TO_NEXT,textX,labY,lablPaint);
		canvas.drawText(formatDistance(),textX,datY,dataPaint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(0,h);
		canvas.drawRect(p, p, w - p, h - p, casePaint);
		canvas.drawText(STR_ALTITUDE,textX,labY,lablPaint);
		canvas.drawText(formatAltitude(),textX,datY,dataPaint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(w,h);
		canvas.drawRect(p, p, w - p, h - p, casePaint);
		canvas.drawText(climbOrDescent() + " " + STR_TO_NEXT,textX,labY,lablPaint);
		canvas.drawText(formatClimb(),textX,datY,dataPaint);
		canvas.restore();
	}
}
