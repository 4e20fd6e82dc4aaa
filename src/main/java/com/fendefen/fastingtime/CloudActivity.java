/*
 * Cloud backup screen, gated on premium status and a Firebase sign-in. onCreate sets up Firestore,
 * Storage, preferences and a Google sign-in client. refreshView then shows one of three states: a
 * premium offer, a sign-in prompt, or the list of backup slots. It first calls fetchBackups when
 * no slots have been loaded. The slot query reports to BackupsLoadListener, and sign-in runs from
 * the sign-in request through onActivityResult and firebaseAuthWithGoogle to
 * FirebaseSignInListener. Backup, restore and delete each open a confirmation dialog whose
 * listeners receive this activity and the slot. finishWhenReady closes the screen once restoreDone
 * and backupDone are both true and no loadError is recorded.
 */
package com.fendefen.fastingtime;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.fendefen.fastingtime.adapter.BackupAdapter;
import com.fendefen.fastingtime.adapter.BackupSlotHolder;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.util.EntitlementStore;
import com.fendefen.fastingtime.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Date;

public class CloudActivity extends AppCompatActivity {

    com.google.firebase.firestore.FirebaseFirestore firestore;
    com.google.firebase.storage.FirebaseStorage storage;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * restoreDone and backupDone are both read by finishWhenReady, which closes the screen only
     * when both are true.
     */
    boolean restoreDone;
    boolean backupDone;
    /**
     * Null means slots have not been loaded yet. refreshView uses that to start fetchBackups
     * instead of showing the list.
     */
    ArrayList<com.fendefen.fastingtime.model.BackupSlot> backupSlots;
    /**
     * Matched in onActivityResult to pick out the Google sign-in result from other results.
     */
    int signInRequestCode = 91;
    GoogleSignInClient signInClient;
    FirebaseAuth firebaseAuth;
    com.google.firebase.auth.FirebaseUser firebaseUser;
    ProgressBar progressBar;
    LinearLayout signInLayout;
    LinearLayout signedInLayout;
    LinearLayout backupsLayout;
    LinearLayout premiumLayout;
    /**
     * An empty string means no error. finishWhenReady shows a connection snackbar for any other
     * value.
     */
    String loadError;
    private int slotCount = 3;

    public CloudActivity() {
        // Starts empty so finishWhenReady can compare it before any load has run.
        loadError = "";
    }

    /**
     * Fills a BackupSlot only from fields the document contains, so missing fields keep the
     * BackupSlot defaults and a null doc gives an untouched slot. slotNumber is never set here. An
     * unreadable isUsed falls back to false and an unreadable databaseVersion to 1.
     */
    com.fendefen.fastingtime.model.BackupSlot parseSlot(DocumentSnapshot doc) {
        com.fendefen.fastingtime.model.BackupSlot backupSlot = new com.fendefen.fastingtime.model.BackupSlot();

        if (doc != null && doc.contains("isUsed")) {
            try {
                backupSlot.used = doc.getBoolean("isUsed");
            } catch (Exception ignored) {
                backupSlot.used = false;
            }
        }
        if (doc != null && doc.contains("timestamp")) {
            // Keeps whole seconds only. The Timestamp's nanosecond part is dropped before the
            // value is converted to milliseconds.
            Date date = new Date(doc.getTimestamp("timestamp").getSeconds() * 1000L);
            backupSlot.timestamp = new org.joda.time.DateTime(date);
        }
        if (doc != null && doc.contains("file")) {
            backupSlot.file = doc.getString("file");
        }
        if (doc != null && doc.contains("databaseVersion")) {
            try {
                backupSlot.databaseVersion = doc.getLong("databaseVersion");
            } catch (Exception ignored) {
                backupSlot.databaseVersion = 1;
            }
        }
        return backupSlot;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            // getResult throws ApiException when Google sign-in did not succeed. In that case a
            // short snackbar is shown and Firebase is never contacted.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException ignored) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.google_sign_in_failed), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_cloud);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cloud_title);

        progressBar = findViewById(R.id.progressBar);
        signedInLayout = findViewById(R.id.llSignOut);
        signInLayout = findViewById(R.id.llSignIn);
        backupsLayout = findViewById(R.id.llBackups);
        premiumLayout = findViewById(R.id.llPremium);

        firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
        storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        firebaseAuth = FirebaseAuth.getInstance();
        // May be null when no one is signed in, which sends refreshView to the sign-in state.
        firebaseUser = firebaseAuth.getCurrentUser();

        // The entitlement store is set up once before refreshView reads isPremium.
        if(!EntitlementStore.isInitialized()){
            EntitlementStore.initialize(this);
        }
        refreshView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        // Every item counts as handled, including ones other than home.
        return true;
    }

    /**
     * Hides every layout behind the progress bar and pre-fills slotCount unused slots numbered 1
     * to 3, so slots with no stored document still show. The query asks for at most slotCount
     * documents. Each load starts without an earlier error.
     */
    final void fetchBackups() {
        loadError = "";
        signInLayout.setVisibility(View.GONE);
        signedInLayout.setVisibility(View.GONE);
        backupsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        backupSlots = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            com.fendefen.fastingtime.model.BackupSlot backupSlot = new com.fendefen.fastingtime.model.BackupSlot();
            backupSlot.used = false;
            backupSlot.slotNumber = i + 1;
            backupSlot.databaseVersion = 1;
            backupSlot.file = "";
            backupSlot.timestamp = org.joda.time.DateTime.now();
            backupSlots.add(backupSlot);
        }
        // Reads Backups/{uid}/Slots. firebaseUser must be non-null here, which refreshView checks
        // before calling. The result goes to BackupsLoadListener, which is given this activity.
        firestore.collection("Backups").document(firebaseUser.getUid()).collection("Slots").limit(slotCount).get().addOnCompleteListener(new BackupsLoadListener(this));
    }

    /**
     * Always hides the progress bar first. Non-premium users see only the premium offer. Premium
     * users without a Firebase user see the sign-in prompt. Signed-in users either trigger a slot
     * load or see the slot list.
     */
    final void refreshView() {
        progressBar.setVisibility(View.GONE);
        if (!EntitlementStore.isPremium()) {
            signInLayout.setVisibility(View.GONE);
            signedInLayout.setVisibility(View.GONE);
            backupsLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);
            Button btnPremium = premiumLayout.findViewById(R.id.btnPremium);
            btnPremium.setOnClickListener(new PremiumListener(this));
        } else {
            if (firebaseUser == null) {
                signInLayout.setVisibility(View.VISIBLE);
                signedInLayout.setVisibility(View.GONE);
                backupsLayout.setVisibility(View.GONE);
                premiumLayout.setVisibility(View.GONE);

                Button btnSignIn = signInLayout.findViewById(R.id.btnSignIn);
                btnSignIn.setOnClickListener(new SignInListener(this));
            } else if (backupSlots == null) {
                // This branch shows no layout itself. fetchBackups turns the progress bar back on
                // while the query runs.
                fetchBackups();
            } else {
                signedInLayout.setVisibility(View.VISIBLE);
                backupsLayout.setVisibility(View.VISIBLE);
                signInLayout.setVisibility(View.GONE);
                premiumLayout.setVisibility(View.GONE);

                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                // A new adapter is built over the current backupSlots on each pass through this
                // branch.
                BackupAdapter adapter = new BackupAdapter(this, backupSlots);
                recyclerView.setAdapter(adapter);

                String email = firebaseUser.getEmail();
                // Falls back to the display name when the account has no email, or an empty one.
                if (email == null || email.equals("")) {
                    email = firebaseUser.getDisplayName();
                }
                TextView signInText = signedInLayout.findViewById(R.id.tvSignedInAs);
                String text = signInText.getText().toString();
                // The "[name]" marker is replaced in the view's current text. A second pass over
                // the same view finds no marker and leaves the text as it is.
                signInText.setText(text.replace("[name]", email));

                Button btnSignOut = signedInLayout.findViewById(R.id.btnSignOut);
                btnSignOut.setOnClickListener(new SignOutListener(this));
            }
        }
    }

    final void finishWhenReady() {
        // A recorded load error always wins: the snackbar shows and the screen stays open,
        // whatever the done flags say.
        if (!loadError.equals("")) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.unable_connect_cloud), Snackbar.LENGTH_SHORT).show();
        } else {
            if (restoreDone && backupDone) {
                // Finishes with CLOUD_RESTORED only after both flags are set, so whichever of the
                // two steps sets its flag last can close the screen.
                setResult(RequestCodes.CLOUD_RESTORED);
                finish();
            }
        }
    }

    /**
     * Asks before restoring. Yes hands this activity, the slot holder and the slot number to
     * RestoreConfirmListener, and Cancel goes to RestoreCancelListener.
     */
    public void confirmRestore(final int slot, BackupSlotHolder slotHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        String msg = getString(R.string.restore_confirm);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Yes, new RestoreConfirmListener(this, slotHolder, slot));
        builder.setNegativeButton(R.string.Cancel, new RestoreCancelListener(this));
        builder.create().show();
    }

    /**
     * Same dialog pattern as confirmRestore, but for deleting the chosen slot's backup.
     */
    public void confirmDelete(final int slot, BackupSlotHolder slotHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        String msg = "Are you sure you want to delete this backup?";
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Yes, new DeleteConfirmListener(this, slotHolder, slot));
        builder.setNegativeButton(R.string.Cancel, new DeleteCancelListener(this));
        builder.create().show();
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Turns the Google ID token into a Firebase credential with no access token. The listener
        // is registered with this activity, so it is dropped when the activity stops.
        com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new FirebaseSignInListener(this));
    }

    /**
     * Same dialog pattern as confirmRestore, but for writing a backup into the chosen slot.
     */
    public void confirmBackup(final int slot, BackupSlotHolder slotHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        String msg = "Do you want to back up your data and settings to this slot?\n\nNote: Images won't be backed up";
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Yes, new BackupConfirmListener(this, slotHolder, slot));
        builder.setNegativeButton(R.string.Cancel, new BackupCancelListener(this));
        builder.setInverseBackgroundForced(true);
        builder.create().show();
    }
}
