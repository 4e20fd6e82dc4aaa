/*
 * Declares an empty abstract class that adds no fields, methods or behavior.
 */
package com.fendefen.fastingtime;

public abstract class AbstractFastingUtils {
}
