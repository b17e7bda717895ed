/*
 * Reflection utilities for inspecting object graphs while debugging. monitor walks every field of
 * an object and its superclasses, logging each non-null JSONObject it finds with the reference
 * path held in ObjectNode and recursing into other object fields. getObjectByFieldLink follows a
 * sequence of field names from one value to the next, and getObjectFromList indexes into a value
 * that is a List. Field lookup goes through getAllFields, which includes private and inherited
 * fields.
 */
package com.bravadex.android.ad.monitor;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 对象引用关系检测工具
 * <p>
 * monitor() 方法打印对象中 JSONObject 字段的引用路径和内容
 * getObjectByFieldLink()则按字段链正序取值
 */

public class MonitorHelper {

    private static final String TAG = "MonitorHelper";

    /**
     * Searches subclass fields before superclass fields, so a field that shadows a same-named
     * inherited field wins; returns null when no class in the chain declares the name.
     */
    public static Field getFieldByName(Class cls, String name) {
        Field[] fields = getAllFields(cls);

        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * object must be non-null, since its class is read first; the root node is labelled with the
     * class name rather than a field name.
     */
    public static void monitor(Object object) {
        ObjectNode self = new ObjectNode();
        self.setFieldName(object.getClass().getName());
        self.setSelf(object);
        printJsonObjectClassPath(object, self);
    }

    private final static String JSON_OBJECT_NAME = JSONObject.class.getName();
    private static void printJsonObjectClassPath(Object root, ObjectNode parentNode) {

        Field[] fields = getAllFields(root.getClass());
        ObjectNode childNode;
        String type;

        for (Field field: fields) {

            type = field.getType().getName();

            // The match is on the declared field type, so a JSONObject held in a field declared as
            // Object falls to the else branch and, as java.lang.Object, is skipped by the prefix
            // check.
            if (type.equals(JSON_OBJECT_NAME)) {

                field.setAccessible(true);
                try {
                    Object obj = field.get(root);
                    if (obj == null) {
                        continue;
                    }
                    if (parentNode.isFathersObject(obj)) {
                        continue;
                    }
                    childNode = new ObjectNode();
                    childNode.setParent(parentNode);
                    childNode.setSelf(obj);
                    childNode.setFieldName(field.getName());
                    parentNode.addChild(childNode);
                    Log.d(TAG,"JSONObject genetic info:" + childNode.getGeneticInfo());
                    Object fieldValue = field.get(root);
                    if (fieldValue instanceof JSONObject) {
                        Log.d(TAG,"JSONObject content:" + ((JSONObject) fieldValue).toString());
                    }
                    Log.d(TAG,"---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } else {

                // The listed primitive types, types under the three package prefixes below, and
                // enums (checked through the direct superclass) are not descended into.
                if (type.equals("int") || type.equals("double") || type.equals("long") || type.equals("float") ||
                        type.equals("byte") || type.equals("boolean")) {
                    continue;
                }
                if (type.startsWith("java.") || type.startsWith("android.") || type.startsWith("com.elravo.")) {
                    continue;
                }

                Class superClazz = field.getType().getSuperclass();
                if (superClazz != null && superClazz.getName().equals("java.lang.Enum")) {
                    continue;
                }

                field.setAccessible(true);
                try {
                    Object obj = field.get(root);
                    if (obj == null) {
                        continue;
                    }

                    // 判断field下的对象是否已经出现过， 如果已经出现过就不再往下走，防止递归引起的栈溢出
                    if (parentNode.isFathersObject(obj)) {
                        continue;
                    }

                    childNode = new ObjectNode();
                    childNode.setParent(parentNode);
                    childNode.setSelf(obj);
                    childNode.setFieldName(field.getName());
                    parentNode.addChild(childNode);

                    // Recursion is depth-first, and the child node is linked to its parent, so
                    // nested JSONObject paths are logged relative to the root.
                    printJsonObjectClassPath(obj, childNode);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Order is the class's own fields, then each superclass's fields up to Object, static fields
     * included.
     */
    private static Field[] getAllFields(Class clazz) {
        Field[] fields = clazz.getDeclaredFields();
        Class parent = clazz.getSuperclass();

        List<Field> allFields = new ArrayList<>();
        for (Field f : fields) {
            allFields.add(f);
        }

        while (parent != null) {
            Field[] parentFields = parent.getDeclaredFields();
            for (Field f : parentFields) {
                allFields.add(f);
            }
            parent = parent.getSuperclass();
        }

        Field[] result = new Field[allFields.size()];
        for (int i = 0; i < allFields.size(); i++) {
            result[i] = allFields.get(i);
        }
        return result;
    }

    /**
     * 获取引用对象中的变量内容
     * 无论最终能不能对变量赋值，如果getObjectByFieldLink返回值不为null的话，就意味着一切都没出现异常
     *
     * @param obj
     * @param fieldnames
     *
     * @return null :fieldnames包含的路径中有字段不能被访问
     */
    public static Object getObjectByFieldLink(Object obj, String... fieldnames){

        // With no names the input is returned as is, even when it is null.
        if (fieldnames.length <= 0) {
            return obj;
        }
        if (obj == null) {
            return null;
        }

        int nameLength = 0;

        try {
            for (int i = 0; i < fieldnames.length; ++i) {
                String name = fieldnames[i];
                // Each step looks the name up on the runtime class of the current value. Example:
                // names ("a", "b") where a holds null stop after one step, nameLength is 1, not 2,
                // and null is returned; a null final value is likewise reported as null.
                Field f = MonitorHelper.getFieldByName(obj.getClass(),name);
                if (f == null) { //一旦链条断裂，终止
                    break;
                }

                f.setAccessible(true);
                obj = f.get(obj);

                if (obj == null) { //一旦链条断裂，终止
                    break;
                }
                ++nameLength;
            }
        } catch (Throwable e) {
            Log.i(TAG,e.getLocalizedMessage());
        }

        if (nameLength != fieldnames.length) {
            return null;
        } else {
            return obj;
        }
    }

    /**
     *
     * 从List中取元素
     *
     * @param object
     * @param index
     * @return
     */
    public static Object getObjectFromList(Object object, int index) {

        if (!(object instanceof List)) {
            return null;
        }
        // An index outside the list's range throws IndexOutOfBoundsException from List.get.
        return ((List) object).get(index);

    }

}
