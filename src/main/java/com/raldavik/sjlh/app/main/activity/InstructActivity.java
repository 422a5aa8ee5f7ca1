/*
 * Shows a two-page instruction pager with an overlaid button that turns taps into page advances; a
 * tap on the last page opens Theater and finishes this activity. Swipes change pages through the
 * pager itself, and onPageScrolled keeps curIndex in step, so the next tap advances from the page
 * actually shown. The button's touch listener returns false, so the view's own touch handling
 * still runs.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.theater.Theater;

import java.util.ArrayList;
import java.util.List;

public class InstructActivity extends Activity {

    ViewPager mViewPager;

    List<View> mContentViews = new ArrayList<View>();

    /**
     * One page is built per drawable here, and the array's length also marks the last page for the
     * tap logic.
     */
    int[] viewRes  = {R.drawable.instruct1, R.drawable.instruct2};


    /**
     * Index of the page the tap logic treats as current, updated both by taps and by pager
     * scrolling.
     */
    int curIndex = 0;

    private float lastX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insctuct);
        
        mViewPager = (ViewPager)findViewById(R.id.instruct_viewpager);
        
        createContentViews();
        mViewPager.setAdapter(new InstructPagerAdapter(mContentViews));
        
        RelativeLayout instrBtn = (RelativeLayout) findViewById(R.id.instruct_btn);
        instrBtn.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float upX = event.getX();
                    // Horizontal travel in pixels between the down and up events. For example,
                    // down at 300 and up at 310 gives 10, below 20, so it counts as a tap.
                    float ret = Math.abs(lastX - upX);
                    // treat a short movement as a tap: next page or leave on the last one
                    if (ret < 20) {
                        if (curIndex < viewRes.length-1) {
                            curIndex++;
                            mViewPager.setCurrentItem(curIndex);
                        } else {
                            gotoTheater();
                        }
                    }
                }

                return false;
            } 
        });

        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // Updating on every scroll callback keeps curIndex aligned with swipes made
                // directly on the pager.
                curIndex = position;
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }

    /**
     * Theater is started without task flags. The fade-out exit animation is requested after
     * finish.
     */
    private void gotoTheater() {
        Intent i2 = new Intent(InstructActivity.this,
                Theater.class);
        startActivity(i2);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void createContentViews() {
        View tempView;
        for (int i = 0; i < viewRes.length; i++) {
            tempView = LayoutInflater.from(this).inflate(R.layout.activity_instruct_item, null);
            tempView.findViewById(R.id.instruct_itemLayout).setBackgroundResource(viewRes[i]); 
            mContentViews.add(tempView);
        }
    }
    
    /**
     * Serves prebuilt views the same way as the guide adapter: each page object is the view
     * itself, and destroyItem only detaches it.
     */
    public class InstructPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public InstructPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);

            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
