/*
 * Defines the local SQLite store with two tables: accounts keyed by a unique uuid, and timestamped
 * event data. SQLiteOpenHelper calls onCreate the first time the database file is opened, and
 * onUpgrade when the stored version is lower than DB_VERSION.
 */
package com.meta.android.mpg.mix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.meta.android.mpg.mix.util3.LogUtils;

public class MpgDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "MpgSdk.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops both tables and loses
     * their rows.
     */
    private static final int DB_VERSION = 1;

    /**
     * The UNIQUE constraint on uuid makes a plain insert of an already stored uuid fail.
     */
    private static final String CREATE_ACCOUNT_TABLE = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s TEXT NOT NULL UNIQUE,%s TEXT NOT NULL,"
                    + "%s TEXT NOT NULL,%s TEXT,"
                    + "%s INTEGER NOT NULL,%s INTEGER NOT NULL)",
            new Object[]{"t_account", "_id",
                    "uuid", "sessionid",
                    "nickName", "avatar",
                    "number", "timestamp"});


    private static final String DROP_ACCOUNT_TABLE = String.format("DROP TABLE IF EXISTS %s", new Object[]{"t_account"});


    private static final String CREATE_EVENTS_TABLE = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "%s TEXT NOT NULL,%s INTEGER NOT NULL)",
            new Object[]{"t_events", "_id", "data",
                    "timestamp"});


    private static final String DROP_EVENTS_TABLE = String.format("DROP TABLE IF EXISTS %s", new Object[]{"t_events"});


    public MpgDbHelper(final @Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_ACCOUNT_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Both tables are rebuilt from scratch whatever the old and new versions are, so no rows
        // survive an upgrade.
        LogUtils.i(new Object[]{"onUpgrade table =>" + CREATE_ACCOUNT_TABLE});
        db.execSQL(DROP_ACCOUNT_TABLE);
        db.execSQL(CREATE_ACCOUNT_TABLE);

        db.execSQL(DROP_EVENTS_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
    }


}
