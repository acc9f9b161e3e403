/*
 * Shows the pending phone-mapping requests for the company whose code is stored in preferences,
 * and lets an admin approve or reject each one. When the view is created, it gets the
 * activity-scoped EmployeeViewModel, installs the toolbar and builds the list, which starts a
 * one-time read of the requests. The adapter's edit callback first looks for employees already
 * holding the requested device ID and then opens the approval dialog. Its delete callback opens
 * the reject dialog. Both outcomes remove the request from Firebase, the adapter and the view
 * model, then send a push notification plus email and SMS.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.LayoutIds;
import app.res.StringIds;
import resources.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;

import app.adapter.DeviceMappingAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.DeviceMappingInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import viewmodel.EmployeeViewModel;

public class PhoneMappingRequestsFragment extends Fragment {

  private RecyclerView recyclerView;
  /**
   * Null until the first request load succeeds, so the approve and reject paths check it before
   * removing a row.
   */
  private DeviceMappingAdapter adapter;
  /**
   * Assigned in onViewCreated and shared with other fragments of the same activity, so removals
   * made here are visible to them.
   */
  private EmployeeViewModel viewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onPrepareOptionsMenu is never called and the host's filter and refresh items
    // would stay visible on this screen.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    View view = inflater.inflate(LayoutIds.fragmentPhoneMappingRequests, container, false);
    
    // Consume touch events to prevent click-through
    view.setOnTouchListener((v, event) -> true);
    
    // An opaque background, together with the touch listener that swallows events, keeps the
    // screen underneath from showing or reacting while this fragment is on top.
    view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));

    // Circular reveal animation from near the top-left corner
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing the listener first makes the reveal run only on the first layout, not on every
        // later relayout.
        v.removeOnLayoutChangeListener(this);
        // The reveal centre is fixed in pixels, 20 px in from the top and left edges of this view.
        int centerX = 20; 
        int centerY = 20;
        // This is the distance from the parent-relative origin to the bottom-right corner. For
        // right 1080 and bottom 1920 it gives 2202. That exceeds the 2175 px needed from the
        // (20,20) centre, so the circle ends covering the whole view.
        int finalRadius = (int) Math.hypot(right, bottom);

        Animator anim = ViewAnimationUtils.createCircularReveal(v, centerX,
            centerY, 0, finalRadius);
        // Interpolator factor 2 makes the circle grow fast and then slow sharply over the
        // one-second run.
        anim.setInterpolator(new DecelerateInterpolator(2f));
        anim.setDuration(1000);
        anim.start();
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // Initialize shared ViewModel
    viewModel = new ViewModelProvider(getActivity()).get(EmployeeViewModel.class);

    setupToolbar(view);
    // This must come after the view model is set, because it starts the load whose callbacks later
    // call viewModel.removeDeviceMapping.
    setupRecyclerView(view);
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    // findItem returns null when the host menu lacks the item, hence the null checks before hiding
    // filter and refresh.
    MenuItem filterItem = menu.findItem(ViewIds.actionFilter);
    if (filterItem != null) {
      filterItem.setVisible(false);
    }
    
    MenuItem refreshItem = menu.findItem(ViewIds.actionRefresh);
    if (refreshItem != null) {
      refreshItem.setVisible(false);
    }
  }

  private void setupToolbar(View view) {
    Toolbar toolbar = view.findViewById(ViewIds.toolbar);
    toolbar.setTitle(getString(StringIds.phoneMappingRequests));
    if (isAdded()) {
        // The toolbar becomes the action bar with an up arrow only in AdminDashboardActivity.
        // requireNonNull throws if that activity has no support action bar after the call.
        if (requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        // The navigation listener is set for any host, so the up arrow goes back even when the
        // toolbar is not the action bar.
        toolbar.setNavigationOnClickListener(v -> goBack(v));
    }
  }

  private void setupRecyclerView(View view) {
    recyclerView = view.findViewById(ViewIds.recyclerView);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Loading is started from here, so the requests are re-read each time the fragment's view is
    // created.
    loadDeviceMappings();
  }

  private void loadDeviceMappings() {
    if (!isAdded()) return;
    // When offline, no query runs and no adapter is set, so the list stays empty until the view is
    // recreated.
    if (!CommonMethods.isNetworkAvailable(requireActivity())) {
        CommonMethods.showNoInternetDialog(requireActivity());
        return;
    }
    // The progress dialog is hidden again in both onDataChange and onCancelled.
    CommonMethods.showProgressDialog(requireActivity());
    
    // This is a single-value read under the company-code child. Later changes in Firebase do not
    // update the list until the next load.
    AttendanceApplication.phoneMappingRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
        .addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot snapshot) {
        // These callbacks call requireActivity(), so this one first checks isAdded(). If the
        // fragment has been detached before Firebase answers, that call throws.
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(requireActivity());

        ArrayList<DeviceMappingInputModel> list = new ArrayList<>();
        // A missing node still produces an empty adapter, so the list is cleared rather than left
        // with stale rows.
        if (snapshot.exists()) {
          for (DataSnapshot ds : snapshot.getChildren()) {
            // Children whose value maps to null are skipped.
            DeviceMappingInputModel model = ds.getValue(DeviceMappingInputModel.class);
            if (model != null) {
              // The child key is kept on the model because reject and approve delete the request
              // by this key.
              model.setFireBaseKey(ds.getKey());
              list.add(model);
            }
          }
        }

        // A fresh adapter is built on each load. Delete leads to the reject dialog, and edit leads
        // to the device check and then approval.
        adapter = new DeviceMappingAdapter(getActivity(), list, 
            new DeviceMappingAdapter.RequestActionListener() {
              @Override
              public void onDelete(DeviceMappingInputModel model, int position) {
                showRejectDialog(model, position);
              }

              @Override
              public void onEdit(DeviceMappingInputModel model, int position) {
                checkDeviceAvailability(model, position);
              }
            });

        recyclerView.setAdapter(adapter);
      }

      @Override
      public void onCancelled(@NonNull DatabaseError error) {
        // The progress dialog is hidden before the isAdded check, but the error alert is shown
        // only while the fragment is still attached.
        CommonMethods.hideProgressDialog(getActivity());
        if (!isAdded()) return;
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.errorTitle),
            error.getMessage(), null, getString(StringIds.ok));
      }
    });
  }

  private void checkDeviceAvailability(DeviceMappingInputModel model, int position) {
    if (!isAdded()) return;
    if (!CommonMethods.isNetworkAvailable(requireActivity())) {
        CommonMethods.showNoInternetDialog(requireActivity());
        return;
    }
    CommonMethods.showProgressDialog(requireActivity());
    
    // This queries the company's employees whose deviceId equals the requested one. Any match
    // means the device is already mapped to someone.
    AttendanceApplication.employeesRef.child(
        AppPreferences.getString("KEY_COMPANY_CODE", ""))
        .orderByChild("deviceId")
        .equalTo(model.getDeviceId())
        .addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (!isAdded()) return;
            CommonMethods.hideProgressDialog(requireActivity());
            // Both branches open the same approval dialog and differ only in title and message. A
            // prior mapping is therefore a warning, and the admin can still approve.
            if (snapshot.exists()) {
              showApprovalDialog(model, position, 
                  getString(StringIds.deviceAlreadyMappedTitle), 
                  getString(StringIds.deviceAlreadyMappedMessage));
            } else {
              showApprovalDialog(model, position, 
                  getString(StringIds.approveRequestTitle), 
                  getString(StringIds.approveRequestMessage));
            }
          }

          @Override
          public void onCancelled(@NonNull DatabaseError error) {
            // A failed lookup only hides the progress dialog and shows a toast; no approval dialog
            // opens.
            CommonMethods.hideProgressDialog(getActivity());
            CommonMethods.showToast(error.getMessage());
          }
        });
  }

  private void showApprovalDialog(DeviceMappingInputModel model, int position,
      String title, String message) {
    if (!isAdded()) return;
    CommonMethods.showAlertDialog(requireActivity(), title, message, null,
        "Approve Now", getString(StringIds.cancel), new DialogStateListener() {
          @Override
          public void onDialogOpen(AlertDialog dialog) {
            if (!isAdded()) return;
            if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showNoInternetDialog(requireActivity());
                return;
            }
            CommonMethods.showProgressDialog(requireActivity());
            
            // updateChildren merges just these two fields into the employee record and leaves its
            // other fields as they are.
            Map<String, Object> updates = new HashMap<>();
            updates.put("deviceId", model.getDeviceId());
            updates.put("deviceName", model.getDeviceName());

            // The employee is updated first, and the request is removed only after that write
            // succeeds. If the removal then fails, the device is already mapped while the request
            // remains listed.
            AttendanceApplication.employeesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(model.getPersonFireBaseKey())
                .updateChildren(updates)
                .addOnSuccessListener(unused -> {
                  AttendanceApplication.phoneMappingRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                      .child(model.getFireBaseKey())
                      .removeValue()
                      .addOnSuccessListener(unused1 -> {
                        // The dialog is dismissed only after both writes succeed; on either
                        // failure it stays open.
                        if (dialog != null) dialog.dismiss();
                        CommonMethods.hideProgressDialog(getActivity());
                        CommonMethods.showToast(AttendanceApplication.getAppContext().getString(StringIds.phoneMappingApproved));
                        
                        if (adapter != null) {
                          // The position comes from when the adapter raised the callback, and it
                          // is passed with the model to removeDevice.
                          adapter.removeDevice(model, position);
                        }
                        
                        // Notify the shared view model that the request was handled
                        if (viewModel != null) {
                            viewModel.removeDeviceMapping(model);
                        }
                        
                        // The push notification target is the company code and the employee's
                        // Firebase key joined with an underscore.
                        CommonMethods.sendNotification(getActivity(), "Phone Mapping Request",
                            "Phone Mapping Request Approved",
                            "Note that your phone mapping request has been approved by authorized person (Admin). "
                            + "Now you can start marking your daily attendance.",
                            AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" +
                                model.getPersonFireBaseKey());
                        // Email and SMS use localized title and body strings, with the employee's
                        // name formatted in.
                        notifyUser(AttendanceApplication.getAppContext().getString(StringIds.phoneMapping), String.format(AttendanceApplication.getAppContext().getString(StringIds.phoneMappingApprovedFor), model.getName()), 
                            model, "Hi " + model.getName() + ",\n\n Note that your PHONE MAPPING request has been approved by authorized person (Admin). "
                            + "Now you can start marking your daily attendance.");
                      })
                      .addOnFailureListener(e -> {
                        // A failed request removal only hides the progress dialog and shows the
                        // error message.
                        CommonMethods.hideProgressDialog(getActivity());
                        CommonMethods.showToast(e.getMessage());
                      });
                }).addOnFailureListener(e -> {
                  // A failed employee update skips the removal entirely, so nothing has changed
                  // and the request stays.
                  CommonMethods.hideProgressDialog(getActivity());
                  CommonMethods.showToast(e.getMessage());
                });
          }

          @Override
          public void onDialogClose(AlertDialog dialog) {
            if (dialog != null) dialog.dismiss();
          }
        });
  }

  private void showRejectDialog(DeviceMappingInputModel model, int position) {
    if (!isAdded()) return;
    CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.rejectRequestTitle),
        getString(StringIds.rejectRequestMessage), null, getString(StringIds.reject),
        getString(StringIds.cancel), new DialogStateListener() {
          @Override
          public void onDialogOpen(AlertDialog dialog) {
              if (!isAdded()) return;
              if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                  CommonMethods.showNoInternetDialog(requireActivity());
                  return;
              }
              CommonMethods.showProgressDialog(requireActivity());
              
              // Rejecting only deletes the request node; the employee record is not touched.
              AttendanceApplication.phoneMappingRequestsRef
                  .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                  .child(model.getFireBaseKey())
                  .removeValue()
                  .addOnSuccessListener(unused -> {
                    // The local list and view model are updated only after Firebase confirms the
                    // delete.
                    if (dialog != null) dialog.dismiss();
                    CommonMethods.hideProgressDialog(getActivity());
                    if (adapter != null) {
                      adapter.removeDevice(model, position);
                    }
                    
                    // Notify the shared view model that the request was handled
                    if (viewModel != null) {
                        viewModel.removeDeviceMapping(model);
                    }
                    
                    // The same company_personKey target is used as for approval, so the requester
                    // receives the result.
                    CommonMethods.sendNotification(getActivity(), "Phone Mapping Request",
                        "Phone Mapping Request Rejected",
                        "Note that your phone mapping request has been rejected by Admin.",
                        AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" +
                            model.getPersonFireBaseKey());
                    notifyUser(AttendanceApplication.getAppContext().getString(StringIds.phoneMapping), String.format(AttendanceApplication.getAppContext().getString(StringIds.phoneMappingRejectedFor), model.getName()), 
                        model, "Hi " + model.getName() + ",\n\n Note that your PHONE MAPPING request has been rejected by authorized person (Admin).");
                  })
                  .addOnFailureListener(error -> {
                    CommonMethods.hideProgressDialog(getActivity());
                    CommonMethods.showToast(error.getMessage());
                  });
          }

          @Override
          public void onDialogClose(AlertDialog dialog) {
            if (dialog != null) dialog.dismiss();
          }
        });
  }

  /**
   * The subject is "[Phone Mapping] " followed by the company name from preferences. The email
   * goes to the request's email ID and the SMS to its mobile number.
   */
  private void notifyUser(String title, String body, DeviceMappingInputModel model, String emailBody) {
    CommonMethods.sendEmailAndSms(getActivity(), title, body,
        model.getEmailId(),
        "[Phone Mapping] " + AppPreferences.getString("KEY_COMPANY_NAME", ""),
        emailBody,
        model.getMobileNo());
  }

  private void goBack(View v) {
    // Goes back the same way as the system back action, through the activity's onBackPressed.
    requireActivity().onBackPressed();
  }
}
