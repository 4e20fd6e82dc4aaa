// Part of the Cloud Firestore replacement (see FirebaseFirestore): a document, kept as <path>.json,
// whose subcollections are folders under <path>.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class DocumentReference {
    private final File path;

    DocumentReference(File path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(new File(path, collectionPath));
    }

    public Task<Void> set(Object data) {
        return FirebaseFirestore.answer(() -> {
            JSONObject json = new JSONObject();
            // Only a Map is accepted here, unlike Firestore, which also takes plain objects; each
            // Timestamp is stored as seconds and nanoseconds.
            for (Map.Entry<?, ?> field : ((Map<?, ?>) data).entrySet()) {
                Object value = field.getValue();
                if (value instanceof Timestamp) {
                    Timestamp timestamp = (Timestamp) value;
                    value = new JSONObject().put("seconds", timestamp.getSeconds()).put("nanoseconds", timestamp.getNanoseconds());
                }
                json.put((String) field.getKey(), value);
            }
            path.getParentFile().mkdirs();
            Files.write(new File(path + ".json").toPath(), json.toString().getBytes("UTF-8"));
            return null;
        });
    }

    public Task<Void> delete() {
        return FirebaseFirestore.answer(() -> {
            new File(path + ".json").delete();
            return null;
        });
    }
}
