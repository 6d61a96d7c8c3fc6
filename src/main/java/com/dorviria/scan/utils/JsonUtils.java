/*
 * Turns JSON response strings into lists of guids, a person id, or Face objects with nested People
 * records, using org.json opt accessors so that absent keys give defaults instead of exceptions.
 * Each string parser returns null for empty input, malformed JSON (the JSONException is swallowed)
 * or a missing container. parseFaces hands each entry's people array to parsePeoples.
 */
package com.dorviria.scan.utils;

import android.text.TextUtils;

import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.bean.People;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String DATA = "data";
    private static final String GUID = "guid";
    private static final String RES = "res";
    private static final String TRACKID = "trackId";
    private static final String UNIQUETRACKID = "uniqueTrackId";
    private static final String PEOPLE = "people";
    private static final String PERSONID = "personId";
    private static final String SCORE = "score";
    private static final String FEATURES = "features";
    private static final String FEATUREID = "FEATUREID";

    public static List<String> parseGuid(String json) {
        List<String> result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray data = root.optJSONArray(DATA);
                // An empty data array also leaves the result null, not an empty list.
                if (data != null && data.length() > 0) {
                    int len = data.length();
                    result = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = data.optJSONObject(i);
                        if (temp != null) {
                            // Entries that are not objects are skipped, so result positions can
                            // differ from array positions; an entry without a guid adds an empty
                            // string.
                            result.add(temp.optString(GUID));
                        }
                    }
                }
            } catch (JSONException jsonException) { }
        }
        return result;
    }

    public static String parsePersonId(String json) {
        String result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject data = root.optJSONObject(DATA);
                if (data != null) {
                    // Reads a "data" key nested inside the outer "data" object, so
                    // {"data":{"data":"x"}} gives "x" and a missing inner key gives an empty
                    // string.
                    result = data.optString(DATA);
                }
            } catch (JSONException jsonException) { }
        }
        return result;
    }

    public static List<Face> parseFaces(String json) {
        List<Face> result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject data = root.optJSONObject(DATA);
                if (data != null) {
                    JSONArray res = data.optJSONArray(RES);
                    if (res != null && res.length() > 0) {
                        int len = res.length();
                        result = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = res.optJSONObject(i);
                            if (temp != null) {
                                Face face = new Face();
                                // A missing trackId becomes 0.
                                face.setTrackId(temp.optInt(TRACKID));
                                face.setUniqueTrackId(temp.optString(UNIQUETRACKID));
                                // A face without a people array gets a null list, not an empty
                                // one.
                                face.setPeoples(parsePeoples(temp.optJSONArray(PEOPLE)));
                                result.add(face);
                            }
                        }
                    }
                }
            } catch (JSONException jsonException) { }
        }
        return result;
    }

    /**
     * Unlike the string parsers, this returns an empty list for an empty array and null only for a
     * null array.
     */
    public static List<People> parsePeoples(JSONArray jsonArray) {
        List<People> result = null;
        if (jsonArray != null) {
            int len = jsonArray.length();
            result = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject temp = jsonArray.optJSONObject(i);
                if (temp != null) {
                    People people = new People();
                    people.setPersonId(temp.optString(PERSONID));
                    // A missing or non-numeric score becomes NaN, so callers comparing scores
                    // should expect it.
                    people.setScore(temp.optDouble(SCORE));
                    people.setFeatures(temp.optString(FEATURES));
                    result.add(people);
                }
            }
        }
        return result;
    }
}
