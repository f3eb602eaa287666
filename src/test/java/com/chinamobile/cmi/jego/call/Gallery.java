package com.chinamobile.cmi.jego.call;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/** The phone's gallery app: hands out its pictures as content URIs with their type and file path. */
public class Gallery extends ContentProvider {

    private static final String AUTHORITY = "gallery.test";

    /** Installs the gallery; returns the URI under which it offers the given picture file. */
    static Uri offer(File picture) {
        Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(picture.getPath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".jpg") ? "image/jpeg" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        if (new File(uri.getPath()).exists()) {
            cursor.addRow(new Object[] {uri.getPath()});
        }
        return cursor;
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
