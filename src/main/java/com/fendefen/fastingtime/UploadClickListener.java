package com.fendefen.fastingtime;

import android.content.Intent;
import android.view.View;

import com.fendefen.fastingtime.model.RequestCodes;

/**
 * With no photo, opens the image picker (onResume copies the pick). With a photo the button
 * reads "delete" and drops the photo from the weigh-in.
 */
public class UploadClickListener implements View.OnClickListener {
    private final WeightEditActivity activity;

    public UploadClickListener(WeightEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String photoPath = activity.weighIn.photoPath;
        if (photoPath != null && photoPath.length() > 0) {
            activity.weighIn.photoPath = null;
            activity.updatePhoto();
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            activity.pendingPickResult = RequestCodes.PICK_IMAGE;
            activity.startActivityForResult(pick, RequestCodes.PICK_IMAGE);
        }
    }
}
