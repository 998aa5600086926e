/*
 * Starts a ZXing scan screen for all barcode formats, using BarcodeScannerZXingAutoFlash as the
 * capture screen with a locked orientation and a beep on success. The caller passes the activity
 * result on to handleResult(), which reports the scanned text or a cancel to the callback set by
 * startScan().
 */
package com.valtevel.ashizmet.clss;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BarcodeScannerZXing {
    private Activity activity;
    private ZXingCallback callback;

    public interface ZXingCallback {
        void onBarcodeScanned(String result);
        void onCancelled();
    }

    public BarcodeScannerZXing(Activity activity) {
        this.activity = activity;
    }

    public void startScan(ZXingCallback callback) {
        this.callback = callback;
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Barkodu tarat\u0131n");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.setCaptureActivity(BarcodeScannerZXingAutoFlash.class);
        integrator.initiateScan();
    }

    /**
     * The result is null for request codes that are not from this scan, so those results are
     * ignored. startScan must have run first, so that callback is set.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // Barkod taraması başarılı
                callback.onBarcodeScanned(result.getContents());
            } else {
                // Tarayıcı kapatıldı veya iptal edildi
                callback.onCancelled();
            }
        }
    }
}
