package com.fentedex.netmaster.manager;

import android.content.Context;
import android.content.SharedPreferences;

public final class FlowPrefs {
    private final SharedPreferences prefs;

    public FlowPrefs(Context context) {
        prefs = context.getSharedPreferences("flow_prefs", Context.MODE_PRIVATE);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void setLong(String key, long value) {
        // apply writes to disk in the background; a read right after still sees the new value in
        // memory.
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
