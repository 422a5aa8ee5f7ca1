/*
 * Renders a mixed cart list in a RecyclerView where each entry is a plain Object. The entry's
 * class, or an ItemInfo check, picks one of five row types: shop name, standard item, weighed
 * item, spacer or empty-cart row. setItems filters input through the same type mapping, so every
 * stored entry has a valid view type. A swipe menu creator and click listener are exposed through
 * getters; they give item rows a delete button. That delete, like the plus and minus buttons, goes
 * to IShoppingCart rather than editing the adapter's list, so changes show only after a new list
 * arrives through setItems.
 */
package com.raldavik.cart.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.cart.IShoppingCart;
import com.raldavik.cart.R;
import com.raldavik.sjlh.common.model.ItemInfo;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.widget.dialog.AbsDialogWidget;
import com.raldavik.widget.view.MoneyTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CartItemsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These ids feed onCreateViewHolder's switch. getItemViewType returns -1 for anything else,
     * and setItems drops such entries.
     */
    private final static int VIEW_TYPE_SHOP_NAME = 0;
    private final static int VIEW_TYPE_STANDARD_ITEM = 1;
    private final static int VIEW_TYPE_WEIGH_ITEM = 2;
    private final static int VIEW_TYPE_BREAK = 3;//滑动删除按钮之间的间隔
    private final static int VIEW_TYPE_EMPTY = 4;


    private Context mContext;
    private IShoppingCart mIShoppingCart;
    /**
     * The adapter's own list: setItems clears and refills it element by element, so later changes
     * to the caller's list do not affect the rows.
     */
    private List<Object> mItemList = new ArrayList<Object>();
    SwipeMenuCreator mSwipeMenuCreator;
    SwipeMenuItemClickListener mMenuItemClickListener;

    public CartItemsListAdapter(Context context, IShoppingCart iShoppingCart) {
        mContext = context;
        mIShoppingCart = iShoppingCart;

        // Resolved once, so every swipe menu created later uses the same pixel width.
        final int width = (int) getContext().getResources().getDimension(R.dimen.qb_px_110);

        mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

                SwipeMenuItem addItem = new SwipeMenuItem(getContext());

                //设置删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackgroundColor(Color.parseColor("#FA4100"));

                deleteItem.setText("删除");
                deleteItem.setTextColor(Color.parseColor("#ffffff"));
                deleteItem.setTextSize(13);
                deleteItem.setHeight(-1);

                // Every row gets a right menu item, but rows other than standard or weighed items
                // get width 0, so swiping a shop name, spacer or empty row reveals nothing.
                if (hasDeleteMenu(viewType)) {
                    deleteItem.setWidth(width);
                } else {
                    deleteItem.setWidth(0);
                }

                rightMenu.addMenuItem(deleteItem);// 添加菜单到侧滑菜单。
            }
        };

        mMenuItemClickListener = new SwipeMenuItemClickListener() {

            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu closes before the bounds check, so even a stale position leaves the row
                // closed.
                menuBridge.closeMenu();
                int adapterPosition = menuBridge.getAdapterPosition();

                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

                // The position can be -1 or out of range while the list is changing. Only an
                // in-range ItemInfo entry opens the delete dialog.
                if (adapterPosition >= 0 && adapterPosition <= mItemList.size() - 1) {
                    Object obj = mItemList.get(adapterPosition);
                    if (!(obj instanceof ItemInfo)) {
                        return;
                    }
                    final ItemInfo itemInfo = (ItemInfo) obj;
                    showDeleteItemDialog(itemInfo);
                }
            }
        };

    }

    private Context getContext() {
        return mContext;
    }

    public SwipeMenuCreator getSwipeMenuCreator() {
        return mSwipeMenuCreator;
    }

    public SwipeMenuItemClickListener getMenuItemClickListener() {
        return mMenuItemClickListener;
    }

    public void setItems(List<Object> itemList) {

        // Entries whose type maps to -1 are skipped, which keeps unknown types out of
        // onCreateViewHolder and onBindViewHolder. A null list simply empties the adapter.
        mItemList.clear();
        if (itemList != null) {
            for (Object item : itemList) {
                if (getItemViewType(item) >= 0) {
                    mItemList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown type returns null; setItems ensures no such type reaches here.
        switch (viewType) {
            case VIEW_TYPE_SHOP_NAME:
                return onCreateShopInfoViewHolder(parent);
            case VIEW_TYPE_STANDARD_ITEM:
                return onCreateStandardItemViewHolder(parent);
            case VIEW_TYPE_WEIGH_ITEM:
                return onCreateWeighItemViewHolder(parent);
            case VIEW_TYPE_BREAK:
                return onCreateItemBreakViewHolder(parent);
            case VIEW_TYPE_EMPTY:
                return onCreateItemEmptyViewHolder(parent);
        }
        return null;
    }

    private RecyclerView.ViewHolder onCreateShopInfoViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_shop_name, parent, false);
        return new ShopNameViewHolder(convertView);
    }

    private RecyclerView.ViewHolder onCreateWeighItemViewHolder(ViewGroup parent) {

        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_weigh_item, parent, false);
        return new WeighViewHolder(convertView);
    }

    private RecyclerView.ViewHolder onCreateStandardItemViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_standard_item, parent, false);
        return new StandardViewHolder(convertView);
    }

    private RecyclerView.ViewHolder onCreateItemBreakViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_item_break, parent, false);
        // Spacer rows bind no data, so an anonymous holder over the inflated layout is enough.
        return new RecyclerView.ViewHolder(convertView) {

        };
    }

    private RecyclerView.ViewHolder onCreateItemEmptyViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cart_empty, parent, false);
        return new EmptyViewHolder(convertView) {

        };
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(mItemList.get(position));
    }

    /**
     * Order matters: CartShopInfo is checked first, then the two ItemInfo predicates. An object
     * matching several checks gets the earliest type.
     */
    private int getItemViewType(Object item) {
        if (item instanceof CartShopInfo) {
            return VIEW_TYPE_SHOP_NAME;
        } else if (ItemInfo.isScanBuyStandardItem(item)) {
            return VIEW_TYPE_STANDARD_ITEM;
        } else if (ItemInfo.isScanBuyWeighItem(item)) {
            return VIEW_TYPE_WEIGH_ITEM;
        } else if (item instanceof CartItemBreak) {
            return VIEW_TYPE_BREAK;
        } else if(item instanceof CartItemEmpty){
            return VIEW_TYPE_EMPTY;
        }

        return -1;
    }

    /**
     * 是否支持滑动显示删除按钮
     *
     * @param type
     * @return
     */
    private boolean hasDeleteMenu(int type) {
        return type == VIEW_TYPE_STANDARD_ITEM || type == VIEW_TYPE_WEIGH_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the stored object, so each bind helper's cast matches the
        // row's data.
        Object itemInfo = mItemList.get(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_SHOP_NAME:
                onBindShopInfoViewHolder(holder, itemInfo);
                break;
            case VIEW_TYPE_STANDARD_ITEM:
                onBindStandardItemViewHolder(holder, itemInfo);
                break;
            case VIEW_TYPE_WEIGH_ITEM:
                onBindWeighItemViewHolder(holder, itemInfo);
                break;
            case VIEW_TYPE_BREAK:
                onBindItemBreakViewHolder(holder, itemInfo);
                break;
            case VIEW_TYPE_EMPTY:
                onBindItemEmptyViewHolder(holder, itemInfo);
                break;
        }
    }

    /**
     * 商店信息
     * @param holder
     * @param object
     */
    private void onBindShopInfoViewHolder(RecyclerView.ViewHolder holder, Object object) {
        // Guards against a holder of another class; the object cast below relies on the view type
        // matching the data.
        if (!(holder instanceof ShopNameViewHolder)) {
            return;
        }
        ShopNameViewHolder shopNameViewHolder = (ShopNameViewHolder) holder;
        CartShopInfo shopInfo = (CartShopInfo) object;

        shopNameViewHolder.mTVShopName.setText(shopInfo.shopName);
    }

    /**
     * 标准商品
     *
     * @param holder
     * @param object
     */
    private void onBindStandardItemViewHolder(RecyclerView.ViewHolder holder, Object object) {
        if (!(holder instanceof StandardViewHolder)) {
            return;
        }
        StandardViewHolder standardViewHolder = (StandardViewHolder) holder;
        ItemInfo item = (ItemInfo) object;

        // For example, name "Milk" and unit "1L" show "Milk 1L". Prices get a ￥ prefix before
        // MoneyTextView displays them.
        standardViewHolder.itemName.setText(item.getItemName() + " " + item.getUnit());
        standardViewHolder.itemCount.setText("" + item.getCount());
        standardViewHolder.price.setTextValue("￥" + item.getPrice());
        standardViewHolder.originPrice.setOriginalValue("￥" + item.getOriginPrice());
        // Stored on the holder because the plus and minus listeners are created once in the
        // constructor and must act on whichever item is currently bound.
        standardViewHolder.itemInfo = item;
        updateViewHolderBackground(standardViewHolder, item);
    }

    private void updateViewHolderBackground(RecyclerView.ViewHolder holder, ItemInfo item) {
        // Picks the top, bottom or single drawable, or plain white for middle rows. Any other
        // value leaves the background the recycled view already had.
        switch (item.getSegmentPosition()) {
            case TOP:
                holder.itemView.setBackgroundResource(R.drawable.bg_cart_item_top);
                break;
            case BOTTOM:
                holder.itemView.setBackgroundResource(R.drawable.bg_cart_item_bottom);
                break;
            case MIDDLE:
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case SINGLE:
                holder.itemView.setBackgroundResource(R.drawable.bg_cart_item);
                break;
            default:
                break;
        }
    }

    /**
     * 称重商品
     *
     * @param holder
     * @param object
     */
    private void onBindWeighItemViewHolder(RecyclerView.ViewHolder holder, Object object) {
        if (!(holder instanceof WeighViewHolder)) {
            return;
        }
        WeighViewHolder weighViewHolder = (WeighViewHolder) holder;
        ItemInfo item = (ItemInfo) object;
        String name = item.getItemName();

        // Weight and unit are appended with no separator: name "Apple", weight 0.5 and unit "kg"
        // give "Apple0.5kg". A zero weight or an empty unit shows the name alone.
        if (item.getWeight() > 0d && !TextUtils.isEmpty(item.getUnit())) {
            name = name + item.getWeight() + item.getUnit();
        }

        weighViewHolder.itemName.setText(name);
        // Weighed rows show the item's amount rather than a unit price.
        weighViewHolder.price.setTextValue("￥" + item.getAmount());
        weighViewHolder.itemInfo = item;
        updateViewHolderBackground(weighViewHolder, item);
    }

    /**
     * 绑定商品之间的断点，添加您滑动删除按钮之间的断点，直接用Object
     *
     * @param holder
     * @param object
     */
    private void onBindItemBreakViewHolder(RecyclerView.ViewHolder holder, Object object) {
    }

    private void onBindItemEmptyViewHolder(RecyclerView.ViewHolder holder, Object object) {
        if (!(holder instanceof EmptyViewHolder)) {
            return;
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * 删除购物车的信息
     *
     * @param itemInfo
     */
    private void showDeleteItemDialog(final ItemInfo itemInfo) {
        // Every delete, whether from the swipe menu or from minus at count 1, goes through this
        // confirmation.
        OkCancelDialog deleteDialog = new OkCancelDialog(mContext);
        deleteDialog.setTitle("温馨提示");
        deleteDialog.setContent("确定要删除这1个商品吗？");
        deleteDialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
            @Override
            public void onClick(int state, String value) {
                // Only OK sends the delete; the adapter's own list is not changed here.
                if (state == AbsDialogWidget.OK) {
                    mIShoppingCart.deleteCartItem(itemInfo.getShopId(), itemInfo.getItemId());
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Quantity row whose listeners are attached once per holder and read itemInfo at click time.
     */
    class StandardViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        TextView itemBrandName;
        MoneyTextView price;
        MoneyTextView originPrice;
        TextView itemCount;
        View itemMinus;
        View itemPlus;
        ItemInfo itemInfo;

        public StandardViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.standard_item_name);

            price = (MoneyTextView) itemView.findViewById(R.id.standard_item_price);

            originPrice = (MoneyTextView) itemView.findViewById(R.id.standard_item_origin_price);

            itemCount = (TextView) itemView.findViewById(R.id.item_num);

            itemPlus = itemView.findViewById(R.id.item_plus);

            itemMinus = itemView.findViewById(R.id.item_minus);
            itemMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = itemInfo.getCount();
                    // At count 1, minus asks to delete instead of sending a quantity of 0. For
                    // example, count 3 sends 2, while count 1 opens the dialog.
                    if (count == 1) {
                        showDeleteItemDialog(itemInfo);
                    } else {
                        mIShoppingCart.updateCartItem(itemInfo.getShopId(), itemInfo.getItemId(), count - 1);
                    }
                }
            });
            itemPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = itemInfo.getCount();
                    // No upper bound is applied here; the incremented count goes straight to
                    // IShoppingCart.
                    mIShoppingCart.updateCartItem(itemInfo.getShopId(), itemInfo.getItemId(), count + 1);
                }
            });

        }
    }

    /**
     * Weighed rows have no quantity controls, so their only action is the swipe delete.
     */
    class WeighViewHolder extends RecyclerView.ViewHolder {

        TextView itemName;
        MoneyTextView price;
        ItemInfo itemInfo;

        public WeighViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.weigh_item_name);

            price = (MoneyTextView) itemView.findViewById(R.id.weigh_item_price);
        }
    }

    class ShopNameViewHolder extends RecyclerView.ViewHolder {

        TextView mTVShopName;

        public ShopNameViewHolder(View itemView) {
            super(itemView);
            mTVShopName = (TextView) itemView.findViewById(R.id.cart_shop_name);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView finish;

        public EmptyViewHolder(View view) {
            super(view);
            finish = (TextView) view.findViewById(R.id.cart_finish);
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The finish button only closes the page when the adapter was built with an
                    // Activity context; otherwise it does nothing.
                    if(mContext instanceof Activity){
                        ((Activity)mContext).finish();
                    }
                }
            });
        }
    }
}
