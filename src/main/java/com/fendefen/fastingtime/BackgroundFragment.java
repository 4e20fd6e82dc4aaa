/*
 * Builds two thumbnail grids, one from the fixed drawable ids and one from the file names in the
 * app-private UploadImg folder, and tracks the chosen image through backgroundType plus
 * selectedIndex. Grid taps go through SelectListener to select, which records the choice and asks
 * DisplayActivity to preview it. refreshImages rereads the folder, and deleteSelected removes a
 * file and falls back to the first default. The activity's options menu is invalidated after each
 * change so it can rebuild its items from this state. onCreateView must run before the other
 * methods, since it creates the folder handle and both adapters.
 */
package com.fendefen.fastingtime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.BackgroundType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Background tab of DisplayActivity: the default images and the uploaded ones (files/UploadImg).
 * Tapping one selects and previews it.
 */
public class BackgroundFragment extends Fragment {
    /** The app's backgrounds; bg_hike, a fast's background until one is chosen, comes first. */
    static final Integer[] DEFAULT_IMAGES = {R.drawable.bg_hike, R.drawable.bg_beach_run, R.drawable.bg_ground, R.drawable.bg_yoga};

    /**
     * Together with selectedIndex this names the current choice; selectedIndex indexes
     * customImages when Custom and defaultImages otherwise, and starts at 0, the first default.
     */
    public BackgroundType backgroundType = BackgroundType.Default;
    public int selectedIndex;
    public ImageAdapter<String> customImages;
    public ImageAdapter<Integer> defaultImages;
    private File uploadDir;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        // Uploads live under the app's private files directory, so thumbnails and previews load
        // them as local files.
        uploadDir = new File(requireContext().getFilesDir(), "UploadImg");
        defaultImages = new ImageAdapter<>(Arrays.asList(DEFAULT_IMAGES));
        customImages = new ImageAdapter<>(new ArrayList<String>());
        GridView defaultGrid = view.findViewById(R.id.gvDefaultImages);
        GridView customGrid = view.findViewById(R.id.gvCustomImages);
        defaultGrid.setAdapter(defaultImages);
        customGrid.setAdapter(customImages);
        defaultGrid.setOnItemClickListener(new SelectListener(BackgroundType.Default));
        customGrid.setOnItemClickListener(new SelectListener(BackgroundType.Custom));
        // Fills the custom adapter before the stored choice is looked up below, since that lookup
        // searches its names.
        refreshImages();

        // Starts on the fast's stored choice.
        Addiction settings = ((DisplayActivity) requireActivity()).selectedSettings;
        // A custom choice counts only while its file is still listed; otherwise the drawable name
        // is tried, and with neither the Default type and index 0 stay.
        if (settings != null && settings.isCustomBackground && customImages.getPosition(settings.customBackgroundName) >= 0) {
            backgroundType = BackgroundType.Custom;
            selectedIndex = customImages.getPosition(settings.customBackgroundName);
        } else if (settings != null && settings.backgroundName != null) {
            // getIdentifier gives 0 for an unknown name, getPosition then gives -1, and Math.max
            // turns that into 0, the first default image.
            int id = getResources().getIdentifier(settings.backgroundName, "drawable", requireContext().getPackageName());
            selectedIndex = Math.max(0, defaultImages.getPosition(id));
        }
        return view;
    }

    /** Lists the uploaded images again (after an upload or a delete). */
    public void refreshImages() {
        uploadDir.mkdirs();
        // Sorting by name gives a fixed order, so an index points to the same file while the set
        // of files is unchanged.
        String[] names = uploadDir.list();
        Arrays.sort(names);
        customImages.clear();
        customImages.addAll(names);
        requireActivity().invalidateOptionsMenu();
    }

    public boolean hasImages() {
        // False until onCreateView has made the adapters; with four defaults it is true from then
        // on.
        return defaultImages != null && defaultImages.getCount() + customImages.getCount() > 0;
    }

    /** Deletes the selected upload and falls back to the first default image. */
    public void deleteSelected() {
        // selectedIndex must point into customImages here; the file goes first so the reread list
        // no longer shows it.
        new File(uploadDir, customImages.getItem(selectedIndex)).delete();
        refreshImages();
        select(BackgroundType.Default, 0);
    }

    /** Selects and previews an image. */
    void select(BackgroundType type, int index) {
        backgroundType = type;
        selectedIndex = index;
        DisplayActivity activity = (DisplayActivity) requireActivity();
        if (type == BackgroundType.Custom)
            activity.loadBackgroundUrl("file://" + new File(uploadDir, customImages.getItem(index)).getAbsolutePath());
        else
            activity.loadBackgroundResource(defaultImages.getItem(index));
        activity.invalidateOptionsMenu();
    }

    class SelectListener implements AdapterView.OnItemClickListener {
        private final BackgroundType type;

        SelectListener(BackgroundType type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the tapped cell's index in the grid that owns this listener, so it
            // matches the adapter that type names.
            select(type, position);
        }
    }

    /** Shows each image (a drawable id or an upload's file name) as a square thumbnail. */
    class ImageAdapter<T> extends ArrayAdapter<T> {
        ImageAdapter(List<T> items) {
            // Resource id 0 is passed because getView inflates its own layout instead of
            // ArrayAdapter's text view.
            super(requireContext(), 0, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled ImageView is reused; only a new cell inflates item_background.
            ImageView view = convertView != null ? (ImageView) convertView
                    : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_background, parent, false);
            T item = getItem(position);
            // A String item is an upload's name and is resolved to its File in uploadDir; an
            // Integer is a drawable id that Glide loads as it is.
            Glide.with(view).load(item instanceof String ? new File(uploadDir, (String) item) : item).into(view);
            return view;
        }
    }
}
