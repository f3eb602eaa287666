/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on
 * (not on Maven Central): the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    /** Whether the activity shows route information. */
    protected abstract boolean isRouteDisplayed();
}
