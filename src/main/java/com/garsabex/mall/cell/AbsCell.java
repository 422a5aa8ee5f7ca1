/*
 * Base FrameLayout for Tangram cells that forwards cellInited, postBindView and postUnBindView to
 * the subclass hooks initCell, onBindView and onUnBindView, discarding any RuntimeException they
 * throw. After initCell succeeds, setup registers the cell as a goods listener with the cart
 * module and lazily creates a WeakHandler that routes messages to handleMsg, so subclasses can
 * rely on mHandler only once cellInited has finished. Clicks open the URL stored in the clicked
 * view's tag_content_url tag.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.utils.WeakHandler;
import com.raldavik.utils.DisplayUtils;
import com.garsabex.mall.R;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

import java.util.Map;

public abstract class AbsCell extends FrameLayout implements ITangramViewLifeCycle , View.OnClickListener , ICart.GoodsStateListener{

    /**
     * Null until setup runs; postUnBindView clears every pending message on it.
     */
    protected WeakHandler mHandler;
    /**
     * Message code subclasses use for timed automatic page advance.
     */
    public static final int MSG_CODE_AUTO_CYCLE = 1;
    protected ITmpCart mICart;

    public AbsCell(@NonNull Context context) {
        this(context, null);
    }

    public AbsCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AbsCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * called when Cell created
     */
    @Override
    public void cellInited(BaseCell cell) {
        try {
            // setup runs only if initCell returns normally; an exception in either is swallowed
            // and leaves the cell partly set up.
            initCell(cell);
            setup();
        } catch (RuntimeException e) {}
    }


    private void setup() {

        //初始化添加购物车所需数据
        if (mICart == null) {
            // Looked up once and kept, but the listener registration below repeats on every
            // cellInited.
            mICart = ModuleManager.getModule(ITmpCart.class);
        }
        mICart.registerGoodsListener(getContext(), this);

        if (mHandler == null) {
            mHandler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return handleMsg(msg);
                }
            });
        }
    }

    /**
     * called from cellInited to init the cell
     */
    protected abstract void initCell(BaseCell cell);


    /**
     * called after bindView
     */
    @Override
    public void postBindView(BaseCell cell) {
        try {
            onBindView(cell);
        } catch (RuntimeException e) {}
    }

    /**
     * called to bindView
     */
    protected abstract void onBindView(BaseCell cell);


    /**
     * called after unBindView
     * clear some view (like ViewPage)
     */
    @Override
    public void postUnBindView(BaseCell cell) {
        try {
            // If setup never ran, mHandler is null and the NullPointerException is caught,
            // skipping onUnBindView; the cart listener below is still removed because it sits
            // outside the try.
            mHandler.removeCallbacksAndMessages(null);//在cellBinView/unBind 时处理
            onUnBindView(cell);
        } catch (RuntimeException e) {}
        if (mICart != null) {
            mICart.unRegisterGoodsListener(getContext(), this);
        }
    }

    /**
     * called to unBindView
     */
    protected abstract void onUnBindView(BaseCell cell);

    /**
     * 按钮通用点击事件
     */
    @Override
    public void onClick(View v) {
        //跳转详情页
        String url = (String)v.getTag(R.id.tag_content_url);
        // Ignores a missing tag, an empty string and the literal text "null".
        if (!TextUtils.isEmpty(url) && !TextUtils.equals("null",url)) {
            startWebPage(url);
        }
    }


    /**
     * Empty by default; subclasses override it to react to cart changes.
     */
    @Override
    public void goodsStateChanged(Map<String, GoodsInfo> goodsInfoMap) {
    }

    /**
     * handle Message default false
     */
    protected boolean handleMsg(Message msg) {
        // Returning false marks the message as not handled.
        return false;
    }

    public int dp2px(int dp){
        return DisplayUtils.dip2px(getContext(), dp);
    }

    public void startWebPage(String url) {
        NewPageGenerator.startNewPage(getContext(), url);
    }

    public static JSONObject convertToAliJson(org.json.JSONObject object) {
        //埋点需要ali的JSONObject
        return JSONObject.parseObject(object.toString());
    }
}
