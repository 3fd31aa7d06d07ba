// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key. It draws only its overlays, on a blank background.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view with a zoom level (Web Mercator, 256 * 2^zoom pixels around the world) and a centre
 * shown in the middle of the view. It draws its overlays in list order, all shadow passes first,
 * and turns a touch release into a GeoPoint offered to the overlays from the last to the first.
 */
public class MapView extends View {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    /** Size used while the view has not been measured yet. */
    static final int DEFAULT_SIZE = 256;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private int zoom = MIN_ZOOM;
    private GeoPoint center = new GeoPoint(0, 0);
    private boolean satellite;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    /** The live list: overlays added to it are drawn and receive taps. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    /** There are no zoom controls to show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** There are no tiles to load. */
    public void preLoad() {
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    void setZoomLevel(int level) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
    }

    void setMapCenter(GeoPoint point) {
        center = point;
    }

    /** Width used by the projection: laid out, else measured, else DEFAULT_SIZE. */
    int mapWidth() {
        int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        return w > 0 ? w : DEFAULT_SIZE;
    }

    int mapHeight() {
        int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        return h > 0 ? h : DEFAULT_SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
        for (Overlay o : snapshot) {
            o.draw(canvas, this, true);
        }
        for (Overlay o : snapshot) {
            o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
            List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                if (snapshot.get(i).onTap(p, this)) {
                    break;
                }
            }
            invalidate();
        }
        // Down and move are accepted so that the release arrives here.
        return true;
    }
}
