/*
 * Privacy settings screen with two opposite ad switches and an analytics switch, backed by the
 * "personalDataDisabled" and "analyticsDisabled" default shared preferences. refreshSwitches sets
 * the switches from those flags, and listener objects attached in onCreate receive this activity
 * to react to changes. When EntitlementStore reports ads as disabled, the ad options are hidden
 * and a notice is shown instead.
 */
package com.fendefen.fastingtime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.fendefen.fastingtime.util.EntitlementStore;
import com.fendefen.fastingtime.util.ThemeHelper;

public class DataPrivacyActivity extends AppCompatActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    SwitchCompat lessAdsSwitch;
    SwitchCompat moreAdsSwitch;
    SwitchCompat analyticsSwitch;
    LinearLayout noAdsLayout;

    /**
     * Both flags default to false when absent, so a fresh install shows less-ads and analytics on
     * and more-ads off. The two ad switches always show opposite states.
     */
    void refreshSwitches() {
        boolean personalDataDisabled = preferences.getBoolean("personalDataDisabled", false);
        lessAdsSwitch.setChecked(!personalDataDisabled);
        moreAdsSwitch.setChecked(personalDataDisabled);
        boolean analyticsDisabled = preferences.getBoolean("analyticsDisabled", false);
        analyticsSwitch.setChecked(!analyticsDisabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_privacy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Privacy");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        noAdsLayout = findViewById(R.id.llNoAds);
        lessAdsSwitch = findViewById(R.id.swLessAds);
        moreAdsSwitch = findViewById(R.id.swMoreAds);
        analyticsSwitch = findViewById(R.id.swAnalytics);
        refreshSwitches();

        // The entitlement store must be set up before isAdsDisabled is read.
        if(!EntitlementStore.isInitialized()){
            EntitlementStore.initialize(this);
        }
        if (EntitlementStore.isAdsDisabled()) {
            LinearLayout llAdsEnabled = findViewById(R.id.llAdsEnabled);
            TextView tvAdsDisabled = findViewById(R.id.tvAdsDisabled);
            llAdsEnabled.setVisibility(View.GONE);
            tvAdsDisabled.setVisibility(View.VISIBLE);
        }

        // Listeners are attached only after refreshSwitches, so the initial setChecked calls do
        // not fire them.
        noAdsLayout.setOnClickListener(new NoAdsClickListener(this));
        lessAdsSwitch.setOnCheckedChangeListener(new LessAdsListener(this));
        moreAdsSwitch.setOnCheckedChangeListener(new MoreAdsListener(this));
        analyticsSwitch.setOnCheckedChangeListener(new AnalyticsListener(this));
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

}
