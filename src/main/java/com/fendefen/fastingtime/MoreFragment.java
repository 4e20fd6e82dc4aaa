/*
 * Builds the More tab from a radio group of three preset filters and an opacity seek bar, starting
 * from the activity's selected settings. Picking a preset moves the bar to that preset's opacity.
 * Every bar change, whether from the user or from code, goes to DisplayActivity.setFilterOpacity,
 * so the background follows at once. The activity reads the current choice back through
 * getFilterOpacity and getFilterSetting.
 */
package com.fendefen.fastingtime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fendefen.fastingtime.model.Addiction;

/**
 * The More tab of DisplayActivity: a filter (light, medium or dark, each an opacity) and the
 * filter's opacity (0 to 100), shown at once on the background.
 */
public class MoreFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Preset opacities, indexed by the radio button's position in the group: 0 gives 25, 1 gives
     * 50 and 2 gives 75.
     */
    static final int[] FILTER_OPACITIES = {25, 50, 75};

    /** The filter picked on this tab, -1 while none is. */
    public int selectedFilter = -1;
    private SeekBar opacityBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        RadioGroup filters = view.findViewById(R.id.rgFilters);
        opacityBar = view.findViewById(R.id.sbOpacity);
        Addiction settings = ((DisplayActivity) requireActivity()).selectedSettings;
        // With no settings the bar starts at 0, and filterOpacity is truncated to an int (37.9
        // becomes 37). The bar's listener is attached only below, so the next line pushes this
        // starting value to the activity itself.
        opacityBar.setProgress(settings == null ? 0 : (int) settings.filterOpacity);
        ((DisplayActivity) requireActivity()).setFilterOpacity(opacityBar.getProgress());
        filters.setOnCheckedChangeListener(this);
        opacityBar.setOnSeekBarChangeListener(this);
        return view;
    }

    /**
     * Valid only after onCreateView has set opacityBar; the bar's integer position is returned as
     * the opacity.
     */
    public double getFilterOpacity() {
        return opacityBar.getProgress();
    }

    public int getFilterSetting() {
        return selectedFilter;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position among the group's children picks the preset. For example,
        // the second button gives 1, and the bar moves to 50, which then fires onProgressChanged
        // and updates the activity.
        selectedFilter = group.indexOfChild(group.findViewById(checkedId));
        opacityBar.setProgress(FILTER_OPACITIES[selectedFilter]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((DisplayActivity) requireActivity()).setFilterOpacity(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
