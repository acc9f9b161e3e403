/*
 * Dialog callback that FileListAdapter2 creates for one file row. onDialogOpen dismisses the
 * dialog, deletes the file from storage and removes its entry from the adapter's shared files
 * list, while onDialogClose only dismisses.
 */
package app.adapter;

import androidx.appcompat.app.AlertDialog;

import app.listener.DialogStateListener;

import java.io.File;

class DeleteConfirmListener implements DialogStateListener {

    final FileListAdapter2 adapter;
    final File file;
    final FileListAdapter2.FileViewHolder holder;

    DeleteConfirmListener(FileListAdapter2 adapter, File file, FileListAdapter2.FileViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void onDialogOpen(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            if (file.exists()) {
                // The row is removed whatever delete returns; exceptions from either step are
                // printed instead of propagating.
                file.delete();
            }
            adapter.files.remove(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDialogClose(AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
