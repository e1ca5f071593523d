package com.milalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

import stubserver.CallServer;
import stubserver.WebServer;

/**
 * The host's part of starting the app (README: the start command): starts the stand-in servers,
 * launches the launcher activity through the manifest's MAIN/LAUNCHER intent, lets the main
 * looper run and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String mainUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString("MainURL");
        WebServer web = new WebServer(new URL(mainUrl).getPort(), new File("."));
        CallServer calls = new CallServer(8003);
        try {
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            WebView webView = activity.findViewById(com.ak.meinTRAINMain.R.id.webView1);
            System.out.println("launcher activity: " + launcher.getName());
            System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("user agent: " + webView.getSettings().getUserAgentString());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog: " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
            }
        } finally {
            calls.stop();
            web.stop();
        }
    }
}
