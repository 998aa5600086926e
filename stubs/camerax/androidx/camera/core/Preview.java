// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the members BarcodeScannerMLKit uses.
package androidx.camera.core;

public final class Preview extends UseCase {
    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
