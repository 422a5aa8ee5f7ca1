/*
 * Runs an identity check inside a WebView and drives native face liveness around it. onCreate
 * validates the SDK license and the "token" extra, loads the identify page and starts location
 * tracking. The page signals steps by navigating to marker URLs that shouldOverrideUrlLoading
 * intercepts. The face marker stores name, card and phone, then permissions lead through
 * fetchApiInfo, the liveness screen, onActivityResult and startLivenessVerify. The verdict is
 * written to resultMap, reported with the last known location and passed back to the page through
 * faceVerification(). On sign-out or a final back press, resultMap is handed to the static
 * confirmListener and the activity finishes.
 */
package ldd.zhcm.banklibrary.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.linkface.liveness.util.LFLivenessSDKUtil;
import com.linkface.liveness.util.LFProtoBufUtil;
import com.linkface.liveness.util.LivenessUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import ldd.zhcm.banklibrary.R;
import ldd.zhcm.banklibrary.app.AppInfoUtil;
import ldd.zhcm.banklibrary.identityinterface.ConfirmListener;
import ldd.zhcm.banklibrary.identityinterface.RequestCallBack;
import ldd.zhcm.banklibrary.liveness.LivenessConfig;
import ldd.zhcm.banklibrary.liveness.LivenessVerifyTask;
import ldd.zhcm.banklibrary.permission.PermissionChecker;
import ldd.zhcm.banklibrary.task.ErrorReportTask;
import ldd.zhcm.banklibrary.task.FetchLinkFaceInfoTask;
import ldd.zhcm.banklibrary.task.ReportIdentifyTask;
import ldd.zhcm.banklibrary.task.SignOutTask;
import ldd.zhcm.banklibrary.utils.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the identify page and keeps the per-session state (user fields, score thresholds, result
 * map, location) that the WebView callbacks and async task callbacks share.
 */
public class IdentifyWebActivity extends Activity {
    WebView webView;

    /**
     * Static receiver of the final result map; it is called only when resultMap is non-empty, and
     * sign-out sets it back to null.
     */
    public static ConfirmListener confirmListener;

    /**
     * Static session token read from the "token" extra; it is sent to the API-info task and echoed
     * as the third argument of every faceVerification() call to the page.
     */
    public static String identifyToken = "";

    /**
     * Credentials parsed from the API-info response in fetchApiInfo; they are passed to the verify
     * task as its first two parameters.
     */
    private String apiId;
    private String apiSecret;
    /**
     * Filled from the JSON carried by the page's marker URLs; they start as "" so a missing key
     * leaves an empty value rather than null.
     */
    private String userName = "", cardNumber = "", bankName = "", phoneNumber = "";
    /**
     * Pass thresholds from the API-info response: a verify result passes only if its verify score
     * is at least verifyScore and its hack score is at most hackScore.
     */
    private double hackScore, verifyScore;

    //广告页面展示传递参数
    private String linkOrigin = "", adUrl = "";

    /**
     * Latest outcome, rebuilt by saveResult or saveResultWithLocation; it is a TreeMap, so the
     * listener sees the keys in sorted order.
     */
    private Map<String, Object> resultMap = new TreeMap<>();

    //记录当前是否认证完成
    private boolean identifyPassed = false;

    /**
     * Kept so a back press during the progress dialog, or onDestroy, can cancel the running
     * network task.
     */
    private AsyncTask infoTask;
    private AsyncTask verifyTask;
    private Dialog progressDialog;

    private String pendingMessage = "";

    /**
     * Most recent fix from the location provider; null means no fix, and reports then carry empty
     * longitude and latitude.
     */
    private Location lastLocation = null;

    private LocationManager locationManager;

    /**
     * Camera plus storage must all be granted before liveness starts; the request code below tells
     * this request apart from the location one in onRequestPermissionsResult.
     */
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult tell the camera,
     * location, settings and ads flows apart.
     */
    private int cameraRequestCode = 103;
    private int locationRequestCode = 104;
    private int settingsRequestCode = 102;
    private int webAdsRequestCode = 101;

    private static final String IDENTIFY_URL = "https://identify.example/H5";

    //位置更新监听
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // getLastKnownLocation needs a location permission, so without fine or coarse
            // permission the enabled event is ignored and lastLocation is left as is.
            if (ActivityCompat.checkSelfPermission(IdentifyWebActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(IdentifyWebActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Location location = locationManager.getLastKnownLocation(provider);
            updateLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    @JavascriptInterface
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuli_web_identify);

        webView = findViewById(R.id.web_identity);
        // A missing extra gives null, which the isEmpty check below treats the same as an empty
        // token.
        identifyToken = getIntent().getStringExtra("token");

        // The liveness SDK license is checked before anything else; an invalid license is reported
        // through the error task, shown to the user, and the activity is asked to finish.
        if (!LFLivenessSDKUtil.checkLicenseValid(this)) {
            new ErrorReportTask("授权无效 ").execute();
            Toast.makeText(this, "授权无效，请退出后重试", Toast.LENGTH_LONG).show();
            finish();
        }
        if (TextUtils.isEmpty(identifyToken)) {
            Toast.makeText(this, "请获取有效Toekn再验证", Toast.LENGTH_LONG).show();
            finish();
        }

        progressDialog = getProgressDialog();

        configureWebView();

        // Location is optional: if permission is missing it is requested, and updates start only
        // once onRequestPermissionsResult sees it granted.
        if (!PermissionChecker.getInstance().hasPermissions(this, locationPermissions)) {
            ActivityCompat.requestPermissions(this, locationPermissions, locationRequestCode);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Builds the "processing" dialog lazily once; it cannot be cancelled by touch or back, so only
     * onKeyDown and the task callbacks dismiss it.
     */
    private Dialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("正在处理,请稍后......")
                    .create();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    /**
     * Chooses the best enabled provider for coarse, low-power, cost-allowed criteria; if none is
     * enabled it returns early, no updates are registered and lastLocation stays null.
     */
    private void startLocationUpdates() {
        Context applicationContext = getApplicationContext();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        // Seeds lastLocation with the cached fix, so a report made before the first update can
        // still carry coordinates.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            updateLocation(location);
        }
        // Registers for updates at most every 3000 ms or after 1 metre of movement; onDestroy
        // removes this listener.
        locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
    }

    /**
     * Records the liveness outcome and sends an identify report that includes coordinates when a
     * fix exists.
     */
    private void saveResultWithLocation(boolean identifyPassed, String cardNumber, String name, String phoneNumber, String reason, String reportTag, String reportMsg, String hackScore, String verifyScore) {
        resultMap.clear();
        resultMap.put("identifyResult", identifyPassed);
        resultMap.put("identifyCode", cardNumber);
        resultMap.put("name", name);
        resultMap.put("phoneNumber", phoneNumber);
        resultMap.put("reason", reason);

        // Masks the card before reporting: a value of six characters or fewer is sent as is,
        // otherwise the last six characters plus HashUtil.hash of the whole number are sent. For
        // example, "12345678" becomes "345678" followed by its hash.
        String cardSixCode = (TextUtils.isEmpty(cardNumber) || cardNumber.length() <= 6) ? cardNumber : cardNumber.substring(cardNumber.length() - 6, cardNumber.length()) + HashUtil.hash(cardNumber);

        if (lastLocation == null) {
            reportToServer(name, cardSixCode, phoneNumber, reportTag, reportMsg, "", "", hackScore, verifyScore);
        } else {
            reportToServer(name, cardSixCode, phoneNumber, reportTag, reportMsg, "" + lastLocation.getLongitude(), "" + lastLocation.getLatitude(), hackScore, verifyScore);
        }
    }

    /**
     * Used for failures before liveness runs; it fills resultMap like saveResultWithLocation but
     * sends only an error report, with no identify report or location.
     */
    private void saveResult(boolean identifyPassed, String cardNumber, String name, String phoneNumber, String reason, String msg) {
        resultMap.clear();
        resultMap.put("identifyResult", identifyPassed);
        resultMap.put("identifyCode", cardNumber);
        resultMap.put("name", name);
        resultMap.put("phoneNumber", phoneNumber);
        resultMap.put("reason", reason);
        new ErrorReportTask(msg).execute();
    }

    /**
     * The gate before liveness: with every camera and storage permission already held it goes
     * straight to fetchApiInfo, otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermissions() {
        if (!PermissionChecker.getInstance().hasPermissions(this, cameraPermissions)) {
            ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
        } else {
            fetchApiInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request counts as granted only if every entry in grantResults is granted; one denial
        // makes the whole request fail.
        boolean granted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (requestCode == cameraRequestCode) {
            // A camera or storage denial offers to open this app's system settings page; nothing
            // resumes automatically when the user comes back, so the page has to trigger the face
            // step again.
            if (!granted) {
                new AlertDialog.Builder(IdentifyWebActivity.this)
                        .setTitle("申请权限")
                        .setMessage("由于您拒绝了相机和存储的权限，无法使用相机进行人脸识别，点击确定前往开启权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", AppInfoUtil.getAppPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, settingsRequestCode);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                fetchApiInfo();
            }
        } else if (requestCode == locationRequestCode) {
            if (granted) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Fetches the liveness API credentials and score thresholds for identifyToken; on success it
     * launches the liveness screen, whose result comes back in onActivityResult.
     */
    private void fetchApiInfo() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        infoTask = new FetchLinkFaceInfoTask(IdentifyWebActivity.identifyToken, new RequestCallBack() {
            @Override
            public void onSucess(Object info) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject infoObj = new JSONObject(info.toString());
                    // optString yields "" for a missing credential, while getString throws for a
                    // missing threshold, which lands in the catch below.
                    apiId = infoObj.optString("apiID");
                    apiSecret = infoObj.optString("apiSecret");
                    hackScore = Double.parseDouble(infoObj.getString("hackScore"));
                    verifyScore = Double.parseDouble(infoObj.getString("verifyScore"));
                    // The thresholds are set before this launch, so they are in place when
                    // startLivenessVerify compares scores.
                    LivenessConfig.startLiveness(IdentifyWebActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(IdentifyWebActivity.this, "多因子加签失败", Toast.LENGTH_LONG).show();
                    String msg = "LinkFaceAPIInfoAction| result=" + info + " error=" + e.toString();
                    // The page is not told of this failure; only resultMap and the error report
                    // record it.
                    saveResult(false, "", "", "", "多因子人脸识别加签数据格式有误", msg);
                }
            }

            @Override
            public void onFailure(String reason) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(IdentifyWebActivity.this, reason, Toast.LENGTH_LONG).show();
                String msg = "LinkFaceAPIInfoAction|  error=" + reason;
                saveResult(false, "", "", "", "多因子人脸识别获取加签数据失败", msg);
            }
        }).execute();
    }

    /**
     * Sets up the WebView for the identify page, exposes the JS bridge as "identifySDK", loads the
     * page and installs handlers for marker URLs and JS dialogs.
     */
    private void configureWebView() {
        // Clearing cache and history makes each session start with a fresh page and no back stack,
        // so onKeyDown's canGoBack reflects only this session.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The default encoding is GBK for pages that do not declare their own charset.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setNeedInitialFocus(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // 设置缓存的路径
        webSettings.setAppCachePath(getExternalCacheDir().getPath());
        //适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        // 禁止改变字体大小
        webSettings.setTextZoom(100);

        webView.setVerticalScrollBarEnabled(false);    //垂直不显示
        webView.addJavascriptInterface(new IdentifyJsBridge(this), "identifySDK");
        webView.loadUrl(IDENTIFY_URL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Face marker: the JSON after the first "@" supplies name, card and phone, then
                // requestCameraPermissions starts the liveness chain. The URL is always consumed,
                // so the WebView never navigates to it.
                if (url.contains("dataFace.html?StartSTfacename")) {
                    //调用人脸识别
                    String jsonStr = url.substring(url.indexOf("@"), url.length());
                    try {
                        jsonStr = jsonStr.replaceAll("@", "");
                        // UTF-8 is always supported on the platform, so this catch is not reached
                        // in practice.
                        jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("name")) {
                            userName = jsonObject.getString("name");
                        }
                        if (jsonObject.has("card")) {
                            cardNumber = jsonObject.getString("card");
                        }
                        if (jsonObject.has("phoneNumber")) {
                            phoneNumber = jsonObject.getString("phoneNumber");
                        }
                        // Reached only when the JSON parses; bad JSON is only logged and liveness
                        // is not started.
                        requestCameraPermissions();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (url.contains("dataBank.html?StartNJBAnk")) {
                    //调用银行绑卡

                    return true;
                } else if (url.contains("people.html?people")) {
                    //唤起广告界面
                    String jsonStr = url.substring(url.indexOf("@"), url.length());
                    try {
                        jsonStr = jsonStr.replaceAll("@", "");
                        jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("bank")) {
                            bankName = jsonObject.getString("bank");
                        }
                        if (jsonObject.has("path")) {
                            adUrl = jsonObject.getString("path");
                        }
                        if (jsonObject.has("type")) {
                            linkOrigin = jsonObject.getString("type");
                        }

                        Intent intent = new Intent(IdentifyWebActivity.this, WebForAdsActivity.class);
                        intent.putExtra("shuli_ad_url", adUrl);

                        // Same masking rule as saveResultWithLocation: six characters or fewer are
                        // sent as is, otherwise the last six characters plus the hash.
                        String cardSixCode = !TextUtils.isEmpty(cardNumber) && cardNumber.length() > 6 ? cardNumber.substring(cardNumber.length() - 6, cardNumber.length()) + HashUtil.hash(cardNumber) : cardNumber;

                        intent.putExtra("shuli_ad_identify_id", cardSixCode);
                        intent.putExtra("shuli_ad_user_name", userName);
                        intent.putExtra("shuli_ad_link_type", bankName);

                        intent.putExtra("shuli_ad_lng", lastLocation != null ? "" + lastLocation.getLongitude() : "");
                        intent.putExtra("shuli_ad_lat", lastLocation != null ? "" + lastLocation.getLatitude() : "");
                        intent.putExtra("shuli_ad_link_origin", linkOrigin);
                        intent.putExtra("shuli_ad_phone_number", phoneNumber);

                        startActivityForResult(intent, webAdsRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("signOut.html?signOut&Next")) {
                    new SignOutTask().execute();

                    if (confirmListener != null && !resultMap.isEmpty()) {
                        confirmListener.onIdentifyConfirmResult(resultMap);
                    }
                    if (webView != null) {
                        webView.destroy();
                    }
                    confirmListener = null;
                    resultMap.clear();
                    finish();

                    return true;
                }
                // Any other URL is loaded in this same WebView rather than handed to an external
                // browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Shows JS alert() as a native dialog; it cannot be cancelled, so result.confirm() is
            // always called and the page's script never stays blocked.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                Builder b = new Builder(IdentifyWebActivity.this);
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }


            // Maps JS confirm() to OK/Cancel buttons, so the page gets true from confirm and false
            // from cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                Builder b = new Builder(IdentifyWebActivity.this);
                b.setTitle("Confirm");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful liveness capture, the SDK's protobuf data is written to
        // files/liveness/proto_buf_file before verification starts; a cancelled capture does
        // nothing and the page gets no callback.
        if (requestCode == LivenessConfig.requestCode) {
            if (resultCode == RESULT_OK) {
                LivenessUtils.saveFile(LFProtoBufUtil.getProtoBuf(), getFilesDir().getAbsolutePath()
                                + File.separator + "liveness" + File.separator,
                        "proto_buf_file");
                startLivenessVerify();
            }
        } else if (requestCode == webAdsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                webView.reload();
            }
        }
    }

    /**
     * Sends the credentials, name and card to the verify task and turns its reply into a verdict,
     * a report and a faceVerification('YES' or 'NO', 'FACE', token) call to the page.
     */
    private void startLivenessVerify() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        verifyTask = new LivenessVerifyTask(new RequestCallBack() {
            @Override
            public void onSucess(Object info) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The reply nests JSON: the outer object's "message" string is parsed again to
                    // get status, scores, reason and request_id.
                    JSONObject result = new JSONObject(info.toString());

                    String msg = result.getString("message");
                    JSONObject jsonObject = new JSONObject(msg);

                    String status = jsonObject.optString("status");
                    if (status == null) {
                        status = "";
                    }
                    identifyPassed = false;


                    String logStr = "";
                    // These locals shadow the threshold fields, which is why the comparison below
                    // uses IdentifyWebActivity.this for the thresholds.
                    double hackScore = 0;
                    double verifyScore = 0;

                    String reportLabel = "";

                    boolean dbPassed = false;
                    if (TextUtils.equals("OK", status)) {
                        verifyScore = jsonObject.getDouble("verify_score");
                        hackScore = jsonObject.getDouble("hack_score");
                        // Example: thresholds verify 0.7 and hack 0.9 with a reply of verify_score
                        // 0.85 and hack_score 0.3 pass; a verify_score of 0.6 or a hack_score of
                        // 0.95 fails.
                        if (verifyScore >= IdentifyWebActivity.this.verifyScore
                                && hackScore <= IdentifyWebActivity.this.hackScore) {
                            dbPassed = true;
                        }

                        if (dbPassed) {
                            identifyPassed = true;
                        } else {
                            reportLabel = "验证失败,与公安部门对比可信度低";
                        }

                    } else {

                        // Known error statuses map to labels 0 to 5, and any other status keeps -1
                        // and gets the generic server-error label. PHOTO_SERVICE_ERROR sets 0 and
                        // falls into default, which only breaks.
                        int label = -1;
                        switch (status) {
                            case "NO_FACE_DETECTED":
                                label = 1;
                                break;
                            case "RATE_LIMIT_EXCEEDED":
                                label = 2;
                                break;
                            case "UNAUTHORIZED":
                                label = 3;
                                break;
                            case "OUT_OF_QUOTA":
                                label = 4;
                                break;
                            case "INVALID_ARGUMENT":
                                label = 5;
                                break;
                            case "PHOTO_SERVICE_ERROR":
                                label = 0;
                            default:
                                break;
                        }

                        switch (label) {
                            case 0:
                                reportLabel = "公安数据源服务出错,身份信息输入错误";
                                break;
                            case 1:
                                reportLabel = "认证失败,未检测出人脸";
                                break;
                            case 2:
                                reportLabel = "link faces 调用频率超出限额";
                                break;
                            case 3:
                                reportLabel = "link faces 账号或密钥错误";
                                break;
                            case 4:
                                reportLabel = "link face 调用次数超出限额";
                                break;
                            case 5:
                                reportLabel = "请求参数错误 请查看参数";
                                break;
                            default:
                                reportLabel = "服务器内部错误";
                                break;
                        }
                    }

                    if (identifyPassed) {
                        saveResultWithLocation(identifyPassed, cardNumber, userName, phoneNumber, reportLabel, "LinkFaceAuthSuccess", reportLabel, "" + hackScore, "" + verifyScore);
                        webView.loadUrl("javascript:faceVerification('YES','FACE','" + IdentifyWebActivity.identifyToken + "')");
                    } else {
                        String reason = "";
                        String requestId = "";
                        if (jsonObject.has("reason")) {
                            reason = jsonObject.optString("reason");
                        }
                        if (jsonObject.has("request_id")) {
                            requestId = jsonObject.getString("request_id");
                        }
                        // The failure log joins the label, the outer "code" (empty if absent), the
                        // status, reason and request_id so the report carries the service's own
                        // diagnostics.
                        logStr = reportLabel + "|  code=" + (result.has("code") ? result.getInt("code") + "" : "") + "  status=" + status + "  reason=" + reason + "  request_id=" + requestId;
                        saveResultWithLocation(identifyPassed, cardNumber, userName, phoneNumber, reportLabel, "LinkFaceAuthFail", logStr, "" + hackScore, "" + verifyScore);
                        webView.loadUrl("javascript:faceVerification('NO','FACE','" + IdentifyWebActivity.identifyToken + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "LFLivenessIDVerification：|  result=" + info + " error=" + e.toString();
                    saveResultWithLocation(false, cardNumber, userName, "", "返回数据格式有误", "LinkFaceAuthFail", msg, "", "");
                    webView.loadUrl("javascript:faceVerification('NO','FACE','" + IdentifyWebActivity.identifyToken + "')");
                }
            }

            @Override
            public void onFailure(String reason) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A transport failure is also reported and sent to the page as 'NO'; the scores
                // are empty because no reply was parsed.
                saveResultWithLocation(false, cardNumber, userName, phoneNumber, reason, "LinkFaceAuthFail", "其他：" + reason, "", "");
                webView.loadUrl("javascript:faceVerification('NO','FACE','" + IdentifyWebActivity.identifyToken + "')");
            }
        }).execute(apiId, apiSecret, userName, cardNumber);
    }

    /**
     * Sends the identify report in the background; both callbacks are empty, so a failed report
     * does not change the UI or the result.
     */
    private void reportToServer(String idNumber, String faceId, String phoneNumber, String authOrigin, String mobileOperator, String lng, String lat, String faceAuthScore, String faceComparisonScore) {
        new ReportIdentifyTask(idNumber, faceId, phoneNumber,
                authOrigin, mobileOperator, lng, lat, faceAuthScore, faceComparisonScore, new RequestCallBack() {
            @Override
            public void onSucess(Object info) {
            }

            @Override
            public void onFailure(String reason) {
            }
        }).execute();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (infoTask != null && !infoTask.isCancelled()) {
                    infoTask.cancel(true);
                }
                if (verifyTask != null && !verifyTask.isCancelled()) {
                    verifyTask.cancel(true);
                }
                progressDialog.dismiss();
                return true;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                new SignOutTask().execute();

                if (confirmListener != null && !resultMap.isEmpty()) {
                    confirmListener.onIdentifyConfirmResult(resultMap);
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only when the scheme and host match IDENTIFY_URL, ignoring case and path. A page on the
     * same host under another path passes; http against https, or another host, fails.
     */
    private boolean isIdentifyPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(IDENTIFY_URL);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * A null location clears lastLocation, so a provider that has no cached fix makes later
     * reports send empty coordinates.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            this.lastLocation = location;
        } else {
            this.lastLocation = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyTask != null && !verifyTask.isCancelled()) {
            verifyTask.cancel(true);
        }
        if (infoTask != null && !infoTask.isCancelled()) {
            infoTask.cancel(true);
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (webView != null) {
            webView.destroy();
        }

    }

    /**
     * Object exposed to page scripts as "identifySDK"; its methods run on a WebView background
     * thread, so it posts its work to the UI thread.
     */
    public class IdentifyJsBridge {
        IdentifyWebActivity activity;

        public IdentifyJsBridge(IdentifyWebActivity activity) {
            this.activity = activity;
        }

        /**
         * 页面请求时, 将已设置的用户卡号回传给页面
         *
         * @param bankCardNum 页面传入的参数, 未使用
         */
        @JavascriptInterface
        public void getUserCardNumber(String bankCardNum) {
            // WebView calls must happen on the UI thread; the host check inside makes the card
            // number go only to a page whose scheme and host match the identify URL.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null || !isIdentifyPage(webView.getUrl())) {
                        return;
                    }
                    if (!TextUtils.isEmpty(userCardNumber)) {
                        // The number is placed inside single quotes in a javascript: URL and
                        // passed to the page's initData function; an empty number sends nothing.
                        webView.loadUrl("javascript:initData('" + userCardNumber + "')");
                    }
                }
            });

        }
    }

    /***
     * jsBridge 暴露的数据
     */
    public static String userCardNumber = "";

}
