/*
 * Binds a list of SubOrderInfo items to list rows inflated from sub_order_item. A display mode
 * caps the row count and switches each row between a detailed form (property, count, price) and a
 * compact summary (total buy amount plus a "more" arrow). Order type, the presale flag, the
 * delivery text and the buy amount are plain setters that take effect on the next getView. Only
 * setOrderStatus calls notifyDataSetChanged itself, so callers must refresh after the other
 * setters and after setGoodsList.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.SubOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class SubOrderListAdapter extends BaseAdapter {

    /**
     * Display modes read by getCount and getView: FOLD shows at most two detailed rows, NORMAL
     * shows every row in detail, and FIRST shows at most one row in summary form.
     */
    public static final int ORDER_STATUS_SHOW_FOLD = 1;
    public static final int ORDER_STATUS_SHOW_NORMAL = 2;
    public static final int ORDER_STATUS_SHOW_FIRST = 3;

    /**
     * Chosen through setOrderType; in getView, GROUP and PRE_SALE make the tag view visible with
     * matching text, and NORMAL hides it.
     */
    public static final int ORDER_TYPE_NORMAL = 1;
    public static final int ORDER_TYPE_GROUP = 2;  //拼团图标
    public static final int ORDER_TYPE_PRE_SALE = 3;  //预售图标

    protected Context mContext;

    private int mOrderType = ORDER_TYPE_NORMAL;
    private int mOrderStatus = ORDER_STATUS_SHOW_NORMAL;
    private boolean mIsPreSale = false;
    /**
     * Copied into every row's type view; setOrderTypeString replaces it.
     */
    private String mOrderTypeString = "配送";

    protected Resources mResource;
    protected LayoutInflater mInflater;

    protected List<SubOrderInfo> mGoodsList;

    /**
     * Installed as the click listener of every row view, so a tap on any row reaches this one
     * listener and the row position is not passed to it.
     */
    private OrderListAdapter.GoOrderDetailListener goOrderDetailListener;

    /**
     * Shown only in FIRST mode, in place of the property text; detailed rows use each item's own
     * getBuyAmount instead.
     */
    private int mBuyAmount;

    private Drawable mDrawableGroup;
    private Drawable mDrawablePreSale;

    /**
     * Holds the child views found once per inflated row; it is stored as the row's tag and read
     * back when a recycled convertView arrives.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView property;
        public TextView count;
        public TextView price;
        public TextView status;
        public ImageView showMore;
        public TextView iconTag; //拼团图标
        public TextView type;  //配送方式
    }

    /**
     * A null list becomes an empty ArrayList so later size and get calls need no null check; a
     * non-null list is kept by reference, so setGoodsList clears and refills the caller's list
     * object.
     */
    public SubOrderListAdapter(Context context, List<SubOrderInfo> goods) {
        mContext = context;
        mResource = mContext.getResources();
        mInflater = LayoutInflater.from(mContext);
        mDrawablePreSale  = mResource.getDrawable(R.drawable.tag_pre_sale);
        mDrawableGroup = mResource.getDrawable(R.drawable.tag_group);
        if (goods != null) {
            mGoodsList = goods;
        } else {
            mGoodsList = new ArrayList<>();
        }
    }

    public void setOrderType(int orderType) {
        mOrderType = orderType;
    }

    public void setIsPreSale(boolean isPreSale) {
        mIsPreSale = isPreSale;
    }

    public void setOrderTypeString(String orderTypeString) {
        mOrderTypeString = orderTypeString;
    }

    /**
     * Notifies only when the mode actually changes, so repeated calls with the same value cause no
     * relayout.
     */
    public void setOrderStatus(int status) {
        if (mOrderStatus != status) {
            mOrderStatus = status;
            notifyDataSetChanged();
        } else {
            mOrderStatus = status;
        }
    }

    public void setBuyAmount(int num) {
        mBuyAmount = num;
    }

    public void setGoOrderDetailListener(OrderListAdapter.GoOrderDetailListener goOrderDetailListener) {
        this.goOrderDetailListener = goOrderDetailListener;
    }

    @Override
    public int getCount() {
        if (mGoodsList == null) {
            return 0;
        }
        int count = mGoodsList.size();
        // Example with 5 items: FIRST returns 1, FOLD returns 2 and NORMAL returns 5; with 0 items
        // every mode returns 0.
        if(mOrderStatus == ORDER_STATUS_SHOW_FIRST) {
            return count >= 1 ? 1 : count;
        } else if(mOrderStatus == ORDER_STATUS_SHOW_FOLD) {
            return count >= 2 ? 2 : count;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mGoodsList == null) {
            return null;
        }
        return mGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (mGoodsList == null) {
            return -1;
        }
        // The position doubles as the id, so ids follow row order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sub_order_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.good_icon);
            holder.title = (TextView) convertView.findViewById(R.id.good_title);
            holder.count = (TextView) convertView.findViewById(R.id.good_count);
            holder.price = (TextView) convertView.findViewById(R.id.good_price);
            holder.property = (TextView) convertView.findViewById(R.id.good_property);
            holder.iconTag = (TextView) convertView.findViewById(R.id.sub_order_status);
            holder.showMore = (ImageView) convertView.findViewById(R.id.good_detail);
            holder.type = (TextView) convertView.findViewById(R.id.tv_order_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // GROUP wins over the presale flag; otherwise either the PRE_SALE type or mIsPreSale shows
        // the presale tag. Visibility is set in every branch because a recycled row may still
        // carry the previous row's state.
        if(mOrderType == ORDER_TYPE_GROUP){
            holder.iconTag.setVisibility(View.VISIBLE);
            holder.iconTag.setText("拼团");
        }else if(mOrderType == ORDER_TYPE_PRE_SALE||mIsPreSale == true) {
            holder.iconTag.setVisibility(View.VISIBLE);
            holder.iconTag.setText("预售");
        }else {  //ORDER_TYPE_NORMAL
            holder.iconTag.setVisibility(View.GONE);
        }
        holder.type.setText(mOrderTypeString);
        convertView.setOnClickListener(goOrderDetailListener);

        // position stays below mGoodsList.size() because getCount never reports more rows than the
        // list holds.
        SubOrderInfo curGoods = mGoodsList.get(position);
        ImageLoader.displayImage(holder.icon, curGoods.getItemPicUrl());
        holder.title.setText(curGoods.getItemName());

        // Both branches set the visibility of price, count and showMore, so a row recycled from
        // the other mode is fully restored.
        if(mOrderStatus == ORDER_STATUS_SHOW_NORMAL || mOrderStatus == ORDER_STATUS_SHOW_FOLD){
            String prop = curGoods.getProperty();
            // A non-empty unit is appended after a slash, e.g. property "500g" with unit "bag"
            // gives "500g/bag".
            if(!TextUtils.isEmpty(curGoods.getUnit())) {
                prop = prop + "/" + curGoods.getUnit();
            }
            holder.property.setText(prop);
            String amountString = mResource.getString(R.string.string_goods_amount, curGoods.getBuyAmount());
            holder.count.setText(amountString);
            holder.count.setVisibility(View.VISIBLE);
            // The price is kept in hundredths; e.g. 1299 becomes 12.99f before string_goods_price
            // formats it.
            float priceFloat = curGoods.getItemPrice() / 100f;
            String priceString = mResource.getString(R.string.string_goods_price, priceFloat);
            holder.price.setText(priceString);
            holder.price.setVisibility(View.VISIBLE);
            holder.showMore.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
            String countString = mResource.getString(R.string.string_goods_count, mBuyAmount);
            holder.property.setText(countString);
            holder.showMore.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Null or empty input only clears the list. Otherwise the input is first copied into addList,
     * so passing mGoodsList itself still works after the clear.
     */
    public void setGoodsList(List<SubOrderInfo> goods) {
        if (goods == null || goods.size() == 0) {
            mGoodsList.clear();
            return;
        }
        List<SubOrderInfo> addList = new ArrayList<SubOrderInfo>();
        addList.addAll(goods);
        if (mGoodsList != null) {
            mGoodsList.clear();
            mGoodsList.addAll(addList);
        }
    }

}
