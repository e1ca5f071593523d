/*
 * Starts the app as its launcher would and reads what it shows, for the tests that extend it.
 * resetApp runs before each test and puts back the state that can outlive a test: the app's
 * statics, granted permissions, FileProvider's cache and Firebase's default app. start() builds
 * MainActivity through its whole start-up and drains the main looper. The readers then look at the
 * WebView, its AKApp bridge, the latest alert dialog and the LoadUrl log.
 */
package com.ak;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.TextView;

import com.ak.meinTRAINMain.JsInterface;
import com.ak.meinTRAINMain.MeinMainView;
import com.ak.mobilepoint.SettingActivity;
import com.milalio.app.MainActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and reads what it shows; shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void resetApp() throws Exception {
        // Static fields can carry values over from an earlier test, so they are set back to a
        // fresh start's values.
        MeinMainView.exit = false;
        MeinMainView.networkProblemPopupOpen = false;
        MeinMainView.myConnection = null;
        SettingActivity.cannot_connect = false;
        JsInterface.hardwareid = -1;
        // a device grants the manifest's normal permissions when the app is installed
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        // each test is a new process: FileProvider's roots are found anew
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the system creates the manifest's providers when the app's process starts
        FirebaseApp.clearInstancesForTest();
        // Cleared first so the provider can set up the default FirebaseApp again instead of
        // finding the previous test's one.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    /** Sets one of the manifest's meta-data, as another build of the app would. */
    protected void meta(String key, Object value) {
        // Changes the package info the shadow package manager hands out. It must run before
        // start(), or MainActivity.onCreate reads the old values.
        android.os.Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) metaData.putBoolean(key, (Boolean) value);
        else metaData.putString(key, (String) value);
    }

    protected Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle
        // afterwards runs the work it posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
        return main;
    }

    protected MainActivity start() {
        return start(launchIntent());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on the app's other threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so
        // callbacks posted from other threads run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Every URL that MeinMainView.loadUrl handed to the WebView, in order (its "LoadUrl" log). */
    protected List<String> loads() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoadUrl")) urls.add(item.msg);
        return urls;
    }

    protected String lastPage() {
        String page = null;
        // javascript: calls share the log, so they are skipped to find the last real page. Returns
        // null when none was loaded.
        for (String url : loads()) if (!url.startsWith("javascript:")) page = url;
        return page;
    }

    protected WebView webView() {
        return main.myWebView;
    }

    protected JsInterface bridge() {
        return (JsInterface) shadowOf(webView()).getJavascriptInterface("AKApp");
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String dialogText() {
        AlertDialog dialog = dialog();
        // null when no dialog has been shown; otherwise the text of its message view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
