/*
 * Gets a picture through another app and hands back a processed JPEG copy. onCreate reads the
 * options and starts either the camera app, which writes into captureFile through a FileProvider
 * Uri, or the gallery picker. onActivityResult turns the reply into a source Uri, and deliverImage
 * decodes it, crops and scales it, writes the result to the cache folder and finishes with it.
 * captureFile survives recreation through onSaveInstanceState, so the camera reply can still be
 * found. Each failure path ends in setResultCancelled; the static helpers let callers offer the
 * camera or gallery choice and empty the cache folder afterwards.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera app or picks one from the gallery, and hands back a JPEG copy
 * in the app's cache as the Uri extra "path". Extras: "image_picker_option" (0 camera, 1
 * gallery), "lock_aspect_ratio" with "aspect_ratio_x" / "aspect_ratio_Y" (the picture is cut to
 * that ratio around its centre), "set_bitmap_max_width_height" with "max_width" / "max_height"
 * (a larger picture is scaled down to fit), "image_capture_from_front_camera" and
 * "compression_quality" (JPEG quality, 80 when not given).
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * The user's choice in the picker options dialog.
     */
    public interface ImagePickerListener {
        void onCameraSelected();

        void onGallerySelected();
    }

    /**
     * Also the values of the image_picker_option extra: 0 opens the camera, and any other value,
     * including a missing extra, opens the gallery.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;
    /**
     * Subfolder of the app's cache dir that holds both the camera's raw captures and the delivered
     * copies; clearCache empties it.
     */
    private static final String CACHE_FOLDER = "camera";
    private static final String KEY_CAPTURE_FILE = "capture_file";

    private boolean lockAspectRatio;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean setBitmapMaxWidthHeight;
    private int maxWidth;
    private int maxHeight;
    private int compressionQuality;
    /**
     * Where the camera app is told to write; null for a gallery pick.
     */
    private File captureFile;

    /**
     * Asks whether to take a picture or choose one from the gallery.
     */
    public static void showImagePickerOptions(Context context, ImagePickerListener listener) {
        String[] options = {context.getString(R.string.txt_take_picture), context.getString(R.string.txt_choose_from_gallery)};
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.title_set_profile_image))
                .setItems(options, (dialog, which) -> {
                    // Index 0 is the camera entry; any other index goes to the gallery.
                    if (which == 0) {
                        listener.onCameraSelected();
                    } else {
                        listener.onGallerySelected();
                    }
                })
                .show();
    }

    /**
     * Deletes the pictures taken or picked earlier from the cache.
     */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder does not exist yet, and then nothing is deleted;
        // the result of each delete is ignored.
        File[] files = new File(context.getCacheDir(), CACHE_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults: no crop, a 1:1 ratio when cropping, a 1000 x 1000 px bound when scaling, and
        // quality 80.
        lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
        aspectRatioX = intent.getIntExtra("aspect_ratio_x", 1);
        aspectRatioY = intent.getIntExtra("aspect_ratio_Y", 1);
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        maxWidth = intent.getIntExtra("max_width", 1000);
        maxHeight = intent.getIntExtra("max_height", 1000);
        compressionQuality = intent.getIntExtra("compression_quality", 80);
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: the picture goes to the file chosen before.
            String path = savedInstanceState.getString(KEY_CAPTURE_FILE);
            captureFile = path == null ? null : new File(path);
            // Returning here keeps a recreated screen from launching the camera or gallery a
            // second time.
            return;
        }
        if (intent.getIntExtra("image_picker_option", -1) == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage(intent.getBooleanExtra("image_capture_from_front_camera", false));
        } else {
            chooseImageFromGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString(KEY_CAPTURE_FILE, captureFile.getAbsolutePath());
        }
    }

    private void takeCameraImage(boolean frontCamera) {
        // A new timestamped name for each capture, so an older file is not overwritten.
        captureFile = new File(cacheFolder(this), "capture_" + System.currentTimeMillis() + ".jpg");
        // The authority must belong to a FileProvider the app declares with this cache folder
        // among its paths, or getUriForFile throws IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app access to the content Uri; without the write grant it could not
        // save the picture there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (frontCamera) {
            // Understood by the common camera apps; others open their default camera.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        startForImage(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void chooseImageFromGallery() {
        startForImage(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE);
    }

    /**
     * When no app handles the intent, the user gets a toast and the caller gets a cancel.
     */
    private void startForImage(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CommonMethods.showToast(getString(R.string.common_no_app_found));
            setResultCancelled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            setResultCancelled();
            return;
        }
        Uri source = null;
        // When EXTRA_OUTPUT is set, the camera reply usually carries no data, so the file chosen
        // earlier is read; the gallery reply carries the picked item's Uri.
        if (requestCode == REQUEST_IMAGE_CAPTURE && captureFile != null) {
            source = Uri.fromFile(captureFile);
        } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null) {
            source = data.getData();
        }
        if (source == null) {
            setResultCancelled();
            return;
        }
        deliverImage(source);
    }

    /**
     * Reads the picture, cuts and scales it as asked, writes it as a JPEG in the cache and returns
     * its Uri.
     */
    private void deliverImage(Uri source) {
        Bitmap bitmap = null;
        // Decodes the full-size image; any read or decode error leaves bitmap null, which cancels
        // below.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            CommonMethods.showToast(getString(R.string.msg_image_not_loaded));
            setResultCancelled();
            return;
        }
        // Cropping comes before scaling, so the size bound applies to the cropped picture; ratio
        // or size values of zero or below turn that step off.
        if (lockAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            bitmap = cropToRatio(bitmap, aspectRatioX, aspectRatioY);
        }
        if (setBitmapMaxWidthHeight && maxWidth > 0 && maxHeight > 0) {
            bitmap = scaleToFit(bitmap, maxWidth, maxHeight);
        }
        // A new file name for each result; the file stays in the cache until clearCache runs.
        File result = new File(cacheFolder(this), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(result)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, out);
        } catch (Exception e) {
            e.printStackTrace();
            CommonMethods.showToast(getString(R.string.msg_image_not_loaded));
            setResultCancelled();
            return;
        }
        // The raw capture is removed only after the copy has been written.
        if (captureFile != null) {
            captureFile.delete();
        }
        Intent intent = new Intent();
        // A file Uri pointing at the copy in the cache.
        intent.putExtra("path", Uri.fromFile(result));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the largest centred area with the ratio ratioX:ratioY. It first tries the full width,
     * and if the height that needs is more than the picture has, it uses the full height instead.
     * For 4000 x 3000 at 1:1 the needed height 4000 exceeds 3000, so the area is 3000 x 3000
     * starting at x 500, y 0. The long products keep width times ratio from overflowing int.
     */
    private static Bitmap cropToRatio(Bitmap bitmap, int ratioX, int ratioY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = width;
        int targetHeight = (int) ((long) width * ratioY / ratioX);
        if (targetHeight > height) {
            targetHeight = height;
            targetWidth = (int) ((long) height * ratioX / ratioY);
        }
        if (targetWidth == width && targetHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - targetWidth) / 2, (height - targetHeight) / 2, targetWidth, targetHeight);
    }

    /**
     * Uses the smaller of the two ratios so both sides fit, and never enlarges. For 1200 x 800
     * within 1000 x 1000 the scale is min(0.833, 1.25) = 0.833, giving 1000 x 667; a 900 x 600
     * picture has a scale above 1 and comes back as it is. Math.max keeps each side at least 1 px.
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static File cacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void setResultCancelled() {
        // Sends an empty Intent with RESULT_CANCELED, then closes the screen.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
