/*
 * Starts the main activity under different manifest settings and stored files, then checks which
 * URL the WebView loads first. The candidates are the main URL, a stored shortcut or external
 * location, a push action, or the bundled settings page for an as6user without a server URL. It
 * also checks how the back key depends on page and mode, and that pause, resume, the pre-IME back
 * key and ExitApp reach the page or end the app.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.View;

import com.ak.meinTRAINMain.JsInterface;
import com.ak.meinTRAINMain.MeinMainView;

import org.junit.Test;

import java.io.FileOutputStream;

/** Start in web-start mode and in the as6 modes, back key and page life. */
public class StartTest extends AppTestBase {

    /**
     * The start URL expected in web-start mode; PushTest builds its expected URLs from it too.
     */
    static final String MAIN_URL = "http://localhost:8480/StartKunde.aspx";

    /**
     * Writes a file into the app's private storage (mode 0 is MODE_PRIVATE), where the next start
     * finds it.
     */
    private void store(String file, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(file, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void webStartLoadsMainUrlWithUserAgentAndBridge() {
        start();
        assertEquals(MAIN_URL, lastPage());
        assertEquals("WebStartApp/1.0", webView().getSettings().getUserAgentString());
        // Both flags must be set, hiding the status bar and the navigation bar.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, webView().getSystemUiVisibility());
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        assertTrue(webView().getSettings().getDomStorageEnabled());
        assertNotNull(bridge());
        assertNotNull(shadowOf(webView()).getJavascriptInterface("androidWOP"));
        // The notification channel with id all must exist as soon as the app has started.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("all"));
    }

    @Test
    public void withoutPremiumTheSavedLocationElseTheShortcutIsLoaded() throws Exception {
        meta("isPremium", false);
        store("shortcut", "42");
        // With only a shortcut stored, its number goes into the main URL as SC=42.
        start();
        assertEquals(MAIN_URL + "?SC=42", lastPage());

        // A stored external location then wins over the shortcut and is loaded as it stands.
        store("extlocation", "http://localhost:8480/gym/StartKunde.aspx?SC=7");
        start();
        assertEquals("http://localhost:8480/gym/StartKunde.aspx?SC=7", lastPage());
    }

    @Test
    public void aPushActionIsAppendedToTheStartUrl() {
        start(launchIntent().putExtra("actionid", "5").putExtra("action", "news"));
        assertEquals(MAIN_URL + "?ActionID=5&Action=news", lastPage());
    }

    @Test
    public void as6UserLoadsSettingsPageUntilAServerUrlIsStored() {
        meta("appKind", "as6user");
        start();
        assertEquals("file:///android_asset/settings.html", lastPage());
        assertEquals(100, JsInterface.hardwareid);

        // Storing a server URL through the bridge makes the next start load that URL instead of
        // the settings page.
        bridge().con_setserverurl("http://localhost:8480/as6/");
        start();
        assertEquals("http://localhost:8480/as6/", lastPage());
    }

    @Test
    public void as6GymLoadsMainUrl() {
        meta("appKind", "as6gym");
        start();
        assertEquals(MAIN_URL, lastPage());
        assertEquals(110, bridge().con_gethardware());
        // The server address is the host of the main URL, here localhost.
        assertEquals("localhost", bridge().con_getserverip());
    }

    @Test
    public void backKeyEndsTheAppOnTheStartPageElseGoesBackInThePage() {
        start();
        webView().loadUrl("http://localhost:8480/Plan.aspx");
        // Off the start page, back is passed to the page as goBack() and the activity stays open.
        main.onBackPressed();
        assertEquals("javascript:goBack();", loads().get(loads().size() - 1));
        assertFalse(main.isFinishing());

        webView().loadUrl(MAIN_URL);
        // On the start page itself, back ends the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void as6BackKeyStepsBackInTheWebViewHistory() {
        meta("appKind", "as6gym");
        start();
        // In the as6 modes the WebView's own history decides: one goBack while it can go back,
        // otherwise the activity finishes.
        shadowOf(webView()).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        shadowOf(webView()).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageLifeCallsThePageAndExitAppEndsTheApp() {
        start();
        controller.pause();
        assertEquals("javascript:(function() { window.onpause(); })()", shadowOf(webView()).getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:(function() { window.onresume(); })()", shadowOf(webView()).getLastLoadedUrl());

        webView().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A back key seen before the keyboard handles it makes the page blur its focused element.
        assertEquals("javascript:(function() { document.activeElement.blur(); })();", shadowOf(webView()).getLastLoadedUrl());

        bridge().ExitApp();
        assertTrue(main.isFinishing());
        // ExitApp also sets the static exit flag.
        assertTrue(MeinMainView.exit);
    }
}
