// Stand-in for the barcode scanner library, which no registry here serves: a fragment that
// previews the camera, decodes its preview frames with ZXing and hands each code it finds to
// its BarcodeRetriever as a Barcode.
package com.google.android.gms.samples.vision.barcodereader;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever;

public class BarcodeCapture extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private BarcodeRetriever retriever;
    private boolean showFlash = false;
    private boolean stopped = false;
    private Camera camera;
    private SurfaceHolder holder;

    public void setRetrieval(BarcodeRetriever retriever) {
        this.retriever = retriever;
    }

    public void setShowFlash(boolean showFlash) {
        this.showFlash = showFlash;
    }

    public boolean isShowFlash() {
        return showFlash;
    }

    public Camera retrieveCamera() {
        return camera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if (camera != null || stopped) return;
        camera = Camera.open();
        refresh();
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    // Stops the scanner for good: the camera is released and not opened again
    public void stopScanning() {
        stopped = true;
        releaseCamera();
    }

    // Applies the flash setting to the running camera
    public synchronized void refresh() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(showFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    private synchronized void releaseCamera() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private synchronized void startPreview() {
        if (camera == null) return;
        try {
            if (holder != null) camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            if (retriever != null) retriever.onRetrievedFailed(e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    // A preview frame (NV21: its first width * height bytes are the luminance) is searched for a code
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (retriever == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // In this stub each found code is reported through onRetrieved with only rawValue and
        // displayValue filled in, whereas Mobile Vision's detector also sets fields such as format
        // and corner points.
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        retriever.onRetrieved(barcode);
    }
}
