package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Shrinks a proof photo off the main thread and hands the smaller copy to the screen for upload.
 * execute(source path, target path): the photo is scaled down until its longer side is at most
 * MAX_SIDE pixels and written to the target as a JPEG; the target path then goes to
 * uploadProof. When the photo cannot be read or written, nothing is uploaded.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    /**
     * A screen that uploads the compressed proof.
     */
    public interface ProofUploader {
        void uploadProof(String filePath);
    }

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 70;

    /**
     * Held weakly, so a task still running does not keep a closed screen in memory.
     */
    private final WeakReference<ProofUploader> uploader;

    public ImageCompressTask(ProofUploader uploader) {
        this.uploader = new WeakReference<>(uploader);
    }

    @Override
    protected String doInBackground(String... paths) {
        // Needs two paths: paths[0] is the photo to read and paths[1] is the JPEG to write.
        String source = paths[0];
        String target = paths[1];

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        // The first pass reads only the size. No size means the file is unreadable or not an
        // image, and nothing is uploaded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // power-of-two sampling first, then an exact scale to the limit
        int sampleSize = 1;
        // Example: for a 4000x3000 photo, 4000/2 = 2000 >= 1280 gives 2, and 4000/4 = 1000 stops
        // the loop. The photo decodes at about 2000x1500, then scales by 0.64 to 1280x960.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return null;
        }
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longerSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the same bitmap, and recycling it would destroy the
            // result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // Creates or overwrites the target file.
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after compress on success and on failure alike; the bitmap is not used
            // afterwards.
            bitmap.recycle();
        }
    }

    @Override
    protected void onPostExecute(String compressedPath) {
        ProofUploader screen = uploader.get();
        // a screen that has gone away uploads nothing
        if (screen == null || (screen instanceof Fragment && !((Fragment) screen).isAdded())) {
            return;
        }
        if (compressedPath == null) {
            CommonMethods.showToast("Could not prepare the photo. Please try again.");
            return;
        }
        screen.uploadProof(compressedPath);
    }
}
