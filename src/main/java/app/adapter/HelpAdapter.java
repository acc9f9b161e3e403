/*
 * Shows help entries in a RecyclerView, one row per HelpModel, styled by the entry's visibility
 * flag and attachment type. The model list is kept by reference, and binding reads each entry at
 * its position. A tap on a row acts on the entry by type: text entries flip their expanded flag
 * and show or hide the body in place, YouTube entries open the trimmed description as a link, and
 * view-pager entries only warn when their method name is blank. The action icon shows only when
 * showActions is set, and tapping it passes the row's model to the OnHelpClickListener given at
 * construction. The expanded flag lives in the model, so it survives rebinding and recycling.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AttachmentType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter {

    /**
     * Context for inflating rows, resolving colors and drawables, and for the link and toast
     * helpers.
     */
    private Activity activity;

    /**
     * Assigned, not copied, so positions index straight into the owner's list and click handlers
     * re-read it at tap time.
     */
    private List<HelpModel> items;

    /**
     * Fixed at construction; decides for every row whether the action icon is shown.
     */
    private final boolean showActions;

    /**
     * Receives the model of a row whose action icon is tapped; it is called without a null check,
     * so it must be set whenever showActions lets the icon be tapped.
     */
    private final OnHelpClickListener listener;

    public HelpAdapter(Activity activity, List<HelpModel> items, boolean showActions, OnHelpClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.showActions = showActions;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        HelpViewHolder holder = new HelpViewHolder(inflater.inflate(StringIds.itemHelp, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HelpViewHolder viewHolder = (HelpViewHolder) holder;
        HelpModel item = items.get(position);

        // Entries whose visibility flag is false get the hidden-item background on both the row
        // and the description. Both branches set a color, so a recycled row never keeps the
        // previous entry's background.
        viewHolder.row.setBackgroundColor(item.isVisibility() ? androidx.core.content.ContextCompat.getColor(activity, android.R.color.white)
                : androidx.core.content.ContextCompat.getColor(activity, ColorIds.hiddenItemBackground));

        viewHolder.descriptionText.setBackgroundColor(item.isVisibility() ? androidx.core.content.ContextCompat.getColor(activity, android.R.color.white)
                : androidx.core.content.ContextCompat.getColor(activity, ColorIds.hiddenItemBackground));

        viewHolder.titleText.setText(CommonMethods.fromHtml(item.getTitle()));

        viewHolder.subtitleText.setText(CommonMethods.fromHtml(item.getSubTitle()));

        // An empty subtitle is removed with GONE so it leaves no gap; the subtitle must be
        // non-null because isEmpty is called on it.
        viewHolder.subtitleText.setVisibility(item.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);

        viewHolder.actionButton.setVisibility(showActions ? View.VISIBLE : View.GONE);

        // YouTube entries get the YouTube icon tinted red, and every other type gets the arrow
        // tinted black, so a recycled row drops an earlier red tint.
        if (item.getAttachmentType().equals(AttachmentType.YOUTUBE.toString())) {
            viewHolder.arrowIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.icYoutube));
            viewHolder.arrowIcon.setImageTintList(ColorStateList.valueOf(Color.RED));
        } else {
            viewHolder.arrowIcon.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            viewHolder.arrowIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.icArrow));
        }

        // Only text entries show body text, and whether it is visible comes from the model's
        // expanded flag. YouTube and view-pager entries clear and hide it, since for YouTube the
        // description is a link rather than text to show.
        if (item.getAttachmentType().equals(AttachmentType.TEXT.toString())) {
            viewHolder.descriptionText.setText(CommonMethods.fromHtml(item.getDescription()));

            viewHolder.descriptionText.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        } else if (item.getAttachmentType().equals(AttachmentType.YOUTUBE.toString())
                || item.getAttachmentType().equals(AttachmentType.VIEWPAGER.toString())) {
            viewHolder.descriptionText.setText("");

            viewHolder.descriptionText.setVisibility(View.GONE);
        }

        // The position is captured at bind time; both handlers check it against the list size
        // before reading the entry.
        viewHolder.row.setOnClickListener(view -> onItemClicked(position, viewHolder, view));
        viewHolder.actionButton.setOnClickListener(view -> onActionClicked(position, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base default, so all rows share one view type and one layout.
        return super.getItemViewType(position);
    }

    /**
     * Text entries update the model flag and the holder's views directly, without a rebind.
     * Positions at or past the list end are ignored: if the list shrank from 5 to 3 entries after
     * binding, a tap bound at position 4 does nothing.
     */
    private void onItemClicked(int position, HelpViewHolder viewHolder, View view) {
        if (position < items.size()) {
            HelpModel currentItem = items.get(position);

            if (currentItem.getAttachmentType().equals(AttachmentType.TEXT.toString())) {
                // Text entries expand and collapse in place
                if (!currentItem.isExpanded()) {
                    currentItem.setExpanded(true);

                    viewHolder.descriptionText.setVisibility(View.VISIBLE);

                    // The arrow turns 90 degrees while expanded and back to 0 when collapsed.
                    viewHolder.arrowIcon.setRotation(90);
                } else {
                    currentItem.setExpanded(false);

                    viewHolder.descriptionText.setVisibility(View.GONE);

                    viewHolder.arrowIcon.setRotation(0);
                }
            } else if (currentItem.getAttachmentType().equals(AttachmentType.YOUTUBE.toString())) {
                // The trimmed description is the link; a blank one shows a toast instead of
                // opening anything.
                if (!currentItem.getDescription().trim().isEmpty()) {
                    CommonMethods.openYoutubeLink(activity, currentItem.getDescription().trim());
                } else {
                    CommonMethods.showToast("YouTube Link Not Available.");
                }
            } else if (currentItem.getAttachmentType().equals(AttachmentType.VIEWPAGER.toString())) {
                // Only a blank method name leads to an action in this method, a toast.
                if (currentItem.getMethodName().trim().isEmpty()) {
                    CommonMethods.showToast("Details Not Available.");
                }
            }
        }
    }

    /**
     * Hands the model at the bound position to the listener, with the same list-size guard as row
     * taps.
     */
    private void onActionClicked(int position, View view) {
        if (position < items.size()) {
            HelpModel currentItem = items.get(position);

            listener.onHelpClicked(currentItem);
        }
    }

    public interface OnHelpClickListener {

        void onHelpClicked(HelpModel item);
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does no lookups.
     */
    public class HelpViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout row;

        TextView titleText;
        TextView subtitleText;

        TextView descriptionText;

        ImageView arrowIcon;

        ImageView actionButton;

        public HelpViewHolder(View itemView) {
            super(itemView);

            row = itemView.findViewById(ViewIds.helpRowLayout);

            titleText = itemView.findViewById(ViewIds.helpTitleText);
            subtitleText = itemView.findViewById(ViewIds.helpSubtitleText);

            descriptionText = itemView.findViewById(ViewIds.helpDescriptionText);

            arrowIcon = itemView.findViewById(ViewIds.helpArrowIcon);

            actionButton = itemView.findViewById(ViewIds.helpActionIcon);
        }
    }
}
