/*
 * Shows a row of tabs above a two-column grid of goods, both fed by the cell's "items" array.
 * initCell gives the array to a TabBannerAdapter, attaches it, then adds one tab per element. The
 * listener set up in the constructor reports the selected position to the adapter and restyles the
 * tab. Cart changes are posted to mHandler, which merges the new counts into every goods list the
 * adapter holds and redraws. onUnBindView removes all tabs, because initTabView only appends.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.common.trade.cart.CartDataParse;
import com.raldavik.utils.TextViewUtils;
import com.garsabex.mall.R;
import com.garsabex.mall.adapter.TabBannerAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBanner extends AbsCell implements ITangramViewLifeCycle
{
    private Context mContext;
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private TabBannerAdapter mContentAdapter;

    public TabBanner(Context context)
    {
        this(context, null);
    }

    public TabBanner(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TabBanner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        mContext = getContext();
        inflate(mContext, R.layout.cell_tab_banner, this);
        mTabLayout = (TabLayout) findViewById(R.id.tl_banner_head);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_banner_content);
        // Two equal columns per row of banner content.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Registered once in the constructor, so it covers every tab later added by initTabView.
        // Adding the first tab to an empty TabLayout selects it, which fires onTabSelected for
        // that tab as it is created.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Null before initCell. initCell assigns the adapter before adding tabs, so the
                // automatic first selection already reaches it.
                if (mContentAdapter != null){
                    mContentAdapter.onTabChanged(tab.getPosition());
                }
                //改变文字样式
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_mulit_tab_desc);
                // Selected tabs are bold at qb_px_34, unselected ones normal at qb_px_32. Both
                // lookups need the custom view inflated in initTabView.
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                TextViewUtils.setTextSize(textView , mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_34));
                //显示指示器
                ImageView iv_tab_indicator = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_indicator);
                iv_tab_indicator.setVisibility(VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //改变文字样式
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_mulit_tab_desc);
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                TextViewUtils.setTextSize(textView , mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_32));
                //隐藏指示器
                ImageView iv_tab_indicator = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_indicator);
                iv_tab_indicator.setVisibility(GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Adds one tab per array element, labelled with the element's "extra"."time" value. When that
     * lookup throws JSONException the tab is still added with no text. The tab count therefore
     * stays equal to the array length, and a tab's position equals its element's index.
     */
    private void initTabView(JSONArray jsonArray)
    {
        for (int i = 0; i < jsonArray.length(); i++) {
            // Inflated without a parent; setCustomView attaches it to the tab below.
            View customView = LayoutInflater.from(mContext).inflate(R.layout.item_multi_page_tab_head, null);
            TextView textView = (TextView) customView.findViewById(R.id.tv_mulit_tab_desc);
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject options = jsonObject.getJSONObject("extra");
                textView.setText((String) options.get("time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(customView));
        }
    }

    @Override
    protected void initCell(BaseCell baseCell) {
        // The same array feeds both the adapter content and the tab labels, so indexes line up
        // between them.
        JSONArray jsonArray = baseCell.optJsonArrayParam("items");
        mContentAdapter = new TabBannerAdapter(mContext, jsonArray);
        mContentAdapter.setGoodsStateListener(this);
        mContentAdapter.setClickListener(this);
        // Must come before setAdapter: RecyclerView rejects changes to stable ids once the adapter
        // has registered observers.
        mContentAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mContentAdapter);
        initTabView(jsonArray);
    }
     
    @Override
    protected void onBindView(BaseCell baseCell) {

    }

    @Override
    protected void onUnBindView(BaseCell baseCell) {
        // Clears tabs so the next initCell starts from an empty strip and the first tab is
        // auto-selected again.
        mTabLayout.removeAllTabs();
    }

    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> goodsInfoMap) {
        // Defers the merge to mHandler's thread instead of running it in the caller's stack, so
        // the adapter data and the redraw change together there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContentAdapter != null){
                    // Every goods list gets the cart counts, not only the visible tab's list.
                    // notifyDataSetChanged then rebinds all items.
                    List<List<Goods>> items = mContentAdapter.getGoods();
                    for (List<Goods> item : items){
                        CartDataParse.replace(item, goodsInfoMap);
                    }
                    mContentAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
