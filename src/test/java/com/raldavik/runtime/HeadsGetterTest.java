/*
 * Signs a URL with HeadsGetter.getHeaders, then sends it through a plain HttpURLConnection to the
 * shop server. The exact URL must return the server time as digits. The same headers on a URL with
 * a changed shopId must be refused with status false and responseCode 10001, which shows the
 * signature covers the query.
 */
package com.raldavik.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HeadsGetterTest extends ShopServerTest {

    @Test
    public void serverTakesTheSignedQueryAndRefusesAChangedOne() throws Exception {
        String url = "http://daily.shop.example/getServTime?shopId=12&cityCode=310100";
        Map<String, String> headers = HeadsGetter.getHeaders(RuntimeEnvironment.getApplication(), url);

        assertTrue(send(url, headers).matches("\\d+"));
        // Only shopId changes (12 to 13); the headers were signed for the original URL.
        JSONObject refused = JSON.parseObject(send(url.replace("shopId=12", "shopId=13"), headers));
        assertEquals(false, refused.getBoolean("status"));
        assertEquals(10001, refused.getIntValue("responseCode"));
    }

    private static String send(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // HttpURLConnection.getInputStream throws for error statuses, so this helper can read the
        // refusal body only if the server answers with a success status.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
