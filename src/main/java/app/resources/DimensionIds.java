/*
 * Holds three integer identifiers for title dimensions in public, non-final static fields.
 */
package app.resources;

/**
 *
 * Resource IDs.
 *
 */
public abstract class DimensionIds {

    public static int dimenTitlePadding = 0x7f060059;
    public static int dimenTitleHeight = 0x7f06005a;
    public static int dimenTitleMargin = 0x7f06005b;

}
