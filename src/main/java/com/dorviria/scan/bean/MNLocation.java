/*
 * Holds a latitude and longitude pair and turns it into a JSON object with "lat" and "lng" keys.
 * It returns null for a null location, and any JSONException is rethrown unchecked through
 * sneakyThrow.
 */
package com.dorviria.scan.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS坐标
 */
public class MNLocation implements Serializable {

    /**
     * Java serialization compares this fixed value when reading instances back.
     */
    private static final long serialVersionUID = 4L;
    public float latitude;
    public float longitude;

    /**
     * 序列化gps位置为json
     *
     * @return json对象
     */
    public static JSONObject generateJson(MNLocation location) {

        try {
            if (location == null) {
                return null;
            } else {
                /*****
                 * 地理位置
                 */
                JSONObject locatObj = new JSONObject();
                /*****
                 * 纬度
                 */
                locatObj.put("lat", location.latitude);
                /*****
                 * 经度
                 */
                locatObj.put("lng", location.longitude);
                return locatObj;
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 不声明受检异常，原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
