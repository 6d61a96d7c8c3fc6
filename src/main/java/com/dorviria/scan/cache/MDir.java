/*
 * Names each storage area by a short string, returned by toString, which the cache code passes to
 * FileUtil to locate resources.
 */
package com.dorviria.scan.cache;

/**
 * 本类功能是：各存储的标识，可以根据MDir 相关位置定位到对应的资源
 */

public enum MDir {

    mn("mn"),
    mn_model("model"),
    mn_cfg("cfg"),
    mn_faces("faces"),
    mn_images("images");

    private final String address;

    private MDir(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
