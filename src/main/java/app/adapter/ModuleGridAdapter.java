/*
 * Shows app modules as grid tiles in a RecyclerView, using the caller's layout for every tile.
 * GridModuleViewHolder binds each AppModuleModel's count badge, name, description and icon. Icons
 * are chosen by module id for ids 31 to 36 and 41 to 43. Callers can fetch a module by position,
 * find a position by id and replace a module in place. Taps reach the GridModuleClickListener with
 * the module and its bound position.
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

import java.util.List;

public class ModuleGridAdapter extends RecyclerView.Adapter {
    Activity activity;
    int layoutId;
    List modules;
    private final GridModuleClickListener listener;

    public ModuleGridAdapter(Activity activity, int layoutId, List modules, GridModuleClickListener listener) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.modules = modules;
        this.listener = listener;
    }

    /**
     * Returns null for a null or empty list; an index outside a non-empty list throws.
     */
    public AppModuleModel getModule(int position) {
        if (modules != null && modules.size() > 0) {
            return (AppModuleModel) modules.get(position);
        }
        return null;
    }

    /**
     * Returns the index of the first module with the given id, or -1 when none matches or the list
     * is null or empty. Every element is cast to AppModuleModel, so an element of any other type
     * throws here.
     */
    public int findPositionById(int moduleId) {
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
     * Swaps in the new module at the same index with a removal notice and then an insertion
     * notice, which rebinds that tile; position must be within range.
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
     * A single view type is used, so every holder is a GridModuleViewHolder and the cast in
     * onBindViewHolder holds.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppModuleModel module = (AppModuleModel) modules.get(position);
        ((GridModuleViewHolder) holder).bind(module, position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        return new GridModuleViewHolder(view);
    }

    public interface GridModuleClickListener {
        void onModuleClick(AppModuleModel module, int position);
    }

    class GridModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView countBadge;

        GridModuleViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            icon = itemView.findViewById(ViewIds.moduleIcon);
            title = itemView.findViewById(ViewIds.moduleTitle);
            description = itemView.findViewById(ViewIds.moduleDescription);
            countBadge = itemView.findViewById(ViewIds.countBadge);
        }

        /**
         * The badge's background layer is tinted with the color resource from getCountColor. The
         * drawable is mutated first so the tint stays on this badge. A count of zero or less hides
         * the badge.
         */
        void bind(AppModuleModel module, int position, GridModuleClickListener listener) {
            if (module.getCount() > 0) {
                countBadge.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(module.getCount()));
                GradientDrawable gd = (GradientDrawable) ((LayerDrawable) countBadge.getBackground().mutate()).findDrawableByLayerId(ViewIds.badgeBackground);
                int color = module.getCountColor();
                gd.setColor(ContextCompat.getColor(activity, color));
            } else {
                countBadge.setVisibility(View.GONE);
            }
            this.title.setText(module.getModuleName());
            // The description is set even when it is empty; unlike in the card adapter, its
            // visibility is not changed here.
            this.description.setText(module.getModuleDesc());

            // Only ids 41 to 43 and 31 to 36 set an icon. Any other id leaves the image view as it
            // was, which on a reused holder is the last bound module's icon.
            if (module.getModuleId() == 41) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule41));
            } else if (module.getModuleId() == 42) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule42));
            } else if (module.getModuleId() == 43) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule43));
            } else if (module.getModuleId() == 31) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule31));
            } else if (module.getModuleId() == 32) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule32));
            } else if (module.getModuleId() == 33) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule33));
            } else if (module.getModuleId() == 34) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule34));
            } else if (module.getModuleId() == 35) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule35));
            } else if (module.getModuleId() == 36) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icGridModule36));
            }
            // The click hands over the module and the position captured at this bind. Setting the
            // listener also makes the item clickable again after the constructor's
            // setClickable(false).
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onModuleClick(module, position);
                }
            });
        }
    }
}
