/*
 * Shows a user's addresses in one RecyclerView as two stacked groups: usable addresses first, then
 * those whose needComplete() is true. setDataList splits the input into the two lists.
 * getItemCount, onBindViewHolder and onClick all map an adapter position onto the lists with the
 * same rule: positions below dataList.size() index dataList, and the rest index needCompleteList
 * after subtracting that size. Each group is drawn as one rounded card by giving every row a
 * single, top, middle or bottom background. Tapping a usable address hands it to the
 * SelectViewModel; tapping an incomplete one stores it as JSON through BridgeProvider and opens
 * the update-address page.
 */
package com.raldavik.locate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.locate.R;
import com.raldavik.locate.aac.SelectViewModel;
import com.raldavik.sjlh.app.main.model.Address;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;

public class AddrListAdapter extends RecyclerView.Adapter<AddrListAdapter.AddrVH> implements View.OnClickListener {

    /**
     * Only setDataList fills these two lists, and their combined order defines adapter positions,
     * with usable entries always before incomplete ones.
     */
    ArrayList<Address> dataList = new ArrayList<>();//可用地址
    ArrayList<Address> needCompleteList = new ArrayList<>();// 需要修改的地址

    private Context context;
    private SelectViewModel viewModel;

    public AddrListAdapter(SelectViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    /**
     * Splits the input in its given order without notifying the RecyclerView, so callers that need
     * a redraw use setDataListAndRefresh. An empty input leaves both lists empty and getItemCount
     * returns 0.
     */
    public void setDataList(ArrayList<Address> addresses) {
        dataList.clear();
        needCompleteList.clear();
        for (Address address : addresses) {
            if (address.needComplete()) {
                needCompleteList.add(address);
            } else {
                dataList.add(address);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param addresses
     */
    public void setDataListAndRefresh(ArrayList<Address> addresses) {
        setDataList(addresses);
        notifyDataSetChanged();
    }

    @Override
    public AddrVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for layout params but does not attach, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_addr_list_v2, parent, false);
        return new AddrVH(view);
    }

    @Override
    public void onBindViewHolder(AddrVH holder, int position) {
        // Holders are recycled across rows, so the spacer and delivery label are hidden and the
        // content shown again before the group-specific binding decides what this row needs.
        holder.empty.setVisibility(View.GONE);
        holder.deliveryTv.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
        // Example: with 3 usable and 2 incomplete addresses, positions 0 to 2 bind dataList[0..2],
        // and positions 3 and 4 bind needCompleteList[0..1] as position minus 3.
        if (position < dataList.size()) { // 无需修改地址数据
            bindNormalData(holder, position);
        } else if (position < (dataList.size() + needCompleteList.size())) { // 需要修改地址数据
            bindErrorData(holder, position - dataList.size());
        }

        // The raw adapter position is tagged on the clickable shadow view so onClick can resolve
        // it with the same split; the adapter itself is the one shared listener.
        holder.realContent.setOnClickListener(this);
        holder.realContent.setTag(R.id.tag_pos, position);
    }

    /**
     * 绑定需要修改地址
     *
     * @param holder
     * @param position
     */
    private void bindErrorData(AddrVH holder, int position) {
        // Incomplete rows hide the selection mark and show the update label; bindNormalData does
        // the reverse, which matters because a holder can move between groups.
        holder.selectIv.setVisibility(View.GONE);
        holder.updateTv.setVisibility(View.VISIBLE);

        Address address = needCompleteList.get(position);
        // Only the two detail parts are joined here, without the province, city and district that
        // usable rows show.
        String addr = address.getAddress_part1() + address.getAddress_part2();
        holder.addrTv.setText(addr);
        updateCommon(holder, address);

        Resources res = context.getResources();
        holder.bgContent.setBackground(res.getDrawable(R.drawable.bg_corner_round_yellow));

        // Shapes the group as one card. A lone entry gets full corners plus the group header.
        // Otherwise index 0 gets the header and top corners, the last index gets bottom corners
        // and the trailing spacer, and the rest get square middle pieces. With 3 entries: 0 is
        // top, 1 is middle, 2 is bottom.
        if (needCompleteList.size() == 1) {  // 只有一个需要修改的地址
            holder.header.setVisibility(View.VISIBLE);

            holder.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_white));
            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25));
        } else if (position == 0) {  // 第一行
            holder.header.setVisibility(View.VISIBLE);

            holder.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_white));
            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_top));
        } else if (position == (needCompleteList.size() - 1)) { // 最后一行
            holder.header.setVisibility(View.GONE);

            holder.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_bottom_white));
            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_bottom));
            holder.empty.setVisibility(View.VISIBLE);

        } else { // 中间行
            holder.header.setVisibility(View.GONE);

            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_mid));
            holder.content.setBackground(res.getDrawable(R.color.white));
        }

    }

    /**
     * 绑定可用地址
     *
     * @param holder
     * @param position
     */
    private void bindNormalData(AddrVH holder, int position) {
        Address address = dataList.get(position);
        holder.updateTv.setVisibility(View.GONE);
        holder.header.setVisibility(View.GONE);

        // Only an address reporting isLatest() shows the selection mark.
        if (address.isLatest()) {
            holder.selectIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectIv.setVisibility(View.GONE);
        }

        updateCommon(holder, address);
        // Parts are concatenated directly with no separators between them.
        String addr = address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress_part1()
                + address.getAddress_part2();
        holder.addrTv.setText(addr);

        Resources res = context.getResources();
        // In this group the delivery label serves as the heading on the first or only row. The
        // last or only row shows the divider when an incomplete group follows, or the trailing
        // spacer when this group ends the list.
        if (dataList.size() == 1) { // 只有一条数据
            holder.deliveryTv.setVisibility(View.VISIBLE);

            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25));
            holder.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_white));

            if (needCompleteList.size() > 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.empty.setVisibility(View.VISIBLE);

            }
        } else if (position == 0) { // 可用地址第一行

            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_top));

            holder.deliveryTv.setVisibility(View.VISIBLE);
            holder.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_white));
        } else if (position == (dataList.size() - 1)) { // 可用地址最后一行
            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_bottom));

            holder.content.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_round_bottom_white));

            if (needCompleteList.size() > 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.empty.setVisibility(View.VISIBLE);
            }
        } else { // 中间行
            holder.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_mid));
            holder.content.setBackground(context.getResources().getDrawable(R.color.white));
        }
    }

    /**
     * Fills in name and phone and picks the mark icon: an empty mark hides it, and the two literal
     * mark values select the home or company icon. Any other value leaves the icon's visibility
     * and image as they were.
     */
    private void updateCommon(AddrVH holder, Address address) {
        holder.nameTv.setText(address.getReceiver_name());
        holder.numberTv.setText(address.getReceiver_mobile());

        if (TextUtils.isEmpty(address.getMark())) {
            holder.markIv.setVisibility(View.GONE);
        } else if (TextUtils.equals(address.getMark(), "家")) {
            holder.markIv.setVisibility(View.VISIBLE);
            holder.markIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_address_home));
        } else if (TextUtils.equals(address.getMark(), "公司")) {
            holder.markIv.setVisibility(View.VISIBLE);
            holder.markIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_address_company));
        }
    }

    @Override
    public int getItemCount() {
        // The sum of both groups, matching the position split used in onBindViewHolder and
        // onClick.
        return dataList.size() + needCompleteList.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_content_shadow) {
            // Unboxes the Integer position stored by onBindViewHolder under tag_pos.
            int pos = (int) v.getTag(R.id.tag_pos);
            if (pos < dataList.size()) {
                Address address = dataList.get(pos);
                viewModel.onAddressItemClick(address);
            } else if ((pos - dataList.size()) < needCompleteList.size()) {
                Address address = needCompleteList.get(pos - dataList.size());
                // The address is stored first, and only then is the update page opened.
                saveAddress(address);
                gotoUpdateAddress();
            }
        }
    }

    /**
     * 保存需要修改的地址信息
     *
     * @param address
     */
    private void saveAddress(Address address) {
        // The address is serialized with fastjson before it is handed to BridgeProvider as a
        // string.
        BridgeProvider.instance(context).setAddress(JSONObject.toJSONString(address));
    }

    /**
     * 页面跳转到修改地址页面
     */
    private void gotoUpdateAddress() {
        // Navigates to the URI that UrlProvider holds under the key update_address.
        Router.openUri(UrlProvider.getConfigUrl("update_address"), context);
    }


    /**
     * Looks up every child view of item_addr_list_v2 once per holder, so binding only sets
     * properties. realContent is the clickable shadow container, bgContent the inner background
     * and content the white card layer.
     */
    class AddrVH extends RecyclerView.ViewHolder {
        private View realContent;
        private View bgContent;
        private View header;
        private View empty;
        private View divider;
        private ImageView markIv;
        private RelativeLayout content;
        private TextView deliveryTv;
        private TextView addrTv;
        private TextView nameTv;
        private TextView numberTv;
        private ImageView selectIv;
        private TextView updateTv;

        public AddrVH(View itemView) {
            super(itemView);
            realContent = itemView.findViewById(R.id.ll_content_shadow);
            bgContent = itemView.findViewById(R.id.ll_content_bg);
            header = itemView.findViewById(R.id.layout_address_header);
            empty = itemView.findViewById(R.id.v_empty);
            divider = itemView.findViewById(R.id.v_empty_divider);
            markIv = (ImageView) itemView.findViewById(R.id.iv_addr_mark);
            content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            deliveryTv = (TextView) itemView.findViewById(R.id.tv_delivery);
            addrTv = (TextView) itemView.findViewById(R.id.tv_addr);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            numberTv = (TextView) itemView.findViewById(R.id.tv_number);
            selectIv = (ImageView) itemView.findViewById(R.id.iv_addr_select);
            updateTv = (TextView) itemView.findViewById(R.id.tv_addr_update);
        }
    }
}
