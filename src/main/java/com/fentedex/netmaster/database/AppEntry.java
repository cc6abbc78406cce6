/*
 * Wraps one PackageNameRecord: AppRecordDao creates it when reading the ignore list and reads the
 * package name from it when saving.
 */
package com.fentedex.netmaster.database;

/** One app of the ignore list. */
public class AppEntry {
    private PackageNameRecord packageInfo;

    public PackageNameRecord getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageNameRecord packageInfo) {
        this.packageInfo = packageInfo;
    }
}
