/*
 * Application object that keeps a static handle to itself, saves the first launch time in
 * FlowPrefs, and starts a NetworkMonitor each time the process starts. It also holds, for the life
 * of the process, the package names that boosts report as stopped.
 */
package com.fentedex.netmaster;

import android.app.Application;

import com.fentedex.netmaster.manager.FlowPrefs;
import com.fentedex.netmaster.manager.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

public class ApplicationEx extends Application {
    private static ApplicationEx instance;

    /** Packages the last boosts stopped. */
    private final List<String> savePkgNameList = new ArrayList<String>();

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlowPrefs prefs = new FlowPrefs(this);
        // A stored 0 means no time has been saved yet, so only the first launch writes the time
        // and later launches keep it.
        if (prefs.getLong("inStall_time", 0L) == 0L) {
            prefs.setLong("inStall_time", System.currentTimeMillis());
        }
        new NetworkMonitor(this);
    }

    public void addSavePkgNameList(List<String> pkgNames) {
        savePkgNameList.addAll(pkgNames);
    }
}
