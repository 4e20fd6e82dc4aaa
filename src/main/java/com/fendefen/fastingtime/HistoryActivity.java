/*
 * Lists the history records of one fasting session, named by the "adcID" extra, and lets the user
 * edit or delete the record the adapter has selected. onCreate sets up the layout and list only
 * when the session is found, and refreshGoalList reloads the session and replaces the adapter each
 * time data may have changed. Edit opens HistoryEditActivity with request code 207 and refreshes
 * on RESULT_OK. Delete asks for confirmation, then marks the record with the status "deleted" and
 * refreshes if the store reports success.
 */
package com.fendefen.fastingtime;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.adapter.HistoryAdapter;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.BackgroundHelper;
import com.fendefen.fastingtime.util.DurationConverter;
import com.fendefen.fastingtime.util.ThemeHelper;

public class HistoryActivity extends AppCompatActivity {
    /**
     * Null when there are no extras or the id matches no session; in that case no layout or list
     * is set up.
     */
    Addiction fast;
    DataStore database;
    private DurationConverter converter;
    private Toolbar toolbar;
    private ActivityHelper activityHelper;
    private TextView tipView;
    private RecyclerView goalsList;
    private HistoryAdapter goalsAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        database = new DataStore(this);
        Bundle extras = getIntent().getExtras();
        // Without extras, or when the session is not found, setContentView never runs and only the
        // background below is applied.
        if (extras != null) {
            String fastingSessionId = (String) getIntent().getExtras().get("adcID");
            fast = database.getAddiction(fastingSessionId);
            if (fast != null) {
                String goalToShare = (String) extras.get("goalToShare");

                setContentView(R.layout.activity_history);
                this.toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.history));

                activityHelper = new ActivityHelper(this);

                this.tipView = findViewById(R.id.tip);
                this.goalsList = findViewById(R.id.rvGoals);
                // The RecyclerView's own size does not depend on its adapter's contents, so item
                // changes skip a full relayout.
                this.goalsList.setHasFixedSize(true);
                this.layoutManager = new LinearLayoutManager(this);
                this.goalsList.setLayoutManager(layoutManager);
                refreshGoalList();
            }
        }

        // Runs on every path, with the bg_hike drawable and the value 50.0.
        BackgroundHelper.applyBackground(this, R.drawable.bg_hike, 50.0);
    }

    /**
     * Reloads fast, rebuilds the adapter from its history and refreshes the menu, so edit
     * and delete follow the adapter's current selection.
     */
    final void refreshGoalList() {
        converter = new DurationConverter();
        // Reloads by id so the list reflects edits and status changes made since the last load;
        // fast must be non-null here.
        fast = database.getAddiction(fast.id);
        goalsAdapter = new HistoryAdapter(this, fast.history);
        goalsList.setAdapter(goalsAdapter);
        invalidateOptionsMenu();
        // With an empty history the tip text replaces the list.
        if (goalsAdapter.getItemCount() > 0) {
            tipView.setVisibility(View.GONE);
            goalsList.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            goalsList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 207 matches the edit request. Back or up navigation leaves the default cancelled result,
        // so the list is not reloaded then.
        if (requestCode == 207) {
            if (resultCode == RESULT_OK) {
                refreshGoalList();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.history, menu);
        // Edit and delete are shown only while the adapter holds a non-empty selected id; without a
        // stored fast there is no adapter.
        final boolean showOptions = goalsAdapter != null && goalsAdapter.selectedId != null && !goalsAdapter.selectedId.equals("");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            if (itemId == R.id.action_delete) {
                item.setVisible(showOptions);
            } else if (itemId == R.id.action_edit) {
                item.setVisible(showOptions);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            // Checked again because the selection can change after the menu was built.
            if (goalsAdapter.selectedId != null && !goalsAdapter.selectedId.equals(""))
                this.confirmDelete(goalsAdapter.selectedId);
        } else if (itemId == R.id.action_edit) {
            Intent intent = new Intent(this, HistoryEditActivity.class);
            Bundle extras = new Bundle();
            // Concatenating with "" turns a null id into the text "null". The menu hides edit
            // unless the id is non-empty.
            extras.putString("historyID", "" + goalsAdapter.selectedId);
            intent.putExtras(extras);
            startActivityForResult(intent, 207);
        }

        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete(final String itemId) {
        // Fetched before the dialog so its name can replace the "[name]" placeholder in the
        // question.
        final FastingRecord record = database.getHistory(itemId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Confirm))
                .setMessage(getString(R.string.areYouSureYouWantToRemove).replace("[name]", record.name))
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The record gets the status "deleted" rather than being removed, and the
                        // list reloads only when the store returns true.
                        if (database.setHistoryStatus(itemId, "deleted"))
                            refreshGoalList();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    // No does nothing beyond the dialog's default dismissal.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
