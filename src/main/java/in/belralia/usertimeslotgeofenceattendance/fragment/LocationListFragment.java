/*
 * Shows a full-screen list of branch locations and, for admin users, opens a follow-up screen when
 * an item is picked. On view creation it inflates the layout, blocks touches from reaching views
 * behind it, plays a one-time circular reveal, sets up the toolbar on whichever dashboard activity
 * hosts it, and fills the recycler view from CommonMethods.getBranchList(). The adapter and the
 * fragment share the same locations list, so the list is filled after the adapter is attached and
 * then the adapter is notified. Which screen opens next depends on the "ModuleId" argument.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter5;
import app.listener.ItemCallback;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Objects;

public class LocationListFragment extends Fragment {
    /*Fields*/
    private final ArrayList locations = new ArrayList();
    /**
     * Created in setupRecyclerView, so it is null before the view exists; the adapter reads the
     * same locations list instance that loadLocations fills.
     */
    private LocationAdapter5 adapter;

    /* Life-cycle methods*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu below is called and can hide the host activity's menu
        // items while this list is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*Initialize views*/
        View view = inflater.inflate(LayoutIds.locationListLayout, container, false);

        /*Disable touch for outer views*/
        view.setOnTouchListener(LocationListFragment::consumeTouchEvent);
        /*Set background resource*/
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));

        /*Circular reveal*/
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the reveal runs only on the first layout
                // pass and not on later relayouts.
                v.removeOnLayoutChangeListener(this);
                // The reveal grows from (20, 20) to a radius of the diagonal; for a view spanning
                // 0..1080 by 0..1920, hypot gives about 2202.9, cast to 2202 px, enough to cover
                // the far corner.
                Animator anim = ViewAnimationUtils.createCircularReveal(v, 20, 20, 0, (int)
                        Math.hypot(right, bottom));
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000);
                anim.start();
            }
        });
        /*Initialize toolbar*/
        setupToolbar(view);
        /* Initialize recycler view*/
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Either item may be absent from the host's menu, so each lookup is null-checked before it
        // is hidden.
        MenuItem item1 = menu.findItem(ViewIds.menuItemOneId);
        if (item1 != null) {
            item1.setVisible(false);
        }
        MenuItem item2 = menu.findItem(ViewIds.menuItemTwoId);
        if (item2 != null) {
            item2.setVisible(false);
        }
    }

    @Override
    public void onDestroyView() {

        /* Free resources*/
        locations.clear();
        // Clearing matters because a recreated view calls setupRecyclerView and loadLocations
        // again, which appends to this same list; without the clear every branch would appear
        // twice.
        super.onDestroyView();
    }

    /**
     * Appends rather than replaces, and relies on onDestroyView having emptied the list; adapter
     * is non-null here because setupRecyclerView assigns it before calling this method.
     */
    private void loadLocations() {
        ArrayList<LocationModel> responseList = CommonMethods.getBranchList();
        locations.addAll(responseList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView(View parent) {
        /*Initialize recycler view*/
        RecyclerView rvLocation = parent.findViewById(ViewIds.recyclerViewId);
        rvLocation.setHasFixedSize(true);
        /*Set as linear layout manager*/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        /*Set linear layout manager*/
        rvLocation.setLayoutManager(linearLayoutManager);
        /*Add item decorator*/
        rvLocation.addItemDecoration(new DividerItemDecoration(rvLocation.getContext(), linearLayoutManager.getOrientation()));
        // Only onItemRemoved carries behaviour here: the adapter reports the picked item through
        // it and the fragment navigates. onItemChanged is left empty.
        adapter = new LocationAdapter5(getActivity(), locations, new ItemCallback() {
            @Override
            public void onItemChanged(Object item, int position) {

            }

            @Override
            public void onItemRemoved(Object object) {
                // Without arguments nothing happens; if "ModuleId" is missing, getInt returns 0,
                // no case below matches, and the tap is ignored.
                if (getArguments() != null) {
                    int moduleId = getArguments().getInt("ModuleId");
                    // Non-admin users get no navigation; the item is cast to LocationModel only on
                    // the admin path.
                    if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                        /*Admin*/
                        LocationModel locationModel = (LocationModel) object;

                        if (getActivity() != null && getActivity() instanceof AdminDashboardActivity) {
                            Bundle args = new Bundle();
                            args.putSerializable("LocationModel", locationModel);
                            // The chosen location is always passed on; ModuleId is forwarded for
                            // modules 8 and 13 but not for 5, and any other value does nothing.
                            switch (moduleId) {
                                case 8:
                                    args.putInt("ModuleId", moduleId);
                                    ((AdminDashboardActivity) getActivity())
                                            .showFragment(new EmployeeLocationTrackingFragment(), args);
                                    break;

                                case 5:
                                    ((AdminDashboardActivity) getActivity())
                                            .showFragment(new PresentEmployeesFragment(), args);
                                    break;
                                case 13:
                                    args.putInt("ModuleId", moduleId);
                                    ((AdminDashboardActivity) getActivity())
                                            .showFragment(new PersonListFragment(), args);
                                    break;
                            }
                        }
                    }
                }
            }
        });

        /*Set adapter*/
        rvLocation.setAdapter(adapter);
        /*Initialize location list*/
        loadLocations();
    }

    /**
     * Returning true consumes every touch on the root view so taps do not fall through to views
     * behind this fragment.
     */
    private static boolean consumeTouchEvent(View v, MotionEvent event) {
        return true;
    }

    /* Helper methods*/
    private void setupToolbar(View fragmentRootView) {

        // If the host is neither dashboard activity, the toolbar gets its title but is not
        // installed as the action bar and has no navigation handler.
        Toolbar toolbar = fragmentRootView.findViewById(ViewIds.toolbarId);
        /*Set toolbar text*/
        toolbar.setTitle(getString(StringIds.locationListTitle));
        /*Set toolbar navigation*/
        if (getActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            // requireNonNull only guards the action bar that setSupportActionBar has just
            // installed from this toolbar.
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(view -> navigateBack(view));
        } else if (getActivity() instanceof UserDashboardActivity) {
            ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((UserDashboardActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(view -> navigateUserBack(view));
        }
    }

    private void navigateBack(View view) {
        // Both navigation handlers simply delegate to the activity's back handling.
        requireActivity().onBackPressed();
    }

    private void navigateUserBack(View view) {
        requireActivity().onBackPressed();
    }


}
