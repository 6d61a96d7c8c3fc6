/*
 * Passes a directory to the native engine as an extra place to search for files.
 */
package com.dorviria.xeengine.xnative;

/**
 * 文件工具类
 */

public class XEFileUtils {

    private static native void nativeAddSearchPath(String path);

    /**
     * 添加外部搜索目录
     */
    public static void addSearchPath(String path) {
        nativeAddSearchPath(path);
    }

}
