/*
 * Shows locations as a checklist in a RecyclerView. Tapping a row flips that location's own
 * selected flag and shows or hides the check icon to match. Selection state lives in the
 * LocationModel objects rather than in the views, so it survives recycling and scrolling.
 * getSelectedItems walks the list and returns the selected locations in list order.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.ArrayList;

public class SelectableLocationAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<LocationModel> items;

    public SelectableLocationAdapter(Context context, ArrayList<LocationModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds a new list on each call, and an empty result means nothing is selected. Example: with
     * A selected, B not and C selected, it returns A and C in that order.
     */
    public ArrayList<LocationModel> getSelectedItems(){
        ArrayList<LocationModel> selectedItems = new ArrayList<>();
        for(int i=0;i<items.size();i++){
            if(items.get(i).isSelected()){
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView checkView;

        SelectableViewHolder(View view){
            super(view);
            nameView = view.findViewById(ViewIds.selectable_name);
            checkView = view.findViewById(ViewIds.selected_icon);
        }

        void bind(LocationModel location){
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when selection changes.
            checkView.setVisibility(location.isSelected()?View.VISIBLE:View.INVISIBLE);
            nameView.setText(location.getName());
            // Tapping the row toggles the selection
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updates only the model and this row's icon; the adapter is not notified of
                    // the change.
                    location.setSelected(!location.isSelected());
                    checkView.setVisibility(location.isSelected()?View.VISIBLE:View.INVISIBLE);
                }
            });

        }


    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.item_selectable_location,parent,false);
        return new SelectableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectableViewHolder) holder,position);
    }

    /**
     * Looks up the item at the position and hands it to the holder; onBindViewHolder routes
     * through here after casting the holder.
     */
    public void bindItem(SelectableViewHolder holder, int position){
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
