/*
 * Wraps one SharedPreferences file, e30_sharedPreference in private mode, behind an eagerly
 * created singleton. The preferences and a single shared editor are opened lazily on the first get
 * or put, through the application context from MAppContext. Every accessor is synchronized on the
 * singleton, so open runs only once and puts don't interleave on the shared editor. Each put
 * commits at once and blocks until the value is written.
 */
package com.dorviria.e30_func.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorviria.scan.app.MAppContext;

/**
 * sp 的一个 helper 类
 */
public class SPHelper {

    private static final SPHelper mSPHelper = new SPHelper();

    public static final String SHAREPREFERENCES_NAME = "e30_sharedPreference";
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSP;

    public static SPHelper getInstance() {
        return mSPHelper;
    }

    private void open() {
        // The null check makes later calls reuse the same SharedPreferences and Editor.
        if (mSP == null) {
            mSP = MAppContext.getContext().getSharedPreferences(SHAREPREFERENCES_NAME,
                Context.MODE_PRIVATE);
            mEditor = mSP.edit();
        }
    }

    public synchronized String getString(String key, String dv) {
        open();
        // Returns dv when the key is absent.
        return mSP.getString(key, dv);
    }

    public synchronized void putString(String key, String value) {
        open();
        mEditor.putString(key, value);
        mEditor.commit();
    }
    public synchronized  int getInt(String key, int dv){
        open();
        return mSP.getInt(key, dv);
    }

    public synchronized  void putInt(String key,int value){
        open();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public synchronized long getLong(String key, long dv){
        open();
        return mSP.getLong(key, dv);
    }

    public synchronized void putLong(String key, long value){
        open();
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public synchronized float getFloat(String key, float dv){
        open();
        return mSP.getFloat(key, dv);
    }

    public synchronized void putFloat(String key, float value){
        open();
        mEditor.putFloat(key, value);
        mEditor.commit();
    }

    public synchronized boolean getBoolean(String key, boolean dv){
        open();
        return mSP.getBoolean(key,dv);
    }

    public synchronized void putBoolean(String key, boolean value){
        open();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

}
