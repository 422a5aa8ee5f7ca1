/*
 * Shows a single line of styled text. The constructor inflates the layout and sets the text size,
 * and initCell applies "text" and an optional "textColor" from the cell style extras. Bind and
 * unbind do nothing.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldavik.utils.TextViewUtils;
import com.garsabex.mall.R;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

import org.json.JSONException;
import org.json.JSONObject;

public class TextCell extends AbsCell implements ITangramViewLifeCycle
{
    private TextView mTextView;

    public TextCell(Context context) {
        this(context, null);
    }

    public TextCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.cell_text, this);
        mTextView = (TextView) findViewById(R.id.tv_cell);
        // The dimension is resolved to whole pixels before being passed to TextViewUtils, so the
        // size follows screen density.
        TextViewUtils.setTextSize(mTextView, getResources().getDimensionPixelOffset(R.dimen.qb_px_36));
    }

    @Override
    protected void initCell(BaseCell baseCell) {
        // "text" is read first, so when it is missing the JSONException skips the colour as well,
        // and the view keeps whatever text and colour it had.
        JSONObject styleJson = baseCell.style.extras;
        try {
            String text = styleJson.getString("text");
            mTextView.setText(text);
            if (styleJson.has("textColor")){
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name
                // such as "red".
                mTextView.setTextColor(Color.parseColor(styleJson.getString("textColor")));
            }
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
