/*
 * Feeds TcpConnectionManager temp files in the /proc/net/tcp layout and checks that it counts
 * sockets per package and state, mapping each row's uid to an installed package. The manager is a
 * singleton, so its tables field is swapped in and restored in finally.
 */
package com.fentedex.netmaster.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TcpConnectionManagerTest {
    /**
     * Builds a table with the header and one row per (state, uid) pair. The state is the hex
     * column after the two addresses, and the uid is the column after retrnsmt. The table is
     * written to a temp file, and its path is returned.
     */
    private static String table(String... stateUid) throws Exception {
        StringBuilder sb = new StringBuilder("  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n");
        for (int i = 0; i < stateUid.length; i += 2) {
            sb.append("   ").append(i).append(": 0100007F:A1B2 0100007F:1F90 ").append(stateUid[i])
                    .append(" 00000000:00000000 00:00000000 00000000 ").append(stateUid[i + 1]).append("        0 1 1 0\n");
        }
        File f = File.createTempFile("tcp", null);
        Files.write(f.toPath(), sb.toString().getBytes());
        return f.getPath();
    }

    @Test
    public void countsSocketsPerStateAndUid() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo p = new PackageInfo();
        p.packageName = "app.tcp";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.uid = 10123;
        shadowOf(ctx.getPackageManager()).installPackage(p);
        TcpConnectionManager m = TcpConnectionManager.getInstance(ctx);
        String[] saved = m.tables;
        try {
            // ESTABLISHED (01) rows for uid 10123 appear once per file, giving 2; the uid 1000 row
            // and the 06 row don't count, and LISTEN (0A) gives 1. The missing third path must not
            // stop the reload.
            m.tables = new String[]{table("0A", "10123", "01", "10123", "01", "1000"),
                    table("01", "10123", "06", "10123"), "/nonexistent/tcp"};
            m.reloadActiveTcpConnections();
            assertEquals(2, m.getTcpConnections("app.tcp", TcpConnectionManager.STATE_ESTABLISHED));
            assertEquals(1, m.getTcpConnections("app.tcp", TcpConnectionManager.STATE_LISTEN));
            assertEquals(0, m.getTcpConnections("app.unknown", TcpConnectionManager.STATE_ESTABLISHED));
        } finally {
            m.tables = saved;
        }
    }
}
