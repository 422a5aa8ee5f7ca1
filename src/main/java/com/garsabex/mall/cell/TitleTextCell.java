/*
 * Shows a title line whose text, optional colour and trace data come from the cell's style extras.
 * The constructor inflates the layout. initCell fills the text and binds the "spmContent" trace
 * data to the tracing root after it passes through convertToAliJson. Bind and unbind do nothing.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.autotrace.AutoTraceLinearLayout;
import com.garsabex.mall.R;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleTextCell extends AbsCell implements ITangramViewLifeCycle
{
    private TextView mTextView;
    private AutoTraceLinearLayout mTraceRoot;

    public TitleTextCell(Context context) {
        this(context, null);
    }

    public TitleTextCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.cell_title_text, this);
        mTextView = (TextView) findViewById(R.id.text);
        mTraceRoot = (AutoTraceLinearLayout) findViewById(R.id.trace_root_text);
    }

    @Override
    protected void initCell(BaseCell baseCell) {
        // A cell without style has no extras, so the view keeps its previous content.
        if (baseCell.style == null){
            return;
        }
        JSONObject jsonObject = baseCell.style.extras;
        try {
            String text = jsonObject.getString("text");
            mTextView.setText(text);
            if (jsonObject.has("textColor")){
                mTextView.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
            }
            // "spmContent" is read after the text is set, so when it is missing the title still
            // shows but no trace data is bound to mTraceRoot.
            JSONObject spmContentJson = jsonObject.getJSONObject("spmContent");
            AppTraceTool.bindTraceData(mTraceRoot, convertToAliJson(spmContentJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindView(BaseCell baseCell) {

    }

    @Override
    protected void onUnBindView(BaseCell baseCell) {

    }
}
