/*
 * Displays one read-only row per QR code detail record, showing name, designation, mobile number
 * and branch. There is no header or empty-message row, so an empty list yields no rows.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.QRCodeDetailsModel;

import java.util.List;

/**
 * Adapter for displaying persons associated with a QR code
 */
public class QrDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Public so callers can replace or edit the data. The list must hold only QRCodeDetailsModel
     * items, which onBindViewHolder casts, and callers must notify the adapter after changing it.
     */
    public List items;
    final int viewTypeCode = 77777;
    private Activity context;

    public QrDetailsAdapter(Activity context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the list must be non-null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        QrDetailsViewHolder viewHolder = (QrDetailsViewHolder) vh;
        QRCodeDetailsModel model = (QRCodeDetailsModel) items.get(position);

        viewHolder.nameText.setText(model.getName());
        viewHolder.designationText.setText(model.getDesignation());
        viewHolder.mobileText.setText(model.getMobileNo());
        viewHolder.branchText.setText(model.getBranch());
    }

    @Override
    public int getItemViewType(int position) {
        // The base implementation returns 0 for every position, so all rows share the single
        // QR-details layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the activity's inflater with attachToRoot false, leaving RecyclerView
        // to attach the row.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(StringIds.item_qr_code_details, parent, false);
        return new QrDetailsViewHolder(view);
    }

    public class QrDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView designationText;
        TextView mobileText;
        TextView branchText;

        public QrDetailsViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.tv_name);
            designationText = itemView.findViewById(ViewIds.tv_designation);
            mobileText = itemView.findViewById(ViewIds.tv_mobile_no);
            branchText = itemView.findViewById(ViewIds.tv_branch);
        }
    }
}
