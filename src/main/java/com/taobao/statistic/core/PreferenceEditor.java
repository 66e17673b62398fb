/*
 * Wraps one SharedPreferences with a single Editor made in the constructor, so puts from every
 * caller pile up in it until commit writes them all at once.
 */
package com.taobao.statistic.core;

import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's stored values (R_IDX, APP_STATUS, ...); writes take effect on commit.
 */
public class PreferenceEditor {
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    public PreferenceEditor(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
    }

    public void putLong(String key, long value) {
        this.editor.putLong(key, value);
    }

    /**
     * 0 when nothing is stored under the key.
     */
    public long getLong(String key) {
        // Reads the stored preferences, so a value put but not yet committed is not seen here.
        return this.preferences.getLong(key, 0);
    }

    public boolean commit() {
        return this.editor.commit();
    }
}
