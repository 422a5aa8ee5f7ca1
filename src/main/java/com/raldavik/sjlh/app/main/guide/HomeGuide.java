/*
 * Shows a home-screen guide as separate WindowManager windows. For each target view registered
 * under an index, a hint view and an arrow view are positioned relative to the target's window
 * location, over a dimmed full-screen background and with an exit button. Each target's
 * global-layout listener records that location and calls showMask. The first time more than two
 * entries exist, showMask adds all the windows; on later calls it moves them. remove() detaches
 * the listeners and windows, and together with setNotify it gates the notify through FLAG, so the
 * notify reaches the Director only after both have run, and the singleton is then dropped.
 */
package com.raldavik.sjlh.app.main.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import in.srain.cube.util.LocalDisplay;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeNotify;

import java.util.HashMap;

/**此处特定为首页引导所用
 * 交互
 * 
 */
public class HomeGuide {
	private View backgroundView = null;//背景图
	private ImageView exitView = null;//退出
	private boolean isAddView = false;
	private int homeIndex = -1;
	private Context mContext;
	private  WindowManager mWindowManager;
	

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object; once
	 * it is set to null, the next getInstance builds a fresh guide.
	 */
	private static volatile HomeGuide instance;
	
	private HashMap<Integer,GuideVo> guideMap;
	
	private FocusShow.FocusCell focusAdv;
	
	private Director mDirector;
	private HomeNotify notify;
	
	
	/**
	 * Starts at -1. The first of remove() or setNotify sets it to 0;
	 * the second call shows the notify and drops the singleton.
	 */
	private volatile int FLAG = -1;
    
	public HomeGuide(Context context){
		
		this.mContext = context;
		
		initWindowManager();
	}
	
    /**
     * Only the context from the call that creates the instance is kept; later calls ignore their
     * argument.
     */
    public static HomeGuide getInstance(Context context){
    	
    	if(instance == null){
    		
    		synchronized (HomeGuide.class) {
    			
    			if(instance == null){
    				
    				instance = new HomeGuide(context);
    			}
			}
    	}
    	
    	return instance;
    }

    private void initWindowManager(){
    	
    	mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * Builds parameters for a wrap-content window anchored top-left, so x and y are offsets from
     * the top-left corner.
     */
    private WindowManager.LayoutParams getParasms(int x,int y){
    	
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
    	params.gravity = Gravity.TOP | Gravity.LEFT; // 停靠在左上角
    	
    	 params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                 | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

         params.format = PixelFormat.TRANSLUCENT;// 支持透明
        
         params.x = x;
         params.y = y;


         return params;
    	
    }
    
    /**
     * Indexes 1 to 3 each get a new ImageView; any other index gives null.
     */
    private View getGuideView(int index){
    	
    	if(1 == index){//权限管理中心
    		
    		return new ImageView(mContext);
    	}else if(2 == index){//定位
    		
    		return new ImageView(mContext);
    	}else if(3 == index){//消息
    		
    		return new ImageView(mContext);
    	}
    	
    	return null;
    }

	/**
	 * Only the first registration for an index is kept, and later calls with the same index are
	 * ignored even with a different view. The listener is attached at once, so the next layout
	 * pass can call showMask.
	 */
	public void addShowListener(View acturalView,int index){
		
		if (acturalView == null) {
			return;
		}
		
		if(guideMap == null){
			
			guideMap = new HashMap<Integer, GuideVo>();
			
		    GuideVo vo = new GuideVo();
		    
			vo.index = index;
			vo.acturalView = acturalView;
			vo.guideView = getGuideView(index);
			vo.viewEx = getViewEx(index);
			vo.listener = new UpdateOnGlobalLayoutListener(vo);
			vo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(vo.listener);
			
			guideMap.put(index, vo);
			
		}else{
			
			if(guideMap.get(index) == null){
				
				    GuideVo vo = new GuideVo();
				    
					vo.index = index;
					vo.acturalView = acturalView;
					vo.guideView = getGuideView(index);
					vo.viewEx = getViewEx(index);
					vo.listener = new UpdateOnGlobalLayoutListener(vo);
					vo.acturalView.getViewTreeObserver().addOnGlobalLayoutListener(vo.listener);
					
					guideMap.put(index, vo);
			}
		}

	}
	
	/**
	 * For index 1 the hint is shifted right by a quarter of the target width: a target at x=40
	 * with width 200 gives x=90.
	 */
	private void addView(GuideVo vo, int index){

    	int x = 0;
    	int y = 0;
    	
    	if(1 == index){//权限管理中心
    		
    		x = vo.x + vo.acturalView.getWidth()/4;
    		y = vo.y;
    	}else if(2 == index){//定位
    		
    		x = vo.x ;
    		y = vo.y;
    	}else if(3 == index){//消息
    		
    		x = vo.x ;
    		y = vo.y;
    	}
    	
    	mWindowManager.addView(vo.guideView, getParasms(x, y));
	}

	/**
	 * Uses the same positions as addView but moves the existing window, so it must only run after
	 * addView has added vo.guideView.
	 */
	private void refreshView(GuideVo vo, int index){

    	int x = 0;
    	int y = 0;
    	
    	if(1 == index){//权限管理中心
    		
    		x = vo.x + vo.acturalView.getWidth()/4;
    		y = vo.y;
    	}else if(2 == index){//定位
    		
    		x = vo.x ;
    		y = vo.y;
    	}else if(3 == index){//消息
    		
    		x = vo.x ;
    		y = vo.y;
    	}
    	
    	mWindowManager.updateViewLayout(vo.guideView, getParasms(x, y));
	}
	
	/**
	 * Arrows sit just below the target (y plus its height). Index 2 shifts left by 15dp. Index 3
	 * shifts left by half of getRight(), the target's right edge in its parent: x=300 with
	 * right=320 gives x=140.
	 */
	private void addViewEx(GuideVo vo, int index){
		
		int x = 0;
    	int y = 0;
    	
    	if(1 == index){//权限管理中心
    		
    		x = vo.x ;
    		y = vo.y + vo.acturalView.getHeight();
    	}else if(2 == index){//定位
    		// LocalDisplay is initialized with the context before 15dp is converted to pixels.
    		LocalDisplay.init(mContext);
    		int dp2px=LocalDisplay.dp2px(15f);
    		x = vo.x -dp2px;
    		y = vo.y +vo.acturalView.getHeight();  
    	}else if(3 == index){//消息
    		
    		x = vo.x -vo.acturalView.getRight()/2;
    		y = vo.y +vo.acturalView.getHeight();  
    	}
 
    	mWindowManager.addView(vo.viewEx, getParasms(x, y));
    	
	}
	
	private void refreshViewEx(GuideVo vo, int index){
		
		int x = 0;
    	int y = 0;
    	
    	if(1 == index){//权限管理中心
    		
    		x = vo.x ;
    		y = vo.y + vo.acturalView.getHeight();
    	}else if(2 == index){//定位
    		
    		LocalDisplay.init(mContext);
    		int dp2px=LocalDisplay.dp2px(15f);
    		x = vo.x - dp2px;
    		y = vo.y + vo.acturalView.getHeight();  
    	}else if(3 == index){//消息
    		
    		x = vo.x -vo.acturalView.getRight()/2;
    		y = vo.y +vo.acturalView.getHeight();  
    	}
 
    	mWindowManager.updateViewLayout(vo.viewEx, getParasms(x, y));
    	
	}

	private View getViewEx(int index) {
	
		if(1 == index){
			
			return new ImageView(mContext);
			
		}else if(2 == index){
			
			return new ImageView(mContext);
			
		}else if(3 == index){
			
			return new ImageView(mContext);
		}
		
		return null;
	}
	
	/**
	 * The background view is created once and reused; alpha 120 is applied to its color drawable.
	 */
	private void addBackground(){
	
		if(backgroundView == null ){
			
			backgroundView = new View(mContext);
			backgroundView.setBackgroundColor(Color.parseColor("#e0000000"));
			backgroundView.getBackground().setAlpha(120);
		}
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        params.format = PixelFormat.TRANSLUCENT;// 支持透明
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
    	params.gravity = Gravity.TOP | Gravity.LEFT; // 停靠在左上角
    	
    	mWindowManager.addView(backgroundView, params);
	}
	
	/**
	 * With bottom gravity, params.y lifts the button 15dp above the bottom edge.
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it.
	 */
	private void addExitView(){
		
		if(exitView == null){
			
			exitView = new ImageView(mContext);
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        params.format = PixelFormat.TRANSLUCENT;// 支持透明
    	params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 停靠在底部居中
    	params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
    	
    	exitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				remove();
			}
		});
    	
    	LocalDisplay.init(mContext);
    	int marginTop = LocalDisplay.dp2px(15f);
    	params.y =marginTop;
    	
    	mWindowManager.addView(exitView, params);
	}

	/**
	 * Skips null views, and does nothing until showMask has added the windows.
	 */
	private void removeView(View v){
		
		if(v == null){
			return;
		}
		
		if(isAddView){
			
			mWindowManager.removeView(v);
		}
	}

	/**
	 * Windows are added in this order: background first, then each hint and arrow pair, then the
	 * exit button.
	 */
	private void showMask() {
		
		if(!isAddView){
			
			// Two or fewer entries add nothing, so the mask waits until a third target registers.
			if(guideMap == null || guideMap.size() <= 2){
				
				return;
			}
			
			addBackground();
			
			// Walks keys 1 to size, so an entry whose key is outside that range is skipped: keys
			// 1, 2 and 4 visit 1, 2 and 3, and entry 4 is never shown.
			for(int i =0 ; i< guideMap.size() ; i++ ){
				
				GuideVo vo = guideMap.get(i+1);
				
				if(vo != null){
					
				    addView(vo, i+1);//添加主view
				    addViewEx(vo, i+1);//添加箭头
				}
			}
			
			addExitView();
			
			isAddView = true;
		}else{
			
			// After the windows are added, later layout passes only move them to the targets' new
			// positions.
			for(int i =0 ; i< guideMap.size() ; i++ ){
				
				GuideVo vo = guideMap.get(i+1);
				
				if(vo != null){
					refreshView(vo, i+1);
					refreshViewEx(vo, i+1);
				}
			}
		}
		
	}

	/**
	 * On API 16 and above the newer method name is used; older versions use the earlier name.
	 */
	private void removeListener(GuideVo vo){

		if (Build.VERSION.SDK_INT >= 16) {
			
				vo.acturalView.getViewTreeObserver().removeOnGlobalLayoutListener(vo.listener);
		} else {
			
				vo.acturalView.getViewTreeObserver().removeGlobalOnLayoutListener(vo.listener);
		}
	}
	
	public void remove(){
		
		if(guideMap == null){
			return;
		}
				
		// Read before clear(). Fewer than 3 means the mask was never shown, so no advert is
		// shown below.
		int count = guideMap.size();
		
		// Uses the same key walk from 1 to count as showMask.
		for(int i =0 ; i < count ; i++ ){
			
			
			GuideVo vo = guideMap.get(i+1);
			
			if(vo != null){
				
				removeListener(vo);
				
				removeView(vo.guideView);
				
				removeView(vo.viewEx);
			}
		}
		
		guideMap.clear();
		
		removeView(backgroundView);
		
		removeView(exitView);
		
		// Whichever of remove() or setNotify runs second shows the notify and clears the
		// singleton.
		if(3 > count){

    		if(FLAG  == 0){
    			
    			showNotify();
    			
    			instance = null;
    		}else{
    			
    			FLAG  = 0;
    		}
		}else{
			
    		// Runs before the FLAG check, so it is called on every remove() that follows a shown
    		// mask.
    		showAdv();
    		
    		if(FLAG  != 0){
    			
    			FLAG  = 0;
    			
    			return;
    		}
    		
    		showNotify();
    		
			instance = null;
		}
	}
	
	/**
	 * Bound to one entry; it refreshes that entry's position and then re-runs showMask for all
	 * entries.
	 */
	private class UpdateOnGlobalLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		private GuideVo vo;
		
		public UpdateOnGlobalLayoutListener(GuideVo vo){
			
			this.vo = vo;
		}
		
		@Override
		public void onGlobalLayout() {

			int[] location = new int[2];
			// Fills location with the window coordinates of the target's top-left corner.
			vo.acturalView.getLocationInWindow(location);
			int x = location[0];
			int y = location[1];
            
			vo.x = x;
			vo.y = y;
			
			showMask();
		}
	}
	
	private void showAdv() {
		if (focusAdv == null) {
			return;
		}

	}

	private void showNotify() {
		// Both the director and the notify must have been set through setNotify.
		if (notify == null || mDirector == null) {
			return;
		}
		
		mDirector.onLocationChanged(notify);

	}

	public void setFocusAdv(FocusShow.FocusCell focusAdv){
		
		this.focusAdv = focusAdv;
	}
	
	/**
	 * Both values are stored before FLAG is checked, so showNotify has them whether it runs here
	 * or in a later remove().
	 */
	public void setNotify(Director mDirector,HomeNotify notify){
		
		this.mDirector = mDirector;
		this.notify = notify;
		
		if(FLAG  == 0){
			
			showNotify();
			
			instance = null;
		}else{
			
			FLAG  =0;
		}
		
	}
	
	public void setHomeIndex(int index){
		this.homeIndex = index;
	}
}
