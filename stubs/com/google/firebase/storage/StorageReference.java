// Part of the Cloud Storage replacement (see FirebaseStorage): one object's file. The work is done at
// once; the task's listeners still run on the main thread, as the SDK's do.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        return Tasks.call(Runnable::run, () -> {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask.TaskSnapshot();
        });
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return Tasks.call(Runnable::run, () -> {
            if (!file.isFile() || file.length() > maxDownloadSizeBytes) throw new FileNotFoundException(file.getPath());
            return Files.readAllBytes(file.toPath());
        });
    }

    public Task<Void> delete() {
        return Tasks.call(Runnable::run, () -> {
            file.delete();
            return null;
        });
    }
}
