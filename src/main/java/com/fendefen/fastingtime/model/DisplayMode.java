package com.fendefen.fastingtime.model;

/** Same order as R.array.display_modes. */
public enum DisplayMode {
    Summary, Days, Hours, Minutes
}
