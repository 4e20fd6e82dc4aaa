/*
 * Declares two constants, Default then Custom, whose ordinals are 0 and 1.
 */
package com.fendefen.fastingtime.model;

public enum BackgroundType {
    Default, Custom
}
