// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the member BarcodeScannerMLKit uses.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
