/*
 * Static helpers that turn a URL, referrer or scan result into navigation. A known referrer maps
 * to a native screen, a URL starting with the configured shop or category address opens its native
 * activity, and any other URL opens in WindVaneActivity under the full URL from UrlProvider. Some
 * paths first read the login flag from PreferenceProvider and send the user to the captcha login
 * URI through Router instead. Several branches also fire named actions through SActionManager
 * ("set_home_page", "login_callback") so other screens can react. The class keeps no state between
 * calls.
 */
package com.raldavik.sjlh.app.main.toolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavik.appupdate.UpdateManager;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.IInterception;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.activity.CategoryActivity;
import com.raldavik.sjlh.app.main.activity.FocusShowV2Activity;
import com.raldavik.sjlh.app.main.activity.MapActivity;
import com.raldavik.sjlh.app.main.activity.ShopActivity;
import com.raldavik.sjlh.app.main.activity.WindVaneActivity;
import com.raldavik.sjlh.app.main.activity.Workspace;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureImpl;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.UrlUtils;

public class NewPageGenerator {
	/**
	 * 启动一个新的WebView页面， 如果url是原生页面的referrer， 则跳转到相应的原生页面上
	 * 
	 * @param context
	 * @param url
	 *            跳转到指定url页面
	 * @param successMsg
	 *            登录成功回调函数
	 * @param data
	 */
	public static void startNativePageByWebView(Context context, String url,
			String successMsg, String data, String scancode) {
		// Each branch compares url with one referrer from UrlProvider. Branches that only fill in
		// the intent fall through to the startActivity at the end, while the login, password,
		// update and unmatched branches return early.
		Intent intent = new Intent();
		if (TextUtils.equals(url, UrlProvider.getMainPageReferrer())) {
			intent.setClass(context, Workspace.class);
			// workspaceIndex picks the Workspace tab. It is 0 here and for the global and one-hour
			// referrers, 2 for the order referrer and 3 for the personal center.
			intent.putExtra("workspaceIndex", 0);
		} else if (TextUtils.equals(url, UrlProvider.getOrderReferrer2())) {
			intent.setClass(context, Workspace.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("workspaceIndex", 2);
		} else if (TextUtils.equals(url,
				UrlProvider.getCategoryWebViewUrl())) {
			intent.setClass(context, CategoryActivity.class);
		} else if (TextUtils.equals(url,
				UrlProvider.getPersonalCenterReferrer())) {
			intent.setClass(context, Workspace.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("workspaceIndex", 3);
		} else if (TextUtils.equals(url, UrlProvider.getGlobalPageReferrer())) {
			intent.setClass(context, Workspace.class);
			intent.putExtra("workspaceIndex", 0);
			// 发一个事件,等不同的页面做处理
			SActionManager sActionManager = SActionManager.getInstance();
			SActionMessage msg = new SActionMessage();
			// arg1 tells set_home_page listeners which home variant to show: 1 for the global page
			// and 0 for the one-hour page. The action fires before Workspace is started.
			msg.arg1 = 1;
			sActionManager.triggerAction("set_home_page", msg);
		} else if (TextUtils.equals(url, UrlProvider.getOneHourPageReferrer())) {
			intent.setClass(context, Workspace.class);
			intent.putExtra("workspaceIndex", 0);

			// 发一个事件,等不同的页面做处理
			SActionManager sActionManager = SActionManager.getInstance();
			SActionMessage msg = new SActionMessage();
			msg.arg1 = 0;
			sActionManager.triggerAction("set_home_page", msg);

		} else if (TextUtils.equals(url, UrlProvider.getNativeMapReferrer())) {
			intent.setClass(context, MapActivity.class);
		} else if (TextUtils.equals(url, UrlProvider.getLoginReferrer())) {
			// 跳转到登录页面
			Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
			SActionManager sActionManager = SActionManager.getInstance();
			SActionMessage msg = new SActionMessage();
			// successMsg rides in the message, so listeners of login_callback receive it. The
			// login route is opened before the action is triggered.
			msg.msg = successMsg;
			sActionManager.triggerAction("login_callback", msg);
			return;
		} else if (TextUtils.equals(url, UrlProvider.getResetPwdReferrer())) {
			// 跳转到密码修改页面
			String mobile = PreferenceProvider.instance(context).getMobile();
			// The stored mobile number goes into the query as given, without encoding.
			Router.openUri(UrlProvider.UIR_LOGIN_PWD_MODIFY + "?mobile="
					+ mobile, context);
			SActionManager sActionManager = SActionManager.getInstance();
			SActionMessage msg = new SActionMessage();
			msg.msg = successMsg;
			sActionManager.triggerAction("login_callback", msg);
			return;
		} else if (TextUtils.equals(url,
				UrlProvider.getVersionUpdateDialogReferrer())) {
			// The cast means context must be an Activity on this path; any other Context throws
			// ClassCastException.
			UpdateManager mUpdater = new UpdateManager(
					(Activity) context);
			mUpdater.checkAgain();
			return;
		} else {
			// A URL matching none of the referrers is ignored and nothing starts.
			return;
		}
		context.startActivity(intent);
	}

	public static void startNewPage(Context context, String url, String refer) {
		// An empty or null URL starts nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		// Shop and category URLs are opened natively by interceptConfigUrl, and nothing more is
		// done here.
		if (interceptConfigUrl(context, url, refer)) {
			return;
		}

		String entryUrl = UrlProvider.getFullUrl(url);
		Intent intent = new Intent();
		intent.setClass(context, WindVaneActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
		// start the page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("entry_url", entryUrl);
		intent.putExtra("referrer", refer);
		context.startActivity(intent);
	}

	/**
	 * This overload adds no referrer extra and skips the shop and category interception, so every
	 * non-empty URL opens in WindVaneActivity.
	 */
	public static void startNewPage(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		String entryUrl = UrlProvider.getFullUrl(url);
		Intent intent = new Intent();
		intent.setClass(context, WindVaneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("entry_url", entryUrl);
		context.startActivity(intent);
	}

	/**
	 * Returns true after starting ShopActivity or CategoryActivity when url begins with the
	 * configured shop_detail or newCategory URL. A false result tells startNewPage to open a web
	 * page instead.
	 */
	private static boolean interceptConfigUrl(Context context, String url,
			String referer) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// 判断是否是商家详情
		String configUrl = UrlProvider.getConfigUrl(context, "shop_detail");
		if (!TextUtils.isEmpty(configUrl)) {
			int index = configUrl.indexOf("?");
			if (index > 0) {
				// When the configured shop URL carries page=new-app-page, only the part before '?'
				// is kept as the prefix, so any query on url still matches. For example, the
				// config "x/shop?page=new-app-page" matches "x/shop?id=5".
				if (configUrl.contains("page=new-app-page")) {
					configUrl = configUrl.substring(0, index);
				}
			}

			if (!TextUtils.isEmpty(configUrl) && url.startsWith(configUrl)) {
				Intent intent = new Intent();
				intent.setClass(context, ShopActivity.class);
				intent.putExtra("shop_url", url);
				context.startActivity(intent);

				String param = url.substring(index + 1);
				String[] params = param.split("&");
				for (String string : params) {
					if (string.startsWith("spm=")) {
						String spm = string
								.substring(string.indexOf("=") + 1);
					}
				}
				return true;
			}
		}

		// 判断是否是分类页面
		String categoryUrl = UrlProvider.getConfigUrl(context, "newCategory");
		// The category check uses the configured URL unchanged, query included, as the prefix.
		if (!TextUtils.isEmpty(categoryUrl) && url.startsWith(categoryUrl)) {
			int index = categoryUrl.indexOf("?");

			Intent intent = new Intent();
			intent.setClass(context, CategoryActivity.class);
			intent.putExtra("category_url", url);
			context.startActivity(intent);

			String param = url.substring(index + 1);
			String[] params = param.split("&");
			for (String string : params) {
				if (string.startsWith("spm=")) {
					String spm = string
							.substring(string.indexOf("=") + 1);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Unlike the other overloads, this one neither checks url for emptiness nor runs interception.
	 * request_code is only carried as an extra, because startActivity delivers no result.
	 */
	public static void startNewPage(Context context, String url, String refer,
			int requestCode) {
		String entryUrl = UrlProvider.getFullUrl(url);
		Intent intent = new Intent();
		intent.setClass(context, WindVaneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("entry_url", entryUrl);
		intent.putExtra("referrer", refer);
		context.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void startNewPageForResult(Activity activity, String url,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, WindVaneActivity.class);
		intent.putExtra("entry_url",
				UrlProvider.getFullUrl(url));
		intent.putExtra("request_code", requestCode);
		intent.putExtra("referrer",
				UrlProvider.getMainPageReferrer());
		// On API 16 and above the three-argument startActivityForResult is used with null options.
		// Older versions fall back to a plain start, so no result comes back there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			activity.startActivityForResult(intent, requestCode, null);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void startSystemLocation(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and later open the app-details settings screen for this package. API 8 and below
		// target the InstalledAppDetails component and pass the package name as an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package",
					BuildConfigUtils.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					BuildConfigUtils.getPackageName());
		}
		context.startActivity(intent);
	}

	public static void startAdvertisementPage(final Context context,
			final String contentUrl, String bannerPic) {
        // The image is requested at 80% of the screen width, truncated to an int: on a 720 px wide
        // screen that is 576 px.
        final String imageUrl = UrlProvider.getImageUrl(context, bannerPic,
                (int) (DisplayUtils.getScreenWidthPixels(context) * 0.8));
        // The ad page opens only after this image loads. A failed or cancelled load leaves the
        // listener callbacks empty, so nothing is shown.
        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap is handled like a failure, and no page is started.
                if (loadedImage != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, FocusShowV2Activity.class);
                    intent.putExtra("adv_content", contentUrl);
                    intent.putExtra("adv_image", imageUrl);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
	}

	public static void startMarsPage(Context context) {
		// Logged-in users open the BoxmarsURL config page. Everyone else is routed to captcha
		// login, and this method does not open the page afterwards.
		if (PreferenceProvider.instance(context).getIsLogin()) {
			NewPageGenerator.startNewPage(context,
					UrlProvider.getConfigUrl(context, "BoxmarsURL"));
		} else {
			Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
		}
	}
	
	public static void startDFirePage(Context context) {
		// Same login gate as startMarsPage, but the target URL comes from SignatureImpl.
		if (PreferenceProvider.instance(context).getIsLogin()) {
			NewPageGenerator.startNewPage(context, SignatureImpl.getdFireEnterUrl(context));
		} else {
			Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
		}
	}

	// 启动播放视频的页面
	public static void startVideoPlayActivity(Activity activity, String entryUrl) {
		// The entry URL is percent-encoded so that its own '?' and '&' do not split the outer
		// query.
		String screenUrl = Uri.encode(entryUrl);
		Router.openUri(UrlProvider.UIR_MEDIA_PLAY_VIDEO + "?entry_url=" + screenUrl, activity);
	}

	public static void startScanActivity(Activity activity, String scanMessageAction) {
		// scanMessageAction is inserted without encoding, and scanType is always Qr.
		String url = UrlProvider.UIR_SCAN + "?scanMessageAction=" + scanMessageAction + "&scanType=Qr";
		Router.openUri(url, activity);
	}

	public static void startScanActivity(Activity activity, String jumpUrl, String scanParam, String scanType) {
		// Only jumpUrl is encoded; scanParam and scanType are inserted as given.
		String scancode = Uri.encode(jumpUrl);
		Router.openUri(UrlProvider.UIR_SCAN + "?jumpUrl=" + scancode
						+ "&scanParam=" + scanParam + "&scanType=" + scanType, activity);
	}

	public static void handleScanResult(Context context, String scanResult){

		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(scanResult)) {
			Toast.makeText(context, "扫描结果为空", Toast.LENGTH_LONG).show();
			return;
		}

		IInterception interception = ModuleManager.getModule(IInterception.class);
		// A scan result opens as a web page only when an IInterception module is registered, that
		// module allows the URL, and UrlUtils sees it as a URL. Anything else, including the case
		// with no module, goes to the tips page with the raw text encoded into the query.
		boolean allowLoadingPlugin = (interception != null) && interception.allowAccessUrl(scanResult);

		if (allowLoadingPlugin && UrlUtils.isUrl(scanResult)) {
			startNewPage(context, scanResult);
		}else {
			Router.openUri(UrlProvider.URI_TIPS + "?scanResult=" + Uri.encode(scanResult), context);
		}

	}
}
