/*
 * Checks the app's calls to a local WebServer on port 8480, which records each POST to
 * WebService.asmx and serves files from a temporary folder. A download link is fetched, saved in
 * the public Download folder and opened in a viewer. A debug report and an uncaught crash are
 * posted as TransmitClientInfo. A finished start page with a location posts RegisterDevice with
 * the push token.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.webkit.WebViewClient;

import com.ak.meinTRAINMain.MeinMainView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.WebServer;

/** Download, crash and debug reports, device token: the jobs that reach the gym's web server. */
public class ServerJobsTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WebServer webServer;

    /**
     * Each test gets a fresh server on the port the app's URLs use; stopping it afterwards frees
     * the port for the next test.
     */
    @Before
    public void startServer() throws Exception {
        webServer = new WebServer(8480, folder.getRoot());
    }

    @After
    public void stopServer() {
        webServer.stop();
    }

    /**
     * Polls until a recorded call starts with the action followed by a space, then returns the
     * first such call. The space keeps this action from matching another action whose name merely
     * begins with it.
     */
    private String received(String action) throws InterruptedException {
        waitFor(() -> webServer.received.stream().anyMatch(call -> call.startsWith(action + " ")));
        return webServer.received.stream().filter(call -> call.startsWith(action + " ")).findFirst().get();
    }

    @Test
    public void aDownloadLinkSavesTheFileUnderItsHeaderNameAndOpensIt() throws Exception {
        // The server decodes file=Plan%201.txt to Plan 1.txt and serves that file from this
        // folder. It sends the name back as Filename: Plan+1.txt, and the app must decode this so
        // the file is saved as Plan 1.txt.
        Files.write(new File(folder.getRoot(), "Plan 1.txt").toPath(), "squats".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a viewer activity that accepts ACTION_VIEW of text/plain, so the package
        // manager can resolve one for the saved file.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, opens);
        // as on a device, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        start();

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Returning true means the app takes the download link itself instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://localhost:8480/Get.aspx?file=Plan%201.txt&download=true"));
        // The download finishes off the test thread, so the test waits for the viewer to start
        // before reading the file.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Plan 1.txt");
        assertEquals("squats", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer gets a content URI from the app's file provider, with the space
        // percent-encoded again.
        assertEquals("content://com.milalio.app.fileprovider/download/Plan%201.txt", view.getData().toString());
    }

    @Test
    public void sendDebugAndACrashReachTheServer() throws Exception {
        start();
        bridge().sendDebug();
        String debug = received("TransmitClientInfo");
        assertTrue(debug, debug.contains("DeviceName: ") && debug.contains("App Version: 1.0") && debug.contains("\"kind\":0"));

        // Cleared so the debug report just received cannot satisfy the crash check.
        webServer.received.clear();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler system = MeinMainView.systemCrashHandler;
        // the system's handler, which would end the app's process
        MeinMainView.systemCrashHandler = (thread, crash) -> handedOn.add(crash);
        try {
            // The exception goes uncaught on its own thread, so it reaches the process's default
            // handler.
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            crashing.start();
            crashing.join();
            assertTrue(received("TransmitClientInfo").contains("Crash!!!: boom"));
            // The crash must be handed on exactly once, with its own message.
            waitFor(() -> handedOn.size() == 1 && handedOn.get(0).getMessage().equals("boom"));
        } finally {
            MeinMainView.systemCrashHandler = system;
        }
    }

    @Test
    public void aNewSavedLocationSendsThePushTokenToItsServer() throws Exception {
        start();
        // Finishing a page whose URL carries SC=3 counts as a new saved location and must post the
        // device's token.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "http://localhost:8480/StartKunde.aspx?SC=3");
        assertTrue(received("RegisterDevice").contains("\"token\""));
    }
}
