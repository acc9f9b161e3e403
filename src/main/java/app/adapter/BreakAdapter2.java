/*
 * Lists breaks as rows showing start and stop times, the break type name, an optional duration and
 * a label for break types that do not count as working hours. The break type catalogue is loaded
 * once in the constructor and read on every bind to decide that label. setBreaks and clearBreaks
 * change the held list in place and then redraw. Text colours depend on whether the host activity
 * is an AdminDashboardActivity.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.resources.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class BreakAdapter2 extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * Starts as the list the caller passed, held by reference, so setBreaks and clearBreaks also
     * change that caller's list.
     */
    private ArrayList breaks;
    /**
     * Loaded once at construction; a break type added to the catalogue later is not seen until a
     * new adapter is built.
     */
    private final ArrayList breakTypes;
    public BreakAdapter2(Activity activity, ArrayList breaks) {
        this.activity = activity;
        this.breaks=breaks;
        breakTypes=CommonMethods.getBreakTypes(false);
    }

    /**
     * Creates the backing list if it is null, empties it, then copies in the given entries; a null
     * argument leaves the adapter with no rows.
     */
    public void setBreaks(ArrayList breaks) {
        if(this.breaks==null) {
            this.breaks=new ArrayList();
        }
        this.breaks.clear();
        if(breaks!=null) {
            this.breaks.addAll(breaks);
        }
        notifyDataSetChanged();
    }

    /**
     * Notifies even when there was nothing to clear, so the list always redraws.
     */
    public void clearBreaks() {
        if(this.breaks!=null&&!this.breaks.isEmpty()) {
            this.breaks.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        if(breaks!=null) {
            return breaks.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BreakViewHolder) holder).bind((BreakModel)breaks.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new BreakViewHolder(inflater.inflate(ResourceIds.itemBreak, parent, false));
    }

    class BreakViewHolder extends RecyclerView.ViewHolder {
        TextView startView,stopView,typeView,durationView,nonWorkingView;
        BreakViewHolder(View root) {
            super(root);
            this.startView=root.findViewById(ViewIds.tvBreakStart);
            this.stopView=root.findViewById(ViewIds.tvBreakStop);
            this.typeView=root.findViewById(ViewIds.tvBreakType);
            this.durationView=root.findViewById(ViewIds.tvBreakDuration);
            this.nonWorkingView=root.findViewById(ViewIds.tvNonWorking);
        }

        void bind(final BreakModel breakModel, int position) {
            // A null or empty start time shows "-".
            startView.setText((!TextUtils.isEmpty(breakModel.getBreakStartTime()) ? breakModel.getBreakStartTime() : "-"));
            typeView.setText(CommonMethods.getBreakTypeName(breakModel.getBreakType()));
            // The stop text always begins with "- " so it reads as the second half of a range
            // after the start; a break with no stop time shows the breakNotStopped string instead.
            stopView.setText((!TextUtils.isEmpty(breakModel.getBreakStopTime()) ? "- "+breakModel.getBreakStopTime() : "- " + activity.getString(StringIds.breakNotStopped)));
            // Reset before the search because a recycled holder may still show the label from an
            // earlier row.
            nonWorkingView.setVisibility(View.GONE);

            // flag break types that do not count as working hours
            for(BreakTypeModel breakType:(ArrayList<BreakTypeModel>)breakTypes){
                // The first catalogue entry whose code matches the break's type and is not counted
                // as working hours shows the label; a type missing from the catalogue keeps it
                // hidden.
                if(breakType.getCode()==breakModel.getBreakType()&&!breakType.isConsiderAsWorkingHours()){
                    nonWorkingView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Duration needs both times; the difference from getTimeDifference is passed to
            // formatMinutes and shown as "( <formatted> H )".
            if(!TextUtils.isEmpty(breakModel.getBreakStartTime())&&!TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText("( " + CommonMethods.formatMinutes(CommonMethods.getTimeDifference(breakModel.getBreakStartTime(), breakModel.getBreakStopTime())) + " H )");
            } else {
                durationView.setVisibility(View.GONE);
                // Text is cleared as well so a recycled row keeps no stale duration.
                durationView.setText("");
            }
            // With a null activity the colours from the layout stay; otherwise the admin dashboard
            // gets its own colour ids and any other host gets white text. Colours are resolved
            // through the application context.
            if(activity!=null) {
                if(activity instanceof AdminDashboardActivity) {
                    typeView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.adminBreakTypeText));
                    startView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.adminBreakTimeText));
                    stopView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.adminBreakTimeText));
                    durationView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), ColorIds.adminBreakTimeText));
                }
                else {
                    typeView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.white));
                    startView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.white));
                    stopView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.white));
                    durationView.setTextColor(ContextCompat.getColor(AttendanceApplication.getAppContext(), android.R.color.white));
                }
            }
        }
    }
}
