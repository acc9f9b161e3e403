/*
 * Lists subscription plans from Play Billing in a two-column grid and starts a purchase only after
 * checking the company's employee count. When the view is created, it sets up the toolbar and uses
 * the network country to decide whether the bottom sheet appears. If the host's billing client is
 * ready and its feature check passes, it queries eight subscription ids. The loaded details are
 * sorted into plans, and an adapter over them is posted half a second later. A tap on a plan comes
 * back through onIndexSelected, which counts employee users in the database and then either warns
 * that the plan is too small or launches the billing flow with the plan's first offer.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.listener.IndexListener;

import app.adapter.SubscriptionAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubscriptionPlansFragment extends Fragment implements View.OnClickListener,
        IndexListener {

    /**
     * Created in initViews on the thread running onViewCreated; onProductsLoaded posts adapter
     * setup through it, so setupAdapter runs on that thread.
     */
    Handler handler;
    private RecyclerView recyclerView;

    private SubscriptionAdapter adapter;
    /**
     * Holds ProductDetails in productIds order. The adapter is built over this list and
     * onIndexSelected reads it by grid position, so its order must match what the grid shows.
     */
    private ArrayList plans;
    /**
     * Filled in initViews with eight ids; queryProducts reads positions 0 to 7 by index, and
     * onProductsLoaded sorts plans in this order.
     */
    private ArrayList productIds;

    /**
     * Set in initViews from the bottom sheet view; onClick reads and changes its state.
     */
    public BottomSheetBehavior sheetBehavior;

    private ImageView arrowIcon;

    /**
     * Taken from the host activity in initViews. queryProducts and launchPurchaseFlow are reached
     * only after it was found non-null and ready.
     */
    private BillingClient billingClient;

    @Override
    public void onClick(View v) {
        int _id = v.getId();

        // Only the sheet toggle text is registered with this listener. Any state other than
        // expanded, such as dragging or settling, counts as closed and expands the sheet, and the
        // arrow icon is changed to match.
        if (_id == ViewIds.tvSheetToggle) {
            if (sheetBehavior.getState()
                    != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                arrowIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), DrawableIds.iconExpanded));
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                arrowIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), DrawableIds.iconCollapsed));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragmentSubscriptionPlans,
                container, false);

        // Returning true marks touches that reach the root as handled, so they do not fall through
        // to the parent.
        view.setOnTouchListener(SubscriptionPlansFragment::consumeTouch);
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                android.R.color.white));

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Removing the listener first means the reveal runs only on the first layout, not
                // on later resizes.
                view.removeOnLayoutChangeListener(this);

                // Uses the diagonal to the bottom-right edge. For example, right 1080 and bottom
                // 1920 give 2202 pixels, which is enough for a circle grown from (20, 20) to cover
                // the whole view.
                int radius = (int) Math.hypot(right, bottom);

                Animator reveal = ViewAnimationUtils
                        .createCircularReveal(view, 20, 20, 0f, radius);
                // Over one second the reveal slows as the circle nears the edges.
                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(1000);
                reveal.start();
            }
        });

        return view;
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);

        initViews(view);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Subscription Plans");

        // isAdded guards requireActivity. The toolbar becomes the action bar only under
        // AdminDashboardActivity, but the navigation click is wired for any host and goes to the
        // activity's back handling.
        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).
                        getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).
                        getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(view_ -> onBackClicked(view_));
        }
    }

    private void onBackClicked(View view_) {
        requireActivity().onBackPressed();
    }


    private void initViews(View view) {
        // The Play Store warning is styled from HTML; the India branch below hides it, so it shows
        // only to everyone else.
        TextView warningPlayStore = view.findViewById(ViewIds.tvWarning);
        String warningText = getString(ResourceIds.subscriptionWarning);
        CharSequence styledWarningText = CommonMethods.fromHtml(warningText);
        warningPlayStore.setText(styledWarningText);

        View bottomSheet = view.findViewById(ViewIds.bottomSheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        TextView whyTvInitiallyHidden = view.findViewById(ViewIds.tvSheetToggle);
        arrowIcon = view.findViewById(ViewIds.ivArrow);

        // The sheet starts hidden and becomes visible only on an Indian network; in every other
        // case it stays gone.
        bottomSheet.setVisibility(View.GONE);

        boolean isIndiaUser = false;
        TelephonyManager telephonyManager =
                (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // getNetworkCountryIso gives the lower-case ISO code of the registered network, so
            // only "in" sets the flag. An empty code or a missing telephony service leaves it
            // false.
            String countryCode = telephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryCode) && countryCode.equals("in")) {
                isIndiaUser = true;
            }
        }

        if (isIndiaUser) {
            bottomSheet.setVisibility(View.VISIBLE);
            warningPlayStore.setVisibility(View.GONE);
            // The toggle text fades from transparent to opaque and back without end, so it keeps
            // flashing.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(800); //set duration
            animation.setStartOffset(20); //set start time
            animation.setRepeatMode(Animation.REVERSE); //set repeat mode
            animation.setRepeatCount(Animation.INFINITE); //repeat animation (flash)
            whyTvInitiallyHidden.startAnimation(animation);
        } else {
            // A peek height of zero leaves no visible strip of the sheet, and the content's bottom
            // margin is zeroed so no space is kept for it.
            BottomSheetBehavior.from(bottomSheet)
                    .setPeekHeight(0);

            LinearLayout llb = view.findViewById(ViewIds.contentLayout);

            // Adjust content bottom margin
            ViewGroup.LayoutParams layoutParams = llb.getLayoutParams();
            // The margin is changed only when the params support margins; any other params type is
            // left alone.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.bottomMargin = 0;
            }
        }

        recyclerView = view.findViewById(ViewIds.recyclerView);
        // With two columns and eight ids, the grid has at most four rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(),
                2));

        // new Handler() binds to the looper of the current thread, the one running onViewCreated.
        handler = new Handler();

        plans = new ArrayList<>();

        productIds = new ArrayList<>();
        // This order is the display order of the plans. queryProducts reads exactly positions 0 to
        // 7, so an added id also needs its own entry there and a case in checkPlanCapacity.
        productIds.add("upto_5");
        productIds.add("upto_5_yearly");
        productIds.add("upto_10");
        productIds.add("upto_10_yearly");
        productIds.add("upto_20");
        productIds.add("upto_20_yearly");
        productIds.add("upto_50");
        productIds.add("upto_50_yearly");

        whyTvInitiallyHidden.setOnClickListener(this);

        if (isAdded()) {
            // The billing client belongs to the host activity; when it is null or not ready,
            // nothing is queried and the grid stays empty.
            billingClient = ((AdminDashboardActivity) requireActivity()).billingClient;

            if (billingClient != null && billingClient.isReady()) {

                // Any nonzero response code shows a toast with that code and skips the query; zero
                // goes on to load the products.
                BillingResult billingResult = billingClient.isFeatureSupported("fff");
                int billingCode = billingResult.getResponseCode();
                if (billingCode != 0) {
                    CommonMethods.showToast(String.format("This feature is not supported on your device. Code : %s", billingCode));
                } else {
                    queryProducts(isIndiaUser);
                }
            }
        }
    }

    private void setupAdapter(boolean isIndiaUser) {
        // The adapter gets the country flag and this fragment as its IndexListener, so a tap on a
        // plan comes back through onIndexSelected.
        adapter = new SubscriptionAdapter(requireActivity(), plans,
                isIndiaUser, SubscriptionPlansFragment.this);
        recyclerView.setAdapter(adapter);
    }

    void queryProducts(final boolean isIndiaUser) {
        // Returns when detached, so requireActivity below cannot throw.
        if (!isAdded()) {
            return;
        }

        CommonMethods.showProgressDialog(requireActivity());

        // Each of the eight ids is queried as a subscription; get(7) requires productIds to hold
        // at least eight entries.
        com.google.common.collect.ImmutableList productList = com.google.common.collect.ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(0)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(1)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(2)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(3)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(4)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(5)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(6)))
                        .setProductType("subs")
                        .build(),

                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(((String) productIds.get(7)))
                        .setProductType("subs")
                        .build()

        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The callback captures the country flag and goes to onProductsLoaded, which hides the
        // progress dialog shown above.
        billingClient.queryProductDetailsAsync(params, (dr, productDetailsList) -> onProductsLoaded(isIndiaUser, dr, productDetailsList));
    }

    private void onProductsLoaded(boolean isIndiaUser, BillingResult billingResult,
                                  List productDetailsList) {

        // The dialog is hidden only while attached; sorting the plans goes ahead either way.
        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }

        final Runnable r = () -> setupAdapter(isIndiaUser);

        // An empty result leaves plans and the adapter untouched, so the grid stays as it was.
        if (!productDetailsList.isEmpty()) {
            plans.clear();

            // Keep the plans in the order of the product ids
            for (String productId : (ArrayList<String>) productIds) {
                // For each id, the first case-insensitive match is taken and ids the store did not
                // return are skipped; if upto_5_yearly is missing, the plans begin upto_5,
                // upto_10.
                for (ProductDetails p : (List<ProductDetails>) productDetailsList) {
                    if (p.getProductId().equalsIgnoreCase(productId)) {
                        plans.add(p);
                        break;
                    }
                }
            }

            // The adapter is set half a second later through handler. Each load builds a new
            // adapter over the same plans list.
            handler.postDelayed(r, 500);
        }
    }

    @Override
    public void onIndexSelected(int position) {
        // position indexes plans directly, so this relies on the adapter showing plans in the same
        // order.
        ProductDetails productDetails = (ProductDetails) plans.get(position);
        checkPlanCapacity(productDetails);
    }

    private void checkPlanCapacity(ProductDetails productDetails) {
        if (!isAdded()) {
            return;
        }

        // Without a network, the dialog is hidden and nothing happens; with one, it stays up until
        // the database answers.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());

            final int maxEmployees;
            // Each monthly and yearly pair maps to one employee limit; for example, upto_10 and
            // upto_10_yearly both allow 10. Unknown ids give -1.
            switch (productDetails.getProductId()) {
                case "upto_5":
                case "upto_5_yearly":
                    maxEmployees = 5;
                    break;
                case "upto_10":
                case "upto_10_yearly":
                    maxEmployees = 10;
                    break;
                case "upto_20":
                case "upto_20_yearly":
                    maxEmployees = 20;
                    break;
                case "upto_50":
                case "upto_50_yearly":
                    maxEmployees = 50;
                    break;
                default:
                    maxEmployees = -1;
                    break;
            }


            // An unknown id stops here and no purchase starts.
            if (maxEmployees == -1) {
                return;
            }

            // Counts the users of type EMPLOYEE_USER_TYPE stored under the saved company code,
            // reading once rather than listening for changes.
            AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .orderByChild("userType")
                    .equalTo(AppConstants.EMPLOYEE_USER_TYPE)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            CommonMethods.hideProgressDialog(requireActivity());

                            // With no matching children, the count stays zero, which fits every
                            // plan.
                            int totalEmployees = 0;
                            if (dataSnapshot.exists()) {
                                totalEmployees = (int) dataSnapshot.getChildrenCount();
                            }

                            // Only a count above the limit blocks: with upto_10, 10 employees go
                            // on to purchase, while 12 show an alert naming 12.
                            if (totalEmployees > maxEmployees) {
                                String messageString = "";
                                // Every case builds the same message with its own plan range, e.g.
                                // 1-20 for upto_20, followed by the actual count.
                                switch (productDetails.getProductId()) {
                                    case "upto_5":
                                    case "upto_5_yearly": {
                                        messageString = "You have chosen plan for 1-5 employees but there are already ";
                                        messageString = messageString
                                                .concat(String.valueOf(totalEmployees))
                                                .concat(" registered employees in your company. " +
                                                        "So choose plan in which all your registered " +
                                                        "employees are covered.");
                                        break;
                                    }
                                    case "upto_10":
                                    case "upto_10_yearly": {
                                        messageString = "You have chosen plan for 1-10 employees but there are already ";
                                        messageString = messageString
                                                .concat(String.valueOf(totalEmployees))
                                                .concat(" registered employees in your company. " +
                                                        "So choose plan in which all your registered " +
                                                        "employees are covered.");
                                        break;
                                    }
                                    case "upto_20":
                                    case "upto_20_yearly": {
                                        messageString = "You have chosen plan for 1-20 employees but there are already ";
                                        messageString = messageString
                                                .concat(String.valueOf(totalEmployees))
                                                .concat(" registered employees in your company. " +
                                                        "So choose plan in which all your registered " +
                                                        "employees are covered.");
                                        break;
                                    }
                                    case "upto_50":
                                    case "upto_50_yearly": {
                                        messageString = "You have chosen plan for 1-50 employees but there are already ";
                                        messageString = messageString
                                                .concat(String.valueOf(totalEmployees))
                                                .concat(" registered employees in your company. " +
                                                        "So choose plan in which all your registered " +
                                                        "employees are covered.");
                                        break;
                                    }
                                }

                                // Returning after the alert stops the purchase, so the user has to
                                // pick another plan.
                                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.alertTitle),
                                        messageString, null, getString(ResourceIds.alertButton));
                                return;
                            }

                            // Reached only when the employee count fits the chosen plan.
                            launchPurchaseFlow(productDetails);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a database error, the dialog is hidden and the error message is
                            // shown as a toast; no purchase starts.
                            CommonMethods.hideProgressDialog(requireActivity());
                            CommonMethods.showToast(databaseError.getMessage());
                        }
                    });
        } else {
            CommonMethods.hideProgressDialog(requireActivity());
        }
    }

    void launchPurchaseFlow(ProductDetails productDetails) {
        // Retrieve a value for offerToken from the ProductDetails.
        // Use the result of getSubscriptionOfferDetails() to get the available subscription offer
        // tokens.
        if (productDetails.getSubscriptionOfferDetails() != null) {
            String offerToken = productDetails.getSubscriptionOfferDetails()
                    .get(0)
                    .getOfferToken();

            com.google.common.collect.ImmutableList productDetailsParamsList = com.google.common.collect.ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
            );

            // The flow buys exactly one product, the plan tapped in the grid.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(requireActivity(), billingFlowParams);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // setHasOptionsMenu(true) in onCreate makes this run. It hides the host's add and
        // refresh-dues items while this fragment is shown, and either item may be absent.
        MenuItem addItem = menu.findItem(ViewIds.actionAdd);
        if (addItem != null) {
            addItem.setVisible(false);
        }

        MenuItem refreshDuesItem = menu.findItem(ViewIds.actionRefreshDues);
        if (refreshDuesItem != null) {
            refreshDuesItem.setVisible(false);
        }

    }

}
