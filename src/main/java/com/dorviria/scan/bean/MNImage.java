/*
 * Wraps an image, its id and the faces found in it, and serialises one image or a list of them
 * into Reading and Batch protobufs or into JSON. Each image becomes a Reading with its label, its
 * bitmap size and one sample per face built by MNFace. Lists become a Batch that may also carry a
 * location. When a list of feature ids is given, the list methods rebuild each image with only the
 * faces of one id at a time, going id by id through all the images.
 */
package com.dorviria.scan.bean;

import app.measurement.Batch;
import app.measurement.BatchBuilder;
import app.measurement.Reading;
import app.measurement.ReadingBuilder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.protobuf.ByteString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原始图像对象
 */
public class MNImage implements Serializable {
    private static final long serialVersionUID = 3L;
    /**
     * 图像ID
     */
    public String imgId;
    /**
     * 图像Bitmap对象
     */
    public Bitmap bitmap;
    /**
     * 从图像中检测出的人脸对象
     */
    public List<MNFace> faces;

    /**
     * 序列化图像中人脸的特征值等为pb<br>
     * {@link Reading}<br>
     *
     * @param img 图像对象，包含人脸列表
     * @return 序列化protobuf对象
     */
    public static ByteString generateImageProto(MNImage img) {
        // Returns null for a null image, otherwise the serialised Reading.
        Reading value = generateInteralPB(img);
        return value == null ? null : value.toByteString();
    }

    static private Reading generateInteralPB(MNImage img) {
        if (img == null) {
            return null;
        } else {
            // A null or empty image id becomes an empty label, and width and height stay unset
            // when there is no bitmap.
            ReadingBuilder builder = Reading.newBuilder();
            /*****
             * 图像ID
             */
            builder.setLabel(TextUtils.isEmpty(img.imgId) ? "" : img.imgId);
            /*****
             * 宽、高
             */
            if (img.bitmap != null) {
                builder.setX(img.bitmap.getWidth());
                builder.setY(img.bitmap.getHeight());
            }
            /*****
             * 人脸列表
             */
            if (img.faces != null && !img.faces.isEmpty()) {
                /*****
                 * 处理所有人脸
                 */
                for (MNFace face : img.faces) {
                    // Faces are added in list order, each as one sample.
                    builder.addSamples(MNFace.generateInternalFacePB(face));
                }
            }
            return builder.build();
        }
    }

    /**
     * 序列化图片中包含的人脸的特征值等为pb<br>
     * {@link Reading}<br>
     *
     * @param faceMap 按索引存放的图片，索引为0的图片排在最前
     * @return 序列化protobuf对象
     */
    static public ByteString generateCommonPB(Map<Integer, MNImage> faceMap) {
        /*****
         * 人脸容器
         */
        BatchBuilder builderBatch = Batch.newBuilder();
        // A null or empty map yields the bytes of an empty Batch.
        if (faceMap == null || faceMap.isEmpty()) {
            /****
             * 空的图片列表
             */
            return builderBatch.getDefaultInstanceForType().toByteString();
        } else {
            /****
             * 有图片列表
             */
            MNImage headImg = faceMap.get(0);
            // The image under key 0 is written first, whatever the map's iteration order. The loop
            // below skips it by identity so it is not added twice, and the other images follow in
            // the map's iteration order.
            if (headImg != null) {
                builderBatch.addReadings(generateInteralPB(headImg));
            }
            for (Map.Entry<Integer, MNImage> entry : faceMap.entrySet()) {
                MNImage img = entry.getValue();
                if (img != null && img != headImg) {
                    builderBatch.addReadings(generateInteralPB(img));
                }
            }
            return builderBatch.build().toByteString();
        }
    }

    static public ByteString generatePostPB(List<MNImage> imgs) {
        // Serialises the images in list order, with no location and no feature id filter.
        return generatePostPB(imgs, null, null);
    }

    /**
     * 序列化所有图片中人脸的特征值等为pb<br>
     * {@link Reading}<br>
     * <br>
     * types不为空时，按types的顺序，对每个类型扫描全部图片，挑出featureId相同的人脸；<br>
     * types为空时，按图片列表顺序处理；<br>
     * imgs为空时，不处理图片数据。<br>
     *
     * @param imgs     图片列表
     * @param types    选中的人脸featureId列表
     * @param location 地理位置
     * @return 序列化protobuf对象
     */
    static public ByteString generatePostPB(List<MNImage> imgs, List<Integer> types, MNLocation location) {
        /*****
         * 人脸容器
         */
        BatchBuilder builderBatch = Batch.newBuilder();
        // Latitude is stored in the start time field and longitude in the end time field.
        if (location != null) {
            builderBatch.setStartTime(location.latitude);
            builderBatch.setEndTime(location.longitude);
        }

        // In this branch the default Batch instance is serialised instead of the builder, so a
        // location set above is not included.
        if (imgs == null || imgs.isEmpty()) {
            /****
             * 空的图片列表
             */
            return builderBatch.getDefaultInstanceForType().toByteString();
        } else {
            // Without types, each image gives exactly one Reading.
            if (types == null || types.isEmpty()) {
                /*****
                 * 无选中类型列表的处理
                 */
                for (MNImage mItem : imgs) {
                    builderBatch.addReadings(generateInteralPB(mItem));
                }
            } else {
                /*****
                 * 有选中类型列表的处理
                 */
                for (Integer type : types) {
                    // Images are walked once per type, so the output is grouped by type: types [2,
                    // 5] over images A and B give A(2), B(2), A(5), B(5). An image with no faces
                    // is added unchanged for every type. An image whose faces all have other ids
                    // still gives a Reading with no samples.
                    for (MNImage mItem : imgs) {
                        MNImage item = findImageByFeatureId(mItem, type);
                        if (item != null) {
                            builderBatch.addReadings(generateInteralPB(item));
                        }
                    }
                }
            }
            return builderBatch.build().toByteString();
        }
    }

    /**
     * 挑选featureId相同的人脸组成新的图片对象；图片没有人脸时返回原图片
     *
     * @param mItem 原图片
     * @param type  featureId
     * @return 新的图片对象，mItem为null时返回null
     */
    private static MNImage findImageByFeatureId(MNImage mItem, int type) {
        if (mItem == null) {
            return null;
        }
        // An image without faces is returned as it is rather than copied.
        if (mItem.faces == null || mItem.faces.isEmpty()) {
            return mItem;
        }
        /*****
         * 筛选相同的类型的人脸
         */
        List<MNFace> m_array_face = new ArrayList<>();
        for (MNFace face : mItem.faces) {
            if (face.featureId == type) {
                m_array_face.add(face);
            }
        }

        /*****
         * 挑选类型相同的人脸组合成新的图片序列
         */
        MNImage mNewImg = new MNImage();
        // The copy shares the id and bitmap with the original but gets its own face list.
        mNewImg.faces = m_array_face;
        mNewImg.imgId = mItem.imgId;
        mNewImg.bitmap = mItem.bitmap;

        return mNewImg;
    }

    /**
     * Builds the same Batch as generatePostPB but returns its string form instead of bytes.
     */
    static public String generatePostPBJson(List<MNImage> imgs, List<Integer> types, MNLocation location) {
        /*****
         * 人脸容器
         */
        BatchBuilder builderBatch = Batch.newBuilder();
        if (location != null) {
            builderBatch.setStartTime(location.latitude);
            builderBatch.setEndTime(location.longitude);
        }

        // Here the builder itself is turned into a string, so a location set above is kept.
        if (imgs == null || imgs.isEmpty()) {
            /****
             * 空的图片列表
             */
            return builderBatch.toString();
        } else {
            if (types == null || types.isEmpty()) {
                /*****
                 * 无选中类型列表的处理
                 */
                for (MNImage mItem : imgs) {
                    builderBatch.addReadings(generateInteralPB(mItem));
                }
            } else {
                /*****
                 * 有选中类型列表的处理
                 */
                for (Integer type : types) {
                    for (MNImage mItem : imgs) {
                        MNImage item = findImageByFeatureId(mItem, type);
                        if (item != null) {
                            builderBatch.addReadings(generateInteralPB(item));
                        }
                    }
                }
            }
            return builderBatch.build().toString();
        }
    }

    /**
     * 序列化图片为json
     *
     * @return json对象
     */
    public static JSONObject generateJsonImgs(MNImage img) {
        try {
            if (img == null) {
                return null;
            } else {
                /*****
                 *
                 *  创建图像对象
                 */
                JSONObject imgObj = new JSONObject();
                /*****
                 * 图片宽高
                 */
                if (img.bitmap != null) {
                    // imgSize is present only when a bitmap exists.
                    JSONObject sizeObj = new JSONObject();
                    sizeObj.put("w", img.bitmap.getWidth());
                    sizeObj.put("h", img.bitmap.getHeight());
                    imgObj.put("imgSize", sizeObj);
                }
                /*****
                 * 图像ID
                 */
                imgObj.put("imgId", img.imgId);

                // faces is always written, as an empty array when the image has none. imgId above
                // is left out when null, since JSONObject.put with a null value removes the key.
                JSONArray faceArray = new JSONArray();
                /*****
                 *处理人脸
                 */
                if (img.faces != null && !img.faces.isEmpty()) {
                    for (MNFace faceItem : img.faces) {
                        faceArray.put(MNFace.generateJson(faceItem));
                    }
                }
                /*****
                 * 人脸列表
                 */
                imgObj.put("faces", faceArray);
                //返回新建对象
                return imgObj;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static JSONObject generatePostJson(List<MNImage> imgs, List<Integer> types, MNLocation location) {
        try {
            //创建结果对象
            JSONObject resultObj = new JSONObject();
            // "location" is added only when one is given.
            if (location != null) {
                /*****
                 * 地理位置
                 */
                resultObj.put("location", MNLocation.generateJson(location));
            }
            /*****
             * 图片
             */
            if (imgs != null) {
                /*****
                 * 列表序列化
                 */
                JSONArray imgArray = new JSONArray();

                // A null image list leaves out "imgs", while an empty list gives an empty array.
                // Filtering by type follows the same id-by-id order as generatePostPB.
                if (types == null || types.isEmpty()) {
                    /*****
                     * 无选中类型列表的处理
                     */
                    for (MNImage mItem : imgs) {
                        imgArray.put(generateJsonImgs(mItem));
                    }
                } else {
                    /*****
                     * 有选中类型列表的处理
                     */
                    for (Integer type : types) {
                        for (MNImage mItem : imgs) {
                            MNImage item = findImageByFeatureId(mItem, type);
                            if (item != null) {
                                imgArray.put(generateJsonImgs(item));
                            }
                        }
                    }
                }
                resultObj.put("imgs", imgArray);
            }
            return resultObj;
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
