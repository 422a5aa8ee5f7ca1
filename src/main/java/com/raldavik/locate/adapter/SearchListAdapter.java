/*
 * Lists shops on a search screen in one of two modes chosen by showHistory: saved history under a
 * fixed title row, or the current search results. The setters replace or append data and refresh
 * the whole list, and showHistory(boolean) switches modes. getItemCount, onBindViewHolder and
 * onClick share one offset rule: in history mode each row sits one position below its list index.
 * A tap reports the shop id and the current mode to SearchViewModel.
 */
package com.raldavik.locate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.locate.R;
import com.raldavik.locate.aac.SearchViewModel;
import com.raldavik.locate.bean.HistoryShop;
import com.raldavik.sjlh.common.model.ShopList;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    ArrayList<HistoryShop> historyList = new ArrayList<>();  // 历史搜索店铺列表
    ArrayList<ShopList.Shop> shopList = new ArrayList<>();   // 搜索店铺列表

    private Context context;
    private SearchViewModel viewModel;
    /**
     * Starts as true, so history is shown until showHistory(false) is called.
     */
    private boolean showHistory = true;  // 是否展示历史数据

    public SearchListAdapter(SearchViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    /**
     * 设置历史数据
     *
     * @param data
     */
    public void setHistoryData(ArrayList<HistoryShop> data) {
        historyList.clear();
        historyList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 清除搜索数据
     */
    public void clearSearchData() {
        shopList.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置搜索店铺列表
     *
     * @param data
     */
    public void setShopData(ArrayList<ShopList.Shop> data) {
        shopList.clear();
        shopList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 增加搜索店铺列表
     *
     * @param data
     */
    public void addShopData(ArrayList<ShopList.Shop> data) {
        // Appends after the existing results without clearing them.
        shopList.addAll(data);
        notifyDataSetChanged();
    }

    public boolean isShowHistory() {
        return showHistory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The title row and the shop rows share this single layout and view type.
        return new VH(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VH vh = (VH) holder;
        // For the title row the name is hidden and the listener removed, so a recycled holder
        // cannot keep a shop row's click handler.
        if (showHistory && position == 0) {  // 历史记录的第一行
            vh.addrTv.setText(R.string.text_search_history);
            vh.addrTv.setTextColor(context.getResources().getColor(R.color.deep_gray));
            vh.nameTv.setVisibility(View.GONE);
            vh.content.setOnClickListener(null);
        } else {
            // The color is reset here because the title row sets a darker one on the same view.
            vh.addrTv.setTextColor(context.getResources().getColor(R.color.middle_gray));

            String name;
            String addr;

            if (showHistory) {
                // Example: in history mode, position 1 becomes historyList[0]. The decremented
                // index is what gets tagged, so onClick can index the list directly.
                position--;
                name = historyList.get(position).getShopName();
                addr = historyList.get(position).getShopAddress();
            } else {
                name = shopList.get(position).getName();
                addr = shopList.get(position).getAddress();
            }
            vh.content.setTag(R.id.tag_pos, position);
            vh.content.setOnClickListener(this);
            vh.nameTv.setVisibility(View.VISIBLE);
            vh.nameTv.setText(name);
            vh.addrTv.setText(addr);
        }
    }

    @Override
    public int getItemCount() {
        if (showHistory) {  // 展示历史数据
            // An empty history yields 0 rows, so the title never appears alone; 2 entries give 3
            // rows.
            return (historyList.size() == 0) ? 0 : (historyList.size() + 1); // 加1 表示顶端 历史搜索栏
        } else {
            return shopList.size();
        }
    }

    /**
     * 是否展示历史搜索
     *
     * @param showHistory
     */
    public void showHistory(boolean showHistory) {
        // Refreshes only when the mode actually changes; passing the current mode does nothing but
        // the assignment.
        if (this.showHistory != showHistory) {
            notifyDataSetChanged();
        }

        this.showHistory = showHistory;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_content_shop) {
            int pos = (int) v.getTag(R.id.tag_pos);
            // The tag already holds a list index, and the mode flag chooses which list that index
            // refers to.
            int id = (showHistory) ? historyList.get(pos).getShopId() : shopList.get(pos).getId();

            viewModel.onShopItemClick(id, showHistory);
        }
    }

    /**
     * Holds the shop row's clickable container and its two text views, looked up once per holder.
     */
    class VH extends RecyclerView.ViewHolder {
        private LinearLayout content;
        private TextView nameTv;
        private TextView addrTv;

        public VH(View itemView) {
            super(itemView);
            content = (LinearLayout) itemView.findViewById(R.id.ll_content_shop);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            addrTv = (TextView) itemView.findViewById(R.id.tv_addr);
        }
    }
}
