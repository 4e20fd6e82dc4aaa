package com.fendefen.fastingtime.model;

/** Same order as R.array.heading_modes. */
public enum HeadingMode {
    GoalHeading, TextHeading, NoHeading
}
