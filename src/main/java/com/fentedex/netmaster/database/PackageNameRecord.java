package com.fentedex.netmaster.database;

/** One package name, as stored in the ignore list and in boost history records. */
public class PackageNameRecord {
    private String packagsname;

    public String getPackagsname() {
        return packagsname;
    }

    public void setPackagsname(String packagsname) {
        this.packagsname = packagsname;
    }
}
