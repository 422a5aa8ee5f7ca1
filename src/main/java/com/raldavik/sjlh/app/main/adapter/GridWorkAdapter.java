/*
 * Builds one horizontal row of product cells for a MartShowRow and keeps each cell's picture,
 * texts, price and quantity controls in step with the row's data. The constructor runs init, which
 * sizes the cells from the screen width, creates parallel per-cell view arrays and inflates one
 * item layout per cell into a LinearLayout; setData then binds cell data, and getView returns that
 * layout. Taps on a picture, minus or plus are routed by the view's tag index through one shared
 * listener. That listener opens the detail page or changes the cell's goods count and reports the
 * new count to CartManager.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Recommend;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.trade.cart.GoodsToCartAnimation;
import com.raldavik.utils.DisplayUtils;

import java.util.Map;

public class GridWorkAdapter implements ICart.GoodsStateListener {

    private LinearLayout.LayoutParams itemGoodsViewLp;//商品图片的宽高，均为goodsWidth
    private LinearLayout.LayoutParams params;
    private LayoutInflater inflater;
    /**
     * Static, so every instance shares one value; each init overwrites it with its own row's cell
     * count, and all per-cell arrays are sized from it.
     */
    private static int lineNum = 3;
    private LinearLayout linearLayout;
    private TextView[] itemGoodsNone;//暂无商品
    private View[] views;
    private ImageView[] itemGoodsView;//商品图片
    private RelativeLayout[] itemCheapPriceFather;//特价标记父布局
    private TextView[] itemGoodsCheapPrice;//特价价格
    private TextView[] itemGoodsBrand;//商品品牌
    private TextView[] itemGoodsName;//商品名称
    private TextView[] itemGoodsSell;//商品销售规格
    private TextView[] itemGoodsPrice;//商品价格
    private ImageView[] itemGoodsMinus;//减号
    private TextView[] itemGoodsNum;//商品数量
    private ImageView[] itemGoodsPlus;//+号

    /**
     * Scratch values filled by getEachView for one cell and written to that cell's views in the
     * same call; they are only reassigned for RecommendCell and CommodityCell, so any other cell
     * type shows what the previous cell left here.
     */
    private boolean isShowItemCheapPriceFather;//是否显示特价标签
    private int itemGoodsCount;//商品数量
    private String itemGoodsCheapPriceString;//特价
    private String itemGoodsPriceString = "";//商品没有或是数量为0，显示商品价格
    private String itemGoodsNameString;//商品名称
    private String itemGoodsSellString;//商品的规格
    private String itemGoodsBrandString;//商品品牌
    private String itemGoodsViewUrl;//商品图片
    private boolean isItemGoodsNone;//没有这件商品

    private GoodsOnClickListener goodsOnClickListener;
    private Resources resources;
    private int goodsWidth;
    private MartShowRow martShowRow;
    private GoodsToCartAnimation goodsToCartAnimation;
    /**
     * Result of the latest plusGoods call: reset to false on entry and set true only when the
     * count was actually raised.
     */
    private boolean canPlus;
    private Context context;

    /**
     * Views are built eagerly here, so the row given now fixes how many cells this instance has;
     * later setData calls reuse those cells.
     */
    public GridWorkAdapter(Context context, LayoutInflater mLayoutInflater,
                           MartShowRow martShowRow) {

        this.context = context;
        resources = context.getResources();
        this.inflater = mLayoutInflater;

        this.martShowRow = martShowRow;

        init();
    }

    private void init() {
        // Needs at least one cell: with none, the integer division below divides by zero and
        // throws ArithmeticException.
        lineNum = martShowRow.getMartShowCells().size();
        int screenWidth = DisplayUtils.getScreenWidthPixels(context);
        int spaceMargin = context.getResources().getDimensionPixelSize(R.dimen.item_goods_margin);
        int spaceMarginTop = context.getResources().getDimensionPixelSize(R.dimen.item_goods_margin_top);
        // Each cell gets a margin on both sides. Example: screen 1080 px, margin 10 px, 3 cells
        // gives (1080 - 60) / 3 = 340 px, and 3 × (340 + 20) fills the 1080 px exactly.
        goodsWidth = (screenWidth - spaceMargin * 2 * lineNum) / lineNum;
        itemGoodsViewLp = new LinearLayout.LayoutParams(goodsWidth, goodsWidth);
        // Shared by every cell when it is added to the row: a fixed width with wrapped height,
        // plus side and top/bottom margins.
        params = new LinearLayout.LayoutParams(goodsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(spaceMargin, spaceMarginTop, spaceMargin, spaceMarginTop);
        goodsOnClickListener = new GoodsOnClickListener();
        // initViews must run first, because getLineView stores into the arrays it creates.
        initViews();
        getLineView();
    }

    private void initViews() {
        // Parallel arrays, all indexed by the cell's position in the row; that index is also the
        // tag set on the clickable views.
        views = new View[lineNum];
        //每个商品的view
        itemGoodsView = new ImageView[lineNum];
        itemCheapPriceFather = new RelativeLayout[lineNum];
        itemGoodsCheapPrice = new TextView[lineNum];
        itemGoodsBrand = new TextView[lineNum];
        itemGoodsName = new TextView[lineNum];
        itemGoodsSell = new TextView[lineNum];
        itemGoodsPrice = new TextView[lineNum];
        itemGoodsMinus = new ImageView[lineNum];
        itemGoodsNum = new TextView[lineNum];
        itemGoodsPlus = new ImageView[lineNum];
        itemGoodsNone = new TextView[lineNum];
    }

    /**
     * Each cell is bound to the view slot of the same index, so the new row must not have more
     * cells than the row the views were built for.
     */
    public void setData(MartShowRow martShowRow) {
        this.martShowRow = martShowRow;
        for (int index = 0; index < martShowRow.getMartShowCells().size(); index++) {
            //赋值数据及点击事件
            getEachView(martShowRow.getMartShowCells().get(index), index);
        }

    }

    /**
     * 获取每个商品view
     */
    private void getEachView(MartShowCell martShowCell, int index) {
        //给我们的商品绑定点击事件
        itemGoodsView[index].setOnClickListener(goodsOnClickListener);
        //减号
        itemGoodsMinus[index].setOnClickListener(goodsOnClickListener);
        //+号
        itemGoodsPlus[index].setOnClickListener(goodsOnClickListener);

        if (martShowCell instanceof Recommend.RecommendCell) {
            Recommend.RecommendCell recommendCell = (Recommend.RecommendCell) martShowCell;
            itemGoodsViewUrl = recommendCell.getBigPicUrl();
            itemGoodsNameString = recommendCell.getItemName();
            itemGoodsSellString = recommendCell.getProperty() + "/"
                    + recommendCell.getUnit();
            // Prices are divided by 100 before formatting. For example, a stored 1250 is passed to
            // the string resource as 12.5.
            itemGoodsPriceString = resources.getString(
                    R.string.item_goods_rmb_price, (float) recommendCell.getPrice() / 100.0);
            itemGoodsBrandString = recommendCell.getBrand();
            itemGoodsCheapPriceString = resources.getString(
                    R.string.item_goods_rmb_price, (float) recommendCell.getPromotionPrice() / 100.0
            );

            // Concatenating "" turns the status into text whatever its type, so a status of 1
            // shows the special-price tag and any other value hides it.
            if ("1".equals(recommendCell.getPromotionStatus() + "")) {
                isShowItemCheapPriceFather = true;
            } else {
                isShowItemCheapPriceFather = false;
            }

            // A stock quantity of 0 marks the item as unavailable, which hides the price and the
            // quantity controls below.
            if (recommendCell.getQuantity() == 0) {
                isItemGoodsNone = true;
            } else {
                isItemGoodsNone = false;
            }
        } else if (martShowCell instanceof Commodity.CommodityCell) {
            Commodity.CommodityCell commodityCell = (Commodity.CommodityCell) martShowCell;
            itemGoodsViewUrl = commodityCell.getBigPicUrl();
            itemGoodsNameString = commodityCell.getItemName();
            itemGoodsSellString = commodityCell.getProperty() + "/"
                    + commodityCell.getUnit();
            itemGoodsPriceString = resources.getString(
                    R.string.item_goods_rmb_price, (float) commodityCell.getPrice() / 100.0);
            itemGoodsBrandString = commodityCell.getBrand();
            itemGoodsCheapPriceString = resources.getString(
                    R.string.item_goods_rmb_price, (float) commodityCell.getPromotionPrice() / 100.0);
            if ("1".equals(commodityCell.getPromotionStatus() + "")) {
                isShowItemCheapPriceFather = true;
            } else {
                isShowItemCheapPriceFather = false;
            }

            if (commodityCell.getQuantity() == 0) {
                isItemGoodsNone = true;
            } else {
                isItemGoodsNone = false;
            }
        }

        ImageLoader.displayImage(itemGoodsViewUrl, itemGoodsView[index]);
        itemGoodsName[index].setText(itemGoodsNameString);
        itemGoodsSell[index].setText(itemGoodsSellString);
        itemGoodsPrice[index].setText(itemGoodsPriceString);
        itemGoodsBrand[index].setText(itemGoodsBrandString);
        itemGoodsCheapPrice[index].setText(itemGoodsCheapPriceString);

        //设置是否为特价的显示
        if (isShowItemCheapPriceFather) {
            // setFlags replaces every paint flag, so the else branch must reset to anti-alias
            // only; otherwise a strike-through set for a promoted item would stay.
            itemCheapPriceFather[index].setVisibility(View.VISIBLE);
            itemGoodsPrice[index].getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//显示横线
        } else {
            itemCheapPriceFather[index].setVisibility(View.GONE);
            itemGoodsPrice[index].getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//不显示横线
        }

        //设置是否有货的显示
        if (isItemGoodsNone) {
            // Out of stock: only the unavailable notice is shown, so the item cannot be added from
            // this row.
            itemGoodsNone[index].setVisibility(View.VISIBLE);
            itemGoodsPrice[index].setVisibility(View.GONE);
            itemGoodsMinus[index].setVisibility(View.GONE);
            itemGoodsNum[index].setVisibility(View.GONE);
            itemGoodsPlus[index].setVisibility(View.GONE);
        } else {
            // The count comes from the cell itself, which goodsStateChanged in the list adapter
            // syncs with the cart.
            itemGoodsCount = martShowCell.getGoodsCount();
            //设置所有商品的数量数据
            setGoodsNums(index);
        }
    }

    /**
     * 每行布局
     */
    private View getLineView() {
        // Creates one child per cell in left-to-right order and keeps the container in a field, so
        // getView can return it later.
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int index = 0; index < lineNum; index++) {
            // Inflated without a parent; the real layout params come from addView below, and only
            // the picture frame is forced to a goodsWidth square.
            View view = inflater.inflate(R.layout.view_item, null);
            ((RelativeLayout) view.findViewById(R.id.item_goods_view_father)).setLayoutParams(itemGoodsViewLp);

            //给那个布局添加下标
            view.findViewById(R.id.item_goods_view).setTag(index);
            // The image, minus and plus views carry the cell index, so the one shared listener can
            // find which cell was tapped.
            view.findViewById(R.id.item_goods_minus).setTag(index);
            view.findViewById(R.id.item_goods_plus).setTag(index);
            views[index] = view;

            //商品图片
            itemGoodsView[index] = (ImageView) views[index].findViewById(R.id.item_goods_view);
            //特价父布局
            itemCheapPriceFather[index] = (RelativeLayout) views[index]
                    .findViewById(R.id.item_cheap_price_father);
            //特价价钱
            itemGoodsCheapPrice[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_cheap_price);
            //商品品牌名字
            itemGoodsBrand[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_brand);
            //商品名字
            itemGoodsName[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_name);
            //商品规格
            itemGoodsSell[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_sell);
            //商品价格
            itemGoodsPrice[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_price);
            //减号
            itemGoodsMinus[index] = (ImageView) views[index]
                    .findViewById(R.id.item_goods_minus);
            //商品数量
            itemGoodsNum[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_num);
            //加号
            itemGoodsPlus[index] = (ImageView) views[index]
                    .findViewById(R.id.item_goods_plus);
            //暂无商品
            itemGoodsNone[index] = (TextView) views[index]
                    .findViewById(R.id.item_goods_none);

            // All cells share one params object, so every cell gets the same width and margins.
            linearLayout.addView(view, params);
        }
        return linearLayout;
    }

    //商品、减号、加号的点击事件
    class GoodsOnClickListener extends SPMListener {
        @Override
        public void onClick(View v) {
            // The tag is the index set in getLineView; the row is read at click time, so it
            // reflects the latest setData.
            int tag = (Integer) v.getTag();
            int viewId = v.getId();
            MartShowCell martShowCell = martShowRow.getMartShowCells().get(tag);
            // The view id decides the action: the picture opens the detail page, and minus or plus
            // change the quantity.
            if (viewId == R.id.item_goods_view) {
                //跳转到商品详情
                String goodDetailUrl = "";
                if (martShowCell instanceof Recommend.RecommendCell) {
                    goodDetailUrl = UrlProvider.getGoodDetailUrl(context, ((Recommend.RecommendCell) martShowCell).getDetailUrl(), "" + ((Recommend.RecommendCell) martShowCell).getId(), "" + ((Recommend.RecommendCell) martShowCell).getShopId());
                } else if (martShowCell instanceof Commodity.CommodityCell) {
                    goodDetailUrl = UrlProvider.getGoodDetailUrl(context, ((Commodity.CommodityCell) martShowCell).getDetailUrl(), "" + ((Commodity.CommodityCell) martShowCell).getShopId());
                }
                startActivity(context, goodDetailUrl);
            } else if (viewId == R.id.item_goods_minus) {
                minusGoods(tag);
            } else if (viewId == R.id.item_goods_plus) {
                plusGoods(tag, v);
            }
        }
    }

    /**
     * 设置所有商品的数量数据
     */
    private void setGoodsNums(int index) {
        // Only called for items in stock. Example: count 3 shows "3" with minus and plus and hides
        // the price; count 0 shows the price and plus only.
        itemGoodsNone[index].setVisibility(View.GONE);
        //商品数量大于0的情况下
        if (itemGoodsCount > 0) {
            itemGoodsNum[index].setVisibility(View.VISIBLE);
            itemGoodsNum[index].setText(itemGoodsCount + "");
            itemGoodsMinus[index].setVisibility(View.VISIBLE);
            itemGoodsPlus[index].setVisibility(View.VISIBLE);
            itemGoodsPrice[index].setVisibility(View.GONE);
        } else {
            //商品为0的情况下
            itemGoodsNum[index].setVisibility(View.GONE);
            itemGoodsMinus[index].setVisibility(View.GONE);
            itemGoodsPlus[index].setVisibility(View.VISIBLE);
            itemGoodsPrice[index].setVisibility(View.VISIBLE);
        }
    }

    /**
     * 减号
     */
    private void minusGoods(int index) {
        //点击减号之后的数据逻辑
        MartShowCell martShowCell = martShowRow.getMartShowCells().get(index);

        // A tap at count 0 does nothing, so the count never goes negative and the cart is not
        // called.
        if (martShowCell.getGoodsCount() > 0) {
            martShowCell.setGoodsCount(martShowCell.getGoodsCount() - 1);

            itemGoodsPlus[index].setVisibility(View.VISIBLE);
            itemGoodsNum[index].setVisibility(View.VISIBLE);
            itemGoodsNum[index].setText(martShowCell.getGoodsCount() + "");

            // Reaching zero switches the cell back to its price view, matching what setGoodsNums
            // shows for a count of 0.
            if (martShowCell.getGoodsCount() == 0) {
                itemGoodsNum[index].setVisibility(View.GONE);
                itemGoodsMinus[index].setVisibility(View.GONE);
                itemGoodsPrice[index].setVisibility(View.VISIBLE);
                itemGoodsPlus[index].setVisibility(View.VISIBLE);
                itemGoodsNone[index].setVisibility(View.GONE);
            }
            // If the cell is neither RecommendCell nor CommodityCell, the ids stay 0 when sent to
            // the cart.
            long itemId = 0L;
            int itemCount = martShowCell.getGoodsCount();
            long shopId = 0L;
            if (martShowCell instanceof Recommend.RecommendCell) {
                itemId = ((Recommend.RecommendCell) martShowCell).getId();
                shopId = ((Recommend.RecommendCell) martShowCell).getShopId();
            } else if (martShowCell instanceof Commodity.CommodityCell) {
                itemId = ((Commodity.CommodityCell) martShowCell).getId();
                shopId = ((Commodity.CommodityCell) martShowCell).getShopId();
            }
            // Reports the new absolute count, not the change, together with this adapter as
            // callback.
            CartManager.getInstance(context).setCartData("" + itemId, itemCount, shopId,
                    this);
        }
    }

    private void plusGoods(int index, View plusView) {
        // Reset first so a refusal from an earlier tap does not carry over.
        canPlus = false;
        //加号
        MartShowCell martShowCell = martShowRow.getMartShowCells().get(index);
        long itemId = 0L;
        long shopId = 0L;
        if (martShowCell instanceof Recommend.RecommendCell) {
            // The check uses <, so a count equal to the stock quantity is refused before the limit
            // checks.
            if (martShowCell.getGoodsCount() < ((Recommend.RecommendCell) martShowCell).getQuantity()) {
                // Adding is allowed only below the stock quantity and, when a purchase limit is
                // set, below that limit too; a limit of 0 means no limit. Example: quantity 5,
                // limit 2, count 2 is refused; count 1 goes to 2.
                if (((Recommend.RecommendCell) martShowCell).getBuylimit() == 0) {
                    //不受限制
                    martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
                    canPlus = true;
                    itemId = ((Recommend.RecommendCell) martShowCell).getId();
                    shopId = ((Recommend.RecommendCell) martShowCell).getShopId();
                } else if (((Recommend.RecommendCell) martShowCell).getBuylimit() != 0 && martShowCell.getGoodsCount() < ((Recommend.RecommendCell) martShowCell).getBuylimit()) {
                    martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
                    canPlus = true;
                    itemId = ((Recommend.RecommendCell) martShowCell).getId();
                    shopId = ((Recommend.RecommendCell) martShowCell).getShopId();
                }
            }
        } else if (martShowCell instanceof Commodity.CommodityCell) {
            if (martShowCell.getGoodsCount() < ((Commodity.CommodityCell) martShowCell).getQuantity()) {
                if (((Commodity.CommodityCell) martShowCell).getBuylimit() == 0) {
                    //不受限制
                    martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
                    canPlus = true;
                    itemId = ((Commodity.CommodityCell) martShowCell).getId();
                    shopId = ((Commodity.CommodityCell) martShowCell).getShopId();
                } else if (((Commodity.CommodityCell) martShowCell).getBuylimit() != 0 && martShowCell.getGoodsCount() < ((Commodity.CommodityCell) martShowCell).getBuylimit()) {
                    martShowCell.setGoodsCount(martShowCell.getGoodsCount() + 1);
                    canPlus = true;
                    itemId = ((Commodity.CommodityCell) martShowCell).getId();
                    shopId = ((Commodity.CommodityCell) martShowCell).getShopId();
                }
            }
        }
        // Runs whether or not the count changed, so even a refused tap leaves minus and the count
        // visible and hides the price.
        itemGoodsMinus[index].setVisibility(View.VISIBLE);
        itemGoodsPrice[index].setVisibility(View.GONE);
        itemGoodsNum[index].setVisibility(View.VISIBLE);
        itemGoodsNum[index].setText(martShowCell.getGoodsCount() + "");


        // Only a successful increment is sent to CartManager, with the new absolute count.
        if (canPlus) {
            final int[] start_location = new int[2];
            plusView.getLocationInWindow(start_location);//获取点击View在窗口中的xy坐标
            start_location[0] += plusView.getWidth() / 2;
            CartManager.getInstance(context).setCartData("" + itemId, martShowCell.getGoodsCount(),
                    shopId, this);
        } else {
            // INVISIBLE keeps the plus button's space, so the row layout does not shift; the next
            // minus tap shows the button again.
            Toast.makeText(context, "购买数量已达上限", Toast.LENGTH_SHORT).show();
            //隐藏加号
            itemGoodsPlus[index].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the row built during construction; setData fills it, and nothing rebuilds it.
     */
    public View getView() {
        return linearLayout;
    }

    @Override
    public void goodsStateChanged(Map<String, GoodsInfo> goodsMap) {

    }
}
