/*
 * Opens the wallpaper's preference screen, inflated from R.xml.wallpaper_settings.
 */
package com.brineria.wallpaper.tree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens. Its preferences are stored in the
 * "wallpapersettings" file that Wallpaper reads.
 */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is set before inflating, so the preferences read and write that file
        // rather than the default one.
        getPreferenceManager().setSharedPreferencesName("wallpapersettings");
        addPreferencesFromResource(R.xml.wallpaper_settings);
    }
}
