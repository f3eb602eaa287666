/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps add-on
 * (not on Maven Central). It loads no map tiles: it keeps the centre, zoom
 * level and overlays that the app sets, places points by the Web Mercator
 * projection of that centre and zoom, and draws the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    /** Edge of the square world map at zoom 0, in pixels. */
    private static final int TILE_SIZE = 256;

    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;

    private final Projection projection = new Projection() {
        public Point toPixels(GeoPoint in, Point out) {
            Point p = out != null ? out : new Point();
            p.x = (int) Math.round(worldX(in) - worldX(center)) + getWidth() / 2;
            p.y = (int) Math.round(worldY(in) - worldY(center)) + getHeight() / 2;
            return p;
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    /** This stand-in has no built-in zoom controls to show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int zoomLevel) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        invalidate();
        return zoom;
    }

    private double worldX(GeoPoint point) {
        return (point.getLongitudeE6() / 1E6 + 180) / 360 * (TILE_SIZE << zoom);
    }

    private double worldY(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (TILE_SIZE << zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }
}
