/*
 * Runs when a backup is confirmed: shows the slot's progress bar and reads the database file
 * whole. It turns every default preference into JSON, packs both into an in-memory zip and uploads
 * it, and only after the upload succeeds writes the slot document. Any exception while preparing
 * becomes a failed task, so preparation, upload and write failures all end in one completion
 * listener, which shows a Snackbar and reloads the slots through fetchBackups either way.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import com.fendefen.fastingtime.adapter.BackupSlotHolder;
import com.fendefen.fastingtime.database.DataStore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Yes of the backup question: zips the older screens' database ("database") and settings (the
 * default preferences as JSON, each value with its type: "settings") into the user's slot file in
 * Storage, then writes the slot's document and reloads the slots. Images are left out.
 */
public class BackupConfirmListener implements DialogInterface.OnClickListener {
    private final CloudActivity activity;
    private final BackupSlotHolder slotHolder;
    /**
     * 1-based slot number; it names both the zip file and the Firestore document id.
     */
    private final int slot;

    public BackupConfirmListener(CloudActivity activity, BackupSlotHolder slotHolder, int slot) {
        this.activity = activity;
        this.slotHolder = slotHolder;
        this.slot = slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        slotHolder.progressBar.setVisibility(View.VISIBLE);
        String uid = activity.firebaseUser.getUid();
        Map<String, Object> document = new HashMap<>();
        document.put("isUsed", true);
        document.put("timestamp", Timestamp.now());
        // The same path is stored in the document and used as the upload target, e.g. slot 2 of
        // user u1 gives Backups/u1/slot2.zip.
        document.put("file", "Backups/" + uid + "/slot" + slot + ".zip");
        Task<Void> upload;
        try {
            // Opening creates the database if there is none yet; closing leaves the file complete.
            DataStore dataStore = new DataStore(activity);
            document.put("databaseVersion", (long) dataStore.getReadableDatabase().getVersion());
            dataStore.close();
            File database = activity.getDatabasePath(dataStore.getDatabaseName());
            // readFully fills the array exactly or throws, and the catch below turns that into a
            // failed task.
            byte[] data = new byte[(int) database.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(database));
            in.readFully(data);
            in.close();

            JSONObject settings = new JSONObject();
            for (Map.Entry<String, ?> setting : activity.preferences.getAll().entrySet()) {
                Object value = setting.getValue();
                // Each entry becomes [type name, value], e.g. a preference "dark" set to true
                // gives "dark": ["Boolean", true]; a Set becomes a nested JSONArray.
                settings.put(setting.getKey(), new JSONArray().put(value.getClass().getSimpleName())
                        .put(value instanceof Collection ? new JSONArray((Collection<?>) value) : value));
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // close finishes the last entry and writes the zip's central directory, so it must
            // come before the bytes are taken.
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("database"));
            zip.write(data);
            zip.putNextEntry(new ZipEntry("settings"));
            zip.write(settings.toString().getBytes("UTF-8"));
            zip.close();
            // onSuccessTask chains the Firestore write after the upload, so a failed upload skips
            // the write and its failure reaches the listener below.
            upload = activity.storage.getReference().child((String) document.get("file")).putBytes(bytes.toByteArray())
                    .onSuccessTask(snapshot -> activity.firestore.collection("Backups").document(uid).collection("Slots").document("" + slot).set(document));
        } catch (Exception e) {
            upload = Tasks.forException(e);
        }
        // Passing the activity ties the listener to its lifecycle, so it is dropped once the
        // activity stops.
        upload.addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.unable_connect_cloud), Snackbar.LENGTH_SHORT).show();
            }
            // Runs on success and failure alike, so the slot list is rebuilt from the server
            // either way.
            activity.fetchBackups();
        });
    }
}
