/*
 * Lists the coworkers who share the branch of the PersonModel passed in the arguments.
 * onViewCreated reads that model, then calls setupToolbar and then setupRecyclerView; the latter
 * creates an empty adapter and triggers loadCoworkers. loadCoworkers reads the company's employee
 * node once, filtered by workForBranchCode, drops the user's own entry, sorts by name, and pushes
 * the result into the adapter and the toolbar subtitle. The search menu filters the same adapter.
 * onDestroyView empties the adapter's list.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CoworkerListAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.Objects;

public class CoworkersFragment extends Fragment
{
    /**
     * Set in setupToolbar. The data callback writes the subtitle to it, which is why onViewCreated
     * sets up the toolbar before the list load starts.
     */
    private Toolbar toolbar;
    private PersonModel personModel;
    /**
     * Created with an empty list before the query runs; the query callback fills it through
     * setPeople.
     */
    private CoworkerListAdapter coworkerListAdapter;//List adapter

    /**
     * Performs a single read through a single-value listener, so changes in the database after the
     * load do not update the list. Without a network connection, only the no-internet dialog is
     * shown and no query is made.
     */
    private void loadCoworkers()
    {
        if(!isAdded())
            return;
        else
        {
            if (CommonMethods.isNetworkAvailable(requireActivity()))
            {
                CommonMethods.showProgressDialog(requireActivity());//show progress dialog
                // The query path is employeesRef / company code from preferences. It keeps only
                // children whose workForBranchCode equals this person's branch code.
                AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))//Root child.. company code
                        .orderByChild("workForBranchCode")
                        .equalTo(personModel.getWorkForBranchCode())
                        .addListenerForSingleValueEvent(new ValueEventListener()
                        {
                            @Override
                            public void onCancelled(@NonNull DatabaseError error)
                            {
                                // This callback can arrive after the fragment is detached. Like
                                // onDataChange, it uses getActivity() and shows no alert once
                                // detached.
                                CommonMethods.hideProgressDialog(CoworkersFragment.this.getActivity());
                                if (!isAdded())
                                    return;
                                CommonMethods.showAlertDialog(requireActivity(),
                                        getString(R.string.error), error.getMessage(), null,
                                        getString(R.string.ok));
                            }

                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot)
                            {
                                // getActivity() may be null once the fragment is detached; it is
                                // passed through as is. When the snapshot is empty, the list and
                                // the "0" subtitle from setupToolbar stay unchanged.
                                CommonMethods.hideProgressDialog(CoworkersFragment.this.getActivity());
                                if (snapshot.exists())
                                {
                                    ArrayList<PersonModel> personModels = new ArrayList<>();
                                    // Each child is one employee record keyed by its Firebase key.
                                    for (DataSnapshot ds : snapshot.getChildren())
                                    {
                                        //Ignore entries without key and own account
                                        if (ds.getKey() == null || ds.getKey().equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", "")))
                                            continue;

                                        // getValue does not fill in the node key, so it is copied
                                        // into the model so that later code can identify the
                                        // record.
                                        PersonModel personModel1 = ds.getValue(PersonModel.class);
                                        if(personModel1 != null)
                                        {
                                            personModel1.setFirebaseKey(ds.getKey());
                                            personModels.add(personModel1);
                                        }
                                    }
                                    // String.compareTo is case-sensitive, so for example "Zoe"
                                    // sorts before "adam".
                                    personModels.sort((b1, b2) -> b1.getName().compareTo(b2.getName()));//sort by name
                                    // For example, 3 entries give "3 -  coworkers(s)"; the two
                                    // concatenated pieces produce the double space.
                                    toolbar.setSubtitle(String.valueOf(personModels.size()).concat(" - ").concat(" coworkers(s)"));

                                    if(coworkerListAdapter != null)
                                        coworkerListAdapter.setPeople(personModels);
                                }
                            }
                        });
            }else
                CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * The adapter is given the branch name and an empty list. Calling loadCoworkers from here
     * means one load each time the view is created.
     */
    private void setupRecyclerView(View view)
    {
        RecyclerView recyclerView = view.findViewById(R.id.coworkers_recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The divider uses the layout manager's vertical orientation, drawing a line between rows.
        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecor);

        //Set adapter with empty data list
        coworkerListAdapter = new CoworkerListAdapter(getActivity(), personModel.getWorkForBranchName(), new ArrayList<>());
        recyclerView.setAdapter(coworkerListAdapter);

        //Load coworkers list
        loadCoworkers();
    }

    private static boolean consumeTouch(View v, MotionEvent event)
    {
        return true;
    }

    /**
     * Has the View parameter only so it fits View.OnClickListener as a method reference. Going
     * back is left to the activity.
     */
    private void navigateBack(View view)
    {
        requireActivity().onBackPressed();
    }

    /**
     * The subtitle starts at 0 until the query returns. The toolbar becomes the action bar, with
     * an up button, only in UserDashboardActivity; the navigation click goes back in any host.
     */
    private void setupToolbar(View view)
    {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.coworkers));
        toolbar.setSubtitle(String.valueOf(0).concat(" - ").concat(" coworkers(s)"));

        if(isAdded())
        {
            if (requireActivity() instanceof UserDashboardActivity)
            {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);//set toolbar
                // getSupportActionBar() returns the toolbar that was just set, so requireNonNull
                // does not throw here.
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(this::navigateBack);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment receives neither onCreateOptionsMenu nor
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_search, menu);

        // The searchable info for the host activity's component is attached to the search view
        // below.
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);

        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) menu
                .findItem(R.id.menu_person_search)
                .getActionView();

        if (searchView != null && isAdded())
        {
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
            // Integer.MAX_VALUE lets the expanded search view take the whole toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // filter recycler view when query submitted
                    coworkerListAdapter.getFilter().filter(query);

                    //Hide keyboard
                    searchView.clearFocus();
                    // Returning false lets SearchView also perform its default submit action after
                    // the list has been filtered.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query)
                {
                    // filter recycler view when text is changed
                    coworkerListAdapter.getFilter().filter(query);
                    // Filtering on every change updates the list as the user types; returning
                    // false keeps the default handling as well.
                    return false;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        // Each item is looked up by id and hidden only when it is present in the menu, so menus
        // without it are left unaffected.
        MenuItem addPersonMenuItem = menu.findItem(R.id.menu_add_person);
        if (addPersonMenuItem != null)
            addPersonMenuItem.setVisible(false);

        MenuItem menuSettings = menu.findItem(R.id.menu_settings);
        if (menuSettings != null)
            menuSettings.setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_coworkers, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));

        // The opaque white background is what the circular reveal uncovers.
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        //Reveal layout using circular reveal
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // The listener removes itself at the first layout, so the reveal runs once per
                // created view.
                view.removeOnLayoutChangeListener(this);

                // hypot(right, bottom) is the distance from the view's origin to its far corner.
                // From a centre at (20, 20) that always covers the whole view; a 1080x1920 view
                // gives a radius of about 2202.
                int radius = (int) Math.hypot(right, bottom);
                // The reveal grows from radius 0 at (20, 20) px, relative to the view's top-left,
                // over 1000 ms with a deceleration factor of 2.
                Animator reveal = ViewAnimationUtils.createCircularReveal(view, 20, 20, 0, radius);
                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(1000);
                reveal.start();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without a "PersonModel" argument, the method returns before the toolbar, adapter and
        // load are set up.
        Bundle extras = getArguments();
        if (extras != null)
        {
            personModel = (PersonModel) extras.getSerializable("PersonModel");
        }

        if (personModel == null)
            return;

        setupToolbar(view);
        setupRecyclerView(view);
    }

    @Override
    public void onDestroyView()
    {
        // Empties the adapter's list when the view goes away; the field still refers to the same
        // adapter.
        if(coworkerListAdapter != null)
            coworkerListAdapter.clearPeople();//Release adapter
        super.onDestroyView();
        System.gc();
    }
}
