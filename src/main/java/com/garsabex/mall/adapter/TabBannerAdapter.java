/*
 * RecyclerView adapter for the goods list of the selected banner tab. The constructor turns the
 * JSON array of tabs into one Goods list per tab and overlays cart state from the ITmpCart module;
 * onTabChanged switches mCurPostion and rebinds every row. Binding reads the tab's JSON for click
 * URL, trace data and button colour, and takes the Goods at the same tab and row indices, so
 * mDataArray and mGoods must keep matching shapes. Each view holder builds its CommissionDealer
 * and vendors once and afterwards only passes new goods to update.
 */
package com.garsabex.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.autotrace.AutoTraceRelativeLayout;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.common.trade.cart.CartDataParse;
import com.raldavik.sjlh.common.trade.vendor.AnimToCarVendor;
import com.raldavik.sjlh.common.trade.vendor.OnlyNameVendor;
import com.raldavik.sjlh.common.trade.vendor.OrdinaryPropertyVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.widget.view.CornerRoundImageView;
import com.raldavik.widget.view.MoneyTextView;
import com.garsabex.mall.R;
import com.garsabex.mall.cell.AbsCell;
import com.garsabex.mall.trade.CommissionDealer;
import com.garsabex.mall.trade.CommissionVendor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBannerAdapter extends RecyclerView.Adapter<TabBannerAdapter.VH> {
    private Context mContext;
    /**
     * Index of the selected tab into both mDataArray and mGoods; starts at 0.
     */
    private int mCurPostion;
    private View.OnClickListener mListener;

    public void setClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    private JSONArray mDataArray;

    public TabBannerAdapter(Context context, JSONArray array) {
        this.mContext = context;
        this.mDataArray = array;
        // Goods are built once here, so later changes to the passed array do not reach mGoods.
        mGoods = getGoods(array);
        configGoodsData(mGoods);
    }

    private List<List<Goods>> mGoods;


    /**
     * Overlays cart data onto each tab's goods through CartDataParse.replace; the ITmpCart module
     * must be registered, as its result is used without a null check.
     */
    private void configGoodsData(List<List<Goods>> lists) {
        if (lists == null) {
            return;
        }
        ITmpCart iCart = ModuleManager.getModule(ITmpCart.class);
        Map<String, GoodsInfo> cartData = iCart.getCartData(mContext);
        for (List<Goods> list : lists) {
            CartDataParse.replace(list, cartData);
        }
    }

    /**
     * A full refresh is needed because the item count and every row change with the tab.
     */
    public void onTabChanged(int position) {
        mCurPostion = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemRoot = LayoutInflater.from(mContext).inflate(R.layout.item_multi_page_tab_list_content, parent, false);
        return new VH(itemRoot);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            // Reads the selected tab's object, so its button colour is applied again on every row
            // bind.
            JSONObject allBanner = mDataArray.getJSONObject(mCurPostion);
            setButtonColor(holder, allBanner);
            JSONArray items = allBanner.getJSONArray("items");
            JSONObject jsonObject = items.getJSONObject(position);
            JSONObject data = jsonObject.getJSONObject("data");
            // The shared click listener can read this row's content URL from the view tag.
            holder.traceRoot.setTag(R.id.tag_content_url, data.get("contentUrl"));
            holder.traceRoot.setOnClickListener(mListener);
            JSONObject spmContent = data.getJSONObject("spmContent");
            AppTraceTool.bindTraceData(holder.traceRoot, AbsCell.convertToAliJson(spmContent));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same tab and row indices as the JSON, relying on getGoods having built one
        // Goods per item.
        Goods goods = mGoods.get(mCurPostion).get(position);
        // Dealer and vendors are wired to this holder's views only once; on reuse only the goods
        // change.
        if (holder.dealer == null) {
            CommissionDealer dealer = new CommissionDealer(mContext, goods, holder.mTb, holder.mGoodIv, false);
            dealer.setKeepShowAddButton(true);
            dealer.setComissonShareLayout(holder.mShareTv);
            dealer.setShareText(holder.mShareTv);
            dealer.setNewPriceText(holder.mNewPriceTv);
            dealer.setGoodsStateLisener(mGoodsStateListener);
            OrdinaryPropertyVendor vendor = new OrdinaryPropertyVendor(mContext);
            vendor.setHoldOriginPriceWhenAdd(true);
            vendor.setRealPrice(holder.mNewPriceTv);
            vendor.setDescriptionTextView(holder.mDescTv);
            vendor.setOriginPriceTextView(holder.mOldPriceTv);
            dealer.addVendor(vendor);
            OnlyNameVendor onlyNameVendor = new OnlyNameVendor(mContext, holder.mNameTv);
            dealer.addVendor(onlyNameVendor);
            CommissionVendor commissionVendor = new CommissionVendor(mContext, holder.mBonusTv);
            dealer.addVendor(commissionVendor);
            AnimToCarVendor animToCarVendor = new AnimToCarVendor(mContext, holder.mTb.getPlusView());
            dealer.addVendor(animToCarVendor);
            dealer.update(goods);
            holder.dealer = dealer;
        } else {
            holder.dealer.update(goods);
        }
    }

    /**
     * Non-static so the constructor can use mContext for dimension lookups.
     */
    class VH extends RecyclerView.ViewHolder {
        private AutoTraceRelativeLayout traceRoot;
        private CommissionDealer dealer;
        private CornerRoundImageView mGoodIv;
        private TextView mNameTv;
        private TextView mDescTv;
        private MoneyTextView mNewPriceTv;
        private TextView mShareTv;
        private MoneyTextView mOldPriceTv;
        private TradeButton mTb;
        private TextView mBonusTv;

        public VH(@NonNull View itemView) {
            super(itemView);
            traceRoot = itemView.findViewById(R.id.trace_root_multi_page);
            mGoodIv = itemView.findViewById(R.id.iv_good);
            mNameTv = itemView.findViewById(R.id.tv_name);
            mDescTv = itemView.findViewById(R.id.tv_desc);
            mBonusTv = itemView.findViewById(R.id.tv_bonus);
            mOldPriceTv = itemView.findViewById(R.id.tv_price_old);
            mNewPriceTv = (MoneyTextView) itemView.findViewById(R.id.tv_price_new);
            // setFlags replaces all paint flags on the old price with strike-through alone.
            mOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mTb = itemView.findViewById(R.id.tb_multi_item);
            mTb.setRootSize(mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_145),
                    mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48));
            mTb.setFunctionViewWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48),
                    mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48));
            mTb.setNumTextView(13);
            mShareTv = itemView.findViewById(R.id.tv_multi_share);
        }
    }

    /**
     * A tab without "extra" makes getJSONObject throw to the caller's catch, while a bad or
     * unknown colour string falls back to the default share background.
     */
    private void setButtonColor(VH holder, JSONObject allBanner) throws JSONException {

        JSONObject extra = allBanner.getJSONObject("extra");
        /**
         * 按钮颜色与广告配置的 buttonColor 保持一致
         */
        try {
            if (extra.has("buttonColor")) {
                String buttonColor = extra.getString("buttonColor");
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse,
                // which reaches the fallback below.
                int colorvalue = Color.parseColor(buttonColor);
                Drawable shape = holder.mShareTv.getBackground();
                Drawable drawable = tint(shape, colorvalue);
                holder.mShareTv.setBackground(drawable);
            }
        } catch (Exception e) {
            holder.mShareTv.setBackground(mContext.getResources().getDrawable(R.drawable.bg_share_buy_r25));
        }
    }


    /**
     * Wrapping and mutating gives this view its own drawable state, so the tint does not spread to
     * other views sharing the same resource.
     */
    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Returns 0 when the selected tab, its "items" array or its goods list is missing.
     */
    @Override
    public int getItemCount() {
        // Uses mGoods' size as the bound because getGoods may stop before the last tab.
        if (mCurPostion >= mGoods.size()) {
            return 0;
        }
        try {
            JSONObject jsonObject = mDataArray.getJSONObject(mCurPostion);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            return jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds one Goods list per tab from each item's "data" object. Only isSelfCommission,
     * commissionPrice and itemHotIcon are optional; any other missing field throws and ends
     * parsing, keeping only tabs finished before, e.g. a failure in tab 2 leaves lists for tabs 0
     * and 1.
     */
    private List<List<Goods>> getGoods(JSONArray dataArray) {
        int i = 0;
        List<List<Goods>> lists = new ArrayList<>();
        try {
            for (; i < dataArray.length(); i++) {
                List<Goods> singleList = new ArrayList<>();
                JSONObject jsonObject = dataArray.getJSONObject(i);
                JSONArray items = jsonObject.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    JSONObject data = item.getJSONObject("data");
                    Goods goods = new Goods();
                    goods.setPrice(data.getLong("itemPrice"));
                    goods.setQuantity(data.getInt("stock"));
                    goods.setShopId(data.getLong("shopId"));
                    goods.setImgUrl(data.getString("imgUrl"));
                    if (data.has("isSelfCommission")) {
                        goods.setCommission(data.getBoolean("isSelfCommission"));
                    }
                    if (data.has("commissionPrice")) {
                        goods.setCommissionPrice(data.getLong("commissionPrice"));
                    }
                    goods.setPromotionPrice(data.getLong("itemPromotionPrice"));
                    goods.setUnit(data.getString("property"));
                    goods.setDescription(data.getString("itemDesc"));
                    goods.setCurGoodsCount(data.getInt("buyCount"));
                    goods.setName(data.getString("itemName"));
                    goods.setContentUrl(data.getString("contentUrl"));
                    goods.setLimit(data.getBoolean("isLimit"));
                    goods.setLimitNum(data.getInt("limitNum"));
                    goods.setId(data.getLong("itemId"));
                    if (data.has("itemHotIcon")) {
                        goods.setCornerMarkImgUrl(data.getString("itemHotIcon"));
                    }
                    // Every goods built by this adapter is marked as a promotion.
                    goods.setPromotion(true);
                    singleList.add(goods);
                }
                lists.add(singleList);
            }
        } catch (Throwable e) {

        }
        return lists;

    }

    /**
     * Handed to each dealer only when it is created, so it must be set before rows first bind.
     */
    private ICart.GoodsStateListener mGoodsStateListener;

    public void setGoodsStateListener(ICart.GoodsStateListener listener) {
        this.mGoodsStateListener = listener;
    }

    /**
     * Returns the internal list itself, the same one the adapter binds from.
     */
    public List<List<Goods>> getGoods() {
        return mGoods;
    }

}
