/*
 * Reacts to content changes it is registered for by reading the first row returned from the SMS
 * inbox provider. It strips every non-digit character from that row's body and passes the digits
 * to a listener. As in the receiver, the listener is static and shared by all observer instances.
 * Errors during the query or read are printed and swallowed, and the cursor is closed in every
 * case.
 */
package com.raldavik.login.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

    private Context mContext;

    private static MessageListener mMessageListener;

    public void setOnReceivedMessageListener(MessageListener messageListener){
        this.mMessageListener = messageListener;
    }

    /**
     * The handler decides which thread onChange runs on; the context supplies the content
     * resolver.
     */
    public SmsObserver(Handler handler, Context context) {
        super(handler);
        this.mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        StringBuilder smsBuilder = new StringBuilder();

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            // No projection or sort order is given, so row order is the provider's default.
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return;
            }
            // only the first row of the inbox is read
            cursor.moveToNext();
            // With an empty inbox the cursor has no row, so reading the column throws and the
            // catch below absorbs it.
            String body = cursor.getString(cursor
                    .getColumnIndex("body"));

            // The "body=" prefix holds no digits, so it disappears in the stripping step below.
            smsBuilder.append("body=" + body);

            // Every non-digit is removed, so all digits in the body are joined: "body=code 1234,
            // valid 5 min" becomes "12345".
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(smsBuilder.toString());
            smsBuilder = new StringBuilder();
            smsBuilder.append(m.replaceAll(""));

            if (mMessageListener != null){
                mMessageListener.onReceived(smsBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }

    public interface MessageListener{
        void onReceived(String message);
    }
}
