/*
 * Ranks the heap's Bitmap instances by pixel buffer size and reports the largest ones with their
 * path to GC roots. onAnalyze reads width, height and the mBuffer array from each instance. It
 * then sorts the records in descending order of buffer length and adds up to max_size of them to a
 * HeapClassEntry keyed by the Bitmap class name.
 */
package com.raldavik.canary.heap.analyzer;

import android.text.TextUtils;

import com.raldavik.canary.heap.bean.HeapClassEntry;
import com.raldavik.canary.util.Logger;
import com.raldavik.canary.util.Toolkit;
import com.squareup.haha.perflib.ClassInstance;
import com.squareup.haha.perflib.ClassObj;
import com.squareup.haha.perflib.Instance;
import com.squareup.haha.perflib.Snapshot;
import com.squareup.leakcanary.LeakTrace;
import com.squareup.leakcanary.LeakTraceElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BitmapAnalyzer extends GeneralAnalyzer {


    /**
     * Per-instance record used only for sorting and describing; byteSize holds the element count
     * of mBuffer.
     */
    private class Bitmap {
        long byteSize;
        int width;
        int height;
        Instance instance;
    }

    /**
     * Cap on reported bitmaps; the reporting loop uses this, not the count passed to the
     * constructor.
     */
    private static final int max_size = 20;

    public BitmapAnalyzer(int count) {
        // Hands the count to the base class as its capacity and uses the Bitmap class name as the
        // filter key.
        super(count, HeapAnalyzeManager.KEY_BITMAP);

    }

    @Override
    public HeapClassEntry onAnalyze(Snapshot snapshot) {
        HeapClassEntry heapClassEntry = new HeapClassEntry();
        heapClassEntry.setAnalyzeKey(filterKey());
        // Looks up only the exact Bitmap class, not its descendants as GeneralAnalyzer does.
        ClassObj target = snapshot.findClass(filterKey());
        List<Bitmap> list = new ArrayList<>();
        for (Instance instance : target.getInstancesList()) {
            if (instance instanceof ClassInstance) {
                ClassInstance bitmap = (ClassInstance) instance;
                int width = Toolkit.getIntField(bitmap, "mWidth");
                int height = Toolkit.getIntField(bitmap, "mHeight");
                Object[] bufferRGBs = Toolkit.getArrayField(bitmap, "mBuffer");
                // Instances without a buffer are skipped entirely and never counted.
                if (bufferRGBs == null) {
                    continue;
                }
                Bitmap b = new Bitmap();
                b.width = width;
                b.height = height;
                b.byteSize = bufferRGBs.length;
                b.instance = instance;
                // The count covers every bitmap that has a buffer, including those beyond the
                // reported top entries.
                heapClassEntry.plusCount();
                list.add(b);
            }
        }
        Collections.sort(list, new Comparator<Bitmap>() {
            @Override
            public int compare(Bitmap o1, Bitmap o2) {
                // Reversed operands sort largest first: sizes 100, 300, 200 become 300, 200, 100.
                return Long.valueOf(o2.byteSize).compareTo(Long.valueOf(o1.byteSize));
            }
        });
        // With 25 bitmaps, indices 0 to 19 are described with width, height, size and GC root
        // path; the other 5 are only counted.
        for (int i = 0; i < max_size && i < list.size(); i++) {
            Bitmap b = list.get(i);
            String desc = String.format("Bitmap buffer:%s byte, width:%s, height:%s, leak trace:%s",
                    b.byteSize,
                    b.width,
                    b.height,
                    Toolkit.getPathToGCRoots(b.instance));
            heapClassEntry.addInstance(b.instance, desc);
        }
        return heapClassEntry;
    }

    private boolean isSystemPreload(LeakTrace leakTrace) {
        if (leakTrace == null || leakTrace.elements == null || leakTrace.elements.isEmpty()) {
            return false;
        }
        LeakTraceElement leakTraceElement = leakTrace.elements.get(0);
        if (leakTraceElement == null || leakTraceElement.referenceName == null) {
            return false;
        }
        return TextUtils.equals("sPreloadedDrawables", leakTraceElement.referenceName);
    }

    private void toBitmap(int width, int height, Byte[] rgb) {
        int size = rgb.length / (width * height);

        if (size == 4) {
            // ARGB8888，4个字节
            int[] colors = new int[width * height];
            for (int i = 0; i < colors.length; i++) {
                int i4 = i * 4;
                int color = (rgb[i4] << 16) | (rgb[i4 + 1] << 8) | rgb[i4 + 2];
                color |= rgb[i4 + 3] << 24;
                colors[i] = color;
            }
        } else if (size == 2) {
            // RGB565，2个字节
            short[] shorts = new short[width * height];
            for (int i = 0; i < shorts.length; i++) {
                short s = Toolkit.convertByteToShort(new byte[]{rgb[i << 1], rgb[(i << 1) + 1]});
                shorts[i] = s;
            }
        } else {
            Logger.d("不支持的RGB，size:" + size);
        }
    }
}
