/*
 * Shows a list of files, each with a thumbnail, its name, an open button and a delete button. The
 * list is held untyped, and each element is cast to File when read. Opening goes straight to
 * CommonMethods.openFile. Deleting first shows a confirmation dialog whose DeleteDialogCallback
 * deletes the file and removes its row from this adapter's files list.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists files with open and delete actions.
 */

public class FileListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    /**
     * Package-visible so that DeleteDialogCallback can remove entries; every element must be a
     * File, or the casts in this class throw ClassCastException.
     */
    ArrayList files;

    public FileListAdapter(Activity activity, ArrayList files) {
        this.files = files;
        this.activity = activity;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        CardView cardView;
        ImageView thumbnailView;
        TextView fileNameText;
        ImageView deleteButton;
        ImageView openButton;

        FileViewHolder(View view) {
            super(view);
            cardView = view.findViewById(ViewIds.cardView);
            thumbnailView = view.findViewById(ViewIds.thumbnailView);
            fileNameText = view.findViewById(ViewIds.fileNameText);
            deleteButton = view.findViewById(ViewIds.deleteButton);
            openButton = view.findViewById(ViewIds.openButton);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Both row actions find the file from the holder's adapter position at click time, and they
     * ignore clicks while the position is NO_POSITION.
     */
    private void openFile(FileViewHolder holder, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        File file = (File) files.get(holder.getAdapterPosition());
        CommonMethods.openFile(activity, file);
    }

    private void confirmDelete(FileViewHolder holder, View view) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        File file = (File) files.get(holder.getAdapterPosition());
        // The callback keeps the holder, so the row's position is read again when the dialog
        // reports back rather than fixed now.
        CommonMethods.showAlertDialog(activity, activity.getString(ResourceIds.delete_file_title), activity.getString(ResourceIds.delete_file_message), null, "Delete Now", activity.getResources().getString(ResourceIds.cancel), new DeleteDialogCallback(this, file, holder));
    }

    /**
     * Sets the thumbnail from the file's absolute path, with no_image as placeholder, and the name
     * from the File; the open and delete listeners are set again on each bind.
     */
    public void bindFile(FileViewHolder holder, int position) {
        File file = (File) files.get(position);
        CommonMethods.loadImage(activity, ((File) files.get(holder.getAdapterPosition())).getAbsolutePath(), holder.thumbnailView, ContextCompat.getDrawable(activity, DrawableIds.no_image));
        holder.fileNameText.setText(file.getName());

        holder.openButton.setOnClickListener(v ->
                openFile(holder, v));

        holder.deleteButton.setOnClickListener(v ->
                confirmDelete(holder, v));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(StringIds.item_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFile((FileViewHolder)holder, position);
    }

}
