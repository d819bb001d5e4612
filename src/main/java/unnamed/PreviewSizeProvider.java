package unnamed;

import android.graphics.Point;

/**
 * Gives the preview resolution the camera was configured with.
 */
public interface PreviewSizeProvider {
    Point getPreviewSize();
}
