/*
 * Wraps Android's Toast so that callers pass only a context and text, and the toasts show a custom
 * layout instead of the plain system look. Each method inflates its layout, fills the text and,
 * where asked, the icon, sets the gravity and then shows the toast at once. The show overloads
 * pick the icon from the SUCCESS, FAIL and ERROR constants, and the int overload resolves a string
 * resource before handing it to the String one. toastHead sizes its toast to the screen width by
 * calling getScreenWidthPixels.
 */
package com.raldavik.toast;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.utils.R;

/**
 *操作提示工具类,对Android系统提供的Toast进行封装,使用更方便
 */
public class ToastUtils {

	/**
	 * Type codes for show; they are compared by value only, so any other int falls through to the
	 * info icon.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int ERROR = -1;
	
	public static void toast(Context context,String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Inflated with no parent, so the toast that receives it through setView owns the view.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_content);
		textView.setText(msg);
		// Centres the toast on screen with no offset, replacing the position that makeText would
		// use.
		toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
        
	}
	
	/**
	 * Same as toast, but also makes the icon view visible and fills it with drawableId, which must
	 * be a drawable resource id.
	 */
	public static void toastByIcon(Context context,String msg,int drawableId){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_content);
		ImageView iamgeView = (ImageView)view.findViewById(R.id.toast_icon);
		iamgeView.setVisibility(View.VISIBLE);
		Resources res = textView.getResources();
		iamgeView.setImageResource(drawableId);
		textView.setText(msg);
		toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
        
        
	}
	
	/**
	 * Uses the same layout as toastByIcon, but also shows the second text view below the main one,
	 * with msg2 in it.
	 */
	public static void toastByIconByTwoLines(Context context,String msg,String msg2,int drawableId){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		TextView textView = (TextView)view.findViewById(R.id.toast_content);
		TextView textView2 = (TextView)view.findViewById(R.id.toast_bottom_text);
		textView2.setVisibility(View.VISIBLE);
		ImageView iamgeView = (ImageView)view.findViewById(R.id.toast_icon);
		iamgeView.setVisibility(View.VISIBLE);
		Resources res = textView.getResources();
		iamgeView.setImageResource(drawableId);
		textView.setText(msg);
		textView2.setText(msg2);
		toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
        
        
	}
	/**
	 * Uses a separate head layout, shown near the top of the screen and spanning its full width.
	 */
	public static void toastHead(Context context,String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_head_layout, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.toast_layout);
		TextView textView = (TextView)view.findViewById(R.id.toast_content);
		Resources res = textView.getResources();
		// Vertical offset in pixels from the top edge, read from a dimension resource so it scales
		// with screen density.
		int offsetY = res.getDimensionPixelSize(R.dimen.toast_offset_y);
		int screenWidth =  getScreenWidthPixels(context);
		// The layout's width is the screen width in pixels and its height wraps the text, so on a
		// 1080 px wide screen the toast is 1080 px wide.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		textView.setText(msg);
		toast.setGravity(Gravity.TOP, 0, offsetY);
        toast.setView(view);
        toast.show();
        
	}
	
    /** 
     * 获取屏幕的宽度 
     */  
    public static int getScreenWidthPixels(Context context) {  
  
        // Asks the window service for the default display and returns its width in pixels.
        WindowManager windowManager = (WindowManager) context  
                .getSystemService(Context.WINDOW_SERVICE);  
        return windowManager.getDefaultDisplay().getWidth();  
    }
    
	/**
	 * 显示操作信息
	 */
	public static void show(Context context,int type,int sid){
		// Looks up the string for sid and then defers to the String overload, so both overloads
		// show the same thing.
		show(context,type,context.getResources().getString(sid));
	}
	
	/**
	 * 显示操作信息
	 */
	public static void show(Context context,int type,String msg){
		// Built with the Toast constructor on the application context, so the duration and gravity
		// must be set by hand before setView and show.
		Toast toast = new Toast(context.getApplicationContext());  
        toast.setDuration(Toast.LENGTH_SHORT);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
  
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.toast_layout,null);  

        // Alpha 200 out of 255 leaves the background about 78% opaque.
        view.getBackground().setAlpha(200);	//0~255透明度值
          
        ImageView imageView = (ImageView) view.findViewById(R.id.toast_icon);  
        TextView tv = (TextView) view.findViewById(R.id.toast_content); 
        // Text size is 15 in dip units, so it scales with screen density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // SUCCESS and FAIL get their own icons, while ERROR and every other value share the info
        // icon.
        if (type==SUCCESS) {  
        	imageView.setImageResource(R.drawable.toast_success_icon); 
        }else if (FAIL==type) { 
        	imageView.setImageResource(R.drawable.toast_failed_icon); 
        }else if (ERROR==type) {  
        	imageView.setImageResource(R.drawable.toast_info_icon); 
        }else {  
        	imageView.setImageResource(R.drawable.toast_info_icon); 
        }   
        imageView.setVisibility(View.VISIBLE);
        tv.setText(msg);  
  
        toast.setView(view);  
        toast.show(); 
	}
}
