// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the members BarcodeScannerMLKit uses.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
