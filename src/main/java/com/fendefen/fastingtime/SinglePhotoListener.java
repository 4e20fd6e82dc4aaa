package com.fendefen.fastingtime;

import com.fendefen.fastingtime.model.WeighIn;

/** Opens the weigh-in's photo, as BeforePhotoListener does. */
public class SinglePhotoListener extends BeforePhotoListener {
    public SinglePhotoListener(ProgressActivity activity, WeighIn weighIn) {
        super(activity, weighIn);
    }
}
