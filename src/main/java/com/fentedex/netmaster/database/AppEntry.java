package com.fentedex.netmaster.database;

/** One app of the ignore list. */
public class AppEntry {
    private PackageNameRecord packageinfo;

    public PackageNameRecord getPackageinfo() {
        return packageinfo;
    }

    public void setPackageinfo(PackageNameRecord packageinfo) {
        this.packageinfo = packageinfo;
    }
}
