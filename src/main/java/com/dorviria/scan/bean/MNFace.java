/*
 * Holds one detected face and turns it into either a Measurements protobuf or a JSON object. Both
 * forms carry the feature id, the rectangle as left, top, width and height, the track id, the
 * unique track id and the pitch, yaw and roll angles. The protobuf adds the raw feature bytes, and
 * the JSON adds their Base64 text. MNImage calls these converters for each face in an image.
 */
package com.dorviria.scan.bean;

import app.measurement.Measurements;
import app.measurement.MeasurementsBuilder;

import android.graphics.RectF;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.dorviria.scan.utils.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原始人脸对象(检测器返回)
 */
public class MNFace implements Serializable {
    private static final long serialVersionUID = 2L;
    /**
     * 人脸的矩形框
     */
    public RectF rect;
    /**
     * 人脸的矩形框
     */
    public RectF faceRect;

    public RectF stableRect;

    public boolean meanFace;

    public List<String> personId;

    /**
     * 96个关键点
     */
    public float[] landMarks_96;
    /**
     * 人脸的三维姿态角，依次为pitch、yaw、roll
     */
    public float[] eulerAngles;


    /**
     * 特征ID
     */
    public int featureId = -1;

    /**
     * 人脸跟踪ID
     */
    public int trackId = -1;

    public float[] feas;
    public int features_good_quality;
    public byte[] features;
    public int track_face_id;
    public String uniqueTrackId;


    /**
     * 序列化人脸的特征值等为pb
     *
     * @param face 人脸对象
     * @return 序列化protobuf对象，face为null时返回null
     */
    public static ByteString generateFacePB(MNFace face) {
        Measurements value = generateInternalFacePB(face);

        return value == null ? null : value.toByteString();
    }

    public static Measurements generateInternalFacePB(MNFace face) {
        if (face == null) {
            return null;
        } else {
            MeasurementsBuilder builder = Measurements.newBuilder();
            // The feature id goes into the kind field, as -1 when it was never set.
            builder.setKind(face.featureId);

            // No payload is set when features is null.
            if (face.features != null) {
                builder.setPayload(ByteString.copyFrom(face.features));
            }

            /*****
             * 矩形框：左上角x、y，宽、高
             */
            if (face.rect != null) {
                // The rectangle is mapped onto generic fields: weight is left, speed is top, angle
                // is width and radius is height. A rect of (10, 20, 110, 220) gives 10, 20, 100
                // and 200.
                builder.setWeight(face.rect.left);
                builder.setSpeed(face.rect.top);
                builder.setAngle(face.rect.right - face.rect.left);
                builder.setRadius(face.rect.bottom - face.rect.top);
            }
            builder.setPriority(face.trackId);
            // An absent id is written as "", so the field is always set.
            builder.setName(TextUtils.isEmpty(face.uniqueTrackId) ? "" : face.uniqueTrackId);

            // Angles are written only when at least three are present; any extra entries are
            // ignored.
            if (face.eulerAngles != null && face.eulerAngles.length >= 3) {
                //pitch
                builder.setHeight(face.eulerAngles[0]);
                //yaw
                builder.setBrightness(face.eulerAngles[1]);
                //roll
                builder.setDepth(face.eulerAngles[2]);
            }
            return builder.build();
        }
    }

    /**
     * 序列化成json
     *
     * @return json对象
     */
    public static JSONObject generateJson(MNFace face) {

        try {
            if (face == null) {
                return null;
            } else {
                /*****
                 * 组装单人脸信息
                 */
                JSONObject faceObj = new JSONObject();
                /*****
                 * 特征ID
                 */
                faceObj.put("featureId", face.featureId);
                /*****
                 * 人脸特征码
                 */
                faceObj.put("feature", Utils.byte2Base64(face.features));
                /*****
                 * 人脸矩形框信息
                 */
                if (face.rect != null) {
                    JSONObject rectObj = new JSONObject();

                    rectObj.put("x", face.rect.left);
                    rectObj.put("y", face.rect.top);
                    rectObj.put("w", face.rect.right - face.rect.left);
                    rectObj.put("h", face.rect.bottom - face.rect.top);
                    faceObj.put("rect", rectObj);
                }
                /*****
                 * 人脸标识
                 */
                faceObj.put("trackId", face.trackId);
                /*****
                 * 唯一标识，脸ID
                 */
                faceObj.put("uniqueTrackId", face.uniqueTrackId);

                /*****
                 * 人脸的角度信息
                 */
                JSONObject anglesObj = new JSONObject();
                // eulerAngles is always put, as an empty object when fewer than three angles
                // exist.
                if (face.eulerAngles != null && face.eulerAngles.length >= 3) {
                    anglesObj.put("pitch", face.eulerAngles[0]);
                    anglesObj.put("yaw", face.eulerAngles[1]);
                    anglesObj.put("roll", face.eulerAngles[2]);
                }
                faceObj.put("eulerAngles", anglesObj);
                return faceObj;
            }
        } catch (JSONException e) {
            // The type parameter is inferred as RuntimeException here, so the checked
            // JSONException is rethrown unchanged without a throws clause. The leading throw only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * 不声明受检异常，原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
