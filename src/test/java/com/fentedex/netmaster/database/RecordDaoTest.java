/*
 * Checks the ignore-list store round trip: entries built by the helpers are saved through
 * AppRecordDao, the shared RecordDbHelper is closed, and a fresh DAO must read back the same rows
 * in order and delete one by package name.
 */
package com.fentedex.netmaster.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

    private static PackageNameRecord pkg(String name) {
        PackageNameRecord record = new PackageNameRecord();
        record.setPackageName(name);
        return record;
    }

    private static AppEntry entry(String name) {
        AppEntry entry = new AppEntry();
        entry.setPackageInfo(pkg(name));
        return entry;
    }

    /**
     * Maps entries to their package names so whole lists can be compared, keeping the order
     * findAllItems gave.
     */
    private static List<String> names(List<AppEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (AppEntry e : entries) {
            names.add(e.getPackageInfo().getPackageName());
        }
        return names;
    }

    @Test
    public void ignoreListRefusesDuplicatesSurvivesReopenAndDeletes() {
        AppRecordDao dao = new AppRecordDao();
        dao.saveItem(entry("com.a"));
        // This is the same package as the line above, and the later read expects com.a only once,
        // so the second save must not add a row.
        dao.saveItem(entry("com.a"));
        dao.saveItem(entry("com.b"));
        RecordDbHelper.getInstance().close();

        AppRecordDao reopened = new AppRecordDao();
        assertEquals(Arrays.asList("com.a", "com.b"), names(reopened.findAllItems()));
        reopened.deleteItem(pkg("com.a"));
        assertEquals(Arrays.asList("com.b"), names(reopened.findAllItems()));
    }
}
