/*
 * Feeds a RecyclerView with one search row at position 0, then the cover shops, then the distance
 * shops, with every shop row using the same layout. Binding works out the section from the
 * position, styles the first, middle and last card of each section, and marks the shop whose id
 * equals curShopId as selected. After setLandmarkName, the next bind of combined index 0 becomes
 * the selection and is pushed to BridgeProvider. All clicks go to this adapter's onClick, which
 * reads the index stored in the row's tag. The list setters don't notify the RecyclerView, so
 * callers must do that themselves.
 */
package com.raldavik.locate.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.locate.R;
import com.raldavik.locate.ShopSearchActivity;
import com.raldavik.locate.aac.SelectViewModel;
import com.raldavik.runtime.ILocate;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.ShopList.Shop;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.widget.dialog.AbsDialogWidget;

import java.util.ArrayList;

/**
 * The adapter is itself the click listener for the search row, the shop cards and the
 * change-location link, and onClick tells them apart by view id.
 */
public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final int TYPE_CONTENT_1 = 1;
    public static final int TYPE_CONTENT_2 = 2;
    /**
     * Only position 0 has this type, so every shop index is the adapter position minus one.
     */
    public static final int TYPE_SEARCH = 3;
    private Context context;
    private ArrayList<Shop> coverShopList;
    private ArrayList<Shop> distanceShopList;
    /**
     * Id of the selected shop. It is compared with each bound shop's id and stays 0 until it is
     * set or a landmark change picks a shop.
     */
    private int curShopId;
    /**
     * One-shot flag that is cleared by the first bind of combined index 0, while
     * landmarkEverChange stays true once it is set.
     */
    private boolean landmarkChange;
    private boolean landmarkEverChange;
    /**
     * Shown, possibly shortened, in the section headers built by getHintStr.
     */
    private String landmarkName;
    private final SelectViewModel viewModel;


    /**
     * context may be null here, in which case onCreateViewHolder takes it from the parent view.
     */
    public ShopListAdapter(SelectViewModel viewModel, Context context) {
        this.context = context;
        this.viewModel = viewModel;
        coverShopList = new ArrayList<>();
        distanceShopList = new ArrayList<>();
        ILocate iLocate = ModuleManager.getModule(ILocate.class);
        landmarkName = iLocate.getCacheBLandmarkName();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument list
     * don't reach the adapter.
     */
    public void setCoverShopList(ArrayList<Shop> coverShopList) {
        this.coverShopList.clear();
        this.coverShopList.addAll(coverShopList);
    }

    public void setDistanceShopList(ArrayList<Shop> distanceShopList) {
        this.distanceShopList.clear();
        this.distanceShopList.addAll(distanceShopList);
    }

    /**
     * Appends without clearing, so it adds a further page to the distance shops already held.
     */
    public void addDistanceShopList(ArrayList<Shop> distanceShopList) {
        this.distanceShopList.addAll(distanceShopList);
    }

    public boolean isLandmarkChange() {
        return landmarkChange;
    }

    public int getDistanceShopSize() {
        return distanceShopList.size();
    }

    /**
     * Raises both flags, so the next bind of combined index 0 selects that shop.
     */
    public void setLandmarkName(String landmarkName) {
        this.landmarkChange = true;
        this.landmarkEverChange = true;
        this.landmarkName = landmarkName;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the search row. For example, 2 cover shops and 3 distance shops give 6
        // items.
        return coverShopList.size() + distanceShopList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the constructor was given null.
        if (context == null)
            context = parent.getContext();
        View view;
        switch (viewType) {
            case TYPE_SEARCH:
                view = LayoutInflater.from(context).inflate(R.layout.layout_address_search_simple, parent, false);
                return new SearchVH(view);
            case TYPE_CONTENT_1:
            case TYPE_CONTENT_2:
                view = LayoutInflater.from(context).inflate(R.layout.item_shop_list, parent, false);
                return new ShopVH(view);
            // Unknown types fall back to the shop row layout.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_shop_list, parent, false);
                return new ShopVH(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_SEARCH) {
            SearchVH sh = (SearchVH) holder;
            sh.content.setOnClickListener(this);
            return;
        }

        ShopVH sh = (ShopVH) holder;
        sh.content.setOnClickListener(this);
        // Stores the index without the search row, which onClick and getShopByPos expect. For
        // example, adapter position 3 is stored as 2.
        sh.content.setTag(R.id.tag_pos, position - 1);

        // Holders are recycled, so the bottom spacer is hidden first, and only the setup methods
        // show it again for a section's last card.
        sh.empty.setVisibility(View.GONE);

        sh.chgLocateTv.setOnClickListener(this);

        // For distance rows the index also drops the cover shops. For example, with 2 cover shops,
        // position 4 maps to distance index 4 - 2 - 1 = 1.
        if (getItemViewType(position) == TYPE_CONTENT_1)
            setupCoverShopData(sh, position - 1);
        else if (getItemViewType(position) == TYPE_CONTENT_2)
            setupDistanceShopData(sh, position - coverShopList.size() - 1);


    }

    /**
     * Styles the card by its place in the cover section. A single shop gets the header and both
     * rounded ends, the first gets the header, and the last gets the rounded bottom and the
     * spacer.
     */
    private void setupCoverShopData(ShopVH sh, int pos) {
        Resources res = context.getResources();
        //当为头部位置时，设置覆盖门店头部样式
        if (coverShopList.size() == 1) {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25));
            sh.alertIv.setVisibility(View.GONE);
            sh.alertTv.setText(getHintStr(true));
            sh.header.setVisibility(View.VISIBLE);
            sh.header.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_white));
            sh.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_bottom_white));
            sh.empty.setVisibility(View.VISIBLE);
        } else if (pos == 0) {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_top));
            sh.alertIv.setVisibility(View.GONE);
            sh.alertTv.setText(getHintStr(true));
            sh.header.setVisibility(View.VISIBLE);
            sh.header.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_white));
            sh.content.setBackground(res.getDrawable(R.color.white));
        } else if (pos == coverShopList.size() - 1) {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_bottom));
            sh.empty.setVisibility(View.VISIBLE);
            sh.header.setVisibility(View.GONE);
            sh.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_bottom_white));
        } else {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_mid));
            sh.header.setVisibility(View.GONE);
            sh.content.setBackground(res.getDrawable(R.color.white));
        }
        sh.sendSupportTv.setVisibility(View.VISIBLE);
        sh.shopPickTv.setVisibility(View.GONE);
        sh.sendSupportTv.setVisibility(View.VISIBLE);
        sh.pickSupportTv.setVisibility(View.VISIBLE);
        sh.shopIconIv.setVisibility(View.VISIBLE);

        // Selection is worked out before the detail layout is applied, and cover shops always use
        // the detailed layout whether or not they are selected.
        Shop shop = coverShopList.get(pos);
        setCommonInfo(sh, shop);
        setShopVisited(sh, shop);
        setShopSelected(sh, shop, pos);
        setViewShowDetail(sh, true);
    }


    /**
     * Fills in name, distance, hours and logo. If the logo fails to load, the default shop icon is
     * shown instead.
     */
    private void setCommonInfo(final ShopVH holder, Shop shop) {
        holder.shopNameTv.setText(shop.getName());
        holder.distanceTv.setText(shop.getDistDesc());
        holder.shopTimeTv.setText(handleShopTime(shop));
        ImageLoader.displayImage(holder.shopIconIv, shop.getLogoPicUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingFailure(String imageUri, View view) {
                holder.shopIconIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_shop_default));
            }
        }, null);
    }

    //设置店铺营业时间
    private String handleShopTime(Shop shop) {
        // Both times must be at least 8 characters long, and only their first 5 are shown. For
        // example, "08:30:00" and "22:00:00" become "08:30 ~ 22:00". Otherwise it returns an empty
        // string, which also clears text left on a recycled row.
        if (TextUtils.isEmpty(shop.getDayStartTime())
                || TextUtils.isEmpty(shop.getDayEndTime())
                || shop.getDayStartTime().length() < 8
                || shop.getDayEndTime().length() < 8)
            return "";
        return String.format("营业时间：%s ~ %s", shop.getDayStartTime().substring(0, 5), shop.getDayEndTime().substring(0, 5));
    }

    //当定位修改时，默认选中覆盖店铺第一个
    private boolean setShopSelected(ShopVH sh, Shop shop, int pos) {
        // pos is the index across cover and distance shops combined. It is 0 only for the first
        // cover shop, or for the first distance shop when there are no cover shops.
        if (landmarkChange && pos == 0) {
            curShopId = shop.getId();
            //同时设置BridgeProvider中shopId的值
            BridgeProvider.instance(context).setShopIds(String.valueOf(curShopId));
            landmarkChange = false;
        }
        // The return value lets distance rows choose between the detailed and the simple layout.
        if (shop.getId() == curShopId) {
            sh.selectIv.setVisibility(View.VISIBLE);
            sh.selectIconIv.setVisibility(View.VISIBLE);
            return true;
        } else {
            sh.selectIv.setVisibility(View.GONE);
            sh.selectIconIv.setVisibility(View.GONE);
            return false;
        }
    }

    //设置店铺是否浏览过
    private void setShopVisited(ShopVH sh, Shop shop) {
        if (shop.isLastSelect()) {
            sh.shopVisitedTv.setVisibility(View.VISIBLE);
        } else {
            sh.shopVisitedTv.setVisibility(View.GONE);
        }
    }


    /**
     * Cover shops also show the pick-up support label, while distance shops hide it.
     */
    private void setViewShowDetail(ShopVH sh, boolean cover) {
        sh.shopIconIv.setVisibility(View.VISIBLE);
        sh.shopPickTv.setVisibility(View.GONE);
        sh.supportLayout.setVisibility(View.VISIBLE);
        sh.sendSupportTv.setVisibility(View.VISIBLE);
        if (cover)
            sh.pickSupportTv.setVisibility(View.VISIBLE);
        else
            sh.pickSupportTv.setVisibility(View.GONE);
    }

    /**
     * Shows the pick-up label in place of the logo and the support row. Unselected distance shops
     * use this layout.
     */
    private void setViewShowSimply(ShopVH sh) {
        sh.shopIconIv.setVisibility(View.GONE);
        sh.shopPickTv.setVisibility(View.VISIBLE);
        sh.supportLayout.setVisibility(View.GONE);
    }

    /**
     * Names longer than 18 characters are cut to 18 and get "..." appended. The highlight then
     * covers all 21 characters, so it always spans exactly the landmark part at the start of the
     * text.
     */
    private SpannableString getHintStr(boolean cover) {
        String tmpHit = landmarkName;
        if (tmpHit.length() > 18) {
            tmpHit = tmpHit.substring(0, 18) + "...";
        }
        SpannableString sps;
        if (cover) {
            sps = new SpannableString(String.format("%s附近支持一小时达的门店", tmpHit));
        } else {
            // When cover shops exist, the distance header drops the landmark name and the
            // highlight and returns plain text.
            if (coverShopList.size() > 0)
                return new SpannableString("该位置下只支持「到店自提」的门店");
            sps = new SpannableString(String.format("%s附近门店暂不支持「1小时达」，可「到店自提」", tmpHit));
        }
        //设置字体高亮
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0093FF"));
        sps.setSpan(fcs, 0, tmpHit.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sps;
    }

    /**
     * Styles the card by its place in the distance section, with a yellow header and alert icon on
     * the first card. A list with a single distance shop takes the pos == 0 branch, so that card
     * gets the header but not the spacer.
     */
    private void setupDistanceShopData(ShopVH sh, int pos) {
        Resources res = context.getResources();
        //当为覆盖门店截止位置时，设置超区门店头部样式
        if (pos == 0) {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_top));
            sh.alertIv.setVisibility(View.VISIBLE);
            sh.alertTv.setText(getHintStr(false));
            sh.header.setVisibility(View.VISIBLE);
            sh.header.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_yellow));
            sh.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_top_white));
        } else if (pos == distanceShopList.size() - 1) {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_bottom));
            sh.empty.setVisibility(View.VISIBLE);
            sh.header.setVisibility(View.GONE);
            sh.content.setBackground(res.getDrawable(R.drawable.bg_corner_round_bottom_white));
        } else {
            sh.realContent.setBackground(res.getDrawable(R.drawable.shadow_r25_mid));
            sh.header.setVisibility(View.GONE);
            sh.content.setBackground(res.getDrawable(R.color.white));
        }
        // The change-location link is shown only when no cover shop exists at the current
        // location.
        if (coverShopList.size() > 0)
            sh.chgLocateTv.setVisibility(View.GONE);
        else
            sh.chgLocateTv.setVisibility(View.VISIBLE);

        Shop shop = distanceShopList.get(pos);
        setCommonInfo(sh, shop);
        setShopVisited(sh, shop);
        // Adding the cover count gives the combined index, so a landmark change can auto-select a
        // distance shop only when the cover list is empty.
        if (setShopSelected(sh, shop, pos + coverShopList.size()))
            setViewShowDetail(sh, false);
        else
            setViewShowSimply(sh);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_SEARCH;
        // For example, with 2 cover shops, positions 1 and 2 are cover rows and position 3 onward
        // are distance rows.
        return (position - 1 >= coverShopList.size()) ? TYPE_CONTENT_2 : TYPE_CONTENT_1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_content) {
            int pos = (int) v.getTag(R.id.tag_pos);
            // Any index past the last cover shop is a distance shop, which needs a confirmation
            // before the view model is told about it.
            if (pos > coverShopList.size() - 1) {
                showConfirmDialog(getShopByPos(pos).getName(), getShopByPos(pos).getId());
            } else {
                viewModel.onShopItemClick(getShopByPos(pos).getId());
            }
        } else if (v.getId() == R.id.tv_locate_chg) {
            gotoMapActivity();
        } else if (v.getId() == R.id.ll_search) {
            gotoSearchActivity();
            // Sets the view model's back LiveData to true right after the search screen is
            // started.
            viewModel.getBackLiveData().setValue(true);
        }
    }

    /**
     * The message is the text_shop_list_confirm string formatted with the shop name.
     */
    private void showConfirmDialog(String content, final int id) {
        OkCancelDialog dialog = new OkCancelDialog(context);
        dialog.setTitle("温馨提示");
        dialog.setContent(String.format(context.getString(R.string.text_shop_list_confirm), content));
        dialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
            @Override
            public void onClick(int type, String content) {
                // Only the OK button applies the selection. Any other button leaves it unchanged.
                if (type == AbsDialogWidget.OK) {
                    viewModel.onShopItemClick(id);
                }

            }
        });
        dialog.show();
    }

    private void gotoSearchActivity() {
        Intent intent = new Intent(context, ShopSearchActivity.class);
        context.startActivity(intent);
    }

    public void gotoMapActivity() {
        // Adds a referrer query parameter with the value "locate/select" to the main map URI.
        String uri = UrlProvider.URI_MAIN_MAP + String.format("?%s=%s", "referrer", "locate/select");
        Router.openUri(uri, context);
    }


    /**
     * Takes an index without the search row and maps it into the right list. For example, with 2
     * cover shops, index 3 returns distance shop 1, and index 1 returns cover shop 1.
     */
    public Shop getShopByPos(int position) {
        int tmpPos = position - coverShopList.size();
        if (tmpPos >= 0)
            return distanceShopList.get(tmpPos);
        else
            return coverShopList.get(position);
    }

    /**
     * Only the ll_search view is looked up, and it is the click target bound in onBindViewHolder.
     */
    class SearchVH extends RecyclerView.ViewHolder {
        TextView cityNameTv;
        EditText contentEt;
        ImageView searchIv;
        ImageView cancelIv;
        TextView cancelTv;
        LinearLayout content;

        SearchVH(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.ll_search);
        }
    }

    /**
     * Looks up every child view once for each holder, so that binding a recycled row only updates
     * these references.
     */
    class ShopVH extends RecyclerView.ViewHolder {
        View root;
        LinearLayout realContent;
        View header;
        ImageView alertIv;
        TextView alertTv;
        TextView chgLocateTv;
        TextView shopPickTv;
        View content;
        View empty;
        ImageView shopIconIv;
        TextView shopNameTv;
        TextView shopVisitedTv;
        TextView shopTimeTv;
        TextView sendSupportTv;
        TextView pickSupportTv;
        LinearLayout supportLayout;
        TextView distanceTv;
        ImageView selectIv;
        TextView selectIconIv;

        ShopVH(View itemView) {
            super(itemView);
            this.root = itemView;
            realContent = itemView.findViewById(R.id.ll_real_content);
            header = itemView.findViewById(R.id.layout_header);
            alertIv = itemView.findViewById(R.id.iv_alert);
            alertTv = itemView.findViewById(R.id.tv_alert_content);
            chgLocateTv = itemView.findViewById(R.id.tv_locate_chg);
            shopPickTv = itemView.findViewById(R.id.tv_shop_pick);
            content = itemView.findViewById(R.id.layout_content);
            empty = itemView.findViewById(R.id.v_empty);
            shopIconIv = itemView.findViewById(R.id.iv_shop_icon);
            shopNameTv = itemView.findViewById(R.id.tv_shop_name);
            shopVisitedTv = itemView.findViewById(R.id.tv_shop_visited);
            shopTimeTv = itemView.findViewById(R.id.tv_shop_time);
            sendSupportTv = itemView.findViewById(R.id.tv_shop_support_send);
            pickSupportTv = itemView.findViewById(R.id.tv_shop_support_pick);
            supportLayout = itemView.findViewById(R.id.ll_shop_support);
            distanceTv = itemView.findViewById(R.id.tv_distance);
            selectIv = itemView.findViewById(R.id.iv_select);
            selectIconIv = itemView.findViewById(R.id.iv_shop_select);

        }
    }

    /**
     * Doesn't refresh the rows, so the selection marks change only when rows are bound again.
     */
    public void setCurShopId(int id) {
        this.curShopId = id;
    }

    public int getCurShopId() {
        return this.curShopId;
    }

    /**
     * Stays true after the first setLandmarkName, unlike isLandmarkChange, which is reset by
     * binding.
     */
    public boolean isLandmarkEverChanged() {
        return landmarkEverChange;
    }

}
