/*
 * Read-only description of a scan result: its text, geometry, format code and rotation.
 */
package app.scan;

import android.graphics.Point;
import android.graphics.Rect;

public interface ScanResult {
    public String getText();

    public Point[] getResultPoints();

    public int getFormat();

    public Rect getBounds();

    public int getRotation();
}
