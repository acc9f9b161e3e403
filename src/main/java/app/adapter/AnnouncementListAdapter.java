/*
 * Feeds a RecyclerView with announcement rows, or with a single placeholder row reading "No
 * Announcement Found." when the list is empty. getItemCount and getItemViewType both key off the
 * list size, so an empty list yields one item of the placeholder type. onCreateViewHolder and
 * onBindViewHolder then branch on that type to build and fill the matching holder. Each bound row
 * shows title, description, date and a bullet, plus a link icon that opens the announcement link
 * with ACTION_VIEW. When showBranches is set, a row also shows a branch badge and passes taps to
 * the ItemCallback.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AnnouncementModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

public class AnnouncementListAdapter extends RecyclerView.Adapter {

    // view type of the placeholder row shown when the list is empty
    final int emptyViewType = 77777;
    /**
     * Used to inflate layouts, resolve drawables and colors, and start the link activity.
     */
    private Activity activity;
    private final ItemCallback listener;
    /**
     * Raw list whose elements are cast to AnnouncementModel on bind and on click; the adapter
     * reads it but never changes it.
     */
    private List announcements;
    /**
     * Turns on both the branch badge and the passing of row taps to the listener.
     */
    private boolean showBranches;

    public AnnouncementListAdapter(Activity activity,
                                   ItemCallback listener,
                                   List announcements,
                                   boolean showBranches) {
        this.activity = activity;
        this.listener = listener;
        this.announcements = announcements;
        this.showBranches = showBranches;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder is drawn: 0 announcements gives
        // 1, while 3 announcements give 3.
        return this.announcements.size() > 0 ? this.announcements.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (announcements.size() == 0) {
            return emptyViewType;
        }
        // All real rows share the default type 0, so any announcement holder can be recycled for
        // any position.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == emptyViewType) {
            AnnouncementEmptyViewHolder emptyHolder = (AnnouncementEmptyViewHolder) holder;
            String baseMessage = "No Announcement Found.";
            emptyHolder.messageView.setText(baseMessage);
        } else {
            AnnouncementViewHolder announcementHolder = (AnnouncementViewHolder) holder;

            // The position is the list index directly, because a placeholder appears only when the
            // list is empty and is then the only row.
            AnnouncementModel announcement = (AnnouncementModel) this.announcements.get(position);

            announcementHolder.descriptionText.setText(announcement.getDescription());
            announcementHolder.titleText.setText(announcement.getTitle());

            // The icon shows only for a non-empty link, and TextUtils.isEmpty also treats null as
            // empty.
            if (!TextUtils.isEmpty(announcement.getLink()))
                announcementHolder.linkIcon.setVisibility(View.VISIBLE);
            else
                announcementHolder.linkIcon.setVisibility(View.GONE);

            announcementHolder.dateText.setText(announcement.getDateTime());
            announcementHolder.bulletText.setText(CommonMethods.fromHtml("&#8226;"));
            announcementHolder.bulletText.setTextColor(CommonMethods.getColorShade(activity, "400"));

            if (showBranches) {
                // drop the trailing separator of the branch list
                announcementHolder.branchesText.setText("BRANCHES : ".concat(announcement.getForBranches().substring(0, announcement.getForBranches().length() - 1)));
                announcementHolder.branchesText.setVisibility(View.VISIBLE);
                announcementHolder.branchesText.setBackground(ContextCompat.getDrawable(activity, DrawableIds.badge));
                // setPadding takes pixels, so the badge gets 10 px left and right and 3 px top and
                // bottom. It comes after setBackground, which can replace padding with the
                // drawable's own.
                announcementHolder.branchesText.setPadding(10, 3, 10, 3);
            } else {
                // Cleared and hidden so the row takes no space when branches are not shown.
                announcementHolder.branchesText.setText("");
                announcementHolder.branchesText.setVisibility(View.GONE);
            }

            announcementHolder.linkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind time, so the link
                    // matches the row even after items shift. NO_POSITION means the row is no
                    // longer bound, and the click is dropped.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String link = ((AnnouncementModel) announcements.get(holder.getAdapterPosition())).getLink();
                    if (link.startsWith("https://") || link.startsWith("http://")) {
                        Uri webpage = Uri.parse(link);
                        Intent i = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(i);
                    } else {
                        CommonMethods.showToast("Invalid Url");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            // attachToRoot is false so the RecyclerView adds the view itself, while the parent
            // still supplies the layout params.
            return new AnnouncementEmptyViewHolder(inflater.inflate(ResourceIds.layout_empty_view,
                    parent,
                    false));
        }

        return new AnnouncementViewHolder(inflater.inflate(ResourceIds.announcement_list_item, parent, false));
    }

    /**
     * Holder for the placeholder row; its one text view receives the empty message on bind.
     */
    class AnnouncementEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public AnnouncementEmptyViewHolder(View view) {
            super(view);
            this.messageView = view.findViewById(ViewIds.textVariableDescription);
        }
    }

    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        TextView bulletText;
        TextView descriptionText;
        TextView titleText;
        TextView branchesText;
        ImageView linkIcon;
        TextView dateText;

        public AnnouncementViewHolder(View view) {
            super(view);

            bulletText = view.findViewById(ViewIds.announcementBullet);
            titleText = view.findViewById(ViewIds.announcementTitle);
            descriptionText = view.findViewById(ViewIds.textdescription);
            branchesText = view.findViewById(ViewIds.forBranches);
            linkIcon = view.findViewById(ViewIds.linksIcon);
            dateText = view.findViewById(ViewIds.textdate);

            // Set once per holder. A tap is passed on only when showBranches is set, and the item
            // and position are looked up at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showBranches) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.onItemChanged(announcements.get(getAdapterPosition()), getAdapterPosition());

                    }
                }
            });
        }
    }
}
