/*
 * Wraps string reads and writes under a context and table name; getString returns null for any
 * key, and saveString stores nothing.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.Context;

public class ControlPreferences {
    public ControlPreferences(final Context context, final String preferenceTableName) {

    }

    public String getString(final String keyAccessToken) {
        String string = null;


        return string;
    }

    public void saveString(final String keyAccessToken, final String imAccesstoken) {
    }
}
