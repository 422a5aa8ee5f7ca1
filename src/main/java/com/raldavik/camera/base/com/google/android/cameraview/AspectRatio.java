/*
 * Stores a width-to-height ratio reduced by its greatest common divisor, so equal ratios compare
 * and hash alike whatever sizes they came from, which lets SizeMap use them as map keys.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

/**
 * A ratio of two sides, e.g. 4:3, kept in lowest terms.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * Dividing by the gcd reduces the ratio, for example of(1920, 1080) gives 16:9.
     */
    public static AspectRatio of(int x, int y) {
        int divisor = gcd(x, y);
        return new AspectRatio(x / divisor, y / divisor);
    }

    /**
     * Reads "x:y", e.g. "16:9".
     */
    public static AspectRatio parse(String text) {
        int colon = text.indexOf(':');
        if (colon == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + text);
        }
        // Both sides pass through of(), so "1920:1080" also yields 16:9; spaces or other
        // non-digits make Integer.parseInt throw NumberFormatException.
        return of(Integer.parseInt(text.substring(0, colon)), Integer.parseInt(text.substring(colon + 1)));
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).mX == mX && ((AspectRatio) o).mY == mY;
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of x before xoring in y, for example 4:3 gives (4 << 16) ^ 3
        // = 262147, so x and y land in different bits.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    /**
     * Euclid's algorithm: for 1920 and 1080 the remainders run 840, 240, 120, 0, so it returns
     * 120.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }
}
