/*
 * Lays a full-screen CameraX preview over the activity's content view, binds preview and frame
 * analysis to the back camera, and scans each frame with ML Kit until one barcode with a raw value
 * is found. Each frame is handled on a single worker thread: its brightness is estimated from the
 * Y plane, smoothed, and used to switch the torch on when dark, and then the frame goes to the
 * barcode detector. A result, the close button, the back key or cancel() all end in stop(), which
 * unbinds the camera, removes the overlay, shuts the executor down and closes the detector.
 * Pressing the flash button turns automatic torch control off for the rest of the session.
 */
package com.valtevel.ashizmet.clss;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valtevel.ashizmet.R;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScannerMLKit {
    private final AppCompatActivity activity;
    private final BarcodeResultListener listener;
    /**
     * All frame analysis runs on this one thread, so frames are analyzed one at a time.
     */
    private final ExecutorService executor;
    private final BarcodeScanner barcodeScanner;

    private View scannerView;
    private PreviewView previewView;
    /**
     * Volatile because the analysis thread reads it while the flash button writes it on the main
     * thread.
     */
    private volatile boolean autoFlashEnabled = true;  // Otomatik flaş (görüntü parlaklığına göre)
    private volatile boolean torchOn = false;          // Fenerin son durumu
    private volatile long lastTorchDecisionTime = 0;
    private volatile long lastTorchOnTime = 0;
    private volatile long lastTorchOffTime = 0;
    /**
     * Set to 8 by each torch change. The next 8 analyzed frames still update the average but make
     * no torch decision.
     */
    private int framesToSkip = 0;
    private Double lumaEma = null;

    // Parametreleri ihtiyaç göre küçük ayarla.
    private static final double LUMA_EMA_ALPHA = 0.12;
    /**
     * On the 0–255 luma scale, an average under 25 switches the torch on.
     */
    private static final double LUMA_ON_THRESHOLD = 25.0;  // düşük => karanlık
    private static final double LUMA_OFF_THRESHOLD = 70.0; // yüksek => parlak
    private static final int SKIP_FRAMES_AFTER_TOGGLE = 8;
    private static final long TORCH_DECISION_MIN_INTERVAL_MS = 400;
    private static final long TORCH_MIN_ON_MS = 1200;
    private static final long TORCH_MIN_OFF_MS = 1200;

    private Camera camera;
    private ProcessCameraProvider cameraProvider;
    private boolean wasCancelled = false;
    private OnBackPressedCallback backCallback;
    private ImageButton btnFlashToggle;
    private ImageButton btnClose;

    public BarcodeScannerMLKit(AppCompatActivity activity, BarcodeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.executor = Executors.newSingleThreadExecutor();
        this.barcodeScanner = BarcodeScanning.getClient();
    }

    public void start() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent and attached to the content view further down, with
        // match-parent size.
        scannerView = inflater.inflate(R.layout.ml_kit_scanner, null);

        // GÖRÜNÜM ELEMENTLERİ
        previewView = scannerView.findViewById(R.id.previewView);
        btnFlashToggle = scannerView.findViewById(R.id.btn_flash_toggle);
        btnClose = scannerView.findViewById(R.id.btn_close);

        // SafeArea için kontrol butonlarını konumlandır.
        ViewCompat.setOnApplyWindowInsetsListener(scannerView, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            int left = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left;
            int right = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right;

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) btnFlashToggle.getLayoutParams();
            flp.topMargin = top + dp(16);
            flp.leftMargin = left + dp(16);
            btnFlashToggle.setLayoutParams(flp);

            FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
            clp.topMargin = top + dp(16);
            clp.rightMargin = right + dp(16);
            btnClose.setLayoutParams(clp);

            return insets;
        });

        // ÜST İÇERİĞE EKLE
        ViewGroup parentLayout = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        parentLayout.addView(scannerView, layoutParams);

        btnFlashToggle.bringToFront();
        btnClose.bringToFront();
        scannerView.bringToFront();
        scannerView.requestLayout();
        scannerView.invalidate();

        // MANUEL FLAŞ (auto'yu dondurur)
        btnFlashToggle.setOnClickListener(v -> {
            if (camera == null) return;
            synchronized (this) {
                autoFlashEnabled = false;
                setTorch(!torchOn);
            }
            btnFlashToggle.setImageResource(torchOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
        });

        // KAPAT
        btnClose.setOnClickListener(v -> {
            wasCancelled = true;
            stop();
        });

        // Back goes through cancel(), so the listener gets onScanCancelled instead of a silent
        // close.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancel();
            }
        };
        activity.getOnBackPressedDispatcher().addCallback(activity, backCallback);

        // ML Kit (CameraX) BAŞLAT
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        cameraProviderFuture.addListener(() -> {
            // If stop() ran before the camera provider was ready, the overlay is gone and nothing
            // is bound.
            if (scannerView == null) return;
            try {
                cameraProvider = cameraProviderFuture.get();
                // Only the newest frame is kept, so frames that arrive while the analyzer is busy
                // are dropped instead of queued.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                imageAnalysis.setAnalyzer(executor, this::analyzeImage);

                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // Any use cases bound earlier in this process are unbound first, so only this
                // preview and analysis hold the camera.
                cameraProvider.unbindAll();
                camera = cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis);

                // Flaş butonunun görünürlüğü
                if (camera != null) {
                    boolean hasFlashUnit = camera.getCameraInfo().hasFlashUnit();
                    btnFlashToggle.setVisibility(hasFlashUnit ? View.VISIBLE : View.GONE);
                    if (hasFlashUnit) {
                        // Torch değişince ikon güncelle
                        camera.getCameraInfo().getTorchState().observe(activity, state -> {
                            torchOn = state == TorchState.ON;
                            btnFlashToggle.setImageResource(torchOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                        });
                    }
                }

            } catch (Exception e) {
                Log.e("MLKitScanner", "Camera binding failed", e);
                listener.onScanFailed(e);
            }
        }, ContextCompat.getMainExecutor(activity));

        btnFlashToggle.bringToFront();
        btnClose.bringToFront();
    }

    /**
     * True from start() until stop() removes the overlay.
     */
    public boolean isRunning() {
        return scannerView != null;
    }

    public void cancel() {
        wasCancelled = true;
        stop();
    }

    /**
     * A second call skips the view and executor steps, because the view is already null and the
     * executor is already shut down. The finally block clears the cancel flag even if a step
     * throws.
     */
    public void stop() {
        try {
            if (cameraProvider != null) cameraProvider.unbindAll();
            if (scannerView != null) {
                ViewGroup parent = activity.findViewById(android.R.id.content);
                parent.removeView(scannerView);
                scannerView = null;
            }
            // The isShutdown guard ensures the detector is closed only once, together with the
            // executor shutdown.
            if (!executor.isShutdown()) {
                executor.shutdownNow();
                barcodeScanner.close();
            }
            if (backCallback != null && backCallback.isEnabled()) backCallback.remove();
            // onScanCancelled is sent only for close, back or cancel(). A stop after a found
            // barcode sends nothing more.
            if (wasCancelled) listener.onScanCancelled();
        } finally {
            wasCancelled = false;
        }
    }

    /**
     * Converts dp to pixels by truncation, for example 16 dp at density 2.625 is 42 px.
     */
    private int dp(int value) {
        return (int) (activity.getResources().getDisplayMetrics().density * value);
    }

    private void setTorch(boolean on) {
        // Without a camera or flash unit this does nothing, so the timers and skip counter stay
        // unchanged.
        if (camera == null || !camera.getCameraInfo().hasFlashUnit()) return;
        camera.getCameraControl().enableTorch(on);
        torchOn = on;
        long now = System.currentTimeMillis();
        if (on) lastTorchOnTime = now; else lastTorchOffTime = now;
        // Every switch restarts the frame skip and the decision interval, whether the button or
        // the analyzer called it.
        framesToSkip = SKIP_FRAMES_AFTER_TOGGLE;
        lastTorchDecisionTime = now;
    }

    /**
     * Averages every step-th byte of the first plane, with step chosen to give about 20,000
     * samples. For example, a 307,200-byte plane gives step 15 and 20,480 samples. The result is
     * null when there is no plane or no data.
     */
    private Double estimateLuma(ImageProxy image) {
        // Hızlı / ucuz Y-planı örneklemesi
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        if (planes.length == 0) return null;
        ByteBuffer y = planes[0].getBuffer();
        y.rewind();
        int yBytes = y.remaining();
        if (yBytes == 0) return null;

        // ~20k örnek (görüntü boyutuna göre dinamik adım)
        int step = Math.max(1, yBytes / 20000);
        long sum = 0;
        int count = 0;
        for (int i = 0; i < yBytes; i += step) {
            // Bytes are signed in Java, so the mask maps them to 0–255.
            sum += (y.get(i) & 0xFF);
            count++;
        }
        if (count == 0) return null;
        return (double) sum / count;
    }

    @androidx.camera.core.ExperimentalGetImage
    private void analyzeImage(ImageProxy imageProxy) {
        try {
            if (autoFlashEnabled) {
                Double luma = estimateLuma(imageProxy);
                if (luma != null) {
                    // The average is updated on every frame, including frames during the skip
                    // window.
                    lumaEma = (lumaEma == null) ? luma : (LUMA_EMA_ALPHA * luma + (1 - LUMA_EMA_ALPHA) * lumaEma);

                    if (framesToSkip > 0) {
                        framesToSkip--;
                    } else {
                        long now = System.currentTimeMillis();
                        // A switch-on needs 400 ms since the last torch change and, while the
                        // torch is on, 1200 ms since it was switched on. While it is off,
                        // switching it on also needs 1200 ms since it was switched off. With the
                        // timers still at 0, the first check passes.
                        boolean canDecide = (now - lastTorchDecisionTime) >= TORCH_DECISION_MIN_INTERVAL_MS;
                        boolean canTurnOn = !torchOn || (now - lastTorchOnTime) >= TORCH_MIN_ON_MS;
                        boolean canTurnOff = torchOn || (now - lastTorchOffTime) >= TORCH_MIN_OFF_MS;

                        if (canDecide && canTurnOn && canTurnOff) {
                            // Inside the lock, autoFlashEnabled and torchOn are checked again,
                            // because the button may have changed them since the gates above were
                            // read. This path only switches the torch on.
                            synchronized (this) {
                                if (autoFlashEnabled && !torchOn && lumaEma < LUMA_ON_THRESHOLD) {
                                    setTorch(true);
                                }
                            }
                        }
                    }
                }
            }

            // ML Kit işleme
            if (imageProxy.getImage() == null) {
                imageProxy.close();
                return;
            }

            InputImage image = InputImage.fromMediaImage(
                    imageProxy.getImage(),
                    imageProxy.getImageInfo().getRotationDegrees()
            );

            // Detection is asynchronous, so the frame is closed in the complete listener, which
            // keeps its image valid until detection ends.
            barcodeScanner.process(image)
                    .addOnSuccessListener(barcodes -> {
                        // Only the first barcode in the list is used, and only when it has a raw
                        // value.
                        if (barcodes == null || barcodes.isEmpty()) return;
                        Barcode barcode = barcodes.get(0);
                        if (barcode == null) return;
                        String value = barcode.getRawValue();
                        if (value != null) {
                            listener.onBarcodeScanned(value);
                            stop();
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e("MLKitScanner", "Barcode process failed", e);
                        // A failed frame is reported, but scanning continues with the next frame.
                        listener.onScanFailed(e);
                    })
                    .addOnCompleteListener(task -> imageProxy.close());

        } catch (Exception e) {
            // The frame is closed before reporting, so an error in the torch or detection setup
            // does not stall analysis.
            try { imageProxy.close(); } catch (Exception ignore) {}
            Log.e("MLKitScanner", "analyzeImage error", e);
            listener.onScanFailed(e);
        }
    }

    public interface BarcodeResultListener {
        void onBarcodeScanned(String value);
        void onScanCancelled();
        void onScanFailed(Exception e);
    }
}
