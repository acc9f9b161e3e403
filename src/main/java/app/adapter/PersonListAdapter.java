/*
 * Feeds a RecyclerView with the people at a given location, filterable by name, with a placeholder
 * row naming the location when nothing is shown. persons is the full list and filteredPersons the
 * displayed one. They start as the same object, and the Filter swaps filteredPersons for a new
 * list, or for persons itself on an empty query. Each bound row shows a profile image or
 * placeholder, the name and designation, and, for people with assigned rights, a horizontal list
 * of module images with their count. Row taps go to PersonClickListener with the person from
 * filteredPersons and its position.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class PersonListAdapter extends RecyclerView.Adapter implements Filterable {

    private final Activity activity;
    /**
     * Used only for its name in the empty-row message.
     */
    private final LocationModel location;
    private ArrayList persons;
    private List filteredPersons;
    private final PersonClickListener listener;
    // view type of the placeholder row shown when the list is empty
    final int emptyViewType = 77777;

    public PersonListAdapter(Activity activity, LocationModel location,
                             ArrayList persons, PersonClickListener listener) {
        this.activity = activity;
        this.location = location;
        this.persons = persons;
        this.filteredPersons = persons;

        this.listener = listener;
    }

    /**
     * The position is read at tap time; NO_POSITION means the row is no longer bound, so the tap
     * is dropped.
     */
    private void notifyPersonClicked(RecyclerView.ViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        listener.onPersonClick((PersonModel) filteredPersons.get(pos), pos);
    }

    /**
     * Refills the existing persons list in place rather than replacing it, so while
     * filteredPersons is still that same object the new rows are the ones displayed. A null list
     * is first replaced with a new one.
     */
    public void setPersons(ArrayList persons) {
        if (this.persons != null) {
            this.persons.clear();
        } else {
            this.persons = new ArrayList();
        }
        this.persons.addAll(persons);
        notifyDataSetChanged();
    }

    /**
     * Empties both lists but calls no notify method, so the rows on screen change only at the next
     * refresh.
     */
    public void clearPersons() {
        if (this.persons != null) {
            this.persons.clear();
        }

        if (this.filteredPersons != null) {
            this.filteredPersons.clear();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Case-insensitive substring match on the name, so "an" keeps both "Anita" and
                // "Sohan". An empty query returns persons itself, so filteredPersons shares that
                // list again.
                String charString = constraint.toString();
                List filtered;
                if (charString.isEmpty()) {
                    filtered = persons;
                } else {
                    List filteredList = new ArrayList<>();
                    for (PersonModel person : (ArrayList<PersonModel>) persons) {
                        if (person.getName()
                                .toLowerCase()
                                .contains(charString.toLowerCase())) {

                            filteredList.add(person);
                        }
                    }

                    filtered = filteredList;
                }

                filterResults.values = filtered;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Assigns the filtered list to the field here, on the UI thread.
                // notifyDataSetChanged must run here, the UI-thread half of the filter, not in
                // performFiltering.
                filteredPersons = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // An empty displayed list still reports one row, the placeholder.
        return filteredPersons.size() > 0 ? filteredPersons.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (filteredPersons.size() == 0) {
            return emptyViewType;
        }
        // Each real row gets its own view type, equal to its position, so the RecyclerView pool
        // reuses a holder only for the same position. onCreateViewHolder builds a person holder
        // for every type except the placeholder's.
        return position;
    }

    public void updatePerson(PersonModel person, int pos) {
        // Swaps the entry at pos with a remove notification and then an insert notification at the
        // same index. persons changes as well only while both fields are the same list.
        filteredPersons.remove(pos);
        notifyItemRemoved(pos);
        filteredPersons.add(pos, person);
        notifyItemInserted(pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == emptyViewType) {
            PersonEmptyViewHolder emptyHolder = (PersonEmptyViewHolder) holder;
            String baseMessage = activity.getString(StringIds.no_person_found_at_location);
            // The string resource is used as a format string, and the location name fills its
            // placeholder.
            emptyHolder.messageView.setText(String.format(baseMessage, location.getName()));
        } else {
            PersonViewHolder viewHolder = (PersonViewHolder) holder;
            PersonModel person = (PersonModel) filteredPersons.get(position);

            if (person.getProfileImage() != null
                    && person.getProfileImage().trim().length() > 0) {
                CommonMethods.loadImage(activity, person.getProfileImage(),
                        viewHolder.profileImage,
                        ContextCompat.getDrawable(activity, DrawableIds.ic_person));
            } else {
                CommonMethods.setPlaceholderImage(activity, viewHolder.profileImage,
                        ContextCompat.getDrawable(activity, DrawableIds.ic_person));
            }

            viewHolder.nameText.setText(person.getName());
            viewHolder.designationText.setText(person.getDesignation());
            // Rights views are hidden first so a holder never shows rights left over from another
            // row; they are shown again only when the person has assigned rights.
            viewHolder.rightsList.setVisibility(View.GONE);
            viewHolder.rightsContainer.setVisibility(View.GONE);

            if (person.isHasAssignedRights()) {
                // A new ModuleImageAdapter is built on every bind, and the count shown is the size
                // of that same module list.
                ArrayList moduleList = CommonMethods.getAssignedModules(activity, person);
                ModuleImageAdapter modulesAdapter = new ModuleImageAdapter(activity,
                        moduleList);
                viewHolder.rightsList.setAdapter(modulesAdapter);
                viewHolder.rightsList.setVisibility(View.VISIBLE);
                viewHolder.rightsContainer.setVisibility(View.VISIBLE);
                viewHolder.rightsCountText.setText(String.valueOf(moduleList.size()));
            }

            // Set on rowLayout rather than itemView, and given the holder so the person is
            // resolved at tap time.
            viewHolder.rowLayout.setOnClickListener(v -> notifyPersonClicked(holder, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            return new PersonEmptyViewHolder(inflater.inflate(ResourceIds.layout_empty_view, parent, false));
        }
        return new PersonViewHolder(inflater.inflate(ResourceIds.person_list_item, parent, false));
    }

    public class PersonEmptyViewHolder extends RecyclerView.ViewHolder {
        TextView messageView;

        PersonEmptyViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(ViewIds.textVariableDescription);
        }
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        ImageView profileImage;
        TextView nameText, designationText;

        LinearLayout rightsContainer;
        TextView rightsCountText;
        RecyclerView rightsList;

        public PersonViewHolder(View view) {
            super(view);

            rowLayout = itemView.findViewById(ViewIds.rowLayout);
            profileImage = itemView.findViewById(ViewIds.imageViewProfile);
            nameText = itemView.findViewById(ViewIds.textViewName);
            designationText = itemView.findViewById(ViewIds.textViewDesignation);

            rightsContainer = itemView.findViewById(ViewIds.rightsContainer);
            rightsCountText = itemView.findViewById(ViewIds.textViewRightsCount);
            rightsList = itemView.findViewById(ViewIds.recyclerViewRights);
            // The nested rights list is set up once per holder as a horizontal row.
            // setHasFixedSize tells RecyclerView that item changes do not change the nested list's
            // own size.
            rightsList.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rightsList.setLayoutManager(mLayoutManager);
        }
    }

    public interface PersonClickListener {
        /**
         * pos is the adapter position in the displayed, possibly filtered, list.
         */
        void onPersonClick(PersonModel person, int pos);
    }
}
