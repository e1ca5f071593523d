/*
 * Shows a barcode scanner and hands each read code's display text to the main view as a QR-scan
 * activity result, then ignores reads for 1.5 seconds. onCreateView links the child BarcodeCapture
 * to this retriever and shows the "infoText" argument. onRetrieved moves to the UI thread, where
 * the shared processRetrieved flag gates results until a delayed post sets it back.
 */
package com.ak.meinTRAINMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCapture;
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

import xyz.belvi.mobilevisionbarcodescanner.BarcodeRetriever;

public class ScanFragment extends Fragment implements BarcodeRetriever{

    BarcodeCapture barcodeCapture;
    boolean supportMultiple;
    boolean touchBack;
    boolean flash;
    boolean autoFocus;
    boolean fromXMl;
    boolean frontCam;
    boolean drawText;
    boolean drawRect;
    /**
     * True while the next read may be passed on; cleared on the UI thread when a result is sent,
     * set again 1500 ms later.
     */
    boolean processRetrieved=true;


    /**
     * Toggles only when the main view reports flash hardware; refresh applies the new setting to
     * the running capture.
     */
    public void toggleFlash() {
        if (MeinMainView.Main.hasCameraFlash()) {
            barcodeCapture.setShowFlash(!barcodeCapture.isShowFlash());
            barcodeCapture.refresh();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView=inflater.inflate(R.layout.fragment_scan,container,false);
        // fragment_scan must hold the BarcodeCapture under R.id.barcode, or setRetrieval below
        // fails on a null lookup.
        barcodeCapture = (BarcodeCapture) getChildFragmentManager().findFragmentById(R.id.barcode);
        barcodeCapture.setRetrieval(this);
        fromXMl = false;
        drawRect = true;
        autoFocus = true;
        supportMultiple = false;
        touchBack = false;
        drawText = false;
        flash = false;
        frontCam = false;
        // The caller must supply arguments with an "infoText" string before the view is created.
        Bundle b = getArguments();
        TextView tv=mainView.findViewById(R.id.infoText);
        tv.setText(b.getString("infoText"));
        return mainView;
    }






    @Override
    public void onRetrieved(Barcode barcode) {
        // Cheap early exit on the scanner's thread; the check inside the runnable decides, since
        // the flag only changes on the UI thread.
        if(!processRetrieved)
            return;
        Log.d("BarcodeReader", "Barcode read: " + barcode.displayValue);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignore further scans until the delay below has passed, also those of frames
                // seen before this ran
                if(!processRetrieved)
                    return;
                processRetrieved=false;
                Intent intent = new Intent();
                intent.putExtra("result",barcode.displayValue);
                // the scanned text reaches the main view as a QR scan's activity result, the value
                // stored under "result".
                MeinMainView.Main.onActivityResult(MeinMainView.REQUEST_QR_SCAN,Activity.RESULT_OK,intent);
                // Handler is built on the UI thread, so the reset runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processRetrieved=true;
                    }
                },1500L);

            }
        });
    }

    /**
     * Multiple-code, bitmap, failure and permission-denied callbacks are ignored.
     */
    @Override
    public void onRetrievedMultiple(Barcode barcode, List<BarcodeGraphic> list) {


    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {


    }

    @Override
    public void onRetrievedFailed(String reason) {

    }

    @Override
    public void onPermissionRequestDenied() {

    }
}
