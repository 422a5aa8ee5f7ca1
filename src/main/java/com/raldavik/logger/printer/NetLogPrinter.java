/*
 * Prints one network exchange from a NetLogGather as two framed blocks. The request block holds
 * the start time, URL, method, headers, query params and, when relevant, POST params. The response
 * block holds the URL, arrival time, duration, headers and body. Each block opens and closes with
 * the same title lane. Every piece goes through the inherited log, so multi-line headers or bodies
 * become separate prefixed lines.
 */
package com.raldavik.logger.printer;

import android.text.TextUtils;

import com.raldavik.logger.gather.NetLogGather;

import java.util.Map;

public class NetLogPrinter extends LogPrinter<NetLogGather> {

	private static final String ROW_TAG_SPACE = "  ";

	private void printRequestParams(NetLogGather gather){
		String logcatTag = gather.getLogcatTag();
		log(logcatTag, "<请求参数>");
		// getParams must be non-null; an empty map prints a single "[ ]" line instead of an
		// opening and a closing bracket.
		if (gather.getParams().size() == 0) {
			log(logcatTag, "[ ]\n");
		} else {
			log(logcatTag, "[\n");
			// Rows follow the map's own iteration order.
			for (Map.Entry<String, String> item : gather.getParams().entrySet()) {
				log(logcatTag, ROW_TAG_SPACE + item.getKey() + "   " + item.getValue());
			}

			log(logcatTag, "]\n");
		}
	}

	private void printRequestHeader(NetLogGather gather){
		String logcatTag = gather.getLogcatTag();
		log(logcatTag, "<请求头部>");
		log(logcatTag, "[");
		log(logcatTag, gather.getHeader());
		log(logcatTag, "]");
	}

	private void printResponseHeader(NetLogGather gather){
		String logcatTag = gather.getLogcatTag();
		log(logcatTag, "<响应头部>");
		log(logcatTag, "[");
		log(logcatTag, gather.getReponseHeader());
		log(logcatTag, "]");
	}

	private void printResponse(NetLogGather gather){
		String logcatTag = gather.getLogcatTag();
		log(logcatTag, "<Response>");
		log(logcatTag, gather.getResponses());
	}

	@Override
	public void print(NetLogGather gather) {
		String logcatTag = gather.getLogcatTag();

		printRequestTitleLine(gather);
		log(logcatTag, "<起飞时间>  " + getTimeString(gather.getStartTime()));
		log(logcatTag, "<请求地址>  " + gather.getUrl());
		log(logcatTag, "<请求方法>  " + gather.getRequestMethod());
		printRequestHeader(gather);
		printRequestParams(gather);
		printPostParamsIfNeed(gather);
		printRequestTitleLine(gather);

		printResponseTilteLine(gather);
		log(logcatTag, "<请求地址>  " + gather.getUrl());
		log(logcatTag, "<抵达时间>  " + getTimeString(gather.getArriveTime()));
		// A non-positive elapsed value, such as 0, logs fixed text instead of a millisecond count.
		if (gather.getElapsed() > 0){
			log(logcatTag, "<飞行耗时>  " + String.valueOf(gather.getElapsed()) + "ms");
		} else {
			log(logcatTag, "<飞行耗时>  未经过网络");
		}
		printResponseHeader(gather);
		printResponse(gather);
		printResponseTilteLine(gather);
		log(logcatTag, "\n\n");
	}


	private void printPostParamsIfNeed(NetLogGather gather) {
		// Only an exact, case-sensitive "POST" method qualifies, and a null or empty post map
		// prints nothing at all.
		if (TextUtils.equals(gather.getRequestMethod(), "POST")){
			Map<String, String> postParams = gather.getPostParams();
			if (postParams != null && !postParams.isEmpty()){
				String logcatTag = gather.getLogcatTag();
				log(logcatTag, "<POST参数>  " + "\n");
				log(logcatTag, "[@@@@@@@@@@@@@@@@");
				for (Map.Entry<String, String> item : postParams.entrySet()) {
					// The trailing newline adds no extra row, because log drops trailing empty
					// pieces when splitting.
					log(logcatTag, ROW_TAG_SPACE + item.getKey() + ROW_TAG_SPACE + item.getValue() + "\n");
				}
				log(logcatTag, "@@@@@@@@@@@@@@@@]");
			}
		}
	}

	private void printRequestTitleLine(NetLogGather gather) {
		drawLane(gather, getAirplane(), "  <- 请求日志 ->  ");
	}

	private void printResponseTilteLine(NetLogGather gather){
		drawLane(gather, getSunLane(), "  <- 响应日志 ->  ");
	}
}
