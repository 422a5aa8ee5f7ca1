/*
 * Shows a list of shops, optionally headed by one mall entry and always ended by a feedback row,
 * fed by the default-shop LiveData of the activity's TheaterViewModel. The constructor subscribes
 * to shop pages and landmark changes, and each delivered page replaces or extends the list.
 * loadMoreData requests the next page, and the observer clears the in-flight flag when data
 * arrives. Tapping a shop opens a confirmation dialog; OK fires a shop-switch action and posts the
 * shop id to the server. When exactly one mall entry exists, every shop row is shifted down by one
 * adapter position.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.Router;
import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageOptions;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.NoServiceResponse;
import com.raldavik.sjlh.app.main.model.NoServiceShopShow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.theater.viewmodel.TheaterViewModel;
import com.raldavik.sjlh.widget.OkCancelDialog;
import com.raldavik.widget.dialog.AbsDialogWidget;

import java.util.ArrayList;
import java.util.List;

public class LHDefaultShopAdapterV2 extends RecyclerView.Adapter<LHDefaultShopAdapterV2.ViewHolder> {
    /**
     * Key under which the constructor registers its ImageOptions, so onBindViewHolder can pick
     * them by name when loading shop logos.
     */
    public String imageOptionsType = "no_service_default_logo";
    Context mContext;
    /**
     * Shop cells followed by one empty placeholder cell that onBindViewHolder draws as the
     * feedback row; the placeholder is kept last across pages.
     */
    List<NoServiceShopShow.NoServiceShopCell> cells = new ArrayList<>();
    /**
     * Rendered only when it holds exactly one entry; any other size shows no mall row.
     */
    List<NoServiceResponse.MallShopCell> mallData = new ArrayList<>();
    private boolean loadingMore;
    private boolean hasMoreData = false;
    /**
     * One-based page number of the last request; a landmark change resets it so the next delivery
     * replaces the list instead of appending.
     */
    private int pageIndex = 1;
    private ImageOptions options;
    private int total = 0;
    TheaterViewModel mTheaterViewModel;

    /**
     * The context is cast to FragmentActivity, so any other Context throws ClassCastException; the
     * view model comes from that activity's scope.
     */
    public LHDefaultShopAdapterV2(Context context) {
        mContext = context;
        FragmentActivity activity = (FragmentActivity) context;
        mTheaterViewModel = ViewModelProviders.of(activity).get(TheaterViewModel.class);

        mTheaterViewModel.getmDefaultShopData().observe(activity, new Observer<NoServiceResponse.NoServiceEntry>() {
            @Override
            public void onChanged(@Nullable NoServiceResponse.NoServiceEntry noServiceEntry) {
                total = noServiceEntry.getTotal();
                List<NoServiceResponse.MallShopCell> mallShopCellList = noServiceEntry.getMallShopList();
                mallData.clear();
                mallData.addAll(mallShopCellList);
                List<NoServiceShopShow.NoServiceShopCell> cellList = noServiceEntry.getShopList();
                // Page 1 replaces the list; later pages first drop the trailing placeholder, then
                // append and re-add it. For example, 10 shops on page 1 give 11 cells, and 10 more
                // on page 2 give 10 + 10 + 1 = 21.
                if (pageIndex == 1) {
                    cells.clear();
                } else {
                    //删除末尾的用以展示反馈页面内容的一个空的
                    cells.remove(cells.size() - 1);
                }
                cells.addAll(cellList);
                cells.add(new NoServiceShopShow.NoServiceShopCell());
                notifyDataSetChanged();
                // The placeholder is excluded from the count: with total 25, 20 real cells leave
                // more to load, while 25 do not.
                hasMoreData = cells.size() - 1 < total ? true : false;
                loadingMore = false;
            }
        });
        // Only the page index is reset here; the old cells stay until the next page-1 delivery
        // clears them.
        mTheaterViewModel.getLandmarkLiveData().observe(activity, new Observer<Landmark>() {
            @Override
            public void onChanged(@Nullable Landmark landmark) {
                pageIndex = 1;
            }
        });

        // Failed loads fall back to the circle logo, and RGB_565 uses two bytes per pixel instead
        // of four.
        options = new ImageOptions.Builder()
                .showImageOnFail(ContextCompat.getDrawable(context, R.drawable.lh_circle_logo))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.bindDisplayImageOptions(imageOptionsType, options);
    }

    public void loadMoreData() {
        // The guard stops a second request while one is pending; loadingMore is cleared only in
        // the shop-data observer.
        if (hasMoreData && !loadingMore) {
            pageIndex++;
            mTheaterViewModel.getSelfValidShop(pageIndex);
            loadingMore = true;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout holds the mall, shop and feedback variants, and onBindViewHolder
        // switches between them by visibility.
        View root = LayoutInflater.from(mContext).inflate(R.layout.lh_no_service_shop_item_v2, parent, false);
        ViewHolder holder = new ViewHolder(root);
        holder.imageView = root.findViewById(R.id.civ_shop_image);
        holder.name = root.findViewById(R.id.tv_shop_name);
        holder.time = root.findViewById(R.id.tv_shop_time);
        holder.distDesc = root.findViewById(R.id.tv_shop_distance);
        holder.clickListener = new HolderClickListener(mContext);
        holder.content = root.findViewById(R.id.layout_no_service_item_content);
        holder.itemContent = root.findViewById(R.id.no_service_shop_item_content);
        holder.rootView = root.findViewById(R.id.ll_no_service_real_content);
        holder.header = root.findViewById(R.id.rl_no_service_item_header);
        holder.bottomView = root.findViewById(R.id.bottomShop_layout);

        holder.recommendLl = root.findViewById(R.id.ll_recommend);

        holder.contentWithHeader = root.findViewById(R.id.ll_no_service_content);
        holder.mallView = root.findViewById(R.id.ll_mall_view);
        holder.mallName = root.findViewById(R.id.tv_mall_name);
        holder.mallDesc = root.findViewById(R.id.tv_mall_desc);
        holder.mallImage = root.findViewById(R.id.iv_mall_shop);
        // The mall click target is fixed, so its listener is attached once per holder rather than
        // on every bind.
        holder.mallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = UrlProvider.getMallShop() + "?requireLogin=true";
                NewPageGenerator.startNewPage(mContext, targetUrl);
            }
        });

        // The same listener object stays on the root; onBindViewHolder only swaps the shop it
        // refers to.
        root.setOnClickListener(holder.clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the header is hidden first and only the first shop row shows it
        // again.
        holder.header.setVisibility(View.GONE);
        // Position 0 becomes the mall row only when exactly one mall entry exists, and the shop
        // binding is skipped.
        if (position == 0 && mallData.size() == 1) {
            holder.contentWithHeader.setVisibility(View.GONE);
            holder.mallView.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(holder.mallImage, mallData.get(0).getPicUrl());
            String name = mallData.get(0).getName();
            String desc = mallData.get(0).getDesc();
            if (!TextUtils.isEmpty(name)) {
                holder.mallName.setText(name);
            }
            if (!TextUtils.isEmpty(desc)) {
                holder.mallDesc.setText(desc);
            }
            return;
        }
        holder.mallView.setVisibility(View.GONE);
        holder.contentWithHeader.setVisibility(View.VISIBLE);
        // Removes the mall offset: with a mall row present, adapter position 3 shows cell 2.
        int realPosition = position - (mallData.size() == 1 ? 1 : 0);
        // The last cell is the placeholder, so this row shows only the feedback entry, which opens
        // the feedback URI.
        if (realPosition == cells.size() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
            holder.itemContent.setVisibility(View.GONE);
            holder.rootView.setBackground(null);
            holder.bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUri(UrlProvider.URI_FEEDBACK,mContext);
                }
            });
            return;
        }
        NoServiceShopShow.NoServiceShopCell shopCell = cells.get(realPosition);
        String logoUrl = shopCell.getLogoPicUrl();
        ImageLoader.displayImage(holder.imageView, logoUrl, imageOptionsType);
        holder.name.setText(shopCell.getName());

        // Blank when the opening hours are missing or too short, as worked out in handleShopTime.
        holder.time.setText(handleShopTime(shopCell));
        holder.distDesc.setText(shopCell.getDistDesc());
        holder.clickListener.setInfo(shopCell);
        holder.content.setVisibility(View.VISIBLE);
        holder.bottomView.setVisibility(View.GONE);
        holder.itemContent.setVisibility(View.VISIBLE);
        holder.recommendLl.setVisibility(View.GONE);
        // Rows form one card: the first gets rounded top corners, or all four when it is the only
        // shop (two cells with the placeholder). Middle rows are square, and the last real shop,
        // at cells.size() - 2, gets rounded bottom corners. With 3 shops, rows 0, 1 and 2 get top,
        // middle and bottom.
        if (realPosition == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.recommendLl.setVisibility(View.VISIBLE);
            if (cells.size() == 2) {
                holder.rootView.setBackground(mContext.getResources().getDrawable(R.drawable.shadow_r25));
                holder.content.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_round_white));
            } else {
                holder.rootView.setBackground(mContext.getResources().getDrawable(R.drawable.shadow_r25_top));
                holder.content.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_round_top_white));
            }
        } else if (realPosition < cells.size() - 2) {
            holder.rootView.setBackground(mContext.getResources().getDrawable(R.drawable.shadow_r25_mid));
            holder.content.setBackground(mContext.getResources().getDrawable(R.color.white));
        } else {
            holder.rootView.setBackground(mContext.getResources().getDrawable(R.drawable.shadow_r25_bottom));
            holder.content.setBackground(mContext.getResources().getDrawable(R.drawable.bg_corner_round_bottom_white));
        }
    }

    /**
     * Both times must have at least 8 characters, and only their first 5 are shown, so "09:00:00"
     * and "21:00:00" become "09:00 ~ 21:00" after the label.
     */
    private String handleShopTime(NoServiceShopShow.NoServiceShopCell shopCell) {
        if (TextUtils.isEmpty(shopCell.getDayStartTime()) || TextUtils.isEmpty(shopCell.getDayEndTime())
                || shopCell.getDayStartTime().length() < 8 || shopCell.getDayEndTime().length() < 8) {
            return "";
        }
        return String.format("营业时间：%s ~ %s", shopCell.getDayStartTime().substring(0, 5), shopCell.getDayEndTime().substring(0, 5));
    }

    @Override
    public int getItemCount() {
        // A list holding only the placeholder counts as empty, so no feedback row appears; the
        // mall row alone may still show.
        if (cells.size() <= 1) {
            return mallData.size() == 1 ? 1 : 0;
        }
        // Cells include the feedback row. For example, 3 shops plus the placeholder plus one mall
        // entry give 5 rows.
        return cells.size() + (mallData.size() == 1 ? 1 : 0);
    }

    /**
     * Views are looked up once in onCreateViewHolder and kept here, so binding needs no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        HolderClickListener clickListener;
        ImageView imageView;
        TextView name;
        TextView time;
        TextView distDesc;
        TextView address;
        ViewGroup content;
        View header;
        View bottomView;
        View itemContent;
        View rootView;
        LinearLayout recommendLl;//推荐视图的布局

        LinearLayout contentWithHeader;

        LinearLayout mallView;
        TextView mallName;
        TextView mallDesc;
        ImageView mallImage;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One per holder; it reads whichever shop was bound last and ignores clicks until a shop has
     * been set.
     */
    private class HolderClickListener implements View.OnClickListener {
        NoServiceShopShow.NoServiceShopCell mInfo = null;

        private HolderClickListener(Context context) {
        }

        private void setInfo(NoServiceShopShow.NoServiceShopCell info) {
            mInfo = info;
        }

        @Override
        public void onClick(View v) {
            if (mInfo != null) {
                showConfirmDialog(mInfo.getName());
            }
        }

        /**
         * Tells the rest of the app to switch to this shop through the "action_update_shopid"
         * action with the id in arg1, then saves it on the server.
         */
        private void goShop() {
            SActionMessage message = SActionMessage.obtain();
            message.arg1 = Integer.parseInt(String.valueOf(mInfo.getId()));
            SActionManager.getInstance().triggerAction("action_update_shopid", message);
            sendLastShop(mInfo.getId());
        }

        /**
         * The message names the store and asks whether to switch to in-store pickup, since hourly
         * delivery is not offered at the user's location.
         */
        private void showConfirmDialog(String storeName) {
            OkCancelDialog mConfirmDialog = new OkCancelDialog(mContext);
            mConfirmDialog.setTitle("温馨提示");
            mConfirmDialog.setContent(String.format("%s没开通你所在位置的「1小时达」服务，你可选择「到店自提」，是否确认切换", storeName));
            mConfirmDialog.setOnClickListener(new AbsDialogWidget.DialogClickListener() {
                @Override
                public void onClick(int index, String str) {
                    // Only the OK button switches the shop.
                    if (index == AbsDialogWidget.OK) {
                        goShop();
                    }
                }
            });
            mConfirmDialog.show();
        }

        /**
         * Matched to the request by the name "sendLastShop" given in sendLastShop; a failure
         * produces no visible effect.
         */
        @NetworkCallback(name = "sendLastShop", type = ResponseType.FAILED)
        private void sendLastShopFailed(CommonError error) {
        }

        /**
         * Reads the status but does not act on it, so success changes nothing on screen.
         */
        @NetworkCallback(name = "sendLastShop", type = ResponseType.SUCCESS)
        private void sendLastShopSuccess(CommonResponse rsp) {
            rsp.isStatus();
        }

        /**
         * Posts the shop id and organisation id as JSON, with replies routed to the two annotated
         * callbacks on this listener.
         */
        private void sendLastShop(long shopId) {
            String url = UrlProvider.getFullUrl("member/open/saveLastShopId.do");
            RequestBuilder.obtain().postJson()
                    .addParam("shopId", shopId)
                    .addParam("orgId", Constants.getOidParam())
                    .setUrl(url)
                    .into(this, "sendLastShop")
                    .buildJsonRequest(CommonResponse.class)
                    .send();

        }
    }


}
