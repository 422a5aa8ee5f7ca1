/*
 * Helpers for reading a heap dump through the perflib model: decoding a two-byte little-endian
 * value, finding a named field on a class instance, and building a readable reference chain from
 * an instance to a GC root. Each method is static and keeps no state.
 */
package com.raldavik.canary.util;

import com.squareup.haha.perflib.ArrayInstance;
import com.squareup.haha.perflib.ClassInstance;
import com.squareup.haha.perflib.Field;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.Type;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class Toolkit {

    // 2个字节，小端模式转换为short值。
    public static short convertByteToShort(byte[] originData) {
        // Only the first two bytes are read, so originData needs a length of at least two. For
        // example, {0x34, 0x12} gives 0x1234 = 4660.
        ByteBuffer bf = ByteBuffer.allocate(2);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.put(originData[0]);
        bf.put(originData[1]);
        return bf.getShort(0);
    }


    public static int getIntField(ClassInstance instance, String fieldName) {
        List<ClassInstance.FieldValue> values = instance.getValues();
        for (ClassInstance.FieldValue field : values) {
            Field type = field.getField();
            Object value = field.getValue();
            // The field must match both by name and by INT type. The first such field wins.
            if (type.getName().equals(fieldName) && type.getType() == Type.INT) {
                return (int) value;
            }
        }
        // -1 means no match was found, but it cannot be told apart from a real field whose value
        // is -1.
        return -1;
    }

    // 获取数组类型的值
    public static Object[] getArrayField(ClassInstance instance, String fieldName) {
        List<ClassInstance.FieldValue> values = instance.getValues();
        for (ClassInstance.FieldValue field : values) {
            Field type = field.getField();
            Object value = field.getValue();
            // A field whose value is null or not an ArrayInstance is skipped, so the result is
            // null in that case as well as when the name is absent.
            if (type.getName().equals(fieldName) && value instanceof ArrayInstance) {
                return ((ArrayInstance) value).getValues();
            }
        }
        return null;
    }

    public static String getPathToGCRoots(Instance instance) {
        String path = "this";
        // The loop follows getNextInstanceToGcRoot until it returns null. Each hop appends the
        // referent, then moves one step nearer the root.
        while (instance.getNextInstanceToGcRoot() != null) {
            Instance referent = instance.getNextInstanceToGcRoot();
            String children = "";
            // Only a ClassInstance has named fields to search. For any other referent, such as an
            // array, the parentheses stay empty.
            if (referent instanceof ClassInstance) {
                List<ClassInstance.FieldValue> values = ((ClassInstance) referent).getValues();
                if (values != null) {
                    for (ClassInstance.FieldValue value : values) {
                        // Fields are compared by identity. If several fields point to the
                        // instance, the last one found is used.
                        if (value.getValue() == instance) {
                            children = value.getField().getName();
                        }
                    }
                }
            }
            // A two-hop chain reads as "this ->> A!(mField) ->> B!()".
            path = path + " ->> " + referent.toString() + "!(" + children + ")";
            instance = referent;
        }
        return path;
    }

}
