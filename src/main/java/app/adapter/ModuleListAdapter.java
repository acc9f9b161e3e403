/*
 * Shows app modules as list rows in a RecyclerView, inflating the caller's layout for every row.
 * ListModuleViewHolder binds each AppModuleModel's count, name, description and icon, and taps are
 * passed to the ListModuleClickListener. Unlike the card and grid adapters, it has no lookup or
 * replace methods, so any change to the list is made by the caller.
 */
package app.adapter;

import android.app.Activity;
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

public class ModuleListAdapter extends RecyclerView.Adapter {
    Activity activity;
    List modules;
    private int layoutId;
    private final ListModuleClickListener listener;

    public ModuleListAdapter(Activity activity, int layoutId, List modules, ListModuleClickListener listener) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.modules = modules;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * One view type serves all rows, so onBindViewHolder can always cast to ListModuleViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppModuleModel module = (AppModuleModel) modules.get(position);
        ((ListModuleViewHolder) holder).bind(module, position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        return new ListModuleViewHolder(view);
    }

    public interface ListModuleClickListener {
        void onModuleClick(AppModuleModel module, int position);
    }

    class ListModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView countBadge;

        ListModuleViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            icon = itemView.findViewById(ViewIds.moduleIcon);
            title = itemView.findViewById(ViewIds.moduleTitle);
            description = itemView.findViewById(ViewIds.moduleDescription);
            countBadge = itemView.findViewById(ViewIds.countBadge);
        }

        /**
         * The badge shows the count when it is positive and is hidden otherwise; its background
         * keeps the layout's own color, since no tint is applied here.
         */
        void bind(AppModuleModel module, int position, ListModuleClickListener listener) {
            if (module.getCount() > 0) {
                countBadge.setVisibility(View.VISIBLE);
                countBadge.setText(String.valueOf(module.getCount()));
            } else {
                countBadge.setVisibility(View.GONE);
            }
            this.title.setText(module.getModuleName());
            this.description.setText(module.getModuleDesc());

            // Only ids 21 and 22 set an icon; any other id leaves whatever image the view already
            // holds.
            if (module.getModuleId() == 21) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icListModule21));
            } else if (module.getModuleId() == 22) {
                this.icon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.icListModule22));
            }
            // Each bind replaces the listener, so a tap reports this row's module and the position
            // it was bound at.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onModuleClick(module, position);
                }
            });
        }
    }
}
