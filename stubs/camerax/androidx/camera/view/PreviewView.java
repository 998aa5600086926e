// Stand-in for the CameraX API (no registry here serves androidx.camera; a camera is a device):
// the preview view that layout ml_kit_scanner inflates, an empty FrameLayout here.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No camera, so no surface to give.
    public Preview.SurfaceProvider getSurfaceProvider() {
        return null;
    }
}
