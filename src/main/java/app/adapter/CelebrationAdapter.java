/*
 * Shows a searchable list of people, each with photo, name, branch and a birthday and a work
 * anniversary marker that are shown or hidden per row, plus one placeholder row when nothing is
 * left to show. Rows are bound from filteredCelebrations, while celebrations holds the full set.
 * getFilter narrows the full set by a case-insensitive name match and swaps the shown list in
 * publishResults. getItemCount, getItemViewType and onCreateViewHolder agree on the placeholder:
 * an empty shown list yields one item of emptyViewType, which gets a CelebrationEmptyViewHolder
 * instead of a CelebrationViewHolder.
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
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.CelebrationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class CelebrationAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Context for inflating rows, fetching the placeholder drawable and opening the image preview.
     */
    private final Activity activity;
    // view type of the single placeholder row shown when the list is empty
    final int emptyViewType = 77777;
    /**
     * Full unfiltered list; performFiltering reads it in both branches, and setCelebrations
     * refills it in place rather than replacing the reference.
     */
    private ArrayList celebrations;
    /**
     * List the rows are bound from. The constructor points it at the same object as celebrations,
     * so in-place changes to the full list show here until a non-empty query publishes a separate
     * list; an empty query links the two again.
     */
    private List filteredCelebrations;

    public CelebrationAdapter(Activity activity, ArrayList celebrations) {
        this.activity = activity;
        this.celebrations = celebrations;
        this.filteredCelebrations = celebrations;
    }

    /**
     * Clears and refills the existing list so that, while both fields share one object, the shown
     * rows change too; a null field is first replaced by a new ArrayList. The argument must be
     * non-null, since addAll throws on null.
     */
    public void setCelebrations(ArrayList celebrations) {
        if (this.celebrations != null) {
            this.celebrations.clear();
        } else {
            this.celebrations = new ArrayList();
        }
        this.celebrations.addAll(celebrations);
        notifyDataSetChanged();
    }

    /**
     * Leaves the shown list empty and redraws, so the RecyclerView collapses to the single
     * placeholder row.
     */
    public void clearCelebrations() {
        if (this.celebrations != null) {
            this.celebrations.clear();
        }
        if (this.filteredCelebrations != null) {
            this.filteredCelebrations.clear();
        }
        notifyDataSetChanged();
    }

    private void onProfileImageClick(CelebrationModel reactionModel, View v) {
        CommonMethods.showImagePreview(activity, reactionModel.getProfileImage());
    }

    /**
     * Looks the row up by the holder's position at tap time and ignores taps arriving while the
     * holder has no adapter position.
     */
    private void onItemClick(CelebrationViewHolder holder, View v){
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        CelebrationModel d = (CelebrationModel) filteredCelebrations.get(holder.getAdapterPosition());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List result;
                // An empty query returns the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    result = celebrations;
                } else {
                    // Lowercasing both sides plus contains makes the match case-insensitive and
                    // position-free: query "AR" keeps a name containing "ar", "Ar" or "aR"
                    // anywhere.
                    List filteredList = new ArrayList();
                    for (CelebrationModel row : (ArrayList<CelebrationModel>) celebrations) {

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
                // The cast holds because both branches produce an ArrayList: celebrations is
                // declared as one, and the filtered list is a new ArrayList.
                filteredCelebrations = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public int getItemCount() {
        // Reserves one row for the placeholder: 0 matches give a count of 1, 4 matches give 4.
        return filteredCelebrations.isEmpty() ? 1 : filteredCelebrations.size();

    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on emptiness, not position; non-empty lists get the inherited default type
        // 0, which never equals emptyViewType.
        if (filteredCelebrations.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the same view type that chose the holder in onCreateViewHolder, so each cast
        // matches the holder created for that type.
        if (getItemViewType(position) != emptyViewType) {
            CelebrationViewHolder celebrationViewHolder = (CelebrationViewHolder) holder;
            CelebrationModel celebrationModel = (CelebrationModel) filteredCelebrations.get(position);
            // A blank or whitespace-only path counts as missing. Both branches set the click
            // listener, because a recycled holder would otherwise keep a preview listener for an
            // earlier row's image.
            if (celebrationModel.getProfileImage() != null && !celebrationModel.getProfileImage().trim().isEmpty()) {
                celebrationViewHolder.profileImage.setOnClickListener(v -> onProfileImageClick(celebrationModel, v));
                CommonMethods.loadImage(activity, celebrationModel.getProfileImage(), celebrationViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            } else {
                celebrationViewHolder.profileImage.setOnClickListener(null);
                CommonMethods.setPlaceholderImage(activity, celebrationViewHolder.profileImage, ContextCompat.getDrawable(activity, DrawableIds.profilePlaceholder));
            }
            celebrationViewHolder.nameText.setText(celebrationModel.getName());
            celebrationViewHolder.branchText.setText(celebrationModel.getWorkForBranchName());

            // Both states are set explicitly since recycled rows keep the visibility from their
            // previous binding.
            if(!celebrationModel.isHavingBirthday()){
                celebrationViewHolder.birthdayLayout.setVisibility(View.GONE);
            }else{
                celebrationViewHolder.birthdayLayout.setVisibility(View.VISIBLE);
            }

            if(!celebrationModel.isHavingWorkAnniversary()){
                celebrationViewHolder.anniversaryLayout.setVisibility(View.GONE);
            }else{
                celebrationViewHolder.anniversaryLayout.setVisibility(View.VISIBLE);
            }

            // Passes the holder rather than position, so the tap resolves the row's current
            // position even after the list shifts.
            celebrationViewHolder.infoButton.setOnClickListener(v->onItemClick(celebrationViewHolder, v));
        } else {
            CelebrationEmptyViewHolder emptyViewHolder = (CelebrationEmptyViewHolder) holder;
            emptyViewHolder.messageText.setText("No Celebration(s) Found.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflating against parent with attachToRoot false gives the row RecyclerView layout
        // params while leaving attachment to RecyclerView.
        if (viewType == emptyViewType) {
            return new CelebrationEmptyViewHolder(inflater.inflate(StringIds.emptyListItem, parent, false));
        } else {
            return new CelebrationViewHolder(inflater.inflate(StringIds.celebrationListItem, parent, false));
        }
    }

    /**
     * Holder for the placeholder row; only its message text is bound.
     */
    public class CelebrationEmptyViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        CelebrationEmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(ViewIds.emptyMessageText);
        }
    }

    /**
     * Finds each row view once at creation so every later bind reuses the references.
     */
    public class CelebrationViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView nameText, branchText;
        LinearLayout birthdayLayout, anniversaryLayout;
        ImageView infoButton;

        public CelebrationViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(ViewIds.profileImage);
            nameText = itemView.findViewById(ViewIds.nameText);
            birthdayLayout= itemView.findViewById(ViewIds.birthdayLayout);
            anniversaryLayout= itemView.findViewById(ViewIds.anniversaryLayout);
            branchText = itemView.findViewById(ViewIds.workBranchText);
            infoButton = itemView.findViewById(ViewIds.infoButton);
        }
    }
}
