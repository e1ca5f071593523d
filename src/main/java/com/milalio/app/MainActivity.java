/*
 * Fills MeinMainView's start settings from the application's manifest meta-data before the
 * parent's onCreate runs, so the parent already sees them while it starts.
 */
package com.milalio.app;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ak.meinTRAINMain.MeinMainView;

/**
 * The launcher activity. It sets MeinMainView going with the start's settings from the
 * application's meta-data, so that the builds of this app differ only in their manifest.
 */
public class MainActivity extends MeinMainView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Bundle metadata = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            MainURL = metadata.getString("MainURL");
            MainConfig = metadata.getString("MainConfig");
            user_agent = metadata.getString("user_agent");
            // Only appKind has a default. A missing string key leaves its field null, and a
            // missing boolean reads as false.
            appKind = metadata.getString("appKind", "");
            isMOP = metadata.getBoolean("isMOP");
            isPremium = metadata.getBoolean("isPremium");
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the fields keep their earlier values and start-up goes on.
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }
}
