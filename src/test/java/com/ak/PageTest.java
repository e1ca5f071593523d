/*
 * Takes the WebViewClient the app installed and calls its callbacks by hand, as the WebView would.
 * A finished StartKunde page is saved to the extlocation file with only its SC parameter, and the
 * splash is hidden. A finished page can also bring up the server error. Load errors, and loads
 * still running after timeoutSeconds, show an offline page with a retry link.
 * shouldOverrideUrlLoading hands mail, phone and !EXTERNAL links to other apps.
 */
package com.ak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.ak.meinTRAINMain.MeinMainView;
import com.ak.meinTRAINMain.R;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;

/** Page watch and links: the WebView's client as the WebView calls it. */
public class PageTest extends AppTestBase {

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private String savedLocation() throws Exception {
        // Reads the file the app saves the location into, or null when none was written.
        try (FileInputStream in = app.openFileInput("extlocation")) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Test
    public void aFinishedStartPageIsSavedWithOnlyItsScParameter() throws Exception {
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.Splash).getVisibility());
        // Pages other than StartKunde are not saved, even with an SC parameter.
        client().onPageFinished(webView(), "http://localhost:8480/Plan.aspx?SC=1");
        assertNull(savedLocation());

        // The other parameter and the fragment are dropped, leaving ?SC=42.
        client().onPageFinished(webView(), "http://localhost:8480/StartKunde.aspx?a=1&SC=42#top");
        idle();
        assertEquals("http://localhost:8480/StartKunde.aspx?SC=42", savedLocation());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.Splash).getVisibility());
    }

    @Test
    public void aPageWithoutTheAkokTitleShowsTheServerProblem() {
        start();
        // No title is set on the WebView here, and the app answers with the error_message alert.
        client().onPageFinished(webView(), "http://localhost:8480/StartKunde.aspx");
        assertEquals(main.getString(R.string.error_message), dialogText());
    }

    @Test
    public void aLoadErrorShowsTheOfflinePageAndItsRetryLoadsAgain() throws Exception {
        start();
        String failing = "http://localhost:8480/Plan.aspx";
        // The popup flag is set only later, hence the waitFor.
        client().onReceivedError(webView(), WebViewClient.ERROR_CONNECT, "refused", failing);
        waitFor(() -> MeinMainView.networkProblemPopupOpen);
        String page = shadowOf(webView()).getLastLoadData().data;
        // The offline page's retry button links back to the failing URL.
        assertTrue(page, page.contains("<a href=\"" + failing + "\" class=\"btn\">" + main.getString(R.string.try_again)));

        // Confirming the popup loads the failing URL again and clears the flag.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(failing, lastPage());
        assertFalse(MeinMainView.networkProblemPopupOpen);
    }

    @Test
    public void theOfflinePageIsNotSavedAsTheLocation() throws Exception {
        start();
        client().onReceivedError(webView(), WebViewClient.ERROR_CONNECT, "refused", "http://localhost:8480/StartKunde.aspx");
        waitFor(() -> MeinMainView.networkProblemPopupOpen);
        String offline = "data:text/html," + shadowOf(webView()).getLastLoadData().data;
        // The offline page, reported back as a data: URL, must not overwrite the saved location.
        client().onPageStarted(webView(), offline, null);
        client().onPageFinished(webView(), offline);
        idle();
        assertNull(savedLocation());
    }

    @Test
    public void aLoadStillRunningAfterTheTimeoutGoesTheErrorPath() throws Exception {
        start();
        client().onPageStarted(webView(), "http://localhost:8480/Slow.aspx", null);
        // Moves the main looper's clock past the whole timeout while the load is unfinished, so
        // the app treats Slow.aspx as failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MeinMainView.timeoutSeconds));
        waitFor(() -> MeinMainView.networkProblemPopupOpen);
        assertTrue(shadowOf(webView()).getLastLoadData().data.contains("http://localhost:8480/Slow.aspx"));
    }

    @Test
    public void linksLeaveTheWebViewByKind() {
        start();
        // The trailing ?!EXTERNAL is removed, and the mailto's recipient, cc, subject and body
        // become the extras of a SEND intent.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "mailto:info@gym.test?cc=desk@gym.test&subject=Hi&body=See you?!EXTERNAL"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@gym.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"desk@gym.test"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client().shouldOverrideUrlLoading(webView(), "tel:0123456"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456", dial.getDataString());

        assertTrue(client().shouldOverrideUrlLoading(webView(), "www.gym.test/shop?!EXTERNAL"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.gym.test/shop", browser.getDataString());

        // An ordinary http page returns false and starts nothing, so the WebView loads it itself.
        assertFalse(client().shouldOverrideUrlLoading(webView(), "http://localhost:8480/Plan.aspx"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
