package com.fendefen.fastingtime.helpers;

public class IconHelper {
    /**
     * Returns the text before the first colon. Because split drops trailing empty strings, "abc:"
     * yields only ["abc"] and so returns "".
     */
    public static String getIconFamily(String fullName){
        String[] result = fullName.split(":");
        if (result.length >= 2){
            return result[0];
        }
        return "";
    }
}
