/*
 * Runs a polling loop on the main thread. onResume starts it only when the camera permission is
 * already granted, and onPause stops it. Each tick grabs a back-camera frame for the preview and
 * asks for a QR result. Only text that differs from the previous tick's is handled: it is parsed
 * as a JSON string map, checked against the stored company code and network state, then read once
 * from the employees tree under company code and person key. A found person becomes a row at the
 * top of the list that the adapter shares with this fragment.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.QrDetailsAdapter;
import app.scan.CameraDevice;
import app.scan.ScanResult;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.QRCodeDetailsModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps scanning QR codes and lists, newest first, the employee each code of this company belongs
 * to (name, designation, mobile number and branch). The host asks for the camera permission before
 * opening it.
 */
public class BarcodeScannerFragment extends Fragment {
    /**
     * Delay between the end of one tick and the start of the next, so the real period is one
     * second plus however long the capture and scan take.
     */
    private static final long SCAN_INTERVAL_MILLIS = 1000L;

    /**
     * Owned here and handed to the adapter by reference; rows are inserted at index 0 and the
     * adapter is told of each insert, so both must keep the same list.
     */
    private final ArrayList<QRCodeDetailsModel> details = new ArrayList<>();
    private QrDetailsAdapter adapter;
    private ImageView previewImage;
    private final Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * Stored once so the same instance is both posted and removed; removeCallbacks matches by
     * reference, so a fresh method reference would not cancel a pending tick.
     */
    private final Runnable scanTick = this::scanOnce;
    private boolean scanning = false;
    /**
     * Text read on the previous tick, or null when that tick read nothing; used to skip a code
     * that stays in front of the camera.
     */
    private String lastCodeText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        Toolbar toolbar = view.findViewById(R.id.barcode_toolbar);
        toolbar.setTitle(getString(R.string.title_scan_qr_code));
        // The toolbar becomes the action bar only under an AppCompatActivity; the navigation click
        // below is set either way.
        if (requireActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
            if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        previewImage = view.findViewById(R.id.iv_barcode_preview);
        RecyclerView detailsList = view.findViewById(R.id.rv_qr_details);
        detailsList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new QrDetailsAdapter(requireActivity(), details);
        detailsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is only checked here, never requested; without it no tick is posted and
        // the toast appears on every resume.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanning = true;
            scanHandler.post(scanTick);
        } else {
            CommonMethods.showToast(getString(R.string.camera_permission_denied));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scanning = false;
        // Removing the pending delayed tick stops the loop, while the flag above covers a tick
        // that is already running.
        scanHandler.removeCallbacks(scanTick);
    }

    private void scanOnce() {
        // A tick that slips through after pause or detach ends the loop without reposting itself.
        if (!scanning || !isAdded()) {
            return;
        }
        Bitmap frame = CameraDevice.captureFrame(CameraDevice.LENS_FACING_BACK);
        // A null frame leaves the last preview image on screen.
        if (frame != null) {
            previewImage.setImageBitmap(frame);
        }
        ScanResult result = CameraDevice.scanQrCode();
        String text = result != null ? result.getText() : null;
        // Example: ticks reading A, A, nothing, A call onCodeRead on the first and fourth ticks
        // only, because a tick with no result resets lastCodeText to null.
        if (result != null && !TextUtils.equals(text, lastCodeText)) {
            onCodeRead(text);
        }
        lastCodeText = text;
        // Reposting only at the end keeps the ticks strictly one after another on the main looper.
        scanHandler.postDelayed(scanTick, SCAN_INTERVAL_MILLIS);
    }

    /**
     * An employee's QR code holds JSON with "companyCode" and "firebaseKey".
     */
    private void onCodeRead(String text) {
        // Text that Gson cannot parse into the map throws and is caught, leaving content null, so
        // it ends in the invalid-code toast.
        Map<String, String> content = null;
        try {
            content = new Gson().fromJson(text, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String companyCode = content != null ? content.get("companyCode") : null;
        String personKey = content != null ? content.get("firebaseKey") : null;
        if (TextUtils.isEmpty(companyCode) || TextUtils.isEmpty(personKey)) {
            CommonMethods.showToast(getString(R.string.invalid_qr_code));
        } else if (!companyCode.equals(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))) {
            CommonMethods.showToast(getString(R.string.qr_code_other_company));
        } else if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
        } else {
            AttendanceApplication.employeesRef.child(companyCode).child(personKey)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The read completes asynchronously, so the fragment may be gone by
                            // then; getString and the adapter are used only while attached.
                            if (!isAdded()) {
                                return;
                            }
                            PersonModel person = snapshot.getValue(PersonModel.class);
                            if (person == null) {
                                CommonMethods.showToast(getString(R.string.employee_not_found));
                                return;
                            }
                            QRCodeDetailsModel model = new QRCodeDetailsModel();
                            model.setName(person.getName());
                            model.setDesignation(person.getDesignation());
                            model.setMobileNo(CommonMethods.getMobileNumber(person));
                            model.setBranch(person.getWorkForBranchName());
                            // Index 0 keeps the newest scan on top; scanning the same employee
                            // again after a gap adds a second row.
                            details.add(0, model);
                            adapter.notifyItemInserted(0);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.showToast(error.getMessage());
                        }
                    });
        }
    }
}
