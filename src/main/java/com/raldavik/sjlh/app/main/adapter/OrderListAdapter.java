/*
 * Adapts a list of OrderInfo records to the rows of a ListView, one order card per row. getView
 * inflates or reuses a row and keeps its views and click listeners in a ViewHolder. The order's
 * status code then picks one of five routines, which sets the bottom bars, timers and buttons and
 * gives a fresh SubOrderListAdapter its starting display mode (SHOW_FOLD or SHOW_FIRST). Data
 * enters through onBindOrderInfo (replace), onBindMoreOrderInfo (append) and clearOrderInfo, which
 * all share mList and call notifyDataSetChanged. The delete and confirm-receipt buttons post a
 * request after a dialog, drop the order from mList on success, and call
 * OrderFragment.loadOrderListByType once the list is empty.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.OrderInfo;
import com.raldavik.sjlh.app.main.model.OrderResponse;
import com.raldavik.sjlh.app.main.model.SubOrderInfo;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.view.OrderCountdownView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.SDialog;
import com.raldavik.sjlh.order.view.OrderFragment;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every listener created here is bound to one order at a time through setData. Because rows are
 * recycled, each piece of per-order state must be set again on every getView call, including
 * visibilities that an earlier order may have changed.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Used for resources, URL lookups and as the owner of dialogs. The dialog code casts it to
     * Activity, so the adapter must be built with an Activity context.
     */
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mLayoutInflater;

    /**
     * Owned by the adapter and never null. The bind methods copy the response entries into it
     * rather than keeping the response's own list, so removeOrder can change it freely.
     */
    private List<OrderInfo> mList = new ArrayList<>();

    /**
     * Both formats use the device's default time zone and locale. This one has minute precision
     * and backs formatDate2time; secondFormat backs formatTime.
     */
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Called without a null check when a share target is picked in the invite dialog, so it must
     * be set before any invite button can be clicked.
     */
    private OnShareListener shareListener;
    /**
     * Only passed back to OrderFragment.loadOrderListByType by removeOrder, so the list that
     * reloads after the last order is removed is the one for this type.
     */
    private int mOrderType;

    /**
     * The resources and inflater are cached once here because getView needs them for every row.
     */
    public OrderListAdapter(Context context){
        mContext=context;
        mResources=mContext.getResources();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOrderType(int orderType) {
        this.mOrderType = orderType;
    }

    /**
     * The count tracks mList directly, so each change to mList must be followed by
     * notifyDataSetChanged or the ListView will read stale positions.
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is just the position, so ids are not stable across replace, append or remove
     * operations.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one order card. Setup order matters: the holder's SubOrderListAdapter is created
     * before the status routine runs, because every routine calls setOrderStatus on it. Listener
     * data is set after the routine, so those values win over anything a routine sets.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        OrderInfo info = mList.get(position);

        // A new row is inflated only when the ListView has none to recycle. All view lookups and
        // listener objects are made once here and stored in the holder via setTag.
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.order_item, parent, false);
            holder = new ViewHolder();

            // Shown only for position 0 further down, which gives the first card a top divider.
            holder.firstItemDivider = convertView.findViewById(R.id.order_first_item_divider);

            // 待支付的订单
            holder.orderNotPayLayout = (LinearLayout) convertView.findViewById(R.id.order_not_pay_layout);
            holder.orderLeftTimeDec = (TextView) convertView.findViewById(R.id.left_time_dec);
            holder.orderLeftPayTime = (OrderCountdownView) convertView.findViewById(R.id.left_time);

            holder.orderCreateLayout = (LinearLayout) convertView.findViewById(R.id.order_create_layout);


            holder.orderCreateTime = (TextView) convertView.findViewById(R.id.order_create_time);
            holder.orderStatusText = (TextView) convertView.findViewById(R.id.order_status_text);
            // Kept as a plain View with no cast; getView checks its type before filling it.
            holder.orderRefundText = convertView.findViewById(R.id.order_refund_text);
            holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
            holder.groupFinishTime = (TextView) convertView.findViewById(R.id.group_finish_time);

            // 商品列表
            holder.goodList = (ListView) convertView.findViewById(R.id.order_goods_list);

            // 总计
            holder.totalCount = (TextView) convertView.findViewById(R.id.buy_count);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.buy_payment);
            holder.payTitle = (TextView) convertView.findViewById(R.id.buy_paymentTitle);

            // 订单商铺名
            holder.orderShopContainer = (LinearLayout) convertView.findViewById(R.id.order_shop_container);
            holder.orderShopName = (TextView) convertView.findViewById(R.id.order_shop_name);

            holder.tomorrow = (ImageView) convertView.findViewById(R.id.order_tomorrow_arrive);
            holder.coupon = (ImageView) convertView.findViewById(R.id.order_new_user_coupon);

            // 展开更多
            holder.orderShowMore = (LinearLayout) convertView.findViewById(R.id.order_show_more);

            // 底部按钮
            holder.bottom1 = (LinearLayout) convertView.findViewById(R.id.order_bottom1);
            holder.bottom2 = (LinearLayout) convertView.findViewById(R.id.order_bottom2);

            //按钮
            holder.groupDetail = (TextView) convertView.findViewById(R.id.order_group_detail);
            holder.goPay = (TextView) convertView.findViewById(R.id.go_pay);
            holder.deleteOrder = (TextView) convertView.findViewById(R.id.delete_order_btn);
            holder.sendCoupon = (TextView) convertView.findViewById(R.id.send_coupon_btn);
            holder.confirmOrder = (TextView) convertView.findViewById(R.id.confirm_order_btn);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.inviteToGroup = (TextView) convertView.findViewById(R.id.invite_to_group);
            holder.groupDetail = (TextView) convertView.findViewById(R.id.order_group_detail);
            holder.groupDetail2 = (TextView) convertView.findViewById(R.id.order_group_detail2);
            holder.checkReturn = (TextView) convertView.findViewById(R.id.checkReturn);

            // 监听器
            holder.goShopListener = new GoShopListener();
            // One listener of each kind per inflated row. They are reused on every rebind, and
            // only their data changes, so a recycled row never acts on its previous order.
            holder.goPayPageListener = new GoPayPageListener();
            holder.goCommentListener = new GoCommentListener();
            holder.deleteOrderListener = new DeleteOrderListener();
            holder.confirmGetGoodsListener = new ConfirmGetGoodsListener();
            holder.goGroupDetailListener = new GoGroupDetailListener();
            holder.showMoreListener = new ShowMoreListener();
            holder.goOrderDetailListener = new GoOrderDetailListener();
            holder.inviteToGroupListener = new InviteToGroupListener();

            // 绑定
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // 初始化
        holder.listAdapter = new SubOrderListAdapter(mContext, info.getSubOrders());
        // The label is self-pickup when fetch info exists, express when deliveryType is 2, and
        // delivery otherwise; see getOrderTypeString.
        holder.listAdapter.setOrderTypeString(getOrderTypeString(info));

        boolean isGroup = false;
        boolean isGroupOrder = false;
        int status = info.getStatus(); // 订单状态

        // isGroup and isGroupOrder get the same value; isGroupOrder is only read for the comment
        // listener's group flag.
        isGroup = info.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;
        isGroupOrder = info.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;

        // Status 1 to 4 each have their own routine. Any other value, for example 0 or 5, falls
        // through to onOrderCanceled.
        if (status == 1) {
            onOrderPendingPayment(holder, info);
        } else if(status == 2) {
            onOrderPendingReceive(holder, info);
        } else if(status == 3) {
            onOrderDelivery(holder, info);
        } else if(status == 4) {
            onOrderArrived(holder, info);
        } else {
            onOrderCanceled(holder, info);
        }

        // This must be reset on every bind, or a recycled first-row view would keep its divider at
        // a later position.
        holder.firstItemDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // 店铺信息
        holder.goShopListener.setShopId(info.getShopId());
        // The shop bar is always hidden, but its click listener and name are still refreshed so
        // the row stays consistent.
        holder.orderShopContainer.setVisibility(View.GONE);
        holder.orderShopContainer.setOnClickListener(holder.goShopListener);
        holder.orderShopName.setText(info.getShopName());
        // Order type 5 shows the next-day badge; every other type hides it.
        holder.tomorrow.setVisibility(info.getOrderType() == 5 ? View.VISIBLE : View.GONE); // 次日达标志

        // 订单状态
        String statusString = info.getStatusString();
        holder.orderStatusText.setText(statusString);
        // 订单退款
        String refundString = info.getRefundString();
        // A null or empty refund string hides the refund label, and any text shows it.
        int refundVisibility = TextUtils.isEmpty(refundString) ? View.GONE : View.VISIBLE;
        View refundView = holder.orderRefundText;
        // orderRefundText is held as a plain View. It is shown and filled only when it really is
        // a TextView, so a layout with another view type leaves it untouched.
        if(refundView != null && refundView instanceof TextView) {
            refundView.setVisibility(refundVisibility);
            ((TextView)refundView).setText(refundString);
        }

        // 购买数量
        int buyAmount = info.getBuyAmount();
        // The string resource takes the amount as a format argument and goes through
        // Html.fromHtml, so markup in the resource is rendered. This label is later hidden for
        // status 4 and for cancelled-style orders.
        String countStr = mResources.getString(R.string.string_order_buy_count, buyAmount);
        Spanned spCountStr = Html.fromHtml(countStr);
        holder.totalCount.setText(spCountStr);

        // 新用户优惠券
        holder.coupon.setVisibility(info.showNewUserCoupon() ? View.VISIBLE : View.GONE);

        // 应付 / 实付
        float totalPriceF = info.getTotalPrice() / 100.0f;
        String totalPriceStr = "";
        // Both branches build the same price string. Only the caption differs: status 1 gets "应付"
        // and every other status gets "实付".
        if (status == 1) {
            if (info.getPointAmount() != 0) {
                totalPriceStr = String.valueOf(info.getPointAmount()) + "积分" + "+" + "¥" + String.valueOf(totalPriceF);
            } else {
                totalPriceStr = "¥" + String.valueOf(totalPriceF);
            }
            holder.payTitle.setText("应付");
            holder.totalPrice.setText(totalPriceStr);
        } else {
            if (info.getPointAmount() != 0) {
                totalPriceStr = String.valueOf(info.getPointAmount()) + "积分" + "+" + "¥" + String.valueOf(totalPriceF);
            } else {
                totalPriceStr = "¥" + String.valueOf(totalPriceF);
            }
            holder.payTitle.setText("实付");
            holder.totalPrice.setText(totalPriceStr);
        }

        // 子订单列表设置
        int orderType   = info.isPreSale() ? SubOrderListAdapter.ORDER_TYPE_PRE_SALE : (isGroup ? SubOrderListAdapter.ORDER_TYPE_GROUP : SubOrderListAdapter.ORDER_TYPE_NORMAL);
        holder.listAdapter.setBuyAmount(info.getBuyAmount());
        holder.listAdapter.setOrderType(orderType); // 普通、拼团或预售
        holder.listAdapter.setIsPreSale(info.getOrderType() == 4);

        // 商品列表视图
        holder.goodList.setAdapter(holder.listAdapter);

        // 展开更多处理
        List<SubOrderInfo> subOrders = info.getSubOrders();
        // The "show more" bar appears only when there are more than two sub-orders and the status
        // is 1, 2 or 3. These are the statuses whose routines put the sub-list in SHOW_FOLD mode,
        // so for example 3 items at status 2 show the bar and 3 items at status 4 do not.
        if (subOrders != null && subOrders.size() > 2 && isUnDoneOrder(info)) {
            holder.orderShowMore.setVisibility(View.VISIBLE);
            holder.showMoreListener.setSubListAdapter(holder.orderShowMore, holder.listAdapter);
            holder.orderShowMore.setOnClickListener(holder.showMoreListener);
        } else {
            holder.orderShowMore.setVisibility(View.GONE);
        }

        // The same detail listener serves both the whole card and the nested goods list, so
        // tapping either one opens the same detail page.
        holder.listAdapter.setGoOrderDetailListener(holder.goOrderDetailListener);
        convertView.setOnClickListener(holder.goOrderDetailListener);

        final boolean isCompleted = isCompletedOrder(info);
        final boolean isEvalAgain = info.getEvalCount() > 0;
        // 按钮监听器数据设置
        holder.goOrderDetailListener.setData(mContext, info.getBizOrderId(), isCompleted ? 1 : 0);
        holder.goPayPageListener.setData(info.getBizOrderId(), isGroup ? 2 : 0);
        holder.deleteOrderListener.setData(info.getBizOrderId(), isGroup ? 2 : 0);
        holder.confirmGetGoodsListener.setData(info.getBizOrderId(), isGroup ? 2 : 0);
        // When evalCount is above zero, the comment button opens the add-evaluation page instead
        // of the first evaluation page.
        holder.goCommentListener.setData(info.getBizOrderId(), isGroupOrder ? 2 : 0, isEvalAgain);
        holder.goGroupDetailListener.setData(info.getGroupDetailUrl(), info.getGroupId());
        // The invite listener keeps the whole OrderInfo, so its dialog reads counts and prices at
        // click time.
        holder.inviteToGroupListener.setData(info);

        // 按钮监听器设置
        holder.goPay.setOnClickListener(holder.goPayPageListener);
        holder.deleteOrder.setOnClickListener(holder.deleteOrderListener);
        holder.confirmOrder.setOnClickListener(holder.confirmGetGoodsListener);
        holder.comment.setOnClickListener(holder.goCommentListener);
        holder.groupDetail.setOnClickListener(holder.goGroupDetailListener);
        holder.groupDetail2.setOnClickListener(holder.goGroupDetailListener);
        holder.inviteToGroup.setOnClickListener(holder.inviteToGroupListener);

        return convertView;
    }

    /**
     * Statuses 1 to 3 count as not done; 4 and every other value do not.
     */
    private boolean isUnDoneOrder(OrderInfo orderInfo) {
        int status = orderInfo.getStatus();
        return status == 1
                || status == 2
                || status == 3;
    }

    private boolean isCompletedOrder(OrderInfo orderInfo) {
        return orderInfo.getStatus() == 4;
    }

    /**
     * Fetch info takes precedence over deliveryType. For example, an order with fetch info and
     * deliveryType 2 is still labelled "自提".
     */
    private String getOrderTypeString(OrderInfo orderInfo) {
        String orderTypeString = "";
        if (orderInfo.getFetchInfo() != null) {
            orderTypeString = "自提";
        } else {
            if (orderInfo.getDeliveryType() == 2) {
                orderTypeString = "快递";
            } else {
                orderTypeString = "配送";
            }
        }
        return orderTypeString;
    }

    /**
     * ====================== 订单状态处理 & 拼单状态处理 ============================================================
     */

    private void onOrderPendingPayment(ViewHolder holder, OrderInfo orderInfo) {
        boolean isGroup = false;
        isGroup = orderInfo.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;

        // 布局切换
        holder.bottom1.setVisibility(View.VISIBLE);
        holder.bottom2.setVisibility(View.GONE);

        holder.orderNotPayLayout.setVisibility(View.VISIBLE);
        holder.orderCreateLayout.setVisibility(View.GONE);

        // 数据设置
        String tmp = mResources.getString(R.string.left_time_to_pay);
        holder.orderLeftTimeDec.setText(tmp);

        //  待支付时间
        if (isGroup) {
            holder.orderLeftPayTime.setEndTime(orderInfo.getTimeLeftToGroupString());
        } else {
            holder.orderLeftPayTime.setEndTime(orderInfo.getTimeLeftToPayString());
        }

        // 按钮
        holder.goPay.setVisibility(View.VISIBLE);
        // getView sets this listener again with the same values once this routine returns.
        holder.goPayPageListener.setData(orderInfo.getBizOrderId(), isGroup ? 2 : 0);
        holder.groupDetail.setVisibility(View.GONE);
        holder.inviteToGroup.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);
        holder.confirmOrder.setVisibility(View.GONE);

        holder.totalCount.setVisibility(View.VISIBLE);

        // 子项
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);
    }

    /**
     * Group orders keep bottom1 with the group detail button. When isAccept is 0 the card shows
     * the invite button and a countdown to the group's planned end time; otherwise it shows the
     * accept time formatted to the minute. Non-group orders hide both bottom bars and show the
     * valid time in place of the creation time.
     */
    private void onOrderPendingReceive(ViewHolder holder, OrderInfo orderInfo) {
        boolean isGroup = false;
        isGroup = orderInfo.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;

        // 退货退款状态
        boolean isRefunding = orderInfo.isRefunding();

        holder.totalCount.setVisibility(View.VISIBLE);
        holder.goPay.setVisibility(View.GONE);
        holder.confirmOrder.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);

        if (isGroup) {
            // An isAccept value of 0 is read as the maker, and any other value, such as 1, as a
            // joined member.
            boolean isMaker = orderInfo.getIsAccept() == 0 ? true : false;
            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);
            holder.groupDetail.setVisibility(View.VISIBLE);
            if (isMaker) {
                holder.inviteToGroup.setVisibility(View.VISIBLE);

                holder.orderNotPayLayout.setVisibility(View.VISIBLE);
                holder.orderCreateLayout.setVisibility(View.GONE);

                // 待成团
                String tmp = mResources.getString(R.string.left_time_to_group);
                holder.orderLeftTimeDec.setText(tmp);
                holder.orderLeftPayTime.setEndTime(orderInfo.getGroupPlanOverTime());

            } else {
                holder.inviteToGroup.setVisibility(View.GONE);

                holder.orderNotPayLayout.setVisibility(View.GONE);
                holder.orderCreateLayout.setVisibility(View.VISIBLE);
                holder.groupFinishTime.setVisibility(View.VISIBLE);
                String text = formatDate2time(orderInfo.getAcceptTime());
                String groupTime = mResources.getString(R.string.string_group_time, text);
                holder.groupFinishTime.setText(groupTime);
                holder.orderCreateTime.setVisibility(View.GONE);
                holder.orderId.setVisibility(View.GONE);
            }

        } else {
            holder.orderCreateLayout.setVisibility(View.VISIBLE);

            holder.orderCreateTime.setText(formatDate2time(orderInfo.getValidTime()));
            holder.orderCreateTime.setVisibility(View.VISIBLE);

            holder.bottom1.setVisibility(View.GONE);
            holder.bottom2.setVisibility(View.GONE);
            holder.orderNotPayLayout.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            holder.groupFinishTime.setVisibility(View.GONE);
            holder.groupDetail.setVisibility(View.GONE);
            holder.inviteToGroup.setVisibility(View.GONE);
        }

        // 子项
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);
    }

    /**
     * Both branches show bottom1 with the confirm-receipt button. That button is hidden while a
     * refund is running. Group orders show the accept time and the group detail button; other
     * orders show the valid time.
     */
    private void onOrderDelivery(ViewHolder holder, OrderInfo orderInfo) {
        boolean isGroup = false;
        isGroup = orderInfo.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;
        // 退货退款状态
        boolean isRefunding = orderInfo.isRefunding();
        holder.totalCount.setVisibility(View.VISIBLE);

        // 子项
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);

        holder.goPay.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);
        holder.inviteToGroup.setVisibility(View.GONE);
        int confirmOrderVisibility = isRefunding ? View.GONE : View.VISIBLE;
        if (isGroup) {
            holder.orderNotPayLayout.setVisibility(View.GONE);
            holder.orderCreateLayout.setVisibility(View.VISIBLE);
            holder.groupFinishTime.setVisibility(View.VISIBLE);
            String text = formatDate2time(orderInfo.getAcceptTime());
            String groupTime = mResources.getString(R.string.string_group_time, text);
            holder.groupFinishTime.setText(groupTime);

            holder.orderCreateTime.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            
            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);

            holder.groupDetail.setVisibility(View.VISIBLE);
            holder.confirmOrder.setVisibility(confirmOrderVisibility);
        } else {
            holder.orderCreateLayout.setVisibility(View.VISIBLE);

            holder.orderCreateTime.setText(formatDate2time(orderInfo.getValidTime()));
            holder.orderCreateTime.setVisibility(View.VISIBLE);

            holder.groupDetail.setVisibility(View.GONE);
            holder.groupFinishTime.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            holder.orderNotPayLayout.setVisibility(View.GONE);

            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);

            holder.confirmOrder.setVisibility(confirmOrderVisibility);
            holder.groupDetail.setVisibility(View.GONE);
            holder.inviteToGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the buttons to bottom2 and hides the buy count. Group orders get the accept time with
     * the group caption, and other orders get the creation time to the second. The delete button
     * is hidden while a refund is running.
     */
    private void onOrderArrived(ViewHolder holder, OrderInfo orderInfo) {
        boolean isGroup = false;
        isGroup = orderInfo.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;
        // 退货退款状态
        boolean isRefunding = orderInfo.isRefunding();
        holder.totalCount.setVisibility(View.GONE);

        // 子项
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FIRST);

        holder.orderCreateLayout.setVisibility(View.VISIBLE);
        holder.groupFinishTime.setVisibility(View.VISIBLE);

        String time;
        if(isGroup) {
            time = formatDate2time(orderInfo.getAcceptTime());
            time = mResources.getString(R.string.string_group_time, time);
        } else {
            time = formatTime(orderInfo.getGmtCreate());
        }

        holder.groupFinishTime.setText(time);
        holder.orderCreateTime.setVisibility(View.GONE);
        holder.orderNotPayLayout.setVisibility(View.GONE);
        holder.orderId.setVisibility(View.GONE);

        holder.bottom1.setVisibility(View.GONE);
        holder.bottom2.setVisibility(View.VISIBLE);

        int groupDetailVisibility = isGroup ? View.VISIBLE : View.GONE;
        holder.groupDetail2.setVisibility(groupDetailVisibility);
        int deleteOrderVisibility = isRefunding ?  View.GONE : View.VISIBLE;
        holder.checkReturn.setVisibility(View.GONE);
        holder.deleteOrder.setVisibility(deleteOrderVisibility);

        // Comments allow one follow-up. With evalCount 0 the button reads "comment", with 1 it
        // reads "comment again", and from 2 on, or once evaluation has expired, it is hidden.
        if (!orderInfo.isEvalExpire() && orderInfo.getEvalCount() < 2) {
            String commentString = orderInfo.getEvalCount() > 0 ?
                mResources.getString(R.string.order_comment_again) : mResources.getString(R.string.order_comment);
            holder.comment.setText(commentString);
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }
    }

    /**
     * Status values other than 1 to 4 end here. The comment button is always hidden, and the
     * creation time is shown to the second.
     */
    private void onOrderCanceled(ViewHolder holder, OrderInfo orderInfo) {
        boolean isGroup = false;
        isGroup = orderInfo.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ?  true : false;
        // 退货退款状态
        boolean isRefunding = orderInfo.isRefunding();
        holder.totalCount.setVisibility(View.GONE);

        // 子项
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FIRST);

        // 布局切换
        holder.orderCreateLayout.setVisibility(View.VISIBLE);

        holder.orderCreateTime.setVisibility(View.GONE);
        holder.groupFinishTime.setVisibility(View.VISIBLE);
        holder.groupFinishTime.setText(formatTime(orderInfo.getGmtCreate()));

        holder.orderNotPayLayout.setVisibility(View.GONE);
        holder.orderId.setVisibility(View.GONE);

        holder.bottom1.setVisibility(View.GONE);
        holder.bottom2.setVisibility(View.VISIBLE);

        int deleteOrderVisibility = isRefunding ?  View.GONE : View.VISIBLE;
        holder.comment.setVisibility(View.GONE);
        // With a refund status above zero, delete is shown only after the refund is received.
        // Before that, bottom2 itself stays visible only for group orders, so a non-group order at
        // refund status 1 that is not yet received shows no bottom bar at all.
        if (orderInfo.getRefundStatus() > 0) {
            holder.checkReturn.setVisibility(View.GONE);
            int groupDetailVisibility = isGroup ? View.VISIBLE : View.GONE;
            holder.groupDetail2.setVisibility(groupDetailVisibility);

            if (orderInfo.isRefundReceived()) {
                holder.deleteOrder.setVisibility(View.VISIBLE);
            } else {
                holder.deleteOrder.setVisibility(View.GONE);
                holder.bottom2.setVisibility(groupDetailVisibility);
            }
        } else {
            holder.groupDetail2.setVisibility(View.GONE);
            holder.checkReturn.setVisibility(View.GONE);
            holder.deleteOrder.setVisibility(deleteOrderVisibility);
        }
    }

    /**
     *  =======绑定数据========================================================================================================
     */
    public boolean  onBindOrderInfo(OrderResponse orderInfo) {
        if (orderInfo == null || orderInfo.getEntry() == null) return false;

        boolean hasUpadte = true;
        // 更新策略: 通过最后一回返回的订单的订单id和订单状态是否变化，是否需要重新加载
        if (!mList.isEmpty() && !orderInfo.getEntry().isEmpty()) {
            OrderInfo info = mList.get(0);
            if(info.getBizOrderId() == orderInfo.getEntry().get(0).getBizOrderId()
                    && info.getStatus() == orderInfo.getEntry().get(0).getStatus()
                    && mList.size() == orderInfo.getEntry().size()) {
                 hasUpadte = false;
            }
        }

        mList.clear();
        mList.addAll(orderInfo.getEntry());
        notifyDataSetChanged();

        return hasUpadte;
    }

    /**
     * Appends the next page without checking for duplicates. A null response or null entries leave
     * the list unchanged.
     */
    public void onBindMoreOrderInfo(OrderResponse moreOrder) {
        if (moreOrder == null || moreOrder.getEntry() == null) return;

        mList.addAll(moreOrder.getEntry());
        notifyDataSetChanged();
    }

    public void clearOrderInfo() {
        mList.clear();
        notifyDataSetChanged();
    }



    /**
     * Static, so it keeps its own context reference. Its setData is private, yet getView can call
     * it because Java lets an enclosing class reach private members of its nested classes.
     */
    public static class GoOrderDetailListener extends SPMListener {
        private Context context;
        private long orderId;
        private int status;

        private void setData(Context context, long orderId, int status) {
            this.status=status;
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        public void onClick(View view) {
            // Parameters are joined with '&', which fits a configured URL that already has a
            // query. For example, BASE, order 42 and status 1 give "BASE&bizOrderId=42&status=1".
            String url = UrlProvider.getConfigUrl(context, "order_detail") + "&bizOrderId=" + orderId+ "&status=" + status;
            startActivity(context, url);
        }
    }

    /**
     * Picks the config key "order_add_evaluate" when evalAgain is set and "order_evaluate"
     * otherwise, then appends the order id and the 2/0 group flag.
     */
    protected class GoCommentListener extends SPMListener {
        private long orderId;
        private int isGroup;
        private boolean evalAgain;

        private void setData(long orderId, int isGroup, boolean evalAgain) {
            this.orderId = orderId;
            this.isGroup = isGroup;
            this.evalAgain = evalAgain;
        }

        @Override
        public void onClick(View view) {
            String url ;
            if (evalAgain) {
                 url = UrlProvider.getConfigUrl(mContext, "order_add_evaluate") + "&bizOrderId=" + orderId + "&isGroup=" + isGroup;
            } else {
                 url = UrlProvider.getConfigUrl(mContext, "order_evaluate") + "&bizOrderId=" + orderId + "&isGroup=" + isGroup;
            }

            startActivity(mContext, url);
        }
    }

    /**
     * ======= Interface ==============================================================================
     */
    public interface OnShareListener {
        /**
         * The type is "shareFriend" when the dialog reports choice 1 and "shareLink" for any other
         * choice.
         */
        void onClick(String type, String title, String content, String url, String imageUrl);
    }

    /**
     *  ======= 分享点击监听器 ==============================================================================
     */
    private class InviteToGroupListener extends SPMListener {
        private OrderInfo orderInfo;

        private void setData(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void onClick(View view) {
            // For example, a 5-person group with 3 joined gives 2, so the title is "还差2人,分享到"; at
            // 0 or below the count is left out.
            int leftPeople = orderInfo.getGroupPeopleCount() - orderInfo.getGroupCurCount();
            String title = (leftPeople > 0 ? ("还差" + leftPeople + "人,分享到") : "分享到");
            SDialog sDialog  = new SDialog((Activity)mContext, SDialog.DIALOG_WEIXIN_SHARE);
            sDialog.showFillWidth();
            sDialog.setCanceledOnTouchOutside(true);
            sDialog.setTitle(title);
            sDialog.setDialogListener(new com.raldavik.sjlh.common.view.SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    String shareTitle = "";
                    String shareContent = "";
                    String link = UrlProvider.getConfigUrl(mContext, "group_detail") + "&groupId="
                                    + orderInfo.getGroupId() + "&fromShare=true";
                    int leftPeople = orderInfo.getGroupPeopleCount() - orderInfo.getGroupCurCount();
                    String priceTag = leftPeople > 0 ? ("【还差" + leftPeople + "人】") : "";
                    if (orderInfo.getStatus() == 2) {
                        // Share texts depend on status 2, 3 or 4; any other status sends empty
                        // title and content. The price is the promotion price divided by 100.0, so
                        // 990 becomes 9.9. The first sub-order supplies the item name and image,
                        // so the order needs at least one sub-order.
                        shareTitle =  priceTag + (orderInfo.getPromotionPrice() / 100.0) + "元包邮！" + orderInfo.getSubOrders().get(0).getItemName();
                        shareContent = "闪电拼团，好货甄选。" + orderInfo.getGroupPeopleCount() + "人成团享全网最低价，这里只卖您想要的！";
                    } else if (orderInfo.getStatus() == 3) {
                        shareTitle = "拼团春风吹满地，我又成功捡便宜~";
                        shareContent = orderInfo.getSubOrders().get(0).getItemName() + "才" + (orderInfo.getPromotionPrice() / 100.0) + "元！闪电购，够省购新鲜~" + orderInfo.getGroupPeopleCount() + "人成团享低价！和小伙伴一起拼呀~";
                    } else if (orderInfo.getStatus() == 4) {
                        shareTitle = "拼团春风吹满地，我又成功捡便宜~";
                        shareContent = "闪电拼团，好货甄选。" + orderInfo.getGroupPeopleCount() + "人成团享全网最低价，这里只卖您想要的！";
                    }

                    String shareType = which == 1 ? "shareFriend" : "shareLink";
                    shareListener.onClick(shareType, shareTitle, shareContent, link, orderInfo.getSubOrders().get(0) == null ? "" : orderInfo.getSubOrders().get(0).getItemPicUrl());
                }
            });
        }
    }

    /**
     *  =============按钮点击监听器===============================================
     */

    protected class GoShopListener extends SPMListener {
        private long shopId;

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        @Override
        public void onClick(View view) {
            String url = UrlProvider.getConfigUrl(mContext, "shop_detail") + "&shopId=" + shopId;
            startActivity(mContext, url);
        }
    }

    /**
     * Holds the sub-list adapter and the "show more" bar of the row's current bind. Because
     * getView builds a new SubOrderListAdapter on every bind, an expanded list folds again when
     * the row is rebound.
     */
    protected class ShowMoreListener implements View.OnClickListener {
        private SubOrderListAdapter subListAdapter;
        private View view;

        private void setSubListAdapter(View view, SubOrderListAdapter adapter) {
            this.subListAdapter = adapter;
            this.view = view;
        }

        @Override
        public void onClick(View view) {
            // The sub-list switches to ORDER_STATUS_SHOW_NORMAL (expanded), and the "show more"
            // bar stored at bind time is then hidden.
            if (subListAdapter != null) {
                subListAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_NORMAL);
            }

            if(this.view != null) {
                this.view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the order has no group detail URL, one is built from the group id on first click and
     * kept in the field until the next setData replaces it.
     */
    protected class GoGroupDetailListener extends SPMListener {
        private String groupDetailUrl;
        private long groupId;

        private void setData(String url, long groupId) {
            this.groupDetailUrl = url;
            this.groupId = groupId;
        }

        @Override
        public void onClick(View view) {
            if(TextUtils.isEmpty(groupDetailUrl)){
                groupDetailUrl = UrlProvider.getConfigUrl(mContext, "group_detail") + "&groupId=" + groupId;
            }
            NewPageGenerator.startNewPage(mContext, groupDetailUrl);
        }
    }

    /**
     * Sends the order id as "biz_order_ids" together with the 2/0 group flag, and opens the page
     * through NewPageGenerator instead of startActivity.
     */
    protected class GoPayPageListener extends SPMListener {
        private long orderId;
        private int isGroup;

        private void setData(long orderId, int isGroup) {
            this.orderId = orderId;
            this.isGroup = isGroup;
        }

        @Override
        public void onClick(View view) {
            String url = UrlProvider.getConfigUrl(mContext, "order_online_pay") + "&biz_order_ids="
                    + orderId + "&isGroup=" + isGroup;
            NewPageGenerator.startNewPage(mContext, url);

        }
    }

    protected class SendCouponsListener implements View.OnClickListener {
        private long orderId;

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Asks for confirmation first; only the OK choice sends a form-encoded POST with the order id.
     */
    protected class DeleteOrderListener implements View.OnClickListener {
        private long orderId;

        private void setData(long orderId, int isGroup) {
            this.orderId = orderId;
        }

        @Override
        public void onClick(View v) {
            SDialog dialog = new SDialog((Activity) mContext, SDialog.DIALOG_CONTENT_TWO);
            dialog.setTitle(mResources.getString(R.string.string_delete_order));
            dialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    if (which == SDialog.OK) {
                        String url = UrlProvider.getDeleteOrderUrl();

                        // The name "DeleteOrder" given to into() is the one both annotated
                        // callbacks below carry. The order id passed along with it matches their
                        // trailing long parameter, so each result knows which order it belongs to.
                        RequestBuilder
                                .obtain()
                                .postFormEncode()
                                .setUrl(url)
                                .addParam("bizOrderId", orderId)
                                .into(DeleteOrderListener.this, "DeleteOrder", orderId)
                                .buildJsonRequest(CommonResponse.class)
                                .send();
                    }
                }
            });
        }

        @NetworkCallback(name = "DeleteOrder", type = ResponseType.SUCCESS)
        private void deleteOrderSuccess(CommonResponse response, long orderId) {
            // Only a true status removes the order and reports success; a false status leaves the
            // list unchanged.
            if(response.isStatus()){
                removeDeletedOrder(orderId);
                Toast.makeText(mContext, R.string.string_delete_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, R.string.string_delete_fail, Toast.LENGTH_LONG).show();
            }
        }

        @NetworkCallback(name = "DeleteOrder", type = ResponseType.FAILED)
        private void deleteOrderFailed(CommonError error, long orderId) {
            Toast.makeText(mContext, R.string.string_delete_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works like the delete flow but sends JSON, and passes both the order id and the group flag
     * through to the callbacks named "ConfirmGetGoods".
     */
    protected class ConfirmGetGoodsListener implements View.OnClickListener {
        private long orderId;
        private int isGroup;

        public void setData(long orderId, int isGroup) {
            this.orderId = orderId;
            this.isGroup = isGroup;
        }

        @Override
        public void onClick(final View view) {
            final SDialog dialog = new SDialog((Activity) mContext, SDialog.DIALOG_CONTENT_TWO);
            dialog.setTitle(mResources.getString(R.string.string_confirm_order));
            dialog.setDialogListener(new SDialog.DialogListener() {
                @Override
                public void whichClick(int which) {
                    if (which == SDialog.OK) {
                        String url = UrlProvider.getConfirmOrderUrl();
                        RequestBuilder
                                .obtain()
                                .postJson()
                                .setUrl(url)
                                .addParam("bizOrderId", orderId)
                                .into(ConfirmGetGoodsListener.this, "ConfirmGetGoods", orderId, isGroup)
                                .buildJsonRequest(CommonResponse.class)
                                .send();
                    }
                }
            });
        }

        @NetworkCallback(name = "ConfirmGetGoods", type = ResponseType.SUCCESS)
        private void ConfirmGetGoodsSuccess(CommonResponse response, long orderId, int isGroup) {
            // A null response and a false status both show the same failure toast and leave the
            // list unchanged.
            if(response != null) {
                if(response.isStatus()) {
                    removeConfirmedOrder(orderId, isGroup);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, R.string.string_confirm_order_fail, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, R.string.string_confirm_order_fail, Toast.LENGTH_LONG).show();
            }
        }

        @NetworkCallback(name = "ConfirmGetGoods", type = ResponseType.FAILED)
        private void ConfirmGetGoodsFailed(CommonError error, long orderId, int isGroup) {
            Toast.makeText(mContext, R.string.string_confirm_order_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * -------------data util-----------------
     */
    public String formatDate2time(long date) {
        Date d = new Date(date);
        return minuteFormat.format(d);
    }

    public String formatTime(long time) {
        // For example, 0 gives "1970-01-01 00:00:00" when the device zone is UTC.
        Date d = new Date(time);
        return secondFormat.format(d);
    }

    /**
     * Confirmed and deleted orders are removed the same way; the group flag has no effect on
     * removal.
     */
    private void removeConfirmedOrder(long orderId, int isGroup) {
        removeOrder(orderId);
    }

    private void removeDeletedOrder(long orderId) {
        removeOrder(orderId);
    }

    /**
     * Removes only the first order whose id matches and notifies the list. If mList is empty
     * afterwards, including when nothing matched because it was already empty, loadOrderListByType
     * is called with mOrderType and 1.
     */
    private void removeOrder(long orderId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getBizOrderId() == orderId) {
                mList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        if(mList.isEmpty()) {
            OrderFragment.loadOrderListByType(mOrderType, 1);
        }
    }

    /**
     * ===================  View holder  ===================================================
     */
    static class ViewHolder {
        // 第一项分割线
        View firstItemDivider;

        // 待支付，计时器
        LinearLayout orderNotPayLayout;
        TextView orderLeftTimeDec;
        /**
         * Given an end time by each status routine that shows the countdown layout.
         */
        OrderCountdownView orderLeftPayTime;

        // createOrder
        LinearLayout orderCreateLayout;

        ImageView tomorrow;
        ImageView coupon;

        // --------------------------------------------------------------------
        View orderRefundText;                   // 退货状态
        /**
         * Despite the group caption, it also shows the creation time to the second for non-group
         * orders at status 4 and for cancelled-style orders.
         */
        TextView groupFinishTime;               // 拼团时间
        TextView orderStatusText;               // 订单状态

        // --------------------------------------------------------------------
        TextView orderCreateTime;               //  创建时间
        /**
         * This code never gives it text; the status routines only hide it.
         */
        TextView orderId;                       // 订单Id

        // 商品列表
        ListView goodList;

        // 展开更多
        LinearLayout orderShowMore;

        // 总计
        TextView totalCount;
        TextView totalPrice;
        /**
         * Set to "应付" for status 1 and "实付" otherwise.
         */
        TextView payTitle;

        // 品牌商铺
        LinearLayout orderShopContainer;
        TextView orderShopName;

        // 按钮
        LinearLayout bottom1;
        /**
         * bottom1 carries the pay, group detail, invite and confirm buttons for statuses 1 to 3.
         */
        TextView goPay;
        TextView deleteOrder;

        /**
         * Shown for status 4 and cancelled-style orders with the comment, group detail 2 and
         * delete buttons. In the cancelled routine it may be hidden again while a refund is
         * pending.
         */
        LinearLayout bottom2;
        TextView comment;
        TextView checkReturn;

        // 邀请好友参团
        TextView inviteToGroup;

        // 拼团详情
        TextView groupDetail;
        TextView groupDetail2;

        TextView sendCoupon;
        TextView confirmOrder;

        // ---------------------------------------------------------------------
        // 替换
        SubOrderListAdapter listAdapter;
        // 点击监听器
        GoShopListener goShopListener;
        /**
         * Each of these is created once per row in getView and then rebound through its setter on
         * every call.
         */
        GoPayPageListener goPayPageListener;
        DeleteOrderListener deleteOrderListener;
        ConfirmGetGoodsListener confirmGetGoodsListener;
        GoCommentListener goCommentListener;
        SendCouponsListener sendCouponsListener;
        GoGroupDetailListener goGroupDetailListener;
        InviteToGroupListener inviteToGroupListener;
        ShowMoreListener showMoreListener;
        GoOrderDetailListener goOrderDetailListener;


    }
}
