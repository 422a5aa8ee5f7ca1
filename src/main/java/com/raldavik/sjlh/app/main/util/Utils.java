/*
 * Static helpers for rewriting URL query strings, measuring and formatting folder sizes,
 * converting dp and checking the screen and the top activity. None of them keep state between
 * calls. Each works only on its arguments and, where given, the Context.
 */
package com.raldavik.sjlh.app.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.raldavik.utils.DisplayUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

	/**
	 * 把payback参数设置到url中，已有的payback会被替换
	 * 
	 * @param paybackValue
	 * @return
	 */
	public static String handleUrl(final String url,
				final String paybackValue) {
		if (url == null || url.length() == 0) {
			return null;
		}

		// Only the text before the first '?' and the text between it and the next '?' are used;
		// with no '?' the payback parameter is simply appended.
		String[] strings = url.split("\\?");
		if (strings == null) {
			return null;
		}

		if (strings.length == 1) {
			return url + "?payback=" + paybackValue;
		}

		String prefix = strings[0];
		String temp = strings[1];
		
		String[] tempArrays = temp.split("&");
		if (tempArrays == null || tempArrays.length == 0) {
			return url + "?payback=" + paybackValue;
		}

		Map<String, String> map = new HashMap<String, String>();
		for (String paranString : tempArrays) {
			// Limit 2 keeps any '=' inside a value; pairs with no '=' or an empty value are
			// dropped, e.g. "a=&b=1" keeps only b.
			String[] keyValue = paranString.split("=", 2);
			if (keyValue != null && keyValue.length >= 2
					&& keyValue[1].length() > 0) {
				map.put(keyValue[0], keyValue[1]);
			}
		}

		// Replaces any existing payback value, or adds one.
		map.put("payback", paybackValue);

		// Pair order follows HashMap iteration, not the input, and the result ends with '&', e.g.
		// "/p?x=1&payback=old" with "new" gives "/p?x=1&payback=new&" or the same pairs in another
		// order.
		String result = prefix + "?";
		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Map.Entry<String, String> entry : set) {
			result = result + entry.getKey() + "=" + entry.getValue() + "&";
		}

		return result;
	}

	public static long getFolderSize(File file) {

		long size = 0;
		try {
			// listFiles returns null for a non-directory or unreadable path; the resulting
			// NullPointerException is caught and the sum so far is returned, so such a subfolder
			// adds 0.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * Divides by 1024 step by step and picks the first unit whose value is under 1024, rounded
	 * half-up to two decimals, e.g. 1536 bytes gives 1.5 KB, so "1.50KB"; anything under 1024
	 * bytes gives "0K".
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString keeps the BigDecimal at the short decimal form instead
			// of the exact binary value of the double.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * 将dp转成px;
	 * 
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {

		// Without a context a density of 2 is assumed; otherwise adding 0.5 rounds positive values
		// to the nearest pixel, e.g. 3dp at density 1.5 gives 5px.
		if (context == null) {
			return (int) (2 * dipValue);

		} else {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dipValue * scale + 0.5f);
		}
	}

	/**
	 * 判断是不是top界面
	 * 
	 * @param context
	 * @param mClass
	 * @return
	 */
	public static boolean isTopActivity(Context context, String mClass) {
		String cmdName = null;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the single most recent task and matches by substring of its top activity's
		// component string, so a short name can match several activities.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (null != runningTaskInfos) {
			cmdName = runningTaskInfos.get(0).topActivity.toString();
		}
		if (cmdName == null) {
			return false;
		}
		return cmdName.contains(mClass);
	}

	/**
	 * 判断是不是小屏手机
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSmallScreen(Context context) {
		// The threshold is in raw pixels, not dp.
		return DisplayUtils.getScreenWidthPixels(context) <= 480;
	}
	
	/**
	 * 判断是同一个host的path是不是一样的
	 */
	public static boolean matchHostPath(String url1,String url2){
		//防治异常
		try {
			// Compares everything before the first '?', scheme and host included; a null argument
			// throws inside the try and yields false.
			int index = url1.indexOf("?");
			if(index > -1){
				url1 = url1.substring(0,index);
			}
			
			index = url2.indexOf("?");
			if(index > -1){
				url2 = url2.substring(0,index);
			}
		} catch (Exception e) {
			return false;
		}
		return TextUtils.equals(url1, url2);
	}
}
