// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// only the members BarcodeScannerMLKit uses.
package androidx.camera.core;

import android.media.Image;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    Image getImage();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
