/*
 * Runs a barcode scan through the Google Play services code scanner and reports the outcome to one
 * listener as a value, a cancel or a failure. Each start registers a back-press callback, checks
 * that Play services are available, and then either launches the GMS scanner right away or first
 * samples the light sensor for 200 ms. In that second case, a dark reading hands the scan to
 * BarcodeScannerMLKit, which can drive the torch. The back callback's enabled state and
 * wasCancelled are shared between the back handler, the delayed decision and the scan listeners,
 * so stop() and cleanUp() decide whether a late result counts as a cancel.
 */
package com.valtevel.ashizmet.clss;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

public class BarcodeScannerGms {
    private static final String TAG = "BarcodeScannerGms";
    /**
     * The smoothed reading is compared with "at or below", so an average of exactly 5 lux still
     * counts as dark and routes the scan to ML Kit.
     */
    private static final float LUX_DARK_THRESHOLD = 5f;
    private static final float EMA_ALPHA = 0.2f;

    private final AppCompatActivity activity;
    private final GmsBarcodeScanner gmsScanner;
    private final BarcodeScannerGmsListener listener;
    /**
     * Set by the back handler and by cancel(). It is read by stop() and by the failure listener to
     * report a cancel instead of an error, and cleanUp() clears it.
     */
    private boolean wasCancelled = false;
    private OnBackPressedCallback backCallback;

    // Sensör
    private final SensorManager sensorManager;
    private final Sensor lightSensor;
    /**
     * A null value means no light sample has arrived yet in the current window. The first sample
     * is taken as it is, and later ones are blended in.
     */
    private Float luxEma = null;

    // Bu bayrak dışarıdan ayarlanır.
    private boolean autoFlashFallbackEnabled = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    public BarcodeScannerGms(AppCompatActivity activity, BarcodeScannerGmsListener listener) {
        this.activity = activity;
        this.listener = listener;

        GmsBarcodeScannerOptions options =
                new GmsBarcodeScannerOptions.Builder()
                        .build();

        this.gmsScanner = GmsBarcodeScanning.getClient(activity, options);

        this.sensorManager = (SensorManager) activity.getSystemService(AppCompatActivity.SENSOR_SERVICE);
        // The sensor is null when the device has no sensor service or no light sensor, and the
        // auto-flash path then goes straight to the GMS scanner.
        this.lightSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
    }

    /** Karanlıkta ML Kit'e geçiş yapmadan doğrudan GMS ile tarar. */
    public void start() {
        startInternal(false);
    }

    /** Işık düşükse ML Kit'e *geçiş yapmayı* dener (fener orada yönetilir). */
    public void startWithAutoFlashFallback() {
        startInternal(true);
    }

    /** Otomatik flaş geçişini açar veya kapatır. */
    public void setAutoFlashFallbackEnabled(boolean enabled) {
        this.autoFlashFallbackEnabled = enabled;
    }

    private void startInternal(boolean allowAutoFlash) {
        // A new callback is made for each start, so a back press during the light window or during
        // the scan marks the scan as cancelled. stop() then reports it once.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                wasCancelled = true;
                stop();
            }
        };
        // The activity is passed as lifecycle owner, so the dispatcher drops this callback by
        // itself when the activity is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(activity, backCallback);

        // GMS sağlık kontrolü
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        // Without Play services, no scanner is launched. The listener gets onScanFailed with the
        // result code and the back callback is removed.
        if (result != ConnectionResult.SUCCESS) {
            Toast.makeText(activity, "Google Play Hizmetleri gerekli", Toast.LENGTH_LONG).show();
            listener.onScanFailed(new IllegalStateException("GMS (Google API) geçersiz: " + result));
            cleanUp();
            return;
        }

        // Auto-flash isteniyorsa ışık sensörünü hızlıca okuyup kararı ver
        if (allowAutoFlash && autoFlashFallbackEnabled) {
            if (lightSensor == null || sensorManager == null) {
                // Sensörsüz cihazlar: düz GMS ile devam
                launchGmsScanner();
                return;
            }
            final SensorEventListener lightListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() != Sensor.TYPE_LIGHT) return;
                    float lux = event.values[0];
                    // Exponential average with weight 0.2 on the newest value, for example a
                    // previous 10 lux and a new 0 lux give 0.2*0 + 0.8*10 = 8 lux.
                    luxEma = (luxEma == null) ? lux : (EMA_ALPHA * lux + (1 - EMA_ALPHA) * luxEma);
                }
                @Override public void onAccuracyChanged(Sensor sensor, int i) {}
            };
            // The average is reset before registering, so a value left from an earlier start
            // cannot decide this scan.
            luxEma = null;
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_GAME);

            // Kısa bir pencere boyunca örnek topla, sonra kararı ver
            final OnBackPressedCallback cb = backCallback;
            // After 200 ms the listener is removed before the decision is made. A disabled
            // callback means stop() ran during the window, so nothing is launched. If no sample
            // came in, luxEma stays null and the plain GMS scanner is used.
            main.postDelayed(() -> {
                try { sensorManager.unregisterListener(lightListener); } catch (Exception ignore) {}
                if (!cb.isEnabled()) return;
                if (luxEma != null && luxEma <= LUX_DARK_THRESHOLD) {
                    launchMlkitAutoFlash();
                } else {
                    launchGmsScanner();
                }
            }, 200);
            return;
        }

        // Normal akış (fallback yok ya da allow=false)
        launchGmsScanner();
    }

    private void launchGmsScanner() {
        // The callback is captured at launch, so the failure listener can tell whether a back
        // press disabled it while the scanner was showing.
        final OnBackPressedCallback cb = backCallback;
        gmsScanner.startScan()
                .addOnSuccessListener(barcode -> {
                    // The back callback is removed before the listener runs, so a callback that
                    // starts a new scan gets a fresh one.
                    cleanUp();
                    if (barcode != null && barcode.getRawValue() != null) {
                        listener.onBarcodeScanned(barcode.getRawValue());
                    } else {
                        // A success without a barcode or without a raw value is reported as a
                        // cancel, not as a failure.
                        listener.onScanCancelled();
                    }
                })
                .addOnFailureListener(e -> {
                    cleanUp();
                    // A failure counts as a cancel when this class cancelled, when the captured
                    // callback was disabled, or when the exception message contains "canceled" in
                    // any letter case. Any other failure is logged and passed on.
                    if (wasCancelled || (cb != null && !cb.isEnabled()) || (e.getMessage() != null && e.getMessage().toLowerCase().contains("canceled"))) {
                        listener.onScanCancelled();
                    } else {
                        Log.e(TAG, "GMS Barkod Tarama başarısız.", e);
                        listener.onScanFailed(e);
                    }
                });
    }

    /**
     * Hands the rest of the scan to an ML Kit scanner whose callbacks forward to the same listener
     * unchanged. This instance only removes its own back callback afterwards, since the ML Kit
     * scanner registers its own.
     */
    private void launchMlkitAutoFlash() {
        // Fener yönetimi olan ML Kit tarayıcısına geçiş yapılır.
        BarcodeScannerMLKit mlkit = new BarcodeScannerMLKit(activity, new BarcodeScannerMLKit.BarcodeResultListener() {
            @Override public void onBarcodeScanned(String value) { listener.onBarcodeScanned(value); }
            @Override public void onScanCancelled() { listener.onScanCancelled(); }
            @Override public void onScanFailed(Exception e) { listener.onScanFailed(e); }
        });
        mlkit.start();
        cleanUp();
    }

    public void cancel() {
        wasCancelled = true;
        stop();
    }

    /**
     * wasCancelled is read before cleanUp() clears it. The callback is then disabled so that a
     * pending light-window task sees it and launches nothing.
     */
    private void stop() {
        boolean cancelled = wasCancelled;
        cleanUp();
        if (backCallback != null) backCallback.setEnabled(false);
        if (cancelled) listener.onScanCancelled();
    }

    private void cleanUp() {
        // The callback is removed only while enabled, so after stop() has disabled it this line
        // leaves it registered and disabled.
        if (backCallback != null && backCallback.isEnabled()) backCallback.remove();
        wasCancelled = false;
    }

    public interface BarcodeScannerGmsListener {
        void onBarcodeScanned(String value);
        void onScanCancelled();
        void onScanFailed(Exception e);
    }
}
