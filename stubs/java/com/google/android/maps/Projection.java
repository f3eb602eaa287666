/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps add-on
 * (not on Maven Central): turns a GeoPoint into screen pixels of its MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    /** Puts the pixel position of in into out (a new Point when out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);
}
