// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the constant BarcodeScannerMLKit uses.
package androidx.camera.core;

public final class TorchState {
    public static final int ON = 1;

    private TorchState() {
    }
}
