/*
 * Base for printers that write a gathered record to logcat. Subclasses implement print and build
 * it from the shared helpers. All helpers route through log, so each emitted line carries the
 * gather's logcat tag and a "|| " prefix. drawLane frames a caption between two copies of a border
 * string.
 */
package com.raldavik.logger.printer;

import android.util.Log;

import com.raldavik.logger.gather.LogGather;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogPrinter<T extends LogGather> {
	public abstract void print(T gather);

	public void drawNolmalLine(T gather){
		log(gather.getLogcatTag(), "=========================================================================\n");
	}

	protected void drawErorrLine(T gather){
		log(gather.getLogcatTag(), "X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X  X_X\n");
	}

	protected void drawSuccessLine(T gather){
		log(gather.getLogcatTag(), "\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uFE0F");
	}

	protected void drawLane(T gather, String baseLane, String center){
		log(gather.getLogcatTag(), baseLane + center + baseLane);
	}

	/**
	 * Splits on LF or CRLF and logs each piece at debug level. Split drops trailing empty pieces,
	 * so "a\n" logs one line and text made only of line breaks logs none.
	 */
	protected  void log(String tag, String info) {
		int len = tag.length();

		for(String line : info.split("\\r?\\n")) {
			Log.d(tag, "|| " + line);
		}
	}

	public String getTimeString(long time) {
		// A new formatter is built on each call and formats the epoch-millisecond value in the
		// device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(time));
	}

	protected String getAirplane(){
		return "\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708\u2708";
	}

	protected String getSunLane(){
		return "\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341\u5341";
	}
}
