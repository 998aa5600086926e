// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// the common type of Preview and ImageAnalysis that ProcessCameraProvider.bindToLifecycle takes.
package androidx.camera.core;

public abstract class UseCase {
}
