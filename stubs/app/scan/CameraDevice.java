// Stand-in for the phone's camera and the QR and face readers working on its frames (a device): the frame is the image file named by the setting "stub.camera.frame", a QR code held to the camera is the text of "stub.scan.qr" and a recognised face is the person key of "stub.face.match"; a code or a face is seen once, and nothing is seen while its setting is unset.
package app.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

public final class CameraDevice {
    /** The format code the reader gives a QR code. */
    public static final int FORMAT_QR_CODE = 256;
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private CameraDevice() {
    }

    /** The frame the camera with this lens shows now; null when it shows nothing. */
    public static Bitmap captureFrame(int lensFacing) {
        String path = System.getProperty("stub.camera.frame");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** The QR code held to the camera, read once; null while none is shown. */
    public static ScanResult scanQrCode() {
        String text = take("stub.scan.qr");
        if (text == null) {
            return null;
        }
        return new ScanResult() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public Point[] getResultPoints() {
                return new Point[0];
            }

            @Override
            public int getFormat() {
                return FORMAT_QR_CODE;
            }

            @Override
            public Rect getBounds() {
                return new Rect();
            }

            @Override
            public int getRotation() {
                return 0;
            }
        };
    }

    /** The key of the enrolled person whose face is in front of the camera, seen once; null while none is recognised. */
    public static String recognizeFace() {
        return take("stub.face.match");
    }

    private static synchronized String take(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            System.clearProperty(key);
        }
        return value;
    }
}
