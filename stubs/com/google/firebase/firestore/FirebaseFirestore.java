// Small working replacement for Cloud Firestore (firebase-firestore), which can't be had here: it
// keeps each document as a JSON file under the app's files dir (firestore/<collection>/<id>.json).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore/" + collectionPath));
    }

    // The work is done at once; the task's listeners still run on the main thread, as the SDK's do.
    static <T> Task<T> answer(Callable<T> work) {
        return Tasks.call(Runnable::run, work);
    }
}
