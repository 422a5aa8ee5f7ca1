/*
 * Single-image cell that applies vertical margins from style.margin to the image, loads imgUrl
 * into it, and tags the clickable root with contentUrl and spmContent tracing data. Clicks go
 * through AbsCell.onClick, and the bind and unbind hooks do nothing.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceLinearLayout;
import com.raldavik.widget.view.RoundImageViewV2;
import com.garsabex.mall.R;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageCell extends AbsCell {

    private RoundImageViewV2 mImageView;
    private AutoTraceLinearLayout mTraceRoot;

    public ImageCell(@NonNull Context context) {
        this(context, null);
    }

    public ImageCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.cell_image, this);
        mTraceRoot = (AutoTraceLinearLayout) findViewById(R.id.trace_root_image);
        mImageView = (RoundImageViewV2) root.findViewById(R.id.iv_cell);

        // Clicks go to AbsCell.onClick, which reads the tag set in initCell.
        mTraceRoot.setOnClickListener(this);
    }

    @Override
    protected void initCell(BaseCell cell) {
        //设置margin
        if (cell.hasParam("style") && cell.optJsonObjectParam("style").has("margin")) {
            try {
                // Only indices 0 and 2 are read, used as top and bottom dp values, and horizontal
                // margins are set to 0; [10, 0, 20, 0] gives a 10dp top and 20dp bottom.
                JSONArray margin = cell.optJsonObjectParam("style").optJSONArray("margin");
                // The cast assumes the image sits in a LinearLayout within cell_image; another
                // parent type would throw ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView
                        .getLayoutParams();
                params.setMargins(0, dp2px(margin.getInt(0)), 0, dp2px(margin.getInt(2)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // All three values come from the cell's top-level params, not from a nested "data" object
        // as in BrandItemCell.
        mTraceRoot.setTag(R.id.tag_content_url, cell.optStringParam("contentUrl"));
        //设置图片
        ImageUtils.doLoadImageUrl(mImageView, cell.optStringParam("imgUrl"));

        AppTraceTool.bindTraceData(mTraceRoot, convertToAliJson(cell.optJsonObjectParam("spmContent")));
    }

    @Override
    protected void onBindView(BaseCell cell) {

    }

    @Override
    protected void onUnBindView(BaseCell cell) {

    }


}
