/*
 * Owns the SQLite database easymobile.db for the notification tables. getDataBaseHelper creates
 * the single helper lazily, onCreate builds the Contents, Data and Notification tables, and
 * onUpgrade drops and rebuilds them, so any upgrade loses stored rows. clearTable empties one
 * table through the helper's connection source.
 */
package com.weldevio.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weldevio.EasyMobileApp;
import com.weldevio.model.notificationsresponse.Contents;
import com.weldevio.model.notificationsresponse.Data;
import com.weldevio.model.notificationsresponse.Notification;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * One SQLite helper for the app, opened on the application context at first use.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "easymobile.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table together with
     * its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads arriving at first use cannot build two helpers.
     * EasyMobileApp.getAppContext() must already return a context by then.
     */
    public static synchronized DataBaseHelper getDataBaseHelper() {
        if (instance == null) {
            instance = new DataBaseHelper(EasyMobileApp.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Contents.class);
            TableUtils.createTable(connectionSource, Data.class);
            TableUtils.createTable(connectionSource, Notification.class);
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked because onCreate cannot declare it, so a
            // table that cannot be created fails the open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Tables are dropped in the reverse of creation order. The true flag ignores errors,
            // so a missing table does not stop the upgrade.
            TableUtils.dropTable(connectionSource, Notification.class, true);
            TableUtils.dropTable(connectionSource, Data.class, true);
            TableUtils.dropTable(connectionSource, Contents.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Rebuilds the schema on the same connection once the drops are done.
        onCreate(database, connectionSource);
    }

    /**
     * Deletes every row of the entity's table; a failure is only printed.
     */
    public void clearTable(Class<?> dataClass) {
        try {
            TableUtils.clearTable(getConnectionSource(), dataClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
