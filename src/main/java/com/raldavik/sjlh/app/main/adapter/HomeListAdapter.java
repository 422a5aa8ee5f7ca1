/*
 * Feeds a list view with MartShowRow entries and delegates each row's view to the MartShowFactory
 * workshop for its view type. The constructor registers the adapter with CartManager for goods
 * changes and with SActionManager for "action_check_in"; onDestroy must undo both. Home, recommend
 * and more-page responses reshape contentList and then ask the cart for fresh goods state.
 * goodsStateChanged answers by copying cart counts into every cell on the UI thread. Check-in
 * messages update the tip on category items that link to the configured sign-in page.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ICart;
import com.raldavik.runtime.bean.trade.GoodsInfo;
import com.raldavik.sjlh.app.main.model.Category;
import com.raldavik.sjlh.app.main.model.Commodity;
import com.raldavik.sjlh.app.main.model.EmptyRow;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Recommend;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeMore;
import com.raldavik.sjlh.app.main.module.connection.parser.RecommendBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.cart.CartManager;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.CheckInInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseListAdapter<MartShowRow> implements ICart.GoodsStateListener, SActionManager.SActionWatcher {

    protected Context context = null;
    protected MartShowFactory martShowFactory = null;
    private String currentSid = null;

    SActionManager actionManager;

    public HomeListAdapter(Context context, MartShowFactory viewFactory) {
        this.context = context;

        this.martShowFactory = viewFactory;
        contentList = new ArrayList<>();
        CartManager.getInstance(context).registerGoodsListener(this);
        actionManager = SActionManager.getInstance();
        actionManager.registerActionWatch(this, "action_check_in");
    }

    /**
     * Passing convertView lets the workshop reuse a recycled view, which is only safe because
     * getItemViewType gives the list view the row's type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MartShowRow martRow = contentList.get(position);
        View child = martShowFactory.getWorkshop(martRow.getViewType()).getView(martRow, convertView);
        AppTraceTool.bindTraceArea(child, martRow.getLayoutAlias());
        return child;
    }

    @Override
    public int getViewTypeCount() {
        // Android list views need every value from getItemViewType to lie in 0 to this count minus
        // 1.
        return MartShowFactory.VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        MartShowRow martRow = contentList.get(position);
        return martRow.getViewType();
    }

    public List<MartShowRow> getContents() {
        return contentList;
    }

    public void clear() {
        contentList.clear();
        notifyDataSetChanged();
    }

    public void onDestroy() {
        CartManager.getInstance(context).unRegisterGoodsListener(this);
        actionManager.unregisterActionWatch(this);
    }

    /**
     * A fresh (non-load-more) response clears the list and records its sid; a load-more page whose
     * sid differs from the recorded one is dropped, so pages from an earlier refresh cannot be
     * appended to a newer list.
     */
    public void onBindHomeInfo(HomeBean e) {
        if (e == null) {
            return;
        }
        if (!e.isHomeLoadMore()) {
            contentList.clear();
            currentSid = e.getsId();
        }
        if (!TextUtils.equals(e.getsId(), currentSid)) {
            return;
        }
        contentList.addAll(e.getContent());
        // Asks the cart to report its state again, which leads to goodsStateChanged syncing counts
        // into the newly added cells.
        CartManager.getInstance(context).updateGoodsState();
        notifyDataSetChanged();
    }

    public void onBindRecommendInfo(RecommendBean e) {
        if (e == null) {
            return;
        }
        int index = 0;
        // Iterates backwards so each removal does not shift the indices still to be visited.
        for (int i = contentList.size() - 1; i >= 0; i--) {
            if (contentList.get(i).getParent() instanceof Recommend) {
                contentList.remove(i);
            }
        }
        int pageTag = e.getPageTag();
        for (int i = contentList.size() - 1; i >= 0; i--) {
            MartShowRow contain = contentList.get(i);
            int tag = contain.getPageTag();
            // Rows with a page tag of 0 or below are never removed here; only positive tags equal
            // to the response's tag are replaced.
            if (tag > 0 && (tag == pageTag)) {
                contentList.remove(i);
            }
        }
        // Insertion defaults to the end. The scan below, which stops before the last row, moves it
        // to the first row whose parent is a Commodity. Example: [Category, Commodity, EmptyRow]
        // gives index 1.
        index = contentList.size();
        for (int i = 0; i < contentList.size() - 1; i++) {
            if (contentList.get(i).getParent() instanceof Commodity) {
                index = i;
                break;
            }
        }
        // Incrementing index keeps the new rows in their response order.
        for (MartShowRow row : e.contentRows) {
            contentList.add(index, row);
            index++;
        }
        addEmptyRowAtLast();
        notifyDataSetChanged();
        CartManager.getInstance(context).updateGoodsState();
    }

    /** 加载更多 */
    public void onBindMorePage(HomeMore e) {
        if (e == null) {
            return;
        }
        for (MartShowRow row : e.contentRows) {
            contentList.add(row);
        }
        addEmptyRowAtLast();
        notifyDataSetChanged();
        CartManager.getInstance(context).updateGoodsState();
    }

    /**
     * Removes every EmptyRow, then appends one, so exactly one stays and it is last.
     */
    private void addEmptyRowAtLast() {
        List<MartShowRow> contentList = this.contentList;
        for (int i = contentList.size() - 1; i >= 0; i--) {
            MartShowRow contain = contentList.get(i);
            if (contain instanceof EmptyRow) {
                contentList.remove(contain);
            }
        }
        contentList.add(new EmptyRow());
    }

    /**
     * Requires the context to be an Activity, since the cast is needed for runOnUiThread; cart
     * callbacks may come from another thread.
     */
    @Override
    public void goodsStateChanged(final Map<String, GoodsInfo> goodsMap) {
        // 切换到UI线程处理
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //获取martShowCell中的id，根据id去商品map里查询对应的count，然后设置数量。
                StringBuilder builder = new StringBuilder();
                String id = null;
                MartShowRow mShowRow;
                List<MartShowCell> celllist;
                for (int i = 0; i < contentList.size(); i++) {
                    mShowRow = contentList.get(i);
                    celllist = mShowRow.getMartShowCells();
                    for (MartShowCell mshoShowCell : celllist) {
                        // The cell id is turned into a text key for the map; any cell missing from
                        // the map is reset to 0, so removed cart items clear in the list.
                        builder.append(mshoShowCell.getId());
                        id = builder.toString();
                        if (goodsMap.get(id) != null) {
                            mshoShowCell.setGoodsCount(goodsMap.get(id).getCount());
                        } else {
                            mshoShowCell.setGoodsCount(0);
                        }
                        // Clearing after each cell keeps the next cell's key from being joined
                        // onto this one.
                        if (builder.length() > 0) {
                            builder.delete(0, builder.length());
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTrigger(String action, SActionMessage message) {
        if (TextUtils.equals(action, "action_check_in")) {
            // A missing or wrongly typed message still refreshes with null, which clears the tip
            // on matching items.
            if (message == null || !(message.argObject instanceof CheckInInfo)) {
                refreshCheckInInfo(null);
            } else {
                refreshCheckInInfo((CheckInInfo) message.argObject);
            }
        }

    }

    private void refreshCheckInInfo(CheckInInfo info) {
        List<MartShowRow> list = getContents();
        if (list == null) {
            return;
        }
        String tips = null;
        // The tip stays null unless both the info and its entry exist.
        if (info != null && info.getEntry() != null) {
            tips = info.getEntry().getCoverTip();
        }
        String signHostPath = UrlProvider.getConfigUrl(context, "signIn");//签到链接
        boolean needRefresh = false;
        for (MartShowRow row : list) {
            if (row instanceof Category.CategoryRow) {
                List<MartShowCell> cellList = row.getMartShowCells();
                if (cellList == null) {
                    continue;
                }
                for (MartShowCell cell : cellList) {
                    if (cell != null && cell instanceof Category.CategoryItem) {
                        // Only category items whose content URL matches the configured "signIn"
                        // link, as judged by Utils.matchHostPath, are touched.
                        if (Utils.matchHostPath(cell.getContentUrl(), signHostPath)) {
                            if (!TextUtils.isEmpty(tips)) {
                                ((Category.CategoryItem) cell).setShowCheckInTips(true);
                                ((Category.CategoryItem) cell).setTips(tips);
                            } else {
                                ((Category.CategoryItem) cell).setShowCheckInTips(false);
                            }
                            // Set even when the tip is being hidden, so hiding a tip also redraws
                            // the list.
                            needRefresh = true;
                        }
                    }
                }
            }

        }
        // Skips the redraw when no sign-in item is on screen.
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }
}
