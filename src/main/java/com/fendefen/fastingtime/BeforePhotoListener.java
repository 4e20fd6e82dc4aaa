/*
 * Opens the weigh-in's photo in any app that handles images: the file at photoPath becomes a
 * content URI through the FileProvider authority, and the receiving app is granted read access.
 */
package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.fendefen.fastingtime.model.WeighIn;

import java.io.File;

/** Opens the weigh-in's photo in an image viewer, shared through ExternalFileProvider. */
public class BeforePhotoListener implements View.OnClickListener {
    private final ProgressActivity activity;
    private final WeighIn weighIn;

    public BeforePhotoListener(ProgressActivity activity, WeighIn weighIn) {
        this.activity = activity;
        this.weighIn = weighIn;
    }

    @Override
    public void onClick(View v) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        view.setDataAndType(FileProvider.getUriForFile(activity,
                "com.fendefen.fastingtime.ExternalFileProvider", new File(weighIn.photoPath)), "image/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(view);
    }
}
