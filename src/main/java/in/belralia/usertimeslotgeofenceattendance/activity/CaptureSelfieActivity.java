/*
 * Shows a live camera preview and returns one frame, chosen by the user, to the caller as
 * compressed JPEG bytes. A main-thread Handler redraws the preview from CameraDevice.captureFrame
 * on a fixed interval. onResume starts this loop and onPause stops it, so it only runs while the
 * screen is in front. The lens in lensFacing is shared by the preview and the capture. Camera
 * permission is asked for at creation and again on capture if it is still missing. A denial ends
 * the screen with RESULT_CANCELED.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.scan.CameraDevice;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.ByteArrayOutputStream;

/**
 * Shows the camera and returns one captured frame as JPEG bytes in the result extra
 * "ImageInBytes". Extras: "CameraLensType" (0 front, 1 back; front when not given) and
 * "AllowToFlipCamera" (shows the button that switches the lens). Without camera permission or a
 * frame nothing is returned.
 */
public class CaptureSelfieActivity extends AppCompatActivity {
    /**
     * At 500 ms the preview shows two frames per second. A capture does not wait for a tick.
     */
    private static final long PREVIEW_INTERVAL_MILLIS = 500L;

    private ImageView previewImage;
    /**
     * Both refreshPreview and capture read this lens, so after a flip the next preview tick and
     * any capture use the new side.
     */
    private int lensFacing = CameraDevice.LENS_FACING_FRONT;
    private final Handler previewHandler = new Handler(Looper.getMainLooper());
    private final Runnable previewTick = this::refreshPreview;
    /**
     * Set only while a tick chain is scheduled. startPreview checks it so that resuming twice
     * never posts a second, parallel chain.
     */
    private boolean previewRunning = false;

    private final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_selfie);
        Bundle extras = getIntent().getExtras();
        boolean allowFlip = false;
        if (extras != null) {
            // The value is passed to CameraDevice as given. Values other than the two lens
            // constants are not checked here.
            lensFacing = extras.getInt("CameraLensType", CameraDevice.LENS_FACING_FRONT);
            allowFlip = extras.getBoolean("AllowToFlipCamera", false);
        }
        previewImage = findViewById(R.id.iv_selfie_preview);
        View flipButton = findViewById(R.id.btn_flip_camera);
        flipButton.setVisibility(allowFlip ? View.VISIBLE : View.GONE);
        // Only this field changes. The preview switches on its next tick, up to 500 ms later.
        flipButton.setOnClickListener(v -> lensFacing = lensFacing == CameraDevice.LENS_FACING_FRONT
                ? CameraDevice.LENS_FACING_BACK : CameraDevice.LENS_FACING_FRONT);
        findViewById(R.id.btn_capture_selfie).setOnClickListener(v -> capture());
        findViewById(R.id.btn_cancel_selfie).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // If permission is already granted, onResume starts the preview. Otherwise the grant
        // callback does.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * A null answer from the launcher counts as a denial, as does false.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            startPreview();
        } else {
            CommonMethods.showToast(getString(R.string.camera_permission_denied));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startPreview() {
        // The permission check lets onResume, which also runs while the request dialog returns,
        // start the loop only once access is granted.
        if (!previewRunning && hasCameraPermission()) {
            previewRunning = true;
            previewHandler.post(previewTick);
        }
    }

    private void stopPreview() {
        previewRunning = false;
        previewHandler.removeCallbacks(previewTick);
    }

    private void refreshPreview() {
        // When no frame is available, the last image stays on screen.
        Bitmap frame = CameraDevice.captureFrame(lensFacing);
        if (frame != null) {
            previewImage.setImageBitmap(frame);
        }
        // A tick that is already running when stopPreview clears the flag does not post again, so
        // the chain ends.
        if (previewRunning) {
            previewHandler.postDelayed(previewTick, PREVIEW_INTERVAL_MILLIS);
        }
    }

    private void capture() {
        // A grant here only starts the preview, so the user must press capture again.
        if (!hasCameraPermission()) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            return;
        }
        Bitmap frame = CameraDevice.captureFrame(lensFacing);
        if (frame == null) {
            CommonMethods.showToast(getString(R.string.camera_image_not_available));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG travels in the result Intent, so its size follows the frame size and the
        // compression quality.
        frame.compress(Bitmap.CompressFormat.JPEG, AppConstants.IMAGE_COMPRESSION_QUALITY, out);
        Intent data = new Intent();
        data.putExtra("ImageInBytes", out.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }
}
