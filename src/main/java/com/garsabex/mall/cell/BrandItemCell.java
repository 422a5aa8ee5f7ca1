/*
 * Brand tile cell that inflates a layout with a background image, logo, name and description, then
 * fills them in initCell from the cell's "data" object. The contentUrl is stored as the click tag
 * that AbsCell.onClick reads, and spmContent is bound as tracing data. The bind and unbind hooks
 * do nothing.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceRelativeLayout;
import com.raldavik.widget.view.RoundImageViewV2;
import com.garsabex.mall.R;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandItemCell extends AbsCell implements ITangramViewLifeCycle {


    private View mRootView;
    private AutoTraceRelativeLayout mTraceRoot;
    private RoundImageViewV2 mBrandBgIv;
    private ImageView mLogoIv;
    private TextView mBrandNameTv;
    private TextView mBrandDescTv;

    public BrandItemCell(Context context) {
        this(context, null);
    }

    public BrandItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrandItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mRootView = inflate(getContext(), R.layout.cell_brand_item, this);
        mTraceRoot = (AutoTraceRelativeLayout) findViewById(R.id.trace_root);
        // Clicks go to AbsCell.onClick, which opens the URL tagged in initCell.
        mTraceRoot.setOnClickListener(this);
        mBrandBgIv = (RoundImageViewV2) findViewById(R.id.iv_brand_bg);
        mLogoIv = (ImageView) findViewById(R.id.iv_brand_icon);
        mBrandNameTv = (TextView) findViewById(R.id.tv_brand_name);
        mBrandDescTv = (TextView) findViewById(R.id.tv_brand_desc);
    }

    @Override
    protected void initCell(BaseCell cell) {
        JSONObject data = cell.optJsonObjectParam("data");
        // getString and getJSONObject throw when a key is absent, so the steps run in order and a
        // missing key leaves every later view and the tracing binding unset.
        try {
            mTraceRoot.setTag(R.id.tag_content_url,data.getString("contentUrl"));
            ImageUtils.doLoadImageUrl(mLogoIv,data.getString("logoImg"));
            ImageUtils.doLoadImageUrl(mBrandBgIv,data.getString("imgUrl"));
            mBrandNameTv.setText(data.getString("title"));
            mBrandDescTv.setText(data.getString("subTitle"));
            AppTraceTool.bindTraceData(mTraceRoot,convertToAliJson(data.getJSONObject("spmContent")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(BaseCell cell) {

    }

    @Override
    protected void onUnBindView(BaseCell cell) {

    }
}
