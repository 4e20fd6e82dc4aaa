/*
 * Fetches the slot's zip from Firebase Storage and walks its entries. The entry named "database"
 * is written over the local database file, and every other entry is parsed as a JSON map of
 * settings. The row's progress bar shows during the download and hides when the task completes,
 * whether it succeeded or not. Any exception while reading is stored in loadError rather than
 * thrown, and finishWhenReady is called either way.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.view.View;

import com.fendefen.fastingtime.adapter.BackupSlotHolder;
import com.fendefen.fastingtime.database.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Yes of the restore question: downloads the slot's file (see BackupConfirmListener), puts its
 * database in place of the older screens' one (restoreDone) and its settings in place of the
 * default preferences (backupDone), then lets the screen finish with CLOUD_RESTORED. A failed
 * download or unreadable file is kept as loadError, which shows the connection Snackbar; each
 * restore starts without one.
 */
public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Download cap of 64 MiB (64 shifted left 20 bits is 64 × 1,048,576 bytes); getBytes fails on
     * a larger file, and that failure ends in loadError.
     */
    private static final long MAX_BACKUP_BYTES = 64L << 20;
    private final CloudActivity activity;
    private final BackupSlotHolder slotHolder;
    /**
     * One-based slot number as shown on the row; backupSlots is indexed from zero, hence slot - 1
     * below.
     */
    private final int slot;

    public RestoreConfirmListener(CloudActivity activity, BackupSlotHolder slotHolder, int slot) {
        this.activity = activity;
        this.slotHolder = slotHolder;
        this.slot = slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears any earlier error before this attempt, so only this restore's outcome is
        // reported.
        activity.loadError = "";
        slotHolder.progressBar.setVisibility(View.VISIBLE);
        // Registering with the activity ties the callback to its lifecycle, so the callback is
        // dropped if the activity stops first.
        activity.storage.getReference().child(activity.backupSlots.get(slot - 1).file).getBytes(MAX_BACKUP_BYTES).addOnCompleteListener(activity, task -> {
            try {
                // getResult throws when the download failed, so a failed fetch lands in the catch
                // below just like an unreadable zip.
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(task.getResult()));
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies the current entry in 8 KB chunks until read reports the entry's end.
                    // Each entry gets a fresh output stream, so the contents of two entries never
                    // mix.
                    for (int n; (n = zip.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    // Any entry not named exactly "database" is parsed as UTF-8 JSON. A non-JSON
                    // entry therefore throws and stops the loop, and the entries already applied
                    // stay in place.
                    if (entry.getName().equals("database")) {
                        restoreDatabase(bytes.toByteArray());
                    } else {
                        restoreSettings(new JSONObject(bytes.toString("UTF-8")));
                    }
                }
            } catch (Exception e) {
                activity.loadError = String.valueOf(e);
            }
            slotHolder.progressBar.setVisibility(View.GONE);
            activity.finishWhenReady();
        });
    }

    /**
     * Replaces the local database with the downloaded bytes, under the name DataStore uses.
     */
    private void restoreDatabase(byte[] data) throws Exception {
        String name = new DataStore(activity).getDatabaseName();
        // Deleting first also removes the old database's journal files, so none of them are left
        // beside the new data.
        activity.deleteDatabase(name);
        File database = activity.getDatabasePath(name);
        // Creates the databases directory in case the app has never opened a database.
        database.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(database);
        out.write(data);
        out.close();
        // Set only after the bytes are written; an exception before this line leaves the flag
        // unchanged.
        activity.restoreDone = true;
    }

    /**
     * Each key maps to a two-element array of [type, value]. For example, "x": ["Integer", 5]
     * becomes putInt("x", 5). Any type other than the five named ones is read as an array of
     * strings and stored as a string set.
     */
    private void restoreSettings(JSONObject settings) throws Exception {
        // clear() on an editor is applied before its puts when committed, so keys missing from the
        // backup end up removed.
        activity.preferencesEditor.clear();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray setting = settings.getJSONArray(key);
            String type = setting.getString(0);
            if (type.equals("Boolean")) {
                activity.preferencesEditor.putBoolean(key, setting.getBoolean(1));
            } else if (type.equals("Integer")) {
                activity.preferencesEditor.putInt(key, setting.getInt(1));
            } else if (type.equals("Long")) {
                activity.preferencesEditor.putLong(key, setting.getLong(1));
            } else if (type.equals("Float")) {
                // JSON has no float type, so the value is read as a double and narrowed.
                activity.preferencesEditor.putFloat(key, (float) setting.getDouble(1));
            } else if (type.equals("String")) {
                activity.preferencesEditor.putString(key, setting.getString(1));
            } else {
                Set<String> values = new HashSet<>();
                for (int i = 0; i < setting.getJSONArray(1).length(); i++) values.add(setting.getJSONArray(1).getString(i));
                activity.preferencesEditor.putStringSet(key, values);
            }
        }
        // commit writes synchronously, so the settings are on disk before finishWhenReady runs.
        activity.preferencesEditor.commit();
        activity.backupDone = true;
    }
}
