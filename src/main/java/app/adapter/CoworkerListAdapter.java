/*
 * Shows a searchable list of coworkers with photo, name, designation and email, plus a call button
 * that dials the person's mobile number. people holds the full set and filteredPeople the shown
 * set. getFilter matches names case-insensitively off the main thread, and publishResults swaps
 * the shown list and redraws. When the shown list is empty, getItemCount, getItemViewType and
 * onCreateViewHolder together produce one placeholder row whose message is a format string filled
 * with organizationName.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class CoworkerListAdapter extends RecyclerView.Adapter implements Filterable {

    final int emptyViewType = 77777;
    private final Activity activity;
    /**
     * Only used to fill the placeholder message through String.format.
     */
    private final String organizationName;
    /**
     * Full list; the filter reads it, and setPeople refills it in place.
     */
    private ArrayList people;
    /**
     * List the rows are bound from; it starts as the same object as people and is relinked to it
     * by any empty query.
     */
    private List filteredPeople;

    public CoworkerListAdapter(Activity activity, String organizationName, ArrayList people) {
        this.activity = activity;
        this.organizationName = organizationName;
        this.people = people;
        this.filteredPeople = people;
    }

    /**
     * Refills in place so the shared list seen by filteredPeople changes as well; a null field
     * becomes a new ArrayList first, and a null argument makes addAll throw.
     */
    public void setPeople(ArrayList people) {
        if (this.people != null) {
            this.people.clear();
        } else {
            this.people = new ArrayList();
        }
        this.people.addAll(people);
        notifyDataSetChanged();
    }

    /**
     * No notify call is made here, so the visible rows change only on the next
     * notifyDataSetChanged, as from setPeople or publishResults.
     */
    public void clearPeople() {
        if (this.people != null) {
            this.people.clear();
        }
        if (this.filteredPeople != null) {
            this.filteredPeople.clear();
        }
    }

    private void onProfileImageClick(PersonModel reactionModel, View v) {
        CommonMethods.showImagePreview(activity, reactionModel.getProfileImage());
    }

    /**
     * Reads the person at the holder's position at tap time and dials the number
     * CommonMethods.getMobileNumber derives from that model; taps without a position are ignored.
     */
    private void onCallClick(PersonViewHolder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        PersonModel d = (PersonModel) filteredPeople.get(holder.getAdapterPosition());
        CommonMethods.callNumber(activity, CommonMethods.getMobileNumber(d));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List result;
                // An empty query hands back the full list object itself.
                if (charString.isEmpty()) {
                    result = people;
                } else {
                    // Case-insensitive substring match: query "ma" keeps any name containing "MA",
                    // "Ma" or "ma".
                    List filteredList = new ArrayList();
                    for (PersonModel row : (ArrayList<PersonModel>) people) {

                        // name match condition
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result and redraws every row; the cast holds since both branches
                // yield an ArrayList.
                filteredPeople = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public int getItemCount() {
        // 0 matches give 1, for the placeholder row; 3 matches give 3.
        return filteredPeople.isEmpty() ? 1 : filteredPeople.size();

    }

    @Override
    public int getItemViewType(int position) {
        // Non-empty lists use the inherited type 0, so every real row shares one holder type.
        if (filteredPeople.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type check keeps the holder cast in step with the holder built in
        // onCreateViewHolder.
        if (getItemViewType(position) != emptyViewType) {
            PersonViewHolder personViewHolder = (PersonViewHolder) holder;
            PersonModel personModel = (PersonModel) filteredPeople.get(position);
            // Blank paths fall back to the placeholder drawable, and the listener is cleared so a
            // recycled row opens no preview left over from an earlier binding.
            if (personModel.getProfileImage() != null && !personModel.getProfileImage().trim().isEmpty()) {
                personViewHolder.profileImage.setOnClickListener(v -> onProfileImageClick(personModel, v));
                CommonMethods.loadImage(activity, personModel.getProfileImage(), personViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            } else {
                personViewHolder.profileImage.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity, personViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            }
            personViewHolder.nameText.setText(personModel.getName());
            personViewHolder.designationText.setText(personModel.getDesignation());
            personViewHolder.emailText.setText(personModel.getEmailId());
            // The lambda captures the holder, so the call resolves the row's current position when
            // tapped.
            personViewHolder.callButton.setOnClickListener(v -> onCallClick(personViewHolder, v));
        } else {
            CoworkerListAdapter.PersonEmptyViewHolder emptyViewHolder = (CoworkerListAdapter.PersonEmptyViewHolder) holder;
            // String.format fills the format resource with the organization name.
            emptyViewHolder.messageText.setText(String.format(activity.getString(ResourceIds.noPersonsMessageFormat), organizationName));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflated without attaching to parent; RecyclerView attaches the row itself.
        if (viewType == emptyViewType) {
            return new CoworkerListAdapter.PersonEmptyViewHolder(inflater.inflate(StringIds.emptyListItem, parent, false));
        } else {
            return new CoworkerListAdapter.PersonViewHolder(inflater.inflate(StringIds.personListItem, parent, false));
        }
    }

    /**
     * Holds the row views looked up once at creation.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView nameText, designationText, emailText;
        ImageView callButton;

        public PersonViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(ViewIds.profileImage);
            nameText = itemView.findViewById(ViewIds.nameText);
            designationText = itemView.findViewById(ViewIds.designationText);
            emailText = itemView.findViewById(ViewIds.emailText);
            callButton = itemView.findViewById(ViewIds.callButton);
        }
    }

    /**
     * Holder for the placeholder row showing the formatted message.
     */
    public class PersonEmptyViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        PersonEmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(ViewIds.emptyMessageText);
        }
    }
}
