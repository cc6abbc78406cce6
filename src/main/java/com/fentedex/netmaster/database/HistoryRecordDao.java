/*
 * Stores boost history across two tables: one history row per record and one history_package row
 * per stopped package, linked by the history row's _id. Saving writes both kinds of row in a
 * single transaction. Loading reads the history rows and, for each one, runs a second query for
 * its packages.
 */
package com.fentedex.netmaster.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Stored boost records with the packages each one stopped. */
public class HistoryRecordDao {

    public void saveItem(HistoryRecord record) {
        SQLiteDatabase db = RecordDbHelper.getInstance().getWritableDatabase();
        // The transaction commits the history row and its package rows together; if any insert
        // throws, setTransactionSuccessful is skipped and endTransaction rolls everything back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("type", record.getType());
            values.put("description", record.getDescription());
            values.put("timestamp", record.getTimestamp());
            // insert returns the new row's rowid, which is its _id, and each package row stores it
            // as history_id.
            long id = db.insert("history", null, values);
            if (record.getPackageInfo() != null) {
                for (PackageNameRecord pkg : record.getPackageInfo()) {
                    // A fresh ContentValues per package keeps the type, description and timestamp
                    // keys out of the package insert.
                    values = new ContentValues();
                    values.put("history_id", id);
                    values.put("package", pkg.getPackageName());
                    db.insert("history_package", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached and rolls back
            // otherwise.
            db.endTransaction();
        }
    }

    /** All records, newest first. */
    public List<HistoryRecord> findAllItems() {
        SQLiteDatabase db = RecordDbHelper.getInstance().getWritableDatabase();
        List<HistoryRecord> records = new ArrayList<HistoryRecord>();
        // _id is fetched only to look up the packages; ties on timestamp are broken by _id, so for
        // two records both at timestamp 1000 with _id 5 and 6, the one with 6 comes first.
        Cursor cursor = db.query("history", new String[]{"_id", "type", "description", "timestamp"},
                null, null, null, null, "timestamp DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                HistoryRecord record = new HistoryRecord();
                record.setType(cursor.getInt(1));
                record.setDescription(cursor.getString(2));
                record.setTimestamp(cursor.getLong(3));
                List<PackageNameRecord> packages = new ArrayList<PackageNameRecord>();
                // One extra query runs per history row; ordering by rowid returns the packages in
                // the order saveItem inserted them.
                Cursor pkgCursor = db.query("history_package", new String[]{"package"}, "history_id = ?",
                        new String[]{String.valueOf(cursor.getLong(0))}, null, null, "rowid");
                try {
                    while (pkgCursor.moveToNext()) {
                        PackageNameRecord pkg = new PackageNameRecord();
                        pkg.setPackageName(pkgCursor.getString(0));
                        packages.add(pkg);
                    }
                } finally {
                    // The inner cursor is closed before the outer cursor moves to the next history
                    // row.
                    pkgCursor.close();
                }
                record.setPackageInfo(packages);
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
