package com.fendefen.fastingtime.model;

/** Same order as R.array.window_modes. */
public enum FastingUnit {
    Hours, Days
}
