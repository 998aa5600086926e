// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// the marker annotation BarcodeScannerMLKit puts on its analyzer.
package androidx.camera.core;

public @interface ExperimentalGetImage {
}
