/*
 * Builds the list a boost screen works on and stops apps from it. getRunningAppData gathers
 * candidate package names, and formatList turns them into AppTrafficInfo rows for installed user
 * apps with traffic and TCP data. killApp stops one package. formatList also writes the static
 * listType and lastRxBytes of AppTrafficInfo, so each call replaces both.
 */
package com.fentedex.netmaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.beans.AppTrafficInfo;
import com.fentedex.netmaster.database.AppEntry;
import com.fentedex.netmaster.database.AppRecordDao;
import com.fentedex.netmaster.manager.FlowPrefs;
import com.fentedex.netmaster.manager.TcpConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Finds the running user apps a boost may stop, and stops them. */
public class RunningAppHelper {

    /**
     * Packages of the running processes and services, or the pushed packages when a push names
     * them; this app is left out.
     */
    public List<String> getRunningAppData(Context context, ApplicationEx app, HashMap pushed) {
        // The set drops packages seen in several processes and services, and its linked order
        // keeps the order in which they were first seen.
        Set<String> pkgs = new LinkedHashSet<String>();
        if (pushed != null) {
            // Only the keys are used; each must be a String or the cast throws.
            for (Object pkg : pushed.keySet()) pkgs.add((String) pkg);
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    // A process without a package list is added by its process name as it stands.
                    if (p.pkgList != null) {
                        for (String pkg : p.pkgList) pkgs.add(pkg);
                    } else {
                        pkgs.add(p.processName);
                    }
                }
            }
            // At most 500 services are requested.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(500);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo s : services) pkgs.add(s.service.getPackageName());
            }
        }
        // Removes this app's own package name, taken from app when given, else from context.
        pkgs.remove((app != null ? app : context).getPackageName());
        return new ArrayList<String>(pkgs);
    }

    /**
     * Installed user apps among the packages, not excluded; each checked unless on the ignore
     * list, with icon, received bytes and TCP counts. lastRxBytes becomes the largest, so
     * getRate is the share of it.
     */
    public List<AppTrafficInfo> formatList(Context context, List<String> pkgs) {
        // Static, so the value is shared by every AppTrafficInfo, not just this list.
        AppTrafficInfo.listType = 3;
        List<AppTrafficInfo> list = new ArrayList<AppTrafficInfo>();
        Set<String> ignored = new HashSet<String>();
        // Packages on the saved list stay in the result but start unchecked.
        for (AppEntry entry : new AppRecordDao().findAllItems()) {
            ignored.add(entry.getPackageInfo().getPackageName());
        }
        PackageManager pm = context.getPackageManager();
        TcpConnectionManager tcp = TcpConnectionManager.getInstance(context);
        // Reloaded once up front so all per-package counts below come from the same snapshot.
        tcp.reloadActiveTcpConnections();
        // With the flag false, byte counts are read from the proc files instead of TrafficStats.
        boolean supportRx = new FlowPrefs(context).getBoolean("support", true);
        long max = 0;
        for (String pkg : pkgs) {
            // The own-package test repeats here because pkgs need not come from getRunningAppData.
            if (pkg.equals(context.getPackageName()) || CacheDirs.excludedPackages.contains(pkg)
                    || !AppUsageUtils.isUserApp(pkg, context)) {
                continue;
            }
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            AppTrafficInfo info = new AppTrafficInfo();
            info.packageName = pkg;
            info.appName = String.valueOf(ai.loadLabel(pm));
            info.icon = ai.loadIcon(pm);
            info.checked = !ignored.contains(pkg);
            info.rxBytes = FileSizeUtils.getRxBytesManual(ai.uid, supportRx);
            info.setTcpEstablishedCount(tcp.getTcpConnections(pkg, TcpConnectionManager.STATE_ESTABLISHED));
            info.setTcpListenCount(tcp.getTcpConnections(pkg, TcpConnectionManager.STATE_LISTEN));
            max = Math.max(max, info.rxBytes);
            list.add(info);
        }
        // Example: received totals of 100 and 400 give 400; an empty list gives 0.
        AppTrafficInfo.lastRxBytes = max;
        return list;
    }

    /**
     * Affects only background processes and needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public void killApp(Context context, String pkg) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkg);
    }
}
