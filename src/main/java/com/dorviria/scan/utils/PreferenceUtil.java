/*
 * Stores and reads typed values in one SharedPreferences file, which is opened in multi-process
 * mode through the app context. Each put opens a fresh editor and applies one value, and each get
 * reads from the same file with a caller default, returning the boxed result. Dates are kept as
 * epoch milliseconds in a long slot, so they can be read back with either the Date or the long
 * overload.
 */
package com.dorviria.scan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorviria.scan.app.MAppContext;

import java.util.Date;

public class PreferenceUtil {

  public interface Keys {

    String KEY_GPU_BENMARK_LEVEL = "key_gpu_benmark_level";
    String KEY_FEATURE_ID = "key_feature_id";
    String KEY_FIRST_CLUSTER_FINISH = "key_first_cluster_finish";
  }

  private static final String APP_NAME = "mn_app_config";

  /**
   * The preferences object is looked up through the app context on every call instead of being
   * held in a field.
   */
  static SharedPreferences getDefault() {
    return MAppContext.getContext()
        .getSharedPreferences(APP_NAME, Context.MODE_MULTI_PROCESS);
  }

  static SharedPreferences.Editor getEditor() {
    return getDefault().edit();
  }

  /**
   * apply() updates the in-memory values at once and writes to disk in the background, so this
   * call reports no failure.
   */
  public static void put(String key, boolean value) {
    getEditor().putBoolean(key, value).apply();
  }

  public static void put(String key, int value) {
    getEditor().putInt(key, value).apply();
  }

  public static void put(String key, float value) {
    getEditor().putFloat(key, value).apply();
  }

  public static void put(String key, long value) {
    getEditor().putLong(key, value).apply();
  }

  public static void put(String key, String value) {
    getEditor().putString(key, value).apply();
  }

  public static void put(String key, Date value) {
    // A null date is saved as -1, and because the conditional widens to long, this call reaches
    // the long overload.
    put(key, value != null ? value.getTime() : -1);
  }

  public static Boolean get(String key, boolean defValue) {
    return getDefault().getBoolean(key, defValue);
  }

  public static Integer get(String key, int defValue) {
    return getDefault().getInt(key, defValue);
  }

  public static Float get(String key, float defValue) {
    return getDefault().getFloat(key, defValue);
  }

  public static Long get(String key, long defValue) {
    return getDefault().getLong(key, defValue);
  }

  public static String get(String key, String defValue) {
    return getDefault().getString(key, defValue);
  }

  public static Date get(String key, Date defValue) {
    // A null default becomes -1, so a missing key or a saved null date both come back as a Date at
    // -1 ms, never as null.
    long time = defValue != null ? defValue.getTime() : -1;
    return new Date(get(key, time));
  }
}
