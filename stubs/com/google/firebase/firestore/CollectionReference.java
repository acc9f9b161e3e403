// Stand-in for Cloud Firestore's CollectionReference: an in-process collection that is also a query over all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.util.CustomClassMapper;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Stores the object's fields under a new 20-character id, as Firestore's auto ids are. */
    @SuppressWarnings("unchecked")
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        Map<String, Object> fields = (Map<String, Object>) CustomClassMapper.convertToPlainJavaTypes(data);
        synchronized (firestore) {
            firestore.documents(path).put(id.toString(), fields);
        }
        FirebaseFirestore.log("add " + path + "/" + id);
        // Already complete here; Firestore completes this task once the server commits.
        return Tasks.forResult(document(id.toString()));
    }
}
