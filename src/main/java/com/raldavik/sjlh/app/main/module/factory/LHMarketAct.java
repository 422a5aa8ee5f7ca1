/*
 * Binds a market-activity row made of a rounded top image and a horizontal list of goods, both
 * leading to the row's content URL. getViewHolder inflates the row, gives it a top margin, and
 * wires the goods list with a horizontal LinearLayoutManager and a GoodsAdapter kept on the
 * holder. bindViewHolder then sets the load-more listener, feeds the row's items to that adapter
 * and loads the top image. Each goods cell is converted to a Goods and handed to a BasicDealer
 * with an OrdinaryPropertyVendor that fills the name and price views alongside the trade button.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MarketAct;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.trade.BasicDealer;
import com.raldavik.sjlh.common.trade.vendor.OrdinaryPropertyVendor;
import com.raldavik.sjlh.common.view.TradeButton;
import com.raldavik.widget.view.CornerImageView;
import com.raldavik.widget.view.MoneyTextView;
import com.raldavik.widget.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LHMarketAct extends HScrollWorkShop {


    public LHMarketAct(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        // The view is inflated with no parent, so the root gets the RecyclerView params built
        // below. The top margin is the qb_px_20 dimension in pixels.
        View convertView = inflater.inflate(R.layout.layout_floor_market_act, null);
        final ViewHolder holder = new ViewHolder(convertView);
        holder.mainLayout = (ViewGroup) convertView.findViewById(R.id.rl_floor_market_act_root);
        holder.ciTop = (RoundImageView) convertView.findViewById(R.id.iv_floor_market_act_top);
        holder.ivMid = (ImageView) convertView.findViewById(R.id.iv_floor_market_act_mid);
        holder.reGoods = (HScrollMoreRecyclerView) convertView.findViewById(R.id.re_floor_market_act_goods);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        int topMagin = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_20);
        layoutParams.topMargin =topMagin;
        holder.mainLayout.setLayoutParams(layoutParams);

        // The layout manager and adapter are created once per holder, so binding only swaps the
        // adapter's data.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.reGoods.setLayoutManager(layoutManager);
        GoodsAdapter itemAdapter = new GoodsAdapter(context, inflater);
        holder.reGoods.setAdapter(itemAdapter);
        holder.adapter=itemAdapter;
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow data) {
        // Precondition: the row is a MarketAct.MarketActMartShowRow; any other row makes this cast
        // throw.
        final MarketAct.MarketActMartShowRow row=(MarketAct.MarketActMartShowRow)data;
        ViewHolder vh = (ViewHolder) holder;
        // The listener is replaced on each bind, so a recycled list opens the URL of the row it
        // now shows. Load-more and a tap on the top image lead to the same page.
        vh.reGoods.setLoadMoreListener(new HScrollMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                NewPageGenerator.startNewPage(context,row.getContentUrl());
            }
        });
        vh.adapter.setCells(row.getItemList());

        // Corner flags and radius are reapplied on every bind. The radius is the qb_px_25
        // dimension cast from float to int, so it is rounded down to whole pixels.
        vh.ciTop.setDrawCorner(true ,true, false, false);
        vh.ciTop.setRound((int)context.getResources().getDimension(R.dimen.qb_px_25));
        vh.ciTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(context,row.getContentUrl());
            }
        });
        // Here the URL is passed first and the view second, the reverse of the view-first
        // displayImage calls elsewhere in this package.
        ImageLoader.displayImage(row.getImgUrl(),vh.ciTop);
        AppTraceTool.bindTraceData(holder.itemView,row.getSpmContent());

    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mainLayout;
        RoundImageView ciTop;
        ImageView ivMid;
        HScrollMoreRecyclerView reGoods;
        GoodsAdapter adapter;
        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    private static class GoodsViewHolder extends RecyclerView.ViewHolder{

        private CornerImageView im;
        private TextView tvName;
        private MoneyTextView mtvOriginPrice;
        private MoneyTextView mtvPrice;
        private TradeButton tradeButton;
        private BasicDealer mDealer;

        public GoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {
        /**
         * The adapter's own list; setCells copies into it, so the row's item list is never held
         * directly.
         */
        private List<MarketAct.MartKetActMartShowCell> cells ;
        private Context mContext;
        private LayoutInflater mInflater;

        public GoodsAdapter(Context context, LayoutInflater inflater) {
            mContext=context;
            cells=new ArrayList<>();
            mInflater =inflater;
        }

        /**
         * Clears the list, copies the given items and redraws them all. A null list makes addAll
         * throw.
         */
        public void setCells(List<MarketAct.MartKetActMartShowCell> data ){
            cells.clear();
            cells.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView=mInflater.inflate(R.layout.item_floor_market_act,null);
            GoodsViewHolder holder=new GoodsViewHolder(convertView);
            holder.im=(CornerImageView)convertView.findViewById(R.id.im_item_floor_market_act);
            holder.mtvOriginPrice=(MoneyTextView)convertView.findViewById(R.id.tv_item_floor_market_act_origin_price);
            holder.mtvPrice=(MoneyTextView)convertView.findViewById(R.id.tv_item_floor_market_act_price);
            holder.tvName=(TextView)convertView.findViewById(R.id.tv_item_floor_market_act_name);
            holder.tradeButton=(TradeButton)convertView.findViewById(R.id.tradeButton_item_floor_market_act);
            // The button size is fixed at creation from the qb_px_209 and qb_px_42 dimensions,
            // truncated to whole pixels.
            holder.tradeButton.setRootSize((int)mContext.getResources().getDimension(R.dimen.qb_px_209),(int)mContext.getResources().getDimension(R.dimen.qb_px_42));
            // Replaces the view's paint flags with anti-aliasing plus strike-through, so the
            // original price is drawn crossed out for every item this holder shows.
            holder.mtvOriginPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG );
            return holder;
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            MarketAct.MartKetActMartShowCell cell=cells.get(position);
            // A fresh Goods, dealer and vendor are built on every bind, so a recycled holder takes
            // no dealer or vendor object from its previous position.
            Goods goods=cell.convertToGoods();

            BasicDealer dealer = new BasicDealer(mContext,goods, holder.tradeButton, holder.im);
            dealer.setKeepShowAddButton(true);
            OrdinaryPropertyVendor vendor = new OrdinaryPropertyVendor(mContext);
            vendor.setNameTextView(holder.tvName);
            vendor.setOriginPriceTextView(holder.mtvOriginPrice);
            vendor.setRealPrice(holder.mtvPrice);
            vendor.setHoldOriginPriceWhenAdd(true);
            dealer.addVendor(vendor);
            // Called after addVendor, so the vendor is already registered when the goods data is
            // pushed.
            dealer.update(goods);
            AppTraceTool.bindTraceData(holder.itemView,cell.getSpmContent());


        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }

}
