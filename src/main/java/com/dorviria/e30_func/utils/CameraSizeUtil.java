/*
 * Supplies the list of camera-supported sizes through three tiers: a static in-memory list, a
 * string stored in PreferenceUtil under "camera_support_sizes", and finally
 * MCamera.getCameraSupportList(3), whose result is written back to preferences. getSizesString and
 * parseSizeList are inverse encodings in which each size becomes "WIDTHxHEIGHT" followed by a
 * newline. The static field is shared by every caller and is filled on the first successful tier.
 */
package com.dorviria.e30_func.utils;

import com.core.glcore.camera.MCamera;
import com.core.glcore.config.Size;
import com.dorviria.scan.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraSizeUtil {

    private static final String KEY= "camera_support_sizes";
    private static final String LINE_SEPERATE = "\n";
    private static final String SIZE_SEPERATE = "x";

    private static List<Size> cameraSupportSizeList;

    public static List<Size> getCameraSupportSizeList(){
        List<Size> list;
        // A null or empty list counts as invalid, so an empty cached or stored list falls through
        // to the next tier.
        if(checkListValid()){
            list = cameraSupportSizeList;
        }else {
            // The default "" makes parseSizeList return null, which sends control to the camera
            // query.
            cameraSupportSizeList = parseSizeList(PreferenceUtil.get(KEY,""));
            if(checkListValid()){
                list = cameraSupportSizeList;
            }else {
                cameraSupportSizeList = MCamera.getCameraSupportList(3);
                // The camera result is returned even when it is empty; saveSizes then stores
                // nothing because getSizesString returns null for an empty list.
                saveSizes(cameraSupportSizeList);
                list = cameraSupportSizeList;
            }
        }
        return list;
    }

    private static boolean checkListValid(){
        return cameraSupportSizeList!=null && !cameraSupportSizeList.isEmpty();
    }

    private static void saveSizes(List<Size> list){
        String str = getSizesString(list);
        if(!isEmpty(str)){
            PreferenceUtil.put(KEY,str);
        }
    }

    /**
     * For example, [1280x720, 640x480] becomes "1280x720\n640x480\n". Null entries are skipped,
     * and a null or empty list yields null rather than "".
     */
    public static String getSizesString(List<Size> list){
        String resultStr = null;
        if(list!=null && !list.isEmpty()){
            StringBuilder strBuilder = new StringBuilder();
            for(int i=0,len = list.size();i<len;i++){
                Size size = list.get(i);
                if(size!=null){
                    strBuilder.append(size.getWidth()).append(SIZE_SEPERATE)
                            .append(size.getHeight())
                            .append(LINE_SEPERATE);
                }
            }
            resultStr = strBuilder.toString();
        }
        return resultStr;
    }

    public static List<Size> parseSizeList(String input){
        List<Size> list = null;
        if(!isEmpty(input)){
            // String.split drops the trailing empty string left by the final newline, so
            // "1280x720\n" gives one element.
            String[] splits = input.split(LINE_SEPERATE);
            if(splits!=null){
                // The list can end up empty if no line parses, which checkListValid treats as
                // invalid.
                list = new ArrayList<Size>(splits.length);
                for(int i=0,len=splits.length;i<len;i++){
                    Size size = parseSize(splits[i]);
                    if(size!=null){
                        list.add(size);
                    }
                }
            }
        }
        return list;
    }

    private static Size parseSize(String input){
        Size size = null;
        if(!isEmpty(input)){
            String[] splits = input.split(SIZE_SEPERATE);
            // A line that does not split into exactly two parts, such as "1280x720x1", yields null
            // and is skipped by parseSizeList.
            if(splits!=null && splits.length==2){
                try { // simple check, should ensure all other case, like not number;
                    int width = Integer.parseInt(splits[0]);
                    int height = Integer.parseInt(splits[1]);
                    size = new Size(width,height);
                }catch (Exception e){
                }
            }
        }
        return size;
    }

    private static boolean isEmpty(CharSequence str){
        return str==null || str.length()==0;
    }
}
