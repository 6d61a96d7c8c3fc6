/*
 * Sends face requests to a remote face platform as form posts and chains the registration steps.
 * register uploads up to five bitmaps taken from an index-keyed map and receives one id per
 * uploaded image. It then stamps those ids onto the matching MNImage objects, posts the images as
 * a Base64 protobuf to get a person id, and posts that id to the receivePet endpoint. Each step
 * starts the next from its success callback, and a step's error or an empty person id ends in
 * IRegisterCallback.onFailed. scanRequest, registerSuc and getMostMatchPersonId stand apart from
 * that chain.
 */
package com.dorviria.e30_func.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorviria.e30_func.listener.IRegisterCallback;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.net.bean.Face;
import com.dorviria.scan.net.bean.People;
import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.Call;
import okhttp3.Response;
import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.PostFormRequest;
import com.dorviria.scan.utils.BitmapUtils;
import com.dorviria.scan.utils.FileUtil;
import com.dorviria.scan.utils.JsonUtils;
import com.dorviria.scan.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil{

    /**
     * 获取识别结果
     * @param requestId 请求 id
     */
    public static void scanRequest(MNImage mnImage, String type, int requestId, AbstractCallback callback) {
        Map<String, String> mMap = new HashMap<String, String>();
        List<MNImage> imgList = new ArrayList<>();
        imgList.add(mnImage);
        // The request holds exactly one image. The protobuf is sent Base64-encoded as the
        // "face_req" form field.
        byte[] bytes = MNImage.generatePostPB(imgList,null,null).toByteArray();
        mMap.put("face_req", Utils.byte2Base64(bytes));
        mMap.put("business_type", type);
        // The caller's requestId is handed to the builder as the request id, and the reply is
        // delivered to callback.
        RequestParams params = new RequestParams.Builder()
            .id(requestId).params(mMap).url("https://api.service.example/ext/face/faceplatform/search").build();
        new PostFormRequest(params).build().execute(callback);
    }

    private static void writeFile(Bitmap bitmap,File file){
        // Encodes the bitmap through BitmapUtils and writes the bytes to file; when either the
        // bytes or the file is null, nothing is written and no error is raised.
        byte[] bytes = BitmapUtils.bitmap2Bytes(bitmap);
        if(null!=bytes && null!=file){
            FileUtil.writeBytes(bytes, file);
        }
    }

    /**
     * 获取置信度最高的人id
     */
    public static String getMostMatchPersonId(List<Face> faceList) {
        // Only the first Face is examined. The strict > test with a start of 0 means a person
        // needs a positive score, and on a tie the earliest person keeps the slot: scores 0.4,
        // 0.9, 0.9 return the second person's id. Returns "" for a null or empty list, a face with
        // no people, or no positive score.
        String personId = "";
        double maxScore = 0.000;
        if (faceList != null && !faceList.isEmpty()) {
            Face face = faceList.get(0);
            List<People> peoples = face.getPeoples();
            if (peoples != null && !peoples.isEmpty()) {
                for (People ppl : peoples) {
                    if (ppl.getScore() > maxScore) {
                        personId = ppl.getPersonId();
                        maxScore = ppl.getScore();
                    }
                }
            }
        }
        return personId;
    }

    /**
     * 获取置信度最高的人id
     */
    public static String getMostMatchPersonId(Face face) {
        // Wraps the single face in a list so that the list overload's selection rule applies to
        // it.
        List<Face> faces = new ArrayList<>();
        faces.add(face);
        return getMostMatchPersonId(faces);
    }


    /**
     * 保存次元图片到本地
     */
    private static List<File> saveImage(Map<Integer,MNImage> mnImageMap) {
        // Only keys 0 to 4 are read, and any other key is ignored. Returns null for a null or
        // empty map or when any step throws. Otherwise it returns a list in upload order 0, 1, 3,
        // 2, 4, which is empty when no image has a bitmap.
        List<File> fileList = null;
        if (null != mnImageMap && !mnImageMap.isEmpty()) {
            int size = mnImageMap.size();
            fileList = new ArrayList<File>(size);

            try {
                MNImage mnImage_0 = mnImageMap.get(0);
                if (null != mnImage_0 && null != mnImage_0.bitmap) {
                    File file0 = E30FileUtil.uploadFile("image_0");
                    writeFile(mnImage_0.bitmap,file0);
                    fileList.add(file0);
                }

                MNImage mnImage_1 = mnImageMap.get(1);
                if (null != mnImage_1 && null != mnImage_1.bitmap) {
                    File file1 = E30FileUtil.uploadFile("image_1");
                    writeFile(mnImage_1.bitmap,file1);
                    fileList.add(file1);
                }

                // Key 3 is written before key 2 on purpose: updateGuid hands out the returned ids in
                // this same key order, so this order and that switch must change together.
                MNImage mnImage_3 = mnImageMap.get(3);
                if (null != mnImage_3 && null != mnImage_3.bitmap) {
                    File file3 = E30FileUtil.uploadFile("image_3");
                    writeFile(mnImage_3.bitmap,file3);
                    fileList.add(file3);
                }

                MNImage mnImage_2 = mnImageMap.get(2);
                if (null != mnImage_2 && null != mnImage_2.bitmap) {
                    File file2 = E30FileUtil.uploadFile("image_2");
                    writeFile(mnImage_2.bitmap,file2);
                    fileList.add(file2);
                }

                MNImage mnImage_4 = mnImageMap.get(4);
                if (null != mnImage_4 && null != mnImage_4.bitmap) {
                    File file4 = E30FileUtil.uploadFile("image_4");
                    writeFile(mnImage_4.bitmap,file4);
                    fileList.add(file4);
                }
            } catch (Exception e) {
                // Any failure discards the files gathered so far, so uploadImgs sees null and
                // reports an error instead of uploading part of the set.
                fileList = null;
            }
        }
        return fileList;
    }

    /**
     * 人脸登记
     * @param registerType 注册接口使用的业务类型
     * @param receiveType 领养接口使用的业务类型
     */
    public static void register(final String registerType , final String receiveType
            , final Map<Integer, MNImage> mImageMap , final IRegisterCallback callback) {

        // First step of the chain: the upload reply is parsed into the list of image ids, one per
        // uploaded file, and handed to personId. If the body can't be read, the parsed value is
        // null, and getPersonId treats a null list as an error.
        AbstractCallback<List<String>> guidlistCallback = new AbstractCallback<List<String>>() {

            @Override
            public List<String> onParseResponse(Response response) {
                if (null != response) {
                    try {
                        String resp = response.body().string();
                        return JsonUtils.parseGuid(resp);
                    } catch (IOException e) {

                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                if(callback!=null){
                    callback.onFailed();
                }
            }

            @Override
            public void onSucess(List<String> imgIds) {
                personId(imgIds, registerType, receiveType, mImageMap, callback);
            }
        };
        // Callbacks may run synchronously: uploadImgs calls onError directly when no file was
        // saved, and that ends in callback.onFailed before register returns.
        uploadImgs(mImageMap, guidlistCallback);
    }

    static void personId(List<String> guidList, String type
            , final String receiveType, final Map<Integer, MNImage> mImageMap, final IRegisterCallback callback){
        // Second step: parses the register reply into a person id and passes it, even when null or
        // empty, to receivePet, which fails the chain for an empty id.
        AbstractCallback<String> personIdCallback = new AbstractCallback<String>() {

            @Override
            public String onParseResponse(Response response) {
                if (null != response) {
                    try {
                        String resp = response.body().string();
                        return JsonUtils.parsePersonId(resp);
                    } catch (IOException e) {

                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e) {
                if(callback!=null){
                    callback.onFailed();
                }
            }

            @Override
            public void onSucess(String personId) {
                receivePet(receiveType,personId,callback);
            }
        };
        // getPersonId writes the returned ids into the MNImage objects of mImageMap, so the
        // caller's map objects hold the imgId values afterwards.
        getPersonId(type, guidList, mImageMap, personIdCallback);
    }


    /**
     * 批量上传图片
     */
    public static void uploadImgs(Map<Integer,MNImage> imageMap, AbstractCallback<List<String>>
            callback) {
        List<File> fileList = saveImage(imageMap);
        if (fileList != null && !fileList.isEmpty()) {
            // Every saved file becomes a form part under the same field name files[], in
            // saveImage's order; the reply's id list is matched back to map keys by that order.
            List<RequestParams.PostFile> postFilesList = new ArrayList<>(fileList.size());
            for (File file : fileList) {
                postFilesList.add(new RequestParams.PostFile("files[]",file.getName(),file));
            }
            RequestParams params = new RequestParams.Builder().postFiles(postFilesList)
                    .url("https://api.service.example/ext/face/faceplatform/uploadImg").build();
            new PostFormRequest(params).build().execute(callback);
        } else {
            // With nothing to upload, the error is reported at once with a null call and a null
            // exception, so onError handlers must not rely on either.
            callback.onError(null, null);
        }
    }

    public static void getPersonId(String type, List<String> imgId
            , Map<Integer,MNImage> mImageMap , AbstractCallback<String> callback) {
        // Needs both a non-empty id list and a non-empty image map; otherwise onError(null, null)
        // is called and no request is sent.
        if(null != imgId && !imgId.isEmpty() && null != mImageMap && !mImageMap.isEmpty() ){
            // Must run before generateCommonPB, because the protobuf is built from the map's
            // MNImage objects and has to carry the stamped imgId values.
            updateGuid(imgId,mImageMap);
            Map<String, String> mMap = new HashMap<>();
            byte[] bytes = MNImage.generateCommonPB(mImageMap).toByteArray();
            mMap.put("face_req", Utils.byte2Base64(bytes));
            mMap.put("business_type", type);
            RequestParams params = new RequestParams.Builder().params(mMap)
                    .url("https://api.service.example/ext/face/faceplatform/register").build();
            new PostFormRequest(params).build().execute(callback);
        } else {
            callback.onError(null, null);
        }
    }

    /**
     * 领养
     */
    public static void receivePet(String type, final String personId, final IRegisterCallback callback) {

        // A null or empty person id fails at once, and no request is sent.
        if(TextUtils.isEmpty(personId)){
            if(callback!=null){
                callback.onFailed();
            }
        }else {
            Map<String, String> mMap = new HashMap<>();
            mMap.put("person_id", personId);
            mMap.put("business_type", type);
            RequestParams params = new RequestParams.Builder().params(mMap)
                    .url("https://api.service.example/ext/face/faceplatform/receivePet").build();

            AbstractCallback<Integer> receivePetCallback = new AbstractCallback<Integer>() {
                @Override
                public Integer onParseResponse(Response response) {
                    // -1 marks an empty body or a read or JSON failure. A body without a data
                    // field gives 0, since optInt defaults to 0. Example: {"data":3} yields 3.
                    int data = -1;
                    try {
                        String resp = response.body().string();
                        if(TextUtils.isEmpty(resp)){
                            data = -1;
                        }else {
                            JSONObject json = new JSONObject(resp);
                            data = json.optInt("data");
                        }
                    } catch (IOException  | JSONException e) {

                    }

                    return  data;
                }

                @Override
                public void onError(Call call, Exception e) {
                    if(callback!=null){
                        callback.onFailed();
                    }
                }

                @Override
                public void onSucess(Integer response) {
                    if(callback!=null){
                        // personId comes from the enclosing call, not from the reply; response is
                        // the parsed data value, which may be -1.
                        callback.onSucess(personId,response);
                    }
                }
            };
            new PostFormRequest(params).build().execute(receivePetCallback);
        }

    }



    /**
     * Hands the returned ids out in the order saveImage uploads the keys: 0, 1, 3, 2, 4. A key
     * missing from the map takes no id, and ids beyond the fifth are ignored.
     */
    private static void updateGuid(List<String> guidList, Map<Integer, MNImage> mImageMap) {

        if (null != guidList && null != mImageMap) {
            int size = guidList.size();
            int next = 0;
            // The loop stops after five slots or when the ids run out. Example: with map keys 0,
            // 2, 3 and ids [a, b, c], slot 0 takes a, slot 1 (key 1) is absent, slot 2 (key 3)
            // takes b and slot 3 (key 2) takes c.
            for (int i = 0; i < 5 && next < size; i++) {
                MNImage image = null;
                switch (i) {
                    case 0 :
                        image = mImageMap.get(0);
                        break;
                    case 1 :
                        image = mImageMap.get(1);
                        break;
                    case 2 :
                        image = mImageMap.get(3);
                        break;
                    case 3 :
                        image = mImageMap.get(2);
                        break;
                    case 4 :
                        image = mImageMap.get(4);
                        break;

                }
                if (image != null) {
                    image.imgId = guidList.get(next++);
                }
            }
        }
    }

    /**
     * 注册成功
     */
    public static void registerSuc(String personId, String type, AbstractCallback<Boolean>
            callback) {
        // With an empty person id, nothing is posted and callback receives no call.
        if (!TextUtils.isEmpty(personId)) {
            Map<String, String> mMap = new HashMap<>();
            mMap.put("person_id", personId);
            mMap.put("business_type", type);
            RequestParams params = new RequestParams.Builder().params(mMap)
                    .url("https://api.service.example/ext/face/faceplatform/registerSuc").build();
            new PostFormRequest(params).build().execute(callback);
        }
    }

}
