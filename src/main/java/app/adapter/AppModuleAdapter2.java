/*
 * Lists app modules as cards using a caller-supplied item layout, each with a name, a description,
 * an icon chosen by module id and an optional count badge. Taps go to the OnModuleClickListener
 * with the module and the position it was bound at. findModulePosition and replaceModule let
 * callers locate a module by id and swap it in place while keeping the backing list and the
 * RecyclerView notifications in step. Every row uses the same holder type.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.AppModuleModel;

import java.util.List;

public class AppModuleAdapter2 extends RecyclerView.Adapter {

    /**
     * Context for the colours and drawables that ModuleHolder.bind looks up.
     */
    Activity activity;
    List modules;
    private final OnModuleClickListener clickListener;

    /**
     * itemLayoutRes must contain the views ModuleHolder looks up, and the tv_count view's
     * background must be a layer list holding a layer with id gradient.
     */
    public AppModuleAdapter2(Activity activity, int itemLayoutRes, List modules, OnModuleClickListener clickListener) {
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.modules = modules;
        this.clickListener = clickListener;
    }

    /**
     * Returns null for a null or empty list; otherwise the position must be in range or List.get
     * throws.
     */
    public AppModuleModel getModuleAt(int position) {
        if (modules != null && modules.size() > 0) {
            return (AppModuleModel) modules.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the list is null, empty or has
     * no such id. Example: ids [20, 22, 31] with moduleId 22 give 1.
     */
    public int findModulePosition(int moduleId) {
        if (modules != null && modules.size() > 0) {
            int count = modules.size();
            for (int i = 0; i < count; i++) {
                if (((AppModuleModel) modules.get(i)).getModuleId() == moduleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The position must already exist in the list. Removal and insertion are notified separately,
     * so the row is animated out and back in rather than rebound in place.
     */
    public void replaceModule(AppModuleModel module, int position) {

        modules.remove(position);
        notifyItemRemoved(position);
        modules.add(position, module);
        notifyItemInserted(position);
    }

    /**
     * Layout inflated for every row in onCreateViewHolder.
     */
    int itemLayoutRes;

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the superclass default for every position, so one holder type serves all rows.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        AppModuleModel module = (AppModuleModel) modules.get(position);
        ModuleHolder eh = (ModuleHolder) viewHolder;
        eh.bind(module, position, clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ModuleHolder(inflater.inflate(itemLayoutRes, parent, false));
    }

    public interface OnModuleClickListener {
        void onModuleClick(AppModuleModel module, int position);
    }

    /**
     * Inner class so bind can reach the activity for colours and drawables.
     */
    class ModuleHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView, descView, countView;

        ModuleHolder(@NonNull View itemView) {
            super(itemView);
            // setOnClickListener in bind makes the view clickable again, so this setting holds
            // only until the first bind.
            itemView.setClickable(false);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_content_name);
            descView = itemView.findViewById(R.id.tv_content_desc);
            countView = itemView.findViewById(R.id.tv_count);
        }

        void bind(final AppModuleModel module, int position, final OnModuleClickListener listener) {
            // The badge shows only for positive counts; zero or negative hides it.
            if (module.getCount() > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(module.getCount()));
                // The casts need the badge background to be a LayerDrawable with a
                // GradientDrawable layer of id gradient. getCountColor is passed to
                // ContextCompat.getColor, so it must be a colour resource id.
                LayerDrawable ld = (LayerDrawable) countView.getBackground();
                GradientDrawable shape = (GradientDrawable) ld.findDrawableByLayerId(R.id.gradient);
                int color = module.getCountColor();
                shape.setColor(ContextCompat.getColor(activity, color));
            } else {
                countView.setVisibility(View.GONE);
            }
            titleView.setText(module.getModuleName());
            descView.setText(module.getModuleDesc());

            // Ids 20 to 26 and 32 map to their own icons, and 31 reuses the icon of 20. Any other
            // id leaves whatever drawable the view already holds.
            if (module.getModuleId() == 20) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_20));
            } else if (module.getModuleId() == 21) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_21));
            } else if (module.getModuleId() == 22) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_22));
            } else if (module.getModuleId() == 23) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_23));
            } else if (module.getModuleId() == 24) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_24));
            } else if (module.getModuleId() == 25) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_25));
            } else if (module.getModuleId() == 26) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_26));
            } else if (module.getModuleId() == 31) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_20));
            } else if (module.getModuleId() == 32) {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_module_32));
            }
            // A new listener is set on each bind. The position captured is the one passed at bind
            // time, so it does not change if rows move without a rebind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onModuleClick(module, position);
                }
            });
        }
    }
}
