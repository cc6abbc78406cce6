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
        record.setPackagsname(name);
        return record;
    }

    private static AppEntry entry(String name) {
        AppEntry entry = new AppEntry();
        entry.setPackageinfo(pkg(name));
        return entry;
    }

    private static List<String> names(List<AppEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (AppEntry e : entries) {
            names.add(e.getPackageinfo().getPackagsname());
        }
        return names;
    }

    @Test
    public void ignoreListRefusesDuplicatesSurvivesReopenAndDeletes() {
        AppRecordDao dao = new AppRecordDao();
        dao.saveItem(entry("com.a"));
        dao.saveItem(entry("com.a"));
        dao.saveItem(entry("com.b"));
        RecordDbHelper.getInstance().close();

        AppRecordDao reopened = new AppRecordDao();
        assertEquals(Arrays.asList("com.a", "com.b"), names(reopened.findAllItems()));
        reopened.deleteItem(pkg("com.a"));
        assertEquals(Arrays.asList("com.b"), names(reopened.findAllItems()));
    }

    @Test
    public void historyComesBackWithPackagesNewestFirst() {
        HistoryRecordDao dao = (HistoryRecordDao) DaoFactory.getInstance().createItemDao(3);
        dao.saveItem(record(1000L, "com.old1", "com.old2"));
        dao.saveItem(record(2000L, "com.new"));

        List<HistoryRecord> records = dao.findAllItems();
        assertEquals(2, records.size());
        assertEquals(2000L, records.get(0).getTimestamp());
        assertEquals("com.new", records.get(0).getPackageinfo().get(0).getPackagsname());
        HistoryRecord old = records.get(1);
        assertEquals(41, old.getType());
        assertEquals("boost", old.getDescription());
        assertEquals(2, old.getPackageinfo().size());
        assertEquals("com.old2", old.getPackageinfo().get(1).getPackagsname());
    }

    private static HistoryRecord record(long time, String... packages) {
        HistoryRecord record = new HistoryRecord();
        record.setType(41);
        record.setDescription("boost");
        record.setTimestamp(time);
        List<PackageNameRecord> list = new ArrayList<PackageNameRecord>();
        for (String p : packages) {
            list.add(pkg(p));
        }
        record.setPackageinfo(list);
        return record;
    }
}
