/*
 * Traces view clicks automatically: on an activity's first resume it adds a global-layout listener
 * that walks the visible view tree and wraps every existing click listener, which it finds by
 * reflection, in a wrapper that reports the click after forwarding it. Each click is named by a
 * path made of the page referrer id without its query, the class names of the view's ancestors,
 * the view's class and resource name, and an optional area value. The MD5 of that path is the
 * trace key, and mCachedSpmContent maps the key to the collected parameters. In edit mode a
 * FloatLayout overlay highlights the clicked view, and a long click opens EditSpmActivity with
 * that node.
 */
package com.raldavik.statistics.autotrace;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.IAutoTrace;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.autotrace.AutoTraceItemClickListener;
import com.raldavik.runtime.autotrace.IAutoTraceView;
import com.raldavik.runtime.autotrace.IPageTracker;
import com.raldavik.runtime.autotrace.NodeInfo;
import com.raldavik.statistics.autotrace.activity.EditSpmActivity;
import com.raldavik.statistics.autotrace.view.FloatLayout;
import com.raldavik.utils.Md5Utils;
import com.raldavik.utils.SLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AutoTraceModule extends IModule implements IAutoTrace {

    private static String TAG = "AutoTraceModule";

    private static String UNKNOWN = "unknown";

    private FloatLayout mForegroundView;
    /**
     * Reloaded from Constants in onCreate and on each return to the foreground, and editMode can
     * switch it at any time.
     */
    private boolean mEditModel = true;

    private Activity mFocusActivity;

    /**
     * Keyed by node path, and a later NodeInfo with the same path replaces the earlier one.
     */
    private Map<String,NodeInfo> mCachedNode = new HashMap<>();

    /**
     * Maps each MD5 path key to the parameters from the latest getViewPath call for that path, and
     * each new call overwrites the entry.
     */
    private Map<String,Map<String,Object>> mCachedSpmContent = new HashMap<>();

    /**
     * Hash codes of activities already instrumented, so the layout listener and overlay are added
     * only once per activity.
     */
    private List<Integer> mTouchedActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        mEditModel = Constants.isEditMode();
    }

    @Override
    public String getName() {
        return IAutoTrace.class.getName();
    }

    @Override
    protected void appLaunch() {

    }

    @Override
    protected void enterForeground() {
        mEditModel = Constants.isEditMode();
    }

    @Override
    protected void enterBackground() {

    }

    @Override
    public void onActivityResume(final Activity activity) {
        if(activity == null){
            return;
        }
        mFocusActivity = activity;
        // Finds an overlay added earlier to this activity, or gets null if there is none.
        mForegroundView = findForegroundView(activity);

        int activityHashCode = activity.hashCode();
        if(!mTouchedActivityList.contains(activityHashCode)) {
            mTouchedActivityList.add(activity.hashCode());
            ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
            // Runs on every layout pass, so newly added views get wrapped too, and repeats do no
            // harm because already-wrapped listeners and views that have a long-click listener are
            // skipped.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    List<View> views = getTraverseView(activity);
                    replaceClickView(views);
                    addLongClickListener(views);
                }
            });
            // The overlay is created only on the first resume, and only if edit mode is on at that
            // moment.
            addForegroundView(activity);
        }

    }

    @TargetApi(16)
    @Override
    public void onActivityDestroy(Activity activity) {
        if(activity == null){
            return;
        }
        ViewTreeObserver viewTreeObserver = activity.getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(null);
        if(mFocusActivity == activity){
            mFocusActivity = null;
        }
        if(mForegroundView != null && mForegroundView.getContext() == activity){
            mForegroundView = null;
        }
    }

    private FloatLayout findForegroundView(Activity activity){
        // Only direct children of the decor view are searched, and the first FloatLayout wins.
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        for(int i = 0; i < decorView.getChildCount(); i++){
            View child = decorView.getChildAt(i);
            if(child instanceof FloatLayout){
                return (FloatLayout)child;
            }
        }
        return null;
    }

    @Override
    public void editMode(boolean isEnable) {
        mEditModel = isEnable;
    }

    @Override
    public void updateNodeInfo(NodeInfo info) {
        addNode(info);
    }

    @Override
    public void onViewClick(View v) {
        // The returned MD5 key is both the traced id and the lookup key for the parameters cached
        // for this click.
        String nodePath = getViewPath(v);
        AppTraceTool.traceClickPath(nodePath, mCachedSpmContent.get(nodePath));
        SLog.d(TAG, "Auto trace view click tag:", nodePath);
        if(mEditModel){
            Rect rect = new Rect();
            // Fills rect with the view's visible area in window coordinates, which the overlay
            // then draws.
            v.getGlobalVisibleRect(rect);
            if(rect != null && mForegroundView != null){
                mForegroundView.setDrawRect(rect);
            }
        }
    }

    private void addNode(NodeInfo info){
        if(info != null){
            mCachedNode.put(info.getNodePath(),info);
        }
    }

    /**
     * Never returns null: a missing path gets a new NodeInfo, which is cached under that key.
     */
    public NodeInfo getNode(String key){
        NodeInfo info = mCachedNode.get(key);
        if(info == null){
            info = new NodeInfo();
            info.setNodePath(key);
            addNode(info);
        }
        return info;
    }

    /**
     * Calls the original listener first, then reports the click, so a wrapper around a null
     * listener still reports clicks.
     */
    public class AutoTraceListenerWrapper implements View.OnClickListener {

        private View.OnClickListener mClickListener;

        public AutoTraceListenerWrapper(View.OnClickListener clickListener){
            mClickListener = clickListener;
        }

        private void setClickListener(View.OnClickListener clickListener){
            mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if(mClickListener != null){
                mClickListener.onClick(v);
            }
            onViewClick(v);
        }
    }

    private void addForegroundView(Activity activity){
        if(activity == null || !mEditModel){
            return;
        }
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();

        // The overlay fills the decor view and is added as its last child, so it is drawn above
        // the content.
        FrameLayout.LayoutParams overlayParams =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mForegroundView = new FloatLayout(activity);
        decorView.addView(mForegroundView, overlayParams);
    }

    private String getViewPath(View view){
        try{
            // Without an IPageTracker activity the path starts with "unknown", and a referrer id
            // such as "home?x=1" is cut to "home".
            String path = UNKNOWN;
            if(mFocusActivity != null && mFocusActivity instanceof IPageTracker){
                path = ((IPageTracker) mFocusActivity).getReferrerId();
                if(path != null && path.contains("?")){
                    path = path.substring(0, path.indexOf("?"));
                }
            }
            //由内向外汇集父view的名称，用于完整描述path
            LinkedList<String> parentViewName = new LinkedList<>();
            View focusView = view;
            View parent;
            Map<String,Object> pathParams = new HashMap<>(4,1);
            if(view instanceof TextView) {
                pathParams.put("text", String.valueOf(((TextView) view).getText()));
            }
            if(mFocusActivity instanceof  IPageTracker){
                pathParams.put("url", ((IPageTracker)mFocusActivity).getReferrerId());
            }
            boolean checkedParents = false;
            // Walks up the tree and stops below android.R.id.content, so only ancestors between
            // the view and the content frame are named, outermost first through addFirst. For
            // example, a Button with id ok inside a LinearLayout placed directly in content gives
            // "home/root/LinearLayout:-1/Button:pkg:id/ok".
            while((parent = (View)focusView.getParent()) != null && parent.getId() != android.R.id.content){
                if(!checkedParents){
                    // Only the nearest ancestor that has non-empty trace data adds parameters,
                    // because later ancestors are skipped once one succeeds.
                    checkedParents = checkParams(parent, pathParams);
                }
                parentViewName.addFirst(getNodeName(parent));
                focusView = parent;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(path).append("/root/");
            for(String nodeName : parentViewName){
                sb.append(nodeName).append("/");
            }
            // The view's own trace data is merged last, so its keys override those of the
            // ancestor.
            checkParams(view, pathParams);
            sb.append(getNodeIdName(view, true));
            // An "area" value is moved from the parameters into the path, so the same view in
            // different areas gets different keys.
            Object obj = pathParams.get("area");
            if(obj != null && obj instanceof String){
                sb.append("/").append((String)obj);
                pathParams.remove("area");
            }
            SLog.d(TAG, "Auto trace view click path:", sb.toString());
            pathParams.put("viewPath",sb.toString());
            String key = Md5Utils.stringMD5(sb.toString());
            mCachedSpmContent.put(key,pathParams);
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building the path gives the single key "error" and caches nothing.
        return "error";
    }

    /**
     * Returns true only when the view supplied non-empty data that was merged into pathParams.
     */
    private boolean checkParams(View view, Map<String,Object> pathParams){
        if(view instanceof IAutoTraceView){
            IAutoTraceView autoTraceView = (IAutoTraceView)view;
            Map<String,Object> params = autoTraceView.getTraceData();
            if(params != null && !params.isEmpty()){
                pathParams.putAll(params);
                return true;
            }
        }
        return false;
    }

    //替换view click listener
    private void replaceClickView(List<View> views){
        for(View view : views){
            // Only views that already have a click listener are wrapped, and a wrapper found
            // already in place is skipped so wrappers never nest. If reflection returns null, the
            // new wrapper only reports the click.
            if(view.hasOnClickListeners()){
                View.OnClickListener listener = getViewClickListener(view);
                if(listener instanceof AutoTraceListenerWrapper){
                    continue;
                }
                view.setOnClickListener(new AutoTraceListenerWrapper(listener));
            }
        }
    }



    private void addLongClickListener(List<View> views){
        // Edit mode only: a view that has a click listener and no long-click listener gets one
        // that opens the editor. A list whose item listener is an AutoTraceItemClickListener gets
        // an item long-click listener that replaces any earlier one.
        if(!mEditModel || mFocusActivity == null ){
            return;
        }
        if(views == null){
            return;
        }
        for(View view : views){
            if(view.hasOnClickListeners()){
                View.OnLongClickListener listener = getViewLongClickListener(view);
                if(listener == null){
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            startEditSpmActivity(v);
                            return true;
                        }
                    });
                }
            }
            if(view instanceof AbsListView){
                AbsListView listView = (AbsListView)view;
                AdapterView.OnItemClickListener itemClickListener = listView.getOnItemClickListener();
                if(itemClickListener != null){
                    if(itemClickListener instanceof AutoTraceItemClickListener) {
                        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                startEditSpmActivity(view);
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    private void startEditSpmActivity(View v){
        if(mFocusActivity == null){
            return;
        }
        // The path is the MD5 key from getViewPath, so this call also refreshes the parameters
        // cached for the view.
        String path = getViewPath(v);
        NodeInfo info = new NodeInfo();
        info.setNodePath(path);
        Intent intent = new Intent();
        intent.setClass(mContext, EditSpmActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("nodeInfo",info);
        mContext.startActivity(intent);
    }

    private String getNodeIdName(View view,boolean hasId){
        String name = view.getClass().getSimpleName();
        if(hasId){
            int id = view.getId();
            String idName = UNKNOWN;
            // Ids of 3 or below, including View.NO_ID (-1), are not looked up and stay "unknown",
            // as does any id whose resource lookup throws.
            if(id > 3){
                try{
                    idName = mContext.getResources().getResourceName(id);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return String.format("%s:%s", name, idName);
        }
        // Ancestors are named by class only with a fixed -1, so their ids never affect the path.
        return String.format("%s:%d",name,-1);
    }

    private String getNodeName(View view){

        return getNodeIdName(view,false);
    }

    //自定义实现的树遍历
    private List<View> getTraverseView(Activity activity){
        // Breadth-first from the content view, which is always included itself. Children are
        // queued from last to first, and children that are not VISIBLE are skipped together with
        // their subtrees. The list is empty when the activity has no content view.
        Queue<View> queue = new ArrayDeque<View>();
        List<View> views = new ArrayList<>();
        View root = activity.findViewById(android.R.id.content);
        if(root != null){
            queue.offer(root);
        }
        while (!queue.isEmpty()) {
            views.add(queue.peek());
            View view = queue.poll();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for(int i = viewGroup.getChildCount() -1; i >= 0; i--){
                    View child = viewGroup.getChildAt(i);
                    if(child.getVisibility() == View.VISIBLE) {
                        queue.offer(child);
                    }
                }
            }
        }
        return views;
    }

    /**
     * 通过反射获取view 的 click监听器
     * @param view 需要获取监听器的view
     * @return 返回click监听器
     */
    private View.OnClickListener getViewClickListener(View view){
        try {
            Method method = View.class.getDeclaredMethod("getListenerInfo");
            if(method == null){
                return null;
            }
            method.setAccessible(true);
            Object obj = method.invoke(view);
            Field field = null;
            if(obj != null){
                field = obj.getClass().getDeclaredField("mOnClickListener");
            }
            if(field != null){
                field.setAccessible(true);
                return (View.OnClickListener)field.get(obj);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过反射获取view 的 long click监听器
     * @param view 需要获取监听器的view
     * @return 返回long click监听器
     */
    private View.OnLongClickListener getViewLongClickListener(View view){
        try {
            Method method = View.class.getDeclaredMethod("getListenerInfo");
            if(method == null){
                return null;
            }
            method.setAccessible(true);
            Object obj = method.invoke(view);
            Field field = null;
            if(obj != null){
                field = obj.getClass().getDeclaredField("mOnLongClickListener");
            }
            if(field != null){
                field.setAccessible(true);
                return (View.OnLongClickListener)field.get(obj);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }
}
