/*
 * Reports whether the widget feature is unlocked by reading purchase flags in the Flutter
 * preferences file. The keys are the SHA-256 hex digests of two product ids, and owning either one
 * unlocks the widget.
 */
package com.fendefen.fastingtime.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class IAPHelper {
  String bundleID = "com.fendefen.fastingtime.iap.bundle";
  String widgetID = "com.fendefen.fastingtime.iap.widget";

  /**
   * Returns the lowercase hex of the SHA-256 digest of the UTF-8 bytes, always 64 characters.
   * Masking with 0xff turns negative bytes into 0 to 255, and one-digit hex gets a leading '0', so
   * byte 0x0a becomes "0a". Checked exceptions are rethrown as RuntimeException.
   */
  public String toSha256(String base) {
    try{
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest(base.getBytes("UTF-8"));
      StringBuffer hexString = new StringBuffer();

      for (int i = 0; i < hash.length; i++) {
        String hex = Integer.toHexString(0xff & hash[i]);
        if(hex.length() == 1) hexString.append('0');
        hexString.append(hex);
      }

      return hexString.toString();
    } catch(Exception ex){
      throw new RuntimeException(ex);
    }
  }

  public boolean widgetUnlocked(Context context) {
    // The "FlutterSharedPreferences" file and the "flutter." key prefix follow the storage layout
    // of Flutter's shared_preferences plugin on Android. A missing key reads as false.
    SharedPreferences flutterPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

    return flutterPreferences.getBoolean("flutter." + toSha256(bundleID), false)
            || flutterPreferences.getBoolean("flutter." + toSha256(widgetID), false);
  }
}
