/*
 * Shows one promotional goods item from the Tangram cell's "data" JSON. initCell reads an optional
 * button colour, a click target and trace data, then turns the JSON into a Goods. The first time
 * that Goods parses, initCell builds a CommissionDealer with vendors tied to this cell's views,
 * then syncs the count from the temporary cart. From then on onBindView and goodsStateChanged both
 * push the shared mGoods through mDealer.update. The dealer and its vendors are built once per
 * cell instance and reused by later initCell calls.
 */
package com.garsabex.mall.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.autotrace.AutoTraceRelativeLayout;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.common.trade.vendor.AnimToCarVendor;
import com.raldavik.sjlh.common.trade.vendor.OnlyNameVendor;
import com.raldavik.sjlh.common.trade.vendor.OrdinaryPropertyVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;
import com.garsabex.mall.R;
import com.garsabex.mall.trade.CommissionDealer;
import com.garsabex.mall.trade.CommissionVendor;
import com.tmall.wireless.tangram.structure.BaseCell;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialSaleCell extends AbsCell
{
    private Context mContext;
    private ViewGroup mRoot;
    private CornerImageView mIconImage;
    private TextView mNameTv;
    private TextView mDescTv;
    private MoneyTextView mOldPriceTv;
    private MoneyTextView mNewPriceTv;
    private TextView mBonusTv;
    private FrameLayout mShareLayout;
    private TextView mShareTv;
    private TradeButton mTradeBtn;
    private AutoTraceRelativeLayout mTraceRoot;
    /**
     * Null when the latest data2Goods call failed. Every later use is guarded on it.
     */
    private Goods mGoods;
    /**
     * Created only right after a non-null mGoods is assigned, so once mGoods is non-null this is
     * non-null too. The null checks on mGoods are therefore enough before calling update.
     */
    private CommissionDealer mDealer;
     
    public SpecialSaleCell(Context context)
    {
        this(context, null);
    }

    public SpecialSaleCell(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SpecialSaleCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        mContext = getContext();
        // Attaches the layout under this cell. With a non-null root, View.inflate returns that
        // root, so this holds the cell itself.
        mRoot = (ViewGroup) inflate(mContext, R.layout.cell_special_item, this);
        mIconImage = (CornerImageView) findViewById(R.id.iv_special_icon);
        mNameTv = (TextView) findViewById(R.id.tv_special_name);
        mDescTv = (TextView) findViewById(R.id.tv_special_desc);
        mOldPriceTv = (MoneyTextView) findViewById(R.id.tv_price_old);
        TextPaint paint = mOldPriceTv.getPaint();
        // Draws the original price struck through, next to the promotion price in mNewPriceTv.
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mNewPriceTv = (MoneyTextView) findViewById(R.id.tv_price_new);
        mBonusTv = (TextView) findViewById(R.id.tv_special_item_bonus);
        mShareLayout = (FrameLayout) findViewById(R.id.fl_buy_share);
        mShareTv = (TextView) findViewById(R.id.tv_special_share_buy);
        mTradeBtn = (TradeButton) findViewById(R.id.tb_special_item);
        // Converts the dimension resources to whole pixels before handing them to the button, so
        // its size follows screen density.
        mTradeBtn.setRootSize(mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_145),
                              mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48));
        mTradeBtn.setFunctionViewWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48),
                                       mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_48));
        mTradeBtn.setNumTextView(13);
        mTraceRoot = (AutoTraceRelativeLayout) findViewById(R.id.trace_root_special);
    }

    /**
     * Returns a wrapped copy instead of tinting in place, so callers must store the result, as
     * initCell does with setBackground. Otherwise the tint is lost.
     */
    public static Drawable tint(Drawable icon, @ColorInt int tint) {
        Drawable wrappedDrawable = DrawableCompat.wrap(icon);
        wrappedDrawable.mutate(); // prevent accidental tint cache for other drawables using same resource

        DrawableCompat.setTint(wrappedDrawable, tint);
        return wrappedDrawable;
    }

    @Override
    protected void initCell(BaseCell baseCell) {
        // All further fields for this cell, including the Goods in data2Goods, are read from this
        // one object.
        JSONObject jsonObject = baseCell.optJsonObjectParam("data");
        // The colour is optional. An unparseable value such as "orange-ish" throws
        // IllegalArgumentException, which the broad catch absorbs, so the share button keeps its
        // layout background.
        if (jsonObject.has("buttonColor")){
            try {
                int color = Color.parseColor(jsonObject.getString("buttonColor"));
                mShareTv.setBackground(tint(mShareTv.getBackground(), color));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The listener is set before the lookups, so clicks stay wired even when "contentUrl" or
        // "spmContent" is missing. In that case the JSONException skips only the tag and the trace
        // binding; Goods parsing still runs.
        try {
            mTraceRoot.setOnClickListener(this);
            mTraceRoot.setTag(R.id.tag_content_url, jsonObject.getString("contentUrl"));
            JSONObject spmContentJson = jsonObject.getJSONObject("spmContent");
            AppTraceTool.bindTraceData(mTraceRoot, convertToAliJson(spmContentJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "contentUrl" is also required by data2Goods, so a missing value both skips the tag above
        // and makes this null. The early return then leaves any existing dealer and its displayed
        // goods untouched.
        mGoods = data2Goods(jsonObject);
        if (mGoods == null){
            return;
        }
        // Vendors are added only here, so running initCell again for a reused cell does not stack
        // duplicate vendors on the dealer.
        if (mDealer == null){
            mDealer = new CommissionDealer(mContext, mGoods, mTradeBtn, mIconImage, true);
            mDealer.setKeepShowAddButton(true);
            mDealer.setComissonShareLayout(mShareLayout);
            mDealer.setShareText(mShareTv);
            mDealer.setNewPriceText(mNewPriceTv);
            // This cell is the listener, so cart changes reported by the dealer come back through
            // goodsStateChanged below.
            mDealer.setGoodsStateLisener(this);
            OrdinaryPropertyVendor ordinaryPropertyVendor = new OrdinaryPropertyVendor(mContext);
            ordinaryPropertyVendor.setHoldOriginPriceWhenAdd(true);
            ordinaryPropertyVendor.setRealPrice(mNewPriceTv);
            ordinaryPropertyVendor.setDescriptionTextView(mDescTv);
            ordinaryPropertyVendor.setOriginPriceTextView(mOldPriceTv);
            mDealer.addVendor(ordinaryPropertyVendor);
            OnlyNameVendor onlyNameVendor = new OnlyNameVendor(mContext, mNameTv);
            mDealer.addVendor(onlyNameVendor);
            CommissionVendor commissionVendor = new CommissionVendor(mContext, mBonusTv);
            mDealer.addVendor(commissionVendor);
            AnimToCarVendor animToCarVendor = new AnimToCarVendor(mContext, mTradeBtn.getPlusView());
            mDealer.addVendor(animToCarVendor);
        }
        // Runs after the dealer exists because goodsStateChanged calls mDealer.update.
        handleBuyCount();
    }

    /**
     * Any required key that is missing or of the wrong type ("itemPrice", "stock", "shopId",
     * "imgUrl", "itemPromotionPrice", "property", "itemDesc", "itemId", "itemName", "contentUrl")
     * throws JSONException. That exception is swallowed and null is returned. Optional keys are
     * copied only when present, otherwise the Goods defaults stay. For example, data lacking
     * "stock" yields null and no item is shown.
     */
    private Goods data2Goods(JSONObject jsonObject)
    {
        try {
            Goods goods = new Goods();
            goods.setPrice(jsonObject.getLong("itemPrice"));
            goods.setQuantity(jsonObject.getInt("stock"));
            goods.setShopId(jsonObject.getLong("shopId"));
            goods.setImgUrl(jsonObject.getString("imgUrl"));
            goods.setPromotionPrice(jsonObject.getLong("itemPromotionPrice"));
            goods.setUnit(jsonObject.getString("property"));
            goods.setDescription(jsonObject.getString("itemDesc"));
            goods.setId(jsonObject.getLong("itemId"));
            goods.setName(jsonObject.getString("itemName"));
            // Only an initial value: initCell follows a successful parse with handleBuyCount,
            // which overwrites the count with the cart's count, or 0 when the item is absent.
            if (jsonObject.has("buyCount")){
                goods.setCurGoodsCount(jsonObject.getInt("buyCount"));
            }
            goods.setContentUrl(jsonObject.getString("contentUrl"));
            if (jsonObject.has("isLimit")){
                goods.setLimit(jsonObject.getBoolean("isLimit"));
            }
            if (jsonObject.has("limitNum")){
                goods.setLimitNum(jsonObject.getInt("limitNum"));
            }
            if (jsonObject.has("itemHotIcon")) {
                goods.setCornerMarkImgUrl(jsonObject.getString("itemHotIcon"));
            }
            if (jsonObject.has("isSelfCommission")){
                goods.setCommission(jsonObject.getBoolean("isSelfCommission"));
            }
            if (jsonObject.has("commissionPrice")){
                goods.setCommissionPrice(jsonObject.getLong("commissionPrice"));
            }
            // Marks each Goods built here as a promotion item, whatever the JSON says.
            goods.setPromotion(true);
            return goods;
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    protected void onBindView(BaseCell baseCell) {
        if (mGoods == null) {
            return;
        }
        mDealer.update(mGoods);
    }

    @Override
    protected void onUnBindView(BaseCell baseCell) {

    }

    /**
     * Cart keys are decimal strings of the goods id; id 1024 is looked up as "1024". A missing key
     * sets the count to 0, so an item removed from the cart goes back to zero on screen instead of
     * keeping its old count.
     */
    @Override
    public void goodsStateChanged(Map<String, GoodsInfo> goodsInfoMap) {
        if(mGoods == null) {
            return;
        }
        String goodsId = String.valueOf(mGoods.getId());
        if(goodsInfoMap.containsKey(goodsId)) {
            mGoods.setCurGoodsCount(goodsInfoMap.get(goodsId).getCount());
        } else {
            mGoods.setCurGoodsCount(0);
        }
        mDealer.update(mGoods);
    }

    private void handleBuyCount()
    {
        // Reads the current cart snapshot and feeds it through the same path as live cart updates,
        // so the first display matches later ones.
        ITmpCart tmpCart = ModuleManager.getModule(ITmpCart.class);
        Map<String, GoodsInfo> cartData = tmpCart.getCartData(mContext);
        goodsStateChanged(cartData);
    }
}
