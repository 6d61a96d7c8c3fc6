/*
 * Checks os.name for a Windows prefix; a missing property counts as not Windows.
 */
package com.welnotec;

/**
 * Tells the wrappers' static blocks which set of native libraries to load.
 */
public class OsUtils {
    public static boolean isWindows() {
        String os = System.getProperty("os.name");
        return os != null && os.toLowerCase().startsWith("windows");
    }
}
