/*
 * Runs the QR scanner through the page's bridge. The activity shows the scanner fragment under a
 * prompt, and frames pushed into the camera's preview callback are decoded and reach the page as
 * window.gotqr calls, with a vibration. Hiding the scanner releases the camera. Refusing the
 * camera permission calls window.qrScanNoPermission and leaves the scanner hidden.
 */
package com.ak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ak.meinTRAINMain.R;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** The QR scanner as the page opens it, with the camera's preview frames handed in. */
public class ScanTest extends AppTestBase {

    /**
     * Prepares the scanner with its prompt and then shows it; idle() lets the main looper run what
     * these calls posted before anything is checked.
     */
    private void showScanner() {
        bridge().con_prep_scanqr("Hold the code up", 10, 10, 20, 20, "#000000");
        bridge().con_show_scanqr();
        idle();
    }

    /** A preview frame (NV21) of the camera's preview size that shows the QR code of the text. */
    private static byte[] frameShowing(String text, Camera camera) throws Exception {
        // The frame must match the size the camera reports, because the decoder builds its
        // luminance source from that same preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter of
        // the resolution, so 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, which keeps the picture grey-scale; the loop below overwrites
        // only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // Dark modules become black (0) and light ones become white (255).
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void aCodeSeenByTheCameraReachesThePageAndHidingStopsTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start();
        showScanner();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan_placeholder).getVisibility());
        TextView info = main.findViewById(R.id.infoText);
        assertEquals("Hold the code up", info.getText().toString());
        View placeholder = main.findViewById(R.id.scan_placeholder);
        int[] infoAt = new int[2], placeholderAt = new int[2];
        info.getLocationInWindow(infoAt);
        placeholder.getLocationInWindow(placeholderAt);
        // The prompt must have been laid out, and the scanner frame must be taller than the
        // placeholder.
        assertTrue(info.getHeight() > 0 && main.findViewById(R.id.flScanner).getHeight() > placeholder.getHeight());
        // The prompt's bottom edge may not lie below the placeholder's bottom edge.
        assertTrue(infoAt[1] + info.getHeight() <= placeholderAt[1] + placeholder.getHeight());

        Fragment scan = main.getSupportFragmentManager().findFragmentById(R.id.scan_placeholder);
        BarcodeCapture capture = (BarcodeCapture) scan.getChildFragmentManager().findFragmentById(R.id.barcode);
        // The shadow of this camera lets the test push a frame into the preview callback that the
        // fragment registered.
        Camera camera = capture.retrieveCamera();
        shadowOf(camera).invokePreviewCallback(frameShowing("GYM-4711", camera));
        idle();
        assertEquals("javascript:(function() { window.gotqr(\"GYM-4711\"); })()", shadowOf(webView()).getLastLoadedUrl());
        // A found code also vibrates the device for 250 ms.
        assertEquals(250, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // after the pause, a code with quotes and a percent sign reaches the page as the same text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(camera).invokePreviewCallback(frameShowing("Plan \"100%\"", camera));
        idle();
        // Quotes arrive backslash-escaped so the JavaScript string literal stays closed. The %
        // sign arrives as %25 because a javascript: URL is percent-decoded before it runs.
        assertEquals("javascript:(function() { window.gotqr(\"Plan \\\"100%25\\\"\"); })()", shadowOf(webView()).getLastLoadedUrl());

        bridge().con_hide_scanqr();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.scan_placeholder).getVisibility());
        // Release is awaited by polling rather than asserted at once, as it need not have happened
        // when idle() returns.
        waitFor(() -> shadowOf(camera).isReleased());
    }

    @Test
    public void aDeniedCameraPermissionIsToldToThePage() {
        start();
        showScanner();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the permission request as the system would on a refusal, under request code 2.
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("javascript:(function() { window.qrScanNoPermission(); })()", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.scan_placeholder).getVisibility());
    }
}
