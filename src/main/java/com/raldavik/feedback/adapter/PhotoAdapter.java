/*
 * Backs the feedback photo strip with a list of file paths, where an empty string marks the
 * trailing add cell. Tapping the add cell opens the photo chooser URI through Router. The chosen
 * path comes back as a "get_photo_path" action from SActionManager, which the constructor
 * registers for and the owner must undo with unregisterActionWatch. The strip shows at most three
 * cells: the add cell stays last while fewer than three photos exist, is dropped when the third
 * arrives, and returns when one is removed.
 */
package com.raldavik.feedback.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.feedback.R;
import com.raldavik.glue.SActionManager;
import com.raldavik.glue.SActionMessage;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.widget.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MViewHolder> implements SActionManager.SActionWatcher {

    private Context mContext;
    private List<String> photoPaths;
    /**
     * Counts cells, the add cell included when present.
     */
    private int MAX_PHOTN_COUNT = 3;

    public PhotoAdapter(Context context) {
        this.mContext = context;
        photoPaths = new ArrayList<>();
        // Starts with only the add cell, so an empty form shows one tappable cell.
        photoPaths.add("");
        SActionManager.getInstance().registerActionWatch(this, "get_photo_path");
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feedback_adapter_photo_item, parent, false);
        final MViewHolder mViewHolder = new MViewHolder(itemView);
        mViewHolder.photo = (RoundImageView)itemView.findViewById(R.id.photo);
        mViewHolder.photo.setDrawCorner(true, true, true, true);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // Holders are recycled, so each branch clears the listener and tag set by the other
        // branch.
        if("".equals(photoPaths.get(position))){
            // 显示添加按钮
            holder.photo.setImageResource(R.drawable.add_photo_icon);
            holder.cancelBtn.setVisibility(View.GONE);
            holder.cancelBtn.setTag("");
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUri(UrlProvider.URI_CHOOSE_PHOTO, mContext);
                }
            });
            holder.cancelBtn.setOnClickListener(null);
        }else{
            holder.photo.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(position)));
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.photo.setOnClickListener(null);
            // The tag carries the path, so the cancel click removes by value rather than by a
            // position that may have shifted.
            holder.cancelBtn.setTag(photoPaths.get(position));
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePhoto(v.getTag().toString());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    class MViewHolder extends RecyclerView.ViewHolder{
        RoundImageView photo;
        ImageView cancelBtn;

        public MViewHolder(View itemView) {
            super(itemView);
            photo = (RoundImageView)itemView.findViewById(R.id.photo);
            cancelBtn = (ImageView)itemView.findViewById(R.id.cancelBtn);
        }

    }

    private void removePhoto(String pathForRemove){
        // Removal is by value, so if the same path was added twice only the first copy goes.
        photoPaths.remove(pathForRemove);
        // Example: [a, b, c] minus b gives [a, c], size 2, and 2 + 1 == 3 with c last, so "" is
        // appended to give [a, c, ""]; [a, b, ""] minus a gives [b, ""], whose last entry is
        // already "", so nothing is added.
        if(photoPaths.size() + 1 == MAX_PHOTN_COUNT){
            if(!photoPaths.get(photoPaths.size() - 1).toString().equals(""))
                photoPaths.add("");
        }
        notifyDataSetChanged();
    }

    @Override
    public void onTrigger(String action, SActionMessage msg) {
        if(action.equals("get_photo_path")){
            // 添加一张图
            String path = (String)msg.argObject;
            // Example: [a, b, ""] has size 3, so "" is dropped and c appended, giving [a, b, c];
            // [a, ""] takes the other branch and becomes [a, b, ""].
            if(photoPaths.size() == MAX_PHOTN_COUNT){
                // 删除最右边的添加按钮，并新增一张照片
                photoPaths.remove(photoPaths.size() - 1);
                photoPaths.add(path);
            }else{
                // 把新添加的照片放在添加按钮之前
                photoPaths.add(photoPaths.size() - 1, path);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, and it includes the "" add-cell entry while
     * fewer than three photos exist.
     */
    public List<String> getPhotoPaths(){
        return this.photoPaths;
    }

    public void unregisterActionWatch(){
        SActionManager.getInstance().unregisterActionWatch(this);
    }
}
