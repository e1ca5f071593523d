/*
 * Runs as one JUnit test so that Robolectric supplies the Android runtime. Both servers are
 * stopped in the finally block, so their ports are free again even when the launch fails.
 */
package com.milalio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ak.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

import stubserver.CallServer;
import stubserver.WebServer;

/**
 * The host's part of starting the app (the README's start command): it starts the stand-in
 * servers, does what the system does for an installed app (AppTestBase.resetApp), launches the
 * launcher activity through the manifest's MAIN/LAUNCHER intent, lets the main looper run and
 * prints what the app shows.
 */
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void startTheApp() throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent launch = launchIntent();
        // The web server's port comes from the MainURL meta-data, so it listens where the app will
        // connect; it serves files from the working directory.
        String mainUrl = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MainURL");
        WebServer web = new WebServer(new URL(mainUrl).getPort(), new File("."));
        CallServer calls = new CallServer(8003);
        try {
            // The launcher class is taken from the component the launch intent names; the cast is
            // unchecked, hence the suppression.
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and becoming
            // visible, as a real launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            idle();

            WebView webView = activity.findViewById(com.ak.meinTRAINMain.R.id.webView1);
            System.out.println("launcher activity: " + launcher.getName());
            for (String url : loads()) System.out.println("WebView loads: " + url);
            System.out.println("user agent: " + webView.getSettings().getUserAgentString());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // Only dialogs that are still showing and have a standard message view are
                // printed.
                if (dialog.isShowing() && message != null) System.out.println("dialog: " + message.getText());
            }
        } finally {
            calls.stop();
            web.stop();
        }
    }
}
