/*
 * Shows a dialog for adding or editing one timesheet work entry: a time range, a work area, a
 * description and an optional photo proof. Edit mode is chosen by a serialized entry passed in the
 * arguments, and the host activity must be a TimeSheetHistoryActivity, whose selected date, month,
 * person and entry list this class reads. Saving runs in a fixed order: input checks, an overlap
 * check against the activity's entries, optional compression and storage upload of the proof, then
 * a database write. The proof file is shared state between the camera, gallery, validation and
 * upload steps.
 */
package app.timesheet;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.listener.DialogStateListener;
import app.res.MoreResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.task.ImageCompressTask;

import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.StorageReference;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.TimeSheetHistoryActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements ProofUploader so that the compression task started in validateOverlapAndSave can hand
 * this fragment a file path to upload with uploadProof.
 */
public class TimeSheetEntryFragment extends DialogFragment implements View.OnClickListener, ImageCompressTask.ProofUploader {


    private TextView startTimeView, endTimeView, durationView;
    private EditText descriptionEdit;
    private Spinner workAreaSpinner;
    private ImageView proofImageView;
    /**
     * Non-null only in edit mode, when the arguments carry a "TimeSheetEntryModel"; it drives the
     * title, prefilled fields, the delete button, proof reuse and which stored entry is
     * overwritten.
     */
    private TimeSheetEntryHistoryModel existingEntry = null;
    /**
     * Set by any description edit or time pick; the close button asks for confirmation only while
     * this is true.
     */
    private boolean hasChanges = false;

    /**
     * Content URI handed to the camera app as its output target; shown in the preview once the
     * capture returns successfully.
     */
    private Uri cameraImageUri = null;
    /**
     * Local proof image, either the camera target from launchCamera or the gallery copy from
     * createGalleryImageFile; validateInputs checks its size, validateOverlapAndSave compresses
     * it, and it is deleted on a cancelled capture or when the view is destroyed.
     */
    private File proofFile = null;
    private final String proofExtension = ".jpg";
    /**
     * Pattern with no separators other than spaces and colons, used only to make proof file names
     * unique per second.
     */
    private SimpleDateFormat dateTimeFormat;


    public TimeSheetEntryFragment() {
        // Activity result launchers have to be registered before the fragment is created, so both
        // are set up here rather than in onCreate or on click.
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
        // The settings screen result is ignored; the next attempt to take a photo rechecks the
        // permission instead.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), TimeSheetEntryFragment::ignoreActivityResult);
    }

    /**
     * Callers pass a Bundle holding a "TimeSheetEntryModel" to open in edit mode, or an empty or
     * null Bundle to add a new entry.
     */
    public static TimeSheetEntryFragment newInstance(Bundle params){
        TimeSheetEntryFragment fragment = new TimeSheetEntryFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, MoreResourceIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceIds.fragmentTimesheetEntry, container, false);

        if (getArguments() != null) {
            // Read on every view creation, so an entry that is recreated with the same arguments
            // returns to edit mode.
            existingEntry = (TimeSheetEntryHistoryModel) getArguments().getSerializable("TimeSheetEntryModel");
        }

        dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
        TextView txtTitle = v.findViewById(ViewIds.titleText);
        LinearLayout rowLayoutTime = v.findViewById(ViewIds.timeRangeLayout);
        startTimeView = v.findViewById(ViewIds.fromTimeText);
        endTimeView = v.findViewById(ViewIds.toTimeText);
        durationView = v.findViewById(ViewIds.durationText);
        workAreaSpinner = v.findViewById(ViewIds.workAreaSpinner);
        ImageView btnSpeech = v.findViewById(ViewIds.speechButton);
        descriptionEdit = v.findViewById(ViewIds.descriptionEdit);

        CardView btnAddProof = v.findViewById(ViewIds.addProofCard);
        proofImageView = v.findViewById(ViewIds.proofImage);
        Button btnSave = v.findViewById(ViewIds.saveButton);
        Button btnClose = v.findViewById(ViewIds.closeButton);

        View deleteLayout = v.findViewById(ViewIds.deleteLayout);
        Button btnDelete = v.findViewById(ViewIds.deleteButton);

        ArrayList<WorkAreaModel> workAreaList = CommonMethods.getWorkAreas();
        // The spinner is filled at once with whatever work areas are already cached; an empty
        // cache triggers the fetch below.
        WorkAreaSpinnerAdapter workAreaSpinnerAdapter = new WorkAreaSpinnerAdapter(requireActivity(), ResourceIds.workAreaSpinnerItem, workAreaList);
        workAreaSpinner.setAdapter(workAreaSpinnerAdapter);

        if (workAreaList.isEmpty()) {
            //Try to fetch workareas
            CommonMethods.fetchWorkAreas(requireActivity(), false, new CommonMethods.LocationCallback2() {
                @Override
                public void onSuccess(DataSnapshot dataSnapshot) {
                    //re load
                    ArrayList<WorkAreaModel> workAreaList = CommonMethods.getWorkAreas();
                    // The adapter is rebuilt from the refreshed cache and, in edit mode, the
                    // stored work area is selected again because the earlier selection was made on
                    // an empty list.
                    WorkAreaSpinnerAdapter workAreaSpinnerAdapter = new WorkAreaSpinnerAdapter(requireActivity(), ResourceIds.workAreaSpinnerItem, workAreaList);
                    workAreaSpinner.setAdapter(workAreaSpinnerAdapter);
                    if (existingEntry != null)
                        workAreaSpinner.setSelection(findWorkAreaPosition(workAreaSpinner, existingEntry.getWorkAreaName()));
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onFailure(String errMsg) {

                }
            });
        }

        rowLayoutTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSpeech.setOnClickListener(this);
        btnAddProof.setOnClickListener(this);

        if (existingEntry != null) {
            // Edit mode: fields are filled from the stored entry before the text watcher is
            // attached, so prefilling does not mark the dialog as changed.
            txtTitle.setText("Edit Work Entry");
            startTimeView.setText(CommonMethods.formatTime(existingEntry.getStartDateTime()));
            endTimeView.setText(CommonMethods.formatTime(existingEntry.getEndDateTime()));

            Date startDate = CommonMethods.parseDateTime(existingEntry.getStartDateTime());
            Date endDate = CommonMethods.parseDateTime(existingEntry.getEndDateTime());

            // Worked example: start 09:15:00 and end 11:45:00 give 9,000,000 ms, 9000 seconds, 150
            // minutes, so hours is 2, minutes becomes 30 and totalMinutes is 150. The hours % 24
            // step drops whole days, so a span of 26 h 10 m also yields 130.
            long difference = endDate.getTime() - startDate.getTime();
            long seconds = difference / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            minutes = (minutes % 60);
            int totalMinutes = (int) ((hours % 24 * 60) + minutes);
            // The minute count is parsed with an "mm" pattern and formatted as hours and minutes;
            // if parsing yields null the text is left as it was but the view is still shown.
            Date date = DateUtils.parseDate(String.valueOf(totalMinutes), new SimpleDateFormat("mm", Locale.US));
            if (date != null)
                durationView.setText("(".concat(new SimpleDateFormat("HH.mm", Locale.US).format(date)).concat(" H)"));
            durationView.setVisibility(View.VISIBLE);

            // The selection is set while the list may still be loading. If the areas arrive later,
            // the selection is applied again once they are loaded.
            workAreaSpinner.setSelection(findWorkAreaPosition(workAreaSpinner, existingEntry.getWorkAreaName()));
            descriptionEdit.setText(existingEntry.getDescription().trim());

            // A blank stored proof URI means the entry has no proof, so no image load is
            // attempted.
            if(!existingEntry.getProofUri().trim().isEmpty()){
                CommonMethods.loadImage(getActivity(), existingEntry.getProofUri(), proofImageView, null);
            }

            btnSave.setText("Update");
            // Deleting is offered only for an entry that already exists.
            deleteLayout.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }

        // All three callbacks set the flag, so any keystroke, paste or later setText, including
        // the speech result, counts as a change.
        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasChanges = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChanges = true;
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {

        // Every button is routed through this one handler by view id; most branches first check
        // isAdded because they need the activity or string resources.
        if (v.getId() == ViewIds.timeRangeLayout) {

            if(!isAdded())
                return;

            Calendar calendar = Calendar.getInstance();
            // The range picker returns both ends at once; it opens on the current hour and minute.
            TimePickerDialog.newInstance((view, hourOfDay, minute, hourOfDayEnd, minuteEnd) -> {

                hasChanges=true;

                // Times are written unpadded, so 9 hours and 5 minutes become "9:5"; the same text
                // is later joined with the selected date and parsed by CommonMethods.
                startTimeView.setText(String.valueOf(hourOfDay).concat(":").concat(String.valueOf(minute)));
                endTimeView.setText(String.valueOf(hourOfDayEnd).concat(":").concat(String.valueOf(minuteEnd)));
                // updateDuration either shows the span or resets both times to their placeholder
                // texts when the end is not later than the start.
                updateDuration();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show(requireActivity().getFragmentManager(), "Timepickerdialog");
        } else if (v.getId() == ViewIds.deleteButton) {

            if(!isAdded())
                return;

            // As used throughout this class, onDialogOpen handles the first button label and
            // onDialogClose the second, so here "Delete Now" triggers deletion through the host
            // activity.
            CommonMethods.showAlertDialog(requireActivity(), "Delete", "Are you sure you delete this entry?", null,
                    "Delete Now", getResources().getString(StringIds.cancel), new DialogStateListener() {
                @Override
                public void onDialogOpen(AlertDialog d) {
                    if(d!=null)
                        d.dismiss();

                    ((TimeSheetHistoryActivity) requireActivity()).deleteEntry(existingEntry);
                }

                @Override
                public void onDialogClose(AlertDialog d) {
                    if(d!=null)
                        d.dismiss();
                }
            });

        } else if (v.getId() == ViewIds.addProofCard) {

            if(!isAdded())
                return;

            // Devices without a camera get no proof option at all, including the gallery choice
            // offered next.
            if (!CommonMethods.hasCamera(requireActivity())) {
                CommonMethods.showToast("Sorry! Your device doesn't support camera");
            } else {
                onAddProofClick();
            }

        } else if (v.getId() == ViewIds.saveButton) {
            validateInputs();
        } else if (v.getId() == ViewIds.closeButton) {

            if(!isAdded())
                return;

            // Unchanged dialogs close at once; changed ones ask first, and only the second button,
            // "yes", closes the dialog.
            if (hasChanges) {
                CommonMethods.showAlertDialog(requireActivity(), "Discard Entry", "Are you sure you want to discard this entry?", null,
                        getString(StringIds.no), getString(StringIds.yes), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();

                        // This branch checks the activity type before casting, unlike the
                        // no-change branch below.
                        if (requireActivity() instanceof TimeSheetHistoryActivity)
                            ((TimeSheetHistoryActivity) requireActivity()).dismissEntryDialog();
                    }
                });
            } else {
                ((TimeSheetHistoryActivity) requireActivity()).dismissEntryDialog();
            }
        } else if (v.getId() == ViewIds.speechButton) {
            startSpeechRecognition();
        }
    }

    private void startSpeechRecognition() {
        // Free-form recognition in the device's default language; the result comes back to
        // onActivityResult under request code 80.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now...");
        try {
            // If no speech recognizer app is installed the exception is only logged and nothing is
            // shown to the user.
            startActivityForResult(intent, 80);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    ActivityResultLauncher<String> cameraPermissionLauncher;
    ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * The permission is checked again rather than trusting the flag, so the camera opens whenever
     * it is actually granted. When denied, Android reports whether a rationale should be shown: if
     * so, the explanation dialog offers to ask again; if not, further requests would not show a
     * prompt, so the user is sent to app settings instead.
     */
    private void onCameraPermissionResult(Boolean isGranted) {
        if (PermissionHelper.hasCameraPermission(getActivity())) {
            launchCamera();
        } else {
            if (!isGranted) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                    showCameraPermissionRationale(Manifest.permission.CAMERA);
                } else {
                    showCameraPermissionDeniedDialog(Manifest.permission.CAMERA);
                }
            }
        }
    }

    private void openAppSettings() {

        if(!isAdded())
            return;

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI for this app opens its own details page in system settings.
        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
        settingsLauncher.launch(intent);
    }

    private void showCameraPermissionRationale(String permission) {

        if(!isAdded())
            return;

        // Only the camera permission produces text; any other permission would show a dialog with
        // empty title and message.
        String title = "", message = "";

        if (permission.equals(Manifest.permission.CAMERA)) {

            title = String.format(getString(StringIds.permissionTitleFormat), "Camera");
            // The wording follows the permission prompt of each platform level: "While using the
            // app" from Android 11 (R) on, "Allow" on Android 10 and earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                message = getString(StringIds.appName)
                        .concat(" requires camera permission as “While using the app“ to allow you to capture photo.");
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                message = getString(StringIds.appName)
                        .concat(" requires camera permission as “Allow“ to allow you to capture photo.");
            } else {
                message = getString(StringIds.appName)
                        .concat(" requires camera permission as “Allow“ to allow you to capture photo.");
            }
        }

        CommonMethods.showAlertDialog(requireActivity(), title, message, null,
                getString(StringIds.proceed), getString(StringIds.notNow), new DialogStateListener() {
            @Override
            public void onDialogOpen(AlertDialog d) {
                if(d!=null)
                    d.dismiss();

                // "Proceed" requests the permission again through the launcher, whose result
                // returns to onCameraPermissionResult.
                if (permission.equals(Manifest.permission.CAMERA))
                    requestCameraPermission();
            }

            @Override
            public void onDialogClose(AlertDialog d) {
                if(d!=null)
                    d.dismiss();
            }
        });
    }


    private void showCameraPermissionDeniedDialog(String permission) {

        if(!isAdded())
            return;

        String title = "", message = "";

        if (permission.equals(Manifest.permission.CAMERA)) {
            title = String.format(getString(StringIds.permissionTitleFormat), "Camera");

            // The manual steps match the settings labels per platform level: "Allow only while
            // using the app" from Android 11, "Allow" on Android 10, a toggle before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                message = "Without camera permission ".concat(getString(StringIds.appName))
                        .concat(" will not allow you to capture photo.")
                        .concat("\n\nAllow permission manually:\nSettings > Permissions > Click on Camera permission > Allow only while using the app.");
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                message = "Without camera permission ".concat(getString(StringIds.appName))
                        .concat(" will not allow you to capture photo.")
                        .concat("\n\nAllow permission manually:\nSettings > Permissions > Click on Camera permission > Allow.");
            } else {
                message = "Without camera permission ".concat(getString(StringIds.appName))
                        .concat(" will not allow you to capture photo.")
                        .concat("\n\nAllow permission manually:\nSettings > Permissions > Click on Camera permission > enable Toggle.");
            }
        }

        CommonMethods.showAlertDialog(requireActivity(), title, message, null, getString(StringIds.openSettings), getString(StringIds.cancel),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();

                        // "Open Settings" goes to this app's details page through the settings
                        // launcher.
                        openAppSettings();
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();
                    }
                });
    }

    /**
     * The result arrives in onCameraPermissionResult, which opens the camera if the permission is
     * held.
     */
    public void requestCameraPermission() {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    private void onAddProofClick() {
        showProofSourceDialog();
    }

    private void showProofSourceDialog() {

        if(!isAdded())
            return;

        // "Gallery" is the first button and picks an existing image; "Camera" is the second and
        // starts the permission check that leads to launchCamera.
        CommonMethods.showAlertDialog(requireActivity(),
                "Upload Photo", "How do you want to take proof?", null, "Gallery", "Camera",
                 new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();

                        Intent intent;
                        //from gallery
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent = new Intent("android.provider.action.PICK_IMAGES");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onDialogClose(AlertDialog d) {
                        if(d!=null)
                            d.dismiss();

                        requestCameraPermission();
                    }
                });
    }

    private void launchCamera() {
        // The target file is created before the camera starts because the camera app writes
        // straight into it; its name carries the current time, for example
        // "timesheet_proof_camera_" plus the formatted date and time plus ".jpg".
        proofFile = CommonMethods.createFile(CommonMethods.ReportFolder.APP_TIMESHEET_IMAGE, getActivity(), true, false, proofExtension,
                "timesheet_proof_camera_" + dateTimeFormat.format(new Date()) + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package with the ".provider"
        // suffix, or getUriForFile throws.
        cameraImageUri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".provider", proofFile);
        // The read grant lets the camera app open the content URI; request code 2 marks a camera
        // result.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 80 for speech, 1 for gallery and 2 for camera.
        if (resultCode == Activity.RESULT_OK) {
            try {
                //speech_to_text
                if (requestCode == 80) {

                    if (data == null)
                        return;

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // An empty description takes the first recognized phrase as it is; otherwise
                    // the phrase is appended after the trimmed text with one space, so "site
                    // visit" plus "done" becomes "site visit done".
                    if (descriptionEdit.getText().toString().trim().isEmpty()) {
                        if (result != null)
                            descriptionEdit.setText(result.get(0));
                        return;
                    }
                    descriptionEdit.setText(descriptionEdit.getText().toString().trim().concat(" " + result.get(0)));
                }
                //1- from gallery
                else if (requestCode == 1) {
                    // The picked image is shown from its content URI and also copied into app
                    // storage, since the upload step needs a real file path.
                    Uri selectedImageUri = data.getData();
                    proofImageView.setImageURI(selectedImageUri);
                    proofFile = new File(copyUriToFile(selectedImageUri));

                } else if (requestCode == 2) {
                    // The camera already wrote into proofFile through EXTRA_OUTPUT, so only the
                    // preview needs updating.
                    proofImageView.setImageURI(cameraImageUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            try {
                // A cancelled capture leaves the empty file created in launchCamera; it is deleted
                // so validateInputs does not find it.
                if (requestCode == 2) {
                    if (proofFile != null && proofFile.exists()) {
                        proofFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Copy the content of the URI to a new file
    public String copyUriToFile(Uri uri) {

        if(uri==null)
            return null;

        if(!isAdded())
            return null;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {

            ParcelFileDescriptor parcelFileDescriptor =
                    requireActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);

            String newFileName = createGalleryImageFile(getActivity());

            outputStream = new FileOutputStream(newFileName);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1 at end of stream; the last chunk
            // writes only bytesRead bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            return newFileName;
        } catch (IOException e) {
           e.printStackTrace();
            return null;
        } finally {
            // Close the streams
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }


    /**
     * Creates the destination for a gallery copy and stores it in proofFile; a null result from
     * CommonMethods.createFile is turned into an IOException so copyUriToFile returns null.
     */
    private String createGalleryImageFile(Context context) throws IOException {

        String fileName = "timesheet_proof_gallery_" + dateTimeFormat.format(new Date()) + ".jpg";
        proofFile = CommonMethods.createFile(CommonMethods.ReportFolder.APP_TIMESHEET_IMAGE, getActivity(), true, false, proofExtension, fileName);

        if (proofFile == null) {
            throw new IOException();
        }


        // Return the absolute path of the file
        return proofFile.getAbsolutePath();
    }

    @Override
    public void onDestroyView() {
        // The local proof file is removed whenever the view goes away, whether the entry was saved
        // or discarded.
        if (proofFile != null && proofFile.exists()) {
            proofFile.delete();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    /**
     * Returns the index of the first item whose name equals workAreaName, or 0 when there is no
     * match, the list is empty or an item is not a WorkAreaModel; the loop stops at the first
     * exception.
     */
    private int findWorkAreaPosition(Spinner workAreaSpinner, String workAreaName) {
        int position = 0;

        int count = workAreaSpinner.getCount();
        for (int i = 0; i < count; i++) {

            try {
                WorkAreaModel item = (WorkAreaModel) workAreaSpinner.getItemAtPosition(i);
                // An item with a null name would throw here, ending the search with the position
                // found so far.
                if (item.getName().equals(workAreaName)) {
                    position = i;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        return position;
    }

    /**
     * Checks run in order, so only the first problem is reported: From Time, then To Time, then
     * Description, then the proof file. The time fields still hold their placeholder texts when no
     * range was picked or when updateDuration reset an invalid one.
     */
    private void validateInputs() {

        if(!isAdded())
            return;

        if (startTimeView.getText().toString().trim().equalsIgnoreCase(getString(StringIds.fromTimeDefault))) {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(StringIds.alertTitle), "Please select From Time.", null, getString(StringIds.ok));
        } else if (endTimeView.getText().toString().trim().equalsIgnoreCase(getString(StringIds.toTimeDefault))) {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(StringIds.alertTitle), "Please select To Time.", null, getString(StringIds.ok));
        }
        else if (descriptionEdit.getText().toString().trim().isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(StringIds.alertTitle), "Please enter Description.", null, getString(StringIds.ok));
        } else {
            boolean doUpload = true;
            // file already exists
            if (proofFile != null && proofFile.exists()) {

                if(CommonMethods.getFileSize(proofFile)<10){
                    doUpload = false;
                }
            }

            if (!doUpload) {
                CommonMethods.showToast("Captured image is corrupted or not valid/exists.Please try again.");
            } else {
                validateOverlapAndSave();
            }

        }
    }

    /**
     * Both new times are combined with the activity's selected date so they can be compared
     * against stored entries in the same "date time" form.
     */
    private void validateOverlapAndSave() {

        try {
            String selectedAttendanceDate = ((TimeSheetHistoryActivity) requireActivity()).selectedDate;
            String startTime = startTimeView.getText().toString().trim();
            String endTime = endTimeView.getText().toString().trim();

            String startDateTime = selectedAttendanceDate + " " + startTime;
            String endDateTime = selectedAttendanceDate + " " + endTime;

            ArrayList<TimeSheetEntryHistoryModel> attendanceDataList = ((TimeSheetHistoryActivity) requireActivity()).entries;

            if (attendanceDataList != null && !attendanceDataList.isEmpty()) {

                for (TimeSheetEntryHistoryModel adm : attendanceDataList) {

                    // skip the entry that is being edited
                    if (existingEntry != null && existingEntry.getFireBaseId().equals(adm.getFireBaseId())) {
                        continue;
                    } else {

                        String startDateTimeToCheck = adm.getStartDateTime();
                        String endDateTimeToCheck = adm.getEndDateTime();
                        // Parse the other input datetime strings
                        Date startDateTimeObj = CommonMethods.parseDateTime(startDateTime);
                        Date endDateTimeObj = CommonMethods.parseDateTime(endDateTime);
                        Date startDateTimeToCheckObj = CommonMethods.parseDateTime(startDateTimeToCheck);
                        Date endDateTimeToCheckObj = CommonMethods.parseDateTime(endDateTimeToCheck);

                        // Check for overlap
                        if (startDateTimeObj.equals(startDateTimeToCheckObj)
                                || startDateTimeObj.equals(endDateTimeToCheckObj)
                                || endDateTimeObj.equals(startDateTimeToCheckObj)
                                || endDateTimeObj.equals(endDateTimeToCheckObj)
                                ||
                                // Another datetime is considered equal if it starts between the range
                                (startDateTimeObj.before(startDateTimeToCheckObj)
                                        && endDateTimeObj.after(startDateTimeToCheckObj) &&
                                        endDateTimeObj.before(endDateTimeToCheckObj))
                                // Another datetime is considered equal if it ends between the range
                                || (startDateTimeObj.after(startDateTimeToCheckObj) && startDateTimeObj.before(endDateTimeToCheckObj))
                                ||
                                // Another datetime is considered equal if it contains the max range
                                (startDateTimeObj.before(startDateTimeToCheckObj) && endDateTimeObj.after(endDateTimeToCheckObj))) {

                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(StringIds.alertTitle),
                                    "Work entry already entered for given time.", null, getString(StringIds.ok));

                            return;

                        }
                    }
                }
            }

            // With a proof the save continues asynchronously: the compression task receives this
            // fragment as its ProofUploader and uploadProof eventually calls saveEntry. Without
            // one, saveEntry runs now with empty proof values.
            if (proofFile != null && proofFile.exists()) {

                // Every compression writes to the same fixed file name, so each save overwrites
                // the previous compressed output.
                File compressedImageFile = CommonMethods.createFile(CommonMethods.ReportFolder.APP_TIMESHEET_IMAGE, getActivity(), true, false,
                        proofExtension, "img_compressed.".concat(proofExtension));

                if (compressedImageFile == null) {
                    CommonMethods.showToast("File path creation issue.");
                    return;
                }

                new ImageCompressTask(this).execute(proofFile.getAbsolutePath(), compressedImageFile.getAbsolutePath());

            } else {
                saveEntry("", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void ignoreActivityResult(ActivityResult result) {
    }

    /**
     * Uploads the file at filePath to cloud storage and, once its download URL is known, saves the
     * entry with the storage key and that URL. The progress dialog cannot be cancelled, so the
     * user waits for success or failure.
     */
    public void uploadProof(String filePath) {

        final ProgressDialog progressDialog = new ProgressDialog(requireActivity(), MoreResourceIds.dialogTheme);
        progressDialog.setTitle("Uploading");
        progressDialog.show();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        SimpleDateFormat uploadTimeFormatter = new SimpleDateFormat("_HH_mm_ss", Locale.US);
        String fileKey;

        // When editing an entry that already has a proof, its storage name is reused so the new
        // image replaces the old object. Otherwise the key is the selected date followed by the
        // upload time, for example "_14_05_09.jpg" for an upload at 14:05:09.
        if (existingEntry != null && existingEntry.getProofName() != null
                && !existingEntry.getProofName().trim().isEmpty()) {
            fileKey = existingEntry.getProofName();
        } else {
            fileKey = ((TimeSheetHistoryActivity) requireActivity()).selectedDate.concat(uploadTimeFormatter.format(new Date()).concat(".jpg"));
        }

        // define your firebase storage path
        final StorageReference photoRef = AttendanceApplication.timeSheetProofsRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE",""))
                .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY",""))
                .child(fileKey);

        photoRef.putFile(Uri.fromFile(new File(filePath)))
                .addOnSuccessListener(taskSnapshot -> {

                    try {
                        // The uploaded local file is deleted once storage has it; a failed delete
                        // is only logged.
                        new File(filePath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonMethods.showToast("Proof Uploaded Successfully.");

                    // The entry is saved only after the download URL resolves. If that lookup
                    // fails, the progress dialog is dismissed and the error is shown.
                    photoRef.getDownloadUrl().addOnSuccessListener(uri -> {
                                progressDialog.dismiss();
                                saveEntry(fileKey, uri.toString());
                            }
                    ).addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        CommonMethods.showToast(e.getMessage());
                    });
                })
                .addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    CommonMethods.showToast(e.getMessage());
                })
                .addOnProgressListener(taskSnapshot -> {
                    // calculating progress percentage
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                    // showing percentage in upload dialog
                    progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                });

    }


    /**
     * Builds a new model from the current fields and writes it to the database; fileName and
     * downloadUrl are empty strings when no new proof was uploaded. Nothing is written without a
     * network connection.
     */
    private void saveEntry(String fileName, String downloadUrl) {

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            try {

                TimeSheetEntryHistoryModel entry = new TimeSheetEntryHistoryModel();

                String selectedAttendanceDate = ((TimeSheetHistoryActivity) requireActivity()).selectedDate;
                String startTime = startTimeView.getText().toString().trim();
                String endTime = endTimeView.getText().toString().trim();

                String startDateTime = selectedAttendanceDate + " " + startTime;
                String endDateTime = selectedAttendanceDate + " " + endTime;

                entry.setDate(selectedAttendanceDate);
                entry.setStartDateTime(startDateTime);
                entry.setEndDateTime(endDateTime);


                // The spinner item named "Select" is treated as no work area, and so is an empty
                // spinner; both store null.
                if (workAreaSpinner.getSelectedItem() == null || ((WorkAreaModel) workAreaSpinner.getSelectedItem()).getName().equals("Select")) {
                    entry.setWorkAreaName(null);
                } else {
                    entry.setWorkAreaName(((WorkAreaModel) workAreaSpinner.getSelectedItem()).getName());
                }

                entry.setDescription(descriptionEdit.getText().toString().trim());

                // The converted fields are cleared so only the plain strings are written, and
                // entryDateTime records when this save happened.
                entry.setEntryDateConverted(null);
                entry.setStartDateTimeConverted(null);
                entry.setEndDateTimeConverted(null);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_TIME_PATTERN, Locale.US);
                entry.setEntryDateTime(simpleDateFormat.format(new Date()));


                // if no file chosen then post same proof uri in case of edit
                if (downloadUrl.trim().isEmpty()) {

                    //in case of edit set old proof uri
                    if (existingEntry != null) {
                        entry.setProofUri(existingEntry.getProofUri());
                        entry.setProofName(existingEntry.getProofName());
                    } else {
                        entry.setProofUri(downloadUrl);
                        entry.setProofName(fileName);
                    }
                    // if file chosen then post generated download url in case of edit
                } else {
                    entry.setProofUri(downloadUrl);
                    entry.setProofName(fileName);
                }

                CommonMethods.showProgressDialog(getActivity());
                boolean exists = false;
                String fireBaseId = "";

                ArrayList<TimeSheetEntryHistoryModel> attendanceDataList = ((TimeSheetHistoryActivity) requireActivity()).entries;

                // The update path is taken only when the edited entry's id is still present in the
                // activity's list; an edit whose entry is missing there is written as a new entry
                // instead.
                if (attendanceDataList != null && !attendanceDataList.isEmpty()) {
                    for (TimeSheetEntryHistoryModel adm : attendanceDataList) {
                        if (existingEntry != null && existingEntry.getFireBaseId().equals(adm.getFireBaseId())) {
                            exists = true;
                            fireBaseId = adm.getFireBaseId();
                            break;
                        }
                    }
                }

                // Entries live under company code, person key, selected month and selected date.
                // An update overwrites the node with the existing id; a new entry gets a generated
                // key from push.
                if (exists) {
                    AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE",""))
                            .child(((TimeSheetHistoryActivity) requireActivity()).person.getFirebaseKey()).child(((TimeSheetHistoryActivity) requireActivity()).selectedMonth).child(((TimeSheetHistoryActivity) requireActivity()).selectedDate).child(fireBaseId)
                            .setValue(entry)
                            .addOnSuccessListener(aVoid -> onUpdateEntrySuccess(aVoid))
                            .addOnFailureListener(e -> onUpdateEntryFailure(e));
                } else {
                    AttendanceApplication.timeSheetsRef.child(AppPreferences.getString("KEY_COMPANY_CODE",""))
                            .child(((TimeSheetHistoryActivity) requireActivity()).person.getFirebaseKey()).child(((TimeSheetHistoryActivity) requireActivity()).selectedMonth).child(((TimeSheetHistoryActivity) requireActivity()).selectedDate).push()
                            .setValue(entry)
                            .addOnSuccessListener(aVoid -> onAddEntrySuccess(aVoid))
                            .addOnFailureListener(e -> onAddEntryFailure(e));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }


    /**
     * Runs after each time pick. When CommonMethods.compareTimes reports the end as later (returns
     * 1), the span is shown as hours and minutes; for any other result both fields go back to
     * their placeholder texts, which validateInputs then rejects.
     */
    private void updateDuration() {

        if (CommonMethods.compareTimes(endTimeView.getText().toString().trim(), startTimeView.getText().toString().trim()) == 1) {
            try {
                Date startDate = CommonMethods.parseTime(startTimeView.getText().toString().trim());
                Date endDate = CommonMethods.parseTime(endTimeView.getText().toString().trim());

                // Same arithmetic as in edit mode: 08:00 to 09:45 gives 105 total minutes, shown
                // as hours and minutes.
                long difference = endDate.getTime() - startDate.getTime();
                long seconds = difference / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                minutes = (minutes % 60);
                int totalMinutes = (int) ((hours % 24 * 60) + minutes);
                Date date = DateUtils.parseDate(String.valueOf(totalMinutes), new SimpleDateFormat("mm", Locale.US));
                if (date != null)
                    durationView.setText("(".concat(new SimpleDateFormat("HH:mm", Locale.US).format(date)).concat(" H)"));
                durationView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(StringIds.alertTitle), "To Time must be greater than the From Time.", null, getString(StringIds.ok));

            startTimeView.setText(getString(StringIds.fromTimeDefault));
            endTimeView.setText(getString(StringIds.toTimeDefault));
            durationView.setText("");
            durationView.setVisibility(View.GONE);

        }
    }

    /**
     * A successful add marks the activity's data as changed, closes this dialog and reloads the
     * list so the new entry appears.
     */
    private void onAddEntrySuccess(Void result) {

        CommonMethods.showToast("Timesheet entry added successfully!");
        ((TimeSheetHistoryActivity) requireActivity()).dataChanged = true;
        ((TimeSheetHistoryActivity) requireActivity()).dismissEntryDialog();
        ((TimeSheetHistoryActivity) requireActivity()).reloadEntries();
    }

    /**
     * Failures hide the progress dialog and show the error text; the entry dialog stays open with
     * its inputs, so the user can retry.
     */
    private void onAddEntryFailure(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Handles a successful overwrite the same way as an add: mark changed, close, reload.
     */
    private void onUpdateEntrySuccess(Void aVoid) {
        CommonMethods.showToast("Timesheet entry updated successfully!");
        ((TimeSheetHistoryActivity) requireActivity()).dataChanged = true;
        ((TimeSheetHistoryActivity) requireActivity()).dismissEntryDialog();
        ((TimeSheetHistoryActivity) requireActivity()).reloadEntries();
    }

    private void onUpdateEntryFailure(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Closes the stream if it was opened and discards any error, so cleanup in a finally block
     * cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

}
