/*
 * Handles the delete dialog for one file row. onDialogOpen dismisses the dialog, deletes the file
 * from disk if it exists, then removes the entry at the holder's current adapter position from the
 * owning FileListAdapter's list and notifies the removal; onDialogClose only dismisses.
 */
package app.adapter;

import app.listener.DialogStateListener;

import java.io.File;

class DeleteDialogCallback implements DialogStateListener {
    final FileListAdapter owner;
    final File file;
    final FileListAdapter.FileViewHolder holder;

    DeleteDialogCallback(FileListAdapter owner, File file, FileListAdapter.FileViewHolder holder) {
        this.owner = owner;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onDialogOpen(androidx.appcompat.app.AlertDialog alertDialog) {
        if(alertDialog!=null) {
            alertDialog.dismiss();
        }
        // Any exception from deleting or removing is caught and printed, so this callback does not
        // throw back into the dialog code.
        try {
            if(file.exists())
                file.delete();
            owner.files.remove(holder.getAdapterPosition());
            owner.notifyItemRemoved(holder.getAdapterPosition());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogClose(androidx.appcompat.app.AlertDialog alertDialog) {
        if(alertDialog!=null) {
            alertDialog.dismiss();
        }
    }
}
