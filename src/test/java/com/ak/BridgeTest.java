/*
 * Calls the AKApp bridge methods directly, as page script would, and checks what reaches the
 * WebView, the dialogs and the device. The file tests go through Robolectric's record of
 * activities started for a result. A bridge call starts one, and returnResult answers it. The app
 * is then expected to load a javascript: URL that stores the file's Base64 through getFileString
 * and passes the file name to window.setFile.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.WindowManager;

import com.ak.meinTRAINMain.JsInterface;
import com.ak.meinTRAINMain.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The AKApp bridge as the page calls it: files, dialogs and signals, config and identity. */
public class BridgeTest extends AppTestBase {

    /**
     * Raw bytes, not all printable, so the Base64 round trip is checked on binary data.
     */
    private static final byte[] BYTES = {1, 2, 3, 'a', 'k'};

    private void returnResult(Intent data) {
        // Takes the next recorded request and answers it with RESULT_OK and the given data. The
        // idle then runs the app's result handling.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    private String setFileCall(String name) {
        // The name sits inside a double-quoted JS string, so the tests below check how quotes and
        // percent signs in it are written.
        return "javascript:(function() { window.fileString = AKApp.getFileString(); window.setFile(\"" + name + "\", window.fileString); })()";
    }

    @Test
    public void aChosenFileIsHandedToThePageInBase64() throws Exception {
        start();
        File chosen = new File(app.getCacheDir(), "plan.bin");
        Files.write(chosen.toPath(), BYTES);
        bridge().getFile();
        // getFile first shows a dialog. Pressing its negative button leads to a started activity
        // that is answered with a chosen file.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        returnResult(new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(setFileCall("plan.bin"), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(Base64.encodeToString(BYTES, Base64.NO_WRAP), bridge().getFileString());

        File quoted = new File(app.getCacheDir(), "plan \"B\" 5%.bin");
        Files.write(quoted.toPath(), BYTES);
        bridge().chooseFile();
        returnResult(new Intent().setData(Uri.fromFile(quoted)));
        // Quotes come back backslash-escaped and % as %25 inside the javascript: URL.
        assertEquals(setFileCall("plan \\\"B\\\" 5%25.bin"), shadowOf(webView()).getLastLoadedUrl());

        File shared = new File(app.getFilesDir(), "images/card.bin");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), BYTES);
        bridge().chooseFile();
        // A content URI from the app's FileProvider. The page still gets the file's own name,
        // card.bin.
        returnResult(new Intent().setData(FileProvider.getUriForFile(app, "com.milalio.app.fileprovider", shared)));
        assertEquals(setFileCall("card.bin"), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(Base64.encodeToString(BYTES, Base64.NO_WRAP), bridge().getFileString());

        bridge().chooseFile();
        // A URI to a file that was never written makes the app alert the fileError text instead.
        returnResult(new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.bin"))));
        assertEquals("javascript:alert('" + main.getString(R.string.fileError) + "')", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aTakenPhotoIsReadFromTheFileItWasGiven() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("org.camera", "org.camera.Take");
        // A camera activity that answers ACTION_IMAGE_CAPTURE is registered, so the photo intent
        // has something to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takes);
        start();
        bridge().getPhoto();
        // Writes the bytes into the file the app created for the photo. The result below carries
        // no data, so the app must read them from that file.
        Files.write(JsInterface.mCurrentPhotoFile.toPath(), BYTES);
        returnResult(null);
        assertEquals(setFileCall(JsInterface.mCurrentPhotoFile.getName()), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(Base64.encodeToString(BYTES, Base64.NO_WRAP), bridge().getFileString());
    }

    @Test
    public void dialogsRunTheChosenCallbackAndSignalsReachTheDevice() {
        start();
        // Each button's callback is run as a javascript: URL; both buttons are tried in turn.
        bridge().confirm("Book?", "Book the course?", "Yes", "booked()", "No", "cancelled()");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:booked()", shadowOf(webView()).getLastLoadedUrl());
        bridge().confirm("Book?", "Book the course?", "Yes", "booked()", "No", "cancelled()");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("javascript:cancelled()", shadowOf(webView()).getLastLoadedUrl());

        bridge().alert("Saved");
        assertEquals("Saved", dialogText());

        bridge().setNotification("Gym", "Your plan is ready", 4, 9, "plan");
        assertEquals("Your plan is ready", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(4).extras.getString("android.text"));

        bridge().vibrate();
        // The shadow vibrator records the 500 ms that vibrate() asks for.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        bridge().activateScreenStayOn();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        bridge().deactivateScreenStayOn();
        assertFalse((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void configAndIdentityAnswerThePage() {
        start();
        // The saved shortcut 77 comes back as V=77 on the Config page that changeConfig loads.
        bridge().saveShortcut("77");
        bridge().changeConfig();
        assertEquals("http://localhost:8480/Config.aspx?V=77", lastPage());

        bridge().con_setserverurl("http://localhost:8480/as6/");
        bridge().con_setserverip("localhost");
        assertEquals("http://localhost:8480/as6/", bridge().con_getserverurl());
        assertEquals("localhost", bridge().con_getserverip());

        // The store link ends in !EXTERNAL, the marker that makes the link handling open it
        // outside the WebView.
        assertEquals("https://play.google.com/store/apps/details?id=com.milalio.app&!EXTERNAL", bridge().getStoreURL());
        assertEquals("1.0", bridge().getVersion());
        assertEquals("robolectric - robolectric", bridge().getDeviceName());

        // Without the CAMERA permission the callback gets false; once it is granted, true.
        bridge().check_camera_permission();
        assertEquals("javascript:(function() { check_camera_permission_callback(false); })()", shadowOf(webView()).getLastLoadedUrl());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        bridge().check_camera_permission();
        assertEquals("javascript:(function() { check_camera_permission_callback(true); })()", shadowOf(webView()).getLastLoadedUrl());
    }
}
