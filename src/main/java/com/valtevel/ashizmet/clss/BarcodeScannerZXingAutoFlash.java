/*
 * Capture screen for ZXing scans that switches the torch from the ambient light sensor. The sensor
 * listener is registered in onResume and removed in onPause and onDestroy. Each reading is
 * smoothed into an exponential average, and decideTorch applies separate on and off thresholds, a
 * minimum time between decisions and minimum on and off durations, so the torch does not flicker.
 * Torch calls are posted to the main thread.
 */
package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class BarcodeScannerZXingAutoFlash extends CaptureActivity implements SensorEventListener {

    private DecoratedBarcodeView barcodeView;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private final Handler main = new Handler(Looper.getMainLooper());

    private boolean torchOn = false;
    private long lastDecisionTime = 0;

    // Eşikler (sıçramayı engellemek için)
    private static final float LUX_ON_THRESHOLD = 5f;    // karanlık
    private static final float LUX_OFF_THRESHOLD = 30f;  // parlak
    private static final long DECISION_MIN_INTERVAL_MS = 400; // kararlar arası min süre

    // Fener sıçramasın: min açık/kapalı süreleri
    private static final long TORCH_MIN_ON_MS = 1200;
    private static final long TORCH_MIN_OFF_MS = 1200;

    // Son geçişlerin zamanı
    private long lastTorchOnTime = 0;
    private long lastTorchOffTime = 0;

    // EMA filtresi
    private static final float EMA_ALPHA = 0.15f;
    private Float luxEma = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CaptureActivity'de barcodeView id'si genelde R.id.zxing_barcode_scanner
        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        // If the usual view id is not found, the parent of the scan surface is used when it is a
        // DecoratedBarcodeView. When neither is found, barcodeView stays null and no torch control
        // happens.
        if (barcodeView == null) {
            // Bulunamazsa tarama yüzeyinin üst görünümü denenir:
            View surface = findViewById(R.id.zxing_barcode_surface);
            if (surface != null && surface.getParent() instanceof DecoratedBarcodeView) {
                barcodeView = (DecoratedBarcodeView) surface.getParent();
            }
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a light sensor nothing is registered, and the scan runs without automatic torch.
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT || barcodeView == null) return;

        float lux = event.values[0];
        // Weight 0.15 on the newest reading, for example a previous 20 lux and a new 0 lux give
        // 0.15*0 + 0.85*20 = 17 lux.
        luxEma = (luxEma == null) ? lux : (EMA_ALPHA * lux + (1 - EMA_ALPHA) * luxEma);

        // Karar sadece EMA üzerinden
        decideTorch(luxEma);
    }

    /**
     * Readings less than 400 ms after the last decision are dropped. Otherwise, while the torch is
     * on, the on-time since lastTorchOnTime must be at least 1200 ms, and while it is off the same
     * holds for lastTorchOffTime. With both times still at 0, the first reading passes.
     */
    private void decideTorch(float lux) {
        long now = System.currentTimeMillis();
        if (now - lastDecisionTime < DECISION_MIN_INTERVAL_MS) return;

        boolean canTurnOn = !torchOn || (now - lastTorchOnTime) >= TORCH_MIN_ON_MS;     // kapalıysa serbest; açıksa minimum açık süre geçmiş olsun
        boolean canTurnOff = torchOn || (now - lastTorchOffTime) >= TORCH_MIN_OFF_MS;   // açıksa serbest; kapalıysa minimum kapalı süre geçmiş olsun

        if (!canTurnOn || !canTurnOff) return;

        if (!torchOn && lux < LUX_ON_THRESHOLD) {
            setTorch(true);
        } else if (torchOn && lux > LUX_OFF_THRESHOLD) {
            setTorch(false);
        }
        // The decision time is updated even when the torch did not change, so readings are judged
        // at most every 400 ms.
        lastDecisionTime = now;
    }

    private void setTorch(boolean on) {
        if (barcodeView == null) return;
        // Fener ana iş parçacığında değiştirilir
        if (on) {
            main.post(() -> barcodeView.setTorchOn());
            // The state and time are recorded at once, not when the posted call runs, so the next
            // decision already sees the new state.
            torchOn = true;
            lastTorchOnTime = System.currentTimeMillis();
        } else {
            main.post(() -> barcodeView.setTorchOff());
            torchOn = false;
            lastTorchOffTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
