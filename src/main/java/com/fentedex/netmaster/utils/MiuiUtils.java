/*
 * Device checks and a settings shortcut for one maker's devices. It detects the maker and reports
 * whether the overlay permission is held. It also opens the app's permission screen, falling back
 * to the standard app details page.
 */
package com.fentedex.netmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class MiuiUtils {
    private MiuiUtils() {
    }

    public static boolean isMiui() {
        // Compares the manufacturer string while ignoring case; devices from other makers give
        // false.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * MIUI lets an app show pop-up windows only with the overlay permission.
     */
    public static boolean isMiuiPopupAllowed(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void openAppPermissionActivity(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // Without this check startActivity would throw ActivityNotFoundException where the vendor
        // screen is absent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
