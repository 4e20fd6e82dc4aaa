// Part of the Cloud Firestore replacement (see FirebaseFirestore): a collection folder.
package com.google.firebase.firestore;

import java.io.File;

public class CollectionReference extends Query {
    CollectionReference(File folder) {
        super(folder, Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(new File(folder, documentPath));
    }
}
