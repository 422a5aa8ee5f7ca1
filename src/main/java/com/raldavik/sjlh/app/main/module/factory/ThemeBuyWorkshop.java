/*
 * Builds the list-row view for a themed-picks row: a title above a horizontal strip of image
 * cards. The constructor sizes each card so that two fit across the screen after the outer margins
 * and the middle gap, with a height of three quarters of the width. getView inflates once per
 * recycled view and caches a ViewHolder in the tag, then on each call hands the row's cells to
 * ThemeBuyAdapter, takes the title from the first cell and scrolls back to the start. Each card's
 * ItemOnClickListener opens that cell's content URL through NewPageGenerator, and
 * SpaceItemDecoration spaces the cards.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.ThemeBuyShow;
import com.raldavik.sjlh.common.base.NewPageGenerator;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选主题Workshop
 */

public class ThemeBuyWorkshop extends AbstractViewWorkshop {
    //左右边距
    private int cellMargin;
    //item中间边距
    private int cellMarginMiddle;
    private int cellWith;
    private int cellHigh;

    public ThemeBuyWorkshop(Context cx,LayoutInflater inflater){
        init(cx,inflater);
        cellMargin = resources.getDimensionPixelSize(R.dimen.theme_buy_cell_margin);
        cellMarginMiddle = resources.getDimensionPixelSize(R.dimen.theme_buy_cell_margin_middle);
        // For example, with a 1080 px screen, margin 30 and middle gap 20, the width is (1080 - 60
        // - 20) / 2 = 500.
        cellWith = (DisplayUtils.getScreenWidthPixels(cx)-cellMargin*2-cellMarginMiddle)/2;
        // Integer division runs before the multiply, so the value truncates: 500 / 4 * 3 = 375,
        // and a width of 502 also gives 375.
        cellHigh =  cellWith/4*3;
    }

    @Override
    public int getViewType(MartShowRow row) {
        return MartShowFactory.VIEW_TYPE_THEME_BUY;
    }

    @Override
    public View getView(MartShowRow row, View convertView) {
        ViewHolder viewHolder;
        if(convertView!=null && convertView.getTag()!=null){
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.theme_buy_layout,null);
            viewHolder = new ThemeBuyWorkshop.ViewHolder();
            viewHolder.themeBuyName = (TextView)convertView.findViewById(R.id.theme_buy_name);
            viewHolder.themeBuyRecyclerView = (RecyclerView)convertView.findViewById(R.id.theme_buy_recyclerView);

            // Fixing the strip's height to the card height keeps the row from resizing as cards
            // bind.
            viewHolder.themeBuyRecyclerView.getLayoutParams().height = cellHigh;//跟图片一样高

            viewHolder.themeBuyAdapter = new ThemeBuyAdapter(context,inflater,cellWith,cellHigh);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.layoutManager = layoutManager;
            viewHolder.themeBuyRecyclerView.setLayoutManager(layoutManager);

            viewHolder.themeBuyRecyclerView.addItemDecoration(new SpaceItemDecoration(cellMargin,cellMarginMiddle));
            viewHolder.themeBuyRecyclerView.setAdapter(viewHolder.themeBuyAdapter);
            viewHolder.themeBuyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

            convertView.setTag(viewHolder);
        }
        ThemeBuyShow.ThemeBuyRow themeBuyRow = (ThemeBuyShow.ThemeBuyRow)row;
        // The title comes from the first cell, so an empty cell list throws
        // IndexOutOfBoundsException here before the adapter is updated.
        ThemeBuyShow.ThemeBuyCell themeBuyCell = (ThemeBuyShow.ThemeBuyCell) themeBuyRow.getMartShowCells().get(0);
        // The adapter keeps a reference to the row's own list rather than a copy.
        viewHolder.themeBuyAdapter.update(row.getMartShowCells());
        viewHolder.themeBuyName.setText(themeBuyCell.getThemeName());

        // A recycled view would otherwise keep the scroll offset of the row it showed before.
        viewHolder.layoutManager.scrollToPosition(0);
        return convertView;
    }


    private static class ThemeBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MartShowCell> list = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        private int cellHigh;
        private int cellWith;

        public ThemeBuyAdapter(Context cx,LayoutInflater inflater,int cellWith,int cellHigh ){
            this.context = cx;
            this.inflater = inflater;
            this.cellHigh = cellHigh;
            this.cellWith = cellWith;
        }
        public void update(List<MartShowCell> list){
            // The list is replaced by reference, so later changes the caller makes to it show up
            // on the next bind.
            this.list = list;
            notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewtype) {
            // Inflating against the parent with attachToRoot false gives the view layout params,
            // which are then overwritten with the fixed card size.
            View view = inflater.inflate(R.layout.theme_buy_cell_view,parent,false);

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = cellHigh;
            lp.width = cellWith;

            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
            // Every cell in the row is expected to be a ThemeBuyCell; any other cell type throws
            // ClassCastException.
            ThemeBuyShow.ThemeBuyCell themeBuyCell = (ThemeBuyShow.ThemeBuyCell)list.get(position);

            RecyclerViewHolder viewHolder = (RecyclerViewHolder)holder;
            viewHolder.themeBuyCellName.setText(themeBuyCell.getText());

            // The state label is hidden for a null or empty message, so a recycled card never
            // shows stale text.
            if(TextUtils.isEmpty(themeBuyCell.getMsg())){
                viewHolder.themeBuyCellState.setVisibility(View.GONE);
            }else{
                viewHolder.themeBuyCellState.setVisibility(View.VISIBLE);
                viewHolder.themeBuyCellState.setText(themeBuyCell.getMsg());
            }

            ImageLoader.displayImage(viewHolder.themeBuyCellPic,themeBuyCell.getImgUrl());

            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            recyclerViewHolder.itemOnClickListener.setContentUrl(context,themeBuyCell.getContentUrl());
        }

        @Override
        public int getItemCount(){
            return list.size();
        }
    }

    private static class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private TextView themeBuyCellName;
        private RoundImageView themeBuyCellPic;
        private TextView themeBuyCellState;
        private View view;
        private ItemOnClickListener itemOnClickListener;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            themeBuyCellName = (TextView)itemView.findViewById(R.id.theme_buy_cell_name);
            themeBuyCellPic = (RoundImageView)itemView.findViewById(R.id.theme_buy_cell_pic);
            themeBuyCellState = (TextView)itemView.findViewById(R.id.theme_buy_cell_state);
            themeBuyCellPic.setDrawCorner(true,true,false,false);
            themeBuyCellPic.setCornerOffset(1);
            view = itemView;
            itemOnClickListener = new ItemOnClickListener();
            view.setOnClickListener(itemOnClickListener);
        }
    }

    /**
     * Holds the target page in fields set during bind and opens it on click; the same listener is
     * reused as the card is rebound.
     */
    private static class ItemOnClickListener implements View.OnClickListener{
        private Context context;
        private String contentUrl;
        @Override
        public void onClick(View v) {
            NewPageGenerator.startNewPage(context,contentUrl);
        }

        void setContentUrl(Context context,String contentUrl){
            this.context = context;
            this.contentUrl = contentUrl;
        }
    };

    private static class ViewHolder {
        RecyclerView themeBuyRecyclerView;
        LinearLayoutManager layoutManager;
        ThemeBuyAdapter themeBuyAdapter;

        TextView themeBuyName;
    }

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        //左右边距
        private int cellMargin;
        //item中间边距
        private int cellMarginMiddle;

        public SpaceItemDecoration( int cellMargin,int cellMarginMiddle) {
            super();
            this.cellMargin = cellMargin;
            this.cellMarginMiddle = cellMarginMiddle;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildLayoutPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if(pos == 0){
                outRect.left = cellMargin;
            }else if(pos == itemCount-1){
                outRect.left = cellMarginMiddle;
                outRect.right = cellMargin;
            }else{
                outRect.left = cellMarginMiddle;
            }

        }
    }

}
