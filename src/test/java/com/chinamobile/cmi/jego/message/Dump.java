package com.chinamobile.cmi.jego.message;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

final class Dump {
    static void table(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        System.out.println(DatabaseUtils.dumpCursorToString(c));
        c.close();
    }
}
