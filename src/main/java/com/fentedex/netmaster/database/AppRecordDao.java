/*
 * Reads, adds and removes rows of the ignore_app table, one row per package name. Every call
 * fetches the writable database from the RecordDbHelper singleton, so no setup or open/close order
 * is needed.
 */
package com.fentedex.netmaster.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The ignore list: apps a boost leaves running. */
public class AppRecordDao {

    public List<AppEntry> findAllItems() {
        List<AppEntry> items = new ArrayList<AppEntry>();
        // Only the package column is read, and since no ORDER BY is given, the rows come back in
        // whatever order SQLite returns them.
        Cursor cursor = db().query("ignore_app", new String[]{"package"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                PackageNameRecord pkg = new PackageNameRecord();
                pkg.setPackageName(cursor.getString(0));
                AppEntry entry = new AppEntry();
                entry.setPackageInfo(pkg);
                items.add(entry);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return items;
    }

    /** A package already on the list is not added twice. */
    public void saveItem(AppEntry entry) {
        ContentValues values = new ContentValues();
        // The entry and its PackageNameRecord must be non-null; because package is the PRIMARY
        // KEY, CONFLICT_IGNORE turns a duplicate into a silent no-op.
        values.put("package", entry.getPackageInfo().getPackageName());
        db().insertWithOnConflict("ignore_app", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteItem(PackageNameRecord pkg) {
        // Matches the exact name; a package that is not on the list deletes nothing.
        db().delete("ignore_app", "package = ?", new String[]{pkg.getPackageName()});
    }

    private static SQLiteDatabase db() {
        return RecordDbHelper.getInstance().getWritableDatabase();
    }
}
