/*
 * Shared entry point for push registration and message hand-over. init must run first: it stores
 * the context once, builds the SDGPushInfo that the other methods read, and registers the cloud
 * push channel and two further channel registrars. When cloud registration succeeds, the user's
 * phone number is bound as the account. asyncStart binds a remote push service, and on connection
 * the phone, roles, icon, voices and package name are copied into it over the AIDL interface.
 * Token changes start a background upload, incoming messages are re-broadcast to the app's
 * package, and registered listeners receive bundles through notify.
 */
package com.raldavik.push.original;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.raldavik.push.bean.SDGPushMessage;
import com.raldavik.push.original.data.SDGPushInfo;
import com.raldavik.push.original.net.SDGPushUploadOperation;
import com.raldavik.push.original.tool.PushLogger;
import com.raldavik.push.original.tool.PushUtils;
import com.redcat.garsabex.push.SDGPushAidlInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDGPushManager {

    // 通知推送消息回调
    public static interface NotifyPushListenner {
        /**
         * Called from notify with the same Bundle for each registered listener, on the caller's
         * thread.
         */
        public void call(Bundle bodyBundle);
    }

    private static final String TAG = "SDGPushManager";

    /**
     * Type codes for onRecvivedClientId that pick which token in pushInfo is updated; any other
     * value updates nothing.
     */
    public static final int SDGXMPUSH = 0x00000001;

    public static final int SDGGTPUSH = 0x00000002;

    private static final int MAX_THREAD_POOL = 6;

    /**
     * Uploads are queued on a fixed pool of six threads, so the caller of uploadStart doesn't wait
     * for them.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(MAX_THREAD_POOL);

    /**
     * Set on the first init; the null check on context inside the lock is what guards the one-time
     * setup.
     */
    private Boolean isInited = false;

    private Context context;

    private SDGPushInfo pushInfo;

    /**
     * Null until the remote service connects and again after it disconnects, so users must check
     * it first.
     */
    private SDGPushAidlInterface rpc;

    /**
     * Used for asyncStart's bind; on connection it copies the current pushInfo values into the
     * service, and later changes reach it only for the phone number, through
     * updateUserPhoneNumber.
     */
    private ServiceConnection mSecondaryConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PushLogger.d("onServiceConnected");
            rpc = SDGPushAidlInterface.Stub.asInterface(service);
            try {
                // A RemoteException on any call skips the calls after it.
                rpc.updateUserPhoneNumber(pushInfo.getUserPhoneNumber());
                rpc.setRoles(pushInfo.getRole());
                rpc.setIcon(pushInfo.getIconId());
                rpc.setVoices(pushInfo.getVoiceJSON());
                rpc.setPackageName(pushInfo.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            PushLogger.d("onServiceDisConnected");
            rpc = null;
        }
    };

    private List<NotifyPushListenner> mNotifyPushListennerList = new ArrayList<>();

    private boolean showNotification = true;
    private boolean keepPull = true;

    private SDGPushManager() {

    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that happen once.
     */
    private static class SingletonHandler {
        static final SDGPushManager instance = new SDGPushManager();
    }

    public static SDGPushManager getInstance() {
        return SingletonHandler.instance;
    }

    public SDGPushInfo getPushInfo() {
        return pushInfo;
    }

    // 注册观察者
    synchronized public void registerObserver(NotifyPushListenner listenner) {
        // Null and already registered listeners are ignored, with contains comparing by equals, so
        // each listener is called once per notify.
        if (null != listenner && !mNotifyPushListennerList.contains(listenner)) {
            mNotifyPushListennerList.add(listenner);
        }
    }

    // 取消注册观察者
    synchronized public void unRegisterObserver(NotifyPushListenner listenner) {
        if (null != listenner) {
            mNotifyPushListennerList.remove(listenner);
        }
    }

    public void notify(Bundle bodyBundle) {
        // Listeners are called in registration order.
        for (int i = 0; i < mNotifyPushListennerList.size(); ++i) {
            mNotifyPushListennerList.get(i).call(bodyBundle);
        }
    }

    private void updateCloudAccount() {
        String phoneNumber = pushInfo.getUserPhoneNumber();
        // An empty number or "----" counts as no user, so no account is bound.
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("----")) {
            PushLogger.d("bind telephone " + phoneNumber);
            PushServiceFactory.getCloudPushService().bindAccount(phoneNumber, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    PushLogger.d("bind telephone success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    PushLogger.d("bind telephone failed " + errorCode + " s1 :" + errorMessage);
                }
            });
        }
    }

    /**
     * Repeated calls return the same instance without setting it up again; only the first context
     * is kept.
     */
    public SDGPushManager init(Context context) {
        if (!isInited) {
            synchronized (this) {
                // Checking context inside the lock stops two threads that both saw isInited false
                // from both setting up.
                if (null == this.context) {
                    isInited = true;
                    this.context = context;
                    pushInfo = new SDGPushInfo(this.context, 0);

                    // pushInfo exists before registration starts, because the success callback
                    // reads it through updateCloudAccount.
                    initCloudChannel(context);
                }
            }
        }
        return this;
    }

    private void initCloudChannel(Context context) {
        // The factory is set up before getCloudPushService is used.
        PushServiceFactory.init(context);

        PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                PushLogger.d("init cloudchannel success");
                updateCloudAccount();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                PushLogger.d("init cloudchannel failed -- errorcode:" + errorCode
                        + " -- errorMessage:" + errorMessage);
            }
        });

        // 注册小米推送
        MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // 注册华为推送
        HuaWeiRegister.register(context);
    }

    /**
     * Needs init first, since it reads pushInfo and context. The intent carries role,
     * showNotification and keepPull, so setShowNotification and setKeepPull count only if called
     * before this; binding through the application context keeps the connection out of any
     * activity's lifecycle.
     */
    public void asyncStart() {
        Intent intent = new Intent("com.redcat.garsabex.push");
        intent.setPackage(PushUtils.getHostPackageName());
        intent.putExtra("role", pushInfo.getRole());
        intent.putExtra("showNotification", showNotification);
        intent.putExtra("keepPull", keepPull);
        context.getApplicationContext().bindService(intent, mSecondaryConnection,
                android.content.Context.BIND_AUTO_CREATE);
        // save voice raw
        pushInfo.saveVoiceJSON();
    }

    public void onRecvivedClientId(Context context, int type, String clientId) {
        // Calling init here lets a token arrive before the app's own init; it does nothing if
        // setup already ran.
        init(context);

        Boolean needUpdate = false;
        switch (type) {
            case SDGXMPUSH:
                needUpdate = pushInfo.updateXMToken(clientId);
                break;
            case SDGGTPUSH:
                needUpdate = pushInfo.updateGTToken(clientId);
                break;
        }
        // Only a true result from the token update starts an upload; an unknown type leaves
        // needUpdate false.
        if (needUpdate) {
            PushLogger.d("submit 1 : thread:" + Thread.currentThread() + " processId:"
                    + android.os.Process.myPid());
            uploadStart();
        }
    }

    public void onRecvivedMessage(Context context, SDGPushMessage message) {
        PushLogger.d("onRecvivedMessage : " + message.getOriginData());
        init(context);

        // forward the raw message data by broadcast
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("data", message.getOriginData());
        intent.putExtras(bundle);
        intent.setAction("com.redcat.garsabex.push.e807f1fcf82d132f9bb018ca6738a19f");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void uploadStart() {
        // There is no upload without a user number or without at least one token; an XM token with
        // an empty GT token still uploads.
        if (pushInfo.getUserPhoneNumber().equals("----")) {
            return;
        }

        if (pushInfo.getGTToken().equals("") && pushInfo.getXMToken().equals("")) {
            return;
        }

        SDGPushUploadOperation operation = new SDGPushUploadOperation();
        // submit returns at once, and the upload runs on a pool thread.
        pool.submit(operation);
    }

    /**
     * Only stores the number in pushInfo, unlike updateUserPhoneNumber, which also binds the
     * account and tells the connected service; pushInfo is null until init.
     */
    public SDGPushManager setUserPhoneNumber(String phoneNumber) {
        pushInfo.setUserPhoneNumber(phoneNumber);
        return this;
    }

    public void updateUserPhoneNumber(String phoneNumber) {
        // An empty number unbinds the account but leaves the number stored in pushInfo and in the
        // remote service unchanged.
        if (TextUtils.isEmpty(phoneNumber)) {
            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    PushLogger.d("unbind Success " + response);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    PushLogger.d("unbind failed " + errorCode + " reason " + errorMessage);
                }
            });
        } else {
            pushInfo.updateUserPhoneNumber(phoneNumber);

            updateCloudAccount();

            try {
                // If the service isn't connected yet, the number still reaches it on connection,
                // since onServiceConnected reads it from pushInfo.
                if (null != rpc) {
                    rpc.updateUserPhoneNumber(phoneNumber);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Like the other setters, this writes into pushInfo, so init must have run; it returns this
     * for chaining.
     */
    public SDGPushManager setDeviceId(String deviceId) {
        pushInfo.setDeviceId(deviceId);
        return this;
    }

    public SDGPushManager setAppVersion(String version) {
        pushInfo.setAppVersion(version);
        return this;
    }

    public SDGPushManager setUserRoles(int roles) {
        pushInfo.setUserRoles(roles);
        return this;
    }

    public SDGPushManager addVoice(String voiceLabel, int voiceResId) {
        pushInfo.addVoice(voiceLabel, voiceResId);
        return this;
    }

    public SDGPushManager setIcon(int iconId) {
        pushInfo.setIconId(iconId);
        return this;
    }

    public SDGPushManager setPackageName(String packageName) {
        pushInfo.setPackageName(packageName);
        return this;
    }

    public SDGPushManager setShowNotification(boolean show) {
        // Read only by asyncStart, so a change applies to the next bind.
        showNotification = show;
        return this;
    }

    public SDGPushManager setKeepPull(boolean pull) {
        keepPull = pull;
        return this;
    }
}
