/*
 * Holds the action names pages may send for storage, cache, device information, location, network
 * requests and statistics. Each value is compared with ActionEvent.getAction(), so only the string
 * value is visible to pages, and every constant carries the WebAction annotation.
 */
package com.raldavik.sjlh.app.main.module.glue;

public class DataActions {

	@WebAction
	public static final String ACTION_SAVE = "save";

	@WebAction
	public static final String ACTION_GET = "get";

	@WebAction
	public static final String ACTION_DELETE = "delete";

	@WebAction
	public static final String ACTION_SYNC_SET = "set_sync";

	/**
	 * Names ending in "_sync" and their plain counterparts are separate actions, and each is
	 * matched by its own full value.
	 */
	@WebAction
	public static final String ACTION_SYNC_GET_NETWORK = "getnetwork_sync";

	@WebAction
	public static final String ACTION_SYNC_GET = "get_sync";

	@WebAction
	public static final String ACTION_SYNC_DELETE = "delete_sync";

	@WebAction
	public static final String ACTION_CLEAN_CACHE = "clearCache";

	@WebAction
	public static final String ACTION_GET_CACHE = "getCacheSize";

	@WebAction
	public static final String ACTION_GET_DEVICE_ID = "getDeviceID";

	@WebAction
	public static final String ACTION_GET_UDID = "getUdid";

	@WebAction
	public static final String ACTION_GET_LOCATION = "getLocation";

	@WebAction
	public static final String ACTION_SEND_POST = "sendPost";

	@WebAction
	public static final String ACTION_SEND_GET = "sendGet";

	@WebAction
	public static final String ACTION_GET_NETWORK = "getNetwork";

	@WebAction
	public static final String ACTION_SYNC_GET_ENCRYPTED = "getEncryptedValue";
	@WebAction
	public static final String ACTION_IS_GPS_OPENED = "isGpsOpened";

	@WebAction
	public static final String ACTION_UPLOAD_DATAS = "uploadDatas";

	@WebAction
	public static final String ACTION_STATISTICS = "statistics";
	@WebAction
	public static final String ACTION_SYNC_STATISTICS = "statistics_sync";

	/**
	 * These two are never sent in a JSON payload: ActionEvent assigns them itself when the decoded
	 * URL contains the request/get? or request/post? path marker, so the values must stay the same
	 * as those references.
	 */
	@WebAction
	public static final String ACTION_AJAX_REQUEST_GET = "ajax_get";

	@WebAction
	public static final String ACTION_AJAX_REQUEST_POST = "ajax_post";
}
