/*
 * In-process publish/subscribe: watchers register action names, and triggerAction queues records
 * under the mReceivers lock, then posts a single message to a Handler on the main looper. The
 * handler drains the queue and calls onTrigger on the main thread, skipping watchers unregistered
 * after the trigger. init must be called before triggerAction, since the handler is created there.
 */
package com.raldavik.glue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
* 消息订阅发布管理，用于各模块间的注册和触发事件结构
* 说明：
* 1.当前为单例，事件接收写法如下：先new一个receiver，然后，SActionManager.getInstance().registerActionWatch方法；posttrigger同理
* 事件接收 onDestroy时请务必记得，unregisterActionWatch(this),注销掉此广播，不要造成内存泄露等问题
* */
public class SActionManager {

    static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    /**
     * Maps each watcher to its subscribed actions; it is also the lock that guards
     * mPendingBroadcasts.
     */
    private Map<SActionWatcher, List<String>> mReceivers = new HashMap<>();

    /**
     * Shared instance handed to watchers when a trigger supplies no message.
     */
    private SActionMessage emptyMessage = new SActionMessage();
    private final ArrayList<SActionRecord> mPendingBroadcasts = new ArrayList<>();

    public static SActionManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first loads it, and class
     * initialisation makes that thread-safe.
     */
    private static class Instance {
        private static SActionManager instance = new SActionManager();
    }

    private SActionManager() {

    }

    private Context mContext;
    private Handler mHandler;
    private boolean init = false;

    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCASTS:
                        executePendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        init = true;
    }


    private void executePendingBroadcasts() {
        // Repeats until the queue is empty, so triggers fired by watchers during dispatch are
        // delivered in the same run; the queue is copied and cleared under the lock and dispatched
        // outside it.
        while (true) {
            final SActionRecord[] brs;
            synchronized (mReceivers) {
                final int N = mPendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                brs = new SActionRecord[N];
                mPendingBroadcasts.toArray(brs);
                mPendingBroadcasts.clear();
            }
            for (int i = 0; i < brs.length; i++) {
                SActionRecord br = brs[i];
                final int nbr = br.mWatchers.size();
                for (int j = 0; j < nbr; j++) {
                    SActionWatcher receiver = br.mWatchers.get(j);
                    // A watcher unregistered between trigger and dispatch is not called.
                    if (mReceivers.keySet().contains(receiver)) {
                        receiver.onTrigger(br.action, br.msg);
                    }
                }
            }
        }
    }


    /*
    * 注册action广播
    * */
    public void registerActionWatch(SActionWatcher watcher, String action) {
        if (watcher == null || TextUtils.isEmpty(action)) {
            return;
        }

        synchronized (mReceivers) {
            // The first action creates the list; an action already registered is not added twice.
            if (mReceivers.get(watcher) == null) {
                List<String> actions = new ArrayList<>(1);
                actions.add(action);
                mReceivers.put(watcher, actions);
            } else {
                if (!mReceivers.get(watcher).contains(action)) {
                    mReceivers.get(watcher).add(action);
                }
            }
        }

    }

    /*
    * 反注册action广播
    * */
    public void unregisterActionWatch(SActionWatcher watcher) {
        synchronized (mReceivers) {
            // Removes the watcher together with all of its actions.
            mReceivers.remove(watcher);
        }
    }

    /*
    * 派发trigger广播
    * */
    public void triggerAction(String action, SActionMessage msg) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        synchronized (mReceivers) {
            // A record is queued for every registered watcher, and one not subscribed to the
            // action gets an empty watcher list that dispatch passes over. Example: three watchers
            // with one subscribed give three records and a single onTrigger call.
            Iterator<SActionWatcher> iterator = mReceivers.keySet().iterator();
            while (iterator.hasNext()) {
                SActionWatcher watcher = iterator.next();
                if (mReceivers.get(watcher) == null) {
                    continue;
                }
                List<String> lAction = mReceivers.get(watcher);

                List<SActionWatcher> lWatcher = new ArrayList<SActionWatcher>();
                for (int i = 0; i < lAction.size(); i++) {
                    if (action.equals(lAction.get(i))) {
                        lWatcher.add(watcher);
                    }
                }

                SActionRecord bm = new SActionRecord();
                bm.mWatchers = lWatcher;
                bm.action = action;
                bm.msg = msg != null ? msg : emptyMessage;

                mPendingBroadcasts.add(bm);

                // Only one drain message is kept pending, and it delivers every record queued
                // before it runs.
                if (!mHandler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                    mHandler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                }
            }
        }
    }


    private static class SActionRecord {
        String action;
        SActionMessage msg;
        List<SActionWatcher> mWatchers;
    }

    //消息订阅接口
    public interface SActionWatcher {
        void onTrigger(String action, SActionMessage msg);
    }


}
