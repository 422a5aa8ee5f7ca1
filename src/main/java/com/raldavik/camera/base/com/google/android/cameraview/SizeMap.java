/*
 * Groups the camera's sizes by reduced aspect ratio. Ratios keep the order in which they were
 * first added, and within each ratio the sizes are sorted by area.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sizes a camera offers, grouped by aspect ratio.
 */
public class SizeMap {
    /**
     * A LinkedHashMap keeps ratios in the order of their first size, and it depends on
     * AspectRatio's equals and hashCode.
     */
    private final Map<AspectRatio, SortedSet<Size>> mRatios = new LinkedHashMap<>();

    /**
     * Adds a size under its ratio; false when it was there already.
     */
    public boolean add(Size size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<Size> sizes = mRatios.get(ratio);
        if (sizes == null) {
            // Ordering by area also removes duplicates: sizes sharing a reduced ratio have equal
            // area only when they are the same size, so adding 1280x720 (area 921600) twice makes
            // the second add return false.
            sizes = new TreeSet<>((a, b) -> a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight());
            mRatios.put(ratio, sizes);
        }
        return sizes.add(size);
    }

    public boolean isEmpty() {
        return mRatios.isEmpty();
    }
}
