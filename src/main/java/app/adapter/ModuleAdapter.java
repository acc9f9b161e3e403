/*
 * Shows app modules as cards in a RecyclerView, inflating one caller-given layout for every item
 * and binding each AppModuleModel through ModuleViewHolder. The module id decides the card's icon.
 * Id 17 alone also gets a distinct background and a plan button whose label follows the
 * subscription's auto-renew flag. Callers can fetch a module by position, find a position by id
 * and swap a module in place with updateModule. Taps reach the ModuleClickListener with the module
 * and its bound position.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AppModuleModel;

import java.util.List;

public class ModuleAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * Layout resource inflated for every card; it must contain all the views that ModuleViewHolder
     * looks up.
     */
    int layoutId;
    /**
     * Holds AppModuleModel items and is shared with the caller; updateModule changes this same
     * list, and getItemCount reads its current size.
     */
    List modules;
    private final ModuleClickListener listener;

    public ModuleAdapter(Activity activity, int layoutId, List modules, ModuleClickListener listener) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.modules = modules;
        this.listener = listener;
    }

    /**
     * Returns null for a null or empty list; otherwise an index outside the list throws from get.
     */
    public AppModuleModel getModule(int position) {
        if (modules != null && !modules.isEmpty()) {
            return (AppModuleModel) modules.get(position);
        }
        return null;
    }

    /**
     * A linear search that returns the first index whose module id matches, or -1 when the list is
     * null, empty or has no match. An element that fails the cast or the id lookup is logged and
     * skipped, so the search goes on.
     */
    public int findPositionById(int moduleId) {
        if (modules != null && !modules.isEmpty()) {
            int count = modules.size();
            for (int i = 0; i < count; i++) {
                try {
                    if (((AppModuleModel) modules.get(i)).getModuleId() == moduleId) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the module at position by removing it and inserting the new one at the same index,
     * reporting each step so RecyclerView rebinds that row. position must be within the list.
     */
    public void updateModule(AppModuleModel module, int position) {
        modules.remove(position);
        notifyItemRemoved(position);

        modules.add(position, module);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Every item uses the base class's single view type, which is why onCreateViewHolder always
     * builds a ModuleViewHolder and onBindViewHolder can cast to it.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppModuleModel module = (AppModuleModel) modules.get(position);
        ((ModuleViewHolder) holder).bind(module, position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        return new ModuleViewHolder(view);
    }

    public interface ModuleClickListener {
        void onModuleClick(AppModuleModel module, int position);
    }

    /**
     * Caches a card's child views once per holder. On every branch, bind sets each view it
     * touches, so nothing from an earlier module carries over when the holder is reused.
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView legacyLabel;
        TextView title;
        TextView description;
        TextView countBadge;
        TextView actionButton;
        TextView newBadge;
        /**
         * The container's background as inflated, kept so that modules other than 17 get it back
         * after a holder has shown module 17.
         */
        Drawable defaultBackground;

        ModuleViewHolder(View itemView) {
            super(itemView);
            // Clickability is turned on again by the setOnClickListener call at the end of bind.
            itemView.setClickable(false);
            container = itemView.findViewById(ViewIds.moduleContainer);
            defaultBackground = container.getBackground();
            icon = itemView.findViewById(ViewIds.moduleIcon);
            legacyLabel = itemView.findViewById(ViewIds.legacyLabel);
            title = itemView.findViewById(ViewIds.moduleTitle);
            description = itemView.findViewById(ViewIds.moduleDescription);
            countBadge = itemView.findViewById(ViewIds.countBadge);
            actionButton = itemView.findViewById(ViewIds.actionButton);
            newBadge = itemView.findViewById(ViewIds.newBadge);
        }

        void bind(AppModuleModel module, int position, ModuleClickListener listener) {
            // Only module 17 swaps the container background; other modules get the layout's own
            // background back, so a recycled holder does not keep it.
            if (module.getModuleId() == 17) {
                container.setBackground(ContextCompat.getDrawable(activity, DrawableIds.subscriptionCardBackground));
            } else {
                container.setBackground(defaultBackground);
            }
            if (module.isNewFeaturesAdded()) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
            // Module 17's button label and background follow the auto-renew flag: with auto-renew
            // on, the button offers to cancel the plan; otherwise it offers to buy a new one. All
            // other modules hide the button.
            if (module.getModuleId() != 17) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                if (module.isSubscriptionAutoRenew()) {
                    actionButton.setBackground(ContextCompat.getDrawable(activity, DrawableIds.cancelPlanBackground));
                    actionButton.setText("Cancel Plan");
                } else {
                    actionButton.setBackground(ContextCompat.getDrawable(activity, DrawableIds.buyPlanBackground));
                    actionButton.setText("Buy New Plan");
                }
            }
            // A positive count shows the badge with the number; a count of zero or less hides it.
            if (module.getCount() > 0) {
                countBadge.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(module.getCount()));
                // The background is made mutable first, so the new color stays on this view and
                // does not show on other views built from the same drawable.
                GradientDrawable gd = (GradientDrawable) ((LayerDrawable) countBadge.getBackground().mutate()).findDrawableByLayerId(ViewIds.badgeBackground);
                // getCountColor supplies a color resource id, which ContextCompat.getColor
                // resolves before the badge layer is tinted.
                int color = module.getCountColor();
                gd.setColor(ContextCompat.getColor(activity, color));
            } else {
                countBadge.setVisibility(View.GONE);
            }
            title.setText(module.getModuleName());
            // An empty description hides the text view; getModuleDesc must not return null, since
            // isEmpty is called on it.
            description.setVisibility(module.getModuleDesc().isEmpty() ? View.GONE : View.VISIBLE);
            description.setText(module.getModuleDesc());
            // The legacy label is hidden and the icon shown for every module.
            legacyLabel.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            // Ids not listed here, such as 15, show the layout's placeholder icon, so a recycled
            // holder does not keep the last one.
            if (module.getModuleId() == 1) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule1));
            } else if (module.getModuleId() == 2) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule2));
            } else if (module.getModuleId() == 3) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule3));
            } else if (module.getModuleId() == 4) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule4));
            } else if (module.getModuleId() == 5) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule5));
            } else if (module.getModuleId() == 6) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule6));
            } else if (module.getModuleId() == 7) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule7));
            } else if (module.getModuleId() == 8) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule8));
            } else if (module.getModuleId() == 9) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule9));
            } else if (module.getModuleId() == 10) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule10));
            } else if (module.getModuleId() == 11) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule11));
            } else if (module.getModuleId() == 12) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule12));
            } else if (module.getModuleId() == 13) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule13));
            } else if (module.getModuleId() == 14) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule14));
            } else if (module.getModuleId() == 16) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule16));
            } else if (module.getModuleId() == 17) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule17));
            } else if (module.getModuleId() == 31) {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icModule31));
            } else {
                icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.image_placeholder));
            }
            // The click passes the position as it was at bind time; updateModule's insert notice
            // rebinds the row, which refreshes the captured module and position.
            itemView.setOnClickListener(v -> listener.onModuleClick(module, position));
        }
    }
}
