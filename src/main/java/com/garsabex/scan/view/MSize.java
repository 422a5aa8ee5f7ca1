/*
 * Holds a mutable int width and height, compared by value through equals overloads and overwritten
 * in place by copy, which ignores null. CropImage uses it for the bitmap size in setRectsInfo.
 */
package com.garsabex.scan.view;

// 尺寸类：保存宽和高，并提供比较和复制方法
public class MSize {
    public MSize() {
    }

    public MSize(int w, int h) {
        width = w;
        height = h;
    }

    public int width;
    public int height;

    public boolean equals(int w, int h) {
        return width == w && height == h;
    }

    public boolean equals(MSize s) {
        if(s != null) {
            return equals(s.width, s.height);
        }
        return false;
    }

    public void copy(MSize s) {
        if(s != null) {
            width = s.width;
            height = s.height;
        }
    }

    @Override
    public String toString() {
        return new String("MSize: width = " + width + " height= " + height);
    }
}
