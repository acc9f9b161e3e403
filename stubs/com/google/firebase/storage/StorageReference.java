// Stand-in for Firebase Storage's StorageReference: a path to one file under the local storage folder.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) joined.append('/').append(part);
        }
        return new StorageReference(storage, joined.toString());
    }

    File file() {
        return new File(storage.root(), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, () -> new ByteArrayInputStream(bytes));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, () -> {
            if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
            Application app = ActivityThread.currentApplication();
            if (app == null) throw new FileNotFoundException("No content resolver for " + uri);
            return app.getContentResolver().openInputStream(uri);
        });
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        // Yields a file: Uri of the local copy, unlike Firebase Storage, whose download URL is an
        // https link.
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile() || !file.delete()) return Tasks.forException(notFound());
        return Tasks.forResult(null);
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location " + path + ".");
    }
}
