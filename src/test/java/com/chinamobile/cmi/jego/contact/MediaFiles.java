/*
 * A content provider registered under the media store authority; install must run before the app
 * reaches that authority. Only call does any work: a "scan_file" request gets back a bundle
 * holding a new external Files content URI under Intent.EXTRA_STREAM. Every other operation
 * returns null or zero.
 */
package com.chinamobile.cmi.jego.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store as far as the app reaches it: a file given to another app is scanned to a content URI. */
public class MediaFiles extends ContentProvider {
    /**
     * Counts the URIs handed out. It is pre-incremented, so the first scan gets id 1, the second
     * id 2, and so on for the life of this provider instance.
     */
    private long lastId;

    /** Installs the media store on the device. */
    static void install() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name yields null instead of a bundle.
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++lastId));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
