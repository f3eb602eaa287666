/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps add-on
 * (not on Maven Central): something drawn on top of a MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    /** Draws this overlay onto the map; draws nothing unless overridden. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
