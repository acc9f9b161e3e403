/*
 * Lets a user fill in a leave application (full or half day, dates, leave type, approver, reason,
 * optional photo proof) and writes it as a LeaveModel to the Firebase Realtime Database. When the
 * view is created with a PersonModel argument, it builds the toolbar and views and starts three
 * one-shot reads that each fill their own list: approvers, public holidays for the selected year,
 * and leave types joined with days already taken through an RxJava chain. Submitting runs a fixed
 * sequence: local field checks, an overlap check against this year's non-rejected leaves, a
 * half-day count check, a holiday check and a working-day check against the person's time slots.
 * It then asks for confirmation, optionally compresses and uploads the proof, and pushes the
 * record. The year field is part of every Firebase path, so changing it resets the form and
 * reloads holidays and leave types.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.adapter.LeaveTypeAdapter2;
import app.adapter.PersonSpinnerAdapter;
import app.listener.DialogStateListener;
import app.res.DrawableIds;
import app.res.MoreResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import org.reactivestreams.Publisher;

import app.task.ImageCompressTask;

import in.belralia.usertimeslotgeofenceattendance.activity.UserLeaveDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements View.OnClickListener so the five clickable views wired in initViews all route through
 * onClick, which dispatches on the view id.
 */
public class LeaveApplicationFragment extends Fragment implements View.OnClickListener, ImageCompressTask.ProofUploader {

	private final String jpgExtension = ".jpg";
	private Toolbar toolbar;
	private TextView fullDayButton, halfDayButton;
	private Spinner leaveTypeSpinner, personSpinner;
	private TextView fromDateText, toDateText, requestedDaysText;
	private LeaveTypeAdapter2 leaveTypeAdapter;
	private CardView toDateCard;
	private EditText reasonEdit;
	private ImageView proofImage;
	/**
	 * Created in initViews, so it is null until the view is set up with a person; launchCamera,
	 * createGalleryFile and uploadProof all format file names with it.
	 */
	private SimpleDateFormat timestampFormat;
	/**
	 * Content URI handed to the camera through EXTRA_OUTPUT; after a successful capture it is used
	 * only to show the preview.
	 */
	private Uri proofUri = null;
	/**
	 * Current proof image on disk, whether captured by the camera or copied from the gallery;
	 * later checks use exists() because the file can be deleted while this reference stays set.
	 */
	private File proofFile = null;
	private InterstitialAd interstitialAd;
	/**
	 * When true only one date is picked, the to-date text mirrors the from-date and the request
	 * counts as 0.5 day.
	 */
	private boolean halfDay = false;
	/**
	 * shortDateFormat parses the d/M/yyyy string built from DatePicker callbacks;
	 * displayDateFormat is the format of the date text fields and of stored leave and holiday
	 * dates, so every comparison in this class parses through it.
	 */
	private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US),
			displayDateFormat = new SimpleDateFormat(AppConstants.DISPLAY_DATE_FORMAT, Locale.US),
			yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);

	/**
	 * Kept as a string because it is used directly as a Firebase child key and as a query value;
	 * it is parsed to int only for picker bounds.
	 */
	private String year = yearFormat.format(new Date());
	/**
	 * The adapters are built over these exact list instances, so the lists are cleared and
	 * refilled in place and the adapter is then notified, rather than replaced.
	 */
	private final ArrayList<LeaveTypeModel> leaveTypes = new ArrayList<>();
	private final ArrayList<PersonModel> persons = new ArrayList<>();
	private PersonSpinnerAdapter personAdapter;
	/**
	 * Supplied through arguments; its branch code selects the holiday list and its time slots
	 * decide which weekdays count as working days.
	 */
	private PersonModel person;
	private final ArrayList<HolidayModel> holidays = new ArrayList<>();
	/**
	 * Set only by a successful holiday read, including one that returns no holidays;
	 * checkPublicHolidays refuses to continue while it is false.
	 */
	private boolean holidaysFetched = false;

	// Modern Permission Launchers
	ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			isGranted -> onCameraPermissionResult(isGranted));

	/**
	 * Registered as a field initializer so registration happens during construction, before the
	 * lifecycle reaches STARTED, as registerForActivityResult requires; the settings result is
	 * ignored because the permission is checked again on the next camera attempt.
	 */
	ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				onSettingsResult(result);
			});

	private static String CAMERA_PERMISSION = "android.permission.CAMERA";

	public void requestCameraPermission() {
		cameraPermissionLauncher.launch(CAMERA_PERMISSION);
	}

	/**
	 * Checks the real permission state rather than only the callback flag. If the request was
	 * denied, the system's rationale flag separates a first refusal, which gets an explanation
	 * with a retry, from a refusal the system will not prompt for again, which gets a dialog
	 * pointing to app settings.
	 */
	private void onCameraPermissionResult(Boolean isGranted) {
		if (PermissionHelper.hasCameraPermission(requireActivity())) {
			launchCamera();
		} else if (!isGranted) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), CAMERA_PERMISSION)) {
				showPermissionRationale(CAMERA_PERMISSION);
			} else {
				showPermissionDeniedDialog(CAMERA_PERMISSION);
			}
		}
	}

	private static  void onSettingsResult(ActivityResult result) {
// Do nothing
	}

	/**
	 * The message wording follows the SDK level: Android 11 and up, API 29, and anything older. As
	 * the callers in this class use it, onDialogOpen is the positive-button action, which
	 * re-requests the permission, and onDialogClose is the negative one.
	 */
	private void showPermissionRationale(String permission) {
		if (!isAdded()) return;

		String title = "";
		String message = "";

		if (permission.equals(CAMERA_PERMISSION)) {
			title = String.format(getString(ResourceIds.permission_title_format), "Camera");
			message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getString(ResourceIds.app_name) + " requires camera" +
					" permission as “While using the app“ to allow you to capture photo." :
					Build.VERSION.SDK_INT == 29 ? getString(ResourceIds.app_name) + " requires camera permission" +
							" as “Allow“ to allow you to capture photo." :
							getString(ResourceIds.app_name) + " requires camera permission as “Allow“ to allow you to capture photo.";

		}

		CommonMethods.showAlertDialog(
				requireActivity(), title, message, null,
				getString(ResourceIds.allow), getResources().getString(ResourceIds.not_now), new DialogStateListener() {
					@Override
					public void onDialogOpen(AlertDialog dialog) {
						if (dialog != null) dialog.dismiss();

						if (permission.equals(CAMERA_PERMISSION)) {
							requestCameraPermission();
						}
					}

					@Override
					public void onDialogClose(AlertDialog dialog) {
						if (dialog != null) dialog.dismiss();
					}
				});
	}

	/**
	 * Shown when the system will not show the permission prompt again; the positive button opens
	 * the app's settings page, and the message wording again depends on the SDK level.
	 */
	private void showPermissionDeniedDialog(String permission) {
		if (!isAdded()) return;

		String title = "";
		String message = "";

		if (permission.equals(CAMERA_PERMISSION)) {
			title = String.format(getString(ResourceIds.permission_title_format), "Camera");
			message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "Without camera permission" + " " + getString(ResourceIds.app_name) + " will" +
					" not allow you to capture photo.\n\nAllow permission manually:\n" +
					"Settings > Permissions > Click on Camera permission > Allow only while using the app." :
					Build.VERSION.SDK_INT == 29 ? "Without camera permission" + " " + getString(ResourceIds.app_name) + " will" +
							" not allow you to capture photo.\n\nAllow permission manually:\nSettings > Permissions > " +
							"Click on Camera permission > Allow." :
							"Without camera permission" + " " + getString(ResourceIds.app_name) + " will" +
									" not allow you to capture photo.\n\nAllow permission manually:\n" +
									"Settings > Permissions > Click on Camera permission > enable Toggle.";
		}

		CommonMethods.showAlertDialog(requireActivity(), title, message, null,
				getString(ResourceIds.open_settings), getResources().getString(ResourceIds.cancel),
				new DialogStateListener() {
					@Override
					public void onDialogOpen(AlertDialog dialog) {
						if (dialog != null) dialog.dismiss();
						openAppSettings();
					}

					@Override
					public void onDialogClose(AlertDialog dialog) {
						if (dialog != null) dialog.dismiss();
					}
				});
	}

	private void openAppSettings() {
		if (!isAdded()) return;
		// The package: URI built from this app's package name opens the app's details page, where
		// permissions can be changed by hand.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
		intent.setData(uri);
		settingsLauncher.launch(intent);
	}

	private void launchCamera() {
		// Creates an empty file in the leave-proof folder named from the current timestamp; the
		// camera app writes the photo into it, so no data comes back in the result intent.
		proofFile = CommonMethods.createFile(
				CommonMethods.ReportFolder.APP_LEAVE_PROOF_IMAGE, requireActivity(), true, false,
				".jpg", ("camera_" + timestampFormat.format(new Date())) + ".jpg");
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority is the package name plus ".provider", so it has to match a FileProvider
		// authority declared for the app or getUriForFile throws.
		proofUri = FileProvider.getUriForFile(
				requireActivity(),
				requireActivity().getPackageName() + ".provider", proofFile);
		// The read grant on the intent lets the camera app open the content URI it has been given.
		cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, proofUri);
		// Request code 2 marks camera results in onActivityResult; code 1 is used for the gallery.
		startActivityForResult(cameraIntent, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments there is no person to apply for, so a dashboard host is sent back;
		// when person stays null none of the views, formats or loads below are set up.
		if (getArguments() != null) {
			person = (PersonModel) getArguments().getSerializable("PersonModel");
		} else if (isAdded()) {
			if (requireActivity() instanceof UserLeaveDashboardActivity) {
				requireActivity().onBackPressed();
			}
		}

		if (person != null) {
			setupToolbar(view);
			initViews(view);
			if (CommonMethods.isAdEnabled()) {
				loadInterstitialAd();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The year chooser item is made visible here; onPrepareOptionsMenu hides other actions
		// that the host's menu may contribute.
		inflater.inflate(StyleIds.menu_leave_application, menu);
		menu.findItem(ViewIds.action_choose_year).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returning true consumes every touch on the fragment root, so taps on empty areas are not
	 * delivered to views behind this fragment.
	 */
	private static boolean consumeTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(StringIds.fragment_leave_application, container, false);

		// Consume touch events
		view.setOnTouchListener((v, event) -> consumeTouch(v, event));

		view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));

		// Circular reveal animation
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
			                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Removing the listener first makes the reveal run once, on the first layout, and
				// not again on later layout changes such as the keyboard resizing the view.
				v.removeOnLayoutChangeListener(this);

				// The radius is measured from the view origin to the bottom-right corner, which is
				// enough to cover the view from the reveal center at (20, 20); for a 1080×1920
				// view it is hypot(1080, 1920) ≈ 2202.
				int radius = (int) Math.hypot(right, bottom);
				Animator reveal = ViewAnimationUtils.createCircularReveal(v, 20, 20, 0, radius);
				reveal.setInterpolator(new DecelerateInterpolator(2f));
				reveal.setDuration(1000);
				reveal.start();
			}
		});

		return view;
	}

	private void setupToolbar(View view) {
		// Setup toolbar
		toolbar = view.findViewById(ViewIds.toolbar);
		toolbar.setTitle("New Leave Application");
		// The toolbar field is assigned just above, so setYear can put the year subtitle on it
		// here.
		setYear(year);
		if (isAdded()) {
			// Only a UserLeaveDashboardActivity host gets the toolbar as its action bar with the
			// up arrow; with any host, the navigation icon triggers back.
			if (requireActivity() instanceof UserLeaveDashboardActivity) {
				((UserLeaveDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
				Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
				Objects.requireNonNull(((UserLeaveDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
			}
			toolbar.setNavigationOnClickListener(v -> onNavigationBack(v));
		}
	}

	/**
	 * Storing the year and updating the subtitle together keeps the displayed year matching the
	 * one used in every Firebase path.
	 */
	private void setYear(String year) {
		this.year = year;
		if (toolbar != null) {
			toolbar.setSubtitle("Year".concat(" ").concat(year));
		}
	}

	@Override
	public void onDestroyView() {
		// Delete image file if exists
		if (proofFile != null && proofFile.exists()) {
			proofFile.delete();
		}
		super.onDestroyView();

		// Request garbage collection
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == ViewIds.action_choose_year) {
			// Choose Year
			if (isAdded()) {
				Calendar calendar = Calendar.getInstance();
				// Parsed from the stored year string so the picker opens on the year currently in
				// use.
				int year = Integer.parseInt(this.year);
				in.belralia.monthandyearpicker.MonthYearPickerDialog.Builder picker = new
						in.belralia.monthandyearpicker.MonthYearPickerDialog.Builder(requireActivity(),
						(month, years) -> onYearSelected(month, years)
						, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
				picker.setActivatedMonth(calendar.get(Calendar.MONTH));
				// Selectable years run from 2015 to five years after the current year; only the
				// year matters because the picker is shown in year-only mode and onYearSelected
				// ignores the month.
				picker.setMinYear(2015).setActivatedYear(year);
				picker.setMaxYear(calendar.get(Calendar.YEAR) + 5);
				picker.setMinMonth(0);
				picker.setTitle("Select Year For Leave");
				picker.setMonthRange(0, 11);
				picker.setYearRange(2015, calendar.get(Calendar.YEAR) + 5);
				picker.showYearOnly();
				// Both listeners are empty; the chosen year arrives only through the callback
				// passed to the Builder.
				picker.setOnMonthChangedListener(value -> onYearPickerDismissed(value))
						.setOnYearChangedListener(value -> onYearPickerCancelled(value));
				picker.build().show();
			}
		} else if (item.getItemId() == ViewIds.action_help) {
			// Type Popup For Help
			if (isAdded()) {
				CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.help_title),
						getString(ResourceIds.help_message), null, getString(ResourceIds.ok));
			}
		} else if (item.getItemId() == ViewIds.action_submit) {
			validateAndSubmit();
		}

		return super.onOptionsItemSelected(item);
	}

	private static void onYearPickerDismissed(int value) {
	}

	private static void onYearPickerCancelled(int value) {
	}

	/**
	 * Because year is part of every Firebase path, everything tied to the old year is dropped
	 * here. Leave types are cleared before loadLeaveTypes runs because onLeaveTypesLoaded appends
	 * to the list. performClick on the full-day button clears halfDay, restores full-day styling
	 * and resets the dates. Holidays are cleared and holidaysFetched is set false so a submission
	 * cannot pass the holiday check with the previous year's list while the new one loads.
	 */
	private void onYearSelected(int month, int years) {
		setYear(String.valueOf(years));
		halfDay = false;

		// Reset spinner on year change
		leaveTypes.clear();
		if (leaveTypeAdapter != null) {
			leaveTypeAdapter.notifyDataSetChanged();
		}

		// Select full day button
		fullDayButton.performClick();

		// Reset date and set hint text
		resetDateFields();

		// Reload public holidays for the new year
		holidays.clear();
		holidaysFetched = false;
		loadPublicHolidays();

		// Reload Leave Types
		loadLeaveTypes();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Each item is looked up before hiding because these ids may not be in the menu at all, in
		// which case findItem returns null.
		if (menu.findItem(ViewIds.action_search) != null) {
			menu.findItem(ViewIds.action_search).setVisible(false);
		}

		if (menu.findItem(ViewIds.action_filter) != null) {
			menu.findItem(ViewIds.action_filter).setVisible(false);
		}

		if (menu.findItem(ViewIds.action_add) != null) {
			menu.findItem(ViewIds.action_add).setVisible(false);
		}
	}

	private void onNavigationBack(View v) {
		requireActivity().onBackPressed();
	}

	private void initViews(View view) {
		// Must be created before any proof file is named; note it contains spaces and colons,
		// which end up in file names and storage object names.
		timestampFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
		fullDayButton = view.findViewById(ViewIds.full_day_button);
		halfDayButton = view.findViewById(ViewIds.half_day_button);
		leaveTypeSpinner = view.findViewById(ViewIds.leave_type_spinner);

		CardView fromDateCard = view.findViewById(ViewIds.from_date_card);
		fromDateText = view.findViewById(ViewIds.from_date_text);

		toDateCard = view.findViewById(ViewIds.to_date_card);
		toDateText = view.findViewById(ViewIds.to_date_text);

		reasonEdit = view.findViewById(ViewIds.reason_edit);
		personSpinner = view.findViewById(ViewIds.person_spinner);

		requestedDaysText = view.findViewById(ViewIds.requested_days_text);

		CardView proofImageCard = view.findViewById(ViewIds.proof_image_card);
		proofImage = view.findViewById(ViewIds.proof_image);

		// Both adapters wrap the shared field lists, so the async loads below only need to fill
		// those lists and call notifyDataSetChanged.
		leaveTypeAdapter = new LeaveTypeAdapter2(requireActivity(), StringIds.item_leave_type, leaveTypes);
		leaveTypeSpinner.setAdapter(leaveTypeAdapter);

		personAdapter = new PersonSpinnerAdapter(requireActivity(), StringIds.item_person, persons);
		personSpinner.setAdapter(personAdapter);

		fullDayButton.setOnClickListener(this);
		halfDayButton.setOnClickListener(this);
		fromDateCard.setOnClickListener(this);
		toDateCard.setOnClickListener(this);
		proofImageCard.setOnClickListener(this);

		// Starts the counter at 0 until dates are chosen.
		setRequestedDays(0);

		// Load approvers for leave
		loadApprovers();

		// Load public holidays
		loadPublicHolidays();

		// Fetch leave types from DB
		loadLeaveTypes();
	}

	/**
	 * Wraps the one-time Firebase read in a Flowable source with BackpressureStrategy.DROP. LeaveTypesListener
	 * emits the list and then completes.
	 */
	private Flowable fetchLeaveTypes() {
		// Fetch leave type from Firebase
		return Flowable.create(this::fetchLeaveTypesFromDb, BackpressureStrategy.DROP);
	}

	/**
	 * Only a UserLeaveDashboardActivity host is finished; it runs after the interstitial closes,
	 * fails to show, or is unavailable.
	 */
	private void finishIfNeeded() {
		if (isAdded()) {
			if (requireActivity() instanceof UserLeaveDashboardActivity) {
				requireActivity().finish();
			}
		}
	}

	/**
	 * Holds at most one loaded ad in interstitialAd. The full-screen callback clears the field and
	 * finishes the host once the ad is closed or fails to show. A failed load starts another load
	 * straight away, so interstitialAd stays null until one succeeds.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		String adUnitId = getString(ResourceIds.interstitial_ad_unit_id);
		InterstitialAd.load(requireActivity(),
				adUnitId, adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								interstitialAd = null;
								finishIfNeeded();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
								finishIfNeeded();
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						interstitialAd = null;
						loadInterstitialAd();
					}
				});
	}

	/**
	 * Called after a successful submission; when an ad is ready, finishing is left to its
	 * callback.
	 */
	private void showInterstitialOrFinish() {
		if (interstitialAd != null) {
			interstitialAd.show(requireActivity());
		} else {
			finishIfNeeded();
		}
	}

	private static void dismissDialog(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Called from the dialog's OnShowListener, once its buttons exist, to make the OK button
	 * dismiss the dialog.
	 */
	private static void setupDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(v -> dismissDialog(dialog, v));
	}

	/**
	 * Clears both dates and the day count. In half-day mode the to-date card is hidden because the
	 * to date is copied from the single chosen date.
	 */
	private void resetDateFields() {
		fromDateText.setText("");
		toDateText.setText("");

		// Update requested days text
		setRequestedDays(0);

		if (!halfDay) {
			fromDateText.setHint(getString(ResourceIds.from_date_hint));
			toDateText.setHint(getString(ResourceIds.to_date_hint));
			toDateCard.setVisibility(View.VISIBLE);
		} else {
			fromDateText.setHint(getString(ResourceIds.date_hint));
			toDateCard.setVisibility(View.GONE);
		}
	}

	/**
	 * The double is appended as is, so a half day reads "0.5 day(s) requested" and a three-day
	 * range, passed as the int 3, reads "3.0 day(s) requested".
	 */
	private void setRequestedDays(double requestedDays) {
		requestedDaysText.setText(requestedDays + " day(s) requested");
	}

	/**
	 * Receives the download URL of the uploaded proof; the stored proof name is the timestamp file
	 * name used in storage, and submitLeave records both.
	 */
	private void onUploadUrlReady(ProgressDialog progressDialog, String uploadedFileName, Uri uri) {

// Dismiss Progress
		progressDialog.dismiss();

// Insert to DB
		submitLeave(uploadedFileName, uri.toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				// Gallery result: the picked image is shown straight from its content URI, then
				// copied into an app file so compression and upload can work on a plain file path.
				if (requestCode == 1) {
					Uri uri = data.getData();
					proofImage.setImageURI(uri);
					String returnedPath = copyUriToFile(uri);
					proofFile = new File(returnedPath);
				} else if (requestCode == 2) {
					proofImage.setImageURI(proofUri);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled capture leaves the empty file created in launchCamera, so it is
				// deleted here; proofFile still refers to it, which is why later checks test
				// exists().
				if (requestCode == 2) {
					if (proofFile != null && proofFile.exists()) {
						proofFile.delete();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the content URI read-only and copies its bytes in 4 KB chunks into a new gallery_ file
	 * in the proof folder. It returns that file's absolute path, or null when the URI is null, the
	 * fragment is detached, or the copy throws an IOException. Both streams are closed in finally
	 * whichever way the copy ends.
	 */
	public String copyUriToFile(Uri uri) {
		if (uri == null || !isAdded()) return null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			ParcelFileDescriptor videoAsset = requireActivity().getContentResolver().
					openFileDescriptor(uri, "r");
			FileDescriptor fd = videoAsset.getFileDescriptor();
			fis = new FileInputStream(fd);
			String path = createGalleryFile(requireActivity());
			fos = new FileOutputStream(path);
			byte[] data = new byte[4096];
			int count;
			while ((count = fis.read(data)) != -1) {
				fos.write(data, 0, count);
			}
			return path;
		} catch (IOException e) {
			// Copy failed, null is returned
		} finally {
			closeQuietly(fis);
			closeQuietly(fos);
		}
		return null;
	}

	/**
	 * Swallows any close failure so one stream failing to close does not stop the other from being
	 * closed.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Throwable e) {
			// Ignore
		}
	}

	/**
	 * Besides returning the new path, this replaces proofFile, so the copied gallery image becomes
	 * the current proof.
	 */
	private String createGalleryFile(Context context) {
		proofFile = CommonMethods.createFile(
				CommonMethods.ReportFolder.APP_LEAVE_PROOF_IMAGE, requireActivity(), true, false,
				".jpg", ("gallery_" + timestampFormat.format(new Date())) + ".jpg");
		return proofFile.getAbsolutePath();
	}

	private void chooseProof() {
		// Pick image 
		showProofSourceDialog();
	}

	/**
	 * Uploads the file to leave-proof storage under company code, then user key, then a timestamp
	 * .jpg name, with a progress dialog showing percentages. On success the local file is deleted,
	 * then the download URL is requested and passed with the name to onUploadUrlReady, which
	 * submits the leave. On failure the dialog is closed and the error message is shown.
	 */
	public void uploadProof(String pathToUpload) {
		final ProgressDialog progressDialog = new ProgressDialog(requireActivity(),
				MoreResourceIds.alert_dialog_theme);
		progressDialog.setTitle("Uploading");
		progressDialog.show();
		String dateTimeAsAName = timestampFormat.format(new Date()) + ".jpg";
		StorageReference riversRef =
				AttendanceApplication.leaveProofsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
						.child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
						.child(dateTimeAsAName);
		riversRef.putFile(Uri.fromFile(new File(pathToUpload)))
				.addOnSuccessListener(taskSnapshot -> {
					try {
						new File(pathToUpload).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					CommonMethods.showToast("Proof Uploaded Successfully.");
					// Get a URL to the uploaded content
					riversRef.getDownloadUrl().addOnSuccessListener(uri -> onUploadUrlReady(progressDialog, dateTimeAsAName, uri));
				}).
				addOnFailureListener(exception ->
						onUploadFailure(progressDialog, exception))
				.addOnProgressListener(snapshot ->
						showUploadProgress(progressDialog, snapshot));
	}

	private static void showUploadProgress(
			ProgressDialog progressDialog, UploadTask.TaskSnapshot taskSnapshot) {
		// Progress
		double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
				.getTotalByteCount();
		progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
	}

	private static void onUploadFailure(ProgressDialog progressDialog, Exception exception) {
		// Handle unsuccessful uploads
		progressDialog.dismiss();
		CommonMethods.showToast(exception.getMessage());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The full-day and half-day buttons act as a two-way toggle: each swaps backgrounds and
		// text colours, sets halfDay, and resets the dates so a range chosen in one mode is not
		// carried into the other.
		if (id == ViewIds.full_day_button) {
			fullDayButton.setBackground(ContextCompat.getDrawable(
					AttendanceApplication.getAppContext(), DrawableIds.full_day_selected));
			halfDayButton.setBackground(ContextCompat.getDrawable(
					AttendanceApplication.getAppContext(), DrawableIds.half_day_unselected));
			halfDayButton.setTextColor(ContextCompat.getColor(
					AttendanceApplication.getAppContext(), android.R.color.black));
			fullDayButton.setTextColor(ContextCompat.getColor(
					AttendanceApplication.getAppContext(), android.R.color.white));
			halfDay = false;
			resetDateFields();
		} else if (id == ViewIds.half_day_button) {
			halfDayButton.setBackground(ContextCompat.getDrawable(
					AttendanceApplication.getAppContext(), DrawableIds.half_day_selected));
			fullDayButton.setBackground(ContextCompat.getDrawable(
					AttendanceApplication.getAppContext(), DrawableIds.full_day_unselected));
			fullDayButton.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(),
					android.R.color.black));
			halfDayButton.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(),
					android.R.color.white));
			halfDay = true;
			resetDateFields();
		} else if (id == ViewIds.from_date_card) {
			if (isAdded()) {
				// Show date picker for from date
				Calendar calendar = Calendar.getInstance();

				// If previously chosen date
				String previousFromDateText = fromDateText.getText().toString().trim();
				// Reopening the picker starts on the date already chosen, if it parses in display
				// format.
				if (!previousFromDateText.isEmpty()) {
					Date fromDate = DateUtils.parseDate(previousFromDateText, displayDateFormat);
					if (fromDate != null) {
						calendar.setTime(fromDate);
					}
				}

				DatePickerDialog fromDatePickerDialog = new DatePickerDialog(requireActivity(),
						(view1, year, month, dayOfMonth) -> {
							onFromDateSet(view1, year, month, dayOfMonth);
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

				// Set min and max date
				java.util.Calendar minCalendar = java.util.Calendar.getInstance();
				if (AppPreferences.isBackDateLeaveEntryEnabled()) {
					minCalendar.set(java.util.Calendar.YEAR, Integer.parseInt(year));
					minCalendar.set(java.util.Calendar.MONTH, 0);
					minCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);

					int maxDaysForBackDateLeaveEntry = AppPreferences.getBackDateLimitForLeave();
					java.util.Calendar calendarForLimit = java.util.Calendar.getInstance();
					calendarForLimit.add(java.util.Calendar.DAY_OF_MONTH, -maxDaysForBackDateLeaveEntry);
					if (!calendarForLimit.before(minCalendar)) {
						minCalendar.setTime(calendarForLimit.getTime());
					}
				}
				// The latest selectable day is 31 December of the selected year, which keeps a
				// leave within the year whose Firebase node it is stored under.
				java.util.Calendar maxCalendar = java.util.Calendar.getInstance();
				maxCalendar.set(java.util.Calendar.YEAR, Integer.parseInt(year));
				maxCalendar.set(java.util.Calendar.MONTH, 11);
				maxCalendar.set(java.util.Calendar.DAY_OF_MONTH, 31);

				fromDatePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
				fromDatePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
				fromDatePickerDialog.show();
			}
		} else if (id == ViewIds.to_date_card) {
			if (isAdded()) {
				// Get from date first
				String fromDateString = fromDateText.getText().toString().trim();
				// The to-date picker needs a parsable from date, which becomes its minimum so the
				// range cannot run backwards.
				if (!fromDateString.isEmpty()) {
					Date fromDate = DateUtils.parseDate(fromDateString, displayDateFormat);
					if (fromDate != null) {
						// Show date picker for to date
						Calendar calendar = Calendar.getInstance();

						String previousToDateText = toDateText.getText().toString().trim();
						if (!previousToDateText.isEmpty()) {
							Date toDate = DateUtils.parseDate(previousToDateText, displayDateFormat);
							if (toDate != null) {
								calendar.setTime(toDate);
							}
						}

						DatePickerDialog toDatePickerDialog = new DatePickerDialog(requireActivity(),
								(view1, year, month, dayOfMonth) -> {
									onToDateSet(fromDate, view1, year, month, dayOfMonth);
								}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));

						// Set min and max date
						Calendar maxCalendar = Calendar.getInstance();
						maxCalendar.set(Calendar.YEAR, Integer.parseInt(this.year));
						maxCalendar.set(Calendar.MONTH, 11);
						maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
						toDatePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
						toDatePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
						toDatePickerDialog.show();
					}
				} else {
					CommonMethods.showToast("Choose From Date First.");
				}
			}
		} else if (id == ViewIds.proof_image_card) {
			if (isAdded()) {
				// The proof chooser, gallery included, is offered only when CommonMethods reports
				// a camera on the device.
				if (!CommonMethods.hasCamera(requireActivity())) {
					CommonMethods.showToast("Sorry! Your device doesn't support camera");
				} else {
					// Call method to show image picker 
					chooseProof();
				}
			}
		}
	}

	private void onFromDateSet(DatePicker view1, int year1, int month1, int dayOfMonth1) {
		// DatePicker months start at 0, so 1 is added before parsing as d/M/yyyy; e.g. year 2024,
		// month 2, day 5 becomes "5/3/2024" and is then reformatted to display format.
		String date = dayOfMonth1 + "/" + (month1 + 1) + "/" + year1;
		Date selectedHireDate = DateUtils.parseDate(date, shortDateFormat);
		if (selectedHireDate != null) {
			fromDateText.setText(displayDateFormat.format(selectedHireDate));

			// Reset to date (Not block further to select same date in to date picker)
			if (halfDay) {
				setRequestedDays(0.5);
				toDateText.setText(displayDateFormat.format(selectedHireDate));
			} else {
				setRequestedDays(0);
				toDateText.setText("");
				toDateText.setHint(getString(ResourceIds.to_date_hint));
			}
		}
	}

	private void onToDateSet(Date fromDate, DatePicker view1, int year1, int month1, int dayOfMonth1) {
		String date = dayOfMonth1 + "/" + (month1 + 1) + "/" + year1;
		Date selectedToDate = DateUtils.parseDate(date, shortDateFormat);
		if (selectedToDate != null) {
			// A to date before the from date is rejected and the fields are left unchanged.
			if (selectedToDate.before(fromDate)) {
				CommonMethods.showToast("'To Date' must not be greater than 'From Date'.");
			} else {
				toDateText.setText(displayDateFormat.format(selectedToDate));
				setRequestedDays(calculateRequestedDays());
			}
		}
	}

	/**
	 * Counts days inclusively from the two display-format fields: whole 86,400,000 ms days between
	 * them plus one, so the 10th to the 12th gives 2 + 1 = 3. If either date fails to parse it
	 * returns 1.
	 */
	private int calculateRequestedDays() {
		String fromDateString = fromDateText.getText().toString().trim();
		String toDateString = toDateText.getText().toString().trim();
		Date fromDate = DateUtils.parseDate(fromDateString, displayDateFormat),
				toDate = DateUtils.parseDate(toDateString, displayDateFormat);
		if (toDate != null && fromDate != null) {
			long diff = (toDate.getTime() - fromDate.getTime()) / 86400000L;
			return (int) diff + 1;
		}
		return 1;
	}

	/**
	 * Runs local checks in order and stops at the first failure with a toast. The placeholder
	 * leave type is recognised by allocatedDays -1 and the approver placeholder by its name, both
	 * added at index 0 by the loaders. A proof file smaller than 10, as measured by
	 * CommonMethods.getFileSize, is treated as a bad image. Once local checks pass and the network
	 * is up, a progress dialog opens and this year's leave requests are read for the overlap
	 * check.
	 */
	private void validateAndSubmit() {
		LeaveTypeModel selectedLeaveType = (LeaveTypeModel) leaveTypeSpinner.getSelectedItem();
		String fromDateString = fromDateText.getText().toString().trim(),
				toDateString = toDateText.getText().toString().trim();
		String leaveReason = reasonEdit.getText().toString().trim();
		PersonModel selectedPerson = (PersonModel) personSpinner.getSelectedItem();
		if (selectedLeaveType == null || selectedLeaveType.getAllocatedDays() == -1) {
			CommonMethods.showToast("Select Leave Type.");
		} else if (fromDateString.isEmpty()) {
			if (halfDay) {
				CommonMethods.showToast("Please Choose Date.");
			} else {
				CommonMethods.showToast("Select From Date.");
			}
		} else if (toDateString.isEmpty()) {
			CommonMethods.showToast("Select To Date.");
		} else if (!halfDay && calculateRequestedDays() > selectedLeaveType.getAvailableDays()) {
			CommonMethods.showToast("You are not allowed to add leave more than allocated" +
					" (available) leaves to you.");
		} else if (halfDay && 0.5 > selectedLeaveType.getAvailableDays()) {
			CommonMethods.showToast("You are not allowed to add leave more than allocated (" +
					"available) leaves to you.");
		} else if (leaveReason.isEmpty()) {
			CommonMethods.showToast("Enter Reason.");
		} else if (selectedPerson.getName().equals("Send Request To ( For Approval )")) {
			CommonMethods.showToast("Select your mentor/user to whom you wants to send leave" +
					" request for approval.");
		} else if (proofFile != null && proofFile.exists() &&
				CommonMethods.getFileSize(proofFile) < 10) {
			CommonMethods.showToast("Captured proof image is corrupted or not valid/exists. Please try again.");
		} else {
			if (!isAdded()) return;
			if (CommonMethods.isNetworkAvailable(requireActivity())) {
				CommonMethods.showProgressDialog(requireActivity());
				// Check if the selected dates already exists or not
				Date fromDate = DateUtils.parseDate(fromDateString, displayDateFormat);
				Date toDate = DateUtils.parseDate(toDateString, displayDateFormat);
				long tempFromDate = 0, tempToDate = 0;
				if (fromDate != null) {
					tempFromDate = fromDate.getTime();
				}

				if (toDate != null) {
					tempToDate = toDate.getTime();
				}

				// Effectively final copies so the anonymous listener below can capture the
				// millisecond values.
				long finalTempFromDate = tempFromDate, finalTempToDate = tempToDate;
				AttendanceApplication.leaveRequestsRef.child(
						AppPreferences.getString("KEY_COMPANY_CODE", ""))
						.child(AppPreferences.getString("KEY_USER_FIREBASE_KEY"
								, "")).child(year)
						.addListenerForSingleValueEvent(new ValueEventListener() {
							@Override
							public void onDataChange(DataSnapshot snapshot) {
								if (snapshot.exists()) {
									// Check if such date range already exists
									LeaveModel alreadyAvailableLeave = null;
									for (DataSnapshot childSnapshot : snapshot.getChildren()) {
										LeaveModel leaveModel = childSnapshot.getValue(LeaveModel.class);
										if (leaveModel == null) {
											return;
										}
										// Rejected leaves are skipped, so their dates can be
										// applied for again.
										if (leaveModel.getLeaveStatus().equals("REJECT")) {
											continue;
										}
										// Check here for date range collision
										Date targetFromDate = DateUtils.parseDate(leaveModel.getFromDate(), displayDateFormat);
										Date targetToDate = DateUtils.parseDate(leaveModel.getToDate(), displayDateFormat);
										if (targetFromDate != null && targetToDate != null) {
											long tempTargetFromDate = targetFromDate.getTime(),
													tempTargetToDate = targetToDate.getTime();
											// Two ranges conflict if they share any endpoint or if
											// one range's start or end falls strictly inside the
											// other. Example: an existing leave from the 10th to
											// the 12th conflicts with a new one from the 12th to
											// the 14th (new start equals existing end), but not
											// with one from the 13th to the 14th, where every test
											// fails.
											if (finalTempFromDate == tempTargetFromDate
													|| finalTempFromDate == tempTargetToDate
													|| finalTempToDate == tempTargetFromDate
													|| finalTempToDate == tempTargetToDate
													|| finalTempFromDate > tempTargetFromDate && finalTempFromDate < tempTargetToDate
													|| finalTempToDate > tempTargetFromDate && finalTempFromDate < tempTargetToDate
													|| tempTargetFromDate > finalTempFromDate && tempTargetFromDate < finalTempToDate
													|| tempTargetToDate > finalTempFromDate && tempTargetToDate < finalTempToDate) {
												alreadyAvailableLeave = leaveModel;
												break;
											}
										}
									}

									if (alreadyAvailableLeave != null) {
										// Two half days may share a date. This second query counts
										// non-rejected leaves starting on the same from date, and
										// a count of two or more blocks the application. If the
										// query returns nothing, no further step runs.
										if (halfDay && alreadyAvailableLeave.isHalfDay()) {
											AttendanceApplication.leaveRequestsRef.child(
													AppPreferences.getString("KEY_COMPANY_CODE", ""))
													.child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
													.child(year)
													.orderByChild("fromDate").equalTo(fromDateString)
													.addListenerForSingleValueEvent(new ValueEventListener() {
														@Override
														public void onDataChange(DataSnapshot snapshot) {
															CommonMethods.hideProgressDialog(requireActivity());
															// Check if already applied more than 1 half day leave or not
															if (snapshot.exists()) {
																int count = 0;
																for (DataSnapshot childSnapshot : snapshot.getChildren()) {
																	LeaveModel leaveModel = childSnapshot.getValue(LeaveModel.class);
																	if (leaveModel != null) {
																		if (!leaveModel.getLeaveStatus().equals("REJECT")) {
																			count += 1;
																		}
																	}
																}

																if (count >= 2) {
																	CommonMethods.showAlertDialog(
																			requireActivity(), getString(ResourceIds.alert_title),
																			"You are not allowed to add new leave application" +
																					" because you have already applied 2 half days leave for" +
																					" selected date.", null, getString(ResourceIds.ok));
																} else {
																	// Check here for public holidays
																	checkPublicHolidays();
																}
															}
														}

														@Override
														public void onCancelled(DatabaseError error) {
															if (isAdded()) {
																CommonMethods.hideProgressDialog(requireActivity());
															}
															CommonMethods.showToast(error.getMessage());
														}
													});
										} else {
											// Any other overlap ends the submission and shows the
											// conflicting leave's details.
											if (isAdded()) {
												CommonMethods.hideProgressDialog(requireActivity());
											}
											showDuplicateLeaveDialog(alreadyAvailableLeave);
										}
									} else {
										// Check here for public holidays
										checkPublicHolidays();
									}
								} else {
									// Check here for public holidays
									checkPublicHolidays();
								}
							}

							@Override
							public void onCancelled(DatabaseError error) {
								if (isAdded()) {
									CommonMethods.hideProgressDialog(requireActivity());
								}
								CommonMethods.showToast(error.getMessage());
							}
						});
			} else {
				CommonMethods.showNoInternetDialog(requireActivity());
			}
		}
	}

	/**
	 * Inflates the leave-details layout against the content root, for layout params only, and
	 * fills it from the conflicting LeaveModel. The proof icon is shown only when the leave has a
	 * non-blank proof name, and tapping it previews the stored proof URI. The dialog cannot be
	 * cancelled by back or an outside tap, so OK is the only way out.
	 */
	private void showDuplicateLeaveDialog(LeaveModel leaveModel) {
		if (!isAdded()) return;
		ViewGroup root = (ViewGroup) requireActivity().findViewById(
				android.R.id.content);
		View tempView = LayoutInflater.from(requireActivity()).
				inflate(StringIds.dialog_leave_details, root, false);

		TextView tempText1 = tempView.findViewById(ViewIds.dialog_title);
		tempText1.setText("Date Already Exists!");
		TextView tempText3 = tempView.findViewById(ViewIds.leave_type_text);
		tempText3.setText(leaveModel.getLeaveType());
		ImageView tempImage = tempView.findViewById(ViewIds.proof_icon);
		TextView tempText4 = tempView.findViewById(ViewIds.date_range_text);
		tempText4.setText(leaveModel.getFromDate()
				.concat(" - ").concat(leaveModel.getToDate()));
		TextView tempText5 = tempView.findViewById(ViewIds.total_days_text);
		tempText5.setText(String.valueOf(leaveModel.getTotalRequestedDay()).concat(" days"));
		TextView tempText6 = tempView.findViewById(ViewIds.leave_reason_text);
		tempText6.setText(leaveModel.getLeaveReason());
		TextView tempText7 = tempView.findViewById(ViewIds.entry_date_text);
		tempText7.setText(leaveModel.getLeaveEntryDate());
		TextView tempText8 = tempView.findViewById(ViewIds.leave_status_text);
		tempText8.setText(leaveModel.getLeaveStatus());
		if (leaveModel.getProofName() != null &&
				!leaveModel.getProofName().trim().isEmpty()) {
			tempImage.setVisibility(View.VISIBLE);
		} else {
			tempImage.setVisibility(View.GONE);
		}

		tempImage.setOnClickListener(v -> onProofClicked(leaveModel, v));

		// Show existing leave details dialog
		AlertDialog.Builder builder = new AlertDialog.
				Builder(requireActivity(), MoreResourceIds.alert_dialog_theme);
		builder.setView(tempView);

		builder.setPositiveButton(getString(ResourceIds.ok), null);
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(dialogInterface -> setupDialogButton(dialog, dialogInterface));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void onProofClicked(LeaveModel leaveModel, View v) {
		CommonMethods.showImagePreview(
				requireActivity(), leaveModel.getProofUri());
	}

	private void checkPublicHolidays() {
		if (holidaysFetched) {
			// Check if there is any holiday date selected by this user for this leave
			ArrayList<String> leaveDates = new ArrayList<>();
			String fromDateStr = fromDateText.getText().toString().trim(),
					toDateStr = toDateText.getText().toString().trim();
			// Expands the range into display-format date strings, one per 24-hour step, so the
			// 10th to the 12th gives three strings; a single-day or half-day leave gives one.
			if (fromDateStr.equals(toDateStr)) {
				leaveDates.add(fromDateStr);
			} else {
				Date fromDate = DateUtils.parseDate(fromDateStr, displayDateFormat),
						toDate = DateUtils.parseDate(toDateStr, displayDateFormat);
				if (fromDate != null && toDate != null) {
					// Add dates in between
					long tempFromDate = fromDate.getTime(), tempToDate = toDate.getTime();
					while (tempFromDate <= tempToDate) {
						leaveDates.add(displayDateFormat.format(new Date(tempFromDate)));
						tempFromDate += 86400000L;
					}
				}
			}

			// Now compare leave dates with public holidays
			if (!holidays.isEmpty()) {
				int leaveDatesSize = leaveDates.size();
				ArrayList<String> alreadyExistingHolidaysDates = new ArrayList<>();
				for (int i = 0; i < leaveDatesSize; i += 1) {
					String tempLeaveDate = leaveDates.get(i);
					int publicHolidaysListSize = holidays.size();
					for (int j = 0; j < publicHolidaysListSize; j += 1) {
						if (tempLeaveDate.equals(holidays.get(j).getDate())) {
							alreadyExistingHolidaysDates.add(
									holidays.get(j).getDate());
							break;
						}
					}
				}

				if (!alreadyExistingHolidaysDates.isEmpty()) {
					CommonMethods.hideProgressDialog(requireActivity());
					String dates = "";
					for (int i = 0; i < alreadyExistingHolidaysDates.size(); i += 1) {
						if (i == alreadyExistingHolidaysDates.size() - 1) {
							dates = dates.concat(alreadyExistingHolidaysDates.get(i));
						} else {
							dates = dates.concat(alreadyExistingHolidaysDates
									.get(i)).concat(", ");
						}
					}

					if (isAdded()) {
						CommonMethods.showAlertDialog(
								requireActivity(), getString(ResourceIds.alert_title),
								"You are not allowed to add new leave application as some of your selected date(s) ' " + dates +
										" ' are already declared as 'Public Holiday'.\n\nKindly choose other date(s) and try again. ", null, getString(ResourceIds.ok));
					}
				} else {
					// Check here for non working days
					checkWorkingDays(leaveDates);
				}
			} else {
				// Check here for non working days
				checkWorkingDays(leaveDates);
			}
		} else {
			// Submission is refused until the holiday read has succeeded, so a failed or
			// still-pending read cannot let holiday dates through.
			if (isAdded()) {
				CommonMethods.hideProgressDialog(requireActivity());
				CommonMethods.showAlertDialog(
						requireActivity(), getString(ResourceIds.alert_title),
						"Public holidays not fetched. Please try again.", null,
						getString(ResourceIds.ok));
			}
		}
	}

	/**
	 * Turns each date into an upper-case English weekday name (e.g. "MONDAY") and looks for a
	 * matching time slot in the person's list, ignoring case. A date is invalid if no slot matches
	 * or the slot's from or to time is null or blank. Invalid dates are listed in an alert;
	 * otherwise the confirmation dialog follows. A date that fails to parse ends the method
	 * without continuing.
	 */
	private void checkWorkingDays(ArrayList<String> nonHolidayDates) {
		// Check non working days
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE",
				Locale.US);
		ArrayList<ShopTimingModel> workingDays = person.getTimeSlotList();
		int nonHolidayDatesSize = nonHolidayDates.size();
		ArrayList<String> invalidDates = new ArrayList<>();
		for (int i = 0; i < nonHolidayDatesSize; i += 1) {
			Date tempDate = DateUtils.parseDate(nonHolidayDates.get(i),
					displayDateFormat);
			if (tempDate != null) {
				ShopTimingModel shopTiming = null;

				// Now find day name
				String dayName = simpleDateFormat.format(tempDate).toUpperCase();
				int workingDaysSize = workingDays.size();
				for (int j = 0; j < workingDaysSize; j += 1) {
					ShopTimingModel currentShopTiming = workingDays.get(j);
					if (currentShopTiming != null &&
							currentShopTiming.getDay().equalsIgnoreCase(dayName)) {
						shopTiming = currentShopTiming;
						break;
					}
				}

				// Now handle
				if (shopTiming == null ||
						(shopTiming.getFromTime() == null ||
								shopTiming.getFromTime().trim().length() <= 0) ||
						(shopTiming.getToTime() == null ||
								shopTiming.getToTime().trim().length() <= 0)) {
					invalidDates.add(nonHolidayDates.get(i));
				}
			} else {
				return;
			}
		}

		if (!invalidDates.isEmpty()) {
			CommonMethods.hideProgressDialog(requireActivity());
			String dates = "";
			for (int i = 0; i < invalidDates.size(); i += 1) {
				if (i == invalidDates.size() - 1) {
					dates = dates.concat(invalidDates.get(i));
				} else {
					dates = dates.concat(invalidDates
							.get(i)).concat(", ");
				}
			}

			if (isAdded()) {
				CommonMethods.showAlertDialog(
						requireActivity(), getString(ResourceIds.alert_title),
						"You are not allowed to add new leave application as some of your selected date(s) ' " + dates +
								" ' are already declared as 'Non-Working Day'.\n\nKindly choose other date(s) and try again. ", null,
						getString(ResourceIds.ok));
			}
		} else {
			// Submit leave here
			confirmLeaveSubmission();
		}
	}

	/**
	 * The positive button continues the submission. With an existing proof file, ImageCompressTask
	 * is started with the source path and an img_compressed output path in the proof folder, and
	 * the rest of the submission continues from there. Without a proof, the leave is submitted
	 * with an empty proof name and URI.
	 */
	private void confirmLeaveSubmission() {
		if (!isAdded()) return;
		CommonMethods.hideProgressDialog(requireActivity());
		CommonMethods.showAlertDialog(requireActivity(),
				"New Leave Application", "Are you sure wants to apply for new leave application?",
				null, "Apply Leave Now", getString(ResourceIds.cancel),
				new DialogStateListener() {
					@Override
					public void onDialogOpen(AlertDialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (proofFile != null && proofFile.exists()) {
							File compressedProofFile = CommonMethods.createFile(
									CommonMethods.ReportFolder.APP_LEAVE_PROOF_IMAGE,
									requireActivity(), true, false, ".jpg", "img_compressed" +
											"." +
											".jpg");
							new ImageCompressTask(LeaveApplicationFragment.this).execute(
									proofFile.getAbsolutePath(),
									compressedProofFile.getAbsolutePath());
						} else {
							submitLeave("", "");
						}
					}

					@Override
					public void onDialogClose(AlertDialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * Reads the spinners and text fields again at this point, so the record reflects the form as
	 * it is now. The approver's mobile number gets the dialer code prefixed when one is set. Half
	 * days are stored as 0.5 and full days as the inclusive day count. The record is pushed under
	 * company, user and year with a generated key and status PENDING.
	 */
	private void submitLeave(String proofName, String proofUri) {
		if (CommonMethods.isNetworkAvailable(requireActivity())) {
			LeaveTypeModel selectedLeaveType = (LeaveTypeModel) leaveTypeSpinner.getSelectedItem();
			PersonModel selectedApprover = (PersonModel) personSpinner.getSelectedItem();
			// Save values
			LeaveModel leaveModel = new LeaveModel();
			leaveModel.setLeaveType(selectedLeaveType.getLeaveType());
			leaveModel.setUnpaidLeave(selectedLeaveType.isUnpaidLeave());
			leaveModel.setFromDate(fromDateText.getText().toString().trim());
			leaveModel.setToDate(toDateText.getText().toString().trim());
			leaveModel.setLeaveReason(reasonEdit.getText().toString().trim());
			leaveModel.setLeaveStatus("PENDING");
			leaveModel.setFireBaseKeyOfEmployeeToWhomLeaveRequestSend(selectedApprover.getFirebaseKey());
			leaveModel.setNameOfEmployeeToWhomLeaveRequestSend(selectedApprover.getName());

			// Set dialer code if available or normal mobile no if not
			if (selectedApprover.getMobileDialerCode() != null) {
				leaveModel.setMobileNoOfEmployeeToWhomLeaveRequestSend(selectedApprover.
						getMobileDialerCode().concat(selectedApprover.getMobileNo()));
			} else {
				leaveModel.setMobileNoOfEmployeeToWhomLeaveRequestSend(selectedApprover.
						getMobileNo());
			}

			if (halfDay) {
				leaveModel.setTotalRequestedDay(0.5);
			} else {
				leaveModel.setTotalRequestedDay(calculateRequestedDays());
			}

			// Set is half day or not
			leaveModel.setHalfDay(halfDay);

			SimpleDateFormat commonDateFormat = new SimpleDateFormat(AppConstants.LEAVE_ENTRY_DATE_FORMAT, Locale.US);
			leaveModel.setLeaveEntryDate(commonDateFormat.format(new Date()));
			leaveModel.setProofUri(proofUri);
			leaveModel.setProofName(proofName);

			// Now upload leave data to DB
			CommonMethods.showProgressDialog(requireActivity());
			AttendanceApplication.leaveRequestsRef.child(
					AppPreferences.getString("KEY_COMPANY_CODE", ""))
					.child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
					.child(year).push()
					.setValue(leaveModel)
					.addOnSuccessListener(aVoid -> onLeaveSubmitted(selectedLeaveType, leaveModel, aVoid))
					.addOnFailureListener(e -> onLeaveSubmitFailed(e));
		} else {
			CommonMethods.showNoInternetDialog(requireActivity());
		}
	}

	private void showProofSourceDialog() {
		if (!isAdded()) return;
		// In this dialog the positive button is Gallery and the negative button is Camera, which
		// goes through the permission flow before launching.
		CommonMethods.showAlertDialog(requireActivity(),
				"Take proof", "How do you want to take proof?", null, "Gallery", "Camera", new DialogStateListener() {
					@Override
					public void onDialogOpen(AlertDialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}

						Intent intent;
						// From API 33 the system photo picker is used; older versions pick from
						// MediaStore images. Both results arrive with request code 1.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
						} else {
							intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						intent.setType("image/*");
						startActivityForResult(intent, 1);
					}

					@Override
					public void onDialogClose(AlertDialog dialog) {
						if (dialog != null) {
							dialog.dismiss();
						}

						requestCameraPermission();
					}
				});
	}

	/**
	 * One Flowable per leave type; LeaveDaysListener emits a single (type, days taken) Pair and
	 * completes it.
	 */
	private Flowable leaveDaysObservable(LeaveTypeModel leaveTypeModel) {
		return Flowable.create(emitter -> fetchLeaveDaysTaken(leaveTypeModel,
				emitter), BackpressureStrategy.DROP);
	}

	private void loadLeaveTypes() {
		if (!isAdded()) return;
		if (CommonMethods.isNetworkAvailable(requireActivity())) {
			// Show loading panel here
			CommonMethods.showProgressDialog(requireActivity());

			// fetchLeaveTypes emits the type list once, toObservable splits it into single types,
			// each type is mapped to its days-taken query, and toList gathers every Pair before
			// onLeaveTypesLoaded runs. Since flatMap merges inner results as they arrive, the
			// spinner order follows query completion rather than the stored order.
			fetchLeaveTypes().flatMap(leaveTypes -> toObservable((List<LeaveTypeModel>) leaveTypes)).
					flatMap(leaveType -> leaveTypeObservable((LeaveTypeModel) leaveType)).
					toList().subscribe(result -> onLeaveTypesLoaded((List<Pair<LeaveTypeModel, Double>>) result));
		} else {
			CommonMethods.showNoInternetDialog(requireActivity());
		}
	}

	private void onLeaveTypesLoaded(List<Pair<LeaveTypeModel, Double>> result
	) {
		ArrayList<LeaveTypeModel> leaveTypesList1 = new ArrayList<>();
		// Available days are allocated minus days already taken; e.g. 12 allocated with 3.5 taken
		// in non-rejected requests leaves 8.5, which validateAndSubmit compares against.
		if (!result.isEmpty()) {
			for (Pair<LeaveTypeModel, Double> pair : result) {
				LeaveTypeModel leaveType = pair.first;
				double availableDays = pair.second;
				leaveType.setAvailableDays(leaveType.getAllocatedDays() - availableDays);
				leaveTypesList1.add(leaveType);
			}
		} else {
			// An empty result means no leave types are stored for this year, so the user is told
			// to ask an admin to allocate leaves.
			if (isAdded()) {
				CommonMethods.showAlertDialog(
						requireActivity(), getString(ResourceIds.alert_title),
						"No leaves has been allocated to you for year " +
								year + ". Kindly ask admin to allocate leaves for year " +
								year + ".", null,
						getString(ResourceIds.ok));
			}
		}

		// Add default "Leave Type" entry to list
		LeaveTypeModel defaultLeaveType = new LeaveTypeModel();
		// The placeholder at index 0 carries allocatedDays -1, which validateAndSubmit treats as
		// no selection.
		defaultLeaveType.setLeaveType("Leave Type");
		defaultLeaveType.setAllocatedDays(-1);
		leaveTypesList1.add(0, defaultLeaveType);

		// Notify about new changes in list adapter
		leaveTypes.addAll(leaveTypesList1);
		if (leaveTypeAdapter != null) {
			leaveTypeAdapter.notifyDataSetChanged();
		}

		if (isAdded()) {
			//Hide loading panel
			CommonMethods.hideProgressDialog(requireActivity());
		}
	}

	private Publisher leaveTypeObservable(LeaveTypeModel leaveTypeModel) {
		return leaveDaysObservable(leaveTypeModel);
	}

	private void fetchLeaveDaysTaken(LeaveTypeModel leaveTypeModel, FlowableEmitter emitter) {
		DatabaseReference dbRef = AttendanceApplication.leaveRequestsRef.child(
				AppPreferences.getString("KEY_COMPANY_CODE", ""))
				.child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
				.child(year);
		// Queries this year's leave requests whose leaveType equals the type's name, so the
		// days-taken total is matched by name.
		dbRef.orderByChild("leaveType").equalTo(leaveTypeModel.getLeaveType()).addListenerForSingleValueEvent(
				new LeaveDaysListener(LeaveApplicationFragment.this, leaveTypeModel, emitter));
	}

	private void fetchLeaveTypesFromDb(FlowableEmitter emitter) {
		// Reads the leave types for this user and year from the employee year details node; the
		// listener passes them to the emitter.
		DatabaseReference dbRef = AttendanceApplication.employeeYearDetailsRef.child(
				AppPreferences.getString("KEY_COMPANY_CODE", ""))
				.child(
						AppPreferences.getString(
								"KEY_USER_FIREBASE_KEY", "")).child(year).child(
						"leaveTypes");
		dbRef.addListenerForSingleValueEvent(new LeaveTypesListener(LeaveApplicationFragment.this,
				emitter));
	}

	private void loadPublicHolidays() {
		if (!isAdded()) return;
		if (CommonMethods.isNetworkAvailable(requireActivity())) {
			// Holidays are read per company and the person's branch, filtered by a year field
			// equal to the selected year string.
			DatabaseReference dbRef = AttendanceApplication.publicHolidaysRef.child(
					AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getWorkForBranchCode());
			dbRef.orderByChild("year").equalTo(year).addListenerForSingleValueEvent(new
					ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							// The flag is set even when no holidays exist, because an empty list
							// is a valid result for the later check; on failure it stays false and
							// submission is refused.
							holidaysFetched = true;
							if (snapshot.exists()) {
								for (DataSnapshot holidaySnapshot : snapshot.getChildren()) {
									HolidayModel holidayModel = holidaySnapshot.getValue(HolidayModel.class);
									if (holidayModel != null) {
										holidayModel.setFirebaseKey(holidaySnapshot.getKey());
										holidays.add(holidayModel);
									}
								}
							}
						}

						@Override
						public void onCancelled(DatabaseError error) {
							CommonMethods.showToast("Failed to fetch public holidays due to " +
									error.getMessage());
						}
					});
		}
	}

	private void loadApprovers() {
		if (!isAdded()) return;
		if (CommonMethods.isNetworkAvailable(requireActivity())) {
			// Approvers are this company's employees with hasLeaveApprovalRights set to true; the
			// current user is left out so no one can approve their own leave.
			Query query = AttendanceApplication.employeesRef.child(
					AppPreferences.getString("KEY_COMPANY_CODE", "")).
					orderByChild("hasLeaveApprovalRights").equalTo(true);
			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					ArrayList<PersonModel> persons1 = new ArrayList<>();
					if (snapshot.exists()) {
						for (DataSnapshot childSnapshot : snapshot.getChildren()) {
							PersonModel person1 = childSnapshot.getValue(PersonModel.class);
							if (person1 != null) {
								// Set firebase key of this employee
								person1.setFirebaseKey(childSnapshot.getKey());
								if (!person1.getFirebaseKey().equals(AppPreferences.getString(
										"KEY_USER_FIREBASE_KEY", ""))) {
									persons1.add(person1);
								}
							}
						}
					}

					// Add default approver placeholder to list
					PersonModel person = new PersonModel();
					person.setName("Send Request To ( For Approval )");
					persons1.add(0, person);

					// Notify about new changes in list adapter
					persons.addAll(persons1);
					if (personAdapter != null) {
						personAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onCancelled(DatabaseError error) {
					CommonMethods.showToast("Failed To Fetch Employee Having Leave Approval " +
							"Rights : " + error.getMessage());
				}
			});
		}
	}

	private static Publisher toObservable(List<LeaveTypeModel> leaveTypes) {
		return Flowable.fromIterable(leaveTypes);
	}

	/**
	 * The notification goes to a target built from the company code and the approver's Firebase
	 * key. The form is reset and leave types are reloaded so available days include the new
	 * request, then the interstitial or finish step runs.
	 */
	private void onLeaveSubmitted(LeaveTypeModel selectedLeaveType, LeaveModel leaveModel, Void aVoid) {
		CommonMethods.hideProgressDialog(requireActivity());
		CommonMethods.showToast("Leave added successfully!");
		// Send leave request notification to approver
		CommonMethods.sendNotification(
				requireActivity(), "Leave", "New Leave Request",
				"Kindly approve " + selectedLeaveType.getLeaveType().toLowerCase() + " for " +
						leaveModel.getTotalRequestedDay() + " day(s) requested by " + "'" +
						AppPreferences.getString("KEY_USER_NAME", "") + "' (" +
						AppPreferences.getString("KEY_USER_DESIGNATION", "") + ").",
				AppPreferences.getString("KEY_COMPANY_CODE", "")
						+ "_" + leaveModel.getFireBaseKeyOfEmployeeToWhomLeaveRequestSend());
		resetForm();
		loadLeaveTypes();
		showInterstitialOrFinish();
	}

	private void resetForm() {
		// Reset spinner
		leaveTypes.clear();
		if (leaveTypeAdapter != null) {
			leaveTypeAdapter.notifyDataSetChanged();
		}

		// Select full day button
		fullDayButton.performClick();
		fromDateText.setText("");
		toDateText.setText("");
		fromDateText.setHint(getString(ResourceIds.from_date_hint));
		toDateText.setHint(getString(ResourceIds.to_date_hint));
		toDateCard.setVisibility(View.VISIBLE);
		reasonEdit.setText("");

		// Reset image if any
		if (proofFile != null && proofFile.exists()) {
			// Delete previous image
			proofFile.delete();
			proofFile = null;
			proofImage.setImageURI(null);
		}
		// Index 0 is the approver placeholder, so the selection returns to "no approver chosen".
		personSpinner.setSelection(0);
	}

	private void onLeaveSubmitFailed(Exception e) {
		CommonMethods.hideProgressDialog(requireActivity());
		CommonMethods.showToast(e.getMessage());
	}
}
