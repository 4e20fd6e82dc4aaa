/*
 * Configures one home-screen widget. onCreate first broadcasts an update to every WidgetProvider
 * instance, then shows a locked panel if EntitlementStore is not unlocked, or a no-addictions
 * panel if the store holds none. Otherwise it loads or creates WidgetSettings for the appWidgetId
 * extra and wires the picker buttons. The label updaters turn widgetSettings' indexes and display
 * mode into entries of string-array resources. Done saves the settings, broadcasts again, stores
 * the update-service switch and returns RESULT_OK with the widget id; the Done item is only
 * inflated when the entitlement is unlocked and addictions exist.
 */
package com.fendefen.fastingtime;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.util.EntitlementStore;
import com.fendefen.fastingtime.util.ThemeHelper;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.WidgetSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetConfigurationActivity extends AppCompatActivity {

    private Button addictionButton;
    private Button displayModeButton;
    private Button backgroundButton;
    private Button darknessButton;
    private Button textSizeButton;
    private Switch serviceSwitch;
    private Switch showNameSwitch;

    /**
     * Null until onCreate finds launch extras; the label updaters and saveWidget read it.
     */
    WidgetSettings widgetSettings;
    DataStore dataStore;

    ArrayList<Addiction> addictions;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * True when no stored settings exist for this widget id; it picks addWidgetSettings over
     * updateWidgetSettings when saving.
     */
    private boolean isNewWidget;

    /**
     * Only showName is read from a view here; the other fields are saved as widgetSettings holds
     * them. The broadcast follows the store write so the provider sees the saved values. The
     * service switch is one global preference, not a per-widget setting.
     */
    private void saveWidget() {
        widgetSettings.showName = showNameSwitch.isChecked();

        if (isNewWidget) {
            dataStore.addWidgetSettings(widgetSettings);
        } else {
            dataStore.updateWidgetSettings(widgetSettings);
        }

        notifyWidgetUpdate();

        prefsEditor.putBoolean("WidgetUpdateService", serviceSwitch.isChecked());

        prefsEditor.apply();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("appWidgetId", widgetSettings.appWidgetId);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * If no addiction matches the stored id, the button keeps its previous text.
     */
    final void updateAddictionLabel(){
        for (Addiction addiction : addictions) {
            if (addiction.id.equals(widgetSettings.addictionId)) {
                addictionButton.setText(addiction.name);
                break;
            }
        }
    }

    /**
     * The stored index is used directly into the widget_backgrounds array, so it must lie within
     * that array's length.
     */
    final void updateBackgroundLabel(){
        String[] names = getResources().getStringArray(R.array.widget_backgrounds);
        backgroundButton.setText(names[widgetSettings.backgroundIndex]);
    }

    final void updateDarknessLabel(){
        String[] names = getResources().getStringArray(R.array.widget_darkness);
        darknessButton.setText(names[widgetSettings.darknessIndex]);
    }

    /**
     * The position of displayMode in the enum's declaration order picks the display_modes entry,
     * so that array must list names in the same order as DisplayMode's constants.
     */
    final void updateDisplayModeLabel(){

        List<DisplayMode> supportedModes = Arrays.asList(DisplayMode.values());

        int index = supportedModes.indexOf(widgetSettings.displayMode);

        String[] names = getResources().getStringArray(R.array.display_modes);

        displayModeButton.setText(names[index]);
    }

    final void updateTextSizeLabel(){
        String[] names = getResources().getStringArray(R.array.widget_scale);
        textSizeButton.setText(names[widgetSettings.textSizeIndex]);
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE to WidgetProvider carrying every widget id the
     * manager currently has for it, not only the one being configured.
     */
    private void notifyWidgetUpdate(){
        Intent updateIntent = new Intent(this, WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] widgetIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(updateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        notifyWidgetUpdate();

        setContentView(R.layout.activity_widget_configuration);

        addictionButton = (Button) findViewById(R.id.btnAddiction);
        displayModeButton = (Button) findViewById(R.id.btnDisplayMode);
        backgroundButton = (Button) findViewById(R.id.btnBackground);
        darknessButton = (Button) findViewById(R.id.btnDarkness);
        textSizeButton = (Button) findViewById(R.id.btnTextSize);
        serviceSwitch = (Switch) findViewById(R.id.swWidgetService);
        showNameSwitch = (Switch) findViewById(R.id.swShowName);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        dataStore = new DataStore(this);
        addictions = dataStore.getAddictions();

        // EntitlementStore is initialized once and reused by later calls.
        if(!EntitlementStore.isInitialized()){
            EntitlementStore.initialize(this);
        }

        // Returning early leaves widgetSettings null and every config listener unset; the menu
        // check in onCreateOptionsMenu keeps Done away from this state.
        if(!EntitlementStore.isUnlocked()){
            LinearLayout llLocked = (LinearLayout) findViewById(R.id.llLocked);
            llLocked.setVisibility(View.VISIBLE);

            Button btnUnlock = (Button) findViewById(R.id.btnUnlock);

            LinearLayout llConfig = (LinearLayout) findViewById(R.id.llConfig);
            llConfig.setVisibility(View.GONE);

            getSupportActionBar().setTitle(R.string.widget_config_title);

            btnUnlock.setOnClickListener(new UnlockClickListener(this));
            return;
        }

        if (addictions.size() == 0) {
            LinearLayout llNoAddictions = (LinearLayout) findViewById(R.id.llNoAddictions);
            llNoAddictions.setVisibility(View.VISIBLE);

            Button btnApp = (Button) findViewById(R.id.btnApp);

            LinearLayout llConfig = (LinearLayout) findViewById(R.id.llConfig);
            llConfig.setVisibility(View.GONE);

            getSupportActionBar().setTitle(R.string.widget_config_title);

            btnApp.setOnClickListener(new AddAppClickListener(this));

            return;
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {

            // A missing id falls back to INVALID_APPWIDGET_ID, and a null result from the store is
            // treated as a widget without saved settings.
            int widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

            widgetSettings = dataStore.getWidgetSettings(widgetId);

            if (widgetSettings == null) {
                getSupportActionBar().setTitle(R.string.new_widget);
                isNewWidget = true;

                // New widgets default to the first addiction, text size index 0, darkness index 2,
                // Summary mode and a hidden name.
                widgetSettings = new WidgetSettings();
                widgetSettings.appWidgetId = widgetId;
                widgetSettings.addictionId = addictions.get(0).id;
                widgetSettings.textSizeIndex = 0;
                widgetSettings.darknessIndex = 2;
                widgetSettings.displayMode = DisplayMode.Summary;
                widgetSettings.showName = false;

            } else {
                getSupportActionBar().setTitle(R.string.edit_widget);
                isNewWidget = false;
            }

            if (addictions != null && addictions.size() > 0) {
                // The picker gets names in the same order as addictions, so a chosen position maps
                // back to the same list index.
                String[] names = new String[addictions.size()];

                for (int i = 0; i < addictions.size(); i++) names[i] = addictions.get(i).name;

                addictionButton.setOnClickListener(new AddictionClickListener(this, names));
            }

            displayModeButton.setOnClickListener(new DisplayModeClickListener(this));
            backgroundButton.setOnClickListener(new BackgroundClickListener(this));
            darknessButton.setOnClickListener(new DarknessClickListener(this));
            textSizeButton.setOnClickListener(new TextSizeClickListener(this));

            // The update service defaults to on when the preference has never been saved.
            serviceSwitch.setChecked(prefs.getBoolean("WidgetUpdateService", true));

            showNameSwitch.setChecked(widgetSettings.showName);

            updateAddictionLabel();
            updateDisplayModeLabel();
            updateBackgroundLabel();
            updateDarknessLabel();
            updateTextSizeLabel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true without inflating keeps the menu empty, so Done cannot be chosen from the
        // locked or no-addictions panels.
        if(!EntitlementStore.isUnlocked()) return true;

        if (addictions == null || addictions.size() == 0) return true;

        getMenuInflater().inflate(R.menu.menu_widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done) {
            saveWidget();
        }else if(id == android.R.id.home){
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
