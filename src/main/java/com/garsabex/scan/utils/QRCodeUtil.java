package com.garsabex.scan.utils;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Every method here is static, so the class is used only as a namespace.
 */
public class QRCodeUtil {

    /**
     * 生成二维码的点阵图
     * @param content 内容
     * @param width 宽
     * @param height 高
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        // Defaults are UTF-8, error-correction level "H", a quiet zone of 2 modules, opaque black
        // modules on an opaque white background.
        return createQRCodeBitmap(content, width, height, "UTF-8", "H", "2", 0xff000000, 0xffffffff);
    }

    /**
     * 生成二维码的点阵图
     * @param content 二维码内容
     * @param width 宽度
     * @param height 高度
     * @param characterSet 字符集 默认UTF8
     * @param errorCorrectionLevel 纠错等级 默认H
     * @param margin 空白边距 默认2
     * @param colorBlack 二维码部分颜色 默认BLACK
     * @param colorWhite 背景颜色 默认WHITE
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height, @Nullable String characterSet, @Nullable String errorCorrectionLevel, @Nullable String margin, @ColorInt int colorBlack, @ColorInt int colorWhite) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            // Null means no bitmap, for empty content, a non-positive size, or an encoding failure, so
            // callers must handle null.
            return null;
        }
        // 宽和高>0
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                // ZXing reads these hints from their string form, so the level must be a valid
                // level name and the margin an integer string.
                hst.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: with width 300, point (5, 2) goes to index 2 *
                    // 300 + 5 = 605.
                    if (bitMatrix.get(x, y)) {
                        // bitMatrix.get(x,y)方法返回true时对应二维码区域
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the pixel array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught; anything else the encoder throws still reaches the
            // caller.
            e.printStackTrace();
            return null;
        }
    }

}
