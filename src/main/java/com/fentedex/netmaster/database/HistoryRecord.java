/*
 * Plain data holder for one boost history entry: callers fill it before HistoryRecordDao.saveItem,
 * and HistoryRecordDao.findAllItems builds it from the tables. The row's _id is not kept in it.
 */
package com.fentedex.netmaster.database;

import java.util.List;

/** One boost: its type, description, time and the packages it stopped. */
public class HistoryRecord {
    private int type;
    private String description;
    /**
     * Stored in an INTEGER column; findAllItems sorts by it in descending order.
     */
    private long timestamp;
    /**
     * May be null, in which case saveItem stores no package rows; findAllItems always sets a list,
     * which is empty when no packages were stored.
     */
    private List<PackageNameRecord> packageInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<PackageNameRecord> getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(List<PackageNameRecord> packageInfo) {
        this.packageInfo = packageInfo;
    }
}
