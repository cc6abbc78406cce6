/*
 * Opens, creates and hands out the SQLite database that AppRecordDao and HistoryRecordDao share. A
 * lazily built singleton is tied to the application context from ApplicationEx. The first time the
 * database is opened, onCreate builds all three tables.
 */
package com.fentedex.netmaster.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.netmaster.ApplicationEx;

/** The one SQLite database of the ignore list and the boost history ("records.db"). */
public class RecordDbHelper extends SQLiteOpenHelper {
    private static RecordDbHelper instance;
    private final Context context;

    private RecordDbHelper(Context context) {
        // Schema version 1, and null selects the default cursor factory; SQLiteOpenHelper calls
        // onCreate on first open and onUpgrade when the version number rises.
        super(context, "records.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application. */
    public static synchronized RecordDbHelper getInstance() {
        Context app = ApplicationEx.getInstance();
        // The helper is rebuilt whenever the application instance differs from the one it was
        // built with; synchronized keeps two threads from each building a helper.
        if (instance == null || instance.context != app) {
            instance = new RecordDbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The PRIMARY KEY on package gives the uniqueness that AppRecordDao.saveItem relies on
        // with CONFLICT_IGNORE.
        db.execSQL("CREATE TABLE ignore_app (package TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " description TEXT, timestamp INTEGER)");
        // No key or index is declared: rows are tied to history only through history_id, and rowid
        // keeps their insertion order.
        db.execSQL("CREATE TABLE history_package (history_id INTEGER, package TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
