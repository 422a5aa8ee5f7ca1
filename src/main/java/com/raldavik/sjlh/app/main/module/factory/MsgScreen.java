/*
 * Builds and binds the RecyclerView row that shows message tips. getViewHolder inflates
 * lh_msg_screen and looks up its child views once into a ScreenViewHolder. bindViewHolder then
 * casts the row to MsgRow and either shows the content area with the row's cells as tips or hides
 * it.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.view.TipView;
import com.raldavik.sjlh.martshow.RecycleViewWorkshop;

public class MsgScreen extends RecycleViewWorkshop {

    private boolean showMsg = false;
    boolean isRun = true;
    boolean hasData = false;

    public MsgScreen(Context context, LayoutInflater inflater) {
        init(context, inflater);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        View convertView = inflater.inflate(R.layout.lh_msg_screen, null);
        ScreenViewHolder holder = new ScreenViewHolder(convertView);
        holder.remind = convertView.findViewById(R.id.msgScree_remind);
        holder.contentView = (ViewGroup) convertView.findViewById(R.id.msgScree_contentLayout);
        holder.mainLayout = (ViewGroup) convertView.findViewById(R.id.msgScreen_mainLayout);
        holder.tipView = (TipView) convertView.findViewById(R.id.msg_tip);
        return holder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MartShowRow martShow) {
        ScreenViewHolder screenHolder = (ScreenViewHolder) holder;
        MsgAisle.MsgRow item = (MsgAisle.MsgRow) martShow;
        // When isShow is false the content is set to GONE and the tip list keeps whatever it held
        // before.
        if (item.isShow()) {
            screenHolder.contentView.setVisibility(View.VISIBLE);
            screenHolder.tipView.setTipList(item.getMartShowCells());
        } else {
            screenHolder.contentView.setVisibility(View.GONE);
        }
        // Trace data is bound for every row, whether its content is shown or hidden.
        AppTraceTool.bindTraceData(holder.itemView, item.getSpmContent());
    }

    /**
     * Holds child views looked up once per inflated layout, so binding does not repeat
     * findViewById.
     */
    private class ScreenViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup mainLayout;
        public View remind;
        public ViewGroup contentView;
        public TipView tipView;

        public ScreenViewHolder(View itemView) {
            super(itemView);
        }
    }
}
