/*
 * Shows a list of File objects with open, share and delete actions for names ending in .pdf or
 * .xls. Clicks on the card, share and delete views are wired during binding. Share and delete
 * resolve the file from the holder's current position, while open uses the file captured at bind
 * time. Deletion goes through a confirmation dialog whose DeleteConfirmListener edits the
 * package-visible files list and notifies this adapter. addFiles and clearFiles change the same
 * list the caller passed in and refresh every row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for a list of PDF/XLS files with open, share and delete actions
 */
public class FileListAdapter2 extends RecyclerView.Adapter {

    /**
     * Package-private so DeleteConfirmListener can remove entries directly; holds File instances.
     */
    ArrayList files;
    private Activity context;
    private boolean showIcons;

    public FileListAdapter2(Activity context, ArrayList files, boolean showIcons) {
        this.files = files;
        this.context = context;
        this.showIcons = showIcons;
    }

    private void openFile(File file, View view) {
        // Suffix checks are case-sensitive, so a name ending in ".PDF" is ignored; both accepted
        // types go to the same helper.
        if (file.getName().endsWith(".pdf")) {
            CommonMethods.openFile(context, file);
        } else if (file.getName().endsWith(".xls")) {
            CommonMethods.openFile(context, file);
        }
    }

    private void shareFile(FileViewHolder holder, View v) {
        // NO_POSITION means the row is being removed or is not yet laid out, so there is no index
        // to read.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        File file = (File) files.get(holder.getAdapterPosition());
        String packageName = context.getPackageName();
        // The authority is the app's package name plus ".provider" and must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        String provider = packageName + ".provider";
        Uri uri = FileProvider.getUriForFile(context, provider, file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("application/*");
        // Lets the app picked in the chooser read the content URI without needing its own storage
        // access.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Share ..."));
    }

    private void deleteFile(FileViewHolder holder, View v) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        File file = (File) files.get(holder.getAdapterPosition());
        // Only .pdf and .xls names get a confirmation dialog; the message is built by formatting
        // the file name into a string resource.
        if (file.getName().endsWith(".pdf") || file.getName().endsWith(".xls")) {
            CommonMethods.showAlertDialog(context, context.getString(ResourceIds.delete_dialog_title),
                    String.format(context.getString(ResourceIds.delete_file_message_format),
                            ((File) files.get(holder.getAdapterPosition())).getName()),
                    null, "Delete Now", context.getResources().getString(ResourceIds.dialog_negative_button),
                    new DeleteConfirmListener(this, file, holder));
        }
    }

    public void addFiles(ArrayList files) {
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    public void clearFiles() {
        this.files.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void bindFileViewHolder(FileViewHolder holder, int position) {
        File file = (File) files.get(position);

        // With showIcons false the icon keeps the visibility set by the layout. With it true, a
        // name with neither suffix keeps whatever drawable the view already had but is still made
        // visible.
        if (showIcons) {
            if (file.getName().endsWith(".pdf")) {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_pdf));
            } else if (file.getName().endsWith(".xls")) {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.ic_xls));
            }
            holder.iconView.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(file.getName());

        // Open captures the file at bind time, while share and delete look up the holder's
        // position at click time, so they follow later removals.
        holder.cardView.setOnClickListener(view -> openFile(file, view));
        holder.shareButton.setOnClickListener(view -> shareFile(holder, view));
        holder.deleteButton.setOnClickListener(view -> deleteFile(holder, view));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(StringIds.item_file, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileViewHolder((FileViewHolder) holder, position);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        ImageView iconView;
        TextView nameText;
        TextView deleteButton;
        TextView shareButton;

        FileViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(ViewIds.card_file);
            iconView = itemView.findViewById(ViewIds.iv_file_icon);
            nameText = itemView.findViewById(ViewIds.tv_file_name);
            deleteButton = itemView.findViewById(ViewIds.tv_delete);
            shareButton = itemView.findViewById(ViewIds.tv_share);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
