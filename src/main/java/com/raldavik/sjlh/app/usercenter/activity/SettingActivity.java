/*
 * Settings screen that wires each row of its layout to a click action. The actions route to
 * account, login, help and configured web pages, clear caches, check for updates, share a download
 * link through the WeChat SDK, and open developer tools outside release builds. onCreate creates
 * and registers the WeChat handle and builds the views. onResume then refreshes the cached login
 * flag and the new-version label, so initView must assign versionText before the first resume.
 * Click handlers read the login flag when clicked, so a return from the login page takes effect
 * after onResume, and the WeChat handle is detached in onDestroy.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.dialog.DevelopToolsDialog;
import com.raldavik.glue.SActionManager;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICache;
import com.raldavik.runtime.IUpdate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.sjlh.wxapi.SnsUtils;
import com.raldavik.utils.BuildConfigUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;

public class SettingActivity extends Activity implements IPageTracker {

    /**
     * Cached login state, read at click time by the account-safety row and by openUrl. It is
     * loaded from preferences in initView and reloaded on every resume.
     */
    private boolean isLogin;
    private TextView versionText;
    /**
     * WeChat SDK handle created in onCreate and used by both share methods, which return early
     * while it is null.
     */
    private IWXAPI mIWXAPI;
    /**
     * Minimum value of getWXAppSupportAPI needed before a link is sent to the timeline scene;
     * lower values get a not-supported toast instead.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // The handle is created and registered with the configured app id here, so it is ready
        // before any sendReq call made by the share methods.
        mIWXAPI = WXAPIFactory.createWXAPI(this, Constants.getWXAppId(),
                false);
        mIWXAPI.registerApp(Constants.getWXAppId());
        // initView assigns versionText, which checkAppUpdate in onResume relies on, since onResume
        // always runs after onCreate.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIWXAPI != null) {
            // Releases the SDK handle's link to this activity when the screen is destroyed.
            mIWXAPI.detach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume so that coming back from the login page changes what the
        // login-gated rows open.
        isLogin = PreferenceProvider.instance(this).getIsLogin();
        checkAppUpdate();
    }

    private void initView() {
        isLogin = PreferenceProvider.instance(this).getIsLogin();

        //返回按钮
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("设置");

        findViewById(R.id.safe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to account safety, others to the captcha login page, decided
                // by the flag as it stands at click time.
                String uri =
                        isLogin ? UrlProvider.URI_ACCOUNT_SAFE : UrlProvider.URI_LOGIN_BY_CAPTCHA;
                Router.openUri(uri, SettingActivity.this);
            }
        });


        //服务条款
        findViewById(R.id.service_rule_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("article", false);
            }
        });

        //清除缓存
        findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache module may be absent, so it is cleared only when ModuleManager returns
                // one; the clear_cache action is still fired and the success toast still shown.
                ICache c = ModuleManager.getModule(ICache.class);
                if (c != null) {
                    c.clear();
                }
                SActionManager.getInstance().triggerAction("clear_cache", null);
                Toast.makeText(SettingActivity.this, "清除成功！", Toast.LENGTH_LONG).show();
            }
        });

        //检查更新
        findViewById(R.id.check_update_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an update check only when an update module is registered; otherwise the
                // click does nothing.
                IUpdate mUpdate = ModuleManager.getModule(IUpdate.class);
                if (mUpdate != null) {
                    mUpdate.checkUpdate();
                }
            }
        });

        versionText = (TextView) findViewById(R.id.version_text);

        findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SDialog s = new SDialog(SettingActivity.this,
                        SDialog.DIALOG_WEIXIN_SHARE);
                s.setTitle("推荐");
                s.setDialogListener(new SDialog.DialogListener() {
                    @Override
                    public void whichClick(int whichClick) {
                        // The shared link is the configured URL under the lianhua_downurl key.
                        // Choice 1 sends it to a chat session and choice 2 to the timeline; other
                        // values do nothing. No image URL is passed, so the share takes the
                        // default-icon path.
                        String downloadUrl = UrlProvider.getConfigUrl(SettingActivity.this,
                                "lianhua_downurl");
                        if (whichClick == 1) {
                            shareLinkToWeixin("星禾优选APP，手机逛星禾，下单一小时后送到家",
                                    "绑定星禾会员卡，再也不担心会员卡找不到啦", downloadUrl,null);
                        } else if (whichClick == 2) {
                            shareLinkToFriends("星禾优选APP，手机逛星禾，下单一小时后送到家",
                                    "绑定星禾会员卡，再也不担心会员卡找不到啦", downloadUrl,null);
                        }
                    }
                });
            }
        });

        //收货地址
        findViewById(R.id.address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address page needs login, so a logged-out user is sent to the captcha login
                // page instead; the click is traced in both cases.
                openUrlByPageTag("addressManager", true);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_address.d_0");
            }
        });

        //关于我们
        findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrlByPageTag("about_us", false);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_about.d_0");
            }
        });

        findViewById(R.id.comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.launchAppDetail(SettingActivity.this, null);
                AppTraceTool.traceClickSpm("a_lianhuajingxuan.b_my.c_score.d_0");
            }
        });


        //常见问题
        findViewById(R.id.help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = UrlProvider.URI_HELP;
                Router.openUri(uri, SettingActivity.this);

            }
        });

        View mDeveloperLayout = findViewById(R.id.developer_layout);
        // The developer row is hidden in release builds, so the tools dialog can be reached only
        // in other builds.
        mDeveloperLayout
                .setVisibility(BuildConfigUtils.isRelease() ? View.GONE : View.VISIBLE);
        mDeveloperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DevelopToolsDialog(SettingActivity.this).show();
            }
        });

    }

    //检查app更新
    private void checkAppUpdate() {
        // When the update module reports a needed update, the label shows "v" plus the latest
        // version, so lastVersion 2.3.0 gives a label ending in v2.3.0. With no module or no
        // update, the label is cleared, which also removes a label left from an earlier resume.
        IUpdate mUpdate = ModuleManager.getModule(IUpdate.class);
        if (mUpdate != null) {
            boolean isNeedUpdate = mUpdate.isNeedUpdate();
            String lastVersion = mUpdate.getLastVersion();
            if (isNeedUpdate) {
                versionText.setText("新版本 v" + lastVersion);
            } else {
                versionText.setText("");
            }
        } else {
            versionText.setText("");
        }
    }

    /**
     * 跳转指定通用页面
     *
     * @param pageTag
     * @param needLogin
     */
    private void openUrlByPageTag(String pageTag, boolean needLogin) {
        // Resolves the page tag to a configured URL, then openUrl decides whether login comes
        // first.
        String configUrl = UrlProvider.getConfigUrl(SettingActivity.this, pageTag);
        openUrl(configUrl, needLogin);
    }

    /**
     * 跳转指定通用页面
     *
     * @param url
     * @param needLogin
     */
    private void openUrl(String url, boolean needLogin) {
        // When login is required and the cached flag is false, the captcha login page opens
        // instead of the requested URL.
        if (needLogin && !isLogin) { //需要登录
            Router.openUri(UrlProvider.URI_LOGIN_BY_CAPTCHA, SettingActivity.this);
        } else {
            Router.openUri(url, SettingActivity.this);
        }
    }

    /**
     * Sends a web-page link to a WeChat chat session. If WeChat is not installed or does not
     * support the API, a matching toast is shown instead. The installed check comes first, so a
     * missing app gets the install message, not the version message.
     */
    public void shareLinkToWeixin(String title, String description, String linkAddress, String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled()
                && mIWXAPI.isWXAppSupportAPI()) {
            MobclickAgent.onEvent(SettingActivity.this, "shareLinkToWeixin");
            shareWeixinWeb(SendMessageToWX.Req.WXSceneSession, linkAddress, title, description, imageUrl);
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(SettingActivity.this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(SettingActivity.this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same checks as shareLinkToWeixin, plus a version gate: the timeline scene is used
     * only when getWXAppSupportAPI is at least TIMELINE_SUPPORTED_VERSION; otherwise a
     * not-supported toast is shown.
     */
    public void shareLinkToFriends(String title, String description, String linkAddress, String imageUrl) {
        if (mIWXAPI == null) {
            return;
        }
        if (mIWXAPI.isWXAppInstalled()
                && mIWXAPI.isWXAppSupportAPI()) {
            int wxSdkVersion = mIWXAPI.getWXAppSupportAPI();
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                MobclickAgent.onEvent(SettingActivity.this, "sharelinkToFriends");
                shareWeixinWeb(SendMessageToWX.Req.WXSceneTimeline, linkAddress, title, description, imageUrl);
            } else {
                Toast.makeText(SettingActivity.this, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
            }
        } else if (!mIWXAPI.isWXAppInstalled()) {
            Toast.makeText(SettingActivity.this, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
        } else if (!mIWXAPI.isWXAppSupportAPI()) {
            Toast.makeText(SettingActivity.this, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
        }
    }

    private void shareWeixinWeb(final int sence,
                                final String url, final String title, final String description,
                                final String urlImg) {
        // A null or empty image URL, or the literal text null, skips the download and shares with
        // the launcher icon on the calling thread.
        if (TextUtils.isEmpty(urlImg) || urlImg.equals("null")) {
            useDefaultIcon(sence, url, title, description);
            return;
        }
        // Loading the thumbnail opens a network stream, which Android does not allow on the main
        // thread, so the whole request is built and sent on a new thread.
        new Thread() {
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;
                    URL newURL = new URL(urlImg);
                    Bitmap defaultBitmap = null;
                    Bitmap bitmap = BitmapFactory.decodeStream(newURL
                            .openStream());
                    // decodeStream returns null when the downloaded data is not a decodable image,
                    // and the launcher icon is used in that case.
                    if (bitmap == null) {
                        defaultBitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_launcher);
                        msg.thumbData = SnsUtils
                                .getThumbData(defaultBitmap);
                    } else {
                        msg.thumbData = SnsUtils.getThumbData(bitmap);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = SnsUtils.buildTransaction("webpage");
                    req.message = msg;
                    req.scene = sence;
                    mIWXAPI.sendReq(req);
                } catch (Exception e) {
                    // Any failure here, such as a malformed URL or a network error, falls back to
                    // sending with the launcher icon from this worker thread.
                    useDefaultIcon(sence, url, title, description);
                }
            }
        }.start();
    }

    /**
     * Builds a web-page message from the given URL, title and description, with the launcher icon
     * as thumbnail, and sends it to the given scene. It is called directly for shares without an
     * image and as the fallback from shareWeixinWeb.
     */
    public void useDefaultIcon(int scene, String url, String title,
                               String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        msg.thumbData = SnsUtils.getThumbData(defaultBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = SnsUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        mIWXAPI.sendReq(req);
    }

    @Override
    public String getReferrerId() {
        // Identifies this page to the page tracker by the settings-page id from UrlProvider.
        return UrlProvider.getSettingsPage();
    }
}
