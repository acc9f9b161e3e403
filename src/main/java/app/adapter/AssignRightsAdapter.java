/*
 * Shows a list of AssignRightsModel entries as rows with an icon, name, description, a checkbox
 * and an optional info icon. Ticking a checkbox writes the new state straight back into the model
 * at that row, so the caller reads the selections from the same list it passed in. A tap on the
 * info icon goes to the RightInfoListener with a fixed title and the model's info text.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AssignRightsModel;

import java.util.List;

public class AssignRightsAdapter extends RecyclerView.Adapter {
    /**
     * Callback the host supplies to show an info message; showInfo receives the fixed title "How
     * it works?" and the model's info text.
     */
    public interface RightInfoListener{
        void showInfo(String title,String text);
    }
    Activity activity;
    RightInfoListener infoListener;

    /**
     * Kept by reference, not copied, so clearItems empties the caller's own list and checkbox
     * changes land in the caller's model objects.
     */
    public List items;
    public AssignRightsAdapter(Activity activity, List items, RightInfoListener infoListener) {
        this.activity = activity;
        this.items = items;
        this.infoListener = infoListener;
    }

    /**
     * Only notifies when something was removed; a null or empty list leaves the view as it is.
     */
    public void clearItems() {
        if(items!=null&&items.size()>0)    {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    /**
     * Defers to the base implementation, so every row shares one view type and one holder class.
     */
    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        AssignRightsModel item = (AssignRightsModel) items.get(position);
        ((AssignRightsViewHolder) holder).bind(item,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AssignRightsViewHolder(inflater.inflate(ResourceIds.itemAssignRight, parent, false));
    }

    class AssignRightsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon,infoButton;
        TextView titleView, descriptionView;
        CheckBox selectedBox;

        AssignRightsViewHolder(View root)
        {
            super(root);
            // Taps on the row itself do nothing; only the checkbox and the info icon react.
            root.setClickable(false);
            this.icon = root.findViewById(ViewIds.imgModule);
            this.titleView = root.findViewById(ViewIds.tvModuleName);
            this.descriptionView = root.findViewById(ViewIds.tvModuleDesc);
            this.selectedBox = root.findViewById(ViewIds.cbSelected);
            this.infoButton = root.findViewById(ViewIds.imgInfo);

        }

        void bind(final AssignRightsModel model, int position)
        {
            // getImage() is used as a drawable resource id and resolved against the activity.
            icon.setImageDrawable(ContextCompat.getDrawable(activity, model.getImage()));

            titleView.setText(model.getModuleName());
            descriptionView.setText(model.getModuleDesc());
            selectedBox.setChecked(model.isSelected());
            // The tag is rewritten on every bind, so a recycled holder's click handler resolves
            // the row it shows now, not the row it was first bound to.
            selectedBox.setTag(position);
            selectedBox.setOnClickListener(view -> onCheckChanged(view));


            // Visibility is set both ways because a recycled holder may still show the icon from
            // an earlier row.
            if (model.isShowInfo()) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.GONE);
            }
            infoButton.setOnClickListener(view -> onInfoClick(model,view));
        }

        private void onCheckChanged(View view) {
            // The clicked CheckBox has already toggled, so its checked state is the new value
            // written into the model at the tagged position.
            int selPos = (Integer) selectedBox.getTag();
            AssignRightsModel assignRightsModel = (AssignRightsModel) items.get(selPos);
            assignRightsModel.setSelected(((CheckBox) view).isChecked());

        }

        private void onInfoClick(AssignRightsModel model,View v) {
            // Forwards only when the model enables info; otherwise the click is ignored.
            if(model.isShowInfo()){
                infoListener.showInfo("How it works?", model.getInfoText());
            }
        }
    }
}
