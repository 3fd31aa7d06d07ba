// Stand-in for Google's Maps add-on (com.google.android.maps), which replaces the phone's map
// renderer. No registry serves the add-on, so this plain version holds only what Hiker calls:
// no tiles, no API key.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items that share one marker. Subclasses give size() and createItem(i), then call
 * populate(). A tap on a marker focuses its item and is passed to onTap(int).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private ArrayList<Item> items = new ArrayList<Item>();
    private int focusIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds to its intrinsic size centred on (0, 0), and returns it. */
    protected static Drawable boundCenter(Drawable marker) {
        int w = Math.max(0, marker.getIntrinsicWidth());
        int h = Math.max(0, marker.getIntrinsicHeight());
        marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Builds the items from size() and createItem(i). A focus past the new end is cleared. */
    protected final void populate() {
        ArrayList<Item> fresh = new ArrayList<Item>();
        int n = size();
        for (int i = 0; i < n; i++) {
            fresh.add(createItem(i));
        }
        items = fresh;
        if (focusIndex >= items.size()) {
            focusIndex = -1;
        }
    }

    /** The item built for index i by the last populate(). */
    public final Item getItem(int i) {
        return items.get(i);
    }

    /** Sets the focused index; -1 means no focus. */
    protected void setLastFocusedIndex(int i) {
        focusIndex = i;
    }

    /** The focused item, or null. */
    public Item getFocus() {
        return focusIndex >= 0 && focusIndex < items.size() ? items.get(focusIndex) : null;
    }

    /**
     * Called for a tap on the marker of item index, which is already focused. By default the tap
     * is consumed.
     */
    protected boolean onTap(int index) {
        return true;
    }

    /**
     * Finds the item whose marker, placed at the item's pixel, holds the tapped pixel (later items
     * first, as they are drawn on top), focuses it and returns onTap(index). A tap that hits no
     * marker leaves the focus as it is and returns false.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        Point at = new Point();
        Rect bounds = defaultMarker.getBounds();
        for (int i = items.size() - 1; i >= 0; i--) {
            projection.toPixels(items.get(i).getPoint(), at);
            if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
                focusIndex = i;
                mapView.invalidate();
                return onTap(i);
            }
        }
        return false;
    }

    /** Draws the marker at each item's pixel on the normal pass; nothing on the shadow pass. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point at = new Point();
        for (Item item : items) {
            projection.toPixels(item.getPoint(), at);
            canvas.save();
            canvas.translate(at.x, at.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** The middle of the items' bounding box, or (0, 0) when there are none. */
    public GeoPoint getCenter() {
        if (items.isEmpty()) {
            return new GeoPoint(0, 0);
        }
        int[] box = box();
        return new GeoPoint((int) (((long) box[0] + box[1]) / 2), (int) (((long) box[2] + box[3]) / 2));
    }

    /** Height of the items' bounding box in microdegrees, 0 when there are none. */
    public int getLatSpanE6() {
        int[] box = box();
        return items.isEmpty() ? 0 : box[1] - box[0];
    }

    /** Width of the items' bounding box in microdegrees, 0 when there are none. */
    public int getLonSpanE6() {
        int[] box = box();
        return items.isEmpty() ? 0 : box[3] - box[2];
    }

    /** {minLat, maxLat, minLon, maxLon} of the items. */
    private int[] box() {
        int[] box = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (Item item : items) {
            GeoPoint g = item.getPoint();
            box[0] = Math.min(box[0], g.getLatitudeE6());
            box[1] = Math.max(box[1], g.getLatitudeE6());
            box[2] = Math.min(box[2], g.getLongitudeE6());
            box[3] = Math.max(box[3], g.getLongitudeE6());
        }
        return box;
    }
}
