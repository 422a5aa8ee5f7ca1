/*
 * Shows a share sheet for one WXShareBean read from the SHARE_DATA extra, and sends it to WeChat
 * as a webpage message, either to a chat session or to the timeline, through IWXAPI. onCreate
 * creates and registers the API, reads the bean and wires four buttons. Both share buttons first
 * check that the app is installed and supports the API, then build a WXMediaMessage. When an image
 * URL is given, the thumbnail is downloaded on a new thread, with the launcher icon as the
 * fallback. All sendReq calls go through trySendReq, which holds wxAPILock, so onDestroy's detach
 * and nulling of mIWXAPI cannot overlap with a send from a worker thread.
 */
package com.raldavik.share.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.util.BitmapUtils;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;

public class ShareActivity extends Activity {
    /**
     * Created in onCreate and set to null in onDestroy. A null value means the activity is being
     * destroyed, so the share entry points and trySendReq check it before use.
     */
    private IWXAPI mIWXAPI;

    private View shareWX, sharePYQ, cancleBtn, puppetCancleBtn;

    /**
     * The click listeners dereference this field, so the launching intent must carry a bean under
     * SHARE_DATA.
     */
    private WXShareBean shareBean;

    /**
     * The same key is used by ShareModule.shareWeb when it puts the bean on the intent.
     */
    public static final String SHARE_DATA = "share_data";

    /**
     * A separate lock object is needed because mIWXAPI itself becomes null. It guards that field
     * between worker threads in trySendReq and onDestroy on the main thread.
     */
    private Object wxAPILock;


    // 支持分享到朋友圈的最低微信版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    // 缩略图
    private static final int THUMB_SIZE = 120;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // 通过WXAPIFactory工厂获取IWXAPI的实例
        mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.getWXAppId(), false);

        // 将该app注册到微信
        mIWXAPI.registerApp(Constants.getWXAppId());
        // The lock is created here, before any click can start a worker thread, because onDestroy
        // and trySendReq synchronize on it.
        wxAPILock = new Object();

        // getSerializableExtra returns null when the intent has no extra under this key.
        shareBean = (WXShareBean) getIntent().getSerializableExtra(SHARE_DATA);

        // Must run after setContentView so that findViewById can resolve the share and cancel
        // views.
        intView();
    }

    /**
     * 获取view
     */
    private void intView() {
        shareWX = findViewById(R.id.shareWX);
        shareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat-session path.
                shareLinkToWXSession(shareBean.getUrl(), shareBean.getTitle(), shareBean.getDescription(), shareBean.getImgUrl());
            }
        });

        sharePYQ = findViewById(R.id.sharePYQ);
        sharePYQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeline path, which adds a minimum-version check.
                shareLinkToWXTimeLine(shareBean.getUrl(), shareBean.getTitle(), shareBean.getDescription(), shareBean.getImgUrl());
            }
        });

        cancleBtn = findViewById(R.id.share_cancelBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A second close target. It behaves exactly like cancleBtn and goes through the overridden
        // finish.
        puppetCancleBtn = findViewById(R.id.share_puppetCancelBtn);
        puppetCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this block, a worker thread that reaches trySendReq sees null and skips sendReq,
        // so it never calls a detached API.
        synchronized (wxAPILock) {
            mIWXAPI.detach();
            mIWXAPI = null;
        }
    }


    private void shareLinkToWXSession(final String url, final String title, final String description, final String imgUrl) {

        // mIWXAPI is null once onDestroy has run.
        if (null == mIWXAPI) {
            return;
        }

        //判断版本是否支持微信分享
        if (!mIWXAPI.isWXAppInstalled() || !mIWXAPI.isWXAppSupportAPI()) {
            // The combined condition is split again here only to choose the toast. A missing app
            // is reported ahead of an unsupported API.
            if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Delegates to the overload that takes a scene, passing WXSceneSession.
        shareLinkToWXSession(SendMessageToWX.Req.WXSceneSession, url, title, description, imgUrl);
    }

    private void shareLinkToWXSession(final int sence, final String url, final String title, final String description, final String urlImg) {
        // A blank image URL, or the literal string "null", skips the download and sends
        // immediately with the launcher icon.
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }

        // The thumbnail is fetched over the network, which Android forbids on the main thread, so
        // the whole build-and-send runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    // decodeStream returns null for data it cannot decode, and that case is
                    // handled below. A malformed URL or an I/O failure throws instead and lands in
                    // the catch.
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(urlImg).openStream());

                    if (null != bmp) {
                        msg.thumbData = SnsUtils.getThumbData(bmp);
                    } else {
                        // An undecodable image keeps the title, description and URL but uses the
                        // launcher icon as the thumbnail.
                        msg.thumbData = SnsUtils.getThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;

                    trySendReq(req);

                } catch (Exception e) {
                    // Any exception, including one from converting the thumbnail, retries the
                    // whole share with the launcher icon. That retry runs on this worker thread.
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();
    }

    private void shareLinkToWXTimeLine(final String url, final String title, final String description, final String imgUrl) {
        if (null == mIWXAPI) {
            return;
        }

        //判断版本是否支持微信分享
        if (!mIWXAPI.isWXAppInstalled() || !mIWXAPI.isWXAppSupportAPI()) {
            if (!mIWXAPI.isWXAppInstalled()) {
                Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
            } else if (!mIWXAPI.isWXAppSupportAPI()) {
                Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
            }

            return;
        }

        // getWXAppSupportAPI reports the API level of the installed app. Below
        // TIMELINE_SUPPORTED_VERSION, only a toast is shown and nothing is sent.
        int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            // shareWXWeb builds the same message as the session path. Only the scene differs.
            shareWXWeb(SendMessageToWX.Req.WXSceneTimeline, url, title, description, imgUrl);
        } else {
            Toast.makeText(this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享消息给微信
     */
    private void shareWXWeb(final int sence, final String url, final String title, final String description, final String urlImg) {
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }

        // Runs on a new thread for the same network reason as the session path, with the same null
        // and exception fallbacks.
        new Thread() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(urlImg).openStream());
                    if (null != bmp) {
                        msg.thumbData = SnsUtils.getThumbData(bmp);
                    } else {
                        msg.thumbData = SnsUtils.getThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;

                    trySendReq(req);
                } catch (Exception e) {
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();
    }

    //使用默认图标分享
    public void useDefaultIcon(int scene, String webpageUrl, String title, String description) {
        // Builds and sends the message synchronously with the bundled launcher icon as the
        // thumbnail. It is called on the main thread for blank image URLs and on worker threads
        // from the catch blocks.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // SnsUtils.getThumbData turns the decoded icon into the byte array that thumbData holds.
        msg.thumbData = SnsUtils.getThumbData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        trySendReq(req);
    }

    private void trySendReq(SendMessageToWX.Req req) {
        synchronized (wxAPILock) {
            // The request is dropped without notice once onDestroy has cleared the field.
            if (null != mIWXAPI) {
                mIWXAPI.sendReq(req);
            }
        }
    }

    /**
     * 分享图片
     */

    private void shareWeixinImgUrl(final int sence, final String url) {
        // Downloads the full image and sends it as an image object with a scaled thumbnail, all on
        // a new thread.
        new Thread() {
            public void run() {

                try {
                    // This check is only an early exit without the lock. trySendReq checks the
                    // field again while holding it.
                    if (null == mIWXAPI) {
                        return;
                    }
                    // 初始化一个WXImageObject对象
                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    WXImageObject imageObj = new WXImageObject(bitmap);

                    // 用WXImageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObj;

                    // 设置缩略图
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() / (double) bitmap.getHeight() * THUMB_SIZE), THUMB_SIZE, true);
                    // The thumbnail built above keeps the aspect ratio at THUMB_SIZE high. For
                    // example, an 800x600 image gives a width of 800/600*120 = 160, so the
                    // thumbnail is 160x120.
                    bitmap.recycle();
                    msg.thumbData = BitmapUtils.bmpToByteArray(thumbBitmap, true);

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("img");
                    req.message = msg;
                    req.scene = sence;

                    // 调用api接口发送数据到微信
                    trySendReq(req);
                } catch (Exception e) {
                    // Unlike the webpage paths, a failure here only prints the stack trace and
                    // sends nothing.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 取消动画
     */
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish(), which overridePendingTransition needs in order to
        // affect this exit.
        overridePendingTransition(-1, -1);
    }
}
