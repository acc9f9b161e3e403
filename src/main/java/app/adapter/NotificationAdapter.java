/*
 * Shows notifications in a RecyclerView. An empty list is shown as a single placeholder row with
 * an icon and a "no notifications" message. Each notification row gets a white or unread
 * background from its read flag, and its message. Its date-time is reformatted from the server
 * format to the display format. A title and an icon are chosen from the notification's category
 * title. Employee in/out entries can also show a selfie and a button that opens their coordinates
 * in a map app. setNotifications and clearNotifications change the held list in place and then
 * refresh the adapter.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View type of the placeholder row shown when the list is empty
    final int emptyViewType = 77777;
    private Activity activity;
    private List notifications;
    /**
     * Both formats use Locale.US, so parsing server strings and formatting display text do not
     * depend on the device locale.
     */
    private SimpleDateFormat parser,formatter;

    public NotificationAdapter(Activity activity, List notifications) {
        this.activity = activity;
        this.notifications = notifications;
        parser = new SimpleDateFormat(AppConstants.SERVER_DATE_TIME_FORMAT, Locale.US);
        formatter = new SimpleDateFormat(AppConstants.DISPLAY_DATE_TIME_FORMAT, Locale.US);
    }


    /**
     * Reads the holder's adapter position at click time, builds a geo URI from latitude and
     * longitude, and starts an ACTION_VIEW activity. Any exception is caught and printed, such as
     * no app to handle the URI or an invalid position. Locale.ENGLISH keeps a decimal point in the
     * numbers. Example: 12.5 and 77.25 give "geo:12.500000,77.250000".
     */
    private void openLocation(NotificationViewHolder holder,View v){
        try{
            NotificationModel model = (NotificationModel) notifications.get(holder.getAdapterPosition());
            String query = String.format(Locale.ENGLISH, "geo:%f,%f",model.getLatitude(),model.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the given list's contents into the held list instead of keeping the new reference,
     * creating an ArrayList if none is held. Since the held list is the one passed to the
     * constructor, that caller's list is cleared and refilled too. If the argument is the held
     * list itself, the copy is skipped, because clearing first would empty both. The view is
     * refreshed in every case.
     */
    public void setNotifications(List notifications){
        if(this.notifications==null){
            this.notifications = new ArrayList();
        }
        if(this.notifications != notifications){
            this.notifications.clear();
            this.notifications.addAll(notifications);
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when something was actually removed; a null or already empty list is left
     * alone.
     */
    public void clearNotifications(){
        if(this.notifications!=null && !this.notifications.isEmpty()){
            this.notifications.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: zero notifications give a count of 1, which is the placeholder row; four give
        // 4.
        return !notifications.isEmpty() ? notifications.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (notifications.isEmpty()) {
            return emptyViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branching on the same test that getItemViewType uses keeps each cast matched to the
        // holder created for that type.
        if (getItemViewType(position) == emptyViewType) {
            NotificationEmptyViewHolder emptyViewHolder = (NotificationEmptyViewHolder) holder;
            emptyViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.empty_notification));
            emptyViewHolder.messageView.setText("No Notification(s) Found.");
        } else {


            NotificationViewHolder itemHolder = (NotificationViewHolder) holder;
            NotificationModel model = (NotificationModel) notifications.get(position);

            // Only a read flag of exactly 1 counts as read; any other value gets the unread
            // background.
            if(model.getIsRead() == 1){
                itemHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(activity,android.R.color.white));
            }else {
                itemHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(activity,ColorIds.unread_background));
            }

            itemHolder.messageView.setText(model.getNotificationMessage());
            // When the date-time string is empty or fails to parse, the time view is not updated.
            if(!TextUtils.isEmpty(model.getDateTime())){
                Date date = DateUtils.parseDate(model.getDateTime(),parser);
                if(date!=null){
                    itemHolder.timeView.setText(formatter.format(date));
                }
            }

            // Both extras are hidden first so a recycled holder does not keep them from an earlier
            // row. Only the employee in/out branch below can show them again.
            itemHolder.locationButton.setVisibility(View.GONE);
            itemHolder.selfieView.setVisibility(View.GONE);

            // "Extra" notifications carry a category tag in the title that is not displayed
            if(!TextUtils.isEmpty(model.getNotificationTitle())){
                if(!TextUtils.isEmpty(model.getTitle())){
                    if(model.getTitle().equalsIgnoreCase("Extra")){
                        if(model.getNotificationTitle().contains("( NOTE )")){
                            itemHolder.titleView.setText(model.getNotificationTitle().replace("( NOTE )",""));
                        }else if(model.getNotificationTitle().contains("( BROADCAST )")){
                            itemHolder.titleView.setText(model.getNotificationTitle().replace("( BROADCAST )",""));
                        }else if(model.getNotificationTitle().contains("( COMMON )")){
                            itemHolder.titleView.setText(model.getNotificationTitle().replace("( COMMON )",""));
                        }else {
                            itemHolder.titleView.setText(model.getNotificationTitle());
                        }
                    }else {
                        itemHolder.titleView.setText(model.getNotificationTitle());
                    }
                }else {
                    itemHolder.titleView.setText(model.getNotificationTitle());
                }
            }

            // The category is compared ignoring case, and an empty category gets the default icon.
            // For "Extra", the icon follows the tag in the notification title; a title with none
            // of the three tags leaves the icon unchanged.
            if(!TextUtils.isEmpty(model.getTitle())){
                if(model.getTitle().equalsIgnoreCase("Extra")){
                    if(model.getNotificationTitle().contains("( NOTE )")){
                        itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_note));
                    }else if(model.getNotificationTitle().contains("( BROADCAST )")){
                        itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_broadcast));
                    }else if(model.getNotificationTitle().contains("( COMMON )")){
                        itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_notification_default));
                    }
                }else if(model.getTitle().equalsIgnoreCase("Attendance Edit")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_attendance_edit));
                }else if(model.getTitle().equalsIgnoreCase("Leave")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_leave));
                }else if(model.getTitle().equalsIgnoreCase("Rights")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_rights));
                }else if(model.getTitle().equalsIgnoreCase("Phone Mapping Request")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_phone_mapping));
                }else if(model.getTitle().equalsIgnoreCase("BREAK")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_break));
                }else if (model.getTitle().equalsIgnoreCase("Employee In") || model.getTitle().equalsIgnoreCase("Employee Out")){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_employee_in_out));
                    // Coordinates of exactly 0 and 0 are treated as no location, so the button
                    // stays hidden.
                    if(model.getLatitude() == 0d && model.getLongitude() == 0d){
                        itemHolder.locationButton.setVisibility(View.GONE);
                    }else {
                        itemHolder.locationButton.setVisibility(View.VISIBLE);
                    }
                    // The selfie is shown only for a non-empty image reference, loaded through
                    // CommonMethods.loadImage with a placeholder drawable.
                    if(!TextUtils.isEmpty(model.getSelfieImage())){
                        itemHolder.selfieView.setVisibility(View.VISIBLE);
                        CommonMethods.loadImage(activity,model.getSelfieImage(),itemHolder.selfieView,ContextCompat.getDrawable(activity, DrawableIds.selfie_placeholder));
                    }
                }else if(model.getTitle().equalsIgnoreCase("New Employee Registration Request") ||
                        model.getTitle().equalsIgnoreCase("Employee Registration Request Approve") ||
                        model.getTitle().equalsIgnoreCase("Employee Registration Request Reject")
                ){
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_registration));
                }
                else {
                    itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_notification_default));
                }
            }else {
                itemHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.ic_notification_default));
            }

            // Set on every bind, even when the button is hidden. openLocation reads the holder's
            // position at click time, so the captured holder stays valid after recycling.
            itemHolder.locationButton.setOnClickListener(view -> openLocation(itemHolder,view));


        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == emptyViewType) {
            holder = new NotificationEmptyViewHolder(inflater.inflate(LayoutIds.item_empty, parent, false));
        } else {
            holder = new NotificationViewHolder(inflater.inflate(LayoutIds.item_notification, parent, false));
        }
        return holder;
    }

    /**
     * Holder for the placeholder row; it caches the icon and message views that onBindViewHolder
     * fills.
     */
    class NotificationEmptyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView messageView;

        public NotificationEmptyViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(ViewIds.empty_icon);
            this.messageView = view.findViewById(ViewIds.empty_message);
        }
    }

    /**
     * Caches every view of a notification row. The background colour is applied to rootLayout, and
     * the other views are filled or shown per category.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView messageView;
        TextView titleView;
        TextView timeView;
        ConstraintLayout rootLayout;
        TextView locationButton;
        ImageView selfieView;

        public NotificationViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(ViewIds.root_layout);
            iconView = view.findViewById(ViewIds.notification_icon);
            messageView = view.findViewById(ViewIds.description);
            titleView = view.findViewById(ViewIds.title);
            timeView = view.findViewById(ViewIds.time);
            locationButton = view.findViewById(ViewIds.location_button);
            selfieView = view.findViewById(ViewIds.selfie_image);
        }

    }
}
