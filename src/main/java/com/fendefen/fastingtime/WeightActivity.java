/*
 * Lists weigh-in entries for the id passed in the "adcID" extra and lets the user add, edit or
 * delete them. onCreate loads the matching Addiction into fast once. Each onResume calls
 * refreshList, which builds a new WeightAdapter from fast.id and invalidates the options menu.
 * onCreateOptionsMenu then shows edit and delete only while the adapter's selectedId is non-empty.
 * New and edit open WeightEditActivity with the id plus either "new" or the selected id. Delete
 * asks for confirmation through two listener classes that are given this activity.
 */
package com.fendefen.fastingtime;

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

import com.fendefen.fastingtime.adapter.WeightAdapter;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.model.WeighIn;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.BackgroundHelper;
import com.fendefen.fastingtime.util.DurationConverter;

public class WeightActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActivityHelper activityHelper;
    private Addiction fast;

    DataStore dataStore;

    private RecyclerView goalsView;
    private TextView tipText;
    private RecyclerView.LayoutManager layoutManager;
    WeightAdapter goalsAdapter;
    private DurationConverter converter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.fendefen.fastingtime.util.ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        dataStore = new DataStore(this);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a String under "adcID". Without extras, getExtras
        // returns null and this line fails.
        String addictionId = (String)extras.get("adcID");

        // fast supplies the id sent to WeightEditActivity and to the adapter, so it must
        // load before any menu action or refresh.
        fast = dataStore.getAddiction(addictionId);

        setContentView(R.layout.activity_weight);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.weight_management));

        activityHelper = new ActivityHelper(this);

        tipText = findViewById(R.id.tip);

        goalsView = findViewById(R.id.rvGoals);
        goalsView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        goalsView.setLayoutManager(layoutManager);

        BackgroundHelper.applyBackground(this, R.drawable.bg_yoga, 40.0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weight, menu);

        // Reads goalsAdapter, which only refreshList assigns. A null or empty selectedId counts as
        // no selection.
        boolean goalSelected = (goalsAdapter.selectedId != null &&
                !goalsAdapter.selectedId.equals(""));

        // show or hide edit and delete if goal is selected
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.action_delete)
                item.setVisible(goalSelected);

            if (item.getItemId() == R.id.action_edit)
                item.setVisible(goalSelected);
        }

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle item selection
        if (item.getItemId() == R.id.action_new) {
            Intent goToEdit = new Intent(this, WeightEditActivity.class);
            Bundle extras = new Bundle();

            // this is used for when creating new goal
            extras.putString("adcID", fast.id);
            extras.putString("weightID", "new");

            goToEdit.putExtras(extras);

            // No result handler appears in this class. Changes made in the editor show up because
            // returning here triggers onResume, which calls refreshList.
            startActivityForResult(goToEdit, RequestCodes.WEIGH_IN_EDIT);
        }
        else if (item.getItemId() == R.id.action_edit) {
            Intent goToEdit = new Intent(this, WeightEditActivity.class);
            Bundle extras = new Bundle();

            // this is used for when editing existing goal
            extras.putString("adcID", fast.id);
            extras.putString("weightID", goalsAdapter.selectedId);

            goToEdit.putExtras(extras);

            startActivityForResult(goToEdit, RequestCodes.WEIGH_IN_EDIT);
        }
        else if (item.getItemId() == R.id.action_delete) {

            // The entry is looked up only to put its name into the confirmation text. The removal
            // itself is left to the dialog's listener classes.
            WeighIn weighIn = dataStore.getWeighIn(goalsAdapter.selectedId);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getString(R.string.Confirm));
            alert.setMessage(getString(R.string.areYouSureYouWantToRemove)
                    .replace("[name]", weighIn.name));

            alert.setPositiveButton(R.string.Yes, new DeleteConfirmListener(this));

            alert.setNegativeButton(R.string.No, new DeleteCancelListener(this));

            AlertDialog alertDialog = alert.create();

            alertDialog.show();
        }
        else if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one right after onCreate, so the list always
        // reflects the current stored entries.
        refreshList();

        super.onResume();
    }

    final void refreshList() {
        converter = new DurationConverter();

        // Each refresh replaces the previous adapter, together with its selectedId.
        goalsAdapter = new WeightAdapter(this, fast.id);

        goalsView.setAdapter(goalsAdapter);

        // hide edit and delete icons if no item selected
        invalidateOptionsMenu();

        // show the tip if there are no entries
        if (goalsAdapter.getItemCount() > 0) {
            tipText.setVisibility(View.GONE);
            goalsView.setVisibility(View.VISIBLE);
        }
        else {
            tipText.setVisibility(View.VISIBLE);
            goalsView.setVisibility(View.GONE);
        }
    }
}
