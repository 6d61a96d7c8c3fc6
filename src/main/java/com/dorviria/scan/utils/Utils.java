/*
 * Static helpers that close streams, cursors and databases while skipping null or closed ones,
 * encode bytes to Base64, format times, and convert between numeric arrays, strings, lists and
 * JSON arrays. The string parsers read the bracketed, comma-separated text that Arrays.toString
 * writes, so toString and toIArray or toFArray form a round trip.
 */
package com.dorviria.scan.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    /**
     * An IOException from close is swallowed, so callers cannot tell whether closing succeeded.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Checking isClosed first means closing a cursor twice through here does nothing the second
     * time.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeDb(SQLiteDatabase threadSafeWriterDb) {
        if (threadSafeWriterDb != null && threadSafeWriterDb.isOpen()) {
            threadSafeWriterDb.close();
        }
    }

    /**
     * Null or empty input gives an empty string. Base64.DEFAULT inserts line breaks, so long
     * output spans several lines and ends with a newline.
     */
    public static String byte2Base64(byte[] vector){
        if(vector != null && vector.length > 0){
            return Base64.encodeToString(vector, Base64.DEFAULT);
        }
        return "";
    }

  /**
   * yyyy:MM:dd HH:mm:ss
   */
  public static String formatDate(long time) {
    // Builds a new formatter on each call and uses colons in the date part. Formatting uses the
    // device's default time zone, and the Chinese locale only affects locale-dependent fields.
    return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).format(time);
  }

  public static String toString(float[] vector){
    return Arrays.toString(vector);
  }
  public static String toString(int[] vector){
    return Arrays.toString(vector);
  }

  /**
   * Returns null for null, empty or "null" text, which is what Arrays.toString gives for a null
   * array. For "[1, 2,3]", the brackets are removed, then split and trim give {1, 2, 3}.
   */
  public static int[] toIArray(String data){
    if(!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)){
      String result = data.replace("[","");
      result = result.replace("]","");
      if(!TextUtils.isEmpty(result)){
        // split drops trailing empty pieces, so "1,2," yields two elements. "[]" leaves an empty
        // string and returns null earlier.
        String[] infos = result.split(",");
        if(infos.length>0){
          int[] vector = new int[infos.length];
          for (int i = 0; i < vector.length; i ++){
            // An empty piece, as in "1,,3", leaves 0 at that position. A piece of spaces is not
            // empty here, so after trimming Integer.valueOf throws NumberFormatException.
            if(!TextUtils.isEmpty(infos[i])){
              vector[i] = Integer.valueOf(infos[i].trim());
            }
          }
          return vector;
        }
      }
    }
    return null;
  }

    /**
     * Parses in the same way as toIArray, with empty pieces left as 0.0f and bad numbers throwing
     * NumberFormatException.
     */
    public static float[] toFArray(String data){
        if(!TextUtils.isEmpty(data) && !"null".equalsIgnoreCase(data)){
            String result = data.replace("[","");
            result = result.replace("]","");
            if(!TextUtils.isEmpty(result)){
                String[] infos = result.split(",");
                if(infos.length>0){
                    float[] vector = new float[infos.length];
                    for (int i = 0; i < vector.length; i ++){
                        if(!TextUtils.isEmpty(infos[i])){
                            vector[i] = Float.valueOf(infos[i].trim());
                        }
                    }
                    return vector;
                }
            }
        }
        return null;
    }


  /**
   * Null or empty lists give a zero-length array; a null element throws NullPointerException when
   * unboxed.
   */
  public static int[] toArray(List<Integer> list) {
    if (list == null || list.isEmpty()) {
      return new int[0];
    }
    int[] ret = new int[list.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = list.get(i);
    return ret;
  }

  public static List<Integer> asList(int[] values) {
    // The capacity is set to the array length when there is input.
    List<Integer> list = values != null && values.length > 0 ? new ArrayList<>(values.length) : new ArrayList<>();
    if (values != null && values.length > 0){
      for (int i = 0 ; i < values.length; i ++){
        list.add(values[i]);
      }
    }
    return list;
  }

  public static List<Float> asList(float[] values) {
    List<Float> list = values !=null && values.length > 0? new ArrayList<>(values.length): new ArrayList<>();
    if(values != null && values.length > 0){
      for (float f : values){
        list.add(f);
      }
    }
    return list;
  }

  /**
   * Each float is widened to a double. JSONArray.put throws for NaN or infinite values, so the
   * catch skips those values and keeps the rest.
   */
  public static JSONArray asArray(float[] values) {
    JSONArray array = new JSONArray();
    if(values != null && values.length >0){
      for (float v : values){
        try {
          array.put(v);
        } catch (JSONException e) {
        }
      }
    }
    return array;
  }
}
