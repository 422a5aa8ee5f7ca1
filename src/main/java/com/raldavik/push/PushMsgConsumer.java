/*
 * Receives push broadcasts in two forms and turns them into notifications and delivery
 * acknowledgements. An intent carrying raw "data" is passed to sendMsgBoard. sendMsgBoard
 * re-broadcasts it as ACTION_PUSH_MSG with the body under INTENT_PUSH_MSG, limited to the app's
 * own package, and stores the message id in the IPush module as pushLastMsgId. When that broadcast
 * comes back, onReceive parses the body into an SDGPushMessage and builds a notification unless
 * the module reports the id as already notified. It then sends an HTTP GET acknowledgement, and
 * the result comes back to the onMsgAck callbacks, which report it to AppTraceTool.
 */
package com.raldavik.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.push.bean.SDGPushMessage;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.IPush;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.SLog;

import java.util.Random;

/**
 * Passes the push channel's hand-over from SDGPushManager on through sendMsgBoard, and receives
 * the push-message broadcast sent by sendMsgBoard. It shows a notification only for messages the
 * IPush module has not yet notified, and it acknowledges every message it receives.
 */
public class PushMsgConsumer extends BroadcastReceiver {

	/**
	 * Extra keys shared by the two broadcasts: INTENT_PUSH_MSG carries the raw JSON body to
	 * onReceive, and INTENT_SOUND_MSG carries the sound name sent with ACTION_PROMPT.
	 */
	public static final String INTENT_PUSH_MSG = "pushMsg";
	public static final String INTENT_SOUND_MSG = "soundName";
	/**
	 * Both actions are prefixed with the host package name, so a receiver must use the same
	 * prefixed string; host package p gives "p.action.PUSH_MSG".
	 */
	public static final String ACTION_PUSH_MSG = BuildConfigUtils
			.getHostPackageName() + ".action.PUSH_MSG";
	public static final String ACTION_PROMPT = BuildConfigUtils
			.getHostPackageName() + ".action.PROMPT_MSG";
	
	
    /**
     * Picks the acknowledgement endpoint from the build type: "daily" and "gray" each get their
     * own host, and any other build type falls to the www host.
     */
    private static String getMsgAckUrl() {
        switch (BuildConfigUtils.getBuildType()) {
            case "daily":
                return "http://daily.push-service.example/msgcenter/msgack" ;
            case "gray" :
                return "http://gray.push-service.example/msgcenter/msgack" ;
            default:
                return "http://www.push-service.example/msgcenter/msgack" ;
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// SDGPushManager.onRecvivedMessage hands a pushed message over as "data".
		if (intent.hasExtra("data")) {
			// The early return keeps a hand-over intent from being parsed as a message; the
			// re-broadcast arrives here later with INTENT_PUSH_MSG set instead.
			sendMsgBoard(context, intent.getStringExtra("data"));
			return;
		}
		String body = intent.getStringExtra(INTENT_PUSH_MSG);
		if (TextUtils.isEmpty(body)) {
			return;
		}

		// Parsing never throws: malformed JSON leaves the constructor's defaults, so msgId is 0.
		SDGPushMessage message = new SDGPushMessage(body);
		//过滤已经接收过的消息
		IPush module = ModuleManager.getModule(IPush.class);
		long msgId = message.getMsgid();
		// Without the IPush module no notification is built, but the acknowledgement below still
		// goes out.
		if (module!=null&&!module.isAlreadyNotify(msgId)) {
			notification(message, context);
		}
		// Every non-empty body is acknowledged, shown or not; a body with no msgid sends "0".
		msgAck(String.valueOf(msgId));
	}

	public void msgAck(String msgId) {
		// Only pure digit strings pass, so a negative id such as "-5" from String.valueOf is never
		// acknowledged.
		if (TextUtils.isEmpty(msgId) || !TextUtils.isDigitsOnly(msgId)) {
			return;
		}
		
		IPush service = ModuleManager.getModule(IPush.class);
		// The mobile number comes from IPush data under "pushPhone"; without the module, null is
		// handed to addParam.
		String mobile = service != null ? service.getData("pushPhone") : null;
		
		// into ties the response to this object's onMsgAck callbacks, which receive msgId and
		// mobile as messageId and mobile after the data or error argument.
		RequestBuilder
				.obtain()
				.get()
				.setUrl(getMsgAckUrl())
				.addParam("msgid", msgId)
				.addParam("ios", false)
				.addParam("mobile", mobile)
				.addParam("phoneType", "null")
				.into(this, "onMsgAck", msgId, mobile).buildStringRequest()
				.send();

	}

	@NetworkCallback(name = "onMsgAck", type = ResponseType.SUCCESS)
	private void onMsgAckSuccess(String data, String messageId, String mobile) {
		try {
			// An empty response counts as a failed ack; otherwise Boolean.valueOf treats only
			// "true", in any case, as success, so "1" or "ok" record false.
			if (TextUtils.isEmpty(data)) {
				AppTraceTool.traceMsgAck(messageId, false, mobile);
				return;
			}
			AppTraceTool.traceMsgAck(messageId, Boolean.valueOf(data), mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NetworkCallback(name = "onMsgAck", type = ResponseType.FAILED)
	private void onMsgAckFailure(CommonError error, String messageId,
			String mobile) {
		// A network error is recorded as a failed ack, the same as an empty response.
		AppTraceTool.traceMsgAck(messageId, false, mobile);
	}

	public static void sendMsgBoard(Context context,
			String message) {
		Intent intent = new Intent(ACTION_PUSH_MSG);
		intent.putExtra(INTENT_PUSH_MSG, message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		// The body is parsed a second time only to read its id; a body that fails to parse stores
		// "0" as pushLastMsgId.
		IPush service = ModuleManager.getModule(IPush.class);
		if (service != null) {
			service.bindData("pushLastMsgId", String.valueOf(new SDGPushMessage(message).getMsgid()));
		}
	}

	public static void notification(SDGPushMessage message, Context context) {
		// With no host package there is no launch intent to look up, so nothing is shown.
		String packageName = BuildConfigUtils.getHostPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		// nextInt(10000) gives 0..9999, so randInt is 2..10001; it serves as both the
		// PendingIntent request code and the notification id, so most messages get their own
		// notification, while two draws of the same number replace each other.
		int randInt = new Random().nextInt(10000) + 2;
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		try {
			IPush service = ModuleManager.getModule(IPush.class);
			// If IPush names a class under "pushClassName", the launch intent is sent to it
			// instead; a missing module or a class that can't be loaded is caught and logged, and
			// the default launch activity stays.
			Class<?> clazz = Class.forName(service.getData("pushClassName"));
			if (clazz != null) {
				launchIntent.setClass(context, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extras let the opened activity recognise a push tap and route by url, type and
		// orderId; for messages parsed from JSON the url is "" rather than null, so it is always
		// added.
		launchIntent.putExtra("is_from_push", true);
		if (message.getUrl() != null) {
			launchIntent.putExtra("url", message.getUrl());
		}
		if (message.getMsgType() != null) {
			launchIntent.putExtra("type", message.getMsgType());
		}
		if (message.getOrderId() != null) {
			launchIntent.putExtra("orderId", message.getOrderId());
		}

		// FLAG_UPDATE_CURRENT replaces the extras if a pending intent with the same request code
		// already exists.
		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				randInt, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle(message.getTitle())
		        .setTicker(message.getTicker())
		        .setContentText(message.getText())
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(context.getApplicationInfo().icon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(contentIntent).setAutoCancel(true);
		
		if (!TextUtils.isEmpty(message.getSound())) {
            
            // A custom sound narrows the defaults to vibration only, so the system sound doesn't
            // play alongside the one played by the ACTION_PROMPT receiver.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            
            String mp3Name = "";
            int len = message.getSound().length() ;
            // Strips a trailing ".mp3": "ding.mp3" has length 8, so substring(0, 4) gives "ding";
            // a bare ".mp3" of length 4 is kept as is.
            if (len > 4 && message.getSound().endsWith(".mp3") ) {
            	
            	mp3Name = message.getSound().substring(0, len-4) ;
            } else {
            	mp3Name = message.getSound() ;
            }
            
            SLog.d("sound name:"+mp3Name);
            if (mp3Name != null) {
                //通过广播播放声音
                Intent voice = new Intent();
                voice.putExtra(INTENT_SOUND_MSG, mp3Name);
                voice.setAction(ACTION_PROMPT);
                voice.setPackage(context.getPackageName());
                context.sendBroadcast(voice);
            }
        } 
        
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = builder.build();
		// The same randInt is used as the id here, so this notification and its pending intent
		// share one number.
		manager.notify(randInt, note);
	}
}
