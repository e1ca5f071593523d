package com.milalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;

import stubserver.CallServer;
import stubserver.WebServer;

/**
 * The host's part of starting the app (the README's start command): it starts the stand-in
 * servers, does what the system does for an installed app, launches the launcher activity through
 * the manifest's MAIN/LAUNCHER intent, lets the main looper run and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        String mainUrl = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MainURL");
        WebServer web = new WebServer(new URL(mainUrl).getPort(), new File("."));
        CallServer calls = new CallServer(8003);
        try {
            // install-time permissions and the providers that the process starts with
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");

            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            WebView webView = activity.findViewById(com.ak.meinTRAINMain.R.id.webView1);
            System.out.println("launcher activity: " + launcher.getName());
            for (ShadowLog.LogItem load : ShadowLog.getLogsForTag("LoadUrl")) System.out.println("WebView loads: " + load.msg);
            System.out.println("user agent: " + webView.getSettings().getUserAgentString());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && message != null) System.out.println("dialog: " + message.getText());
            }
        } finally {
            calls.stop();
            web.stop();
        }
    }
}
