/*
 * Drives the cloud backup screen end to end under Robolectric, with a Firebase user signed in or
 * not and the cloud entitlement on or off through EntitlementStore. Each test starts the screen
 * through start, then runs the main looper so posted work and callbacks finish. It then clicks
 * rows of the slot list and the Yes or Cancel button of the dialog that follows. Results are
 * checked in the screen's panels and messages, and also directly in the app's files folder, where
 * a backup leaves a slot document and a zip for each slot. setUp and tearDown reset the sign-in
 * and entitlement state, because that state outlives a single test.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.model.WeighIn;
import com.fendefen.fastingtime.util.EntitlementStore;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloudScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Slot documents land here as one JSON file per slot, named by slot number. The user@localhost
     * part matches the account that start signs in with.
     */
    private final File slotDocs = new File(app.getFilesDir(), "firestore/Backups/user@localhost/Slots");

    @Before
    public void setUp() {
        // Signing out first makes every test begin signed out, whatever an earlier test left
        // behind. start(true) signs in again where a test needs it.
        FirebaseAuth.getInstance().signOut();
        EntitlementStore.initialize(app);
        // Unlocking here lets most tests see the cloud panels. notPremiumShowsOnlyThePremiumPanel
        // locks again before it starts the screen.
        EntitlementStore.unlockCloud();
    }

    @After
    public void tearDown() {
        // Locks again so the unlocked entitlement does not carry over into other test classes.
        EntitlementStore.lockCloud();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so Firebase callbacks and list
        // updates are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CloudActivity start(boolean signedIn) {
        // The credential uses user@localhost as its token, and the same name appears as the
        // account in the signed-in label and in the backup paths.
        if (signedIn) FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("user@localhost", null));
        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class, new Intent(app, CloudActivity.class)).setup().get();
        // Idles after setup so the screen's first load of slots has finished by the time the test
        // gets the activity.
        idle();
        return activity;
    }

    private static boolean shown(CloudActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(CloudActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null for every position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a row's button, then the question's Yes or Cancel. */
    private static void answer(CloudActivity activity, int button, int dialogButton) {
        row(activity, 0).findViewById(button).performClick();
        // The latest alert dialog is the question the row button just opened. Its BUTTON_POSITIVE
        // is Yes and its BUTTON_NEGATIVE is Cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        idle();
    }

    /**
     * Walks the view tree depth first and matches a TextView whose whole text equals the given
     * string. This finds snackbar and panel messages without knowing their ids.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void notPremiumShowsOnlyThePremiumPanel() {
        // Undoes the unlock from setUp, so the screen starts with a signed-in user but no
        // entitlement.
        EntitlementStore.lockCloud();
        CloudActivity activity = start(true);
        assertTrue(shown(activity, R.id.llPremium));
        assertFalse(shown(activity, R.id.llSignIn) || shown(activity, R.id.llSignOut) || shown(activity, R.id.llBackups) || shown(activity, R.id.progressBar));
    }

    @Test
    public void purchaseRecordedBeforeAColdStartIsSeen() throws Exception {
        // Clearing the store's static preferences field mimics a cold start, so the unlock from
        // setUp must be read back from storage rather than from memory.
        Field store = EntitlementStore.class.getDeclaredField("preferences");
        store.setAccessible(true);
        store.set(null, null);
        assertTrue(shown(start(false), R.id.llSignIn));
    }

    @Test
    public void signInLoadsThreeUnusedSlots() {
        CloudActivity activity = start(false);
        assertTrue(shown(activity, R.id.llSignIn));
        activity.findViewById(R.id.btnSignIn).performClick();
        // Clicking sign in starts an activity for result. Feeding that same intent back with
        // RESULT_OK completes the sign-in without any real account picker.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, signIn);
        idle();

        assertEquals("Signed in as user@localhost", text(activity.findViewById(R.id.llSignOut), R.id.tvSignedInAs));
        // A new account has exactly three slots, shown as Slot 1 to Slot 3, each with Empty as its
        // details.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("Slot " + (i + 1), text(row(activity, i), R.id.tvSlotName));
            assertEquals("Empty", text(row(activity, i), R.id.tvSlotDetails));
        }
    }

    @Test
    public void cancelledSignInShowsTheFailureAndStaysSignedOut() {
        CloudActivity activity = start(false);
        // Delivers a cancelled result with no data straight to the screen, as if the user backed
        // out of sign-in.
        activity.onActivityResult(91, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.google_sign_in_failed)));
        assertTrue(shown(activity, R.id.llSignIn));
    }

    @Test
    public void backupThenRestoreBringsDataAndSettingsBack() {
        DataStore store = new DataStore(app);
        WeighIn weighIn = new WeighIn();
        weighIn.id = "w1";
        weighIn.date = new DateTime(2024, 5, 1, 8, 0);
        weighIn.weight = 80.5;
        store.addWeighIn(weighIn);
        store.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("units", "kg").putInt("rate", 5).commit();
        CloudActivity activity = start(true);

        // Cancel comes first, and it must stop the backup before any slot document is written.
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(new File(slotDocs, "1.json").exists());
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);
        // Yes writes both the zip under storage and the slot document under firestore, and the row
        // then offers Restore.
        assertTrue(new File(app.getFilesDir(), "storage/Backups/user@localhost/slot1.zip").isFile());
        assertTrue(new File(slotDocs, "1.json").isFile());
        assertTrue(row(activity, 0).findViewById(R.id.btnRestore).isShown());

        // Removes the weigh-in and replaces the settings so the restore has something visible to
        // bring back. The clear drops rate entirely, and units changes from kg to lb.
        store = new DataStore(app);
        store.deleteWeighIn("w1");
        store.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("units", "lb").commit();
        answer(activity, R.id.btnRestore, AlertDialog.BUTTON_POSITIVE);

        store = new DataStore(app);
        // The database row and both preferences must come back with their backed-up values.
        assertEquals(80.5, store.getWeighIn("w1").weight, 0);
        store.close();
        assertEquals("kg", PreferenceManager.getDefaultSharedPreferences(app).getString("units", null));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("rate", 0));
        // A successful restore closes the screen with CLOUD_RESTORED as its result code.
        assertTrue(activity.isFinishing());
        assertEquals(RequestCodes.CLOUD_RESTORED, shadowOf(activity).getResultCode());
    }

    @Test
    public void restoreAndDeleteAskFirstAndCancelDoesNothing() {
        CloudActivity activity = start(true);
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);

        // Cancelling either question must leave the screen open and the slot document in place.
        answer(activity, R.id.btnRestore, AlertDialog.BUTTON_NEGATIVE);
        answer(activity, R.id.btnDelete, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(new File(slotDocs, "1.json").isFile());
    }

    @Test
    public void deleteEmptiesTheSlot() {
        CloudActivity activity = start(true);
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);
        // After Yes the row reads Empty again, and both the slot document and the zip are gone.
        answer(activity, R.id.btnDelete, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Empty", text(row(activity, 0), R.id.tvSlotDetails));
        assertFalse(new File(slotDocs, "1.json").exists());
        assertFalse(new File(app.getFilesDir(), "storage/Backups/user@localhost/slot1.zip").exists());
    }

    @Test
    public void signOutReturnsToTheSignInPanel() {
        CloudActivity activity = start(true);
        activity.findViewById(R.id.btnSignOut).performClick();
        assertTrue(shown(activity, R.id.llSignIn));
        // Signing out hides the backups list and the signed-in panel straight away, with no looper
        // idle needed.
        assertFalse(shown(activity, R.id.llBackups) || shown(activity, R.id.llSignOut));
    }

    @Test
    public void restoreAfterAFailedOneFinishesWithCloudRestored() {
        CloudActivity activity = start(true);
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);
        File backup = new File(app.getFilesDir(), "storage/Backups/user@localhost/slot1.zip");
        File kept = new File(backup.getParentFile(), "kept.zip");
        // Moving the zip aside makes the restore fail while the slot document still lists a
        // backup.
        assertTrue(backup.renameTo(kept));
        answer(activity, R.id.btnRestore, AlertDialog.BUTTON_POSITIVE);
        // The failure shows the connection message and leaves the screen open.
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.unable_connect_cloud)));
        assertFalse(activity.isFinishing());

        // Putting the zip back and trying again must succeed, so one failed restore does not block
        // the next.
        assertTrue(kept.renameTo(backup));
        answer(activity, R.id.btnRestore, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(RequestCodes.CLOUD_RESTORED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backupAfterAFailedRestoreShowsNoConnectionSnackbar() {
        CloudActivity activity = start(true);
        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);
        // Deleting the zip makes the next restore fail and show the connection message.
        assertTrue(new File(app.getFilesDir(), "storage/Backups/user@localhost/slot1.zip").delete());
        answer(activity, R.id.btnRestore, AlertDialog.BUTTON_POSITIVE);
        // Advances the main looper clock by ten seconds so the restore's message can time out
        // before the backup runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        answer(activity, R.id.btnBackup, AlertDialog.BUTTON_POSITIVE);
        // The backup succeeds, so no connection message may be on screen, and the row still offers
        // Restore.
        assertFalse(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.unable_connect_cloud)));
        assertTrue(row(activity, 0).findViewById(R.id.btnRestore).isShown());
    }

    @Test
    public void failedLoadShowsTheConnectionSnackbar() throws Exception {
        // An unreadable slot document makes the first load fail, and that failure must show the
        // connection message right after start.
        slotDocs.mkdirs();
        FileWriter writer = new FileWriter(new File(slotDocs, "1.json"));
        writer.write("not a document");
        writer.close();
        CloudActivity activity = start(true);
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.unable_connect_cloud)));
    }
}
