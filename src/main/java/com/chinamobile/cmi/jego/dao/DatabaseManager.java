package com.chinamobile.cmi.jego.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinamobile.cmi.jego.provider.ProviderProxy;
import com.chinamobile.cmi.jego.util.Logger;

/**
 * Singleton holding the database helper
 * 
 */
public class DatabaseManager {
    /**
     * hInstance DatabaseManager instance
     */
    private static DatabaseManager hInstance = null;

    /**
     * sqlDB SQLDBHelper object
     */
    private final SQLDBHelper sqlDB;

    /**
     * DataBaseManager constructor
     * 
     * @param context Context object
     */
    private DatabaseManager(Context context) {
        Logger.v("DatabaseManager DatabaseManager() Access");
        sqlDB = new SQLDBHelper();
    }

    /**
     * To get SQLBDHelper
     * 
     * @return SQLDBHelper object
     */
    public SQLDBHelper getSQLBDHelper() {
        Logger.v("DatabaseManager getSQLBDHelper() Access");
        return sqlDB;
    }

    /**
     * To get DataBaseManager instance
     * 
     * @param context Context object
     * @return DatabaseManager object
     */
    public static DatabaseManager getInstance(Context context) {
        Logger.v("DatabaseManager getInstance() Access");
        // The single instance is created lazily on the first call. The context argument is not
        // used by the constructor.
        if (hInstance == null)
            hInstance = new DatabaseManager(context);
        return hInstance;
    }

    /**
     * This class wraps the SQLiteOpenHelper used to access the database.
     */
    public class SQLDBHelper {
        /**
         * mHelper SQLiteOpenHelper object
         */
        private SQLiteOpenHelper mHelper;

        /**
         * To get Writable database
         * 
         * @return SQLiteDatabase object
         */
        public SQLiteDatabase getWritableDatabase() {
            // Each call goes through the current helper, so a helper set by update() is used from
            // then on.
            return mHelper.getWritableDatabase();
        }

        /**
         * To get Readable database
         * 
         * @return SQLiteDatabase object
         */
        public SQLiteDatabase getReadableDatabase() {
            return mHelper.getReadableDatabase();
        }

        /**
         * To close the database
         */
        public void close() {
            mHelper.close();
        }

        /**
         * Forwards onOpen to the wrapped helper
         * 
         * @param db SQLiteDatabase object
         */
        public void onOpen(SQLiteDatabase db) {
            mHelper.onOpen(db);
        }

        /**
         * SQLDBHelper constructor
         */
        public SQLDBHelper() {
            Logger.v("DatabaseManager SQLDBHelper() Access");
            // The helper is taken from ProviderProxy when this object is built. update() can
            // replace it later.
            mHelper = ProviderProxy.getSQLiteOpenHelper();
        }

        /**
         * To call for querey
         * 
         * @param sql Querey string value
         * @return Cursor object
         */
        public Cursor querey(String sql) {
            // Runs raw SQL with no bind arguments on the writable database. The caller must close
            // the returned cursor.
            return mHelper.getWritableDatabase().rawQuery(sql, null);
        }

        /**
         * To update the sqlite open helper
         * 
         * @param dbHelper SQLiteOpenHelper object
         */
        public void update(SQLiteOpenHelper dbHelper) {
            // All later calls on this wrapper go through the new helper.
            this.mHelper = dbHelper;
        }
    }
}
