/*
 * Exposes the provider's static database helper, RCSProvider.dbHelper, to callers outside the
 * provider.
 */
package com.chinamobile.cmi.jego.provider;

import android.database.sqlite.SQLiteOpenHelper;

public class ProviderProxy {
    public static SQLiteOpenHelper getSQLiteOpenHelper() {
        return RCSProvider.dbHelper;
    }
}
