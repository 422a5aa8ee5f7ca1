package com.raldavik.runtime.imageloader;

import android.widget.ImageView;

import com.raldavik.runtime.IImageLoader;
import com.raldavik.runtime.ModuleManager;

/**
 * Static facade. Every call looks up the IImageLoader module from ModuleManager at the moment of
 * the call, and nothing is cached here.
 */
public class ImageLoader {
    /**
     * 配置基础的 ImageOptions
     *
     * @param options ImageOptions
     */
    public static void createDefaultDisplayImageOptions(ImageOptions options) {
        ModuleManager.getModule(IImageLoader.class).createDefaultDisplayImageOptions(options);
    }

    /**
     * 绑定方式配置 ImageOptions
     *
     * @param tag     Uri, mipmap 资源文件或 drawable 资源文件的 tag 值
     * @param options ImageOptions
     */
    public static void bindDisplayImageOptions(String tag, ImageOptions options) {
        // Registers options under the tag by forwarding to the module's createDisplayImageOptions.
        ModuleManager.getModule(IImageLoader.class).createDisplayImageOptions(tag, options);
    }

    /**
     * This is an instance method, unlike the rest, so it needs an ImageLoader object.
     */
    public ImageOptions getDisplayImageOptions(String tag) {
        return ModuleManager.getModule(IImageLoader.class).getDisplayImageOptions(tag);
    }

    /**
     * Same as displayImage(ImageView, String) with the arguments swapped.
     */
    public static void displayImage(String tag, ImageView imageView) {
        displayImage(imageView, tag);
    }

    /**
     * 加载图片，不指定 ImageOptions，使用默认的或是可以在 {@link #bindDisplayImageOptions(String, ImageOptions)} 配置的 ImageOptions
     *
     * @param imageView 图片 View
     * @param tag       Uri, mipmap 资源文件或 drawable 资源文件的 tag 值
     */
    public static void displayImage(ImageView imageView, String tag) {
        ModuleManager.getModule(IImageLoader.class).displayImage(imageView, tag);
    }

    /**
     * 加载图片并指定 tag
     *
     * @param imageView 图片 View
     * @param tag       Uri, mipmap 资源文件或 drawable 资源文件的 tag 值
     * @param viewTag   需要指定的 View tag
     */
    public static void displayImage(ImageView imageView, String tag, String viewTag) {
        ModuleManager.getModule(IImageLoader.class).displayImage(imageView, tag, viewTag);
    }

    /**
     * 加载图片
     *
     * @param imageView       图片 View
     * @param tag             Uri, mipmap 资源文件或 drawable 资源文件的 tag 值
     * @param imageLoadingListener ImageLoadingListener
     * @param viewTag         需要指定的 View tag
     */
    public static void displayImage(ImageView imageView, String tag, ImageLoadingListener imageLoadingListener, String viewTag) {
        // The module takes viewTag before the listener, which is the reverse of this method's
        // parameter order.
        ModuleManager.getModule(IImageLoader.class).displayImage(imageView, tag, viewTag, imageLoadingListener);
    }

    /**
     * 加载图片回调
     *
     * @param tag             Uri, mipmap 资源文件或 drawable 资源文件的 tag 值
     * @param imageLoadingListener ImageLoadingListener
     */
    public static void loadImage(String tag, ImageLoadingListener imageLoadingListener) {
        ModuleManager.getModule(IImageLoader.class).loadImage(tag, imageLoadingListener);
    }
}
