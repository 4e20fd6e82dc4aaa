package com.fendefen.fastingtime.util;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendefen.fastingtime.DisplayActivity;

import java.util.ArrayList;

/**
 * The ad service's part of the display screen: keeps the fragments whose views could hold an ad.
 * No ads are shown.
 */
public class AdManager extends FragmentManager.FragmentLifecycleCallbacks {
    private final ArrayList<Fragment> adFragments = new ArrayList<>();

    public AdManager(DisplayActivity activity) {
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager manager, @NonNull Fragment fragment, @NonNull View view, @Nullable Bundle savedInstanceState) {
        adFragments.add(fragment);
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
        adFragments.remove(fragment);
    }

    public void clear() {
        adFragments.clear();
    }
}
