// Stand-in for Firebase Storage's UploadTask: writes the bytes to the object's file on the main looper, then reports progress and success.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /** Starts the copy on the main looper, so listeners added right after putFile/putBytes see every event. */
    UploadTask(StorageReference reference, Source input) {
        mainHandler.post(() -> {
            File file = reference.file();
            try (InputStream in = input.open()) {
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new java.io.IOException("Cannot create folder " + parent);
                }
                long total = 0;
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; total += n) out.write(buffer, 0, n);
                }
                TaskSnapshot snapshot = new TaskSnapshot(total);
                // Progress is reported only once, after the whole copy, whereas Firebase Storage
                // reports it as chunks upload.
                reportProgress(snapshot);
                source.setResult(snapshot);
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }

    interface Source {
        InputStream open() throws Exception;
    }

    public class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
