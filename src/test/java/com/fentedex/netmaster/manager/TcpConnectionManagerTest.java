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
    private static final String HEAD = "  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n";

    @Test
    public void countsSocketsPerStateAndUidOverBothTables() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo p = new PackageInfo();
        p.packageName = "app.tcp";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.uid = 10123;
        shadowOf(ctx.getPackageManager()).installPackage(p);
        File tcp = File.createTempFile("tcp", null);
        File tcp6 = File.createTempFile("tcp6", null);
        Files.write(tcp.toPath(), (HEAD
                + "   0: 0100007F:1F90 00000000:0000 0A 00000000:00000000 00:00000000 00000000 10123        0 1 1 0\n"
                + "   1: 0100007F:A1B2 0100007F:1F90 01 00000000:00000000 00:00000000 00000000 10123        0 2 1 0\n"
                + "   2: 0100007F:A1B3 0100007F:1F90 01 00000000:00000000 00:00000000 00000000  1000        0 3 1 0\n").getBytes());
        Files.write(tcp6.toPath(), (HEAD
                + "   0: 00000000000000000000000001000000:A1B4 00000000000000000000000001000000:01BB 01 00000000:00000000 00:00000000 00000000 10123 0 4 1 0\n"
                + "   1: 00000000000000000000000001000000:A1B5 00000000000000000000000001000000:01BB 06 00000000:00000000 00:00000000 00000000 10123 0 5 1 0\n").getBytes());
        TcpConnectionManager m = TcpConnectionManager.getInstance(ctx);
        String[] saved = m.tables;
        try {
            m.tables = new String[]{tcp.getPath(), tcp6.getPath(), "/nonexistent/tcp"};
            m.reloadActiveTcpConnections();
            assertEquals(2, m.getTcpConnections("app.tcp", TcpConnectionManager.STATE_ESTABLISHED));
            assertEquals(1, m.getTcpConnections("app.tcp", TcpConnectionManager.STATE_LISTEN));
            assertEquals(0, m.getTcpConnections("app.unknown", TcpConnectionManager.STATE_ESTABLISHED));
        } finally {
            m.tables = saved;
        }
    }
}
