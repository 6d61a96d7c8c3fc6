/*
 * Looks up Android resource ids by name through reflection on the app's generated R class. The
 * package comes from E30Grammar.getPackageName(). The lookup finds the nested class for the
 * resource type (layout, id, string, drawable and so on) among R's nested classes and reads the
 * named static field from it. Every public method funnels into getIdByName and gets 0 when the
 * lookup fails.
 */
package com.dorviria.e30_func.utils;

import android.content.Context;

import com.dorviria.e30_func.app.E30Grammar;
import com.dorviria.scan.app.MAppContext;

import java.lang.reflect.Field;

public class ResourceUtils{


    public static int findLayoutByName(Context context,String name){
        return  getIdByName(context,"layout",name);
    }

    /**
     * 查找id值
     */
    public static int findIdByName(Context context,String name){
        return  getIdByName(context,"id",name);
    }

    /**
     * @param className 类名，如layout， id , style 等
     */
    private static int getIdByName(Context context,String className, String name) {

        int id = 0;
        String pkgName = E30Grammar.getPackageName();
        try {

            Class<?>[] rClasses = Class.forName(pkgName + ".R")
                    .getClasses();
            Class<?> typeClass = null;
            int size = rClasses.length;
            for(int i=0 ;i<size ; i++){
                Class<?> rClass = rClasses[i];
                // Nested class names look like pkg.R$layout, so the part after $ is the type name
                // compared with className.
                if(rClass.getName().split("\\$")[1].equals(className)){
                    typeClass = rClass;
                    break;
                }
            }

            if (typeClass != null) {
                // getField throws for an unknown name, and the catch below turns that into a
                // return value of 0.
                Field field = typeClass.getField(name);
                id = field.getInt(typeClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static int getIdentifier(String name, String defType) {
        return getIdByName(MAppContext.getContext(),defType,name);
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }



}
