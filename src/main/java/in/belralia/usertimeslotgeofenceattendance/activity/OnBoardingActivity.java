/*
 * Runs a five-page onboarding pager in which each page pairs an image, a title and a description,
 * and then opens PermissionActivity. onCreate records that the welcome screen was shown and wires
 * the pager adapter, page listener, dot indicator and both buttons. The page listener redraws the
 * dots and, on the last page, relabels Next as Finish and hides Skip. Next moves one page forward
 * or, past the last page, opens the permission screen, as Skip always does. Back first pops any
 * fragment added with showFragment and finishes only when the back stack is empty.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ImagePagerAdapter;

import app.res.AnimatorIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPager viewPager;
    LinearLayout dotsLayout;
    Button btnSkip, btnNext;
    RelativeLayout fragmentContainer,rootRelativeLayout;
    private TextView[] dots;
    ImagePagerAdapter imagePagerAdapter;

            // Define image resources
            public int[] imageResIds = new int[]{
            DrawableIds.img_team_90deg,
            DrawableIds.img_skyscraper_90deg,
            DrawableIds.img_campus_90deg,
            DrawableIds.img_business_90deg,
                    DrawableIds.img_work_90deg
            };

            /**
             * Index i of this array, descriptionResIds and imageResIds together make page i, so
             * all three must keep the same length; imageResIds.length also sets the last page and
             * the limit for Next.
             */
            private final int[] titleResIds = new int[]{
            StringIds.onboarding_heading_1,
            StringIds.onboarding_heading_2,
            StringIds.onboarding_heading_3,
            StringIds.onboarding_heading_4,
                    StringIds.onboarding_heading_5
            };

            private final int[] descriptionResIds = new int[]{
            StringIds.onboarding_description_1,
            StringIds.onboarding_description_2,
            StringIds.onboarding_description_3,
            StringIds.onboarding_description_4,
                    StringIds.onboarding_description_5
            };

    /**
     * Only onPageSelected does work. It fires for swipes and for setCurrentItem calls from the
     * Next button, so the button labels stay in step either way.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // Handle changing button text
            if (position == imageResIds.length - 1) {
                btnNext.setText(getString(StringIds.label_finish));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(StringIds.label_next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Rebuilds every indicator view on each call instead of recoloring, so removeAllViews must
     * come first or the dots would pile up. The count is fixed at five, so currentPage must be 0
     * to 4 or the indexing throws.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[5];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(CommonMethods.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(this, android.R.color.black));
            dotsLayout.addView(dots[i]);
        }

        // Every dot starts black, then the one at currentPage gets the dot_active color.
        if (dots.length > 0)
            dots[currentPage].setTextColor(ContextCompat.getColor(this,ColorIds.dot_active));
    }

    /**
     * Adds an offset to the pager's current index; with pos 1 on page 2 it returns 3.
     */
    private int getNextPosition(int pos){
        return viewPager.getCurrentItem()  + pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_onboarding);

        // The flag is set as soon as this screen opens, before the user finishes or skips.
        AppPreferences.putBoolean("KEY_IS_WELCOME_SCREEN_SHOWN",true);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        rootRelativeLayout = findViewById(ViewIds.rootRelativeLayout);
        viewPager = findViewById(ViewIds.slidePager);
        dotsLayout = findViewById(ViewIds.dotsInSlidingSplash);
        btnSkip = findViewById(ViewIds.skipBtn);
        btnNext = findViewById(ViewIds.nextBtn);
        fragmentContainer = findViewById(ViewIds.fragmentContainer);

        // Initialize adapter with data
        imagePagerAdapter = new ImagePagerAdapter(this, imageResIds,titleResIds,descriptionResIds);
        viewPager.setAdapter(imagePagerAdapter);

        // Add listeners
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Initial setup
        addBottomDots(0);

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#FFFFFF")); // Status bar color
        rootRelativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        btnSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Adds the fragment over the container instead of replacing it and puts it on the back stack
     * so handleBackPress can pop it. A null fragment does nothing, and a failed commit, such as
     * one after state is saved, is only printed.
     */
    public void showFragment(Fragment fragment, Bundle bundle) {
        if (fragment != null) {
            fragment.setArguments(bundle);
            // Perform the fragment transaction
            try{
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(AnimatorIds.fragment_enter,AnimatorIds.fragment_exit, AnimatorIds.fragment_slide_out_right,
                                AnimatorIds.fragment_pop_exit)
                        .add(ViewIds.fragmentContainer, fragment)
                        .addToBackStack(null)
                        .commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void handleBackPress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * finish takes onboarding out of the task, so Back from the permission screen does not return
     * here.
     */
    public void openPermissionScreen() {
        startActivity(new Intent(this, PermissionActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ViewIds.nextBtn) {
            // Next button clicked
            int current = getNextPosition(1);
            if (current < imageResIds.length) {
                // Move to next screen
                viewPager.setCurrentItem(current);
            } else {
                openPermissionScreen();
            }
        } else if (viewId == ViewIds.skipBtn) {
            // Skip button clicked
            openPermissionScreen();
        }
    }
}
