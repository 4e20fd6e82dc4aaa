// Part of the Cloud Storage replacement (see FirebaseStorage): only the snapshot type an upload
// answers with (the SDK's UploadTask is itself a Task of it; here putBytes returns a plain Task).
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
    }
}
