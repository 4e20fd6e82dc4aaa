// Small working replacement for Cloud Storage for Firebase (firebase-storage), which can't be had
// here: it keeps each object as a file under the app's files dir (storage/<path>).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage"));
    }
}
