/*
 * Shows a read-only list of module icons and names taken from AssignRightsModel entries, with no
 * checkbox, info icon or click handling. The list is held by reference, so changes the caller
 * makes to it appear after the adapter is notified. Each row binds only the image and the name.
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

import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AssignRightsModel;

import java.util.List;

public class ModuleImageAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * Kept as the caller's list, not a copy; getItemCount reads its size directly.
     */
    public List items;

    public ModuleImageAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    /**
     * Defers to the base implementation, so every row has the same view type and holder.
     */
    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        AssignRightsModel assignRightsModel = (AssignRightsModel) items.get(position);
        ((ModuleImageViewHolder) holder).bind(assignRightsModel,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ModuleImageViewHolder(inflater.inflate(ResourceIds.itemModuleImage, parent, false));
    }

    class ModuleImageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;

        ModuleImageViewHolder(View root)
        {
            super(root);
            // The row ignores taps; it only displays data.
            root.setClickable(false);
            this.icon = root.findViewById(ViewIds.imgModule);
            this.titleView = root.findViewById(ViewIds.tvModuleName);

        }

        void bind(final AssignRightsModel model, int position)
        {
            // getImage() is used as a drawable resource id and resolved against the activity.
            icon.setImageDrawable(ContextCompat.getDrawable(activity, model.getImage()));
            titleView.setText(model.getModuleName());
        }

    }
}
