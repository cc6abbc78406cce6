/*
 * STAND-IN: small working replacement of the outside update service, which is not available.
 * The update description is the file update.properties in getUpdateDir():
 *   versionCode=<int>, title / description (optionally title_<language> / description_<language>),
 *   force=<true|false>, zip=<path of the update zip, absolute or inside the update folder>,
 *   apk=<name of the apk inside the zip>.
 */
package com.fentedex.sdk.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateManager {
    private static final String ZIP = "update.zip";
    private static File dir;

    public interface UpdateInfoListener {
        void prepare();

        void begin();

        void progress();

        void complete(boolean result, long fileSize);
    }

    public static class UpdateInfo {
        private final String title;
        private final String description;
        private final boolean force;

        UpdateInfo(String title, String description, boolean force) {
            this.title = title;
            this.description = description;
            this.force = force;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public boolean isForceUpdate() {
            return force;
        }
    }

    private final Context context;
    private final Handler handler;
    private final Locale locale;
    private final Properties props = new Properties();
    private UpdateInfo info = new UpdateInfo("", "", false);
    private UpdateInfoListener listener;
    private volatile int progress;
    private volatile boolean cancelled;

    /** The preferences are taken for the real service's own bookkeeping; this stand-in needs none. */
    public UpdateManager(Context context, Handler handler, SharedPreferences pref, Locale locale) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.locale = locale;
        dir = new File(this.context.getFilesDir(), "update");
    }

    public static String getUpdateDir() {
        return dir.getPath();
    }

    public void setUpdateInfoListener(UpdateInfoListener listener) {
        this.listener = listener;
    }

    /** Reads the description and sends message 6 when its version is newer than the app's. */
    public void runUpdate() {
        File file = new File(dir, "update.properties");
        if (!file.isFile())
            return;
        int current;
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        String lang = "_" + locale.getLanguage();
        info = new UpdateInfo(props.getProperty("title" + lang, props.getProperty("title", "")),
                props.getProperty("description" + lang, props.getProperty("description", "")),
                Boolean.parseBoolean(props.getProperty("force")));
        if (Integer.parseInt(props.getProperty("versionCode", "0").trim()) > current)
            handler.sendEmptyMessage(6);
    }

    public UpdateInfo getUpdateInfo() {
        return info;
    }

    public String getApkName() {
        return props.getProperty("apk", "update.apk");
    }

    /** Percent copied so far. */
    public int getProgress() {
        return progress;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Copies the described zip into the update folder on a worker thread. begin runs at once,
     * progress on the worker, complete on the handler's thread (unless cancelled).
     */
    public void update() {
        cancelled = false;
        progress = 0;
        listener.prepare();
        listener.begin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = props.getProperty("zip", ZIP);
                File src = new File(name).isAbsolute() ? new File(name) : new File(dir, name);
                final long size = src.length();
                boolean ok = false;
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(dir, ZIP + ".part"))) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while (!cancelled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        progress = (int) (done * 100 / size);
                        listener.progress();
                    }
                    ok = !cancelled;
                } catch (IOException e) {
                    ok = false;
                }
                final boolean result = ok && new File(dir, ZIP + ".part").renameTo(new File(dir, ZIP));
                if (!cancelled) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.complete(result, size);
                        }
                    });
                }
            }
        }).start();
    }

    /** Extracts apkName (or else the first .apk entry) of the downloaded zip into dirPath/apkName. */
    public static boolean extractZip(String dirPath, String apkName) {
        try (ZipFile zip = new ZipFile(new File(dirPath, ZIP))) {
            ZipEntry entry = zip.getEntry(apkName);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); entry == null && e.hasMoreElements(); ) {
                ZipEntry next = e.nextElement();
                if (next.getName().endsWith(".apk"))
                    entry = next;
            }
            if (entry == null)
                return false;
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(new File(dirPath, apkName))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the system installer for the apk at path. */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
