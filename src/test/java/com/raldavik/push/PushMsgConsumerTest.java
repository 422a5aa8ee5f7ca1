/*
 * Hands one push message to SDGPushManager twice, the way the channel can repeat it. The test
 * expects two acks for the msgid at the server but only one notification. That notification's
 * content intent must open WelcomeActivity with the message URL as the "url" extra.
 */
package com.raldavik.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.raldavik.push.bean.SDGPushMessage;
import com.raldavik.push.original.SDGPushManager;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import shopstub.MiscApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMsgConsumerTest extends ShopServerTest {

    @Test
    public void pushedMessageIsNotifiedOnceAndOpensWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        // The current time gives each run a new msgid, and acks are matched by this exact string.
        String msgid = String.valueOf(System.currentTimeMillis());
        // msgid is written into the JSON as a bare number, not a quoted string.
        String message = "{\"msgid\":" + msgid + ",\"title\":\"订单已送达\",\"url\":\"https://m.shop.example/order\"}";
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // handed over twice as the push channel does
        SDGPushManager.getInstance().onRecvivedMessage(app, new SDGPushMessage(message));
        SDGPushManager.getInstance().onRecvivedMessage(app, new SDGPushMessage(message));
        // Waiting for both acks means both deliveries have been handled before the notifications
        // are counted.
        await(() -> MiscApi.received("acks").stream().filter(msgid::equals).count() == 2);

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // One notification, not two: the repeated message must not be shown again.
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("com.raldavik.sjlh.welcome.WelcomeActivity", open.getComponent().getClassName());
        assertEquals("https://m.shop.example/order", open.getStringExtra("url"));
    }
}
