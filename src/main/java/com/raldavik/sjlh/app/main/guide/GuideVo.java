/*
 * Holds one guide entry's target view, its hint and arrow overlay views, its last window position
 * and the layout listener that HomeGuide registers on the target.
 */
package com.raldavik.sjlh.app.main.guide;

import android.view.View;
import android.view.ViewTreeObserver;

public class GuideVo {

	public boolean isSet  = false;

	public View guideView;//主提示
	public View viewEx;//箭头
	/*实际的control*/
	public View acturalView;

	public int index;

	public int x;
	public int y;

	public ViewTreeObserver.OnGlobalLayoutListener listener;
 
}
