/*
 * Backs the add-to-cart ListView with its own copy of the item list, drawing one row per item with
 * name, brand, weight, price and a count stepper. Plus and minus taps never change the shown
 * count; they send a clone with the new count to the listener, choosing add, update or delete from
 * that count. Rows change only when setItemInfoList swaps in a new list and redraws.
 */
package com.raldavik.sjlh.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;
import com.raldavik.sjlh.common.model.ItemInfo;
import com.raldavik.widget.view.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

class AddCartListAdapter extends BaseAdapter {

    /**
     * Filled by copying, so later changes to the caller's list do not show until setItemInfoList
     * is called again.
     */
    private final List<ItemInfo> mItemInfoList;
    private Context mContext;
    private AddCartDialog.AddCartClickListener mListener;

    public AddCartListAdapter(Context context, List<ItemInfo> items) {
        this.mContext = context;
        this.mItemInfoList = new ArrayList<>();
        if (items != null) {
            mItemInfoList.addAll(items);
        }
    }

    /**
     * A null list clears the adapter to zero rows.
     */
    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        mItemInfoList.clear();
        if (itemInfoList != null) {
            mItemInfoList.addAll(itemInfoList);
        }
        notifyDataSetChanged();
    }

    public void setListener(AddCartDialog.AddCartClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the ListView gives no row click or selection; interaction goes
        // only through the plus and minus views.
        return false;
    }

    @Override
    public int getCount() {
        return mItemInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for a new view; the holder is stored as the tag so recycled views skip
            // the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_dialog_add_cart_list_item_no_image, null, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ItemInfo itemInfo = mItemInfoList.get(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        // Rebinding on every call points the recycled holder's click handlers at this position's
        // item.
        vh.setItemInfo(itemInfo);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private class ViewHolder {
        private ImageView mItemImageView;
        private TextView  mItemName;
        private TextView  mItemBrandName;
        private TextView  mItemWeight;
        private MoneyTextView mItemPrice;
        private MoneyTextView mItemOriginPrice;
        private View      mItemMinus;
        private TextView  mItemCount;
        private View      mItemPlus;

        /**
         * Item currently bound to this row; the click handlers read it at tap time, not at
         * construction.
         */
        private ItemInfo  itemInfo;

        private ViewHolder(View itemView) {
            mItemImageView = (ImageView)itemView.findViewById(R.id.item_image);
            mItemName = (TextView)itemView.findViewById(R.id.item_name);
            mItemBrandName = (TextView)itemView.findViewById(R.id.item_brand_name);
            mItemWeight = (TextView)itemView.findViewById(R.id.item_weight);
            mItemPrice = (MoneyTextView)itemView.findViewById(R.id.item_price);
            mItemOriginPrice = (MoneyTextView)itemView.findViewById(R.id.item_old_price);
            mItemCount = (TextView)itemView.findViewById(R.id.item_num);
            mItemMinus = itemView.findViewById(R.id.item_minus);
            mItemPlus = itemView.findViewById(R.id.item_plus);

            mItemPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: count 0 gives 1 and onItemAdd; count 2 gives 3 and onItemUpdate.
                    int numVal = Math.max(0, itemInfo.getCount() + 1);
                    // The clone carries the new count, so the bound item and the shown number stay
                    // as they are.
                    ItemInfo curItemInfo = (ItemInfo) itemInfo.clone();
                    curItemInfo.setCount(numVal);
                    if (mListener != null) {
                        if (numVal > 1) {
                            mListener.onItemUpdate(curItemInfo);
                        } else {
                            mListener.onItemAdd(curItemInfo);
                        }
                    }
                }
            });
            mItemMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: count 3 gives 2 and onItemUpdate; count 1 gives 0 and onItemDelete.
                    // Math.max keeps the result from going below zero.
                    int numVal = Math.max(0, itemInfo.getCount() - 1);
                    ItemInfo curItemInfo = (ItemInfo) itemInfo.clone();
                    curItemInfo.setCount(numVal);
                    if (mListener != null) {
                        if (numVal > 0) {
                            mListener.onItemUpdate(curItemInfo);
                        } else {
                            mListener.onItemDelete(curItemInfo);
                        }
                    }
                }
            });
        }

        private void setItemInfo(ItemInfo itemInfo) {
            this.itemInfo = itemInfo;
            mItemName.setText(itemInfo.getItemName());
            mItemBrandName.setText(itemInfo.getItemBrandName());
            if (TextUtils.isEmpty(itemInfo.getItemBrandName())) {
                mItemBrandName.setVisibility(View.GONE);
            } else {
                mItemBrandName.setVisibility(View.VISIBLE);
            }
            mItemWeight.setText(itemInfo.getItemWeight());
            mItemPrice.setTextValue("¥ " + itemInfo.getPrice());
            // The original-price view is always hidden, but as INVISIBLE so it still takes its
            // space.
            mItemOriginPrice.setVisibility(View.INVISIBLE);
            setItemCount(itemInfo.getCount());
        }

        private void setItemCount(int count) {
            // At zero the minus button and count are INVISIBLE, which keeps the row layout from
            // shifting and stops the minus view from taking taps.
            if (count > 0) {
                mItemMinus.setVisibility(View.VISIBLE);
                mItemCount.setVisibility(View.VISIBLE);
            } else {
                mItemMinus.setVisibility(View.INVISIBLE);
                mItemCount.setVisibility(View.INVISIBLE);
            }
            mItemCount.setText(count + "");
            this.itemInfo.setCount(count);
        }
    }
}
