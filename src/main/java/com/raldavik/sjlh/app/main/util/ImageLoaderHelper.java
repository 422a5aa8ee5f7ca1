/*
 * Builds Universal Image Loader settings: one loader configuration for app-wide setup, plus
 * several DisplayImageOptions presets that differ mainly in placeholder drawable and displayer.
 * The configuration embeds getDefaultImageOptions as its default, so views loaded without explicit
 * options get the defalut_4_5 placeholder and the fade-in. Every preset caches in memory and on
 * disk, decodes to RGB_565 and scales EXACTLY. Each call builds a new object, and nothing is
 * shared between calls.
 */
package com.raldavik.sjlh.app.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.Utilities;

import java.io.File;

public class ImageLoaderHelper {
    public static ImageLoaderConfiguration getDefaultImageLoaderConfiguration(Context context) {
        // The screen size caps the width and height of bitmaps kept in the memory cache.
        int screenWidth = DisplayUtils.getScreenWidthPixels(context);// 屏幕宽度
        int screenHeight = DisplayUtils.getScreenHeightPixels(context);// 屏幕高度
        File cacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext());
        // Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), one thread per available processor.
        // LIFO order loads the most recently requested images first. Cache files are named by the
        // MD5 hash of the image URI.
        return new ImageLoaderConfiguration.Builder(context
                .getApplicationContext())//
                .threadPriority(Thread.NORM_PRIORITY - 2)//
                .threadPoolSize(Utilities.getAvailableProcessors())//
                .denyCacheImageMultipleSizesInMemory()//
                .tasksProcessingOrder(QueueProcessingType.LIFO)//
                .memoryCacheExtraOptions(screenWidth, screenHeight)// 缓存文件的最大长宽
                .memoryCache(new LruMemoryCache((int) Utilities.getAvailableCacheSize()))
                .memoryCacheSize(2 * 1024 * 1024)//
                .memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)//
                .discCacheFileCount(500)//
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//
                .defaultDisplayImageOptions(getDefaultImageOptions()).build();
    }

    /**
     * defalut_4_5 covers the empty-URI, loading and failure states. FadeInBitmapDisplayer(1000,
     * true, true, false) fades over 1000 ms for images from the network or disk, but not from
     * memory.
     */
    public static DisplayImageOptions getDefaultImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .showImageForEmptyUri(R.drawable.defalut_4_5)// 设置图片Uri为空或是错
                .showImageOnLoading(R.drawable.defalut_4_5)// 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.defalut_4_5)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.drawable.defalut_4_5)
                .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .imageScaleType(ImageScaleType.EXACTLY)//
                .build();// 构建完成
        return options;
    }


    /**
     * Same settings as getDefaultImageOptions, with default_pic_new as the placeholder.
     */
    public static DisplayImageOptions getItemDefaultImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .showImageForEmptyUri(R.drawable.default_pic_new)// 设置图片Uri为空或是错
                .showImageOnLoading(R.drawable.default_pic_new)// 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_pic_new)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.drawable.default_pic_new)
                .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .imageScaleType(ImageScaleType.EXACTLY)//
                .build();// 构建完成
        return options;
    }

    /**
     * Same settings as getDefaultImageOptions, with default_pic_daily_sale as the placeholder.
     */
    public static DisplayImageOptions getScrollingDailyShowImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .showImageForEmptyUri(R.drawable.default_pic_daily_sale)// 设置图片Uri为空或是错
                .showImageOnLoading(R.drawable.default_pic_daily_sale)// 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_pic_daily_sale)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.drawable.default_pic_daily_sale)
                .displayer(new FadeInBitmapDisplayer(1000, true, true, false))
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .imageScaleType(ImageScaleType.EXACTLY)//
                .build();// 构建完成
        return options;
    }

    /**
     * RoundedBitmapDisplayer rounds corners by radius pixels and replaces the fade-in, so these
     * images appear without animation. default_bg is the placeholder.
     */
    public static DisplayImageOptions getRoundImageOptions(int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .showImageForEmptyUri(R.drawable.default_bg)// 设置图片Uri为空或是错
                .showImageOnLoading(R.drawable.default_bg)// 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_bg)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .showImageOnFail(R.drawable.default_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(radius))//
                .build();// 构建完成
        return options;
    }

    /**
     * Delegates with isFadeIn set to false, so images appear without the fade.
     */
    public static DisplayImageOptions getImageOptions(Drawable defaultImage) {
        return getImageOptions(defaultImage, false);
    }

    /**
     * The given drawable serves for the empty-URI, loading and failure states. The 1000 ms fade-in
     * is added only when isFadeIn is true; otherwise the builder keeps its default displayer.
     */
    public static DisplayImageOptions getImageOptions(Drawable defaultImage, boolean isFadeIn){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(defaultImage)// 设置图片Uri为空或是错
                .showImageOnLoading(defaultImage)// 设置图片在下载期间显示的图片
                .showImageOnFail(defaultImage)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .imageScaleType(ImageScaleType.EXACTLY);

        if (isFadeIn){
            builder.displayer(new FadeInBitmapDisplayer(1000, true, true, false));
        }
        return builder.build();
    }
}
