/*
 * Loads images into views or for listeners. Named ImageOptions live in a map created in onCreate,
 * with a default entry built on first use. displayImage sends GIF URLs to Glide and fetches other
 * images through RequestBuilder with cache-first caching, appending the view's width as a resize
 * query parameter; the displayImage callbacks then set the bitmap or the failure drawable.
 * loadImage fetches a bitmap without a view and hands it only to the listener. Each request
 * carries its listener, URL and options as extra arguments so the named callbacks can finish the
 * work.
 */
package com.raldavik.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.IImageLoader;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.cache.CacheMode;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderModule extends IModule implements IImageLoader {

    /**
     * Together with IMAGE_SIZE_PROCESS forms the query x-oss-process=image/resize,w_<width> that
     * appendProcess adds.
     */
    private static final String X_OSS_PROCESS = "x-oss-process=";

    private static final String IMAGE_SIZE_PROCESS = "image/resize,w_";

    /**
     * Options keyed by name; null until onCreate runs, so no option or display call may come
     * before it.
     */
    private Map<String, ImageOptions> mImageOptionsMap;

    private static final String OPTION_TAGS_DEFAULT = "DefaultImageLoaderOptions";

    @Override
    public void createDefaultDisplayImageOptions(ImageOptions defultOptions) {
        mImageOptionsMap.put(OPTION_TAGS_DEFAULT, defultOptions);
    }

    @Override
    public void createDisplayImageOptions(String key, ImageOptions imageOptions) {
        // A null key is ignored; null options may be stored and then behave like a missing entry
        // in displayImage.
        if (key == null)
            return;
        mImageOptionsMap.put(key, imageOptions);
    }

    @Override
    public ImageOptions getDisplayImageOptions(String key) {
        ImageOptions op = mImageOptionsMap.get(key);
        // Only the default key is created on demand, decoding to RGB_565; any other missing key
        // returns null.
        if (op == null && TextUtils.equals(key, OPTION_TAGS_DEFAULT)) {
            op = new ImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
            mImageOptionsMap.put(OPTION_TAGS_DEFAULT, op);
        }
        return op;
    }

    @Override
    public void displayImage(final ImageView imageView, String uri) {
        displayImage(imageView, uri, OPTION_TAGS_DEFAULT, null);
    }

    @Override
    public void displayImage(ImageView imageView, String uri, String options) {
        displayImage(imageView, uri, options, null);
    }

    @Override
    public void displayImage(final ImageView imageView, String uri, String options, ImageLoadingListener listener) {
        if (imageView == null)
            return;
        // Unknown or null option names fall back to the default options.
        ImageOptions op = mImageOptionsMap.get(options);
        if (op == null) {
            op = getDisplayImageOptions(OPTION_TAGS_DEFAULT);
        }


        // An empty URI shows the failure drawable and reports failure without sending any request.
        if(TextUtils.isEmpty(uri)){
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(op.getImageOnFail());
            if (listener != null) {
                listener.onLoadingFailure(uri, imageView);
            }
        }else{
            // is gif image
            if(isGifImage(uri)){
                // GIFs go through Glide with the base URL and no resize parameter.
                loadGif(imageView, getImageUrl(uri), op, listener);

            }else {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                int width = params.width;
                // MATCH_PARENT and WRAP_CONTENT are negative flags rather than sizes, so the
                // measured width is used instead; before layout that is 0, and appendProcess then
                // adds no resize. The view must have layout params.
                if(width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT){
                    width = imageView.getMeasuredWidth();
                }
                String url = getImageUrl(uri, width);
                // The view is held weakly so a pending request does not keep it alive; the
                // callbacks receive it with the listener, the final URL and the options.
                RequestBuilder.obtain().get()
                        .setUrl(url)
                        .cacheMode(CacheMode.CACHE_FIRST)
                        .bitmapDecode(op.getDecodingOptions().inPreferredConfig)
                        .into(this, "displayImage", new WeakReference<>(imageView), listener, url, op)
                        .buildImgRequest().send();
                // set placeholder
                if(imageView.getDrawable() == null){
                    // A view already showing an image keeps it until the new bitmap arrives; only
                    // an empty view gets the loading drawable.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageDrawable(op.getImageOnLoading());
                }
            }
        }
    }

    private boolean isGifImage(String uri) {
        String suffix = UrlUtils.getSuffix(uri);
        // Only a suffix exactly equal to lowercase gif counts.
        return TextUtils.equals(suffix, "gif");
    }

    private void loadGif(final ImageView imageView, final String uri, ImageOptions op, final ImageLoadingListener listener){
        Drawable placeholder = op.getImageOnLoading();
        Drawable error = op.getImageOnFail();
        GifTypeRequest<String> gifRequest = Glide.with(mContext).load(uri).asGif();
        if(placeholder != null){
            gifRequest.placeholder(placeholder);
        }
        if(error != null){
            gifRequest.error(error);
        }
        // Both handlers return false, so Glide still shows the GIF or the error drawable itself;
        // the listener is only notified.
        gifRequest.listener(new RequestListener<String, GifDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                if (listener == null) {
                    return false;
                }
                listener.onLoadingFailure(uri, imageView);

                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener == null) {
                    return false;
                }
                // The listener receives the GIF's first frame as its bitmap.
                listener.onLoadingComplete(uri, imageView, resource.getFirstFrame());

                return false;
            }
        }).into(imageView);
    }

    @NetworkCallback(name = "displayImage", type = ResponseType.SUCCESS)
    private void onLoadingImageSuccess(Bitmap bitmap, WeakReference<ImageView> imageViewReference,
                                       final ImageLoadingListener listener, String url, ImageOptions op) {
        // If the view has been collected, the result is dropped and the listener is not called.
        if (imageViewReference.get() == null)
            return;
        // A success without a bitmap is handled as a failure.
        if (bitmap == null) {
            onLoadingImageFailure(null, imageViewReference, listener, url, op);
            return;
        }
        ImageView imageView = imageViewReference.get();
        // The scale type changes only when the options set one.
        if(op.getScaleType() != null){
            imageView.setScaleType(op.getScaleType());
        }
        imageView.setImageDrawable((new BitmapDrawable(bitmap)));
        if (listener != null) {
            listener.onLoadingComplete(url, imageView, bitmap);
        }
    }

    @NetworkCallback(name = "displayImage", type = ResponseType.FAILED)
    private void onLoadingImageFailure(CommonError error, WeakReference<ImageView> imageViewReference, final ImageLoadingListener listener, String url, ImageOptions op) {
        if (imageViewReference.get() == null)
            return;
        ImageView imageView = imageViewReference.get();
        // Without a failure drawable the view keeps whatever it showed, such as the loading
        // placeholder.
        if(op.getImageOnFail() != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(op.getImageOnFail());
        }
        if (listener != null) {
            listener.onLoadingFailure(url, imageView);
        }
    }

    private String getImageUrl(final String url, int width) {
        return appendProcess(getImageUrl(url), width);
    }

    private String getImageUrl(final String url){
        // A value that is not a URL is treated as a path on the image host and prefixed.
        if (!UrlUtils.isUrl(url)) {
            return "http://imgsize.example/img/" + url;
        }
        return url;
    }

    /**
     * Example: a.jpg with width 300 gives a.jpg?x-oss-process=image/resize,w_300, and a URL
     * already holding a query gets & instead of ?. A width of 0 or less leaves the URL unchanged.
     */
    private static String appendProcess(String url, int width) {
        if(width <= 0)
            return url;

        StringBuilder param = new StringBuilder();
        param.append(url);
        if(url.indexOf("?") > 0){
            param.append("&");
        }else{
            param.append("?");
        }
        param.append(X_OSS_PROCESS).append(IMAGE_SIZE_PROCESS).append(width);
        return param.toString();
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        loadImage(uri, OPTION_TAGS_DEFAULT, listener);
    }

    private void loadImage(String uri, String options, final ImageLoadingListener listener) {
        // Unlike displayImage, the URI is used as given, with no host prefix and no resize
        // parameter.
        ImageOptions op = mImageOptionsMap.get(options);
        if (op == null) {
            op = getDisplayImageOptions(OPTION_TAGS_DEFAULT);
        }
        if (TextUtils.isEmpty(uri)){
            if (listener != null) {
                listener.onLoadingFailure(uri, null);
            }
            return;
        }
        RequestBuilder.obtain().get().setUrl(uri)
                .cacheMode(CacheMode.CACHE_FIRST)
                .bitmapDecode(op.getDecodingOptions().inPreferredConfig)
                .into(this, "loadImage", listener, uri, op)
                .buildImgRequest().send();
    }

    @NetworkCallback(name = "loadImage", type = ResponseType.SUCCESS)
    private void loadImageSuccess(Bitmap bitmap, final ImageLoadingListener listener, String uri, ImageOptions op){
        if(bitmap == null){
            loadImageFailure(null, listener, uri, op);
            return;
        }
        if (listener != null) {
            // No view is involved, so null is passed in its place.
            listener.onLoadingComplete(uri, null, bitmap);
        }
    }

    @NetworkCallback(name = "loadImage", type = ResponseType.FAILED)
    private void loadImageFailure(CommonError error, final ImageLoadingListener listener, String uri, ImageOptions op){
        if (listener != null) {
            listener.onLoadingFailure(uri, null);
        }
    }

    @Override
    public void onCreate() {
        mImageOptionsMap = new HashMap<>();
    }

    @Override
    public String getName() {
        // The module is identified by the IImageLoader interface name.
        return IImageLoader.class.getName();
    }

    @Override
    protected void enterForeground() {

    }

    @Override
    protected void enterBackground() {

    }

    @Override
    protected void appLaunch() {

    }
}
