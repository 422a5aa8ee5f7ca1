/*
 * Wraps a PullRefreshLayout with an animated header. The constructor inflates
 * R.layout.pull_whale_header and hands it to the layout as its logo, and startAnim and stopAnim
 * drive the header image's frame animation. The image's drawable must be an AnimationDrawable,
 * because both methods cast it.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.sjlh.common.R;
import com.raldavik.widget.common.PullRefreshLayout;

public class WhalePullWrapper {

    private PullRefreshLayout mPullLayout;
    private View mContentView;
    private Context mContext;
    private ImageView mHeaderView;

    public WhalePullWrapper(PullRefreshLayout pullLayout) {
        mPullLayout = pullLayout;
        mContext = mPullLayout.getContext();
        bindHeaderView();
    }

    public void bindHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent; the whole inflated view, not just the image, is passed to
        // setLogo.
        View v = inflater.inflate(R.layout.pull_whale_header, null);
        mHeaderView = (ImageView) v.findViewById(R.id.whale_header);
        mPullLayout.setLogo(v);
    }

    public void startAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable)mHeaderView.getDrawable();
        animationDrawable.start();
    }

    public void stopAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable)mHeaderView.getDrawable();
        animationDrawable.stop();
        // After stopping, the image is set again from the animation drawable resource.
        mHeaderView.setImageResource(R.drawable.pull_whale_header_anim);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

}
