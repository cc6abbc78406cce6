/*
 * Counts TCP sockets per owning uid and state by reading the kernel's IPv4 and IPv6 socket tables
 * into one map, then answers per-package queries from that map. reloadActiveTcpConnections must
 * run before getTcpConnections returns anything but 0, and each later reload replaces the whole
 * snapshot. The singleton holds the application context so the package manager can turn package
 * names into uids.
 */
package com.fentedex.netmaster.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts TCP sockets per app from the kernel tables: column 4 is the state ("01" established,
 * "0A" listen), column 8 the owner's uid.
 */
public class TcpConnectionManager {
    public static final String STATE_ESTABLISHED = "01";
    public static final String STATE_LISTEN = "0A";
    private static TcpConnectionManager instance;

    /**
     * Both tables add into the same map, so an app's IPv4 and IPv6 sockets in one state are summed
     * under one key.
     */
    String[] tables = {"/proc/net/tcp", "/proc/net/tcp6"};
    private final Context context;
    /**
     * Replaced as a whole at the end of each reload and never changed in place, so a reader sees
     * either the old snapshot or the new one, never a half-filled map.
     */
    private volatile Map<String, Integer> counts = new HashMap<>();

    private TcpConnectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TcpConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new TcpConnectionManager(context);
        }
        return instance;
    }

    /** Reads the tables again; an unreadable table counts nothing. */
    public void reloadActiveTcpConnections() {
        // Built locally and published only after every table is read, so a query made during a
        // reload still sees the previous complete counts.
        Map<String, Integer> map = new HashMap<>();
        for (String table : tables) {
            try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
                // The first line is the column header and is skipped.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] cols = line.trim().split("\\s+");
                    // Short or malformed rows are skipped so that cols[3] and cols[7] exist.
                    if (cols.length < 8) continue;
                    // Key is "uid:STATE". For example, uid 10123 listening gives "10123:0A".
                    // Upper-casing the state keeps it matching STATE_LISTEN.
                    String key = cols[7] + ":" + cols[3].toUpperCase();
                    Integer n = map.get(key);
                    map.put(key, n == null ? 1 : n + 1);
                }
            } catch (IOException e) {
                // table missing or not readable
            }
        }
        counts = map;
    }

    /** Sockets in the given state owned by the package's uid, as of the last reload. */
    public int getTcpConnections(String packageName, String state) {
        try {
            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            // The state must be passed as the key stores it, such as STATE_ESTABLISHED or
            // STATE_LISTEN. A lower-case "0a" would find nothing.
            Integer n = counts.get(uid + ":" + state);
            return n == null ? 0 : n;
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package counts as no sockets rather than failing.
            return 0;
        }
    }
}
