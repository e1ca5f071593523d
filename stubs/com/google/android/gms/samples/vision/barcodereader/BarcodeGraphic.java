// Stand-in for the barcode scanner library, which no registry here serves: the type of the
// overlay graphics that BarcodeRetriever.onRetrievedMultiple names; this stand-in draws none.
package com.google.android.gms.samples.vision.barcodereader;

public class BarcodeGraphic {
}
