/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps add-on
 * (not on Maven Central): moves and zooms its MapView.
 */
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point (at once, without animation). */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Sets the zoom level, kept within 1..21, and returns the level set. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }
}
