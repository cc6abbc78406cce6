/*
 * Carries one package name between the DAOs and their callers; the DAOs write it to and read it
 * from the package column of ignore_app and history_package.
 */
package com.fentedex.netmaster.database;

/** One package name, as stored in the ignore list and in boost history records. */
public class PackageNameRecord {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
