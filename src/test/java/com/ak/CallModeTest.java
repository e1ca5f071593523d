/*
 * Runs the app with isMOP set against stub call servers on local ports. Without stored settings,
 * the app opens SettingActivity for a result. The result's address goes through the main view into
 * the stored connection and a TCP link. A message from the server raises the call notification. A
 * link that never gets a message sends the user back to the settings with cannot_connect set. The
 * last test checks Tcpclient's splitting of the stream on its own.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ak.meinTRAINMain.MeinMainView;
import com.ak.meinTRAINMain.R;
import com.ak.mobilepoint.SettingActivity;
import com.ak.mobilepoint.Tcpclient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.CallServer;

/** Start in call mode, the settings screen and the call link. */
public class CallModeTest extends AppTestBase {

    private CallServer callServer;

    @Before
    public void callMode() throws Exception {
        meta("isMOP", true);
        // 8003 is the default server port, so this server is the one a fresh setup links to.
        callServer = new CallServer(8003);
    }

    @After
    public void stopServer() throws Exception {
        callServer.stop();
    }

    private void storeConnection(String ip, int serverport) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipaddress", ip).putInt("serverport", serverport).commit();
    }

    private SettingActivity openedSettings() {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
        // Robolectric only records the start, so the settings activity is built here from the
        // intent the main view sent.
        return Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void withoutStoredConnectionTheSettingsOpenAndTheirResultIsStoredAndLinked() throws Exception {
        start();
        SettingActivity settings = openedSettings();
        // Both flags are set, so the settings screen hides the navigation bar too.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                settings.findViewById(R.id.fullscreen_content_controls).getSystemUiVisibility());
        assertEquals("8003", ((EditText) settings.findViewById(R.id.serverPort)).getText().toString());

        settings.findViewById(R.id.ok_button).performClick();
        // OK with no address shows the error_empty alert and keeps the screen open.
        assertEquals(settings.getString(R.string.error_empty), dialogText());
        assertFalse(settings.isFinishing());

        type(settings, R.id.ip, "localhost");
        // An empty server port comes back as 8003 in the result, and the address without a port
        // gets :2304.
        type(settings, R.id.serverPort, "");
        settings.findViewById(R.id.ok_button).performClick();
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals("localhost:2304", result.getStringExtra("ipport"));
        assertEquals("8003", result.getStringExtra("serverport"));

        // Handing the result back to the main view loads the page for the new address. It also
        // opens the link, which the stub server sees as a client.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals("http://localhost:2304/Default.aspx", lastPage());
        waitFor(() -> !callServer.clients.isEmpty());
    }

    @Test
    public void theNoCallBoxSwapsIpForUrlAndNeedsAUrl() {
        start();
        SettingActivity settings = openedSettings();
        CheckBox noCall = settings.findViewById(R.id.cbNoCall);
        // Checking the box swaps the address field for the URL field.
        noCall.performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ip).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.url).getVisibility());

        settings.findViewById(R.id.ok_button).performClick();
        assertEquals(settings.getString(R.string.error_empty), dialogText());
        type(settings, R.id.url, "http://localhost:8480/Default.aspx");
        settings.findViewById(R.id.ok_button).performClick();
        assertEquals("http://localhost:8480/Default.aspx", shadowOf(settings).getResultIntent().getStringExtra("ipport"));

        // Backing out of the settings sets MeinMainView.exit.
        settings.onBackPressed();
        assertTrue(MeinMainView.exit);
    }

    @Test
    public void theSettingsArePrefilledAndShowCannotConnectOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("urlonly", "http://localhost:8480/Default.aspx").commit();
        start();
        bridge().changeConfig();
        // akconnect sets this flag after a failed link. The next settings screen shows the message
        // once and clears the flag, so the second screen below shows no dialog.
        SettingActivity.cannot_connect = true;
        SettingActivity settings = openedSettings();
        // A stored URL-only setup checks the box, fills in the URL and hides the port.
        assertTrue(((CheckBox) settings.findViewById(R.id.cbNoCall)).isChecked());
        assertEquals("http://localhost:8480/Default.aspx", ((EditText) settings.findViewById(R.id.url)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.port).getVisibility());
        assertEquals(settings.getString(R.string.cannot_connect), dialogText());
        assertFalse(SettingActivity.cannot_connect);

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertNull(dialog());
    }

    @Test
    public void newSettingsMoveTheLinkAndACallFromTheServerNotifiesAndItsTapOpensTheCallList() throws Exception {
        // A second stub server on another port holds the first link. The move to 8003 then shows
        // up as one server losing its client while the other gains one.
        CallServer oldServer = new CallServer(8023);
        try {
            storeConnection("localhost", 8023);
            start();
            waitFor(() -> !oldServer.clients.isEmpty());
            bridge().changeConfig();
            SettingActivity settings = openedSettings();
            type(settings, R.id.serverPort, "8003");
            settings.findViewById(R.id.ok_button).performClick();
            shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
            assertEquals("http://localhost:2304/Default.aspx", lastPage());
            waitFor(() -> !callServer.clients.isEmpty() && oldServer.clients.isEmpty());
            // The replaced link's break is dropped as stale. It neither retries nor sends the user
            // to the settings.
            assertFalse(SettingActivity.cannot_connect);
        } finally {
            oldServer.stop();
        }

        // The notification is raised from the link's thread, so the test waits for it.
        callServer.sendCall("call");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification call = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MeinMainView.CallTitle, call.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MeinMainView.CallText, call.extras.getString(Notification.EXTRA_TEXT));

        // Starting the app with the notification's saved intent loads the call list page,
        // KundenCalls.aspx, on the same server.
        start(shadowOf(call.contentIntent).getSavedIntent());
        assertEquals("http://localhost:2304/KundenCalls.aspx", lastPage());
    }

    @Test
    public void aFailedLinkSendsTheUserBackToTheSettings() throws Exception {
        // Nothing listens on 8004, so the link breaks before any message. trynewconnect is still
        // false, so akconnect sets cannot_connect and opens the settings.
        storeConnection("localhost", 8004);
        start();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTrue(SettingActivity.cannot_connect);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theLinkDeliversEachBracketEndedMessageOfAChunkAndKeepsAnUnfinishedOne() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // Tcpclient on its own, without the app, to see how it cuts the stream into messages.
        new Tcpclient("localhost", 8003, new Tcpclient.OnMessageReceived() {
            public void messageReceived(String message) { messages.add(message); }
            public void tcpbreak() { }
        }).startClient();
        waitFor(() -> !callServer.clients.isEmpty());
        // One chunk with a bracket inside gives two messages, ABC and DEF.
        callServer.sendCall("ABC]DEF");
        waitFor(() -> messages.size() == 2);
        OutputStream out = callServer.clients.get(0).getOutputStream();
        // Raw bytes with no closing bracket must not be delivered yet. The pause gives an early
        // delivery time to show up.
        out.write("GH".getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(500);
        callServer.sendCall("I");
        waitFor(() -> messages.size() == 3);
        // Gives a stray extra message time to arrive before the list is compared.
        Thread.sleep(500);
        assertEquals(List.of("ABC", "DEF", "GHI"), messages);
    }
}
