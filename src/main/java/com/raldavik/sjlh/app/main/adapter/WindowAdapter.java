/*
 * Backs a long category goods list that arrives page by page. It keeps up to MAX_CACHE_SIZE cells
 * in an LRUCache keyed by absolute list position, while getCount reports the category's full
 * commodity count. bindGoodsList resets the cache with the first page, and addGoodsList numbers
 * each later page and adds it. The adapter registers as a cart goods listener on construction and
 * rewrites the cart count of every cached cell on the UI thread when cart state changes; onDestroy
 * unregisters it. getCommodity returns null for any position with no cached cell.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.model.CategoryBean;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.utils.LRUCache;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowAdapter extends BaseListAdapter implements ICart.GoodsStateListener{
    private static final int MAX_CACHE_SIZE = 150;
    protected CategoryBean categoryBean;
    protected GoodsListAdapter.GoodsListListener listListener ;
    protected int visibleCount = 0;
    private LRUCache commodityLruCache;

    private Context context;

    /**
     * context must be an Activity, because goodsStateChanged casts it in order to post to the UI
     * thread.
     */
    public WindowAdapter(Context context) {
        commodityLruCache = new LRUCache(MAX_CACHE_SIZE);
        this.context = context;
        CartManager.getInstance(context).registerGoodsListener(this);
    }

    public void setCount(int count) {
    }

    @Override
    public int getCount() {
        return categoryBean != null ? categoryBean.getCommodityCount() : 0;
    }

    public void bindGoodsList(CategoryBean bean){
        if(null == bean){
            return;
        }
        // Cleared before the new bean is installed, so positions from the previous category cannot
        // resolve against the new one.
        commodityLruCache.clear();
        categoryBean = bean;
        CategoryBean.ItemPage firstPage = bean.getInitPage();
        // Numbering has to happen before caching, because each put is keyed by the position that
        // updateGoodsInfo assigns.
        updateGoodsInfo(firstPage);
        for (Commodity.CommodityCell c: firstPage.getCatItemList()
             ) {
            commodityLruCache.put(c.getCatListPosition(),c);
        }
        notifyDataSetChanged();
    }

    private void updateGoodsInfo(CategoryBean.ItemPage page){
        if(null == categoryBean){
            return ;
        }
        long catId = page.getFrontCatId();
        int pageNum = page.getCurrentPageIndex();
        List<Commodity.CommodityCell> goodsInfos = page.getCatItemList();
        int[] bound = categoryBean.getCategoryBound(catId);
        if(null == bound){
            return;
        }
        // Position is the category's start offset plus 35 per earlier page, with pages counted
        // from 1. For example, bound[0] = 70 on page 3 gives 70 + 70 = 140, so items get 140, 141
        // and so on. Without a bound, cells keep whatever position they had.
        int off = bound[0] + 35 * (pageNum -1);
        for(int i =0;i<goodsInfos.size();i++){
            goodsInfos.get(i).setCatListPosition(off + i);
        }
    }

    public void addGoodsList(CategoryBean.ItemPage page) {
        if (null == page
                || page.getCatItemList() == null || page.getCatItemList().isEmpty()) {
            return;
        }

        updateGoodsInfo(page);
        List<Commodity.CommodityCell> goodsInfos = page.getCatItemList();
        for (Commodity.CommodityCell c: goodsInfos
             ) {
            commodityLruCache.put(c.getCatListPosition(),c);
        }


        //判断商品加载到头了
        int position = goodsInfos.size() - 1;
        // A page shorter than visibleCount is treated as the end of the goods, and the listener
        // receives the last item's position.
        if (goodsInfos.size() < visibleCount) {
            if(null != listListener){
                listListener.onCommodityNotFound(goodsInfos.get(position).getCatListPosition());
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> goods) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Hashtable<Object, LRUCache.CacheNode> commodities = commodityLruCache.getCaches();
                Set<Object> keys = commodities.keySet();
                StringBuilder builder = new StringBuilder();
                for (Object index :
                        keys) {
                    LRUCache.CacheNode value = commodities.get(index);
                    // Cells absent from the cart map have their count reset to 0, so an item
                    // removed from the cart shows zero again.
                    if (null == value.value) {
                        continue;
                    }
                    Commodity.CommodityCell commodity = (Commodity.CommodityCell) value.value;
                    builder.append(commodity.getId());
                    // The builder is cleared after each cell and turns the commodity id into the
                    // String key of the goods map.
                    String id = builder.toString();
                    if (null != goods.get(id)) {
                        commodity.setGoodsCount(goods.get(id).getCount());
                    } else {
                        commodity.setGoodsCount(0);
                    }
                    builder.delete( 0, builder.length());
                }
                notifyDataSetChanged();
            }
        });
    }

    public Goods getCommodity(int position){
        Commodity.CommodityCell cell = (Commodity.CommodityCell) commodityLruCache.get(position);
        return cell == null ? null : cell.converToGoods();
    }

    public void onDestroy() {
        CartManager.getInstance(context).unRegisterGoodsListener(this);
    }

    public void clear() {
    }
}
