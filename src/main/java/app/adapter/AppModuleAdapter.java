/*
 * Feeds a RecyclerView with app modules, inflating one caller-chosen row layout and binding each
 * module's name, description, icon and two badges into a ModuleViewHolder. The adapter keeps no
 * copy of the data. It reads and edits the List given to the constructor, so getModule,
 * indexOfModule and moveModule all act on the list the caller holds. Row taps go to the
 * ModuleClickListener with the module and the position it had when bound. There is only one view
 * type, so every holder from onCreateViewHolder can be cast to ModuleViewHolder in
 * onBindViewHolder.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AppModuleModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;

import java.util.List;

/**
 * Adapter for displaying application modules/menu items
 */
public class AppModuleAdapter extends RecyclerView.Adapter {

    /**
     * Raw list expected to hold only AppModuleModel items; every read casts its elements to that
     * type.
     */
    List modules;
    Activity context;
    int layoutId;
    private final PersonModel person;
    private final ModuleClickListener listener;

    public AppModuleAdapter(Activity context, int layoutId, List modules, PersonModel person, ModuleClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.person = person;
        this.modules = modules;
        this.listener = listener;
    }

    /**
     * Returns null when the list is null or empty; otherwise List.get applies, so an out-of-range
     * position throws instead of returning null.
     */
    public AppModuleModel getModule(int position) {
        if (modules != null && !modules.isEmpty()) {
            return (AppModuleModel) modules.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the index of the first module whose id matches, or -1 when none
     * does or the list is null or empty; for ids [3, 7, 7], a lookup of 7 gives 1.
     */
    public int indexOfModule(int moduleId) {
        if (modules != null && !modules.isEmpty()) {
            int totalItems = modules.size();
            for (int i = 0; i < totalItems; i++) {
                AppModuleModel model = (AppModuleModel) modules.get(i);
                if (model.getModuleId() == moduleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the entry at toIndex with the given module, because removal and insertion use the
     * same index; the paired notifications let RecyclerView animate the change instead of
     * rebinding everything. toIndex must be a valid index of the current list.
     */
    public void moveModule(AppModuleModel module, int toIndex) {
        modules.remove(toIndex);
        notifyItemRemoved(toIndex);
        modules.add(toIndex, module);
        notifyItemInserted(toIndex);
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must be non-null before RecyclerView first
        // queries the adapter.
        return modules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        AppModuleModel module = (AppModuleModel) modules.get(position);
        final ModuleViewHolder holder = (ModuleViewHolder) vh;
        holder.bindModule(module, position, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which returns 0 for every position, so all rows share one view
        // type and one holder class.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ModuleViewHolder(inflater.inflate(layoutId, parent, false));
    }

    // ==================== INNER CLASSES ====================

    class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView descText;
        TextView countBadge;
        TextView newBadge;

        ModuleViewHolder(View itemView) {
            super(itemView);
            // Rows start non-clickable; the setOnClickListener call in bindModule makes the view
            // clickable again, so taps only register once a module has been bound.
            itemView.setClickable(false);

            iconView = itemView.findViewById(ViewIds.iv_module_icon);
            nameText = itemView.findViewById(ViewIds.tv_module_name);
            descText = itemView.findViewById(ViewIds.tv_module_desc);
            countBadge = itemView.findViewById(ViewIds.tv_module_count);
            newBadge = itemView.findViewById(ViewIds.tv_new_features);
        }

        private void onItemClicked(ModuleClickListener listener, AppModuleModel module, int position, View v) {
            listener.onModuleClick(module, position);
        }

        /**
         * Binds module data to the view holder
         */
        void bindModule(AppModuleModel module, final int position, ModuleClickListener listener) {
            // Visibility is set in both branches because recycled holders would otherwise keep the
            // previous module's badge state.
            if (module.isNewFeaturesAdded()) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }

            if (module.getCount() > 0) {
                countBadge.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(module.getCount()));
                // The badge background must be a LayerDrawable containing a GradientDrawable layer
                // with id count_badge_shape, or these casts fail. getCountColor is treated as a
                // color resource id and resolved through the context before it tints that layer.
                LayerDrawable bottomLayer = (LayerDrawable) countBadge.getBackground();
                GradientDrawable shape = (GradientDrawable) bottomLayer.findDrawableByLayerId(ViewIds.count_badge_shape);
                int color = module.getCountColor();
                shape.setColor(ContextCompat.getColor(context, color));
            } else {
                countBadge.setVisibility(View.GONE);
            }

            nameText.setText(module.getModuleName());
            descText.setText(module.getModuleDesc());

            // Maps module ids to icon drawables. Id 11 shares the icon used for id 5, and ids
            // outside this chain, such as 15, leave the image view as it was.
            if (module.getModuleId() == 1) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_1));
            } else if (module.getModuleId() == 2) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_2));
            } else if (module.getModuleId() == 3) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_3));
            } else if (module.getModuleId() == 4) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_4));
            } else if (module.getModuleId() == 5) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_5));
            } else if (module.getModuleId() == 6) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_6));
            } else if (module.getModuleId() == 7) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_7));
            } else if (module.getModuleId() == 8) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_8));
            } else if (module.getModuleId() == 9) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_9));
            } else if (module.getModuleId() == 10) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_10));
            } else if (module.getModuleId() == 11) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_5));
            } else if (module.getModuleId() == 12) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_12));
            } else if (module.getModuleId() == 13) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_13));
            } else if (module.getModuleId() == 14) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_14));
            } else if (module.getModuleId() == 16) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_16));
            } else if (module.getModuleId() == 31) {
                iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_module_31));
            }

            // The lambda captures this bind's module and position, so the listener receives those
            // values until the row is bound again.
            itemView.setOnClickListener(v -> onItemClicked(listener, module, position, v));
        }
    }

    public interface ModuleClickListener {
        void onModuleClick(AppModuleModel module, int position);
    }
}
