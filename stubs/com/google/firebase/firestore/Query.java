// Part of the Cloud Firestore replacement (see FirebaseFirestore): a query over one collection folder.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {
    final File folder;
    private final long limit;

    Query(File folder, long limit) {
        this.folder = folder;
        this.limit = limit;
    }

    /**
     * Firestore rejects a limit under one with IllegalArgumentException; this stub doesn't check:
     * zero gives no documents, a negative limit all.
     */
    public Query limit(long limit) {
        return new Query(folder, limit);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.answer(() -> {
            List<DocumentSnapshot> documents = new ArrayList<>();
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (documents.size() == limit) break;
                    String id = file.getName().substring(0, file.getName().length() - 5);
                    documents.add(new DocumentSnapshot(id, new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))));
                }
            }
            return new QuerySnapshot(documents);
        });
    }
}
