/*
 * Shows subscription products from the billing library as rows with price, billing period and
 * product name. Each row shows either a delete control or a share control, chosen by readOnly when
 * the holder is created. Delete reports the row's position to a static IndexListener. Share
 * formats the product's details into a text message with the company name and code from
 * preferences and passes it to CommonMethods.shareText. Binding and sharing both read price and
 * period from the first pricing phase of the first offer.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import app.listener.IndexListener;
import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private List subscriptions;
    /**
     * Static, so each new adapter replaces it for every instance; delete clicks on any adapter
     * reach the most recently given listener.
     */
    private static IndexListener listener;
    /**
     * Read by SubscriptionHolder's constructor to choose which control is visible.
     */
    private final boolean readOnly;

    public SubscriptionAdapter(Activity activity, List subscriptions, boolean readOnly, IndexListener listener) {
        this.activity = activity;
        this.subscriptions = subscriptions;
        SubscriptionAdapter.listener = listener;
        this.readOnly = readOnly;
    }

    @androidx.annotation.NonNull
    @Override
    public SubscriptionHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_subscription_row, viewGroup, false);
        return new SubscriptionHolder(view);
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        bindSubscription((SubscriptionHolder) holder, position);
    }

    /**
     * Uses only the first offer and its first pricing phase. Rows without an offer or phase keep
     * whatever price and period text they already had. A null element returns before any text or
     * click listener is set.
     */
    public void bindSubscription(SubscriptionHolder holder, int position) {
        ProductDetails subscription = (ProductDetails) subscriptions.get(position);
        if (subscription == null) {
            return;
        } else {
            if (subscription.getSubscriptionOfferDetails() != null && subscription.getSubscriptionOfferDetails().size() > 0) {
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) subscription.getSubscriptionOfferDetails().get(0);
                if (subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size() > 0) {
                    holder.planView.setText(((ProductDetails.PricingPhase) subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice());
                    holder.periodView.setText(CommonMethods.getPeriodLabel(((ProductDetails.PricingPhase) subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod()));
                }
            }
            // The product name goes into the employees view.
            holder.employeesView.setText(subscription.getName());
        }
        // Listeners are set on both controls, though only one is visible.
        holder.deleteView.setOnClickListener(view -> onDeleteClicked(holder, view));
        holder.shareView.setOnClickListener(view -> shareSubscription(holder, view));
    }

    /**
     * Sends the holder's current adapter position to the shared listener.
     */
    private static void onDeleteClicked(SubscriptionHolder holder, View view) {
        listener.onIndexSelected(holder.getAdapterPosition());
    }

    private void shareSubscription(SubscriptionHolder holder, View view) {
        // Ignores clicks on a row no longer in the adapter.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ProductDetails subscription = (ProductDetails) subscriptions.get(holder.getAdapterPosition());
        if (subscription != null) {
            // Both stay empty when the product has no offer or no pricing phase.
            String plan = "";
            String price = "";
            if (subscription.getSubscriptionOfferDetails() != null && subscription.getSubscriptionOfferDetails().size() > 0) {
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) subscription.getSubscriptionOfferDetails().get(0);
                if (subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size() > 0) {
                    price = ((ProductDetails.PricingPhase) subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                    plan = CommonMethods.getPeriodLabel(((ProductDetails.PricingPhase) subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod());
                }
            }
            String pc = activity.getString(R.string.phone_number_CC).replaceAll("\\+","").replaceAll(" ","").replaceAll("-","");
            // Example: company name N and code C give Company : N (C); a missing preference leaves
            // that part empty.
            String company = "Company : ".concat(AppPreferences.getString("KEY_COMPANY_NAME", "")).concat(" (").concat(AppPreferences.getString("KEY_COMPANY_CODE", "")).concat(")");
            String planStr = "Period : ".concat(plan);
            String priceStr = "Price : ".concat(price);
            String employeesStr = "Tot. Employee : ".concat(subscription.getName());
            String  paymentType = "Payment Type : ";
            // Message layout: a title line, a blank line, then the company, period, price and
            // employee lines, ending with the Payment Type label.
            String bodyText = "-----Subscription-----".concat("\n\n")
                    .concat(company).concat("\n")
                    .concat(planStr).concat("\n")
                    .concat(priceStr).concat("\n")
                    .concat(employeesStr).concat("\n")
                    .concat(paymentType);
            CommonMethods.shareText(activity, bodyText);
        }
    }

    /**
     * Inner class so the constructor can read readOnly; visibility is set once per holder, not on
     * each bind.
     */
    class SubscriptionHolder extends RecyclerView.ViewHolder {

        TextView employeesView, planView, periodView, deleteView, shareView;

        SubscriptionHolder(View itemView) {
            super(itemView);
            // By these ids, planView shows the formatted price and periodView shows the period
            // label.
            planView = itemView.findViewById(R.id.tv_period);
            periodView = itemView.findViewById(R.id.tv_started_on);
            employeesView = itemView.findViewById(R.id.tv_employees);
            deleteView = itemView.findViewById(R.id.tv_delete);
            shareView = itemView.findViewById(R.id.tv_share);
            if (readOnly) {
                deleteView.setVisibility(View.GONE);
                shareView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.GONE);
            }
        }
    }
}
