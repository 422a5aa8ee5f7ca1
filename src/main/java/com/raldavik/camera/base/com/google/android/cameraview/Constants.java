/*
 * Shared integer codes for camera flash mode and facing, the landscape rotation degrees, and a
 * default 4:3 aspect ratio.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

/**
 * 常量配置
 *
 */
public interface Constants {

    /** 闪关灯选项  */
    int FLASH_OFF     = 0;
    /**
     * Flash codes run 0 to 4 in the order OFF, ON, TORCH, AUTO, RED_EYE, each one more than the
     * previous.
     */
    int FLASH_ON      = FLASH_OFF + 1;
    int FLASH_TORCH   = FLASH_ON + 1;
    int FLASH_AUTO    = FLASH_TORCH + 1;
    int FLASH_RED_EYE = FLASH_AUTO + 1;


    /**
     * 摄像头方向
     */
    int FACING_BACK  = 0;
    int FACING_FRONT = 1;

    /**
     * 横向预览的旋转度数
     */
    int LANDSCAPE_90  = 90;
    int LANDSCAPE_270 = 270;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);
}
