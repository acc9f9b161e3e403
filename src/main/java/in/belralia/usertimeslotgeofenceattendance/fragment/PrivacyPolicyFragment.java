/*
 * Shows a privacy policy page in a WebView under a toolbar. The screen can be hosted by the
 * onboarding, admin or user dashboard activity. The page loads from the network shortly after the
 * view is created, while the root view swallows touches. When the fragment is destroyed, the
 * WebView's cache is cleared and the WebView is destroyed.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import res.LayoutIds;
import res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.OnBoardingActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;

import java.util.Objects;

public class PrivacyPolicyFragment extends Fragment {

    /**
     * Assigned in onViewCreated and null before then, which the check in onDestroy covers.
     */
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu, though it adds no items here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_privacy_policy, container, false);
        // Returning true marks each touch as handled, so touches on empty areas of this screen do
        // not reach views underneath it.
        rootView.setOnTouchListener(PrivacyPolicyFragment::consumeTouchEvent);
        setupToolbar(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Passing true also deletes the disk cache files, not only the memory cache. destroy
            // then releases the WebView, which must not be used afterward.
            webView.clearCache(true);
            webView.destroy();
        }
    }

    // Consumes every touch on the root view
    private static boolean consumeTouchEvent(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(ViewIds.web_view);

        // Configure WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // This is a static call, so it turns off WebView contents debugging for every WebView in
        // the app process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);

        // Always load from the network, never from the cache
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);

        // Load privacy policy after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadPrivacyPolicy(), 100);
    }

    /**
     * Runs on the main thread from the Handler posted in onViewCreated, after that method has
     * returned.
     */
    private void loadPrivacyPolicy() {
        webView.loadUrl("https://sites.google.com/view/employeeattendancegeo-fencebas/?usp=sharing");
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = rootView.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Privacy Policy");

        // Only these three host types get the toolbar as their action bar, with the home icon
        // shown. Under any other host, the toolbar still carries its title and its navigation icon
        // still acts as back.
        if (isAdded()) {
            if (getActivity() instanceof OnBoardingActivity) {
                ((OnBoardingActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((OnBoardingActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (getActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(this::navigateBack);
        }
    }

    private void navigateBack(View view) {
        // Delegates to the activity's back handling to leave this screen.
        requireActivity().onBackPressed();
    }
}
