/*
 * Draws one bitmap marker at a fixed map point, converting the point to screen pixels on each draw
 * so the marker follows panning and zooming.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * One marker on the map: the flag bitmap stands on the point, centred over it.
 */
public class MapOverLay extends Overlay {

    private final GeoPoint mPoint;
    private final Bitmap mMarker;

    public MapOverLay(GeoPoint point, Bitmap marker) {
        mPoint = point;
        mMarker = marker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        if (!shadow) {
            Point p = mapView.getProjection().toPixels(mPoint, null);
            // A 20x30 marker at pixel (100, 200) is drawn from (90, 170), its bottom centre on the
            // point.
            canvas.drawBitmap(mMarker, p.x - mMarker.getWidth() / 2, p.y - mMarker.getHeight(), null);
        }
    }
}
