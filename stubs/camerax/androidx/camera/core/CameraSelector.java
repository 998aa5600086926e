// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the members BarcodeScannerMLKit uses.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
