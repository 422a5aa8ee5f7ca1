/*
 * Listens for incoming SMS broadcasts, pulls the last four-character run of digits and dots from
 * each message body and hands it to a listener, then aborts the broadcast. The listener sits in a
 * static field, so it is shared by every receiver instance: setting it on one instance changes it
 * for all of them until it is replaced.
 */
package com.raldavik.login.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so it outlives the instance that set it and stays null until a setter call.
     */
    private static MessageListener mMessageListener;

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the SMS received action is handled; any other action is ignored.
        if(intent.getAction().equals(SMS_RECEIVED_ACTION)){
            Bundle bundle = intent.getExtras();
            // The "pdus" extra holds one raw PDU byte array per message part, so a message split
            // into parts is reported to the listener once per part.
            Object[] messages = (Object[]) bundle.get("pdus");
            for (Object message : messages) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) message);
                String sender = smsMessage.getDisplayOriginatingAddress();
                String content = smsMessage.getDisplayMessageBody();
                long date = smsMessage.getTimestampMillis();

                Date mDate = new Date(date);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = simpleDateFormat.format(mDate);


                if (mMessageListener != null){
                    // The listener receives an empty string when the part contains no
                    // four-character run.
                    mMessageListener.onReceived(getDynamicPassword(content));
                }
                // 阻止广播的传播
                abortBroadcast();
            }
        }
    }

    public interface MessageListener{
        void onReceived(String message);
    }

    /**
     * Scans every run of digits and dots and keeps the last run that is exactly four characters
     * long. For "Code 1234, valid 5 min, ref 98.7" the runs are "1234", "5" and "98.7", so it
     * returns "98.7" because dots count toward the length; "123456" alone returns "".
     */
    private String getDynamicPassword(String str) {
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher m = p.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                System.out.print(m.group());
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

}
